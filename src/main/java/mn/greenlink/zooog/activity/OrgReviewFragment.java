/*
 * Shows the reviews of one Org in a pull-to-refresh list. GetDataTask loads them from
 * HttpUtils.getReviewListById off the main thread. The first load starts as soon as the view is
 * built, and each pull starts another. A finished load stores its result in the shared list field,
 * then either binds it to a fresh ReviewListAdapter or shows the empty image. The menu's camera
 * and review actions pass the Org to the upload or review screens, but only when the application
 * holds a user; otherwise a dialog offers to log out and go to login.
 */
package mn.greenlink.zooog.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.adapter.ReviewListAdapter;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.control.PullToRefreshListView;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.Review;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class OrgReviewFragment extends Fragment {
	private static final String TAG = "OrgReviewFragment";
	/**
	 * Replaced by each background load; onPostExecute treats a null result the same as an empty
	 * one.
	 */
	private List<Review> list = new ArrayList<Review>();
	private ReviewListAdapter adapter;
	/**
	 * Holds only the newest task: a pull replaces it without cancelling the earlier one, so
	 * onDestroyView cancels only the latest.
	 */
	private GetDataTask mGetDataTask = null;
	private ImageView imgEmpty;
	private PullToRefreshListView mList;
	/**
	 * Null makes every menu action show the login dialog instead of opening a screen.
	 */
	private User user;
	private Org org;

	public OrgReviewFragment() {
	}

	// The Org also goes into the arguments, which the framework keeps with the fragment's state.
	public OrgReviewFragment(Org item) {
		this.org = item;
		Bundle args = new Bundle();
		args.putSerializable("org_data", item);
		setArguments(args);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Rebuilt by the framework through the empty constructor: the Org is in the arguments.
		if (org == null && getArguments() != null)
			org = (Org) getArguments().getSerializable("org_data");
		View rootView = inflater.inflate(R.layout.fragment_org_review,
				container, false);
		// Read once per view creation, so a login that happens while this view exists is not seen
		// until the view is rebuilt.
		user = ((Zooog) getActivity().getApplication()).user;
		imgEmpty = (ImageView) rootView.findViewById(R.id.imgEmpty);
		// Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		ListInit(rootView);

		return rootView;
	}

	private void ListInit(View rootView) {
		mList = (PullToRefreshListView) rootView.findViewById(R.id.list);
		// Each pull builds a new task, because an AsyncTask instance can be executed only once.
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
	 * A load still running would bind a dead view: it is cancelled, and its dialog closed while
	 * the window is still there.
	 */
	@Override
	public void onDestroyView() {
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			mGetDataTask.pDialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * One review load: the dialog shows before the request, the request runs in the background,
	 * and binding and dismissal happen back on the main thread.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, String> {
		private CustomProgressDialog pDialog;

		public GetDataTask() {
			// Uses getActivity() at construction, so a task must be created while the fragment is
			// attached.
			pDialog = new CustomProgressDialog(getActivity(),
					R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Needs org set, from the constructor or the arguments. Writes the fragment's list
			// field directly; the returned string is ignored, and onPostExecute reads list
			// instead.
			list = HttpUtils.getReviewListById(org.Id);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or zero-size result shows the empty image and leaves any adapter from an
			// earlier load in place.
			if (list != null && list.size() > 0) {
				imgEmpty.setVisibility(View.GONE);
				adapter = new ReviewListAdapter(getActivity(), list, false);
				mList.setAdapter(adapter);
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
			} else
				imgEmpty.setVisibility(View.VISIBLE);

			if (pDialog != null)
				pDialog.dismiss();

			// Runs on every outcome, so the pull header resets after the first load and after each
			// refresh.
			mList.onRefreshComplete();
		}

		@Override
		protected void onCancelled() {
			if (pDialog != null)
				pDialog.dismiss();
			// Clearing the field here stops onDestroyView from cancelling this task again.
			mGetDataTask = null;
		}
	}

	/***
	 * Action Bar butun ajillih
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so both handled actions report the item as consumed.
		boolean result = true;
		Utils.log(TAG, "onOptionsItemSelected");
		// Without a user, every item shows the login dialog, including items this fragment does
		// not handle, and is then passed to the superclass.
		if (user != null) {
			if (item.getItemId() == R.id.action_camera) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), UploadPhotoActivity.class);
				// Sent under the same "org_data" key that this fragment uses for its own
				// arguments.
				intent.putExtra("org_data", org);
				startActivity(intent);
			} else if (item.getItemId() == R.id.action_review) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), ReviewAddActivity.class);
				intent.putExtra("org_data", org);
				startActivity(intent);
			} else result = super.onOptionsItemSelected(item);
		} else {
			loginRequired();
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/***
	 * Action Bar butun idvehed
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Utils.log(TAG, "onPrepareOptionsMenu");
	}

	/***
	 * Action Bar butun uusgeh
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.org_no_wish, menu);
		Utils.log(TAG, "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The positive button logs the application out, then starts LoginActivity in a new task on a
	 * cleared stack with no history entry, and finishes the host activity. The negative button
	 * only closes the dialog.
	 */
	private void loginRequired() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.login))
				.setMessage(getString(R.string.error_user_login_require))
				.setIcon(R.drawable.ic_app_icon_small)
				.setPositiveButton(R.string.login,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								((Zooog) getActivity()
										.getApplication()).Logout();
								Intent intent = new Intent(
										getActivity()
												.getApplicationContext(),
										LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(intent);
								getActivity().finish();
							}
						})
				.setNegativeButton(R.string.alert_no, null).show();
	}

}
