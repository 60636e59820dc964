/*
 * Lists the organizations of one main type in a pull-to-refresh list. The MainType from the
 * "data_obj" extra sets the title, and its Id is sent with the user's id (or an empty string) to
 * HttpUtils.getOrgMainTypeList with the fixed arguments 0 and 100. Every load, the first one and
 * each pull, runs on a new GetDataTask whose onPostExecute either installs a fresh OrgListAdapter
 * or shows the empty image, then ends the refresh animation. Tapping a row opens OrgDetailActivity
 * with that Org under "org_data".
 */
package mn.greenlink.zooog.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.adapter.OrgListAdapter;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.control.PullToRefreshListView;
import mn.greenlink.zooog.object.MainType;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class OrgListActivity extends BaseActivity {

	private static final String TAG = "OrgListActivity";
	private PullToRefreshListView mList;
	private GetDataTask mGetDataTask = null;
	private List<Org> list = null;
	
	private ImageView imgEmpty;
	private Zooog application;
	private MainType orgMainType = null;
	private OrgListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_list);
		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
		application = (Zooog) getApplication();

		// Precondition: the intent must carry a MainType, since its Name is read on the next line.
		orgMainType = (MainType) getIntent().getSerializableExtra("data_obj");
		this.setTitle(orgMainType.Name);
		imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
		
		ListInit();
		
	}


	private void ListInit() {

		mList = (PullToRefreshListView) findViewById(R.id.list);

		mList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Each pull creates a new task and overwrites mGetDataTask, so onDestroy only
				// cancels the most recent one.
				mGetDataTask = new GetDataTask();
				mGetDataTask.execute((Void[]) null);
			}
		});

		Log.d(TAG, "Load list");
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute((Void[]) null);

	}


	@Override
	protected void onDestroy() {
		// The dialog is dismissed without a null check because this class's GetDataTask sets
		// pDialog in its constructor and never clears it.
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			mGetDataTask.pDialog.dismiss();
		}
		super.onDestroy();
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

	public class GetDataTask extends AsyncTask<Void, Void, String> {

		private CustomProgressDialog pDialog;

		public GetDataTask() {
			pDialog = new CustomProgressDialog(OrgListActivity.this, R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			String userId = "";
			if (application.user != null)
				userId = application.user.Id;

			// The shared list field is replaced on each load; a null or empty result switches the
			// screen to the empty image in onPostExecute.
			list = HttpUtils.getOrgMainTypeList(orgMainType.Id, userId, 0, 100);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// A successful load builds a new adapter rather than updating the old one, and
			// registers a new click listener that reads rows from that adapter.
			if (list != null && list.size() > 0) {
				imgEmpty.setVisibility(View.GONE);
				adapter = new OrgListAdapter(OrgListActivity.this, application.user, list);
				mList.setAdapter(adapter);
				
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
						// the list's first row is the pull-to-refresh header
						Org item = adapter.getItem(index - 1);
						Intent intent = new Intent(getApplicationContext(), OrgDetailActivity.class);
						Utils.log(TAG, "orgId " + item.Id);
						intent.putExtra("org_data", item);
						startActivity(intent);

					}
				});
			} else {
				imgEmpty.setVisibility(View.VISIBLE);
			}

			if (pDialog != null)
				pDialog.dismiss();

			// This runs after every load, including the first, so the pull header returns to idle
			// whether data arrived or not.
			mList.onRefreshComplete();

		}

		@Override
		protected void onCancelled() {

			if (pDialog != null)
				pDialog.dismiss();

			// Clearing the field stops onDestroy from cancelling this task again.
			mGetDataTask = null;
		}
	}

}
