/*
 * Shows an Org's photos in a grid; tapping a cell opens the full-screen pager at that photo. The
 * Org comes in as the "org_data" extra. A tap passes the same Org together with the tapped
 * position as "Index", so the pager pages through the same org.photoList. The add-photo menu
 * action sends the Org to the upload screen.
 */
package mn.greenlink.zooog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.adapter.PhotoGridViewAdapter;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.Utils;

public class PhotoListActivity extends BaseActivity {
	private static final String TAG = "PhotoListActivity";
	private GridView gridView;

	private PhotoGridViewAdapter customGridAdapter;
	private Org org;
	private ImageView imgEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		
		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
		
		imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
		gridView = (GridView) findViewById(R.id.gridView);
		org = (Org) getIntent().getSerializableExtra("org_data");

		// A null Org leaves the grid and the empty image as the layout defines them; the empty
		// image is shown only for a non-null Org without photos.
		if (org != null) {
			if (org.photoList != null && org.photoList.size() > 0) {
				imgEmpty.setVisibility(View.GONE);
				customGridAdapter = new PhotoGridViewAdapter(this,
						R.layout.grid_item_photo, org.photoList);

				gridView.setAdapter(customGridAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						Intent intent = new Intent(getApplicationContext(),
								PhotoDetailActivity.class);
						intent.putExtra("org_data", org);
						// The grid position becomes PhotoDetailActivity's start page; for example,
						// tapping the third cell opens at index 2.
						intent.putExtra("Index", position);
						startActivity(intent);
					}
				});
			} else
				imgEmpty.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * Action Bar item froug ajillih
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_photo_add) {
			Intent intent = new Intent(getApplicationContext(),
					UploadPhotoActivity.class);
			// Sends the Org as received; it can be null when the activity was started without the
			// extra.
			intent.putExtra("org_data", org);
			startActivity(intent);
		} else result = super.onOptionsItemSelected(item);
		return result;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Utils.log(TAG, "Load onPrepareOptionsMenu");
		return true;
	}

	/***
	 * Action Bar butun uusgeh
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_add, menu);
		return true;
	}
}
