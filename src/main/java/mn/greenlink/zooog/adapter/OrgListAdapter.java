/*
 * Binds organisation records to list rows. Each row shows the first photo, name, rating, address,
 * comma-joined type names and cost, plus call, wish and share buttons. A wish tap flips the row's
 * icon and the Org's Wish field at once, then starts an AddWishDataTask or DeleteWishDataTask to
 * send the change. An empty reply from that task restores Wish and calls notifyDataSetChanged, so
 * getView redraws the row from the Org. With no user, the wish tap shows loginRequired. The add
 * task does the same when the user has no id. The tasks are inner classes, so they use the
 * adapter's activity, task fields and notifyDataSetChanged directly.
 */
package mn.greenlink.zooog.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.control.AnimateFirstDisplayListener;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.OrgType;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.object.Wish;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class OrgListAdapter extends ArrayAdapter<Org>{
    private Activity activity;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor and reused for every photo load: disc cache on, EXIF
     * orientation honoured, scaled to fill the view exactly, and decoded as RGB_565.
     */
    private DisplayImageOptions options;
    /**
     * Each of these two fields holds the task from the latest wish tap and is set back to null
     * when that task finishes or is cancelled; a newer tap replaces the reference without stopping
     * an earlier task.
     */
    private DeleteWishDataTask mDeleteWishDataTask;
    private AddWishDataTask mAddWishDataTask;
    /**
     * May be null, and then a wish tap opens the login dialog instead of starting a task.
     */
    private User user;
    private View currentView = null;
    
    /**
     * Starts with an empty list; rows appear once items are added through the ArrayAdapter
     * methods.
     */
    public OrgListAdapter(Activity activity, User user) {
        this(activity, user, new ArrayList<Org>());
    }

    /**
     * ArrayAdapter uses the given list as its data, so it must hold the Org objects the rows will
     * show.
     */
    public OrgListAdapter(Activity a, User user, List<Org> items) {
        super(a, R.layout.list_item_org, items);
        this.user = user;
        this.activity = a;
        options = new DisplayImageOptions.Builder()
            .cacheOnDisc(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentView = convertView;
        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.list_item_org, parent, false);
        }

        final Org org = getItem(position);
        
        String url = "";
        // Only the first photo is shown. With no photos the url stays empty, no image load is
        // started for this row and it shows the layout's stub image.
        if(org.photoList != null && org.photoList.size() > 0) {
        	url = org.photoList.get(0).ImageUrl;
        }
        
        final ImageView imgDetail = (ImageView) itemView.findViewById(R.id.imgDetail);
        ImageView imgOverlay = (ImageView) itemView.findViewById(R.id.imgOverlay);
        final ProgressBar spinner = (ProgressBar) itemView.findViewById(R.id.loading);
        if(!TextUtils.isEmpty(url)) {
        	// The listener only toggles the spinner: shown when loading starts, hidden on failure
        	// or completion, while the loader itself puts the image into imgDetail.
        	imageLoader.displayImage(url, imgDetail, options, new SimpleImageLoadingListener() {
    			@Override
    			public void onLoadingStarted(String imageUri, View view) {
    				spinner.setVisibility(View.VISIBLE);
    			}
    			@Override
    			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    				spinner.setVisibility(View.GONE);
    			}
    			@Override
    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    				spinner.setVisibility(View.GONE);
    	        }
    		});
        } else {
        	// A recycled row drops the previous organisation's photo and its load.
        	imageLoader.cancelDisplayTask(imgDetail);
        	imgDetail.setImageResource(R.drawable.ic_stub);
        	spinner.setVisibility(View.GONE);
        }
        
        TextView lblName = (TextView) itemView.findViewById(R.id.lblName);
        lblName.setText(org.Name);
        
        TextView lblRate = (TextView) itemView.findViewById(R.id.lblRate);
        // Set back to VISIBLE first, because a recycled row may have hidden the label for an
        // earlier organisation without a rating.
        lblRate.setVisibility(View.VISIBLE);
        if(!Utils.isStringEmpty(org.Rate))
        	lblRate.setText(org.Rate);
        else 
        	lblRate.setVisibility(View.GONE);
        
        TextView lblAddress = (TextView) itemView.findViewById(R.id.lblAddress);
        lblAddress.setText(org.Address);

        TextView lblSpecial = (TextView) itemView.findViewById(R.id.lblSpecial);
        String specialText = "";
        // Joins type names with ", " and no trailing separator, so types A, B and C give "A, B,
        // C"; a null or empty list leaves the text empty and the label is hidden below.
        if(org.typeList != null) {
            for(int i = 0; i < org.typeList.size(); i++) {
                OrgType o = org.typeList.get(i);   
                specialText += o.Name;
                if(i < org.typeList.size()-1) {
                    specialText += ", ";
                }
            }
        }
        lblSpecial.setVisibility(View.VISIBLE);
        if(!Utils.isStringEmpty(specialText)) {
        	lblSpecial.setText(specialText);
        } else {
        	lblSpecial.setVisibility(View.GONE);
        }
    	
        TextView lblPrice = (TextView) itemView.findViewById(R.id.lblPrice);
        // The text is the price_info string, a space, then the cost as formatted by
        // Utils.DoubleToStr.
        lblPrice.setText(activity.getString(R.string.price_info) + " " + Utils.DoubleToStr(org.Cost));

        View viewCall = itemView.findViewById(R.id.viewCall);
        // The listener captures this row's org, so each rebind replaces it with one for the
        // current item. The call starts only after the user confirms in the dialog, and an empty
        // Phone1 shows the phone_invalid toast instead.
        viewCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isStringEmpty(org.Phone1)) {
                    new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.call))
                    .setMessage(org.Phone1 + " " + activity.getString(R.string.alert_call))
                    .setIcon(R.drawable.ic_app_icon_small)
                    .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + org.Phone1));
                            activity.startActivity(callIntent);
                        }
                    })
                    .setNegativeButton(R.string.alert_no, null).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.phone_invalid), Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        final ImageView imgWish = (ImageView) itemView.findViewById(R.id.imgWish);
        // The icon and its tag follow whether org.Wish is set, which lets the tap handler below
        // read the state from the tag.
        setWish(imgWish, org.Wish != null);
        Utils.log("wish","wish "+org.Wish);
        View viewWish = itemView.findViewById(R.id.viewWish);
        viewWish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user != null) {
                    // The tag set by setWish records the row's wish state. "uf" means not wished,
                    // so a tap adds the wish; any other tag removes it. The icon and org.Wish flip
                    // before the request runs, so a rebind keeps them; a failed request puts them
                    // back.
                    if("uf".equals(imgWish.getTag().toString())) {
                        setWish(imgWish, true);
                        org.Wish = new Wish();
                        mAddWishDataTask = new AddWishDataTask(activity, user, org);
                        mAddWishDataTask.execute((Void) null);
                    } else {
                        setWish(imgWish, false);
                        org.Wish = null;
                        mDeleteWishDataTask = new DeleteWishDataTask(activity, user, org);
                        mDeleteWishDataTask.execute((Void) null);
                    }
                } else {
                    loginRequired();
                }
            }
        });

        View imgShare = itemView.findViewById(R.id.imgShare);
        // The whole row view is kept on the share button, so the click handler can reach it
        // through getTag.
        imgShare.setTag(itemView);//put tag here
        imgShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final String appPackageName = activity.getPackageName();
                View viewMain = (View) view.getTag();
                if(viewMain != null) {
                	// Utils.saveImage gets the row view and returns the Uri that is attached below
                	// as EXTRA_STREAM.
                	Uri imageUri = Utils.saveImage(viewMain);
                    	
                    Intent sendIntent = new Intent();
    		    	sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); 
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, org.Name + " " + "http://play.google.com/store/apps/details?id=" + appPackageName);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));

                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    sendIntent.setType("image/*");
                    activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share)));
                    
                    viewMain.setDrawingCacheEnabled(false);
                }
            }
        });

        return itemView;
    }

    
    
    /**
     * On yes, logs out of the Zooog application, opens LoginActivity as a new task with CLEAR_TOP
     * and NO_HISTORY, and finishes the current activity; on no, nothing happens.
     */
    private void loginRequired() {
        new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.login))
        .setMessage(activity.getString(R.string.error_user_login_require))
        .setIcon(R.drawable.ic_app_icon_small)
        .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((Zooog) activity.getApplication()).Logout();
                Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent);
                activity.finish();
            }
        }).setNegativeButton(R.string.alert_no, null).show();
    }
    
    /**
     * The tag is "f" when wished and "uf" when not; the wish tap handler compares the tag against
     * "uf", so these two values must stay in step with it.
     */
    private void setWish(ImageView imgWish, boolean isWish) {
        if(isWish) {
            imgWish.setImageResource(R.drawable.ic_favourite_press);
            imgWish.setTag("f");
        } else {
            imgWish.setImageResource(R.drawable.ic_favourite);
            imgWish.setTag("uf");
        }
    }
    
    /**
     * Sends the wish removal on a background thread while a progress dialog shows. The ids are
     * copied in the constructor, so a null user or org leaves that id null.
     */
    public class DeleteWishDataTask extends AsyncTask<Void, Void, String> {

        private CustomProgressDialog pDialog;
        private String userId;
        private String orgId;
        private Context context;
        private Org org;

        public DeleteWishDataTask(Context context, User user, Org org) {
            this.context = context;
            this.org = org;
            if(user != null) {
                this.userId = user.Id;
            }
            if(org != null) {
                this.orgId = org.Id;
            }
            pDialog = new CustomProgressDialog(this.context, R.drawable.ic_spinner, "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtils.deleteWish(userId, orgId, "0");
        }

        @Override
        protected void onPostExecute(final String data) {
            // An empty response means the request failed: the row shows the org wished again.
            if(Utils.isStringEmpty(data)) {
                org.Wish = new Wish();
                notifyDataSetChanged();
            }
            // Clearing the adapter's field releases this task. A non-empty reply leaves org.Wish
            // null, as the tap set it.
            mDeleteWishDataTask = null;
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, so the dialog is closed here
         * too and org.Wish keeps the value the tap set.
         */
        @Override
        protected void onCancelled() {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            mDeleteWishDataTask = null;
        }
    }
    
    /**
     * Adds the wish on a background thread. The tap has already set org.Wish, and this task only
     * undoes that on an empty reply.
     */
    public class AddWishDataTask extends AsyncTask<Void, Void, String> {

        private CustomProgressDialog pDialog;
        private String userId;
        private Context context;
        private String orgId;
        private Org org;

        public AddWishDataTask(Context context, User user, Org org) {
            this.context = context;
            this.org = org;
            if(user != null) {
                this.userId = user.Id;
            }
            if(org != null) {
                this.orgId = org.Id;
            }
            pDialog = new CustomProgressDialog(this.context, R.drawable.ic_spinner, "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String status = "";
            // Without a user id no request is made, and the task returns an empty string. The
            // login dialog is shown on the UI thread.
            if(!Utils.isStringEmpty(userId)) {
                status = HttpUtils.addWish(userId, orgId, "0");
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        loginRequired();
                    }
                });
            }
            
            // An empty status, including the case with no user id, makes onPostExecute clear
            // org.Wish, so the row goes back to not wished.
            return status;
        }

        @Override
        protected void onPostExecute(final String data) {
            // An empty response means the request failed: the row shows the org not wished again.
            if(Utils.isStringEmpty(data)) {
                org.Wish = null;
                notifyDataSetChanged();
            }
            mAddWishDataTask = null;
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        /**
         * Like onPostExecute, closes the dialog and clears the field, but leaves org.Wish as the
         * tap set it.
         */
        @Override
        protected void onCancelled() {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            mAddWishDataTask = null;
        }
    }
}
