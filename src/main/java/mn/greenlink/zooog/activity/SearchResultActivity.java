/*
 * Shows the organisations that match the selection passed in from the search screen. The four
 * string extras are read once and reused for every query. A background task fetches the matches,
 * and each load, whether the first or a pull-to-refresh, puts a new adapter over the fetched list.
 * Tapping a row opens OrgDetailActivity for that org; when nothing comes back, an empty image and
 * message are shown instead. Both the up button and the filter action close this screen.
 */
package mn.greenlink.zooog.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.control.PullToRefreshListView;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.OrgType;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class SearchResultActivity extends BaseActivity {

    private static final String TAG = "SearchResultActivity";
    
    /**
     * Comma-joined Id strings from the search screen. getStringExtra returns null for any extra
     * that was not sent.
     */
    private String filterIds;
    private String nationalIds;
    private String typeIds;
    private String orgName;
    
    private ImageView imgEmpty;
    private TextView txtResultInfo;
    
    private PullToRefreshListView mList;
    private SearchListAdapter adapter;
    private List<Org> list;
    private GetDataTask mGetDataTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
        
        filterIds = getIntent().getStringExtra("filter_ids");
        nationalIds = getIntent().getStringExtra("national_ids");
        typeIds = getIntent().getStringExtra("type_ids");
        orgName = getIntent().getStringExtra("org_name");
        
        imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
        txtResultInfo = (TextView) findViewById(R.id.txtResultInfo);
        Utils.log(TAG, "filterIds " + filterIds);
        Utils.log(TAG, "nationalIds " + nationalIds);
        Utils.log(TAG, "typeIds " + typeIds);
        
        ListInit();
    }

    /**
     * Sets up pull-to-refresh and starts the first load. Each pull starts a new GetDataTask with
     * the same four values.
     */
    private void ListInit() {
        mList = (PullToRefreshListView) findViewById(R.id.list);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } 
        else if (item.getItemId() == R.id.action_filter) {
            finish();
        } 
        else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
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
        inflater.inflate(R.menu.filter, menu);
        return true;
    }

    public class GetDataTask extends AsyncTask<Void, Void, String> {
        
        private CustomProgressDialog pDialog = new CustomProgressDialog(SearchResultActivity.this, R.drawable.ic_spinner, "");
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // All four criteria are passed on unchanged. The result replaces the previous list.
            list = HttpUtils.getOrgFilterList(orgName, filterIds, nationalIds, typeIds);
            
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            // A null list and an empty list both lead to the empty state.
            if (list != null && list.size() > 0) {
                imgEmpty.setVisibility(View.GONE);
                // The match count is appended to the localized label. For 12 matches, the label is
                // followed by 12.
                txtResultInfo.setText(getString(R.string.find_result) + list.size());

                // A new adapter is made on every load, and it is backed directly by the list just
                // fetched.
                adapter = new SearchListAdapter(SearchResultActivity.this, list);
                mList.setAdapter(adapter);
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
                        // the pull-to-refresh header occupies position 0
                        Org item = adapter.getItem(position - 1);
                        
                        Intent intent=new Intent(getApplicationContext(), OrgDetailActivity.class);
                        // The detail screen receives the org's Id under the key "Index".
                        intent.putExtra("Index", item.Id);
                        startActivity(intent);
                    }
                });
            }
            else {
                imgEmpty.setVisibility(View.VISIBLE);
                txtResultInfo.setText(getString(R.string.find_result_empty));
            }

            if (pDialog != null) {
                pDialog.dismiss();
            }
            // Called after the first load too, which resets the pull header whatever the outcome.
            mList.onRefreshComplete();
        }

        @Override
        protected void onCancelled() {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            mGetDataTask = null;
        }
    }

    /**
     * Binds one Org per row: name, rate, address, type names, and counts of menus and photos.
     */
    class SearchListAdapter extends ArrayAdapter<Org> {
        private Activity activity;

        /**
         * Convenience constructor that starts the adapter with an empty list.
         */
        public SearchListAdapter(Activity a) {
            this(a, new ArrayList<Org>());
        }

        public SearchListAdapter(Activity a, List<Org> items) {
            super(a, R.layout.list_item_search_result, items);
            this.activity = a;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Reuses a recycled row when one is given and inflates a new one only if none is.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = vi.inflate(R.layout.list_item_search_result, parent, false);
            }
            
            Org item = getItem(position);
            TextView lblName = (TextView) row.findViewById(R.id.lblName);
            lblName.setText(item.Name);
            
            TextView lblRate = (TextView) row.findViewById(R.id.lblRate);
            lblRate.setText(item.Rate);
            
            TextView lblAddress = (TextView) row.findViewById(R.id.lblAddress);
            lblAddress.setText(item.Address);
            
            TextView lblSpecial = (TextView) row.findViewById(R.id.lblSpecial);
            String tmp = "";
            if (item.typeList != null) {
                // Joins the type names with ", " and no trailing separator. For types A, B and C,
                // the text is "A, B, C"; a null list gives an empty string.
                for (int i = 0; i < item.typeList.size(); i++) {
                    OrgType val = item.typeList.get(i);
                    tmp += val.Name;
                    if (i < item.typeList.size() - 1)
                        tmp += ", ";
                }
            }
            
            lblSpecial.setText(tmp);
            
            // The count is 0 when menuList is null, so the label reads like "Menu (0)". The same
            // variable is then reset and reused for photoList.
            int count = 0;
            if (item.menuList != null)
                count = item.menuList.size();

            TextView lblMenuCount = (TextView) row.findViewById(R.id.lblMenuCount);
            lblMenuCount.setText(getString(R.string.menu) + " (" + count + ")");
            count = 0;
            if (item.photoList != null)
                count = item.photoList.size();
            TextView lblImageCount = (TextView) row.findViewById(R.id.lblImageCount);
            lblImageCount.setText(getString(R.string.image) + " (" + count + ")");
            
            TextView lblReviewCount = (TextView) row.findViewById(R.id.lblReviewCount);
            lblReviewCount.setText(getString(R.string.review));
            
            return row;
        }
    }
}
