/*
 * Fetches the list of main types over HTTP in an AsyncTask and shows it in a pull-to-refresh list,
 * opening OrgListActivity for the tapped type. A fetch starts each time the fragment starts and
 * each time the user pulls to refresh, with a progress dialog shown while it runs. An empty or
 * null result shows the empty image instead. The fragment also adds the main menu, whose camera,
 * review and search items open their own activities.
 */
package mn.greenlink.zooog.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.adapter.MainTypeListAdapter;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.control.PullToRefreshListView;
import mn.greenlink.zooog.object.MainType;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class MainTypeFragment extends Fragment {

	private static final String TAG = "MainTypeFragment";

	private View rootView;
	private PullToRefreshListView mList;
	private GetDataTask mGetDataTask = null;

	private List<MainType> list;
	private MainTypeListAdapter adapter;
	private ImageView imgEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_category, container,
				false);
		imgEmpty = (ImageView) rootView.findViewById(R.id.imgEmpty);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to the screen, so each return triggers a fresh fetch.
		ListInit(rootView);
	}

	@Override
	public void onDestroy() {
		// Cancelling with true interrupts the background call, and the dialog is dismissed here
		// because a cancelled task does not reach onPostExecute.
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			mGetDataTask.pDialog.dismiss();
		}
		super.onDestroy();
	}

	private void ListInit(View rootView) {
		mList = (PullToRefreshListView) rootView.findViewById(R.id.list);
		mList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mGetDataTask = new GetDataTask();
				mGetDataTask.execute((Void) null);
			}
		});
		Log.d(TAG, "Load list");
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute((Void) null);
	}

	/**
	 * Its dialog is built from getActivity() when the task is constructed, so a task must be
	 * created only while the fragment is attached.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, String> {

		private CustomProgressDialog pDialog = new CustomProgressDialog(
				getActivity(), R.drawable.ic_spinner, "");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... param) {

			// Writes the fragment's list field from the background thread; onPostExecute reads it
			// back on the UI thread, and a null result takes the empty branch.
			list = HttpUtils.getMainTypeList();

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			if (list != null && list.size() > 0) {
				imgEmpty.setVisibility(View.GONE);
				adapter = new MainTypeListAdapter(getActivity(),
						list);
				mList.setAdapter(adapter);
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						// The click position is shifted down by one before indexing the adapter,
						// so list position 1 opens adapter item 0.
						MainType item = adapter
								.getItem(position - 1);
						Intent i = new Intent(getActivity()
								.getApplicationContext(), OrgListActivity.class);
						// The chosen MainType goes to the next screen as an extra under
						// "data_obj".
						i.putExtra("data_obj", item);
						startActivity(i);
					}

				});
			} else {
				imgEmpty.setVisibility(View.VISIBLE);
			}
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// Ends the pull-to-refresh state whether or not data arrived.
			mList.onRefreshComplete();
		}

		@Override
		protected void onCancelled() {
			if (pDialog != null)
				pDialog.dismiss();

			// Clearing the reference lets onDestroy skip a task that has already been cancelled.
			mGetDataTask = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean response = true;

		Utils.log(TAG, "onOptionsItemSelected");

		if (item.getItemId() == R.id.action_camera) {

			Intent i = new Intent(getActivity().getApplicationContext(),
					UploadPhotoActivity.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.action_review) {

			Intent i = new Intent(getActivity().getApplicationContext(),
					ReviewAddActivity.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.action_search) {

			Intent i = new Intent(getActivity().getApplicationContext(),
					SearchActivity.class);
			startActivity(i);
		} else {
			response = super.onOptionsItemSelected(item);
		}

		return response;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		Utils.log(TAG, "onPrepareOptionsMenu");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);

		Utils.log(TAG, "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
	}
}
