/*
 * Runs the system image picker for any image type and forwards the chosen image's URI, as a string
 * in "image_uri", to UploadPhotoCropActivity. The caller's "org_data" extra is passed along
 * unchanged. The activity finishes after any result, so cancelling the picker simply closes it.
 */
package mn.greenlink.zooog.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Picks an image and hands it, with the org passed in "org_data", to UploadPhotoCropActivity.
 * It has no screen of its own and finishes once the picker returns.
 */
public class UploadPhotoActivity extends BaseActivity {

    /**
     * Request code that ties the picker's result back to this activity in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a re-creation the picker is already open.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result for another request, reaches only finish(), so no crop
        // screen is started.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            Intent crop = new Intent(this, UploadPhotoCropActivity.class);
            crop.putExtra("image_uri", data.getData().toString());
            crop.putExtra("org_data", getIntent().getSerializableExtra("org_data"));
            startActivity(crop);
        }
        finish();
    }
}
