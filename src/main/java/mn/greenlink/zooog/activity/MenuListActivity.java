/*
 * Shows an organization's menu as a grid, filled from the menuList of the Org passed under
 * "org_data". When that list is null or empty, only an empty-state image is shown. Tapping a cell
 * opens MenuDetailActivity with the same Org and the tapped position. The home action finishes the
 * activity, and the photo-add action opens UploadPhotoActivity.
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
import mn.greenlink.zooog.adapter.MenuGridViewAdapter;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.Utils;

public class MenuListActivity extends BaseActivity {

	private static final String TAG = "MenuListActivity";

	private Org org = null;
	private GridView gridView;
	private MenuGridViewAdapter customGridAdapter;

	private ImageView imgEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_list);
		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);

		// Precondition: the starting intent must carry an Org under this key, because the check
		// below reads org.menuList straight away.
		org = (Org) getIntent().getSerializableExtra("org_data");

		imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
		gridView = (GridView) findViewById(R.id.gridView);

		// The adapter and click listener are set up only when there is at least one menu entry;
		// otherwise the grid is left without an adapter and the empty image is made visible.
		if (org.menuList != null && org.menuList.size() > 0) {
			imgEmpty.setVisibility(View.GONE);
			customGridAdapter = new MenuGridViewAdapter(this, R.layout.grid_item_menu, org.menuList);
			gridView.setAdapter(customGridAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getApplicationContext(), MenuDetailActivity.class);
					intent.putExtra("org_data", org);
					// The grid position matches the item's index in org.menuList because the
					// adapter was built on that list; for example, tapping the third cell sends 2.
					intent.putExtra("Index", position);
					startActivity(intent);
				}
			});

		} else {
			imgEmpty.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bRet = false;

		if (item.getItemId() == android.R.id.home) {
			finish();
			bRet = true;
		}

		else if (item.getItemId() == R.id.action_photo_add) {

			Intent intent = new Intent(getApplicationContext(), UploadPhotoActivity.class);
			startActivity(intent);

			bRet = true;
		}

		else
			bRet = super.onOptionsItemSelected(item);

		return bRet;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		Utils.log(TAG, "Load onPrepareOptionsMenu");

		return true;
	}

	/**
	 * Returns true without inflating any menu resource, so this class adds no items of its own.
	 * The up button still reaches onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

}
