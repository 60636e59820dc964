/*
 * Lists events in a pull-to-refresh list. The first load starts when the view is created, and each
 * pull starts a new `GetDataTask`. The task stores the server's list in the shared `list` field,
 * then either builds a fresh adapter or shows an empty-state image. Tapping a row opens
 * `EventDetailActivity` with the chosen event under "data_obj", the extra that activity reads when
 * it has no "Index". The options menu opens the upload, review and search screens.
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
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.adapter.EventListAdapter;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.control.PullToRefreshListView;
import mn.greenlink.zooog.object.OrgEvent;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class EventFragment extends Fragment {
	private static final String TAG = "EventFragment";
	private Zooog application;
	
	private View rootView;
	private EventListAdapter adapter;
	private PullToRefreshListView mList;
	private ImageView imgEmpty;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_event, container, false);
		application = (Zooog) getActivity().getApplication();
		imgEmpty =  (ImageView) rootView.findViewById(R.id.imgEmpty);
		setHasOptionsMenu(true);
		ListInit(rootView);
    	return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		// Cancelling keeps `onPostExecute` from touching the views after they are gone, and the
		// task's progress dialog is dismissed with it.
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			mGetDataTask.pDialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Each pull replaces `mGetDataTask` with a new task; the load started below fills the list for
	 * the first time.
	 */
	private void ListInit(View rootView) {
		mList = (PullToRefreshListView) rootView.findViewById(R.id.list);
		mList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				mGetDataTask = new GetDataTask();
				mGetDataTask.execute((Void) null);
			}
		});
		
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute((Void) null);
		Log.d(TAG, "Load list");
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Utils.log(TAG, "onOptionsItemSelected");
		boolean isResult = true;
		// The three items each start their own activity and return true; any other item goes to
		// the default handling.
		if(item.getItemId() == R.id.action_camera){
			Intent intent = new Intent(getActivity().getApplicationContext(), UploadPhotoActivity.class);
			startActivity(intent);
		} else if(item.getItemId() == R.id.action_review){
			Intent intent = new Intent(getActivity().getApplicationContext(), ReviewAddActivity.class);
			startActivity(intent);
		} else if(item.getItemId() == R.id.action_search){
			Intent intent = new Intent(getActivity().getApplicationContext(), SearchActivity.class);
			startActivity(intent);
		} else {
			isResult = super.onOptionsItemSelected(item);
		}
        return isResult;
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

	private GetDataTask mGetDataTask = null;
	/**
	 * Written by `doInBackground` and read by `onPostExecute`; a null or empty list leads to the
	 * empty-state image.
	 */
	private List<OrgEvent> list = null;
	public class GetDataTask extends AsyncTask<Void, Void, String> {
		private CustomProgressDialog pDialog;
		public GetDataTask() {
			pDialog = new CustomProgressDialog(getActivity(), R.drawable.ic_spinner, "");
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}
		@Override
        protected String doInBackground(Void... arg0) {
			// Nobody logged in means an empty user id is sent.
			String userId = "";
			if(application.user != null) {
				userId = application.user.Id;
			}
	    	list = HttpUtils.getOrgEventList(userId);
        	return "";
		}
		@Override
	    protected void onPostExecute(final String result) {
			// A new adapter and click listener are installed on every successful load, so after a
			// refresh rows map to the latest list.
			if(list!=null && list.size()>0) {
				imgEmpty.setVisibility(View.GONE);
				adapter = new EventListAdapter(getActivity(), application.user, list);
				mList.setAdapter(adapter);
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {
						// The click position is shifted down by one before indexing the adapter,
						// so a tap at position 1 reads item 0.
						OrgEvent item = adapter.getItem(position-1);
						Intent intent = new Intent(getActivity().getApplicationContext(), EventDetailActivity.class);
						intent.putExtra("data_obj", item);
						startActivity(intent);
					}
				});
			} else {
				imgEmpty.setVisibility(View.VISIBLE);
			}
			
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// Called on both branches, so the refresh indicator resets after an empty result as
			// well.
			mList.onRefreshComplete();
		}
		@Override
		protected void onCancelled() {
			// A cancelled task dismisses its dialog and clears the field but does not call
			// `onRefreshComplete`.
			if (pDialog != null) {
				pDialog.dismiss();
			}
			mGetDataTask = null;
		}
	}
}
