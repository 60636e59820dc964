/*
 * Builds the organisation search form. On start a background task fetches three lists (org types,
 * filters and nationalities) and turns each item into a checkbox row inside one of three
 * containers. While a row's checkbox is checked, its item sits in a matching hashtable keyed by
 * Id, and unchecking removes it. The search button joins each table's keys with commas and sends
 * them, with the typed name, to SearchResultActivity as extras. Until the task's onPostExecute has
 * added the rows, the form shows a progress dialog and every selection table is empty.
 */
package mn.greenlink.zooog.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Hashtable;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.control.AnimateFirstDisplayListener;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.object.National;
import mn.greenlink.zooog.object.OrgFilter;
import mn.greenlink.zooog.object.OrgType;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

/**
 * Байгууллагын хайлтын екран
 */

public class SearchActivity extends BaseActivity {

    private static final String TAG = "SearchActivity";
    
    /**
     * Built in onCreate before GetDataTask starts, because createFilterView passes it to the image
     * loader for each filter logo.
     */
    private DisplayImageOptions options;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Checked items, keyed by Id. Only the keys are sent on search; the values are kept so the
     * checkbox listeners can test membership.
     */
    private Hashtable<String, OrgType> hashOrgTypes = new Hashtable<String, OrgType>();
    private Hashtable<String, National> hashNationals = new Hashtable<String, National>();
    private Hashtable<String, OrgFilter> hashOrgFilters = new Hashtable<String, OrgFilter>();

    /**
     * Written on the background thread in doInBackground and read in onPostExecute on the UI
     * thread. If a fetch gives null, the loop for that list is skipped and its section stays
     * empty.
     */
    private List<OrgType> listOrgType      = null;
    private List<OrgFilter> listOrgFilter  = null;
    private List<National> listNational    = null;
    
    private ImageView imgClear = null;
    private EditText txtSearch = null;
    
