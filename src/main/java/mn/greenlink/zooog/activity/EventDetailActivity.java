/*
 * Shows the details of one event: its title, address, date, description, picture, a call action, a
 * wish toggle and a map marker. The event either comes serialized in the launching intent or, when
 * an "Index" extra is present, is fetched by `GetDataTask`. Both paths end in `setData`, which
 * fills the views, checks for Google Play services and then calls `initializeMap`. The wish toggle
 * changes its icon at once and starts an add or delete task, which restores the previous icon when
 * the server answers with an empty string. The tasks share the activity's `event` and `user`
 * fields and clear their own task fields when they finish.
 */
package mn.greenlink.zooog.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.object.OrgEvent;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class EventDetailActivity extends BaseActivity {
	private static final String TAG = "EventDetailActivity";
	
	/**
	 * Image options for the event picture: cached on disc, EXIF orientation applied, decoded as
	 * RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and scaled exactly to the view.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private SupportMapFragment mapFragment;
	private GoogleMap googleMap;
	// UI elements
	private ImageView imgWish;
	private ImageView btnMapType;
	private Zooog application;
	private User user;
	/**
	 * Stays null until the intent or `GetDataTask` supplies it; `setData` and `initializeMap`
	 * dereference it, so it must be set before either runs.
	 */
	private OrgEvent event = null;
	private String eventId = "";
	/**
	 * Records the result of the Play services check made in `setData`.
	 */
	private boolean isGoogleService = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
		application = (Zooog) getApplication();
		user = application.user;
		options = new DisplayImageOptions.Builder()
        .cacheOnDisc(true).considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
		
		// A non-empty "Index" extra means the event is fetched from the server by id; otherwise
		// the whole event is expected as the serialized "data_obj" extra and shown at once.
		eventId = getIntent().getStringExtra("Index");
		if(!Utils.isStringEmpty(eventId)) {
			mGetDataTask = new GetDataTask();
			mGetDataTask.execute((Void) null);
		} else {
			event = (OrgEvent)getIntent().getSerializableExtra("data_obj");
			setData();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling makes the task run `onCancelled` instead of `onPostExecute`, so `setData`
		// does not touch views of a destroyed activity; the progress dialog is dismissed so its
		// window is not left attached. After a normal finish `pDialog` is already null and
		// cancelling has no effect.
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			if (mGetDataTask.pDialog != null)
				mGetDataTask.pDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Looks up the map only on the first call, while `googleMap` is null; if the fragment returns
	 * no map, a toast is shown and the marker step is skipped.
	 */
	private void initializeMap() {
		Utils.log(TAG, "initilizeMap");
		if (googleMap == null) {
			Utils.log(TAG, "initilizeMap create mapFragment");
			mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			
			googleMap = mapFragment.getMap();
			if(googleMap==null) {
				Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			}
		}
		Utils.log(TAG, "initilizeMap " + googleMap);
		if (googleMap != null) {
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			// The marker and the camera both use the event's coordinates, and the camera animates
			// to zoom level 15 on that point.
			MarkerOptions markerOpt = new MarkerOptions().position(
					new LatLng(event.Latitude, event.Longitude)).title(event.Title);
			markerOpt.snippet(event.Address);
			markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
			googleMap.addMarker(markerOpt);
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(event.Latitude, event.Longitude), 15));
		} 
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Home closes the screen; the favourite item is consumed without any action here.
    	if (item.getItemId() == android.R.id.home) {
    		finish();
			return true;
    	} else if (item.getItemId() == R.id.action_favourite) {
    		return true;
    	}
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Utils.log(TAG, "Load onPrepareOptionsMenu");
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items to the menu, so no menu resource is inflated for this screen.
		return true;
	}
	
	/**
	 * Uses the image tag as the wish state: "f" means wished and "uf" means not wished, and the
	 * click handler in `setData` reads it. With no logged-in user it shows a login prompt instead;
	 * accepting logs out, opens `LoginActivity` and closes this screen.
	 */
	private void setWish(boolean isStar){
		if(user!=null){
			if(isStar){
				imgWish.setImageResource(R.drawable.ic_favourite_press);
				imgWish.setTag("f");
			} else {
				imgWish.setImageResource(R.drawable.ic_favourite);
				imgWish.setTag("uf");
			}
		}else {
			new AlertDialog.Builder(EventDetailActivity.this)  
	        .setTitle(getString(R.string.login))  
	        .setMessage(getString(R.string.error_user_login_require))  
	        .setIcon(R.drawable.ic_app_icon_small)  
	  
	        .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		((Zooog)getApplication()).Logout();
	    	    	startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					finish();
	            }
	        })  
	  
	        .setNegativeButton(R.string.alert_no, null)  
	        .show();
		}
	}
	
	/**
	 * Binds every detail view from `event`. After a failed fetch the event is a blank `OrgEvent`,
	 * so the views receive its default field values.
	 */
	private void setData() {
		TextView lblName   = (TextView) findViewById(R.id.lblName);
		lblName.setText(event.Title);
		TextView lblAddress   = (TextView) findViewById(R.id.lblAddress);
		lblAddress.setText(event.Address);	
		TextView lblDate   = (TextView) findViewById(R.id.lblDate);
		lblDate.setText(event.getDate());
		
		TextView lblSpecialFull   = (TextView) findViewById(R.id.lblSpecialFull);
		lblSpecialFull.setText(event.Description);
		
		final ProgressBar spinner = (ProgressBar)findViewById(R.id.loading);
		final ImageView image = (ImageView)findViewById(R.id.image);
		// The spinner is shown while the image loads and hidden when loading either completes or
		// fails.
		imageLoader.displayImage(event.ImageUrl, image, options, new SimpleImageLoadingListener() {
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
			}

			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
		});
		
		findViewById(R.id.viewCall).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The confirmation dialog is the only step before `ACTION_CALL` dials the number
				// directly; an empty phone number gets a toast instead.
				if(!Utils.isStringEmpty(event.Phone)) {
					new AlertDialog.Builder(EventDetailActivity.this)  
			        .setTitle(getString(R.string.call))  
			        .setMessage(event.Phone + " " + getString(R.string.alert_call))  
			        .setIcon(R.drawable.ic_app_icon_small)  
			        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int whichButton) {
		    			    Intent callIntent = new Intent(Intent.ACTION_CALL);
		    			    callIntent.setData(Uri.parse("tel:"+event.Phone));
		    			    startActivity(callIntent);
			            }
			        })  
			        .setNegativeButton(R.string.alert_no, null)  
			        .show();
				} else {
					Toast.makeText(EventDetailActivity.this, getString(R.string.phone_invalid), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		imgWish =  (ImageView) findViewById(R.id.imgWish);
		// A non-null `Wish` means the event is already wished. With no logged-in user this call
		// shows the login prompt as soon as the details appear.
		setWish(event.Wish!=null);
		findViewById(R.id.viewWish).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(user != null) {
					// Tag "uf" (not wished) leads to an add request; any other tag leads to a
					// delete.
					if("uf".equals(imgWish.getTag().toString())) {
						// The icon flips before the request starts; the task flips it back when
						// the request fails.
						setWish(true);
						mAddWishDataTask = new AddWishDataTask(EventDetailActivity.this, application.user, event);
						mAddWishDataTask.execute((Void) null);
					} else {
						// The icon turns to "not wished" first, and `DeleteWishDataTask` turns it
						// back if the delete request fails.
						setWish(false);
						mDeleteWishDataTask = new DeleteWishDataTask(EventDetailActivity.this, application.user, event);
						mDeleteWishDataTask.execute((Void) null);
					}
				} else {
					new AlertDialog.Builder(EventDetailActivity.this)  
			        .setTitle(getString(R.string.login))  
			        .setMessage(getString(R.string.error_user_login_require))  
			        .setIcon(R.drawable.ic_app_icon_small)  
			  
			        .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int whichButton) {
			        		((Zooog)getApplication()).Logout();
			    	    	startActivity(new Intent(getApplicationContext(), LoginActivity.class));
							finish();
			            }
			        })  
			  
			        .setNegativeButton(R.string.alert_no, null)  
			        .show();
				}
			}
		});
		
		try{
			// Check if Google Play Service is available or not
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
			if (status != ConnectionResult.SUCCESS) {
				isGoogleService = false;
				int requestCode = 1122;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
				dialog.show();
				Utils.log("googlemap", "error");
			} else {
				isGoogleService = true;
				Utils.log("googlemap", "ok");
				MapsInitializer.initialize(getApplicationContext());
				try {
					// Loading map
					initializeMap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// Uses the button's content description as the map-type state. "s" switches to satellite
		// and stores "g"; any other value switches to the normal map and stores "s". If the layout
		// starts with a value other than "s", the first tap selects the normal map.
		btnMapType =  (ImageView) findViewById(R.id.btnMapType);
		btnMapType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(googleMap != null){
					if("s".equals(btnMapType.getContentDescription())) {
						btnMapType.setImageResource(R.drawable.ic_satelite);
						btnMapType.setContentDescription("g");
						googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					} else {
						btnMapType.setImageResource(R.drawable.ic_globe);
						btnMapType.setContentDescription("s");
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				}
			}
		});
	}

	/**
	 * Adds the event to the user's wishes. The ids are copied at construction and stay null when
	 * the user or event is null; a progress dialog covers the request.
	 */
	private AddWishDataTask mAddWishDataTask = null;
	private class AddWishDataTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private String userId;
		private String orgId;
		private CustomProgressDialog pDialog;
		public AddWishDataTask(Context context, User user, OrgEvent event) {
			this.context = context;
			if(user!=null) {
				userId = user.Id;
			}
			if(event!=null) {
				orgId = event.Id;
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
			String res = HttpUtils.addWish(userId, orgId, "1");
			return res;
		}
		
		@Override
		protected void onPostExecute(final String data) {
			mAddWishDataTask = null;
			// An empty answer is a failed request: the icon goes back to its state before the tap.
			if (Utils.isStringEmpty(data)) {
				setWish(false);
			}
			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
		
		/**
		 * Cancellation only dismisses the dialog and clears the field; the icon keeps the state
		 * set at the tap.
		 */
		@Override
		protected void onCancelled() {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			mAddWishDataTask = null;
		}
	}
	
	/**
	 * Mirror of `AddWishDataTask` for removing the wish, with the same id capture and dialog
	 * handling.
	 */
	private DeleteWishDataTask mDeleteWishDataTask = null;
	private class DeleteWishDataTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private String userId;
		private String orgId;
		private CustomProgressDialog pDialog;
		public DeleteWishDataTask(Context context, User user, OrgEvent event) {
			this.context = context;
			if(user!=null) {
				userId = user.Id;
			}
			if(event!=null) {
				orgId = event.Id;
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
			String res = HttpUtils.deleteWish(userId, orgId, "1");
			return res;
		}
		
		@Override
		protected void onPostExecute(final String data) {
			mDeleteWishDataTask = null;
			// An empty reply means the delete failed, so the icon returns to "wished", the state
			// before the tap.
			if (Utils.isStringEmpty(data)) {
				setWish(true);
			}
			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
		
		@Override
		protected void onCancelled() {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			mDeleteWishDataTask = null;
		}
	}
	
	private GetDataTask mGetDataTask = null;	
	/**
	 * Fetches the event by `eventId`, sending the logged-in user's id or "" when nobody is logged
	 * in. The result is written to `event` on the background thread and read by `setData` in
	 * `onPostExecute`.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, String> {
		private CustomProgressDialog pDialog;
		public GetDataTask() {
			pDialog = new CustomProgressDialog(EventDetailActivity.this, R.drawable.ic_spinner, "");
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}
		@Override
        protected String doInBackground(Void... arg0) {
			String userId = "";
			if(application.user != null) {
				userId = application.user.Id;
			}
	    	event = HttpUtils.getOrgEvent(eventId, userId);
        	// A null result is replaced by an empty event so that `setData` does not dereference
        	// null.
        	if(event==null) {
        		event = new OrgEvent();
        	}
        	return "";
		}
		@Override
	    protected void onPostExecute(final String result) {
			setData();
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// Clearing the dialog reference makes the null check in `onDestroy` skip a second
			// dismiss.
			pDialog = null;
		}
		@Override
		protected void onCancelled() {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			pDialog = null;
			mGetDataTask = null;
		}
	}
}
