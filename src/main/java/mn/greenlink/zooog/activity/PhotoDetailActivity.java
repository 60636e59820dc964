/*
 * Pages through an Org's photos one PhotoDetailFragment at a time, with a circle indicator tied to
 * the pager. The Org and the starting index come from the "org_data" and "Index" extras set by the
 * photo grid. If the Org or its photo list is missing or empty, no adapter is attached and the
 * empty image is shown. The add-photo action passes the same Org to the upload screen.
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
import mn.greenlink.zooog.object.OrgPhoto;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.Utils;

public class PhotoDetailActivity extends BaseActivity {
	private static final String TAG = "PhotoDetailActivity";
	private ViewPager mPager;
	private PhotoDetailCollectionPagerAdapter mAdapter;
	private Org org;
	private CirclePageIndicator mIndicator;
	/**
	 * The start page, read from the "Index" extra; defaults to 0 when absent.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);
		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
		org = (Org) getIntent().getSerializableExtra("org_data");
		position = getIntent().getIntExtra("Index", 0);
		
		Utils.log(TAG, "org " + org);
		Utils.log(TAG, "position " + position);
		
		ImageView imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
		if (org != null && org.photoList != null
				&& org.photoList.size() > 0) {

			mAdapter = new PhotoDetailCollectionPagerAdapter(
					getSupportFragmentManager(), org.photoList);
			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);
			// Comes after setAdapter, so the pager has pages to select when it opens at the tapped
			// photo.
			mPager.setCurrentItem(position);

			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);

		} else
			imgEmpty.setVisibility(View.VISIBLE);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items; returning true still lets the menu be displayed.
		return true;
	}

	/**
	 * FragmentStatePagerAdapter saves and drops pages that scroll far away and rebuilds them
	 * through getItem, so each page is built from its own photo alone. A null list is replaced by
	 * an empty one, so getCount returns 0 rather than throwing.
	 */
	public class PhotoDetailCollectionPagerAdapter extends
			FragmentStatePagerAdapter {
		List<OrgPhoto> list;

		public PhotoDetailCollectionPagerAdapter(FragmentManager fm,
				List<OrgPhoto> list) {
			super(fm);
			this.list = list;
			if (list == null)
				this.list = new ArrayList<OrgPhoto>();
		}

		@Override
		public Fragment getItem(int index) {
			// The pager asks only for indexes 0 to getCount()-1, so list.get stays in range.
			Fragment fragment = new PhotoDetailFragment(list.get(index));
			return fragment;
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
