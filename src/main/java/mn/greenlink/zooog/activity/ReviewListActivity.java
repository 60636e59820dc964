/*
 * Lists reviews in a pull-to-refresh list and loads them through GetDataTask, both when the screen
 * opens and on every pull. Each task shows its own progress dialog and fills the shared list. It
 * then builds a fresh adapter and click listener, or shows an empty image when the list is empty.
 * Tapping an item opens ReviewDetailActivity with that review, and the add action opens
 * ReviewAddActivity.
 */
package mn.greenlink.zooog.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.adapter.ReviewListAdapter;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.control.PullToRefreshListView;
import mn.greenlink.zooog.object.Review;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.Utils;

public class ReviewListActivity extends BaseActivity {
    private static final String TAG = "ReviewListActivity";

    private PullToRefreshListView mList;
    private ReviewListAdapter adapter;
    /**
     * Shared between the task's background step and the adapter. Each load clears and refills this
     * same list object.
     */
    private List<Review> list = new ArrayList<Review>();

    /**
     * Points to the most recently started task; onDestroy cancels it and closes its dialog.
     */
    private GetDataTask mGetDataTask = null;
    private ImageView imgEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list);
        ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
        imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
        ListInit();
    }

    private void ListInit() {
        mList = (PullToRefreshListView) findViewById(R.id.list);
        // Each pull starts a new task and replaces mGetDataTask, so onDestroy reaches only the
        // latest one.
        mList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mGetDataTask = new GetDataTask();
                mGetDataTask.execute((Void) null);
            }
        });
        Log.d(TAG, "Load list");
        // Initial load when the screen opens.
        mGetDataTask = new GetDataTask();
        mGetDataTask.execute((Void) null);
    }

    @Override
    protected void onDestroy() {
        if (mGetDataTask != null) {
            // cancel(true) also interrupts the background step. The dialog is then dismissed
            // directly so it does not outlive the activity.
            mGetDataTask.cancel(true);
            mGetDataTask.pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        if (item.getItemId() == android.R.id.home) {
            ReviewListActivity.this.finish();
        } else if (item.getItemId() == R.id.action_review_add) {
            // No "org_data" extra is passed, so ReviewAddActivity starts with a null organisation
            // and reports it as not found on submit.
            Intent intent = new Intent(getApplicationContext(), ReviewAddActivity.class);
            startActivity(intent);
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Utils.log(TAG, "Load onPrepareOptionsMenu");

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.review_add, menu);
        return true;
    }

    /**
     * 异步 获取列表数据
     */
    public class GetDataTask extends AsyncTask<Void, Void, String> {
        /**
         * One dialog per task. It is shown in onPreExecute and dismissed in onPostExecute, in
         * onCancelled, and in onDestroy while the task still runs.
         */
        private CustomProgressDialog pDialog = new CustomProgressDialog(ReviewListActivity.this, R.drawable.ic_spinner, "");

        // Show the progress dialog before loading
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            // Each run, including every pull-to-refresh, refills the list with five empty
            // reviews. The returned string is not used.
            list.clear();
            list.add(new Review());
            list.add(new Review());
            list.add(new Review());
            list.add(new Review());
            list.add(new Review());
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The field is initialised and only ever cleared, so this branch depends on the size
            // alone.
            if (list != null && list.size() > 0) {
                imgEmpty.setVisibility(View.GONE);
                // A new adapter and click listener are set on every load, replacing the previous
                // ones.
                adapter = new ReviewListAdapter(ReviewListActivity.this, list, false);
                mList.setAdapter(adapter);
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked position is shifted down by one before lookup, so the row at
                        // position 1 maps to the adapter's first review.
                        Review item = adapter.getItem(position - 1);
                        Intent intent = new Intent(getApplicationContext(), ReviewDetailActivity.class);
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
            // Ends the pull-to-refresh state whether or not any data arrived.
            mList.onRefreshComplete();
        }

        @Override
        protected void onCancelled() {
            if (pDialog != null) {
                pDialog.dismiss();
            }

            // Cleared only on cancel; after a normal finish the field still points at the finished
            // task.
            mGetDataTask = null;
        }
    }
}
