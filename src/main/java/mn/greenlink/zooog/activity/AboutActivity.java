/*
 * Shows the about screen: it hides the action bar, fills the version label and underlines three
 * caption labels, then closes on a touch that no child view handles.
 */
package mn.greenlink.zooog.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.utils.Utils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.hide();
        }
        TextView lblVersion = (TextView)findViewById(R.id.lblVersion);
        lblVersion.setText(Utils.ClientVersion(this));

        TextView lblVersionName = (TextView)findViewById(R.id.lblVersionName);
        SpannableString spanString = new SpannableString(this.getText(R.string.version));
        // Spanning from 0 to the length underlines the whole caption. The next two labels get the
        // same treatment.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        lblVersionName.setText(spanString);

        TextView lblSupportVersionName = (TextView)findViewById(R.id.lblSupportVersionName);
        SpannableString spanSupportString = new SpannableString(this.getText(R.string.os));
        spanSupportString.setSpan(new UnderlineSpan(), 0, spanSupportString.length(), 0);
        lblSupportVersionName.setText(spanSupportString);

        TextView lblDeviceName = (TextView)findViewById(R.id.lblDeviceName);
        SpannableString spanDeviceString = new SpannableString(this.getText(R.string.device));
        spanDeviceString.setSpan(new UnderlineSpan(), 0, spanDeviceString.length(), 0);
        lblDeviceName.setText(spanDeviceString);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The home (up) item finishes the screen if it arrives, even though onCreate hides the
            // bar.
            case android.R.id.home:
                this.finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // Touch to close
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN finishes, so a single tap closes the screen. Returning true for every
        // event claims the whole gesture, and System.gc is only a hint to the runtime.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
            System.gc();
        }
        return true;
    }

}