    private GetDataTask mGetDataTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);

        options = new DisplayImageOptions.Builder()
                                        .cacheOnDisc(true)
                                        .considerExifParams(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .imageScaleType(ImageScaleType.EXACTLY)
                                        .build();

        // The listener reads the hashtables only when clicked, so it picks up every check made
        // after the rows loaded.
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), SearchResultActivity.class);
                // Hashtable key enumeration has no defined order, so the IDs in the joined string
                // are in no particular order.
                String value = Utils.enumerationToString(hashOrgFilters.keys(), ",");
                intent.putExtra("filter_ids", value);

                value = Utils.enumerationToString(hashNationals.keys(), ",");
                intent.putExtra("national_ids", value);

                value = Utils.enumerationToString(hashOrgTypes.keys(), ",");
                intent.putExtra("type_ids", value);
                
                // txtSearch is assigned further down in onCreate. That is fine, because this code
                // runs only on a click after onCreate has finished.
                value = txtSearch.getText().toString();
                intent.putExtra("org_name", value);
                
                startActivity(intent);
            }
        });
        
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        // Clearing focus and hiding the soft keyboard, together with the requestFocus on imgClear
        // below, keeps the search field from taking focus when the screen opens.
        txtSearch.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
        
        imgClear = (ImageView) findViewById(R.id.imgClear);
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.setText("");
            }
        });
        imgClear.requestFocus();
        // Started last, after the layout is set, because onPostExecute looks up the row containers
        // with findViewById.
        mGetDataTask = new GetDataTask();
        mGetDataTask.execute((Void) null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        // The up button closes this screen. Any other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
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
        getMenuInflater();
        return true;
    }
    
    /**
     * Inflates with attachToRoot false, so the caller can add the row with its own layout params.
     * The logo is GONE because types carry no image.
     */
    private View createOrgTypeView(OrgType item, ViewGroup parentView) {
        View view = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_search, parentView, false);
        ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
        imgLogo.setVisibility(View.GONE);

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        // The tag carries the item, so the listener can recover it from the checkbox alone.
        checkbox.setTag(item);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton chkbox, boolean isCheck) {
                OrgType data = (OrgType) chkbox.getTag();
                if (isCheck) {
                    // Hashtable.contains tests values, not keys. The item is then stored under its
                    // Id, and a second put with the same Id would just replace the entry.
                    if (!hashOrgTypes.contains(data))
                        hashOrgTypes.put(data.Id, data);
                }
                else {
                    hashOrgTypes.remove(data.Id);
                }
            }
        });
        
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(item.Name);
        // A tap anywhere on the row flips the checkbox. That fires the checked listener, so the
        // table is updated through one path only.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chk = (CheckBox) v.findViewById(R.id.checkbox);
                chk.setChecked(!chk.isChecked());
            }
        });
        
        return view;
    }
    
    /**
     * Same row pattern as createOrgTypeView, but the checks go into hashNationals.
     */
    private View createOrgNationalView(National item, ViewGroup parentView) {
        View view = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_search, parentView, false);
        ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
        imgLogo.setVisibility(View.GONE);

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        checkbox.setTag(item);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton chkbox, boolean isCheck) {
                National data = (National) chkbox.getTag();
                if (isCheck) {
                    if (!hashNationals.contains(data))
                        hashNationals.put(data.Id, data);
                }
                else {
                    hashNationals.remove(data.Id);
                }
            }
        });
        
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(item.Name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chk = (CheckBox) v.findViewById(R.id.checkbox);
                chk.setChecked(!chk.isChecked());
            }
        });
        
        return view;
    }
    
    private View createFilterView(OrgFilter item, ViewGroup parentView) {
        View view = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_search, parentView, false);
        ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
        // INVISIBLE, not GONE, keeps the logo's space, so text in rows without a logo lines up
        // with rows that have one.
        if (TextUtils.isEmpty(item.ImageUrl)) {
            imgLogo.setVisibility(View.INVISIBLE);
        }
        else
            imageLoader.displayImage(item.ImageUrl, imgLogo, options, animateFirstListener);

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        checkbox.setTag(item);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton chkbox, boolean isCheck) {
                OrgFilter data = (OrgFilter) chkbox.getTag();
                if (isCheck) {
                    if (!hashOrgFilters.contains(data))
                        hashOrgFilters.put(data.Id, data);
                }
                else {
                    hashOrgFilters.remove(data.Id);
                }
            }
        });
        
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(item.Name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chk = (CheckBox) v.findViewById(R.id.checkbox);
                chk.setChecked(!chk.isChecked());
            }
        });
        
        return view;
    }

    /**
     * Loads all three lists in one background pass, then builds the rows on the UI thread. The
     * string result is unused.
     */
    public class GetDataTask extends AsyncTask<Void, Void, String> {
        /**
         * Created with the task, so each run gets its own dialog tied to this activity.
         */
        private CustomProgressDialog pDialog = new CustomProgressDialog(SearchActivity.this, R.drawable.ic_spinner, "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The three fetches run one after another on the worker thread, so the rows appear
            // only once all three have returned.
            listOrgType = HttpUtils.getOrgTypeList();
            listOrgFilter = HttpUtils.getOrgFilterList();
            listNational = HttpUtils.getNationalList();
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            // Each list goes into its own container: types into viewType, filters into viewFilter,
            // nationals into viewNational. Each row uses full width and wraps its height.
            ViewGroup parentView = (ViewGroup) findViewById(R.id.viewType);
            
            if (listOrgType != null) {
                for (OrgType item : listOrgType) {
                    View view = createOrgTypeView(item, parentView);
                    parentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            
            parentView = (ViewGroup) findViewById(R.id.viewFilter);
            if (listOrgFilter != null) {
                for (OrgFilter item : listOrgFilter) {
                    View view = createFilterView(item, parentView);
                    parentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            
            parentView = (ViewGroup) findViewById(R.id.viewNational);
            if (listNational != null) {
                for (National item : listNational) {
                    View view = createOrgNationalView(item, parentView);
                    parentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            
            // The dialog is dismissed after all rows are added, so the form is only usable once it
            // is complete.
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        /**
         * The dialog is closed and the task reference cleared, so a cancelled load leaves no
         * spinner on screen.
         */
        @Override
        protected void onCancelled() {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            mGetDataTask = null;
        }
    }
}
