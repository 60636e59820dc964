/*
 * Shows one organization in three swipeable tabs (information, reviews and location) through a
 * ViewPager linked to a TabPageIndicator. The Org comes either from the "org_data" extra or, when
 * a string "Index" extra holds an id, from HttpUtils.getOrg on a background GetDataTask, using the
 * logged-in user's id taken from the Zooog application. Either path ends in setData, which creates
 * the tab fragments around the current org. The tasks write the activity's org and orgRate fields
 * on the background thread, and onPostExecute reads them back on the UI thread. onDestroy cancels
 * a pending GetDataTask and dismisses its dialog.
 */
package mn.greenlink.zooog.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.control.TabPageIndicator;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.OrgRate;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.object.Wish;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class OrgDetailActivity extends BaseActivity {

	private static final String TAG = "OrgDetailActivity";

	private User user;
	private Org org;

	private String orgId;
	private OrgRate orgRate;
	private Wish wish;
	private GetDataTask mGetDataTask = null;
	private GetRateDataTask mGetRateDataTask = null;

	private TabPageIndicator indicator;
	private TabFragmentPagerAdapter mTabsAdapter;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_detail);
		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);

		this.user = ((Zooog) getApplication()).user;
		org = (Org) getIntent().getSerializableExtra("org_data");
		if (org != null)
			Utils.log(TAG, "org " + org.toString());

		// Here "Index" is read as a string org id, unlike the int grid position MenuListActivity
		// sends under the same key.
		orgId = getIntent().getStringExtra("Index");
		Utils.log(TAG, "orgid " + orgId);

		mTabsAdapter = new TabFragmentPagerAdapter(this);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mTabsAdapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);

		// With an id, the Org is fetched from the server and the tabs are built only after the
		// load finishes. Without one, setData runs at once with whatever org the extra supplied.
		if (orgId != null) {
			mGetDataTask = new GetDataTask();
			mGetDataTask.execute((Void[]) null);
		} else
			setData();

	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps onPostExecute, and so setData, from running. The dialog is dismissed
		// here directly because onCancelled only runs after doInBackground returns.
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			if (mGetDataTask.pDialog != null)
				mGetDataTask.pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Appends the tabs in a fixed order (information 0, review 1, location 2), then notifies both
	 * the adapter and the indicator so the indicator rebuilds its tab strip. A second call would
	 * append three more tabs.
	 */
	private void setData() {

		mTabsAdapter.addTab(new OrgInformationFragment(org), getString(R.string.infomation));
		mTabsAdapter.addTab(new OrgReviewFragment(org), getString(R.string.review));
		mTabsAdapter.addTab(new OrgLocationFragment(org), getString(R.string.location));

		mTabsAdapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();

		// This guard keeps setCurrentItem from running on an empty adapter; after the three adds
		// the count is 3, so the first tab is selected.
		if (mTabsAdapter.getCount() > 0) {
			indicator.setCurrentItem(0);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bRet = false;

		if (item.getItemId() == android.R.id.home) {
			finish();
			bRet = true;
		}

		else if (item.getItemId() == R.id.action_favourite) {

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater();

		return true;
	}

	/**
	 * A pager adapter backed by a plain list of TabInfo. getItem returns the fragment instance
	 * stored when the tab was added, and FragmentPagerAdapter reuses fragments it has already
	 * added to the fragment manager instead of asking again.
	 */
	class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		private final ArrayList<TabInfo> mTabs = new ArrayList<>();
		private final Context mContext;

		public TabFragmentPagerAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			this.mContext = activity;
		}

		public void addTab(Fragment fragment, String title) {

			TabInfo tab = new TabInfo(fragment, title);
			mTabs.add(tab);

			// Notifying on each add lets the pager see the new count immediately.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {

			TabInfo Info = mTabs.get(position);

			return Info.fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			TabInfo Info = mTabs.get(position);
			return Info.title;
		}

	}

	/**
	 * Pairs a tab's fragment with its title; it is static because it needs no reference to the
	 * activity.
	 */
	static final class TabInfo {
		private final Fragment fragment;
		private final String title;

		TabInfo(Fragment fragment, String title) {
			this.fragment = fragment;
			this.title = title;
		}
	}

	/**
	 * Fetches the user's rating for orgId into orgRate, then builds the tabs as GetDataTask does.
	 * With no logged-in user the request is skipped and orgRate keeps its previous value.
	 */
	public class GetRateDataTask extends AsyncTask<Void, Void, String> {

		private CustomProgressDialog pDialog;

		public GetRateDataTask() {
			pDialog = new CustomProgressDialog(OrgDetailActivity.this, R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			if (user != null)
				orgRate = HttpUtils.getRate(user.Id, orgId);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			setData();

			if (pDialog != null)
				pDialog.dismiss();

			pDialog = null;
		}

		@Override
		protected void onCancelled() {

			if (pDialog != null)
				pDialog.dismiss();

			pDialog = null;
			mGetRateDataTask = null;
		}
	}

	public class GetDataTask extends AsyncTask<Void, Void, String> {

		private CustomProgressDialog pDialog;

		public GetDataTask() {
			pDialog = new CustomProgressDialog(OrgDetailActivity.this, R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			// A visitor with no user object is sent to the server as an empty user id rather than
			// null.
			String userId = "";

			if (user != null)
				userId = user.Id;

			// Overwrites org from the background thread, replacing any Org that came with the
			// intent.
			org = HttpUtils.getOrg(orgId, userId);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// A failed request leaves org null: no tabs are built for it.
			if (org != null)
				setData();

			if (pDialog != null)
				pDialog.dismiss();

			// Nulling the dialog lets onDestroy's null check skip a second dismiss.
			pDialog = null;
		}

		@Override
		protected void onCancelled() {

			if (pDialog != null)
				pDialog.dismiss();

			pDialog = null;
			mGetDataTask = null;
		}
	}

}
