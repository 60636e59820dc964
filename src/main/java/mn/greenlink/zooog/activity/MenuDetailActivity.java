/*
 * Full-screen pager over an organisation's menu items: it reads the Org and a start index from the
 * launching intent, builds one MenuDetailFragment per OrgMenu, opens on the requested page and
 * binds a circle indicator to the pager. With no org, a null menu list or an empty one it shows
 * the empty image instead. The action bar's home finishes the screen, and the photo-add item opens
 * UploadPhotoActivity.
 */
package mn.greenlink.zooog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.control.CirclePageIndicator;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.OrgMenu;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.Utils;

public class MenuDetailActivity extends BaseActivity {

	private static final String TAG = "MenuDetailActivity";

	private Org org;
	private ViewPager mPager;
	private MenuDetailCollectionPagerAdapter mAdapter;
	private CirclePageIndicator mIndicator;
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_detail);

		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);

		org = (Org) getIntent().getSerializableExtra("org_data");
		// Defaults to the first page when the extra is absent.
		position = getIntent().getIntExtra("Index", 0);

		Utils.log(TAG, "org " + org);
		Utils.log(TAG, "position " + position);

		ImageView imgEmpty = (ImageView) findViewById(R.id.imgEmpty);

		if (org != null && org.menuList != null && org.menuList.size() > 0) {

			mAdapter = new MenuDetailCollectionPagerAdapter(
					getSupportFragmentManager(), org.menuList);
			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);

			// Must come after setAdapter; ViewPager clamps the index to the page range, so Index 5
			// with three menus opens the last page, index 2.
			mPager.setCurrentItem(position);

			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
		} else {
			imgEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * FragmentStatePagerAdapter creates page fragments on demand and keeps only the saved state of
	 * pages off screen. A null list is replaced with an empty one so getCount returns 0.
	 */
	public class MenuDetailCollectionPagerAdapter extends
			FragmentStatePagerAdapter {
		List<OrgMenu> list;

		public MenuDetailCollectionPagerAdapter(FragmentManager fm,
				List<OrgMenu> list) {
			super(fm);
			this.list = list;
			if (list == null)
				this.list = new ArrayList<OrgMenu>();
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new MenuDetailFragment(list.get(i));
			return fragment;
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean response = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_photo_add) {

			Intent i = new Intent(getApplicationContext(),
					UploadPhotoActivity.class);
			startActivity(i);
		} else
			response = super.onOptionsItemSelected(item);
		return response;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		Utils.log(TAG, "Load onPrepareOptionsMenu");
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
