/*
 * Shows the signed-in user's wishes grouped by type in an expandable list. ListInit starts
 * GetDataTask, which loads the wishes on a background thread into the list field. onPostExecute
 * buckets them by Type through hashGroups, builds the adapter, opens the first group and routes
 * child clicks to an organization or event detail screen; an empty or missing result shows the
 * empty image instead.
 */
package mn.greenlink.zooog.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.adapter.WishListExpandableListAdapter;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.object.Wish;
import mn.greenlink.zooog.object.WishGroup;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class WishActivity extends BaseActivity {

    private static final String TAG = "WishActivity";

    List<WishGroup> groups;
    /**
     * Maps each Type value to its group so every wish with the same Type lands in one WishGroup.
     */
    Hashtable<String, WishGroup> hashGroups;
    private GetDataTask mGetDataTask = null;
    /**
     * Written in doInBackground and read in onPostExecute after it has returned.
     */
    private List<Wish> list = null;
    private User user;
    private WishListExpandableListAdapter adapter;
    private ExpandableListView mList;
    private ImageView imgEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish);

        ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);

        this.user = ((Zooog) this.getApplication()).user;

        imgEmpty = (ImageView) findViewById(R.id.imgEmpty);

        ListInit();

    }

    private void ListInit() {
        mList = (ExpandableListView) findViewById(R.id.list);
        hashGroups = new Hashtable<String, WishGroup>();
        groups = new ArrayList<WishGroup>();

        Log.d(TAG, "Load list");

        // Without a signed-in user nothing is requested; imgEmpty keeps whatever visibility the
        // layout gives it.
        if (this.user != null) {
            mGetDataTask = new GetDataTask();
            mGetDataTask.execute((Void) null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = false;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            bReturn = true;
        } else {
            bReturn = super.onOptionsItemSelected(item);
        }
        return bReturn;

    }

    public class GetDataTask extends AsyncTask<Void, Void, String> {
        private CustomProgressDialog pDialog;

        public GetDataTask() {
            pDialog = new CustomProgressDialog(
                    WishActivity.this,
                    R.drawable.ic_spinner, "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // The returned string is ignored by onPostExecute; the wishes travel through the list
            // field instead.
            list = HttpUtils.getWishListById(user.Id, 0, 100);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            if (list != null && list.size() > 0) {
                for (Wish wish : list) {
                    WishGroup listGroup = null;
                    // Example: Types 0, 1, 0 give two groups, the Type 0 group holding the first
                    // and third wish in arrival order.
                    if (hashGroups.containsKey(wish.Type)) {
                        listGroup = hashGroups.get(wish.Type);
                        if (listGroup != null) {
                            listGroup.children.add(wish);
                        }
                    } else {
                        listGroup = new WishGroup(wish.Type);
                        listGroup.children.add(wish);
                        hashGroups.put(wish.Type, listGroup);
                    }
                }

                // Hashtable values have no defined order, so the group order, and which group is
                // expanded first, need not follow the server order.
                groups = new ArrayList<WishGroup>(hashGroups.values());
                adapter = new WishListExpandableListAdapter(WishActivity.this,
                        groups);
                mList.setAdapter(adapter);

                mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition,
                                                long id) {

                        // groups is the same list handed to the adapter, so positions from the
                        // view index it directly.
                        WishGroup g = groups.get(groupPosition);
                        Wish wish = g.children.get(childPosition);
                        // Type 0 opens the organization screen; any other Type opens the event
                        // screen, both receiving OrgId under the Index key.
                        if ("0".equals(wish.Type)) {
                            Intent intent = new Intent(getApplicationContext(), OrgDetailActivity.class);
                            Utils.log(TAG, "orgId " + wish.OrgId);
                            intent.putExtra("Index", wish.OrgId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
                            Utils.log(TAG, "orgId " + wish.OrgId);
                            intent.putExtra("Index", wish.OrgId);
                            startActivity(intent);
                        }
                        // Returning false leaves the click unconsumed by this listener.
                        return false;
                    }
                });

                if (adapter.getGroupCount() > 0) {
                    mList.expandGroup(0);
                }
            } else {
                imgEmpty.setVisibility(View.VISIBLE);
            }

            // The dialog is dismissed after the list is built, in both the filled and empty cases.
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // Only cancellation clears the field.
            mGetDataTask = null;
        }
    }

}
