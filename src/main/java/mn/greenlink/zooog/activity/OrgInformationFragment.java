/*
 * Shows one organisation's details and lets a logged-in user act on it. The Org arrives through
 * the constructor or the fragment arguments, and setData binds every view and listener from it.
 * Location readings from the fused location provider flow through onLocationChanged,
 * isBetterLocation and setDistance into the distance label. Saving a rating runs GetDataTask; only
 * on a "SUCCESS" answer does it start GetOrgDataTask, which refetches the org and runs setData
 * again. The org, the user and the time-table accumulators are shared fields, and the location
 * client built in onCreateView must exist before onStart connects it.
 */
package mn.greenlink.zooog.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.control.AnimateFirstDisplayListener;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.object.National;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.OrgFilter;
import mn.greenlink.zooog.object.OrgMenu;
import mn.greenlink.zooog.object.OrgPhoto;
import mn.greenlink.zooog.object.OrgType;
import mn.greenlink.zooog.object.TimeTable;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class OrgInformationFragment extends Fragment implements
		 LocationListener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private final static String TAG = "OrgInformationFragment";
    /**
     * One minute in milliseconds (1 * 60 * 1000 = 60000). isBetterLocation uses it to decide that
     * a reading is significantly older.
     */
    static final int TIME_DIFFERENCE_THRESHOLD = 1 * 60 * 1000;
	/**
	 * Shows "-" from setData until setDistance accepts a location with a positive distance.
	 */
	private TextView lblDistance;
	private TextView lblRateAverage;
	private TextView lblRateCount;
	private TextView lblSetRate;
	private TextView lblAddress;
	private TextView lblPhone;
	private TextView lblEmail,lblWeb;
	private TextView lblFacebook,lblGooglePlus,lblTwitter;
	private TextView lblTimeTable;
	private TextView lblTimeTableOpen;

	private TextView lblPrice;
	private TextView lblMenu;
	private TextView lblImage;


	private RatingBar rateBar;
	private TextView lblRateValue;
	private ImageView imgWish;
	/**
	 * Each task field is set when its task starts and reset to null in that task's onPostExecute
	 * or onCancelled, so onDestroy only touches tasks that are still pending.
	 */
	private AddWishDataTask mAddWishDataTask;
	private DeleteWishDataTask mDeleteWishDataTask;
	private Typeface customTypeface;

	private Animation animSlideDown, animSlideUp;
	private View rootView;
	private User user;
	private GetDataTask mGetDataTask;
	private GetOrgDataTask mGetOrgDataTask;

	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * The reading that setDistance saw last. It is replaced on every call, whether or not the new
	 * reading was accepted.
	 */
	private Location mOldCurrentLocation;
	private Location mCurrentLocation;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Eight slots, with slot 0 left empty, so a TimeTable.Day of 1..7 (Monday = 1, as setData
	 * converts the calendar) indexes its name directly.
	 */
	String[] weekdays;
	/**
	 * Accumulators for timeTableAppender: the previous entry, the names of the run of days sharing
	 * the same hours, and those hours as text. setData resets all four before each pass.
	 */
	TimeTable curTimeTable = null;
	String  timeTableResult = "";
	String day = "";
	String time = "";
	/**
	 * Thumbnails are cached on disc, rotated by their EXIF data, scaled exactly to the view and
	 * decoded as RGB_565, which uses two bytes per pixel and has no alpha.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Replaced on a background thread by GetOrgDataTask with the server's fresh copy. That copy
	 * may be null, in which case setData leaves the screen as it is.
	 */
	private Org org;

	/**
	 * Used when the system recreates the fragment; org then stays null until onCreateView reads it
	 * from the arguments.
	 */
	public OrgInformationFragment() {
	}

	/**
	 * The org also goes into the arguments: when the system recreates the fragment through the
	 * empty constructor, onCreateView reads it back from there.
	 */
	public OrgInformationFragment(Org org) {
		this.org = org;
		Bundle args = new Bundle();
		args.putSerializable("org_data", org);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_org_information,
				container, false);
		// The field is already set when the one-argument constructor ran in this instance, so the
		// arguments are read only after recreation.
		if (org == null && getArguments() != null) {
			org = (Org) getArguments().getSerializable("org_data");
		}

		// A null user means nobody is logged in; every action that writes to the server checks
		// this and otherwise calls loginRequired.
		user = ((Zooog) getActivity().getApplication()).user;
		
		// Location updates only start once this client connects (onStart, then onConnected), and
		// onStop disconnects it.
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		
		// Use high accuracy
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		// Set the update interval 
		mLocationRequest.setInterval(60000);

		// Set the fastest update interval 
		mLocationRequest.setFastestInterval(30000);

		// Set a distance update interval 
		mLocationRequest.setSmallestDisplacement(10);
		
		// Must be loaded before setData, because the tag, national and filter item builders apply
		// it to their labels.
		customTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/MOGULHEIDE.TTF");

		// Without this, onCreateOptionsMenu would not be called and the org menu would not appear.
		setHasOptionsMenu(true);
		
		// Filled before setData, because timeTableAppender and the all-days/work-days patterns
		// index this array.
		weekdays = new String[8];
		weekdays[0] = "";
		weekdays[1] = getString(R.string.weekday1);
		weekdays[2] = getString(R.string.weekday2);
		weekdays[3] = getString(R.string.weekday3);
		weekdays[4] = getString(R.string.weekday4);
		weekdays[5] = getString(R.string.weekday5);
		weekdays[6] = getString(R.string.weekday6);
		weekdays[7] = getString(R.string.weekday7);
		
		// Needs rootView, customTypeface and weekdays, which are all set above.
		setData();

		return rootView;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Connect the client.
		mGoogleApiClient.connect();
		Utils.log(TAG,"onStart");
	}

	@Override
	public void onStop() {

		// Disconnecting the client invalidates it.
		if(mGoogleApiClient.isConnected()){
			// Only a connected client is disconnected; a client that never connected is left
			// alone.
			mGoogleApiClient.disconnect();
		}

		super.onStop();
		Utils.log(TAG,"onStop");
	}

	/**
	 * A task still running would bind a dead screen: it is cancelled (a rating or wish request
	 * still reaches the server) and its dialog closed while the window is still there.
	 */
	@Override
	public void onDestroy() {
		if (mGetDataTask != null) {
			mGetDataTask.cancel(false);
			mGetDataTask.pDialog.dismiss();
		}
		if (mGetOrgDataTask != null) {
			// Only the org fetch is interrupted (true); the other tasks get false, so their server
			// call finishes and only the result is dropped.
			mGetOrgDataTask.cancel(true);
			mGetOrgDataTask.pDialog.dismiss();
		}
		if (mAddWishDataTask != null) {
			mAddWishDataTask.cancel(false);
			mAddWishDataTask.pDialog.dismiss();
		}
		if (mDeleteWishDataTask != null) {
			mDeleteWishDataTask.cancel(false);
			mDeleteWishDataTask.pDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onConnected(Bundle bundle) {		
		// Registers this fragment as the listener, so each new reading arrives through
		// onLocationChanged.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	/**
	 * Nothing is done; the distance label keeps its last text.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onLocationChanged(Location location) {
		Utils.log(TAG, "onLocationChanged location "+location.toString());
		try{
			mCurrentLocation = location;
			Utils.log(TAG, "onLocationChanged mCurrentLocation "+mCurrentLocation.toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Runs after every reading, even if the assignment above failed.
		setDistance();
	}
	
	/**
	 * A failed connection leaves lblDistance at "-", because no readings arrive.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
	
	/** Determines whether one Location reading is better than the previous Location fix
	  * @param oldLocation  The previous Location fix, to which the new one is compared
	  * @param newLocation  The new Location that you want to evaluate
	  */
	boolean isBetterLocation(Location oldLocation, Location newLocation) {	  
	    // A new location is always better than no location
	    if (oldLocation == null) {
	        return true;
	    }

	    // Check whether the new location fix is newer or older
	    long timeDelta = newLocation.getTime() - oldLocation.getTime();
	    // The time difference is in milliseconds; a value of -60000 or less marks the new reading
	    // as significantly older.
	    boolean isSignificantlyOlder = timeDelta <= -TIME_DIFFERENCE_THRESHOLD;
	    boolean isNewer = timeDelta > 0;

	    // Check whether the new location fix is more accurate
	    boolean isMoreAccurate = newLocation.getAccuracy() < oldLocation.getAccuracy();
	    // Accuracy is an error radius in metres, so a smaller value is better. For example, 250 m
	    // against 20 m is a difference of 230, which counts as significantly less accurate.
	    boolean isSignificantlyLessAccurate = newLocation.getAccuracy() - oldLocation.getAccuracy() > 200;

	    // Determine location quality using a combination of timeliness and accuracy
	    if (isNewer && !isSignificantlyLessAccurate) {
	        // A newer fix is accepted unless its error radius is over 200 m larger; an older one
	        // only when it is more accurate and not a minute or more older. For example, 50 m just
	        // after a 20 m fix is accepted; 5 m at 30 s older than a 20 m fix is accepted, but the
	        // same fix at 90 s older is not.
	        return true;
	    } else if (isMoreAccurate && !isSignificantlyOlder) {
	        return true;
	    }
	    // For example, two readings with the same time and the same accuracy land here, because
	    // the new one is neither newer nor more accurate.
	    return false;
	}
	
	/**
	 * The distance is recomputed only when the new reading beats the previous one. The org check
	 * also guards lblDistance, which setData assigns only when org is non-null.
	 */
	void setDistance(){
		if(org!=null){
			if(isBetterLocation( mOldCurrentLocation,mCurrentLocation)){
				// The provider string is only a label; the point's position comes entirely from
				// the org's coordinates.
				Location orgLocation = new Location("zooog");
				orgLocation.setLatitude(org.Latitude);
				orgLocation.setLongitude(org.Longitude);
				
		        // Straight-line distance in metres from the device to the org.
		        float distance = mCurrentLocation.distanceTo(orgLocation);
		        Utils.log(TAG, "distance "+distance);
		        // A distance of exactly 0 leaves the previous text in place.
		        if(distance>0){
		        	String distanceStr = Utils.getDistanceStr(distance);
		        	lblDistance.setText(distanceStr);
		        }
			}
			// Updated even when the reading was rejected, so the next reading is compared with
			// this one, not with the last accepted one.
			mOldCurrentLocation = mCurrentLocation;
		}
	}

	/**
	 * The org is passed under the same "org_data" key that the arguments and the other screens
	 * use.
	 */
	private void viewPhoto() {
		Intent i = new Intent(getActivity().getApplicationContext(),
				PhotoListActivity.class);

		i.putExtra("org_data", org);

		startActivity(i);
	}

	private void viewMenu() {
		Intent i = new Intent(getActivity().getApplicationContext(),
				MenuListActivity.class);

		i.putExtra("org_data", org);

		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// true tells the host that the item was handled here; only unknown items, or the no-user
		// case, take the superclass's answer.
		boolean result = true;
		Utils.log(TAG,"onOptionsItemSelected");
		if (user != null) {
			// Camera and review open their screens with the org. The wish item only flips its own
			// checked state and icon and sends no request; the wish button in the layout goes
			// through the wish tasks.
			if (item.getItemId() == R.id.action_camera) {
				Intent i = new Intent(getActivity().getApplicationContext(),
						UploadPhotoActivity.class);

				i.putExtra("org_data", org);

				startActivity(i);
			} else if (item.getItemId() == R.id.action_review) {
				Intent i = new Intent(getActivity().getApplicationContext(),
						ReviewAddActivity.class);

				i.putExtra("org_data", org);

				startActivity(i);
			} else if (item.getItemId() == R.id.action_wish) {
				if (user != null) {
					item.setIcon(R.drawable.ic_menu_fav_press);
					if (item.isChecked()) {
						item.setChecked(false);
						item.setIcon(R.drawable.ic_menu_fav);
					} else {
						item.setChecked(true);
						item.setIcon(R.drawable.ic_menu_fav_press);
					}
				}else{
					loginRequired();
				}
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}else{
			// Without a user, any item first raises the login dialog and then falls through to the
			// default handling.
			loginRequired();
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Utils.log(TAG,"onPrepareOptionsMenu");
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Inflated before the superclass call, so the org items come first in the menu.
        inflater.inflate(R.menu.org, menu);
        Utils.log(TAG,"onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	/**
	 * Inflated with attachToRoot false; setData adds the view to the container itself with
	 * wrap-content size.
	 */
	private View createOrgTypeView(OrgType orgType, ViewGroup container) {
		View viewPopup = null;

		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		viewPopup = layoutInflater.inflate(R.layout.list_item_type, container,
				false);

		TextView lblValue = (TextView) viewPopup.findViewById(R.id.lblValue);

		lblValue.setText(orgType.Name);
		lblValue.setTypeface(customTypeface);

		return viewPopup;
	}

	private View createOrgNationalView(National national, ViewGroup container) {
		View viewPopup = null;

		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		viewPopup = layoutInflater.inflate(R.layout.list_item_national,
				container, false);

		TextView lblValue = (TextView) viewPopup.findViewById(R.id.lblValue);
		lblValue.setTypeface(customTypeface);
		lblValue.setText(national.Name);

		return viewPopup;
	}

	/**
	 * Only a State of exactly "1" gets the yes icon; any other value, null included, shows the no
	 * icon.
	 */
	private View createFilterView(OrgFilter filter, ViewGroup container) {
		View viewPopup = null;

		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		viewPopup = layoutInflater.inflate(R.layout.list_item_filter,
				container, false);

		TextView lblValue = (TextView) viewPopup.findViewById(R.id.lblValue);
		ImageView imgValue = (ImageView) viewPopup.findViewById(R.id.imgValue);

		lblValue.setTypeface(customTypeface);
		lblValue.setText(filter.Name);

		if ("1".equals(filter.State)) {
			imgValue.setImageResource(R.drawable.ic_yes);
		} else {
			imgValue.setImageResource(R.drawable.ic_no);
		}

		return viewPopup;
	}
	
	/**
	 * Opens the rating panel: it takes full width and the height from Utils.getHeight, and stays
	 * transparent while sliding and white once the animation ends.
	 */
	public void slideToBottom(final View view,final View otherView){
		animSlideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.slide_down);
		animSlideDown.setAnimationListener(new Animation.AnimationListener() {
        	@Override
        	public void onAnimationStart(Animation animation) {
        		view.setBackgroundResource(R.color.transparent);
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }
	
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	view.setBackgroundResource(R.color.white);
	        }
    	});
		
		view.setLayoutParams(new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getHeight(getActivity())));
		// Any running animation is cleared first, so quick taps restart the slide instead of
		// stacking a second one.
		view.clearAnimation();
		view.setAnimation(animSlideDown);
		// The animation is attached before the view becomes visible and is brought to the front,
		// and both views are invalidated so the next draw starts it.
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
		view.invalidate();
		otherView.invalidate();
	}
	
	/**
	 * Hides the rating panel at once while slide_up plays; when the animation ends, the main view
	 * is brought back to the front.
	 */
	public void slideToTop(final View view,final View otherView){
		animSlideUp = AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.slide_up);
		animSlideUp.setAnimationListener(new Animation.AnimationListener() {
        	@Override
        	public void onAnimationStart(Animation animation) {
	             view.setBackgroundResource(R.color.transparent);
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }
	
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	
	        	otherView.bringToFront();
	  		    otherView.invalidate();
	  		    view.invalidate();
	        }
    	});
		view.clearAnimation();
		view.setAnimation(animSlideUp);
		view.setVisibility(View.GONE);
	}

	/**
	 * Merges entries in list order: consecutive entries with equal start and end times share one
	 * segment, which holds their day names and one time range. A segment is written to the result
	 * only when an entry with different hours arrives; the last one stays in day and time for
	 * setData to append. For example, Days 1 and 2 at the same hours, then Day 6 at other hours,
	 * give a result of "<days 1,2> <hours> ; ", with day then holding day 6. Day must be 0..7, or
	 * the weekdays lookup throws.
	 */
	private String  timeTableAppender(String timeTableStr,TimeTable timeTable){
		String result = timeTableStr;

		if(timeTable!=null){
			// The first entry starts the first segment and adds nothing to the result yet.
			if(curTimeTable==null){
				time = Utils.TimeToHourMinutStr(timeTable.StartTime)+"-"+Utils.TimeToHourMinutStr(timeTable.EndTime);
				day = Utils.appenderDay(day, weekdays[timeTable.Day]);
				
			}else{
				if(Utils.compareEqualTime(timeTable.StartTime, curTimeTable.StartTime)&&Utils.compareEqualTime(timeTable.EndTime, curTimeTable.EndTime)){
					day = Utils.appenderDay(day, weekdays[timeTable.Day]);
					
				}else{
					// Writes the finished segment before its fields are overwritten by the new
					// entry.
					result += day+" "+time+" ; ";

					day = "";
					
					day = Utils.appenderDay(day, weekdays[timeTable.Day]);

					time = Utils.TimeToHourMinutStr(timeTable.StartTime)+"-"+Utils.TimeToHourMinutStr(timeTable.EndTime);
				}
			}
			// Null entries are skipped and do not become the entry that the next one is compared
			// with.
			curTimeTable = timeTable;
		}
		Utils.log(TAG, "timeTable "+timeTable+" day "+day+" time "+time+" result "+result);
		return result;
	}
	
	/**
	 * Called from onCreateView and again after GetOrgDataTask refetches the org, so every view is
	 * looked up and every listener set again. With a null org nothing is bound and the layout
	 * stays as inflated.
	 */
	private void setData() {
		if (org != null) {
			
			TextView lblName = (TextView) rootView.findViewById(R.id.lblName);
			lblName.setText(org.Name);

			lblDistance = (TextView) rootView.findViewById(R.id.lblDistance);
			lblDistance.setText("-");

			lblRateAverage = (TextView) rootView
					.findViewById(R.id.lblRateAverage);
			lblRateAverage.setText(org.Rate);

			lblRateCount = (TextView) rootView.findViewById(R.id.lblRateCount);
			lblRateCount.setText(org.RateCount+" "+getString(R.string.rate));

			rateBar = (RatingBar) rootView.findViewById(R.id.rateBar);
			lblRateValue = (TextView) rootView.findViewById(R.id.lblRateValue);
			lblSetRate = (TextView) rootView.findViewById(R.id.lblSetRate);
			
			// The user's own earlier rating. The label shows the integer part of the bar's value;
			// for example, a value that parses to 3.5 shows "3".
			if (org.UserRate != null) {				
				lblSetRate.setText(org.UserRate.Rate);
				rateBar.setRating((float) Utils.StrPointToDouble(org.UserRate.Rate));
				lblRateValue.setText(String
						.valueOf((int) rateBar.getRating()));
			}

			lblAddress = (TextView) rootView.findViewById(R.id.lblAddress);
			lblAddress.setText(org.Address);

			lblPhone = (TextView) rootView.findViewById(R.id.lblPhone);
			// Phone2 is appended after a comma only when it is not empty.
			String phone = org.Phone1;
			if(!Utils.isStringEmpty(org.Phone2)){
				phone += ", "+org.Phone2;
			}
			lblPhone.setText(phone);
			
			lblTimeTable = (TextView) rootView.findViewById(R.id.lblTimeTable);
			lblTimeTableOpen = (TextView) rootView.findViewById(R.id.lblTimeTableOpen);
			
			// Reset because setData can run a second time; otherwise segments from the previous
			// pass would leak into this one.
			curTimeTable = null;
			
			timeTableResult = "";
			day = "";
			time = "";
			// The open label stays hidden unless an entry for today is open now.
			lblTimeTableOpen.setVisibility(View.GONE);
			
			Calendar calendar = Calendar.getInstance();

			int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
			
			// Convert Sunday-first numbering to Monday = 1 ... Sunday = 7
			if(weekDay==Calendar.SUNDAY){
				weekDay = 7;
			}else{
				weekDay=weekDay-1;
			}
			// Each entry is merged into the text. Any entry for today that Utils.openTime reports
			// as open shows the open label, even if other entries for today are closed.
			if (org.timeTalbeList != null && org.timeTalbeList.size() > 0) {
				
				for (TimeTable item : org.timeTalbeList) {
					timeTableResult = timeTableAppender(timeTableResult, item);
					
					Utils.log(TAG, "item.Day "+item.Day+" weekDay "+weekDay);
					if(item.Day==weekDay){
						Utils.log(TAG, "Week day found");
						if(Utils.openTime(item.StartTime,item.EndTime)){
							lblTimeTableOpen.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			// Writes the last segment, which timeTableAppender leaves pending. An empty list
			// leaves both fields empty, so the text stays "".
			if(!Utils.isStringEmpty(day)&&!Utils.isStringEmpty(time)){
				timeTableResult += day+" "+time;
			}

			String allDate = "";
			String workDate = "";
			
			// The loop variable day shadows the String field day, so the field is not changed
			// here.
			for(int day=1;day<8;day++){
				// Built with the same appenderDay calls that timeTableAppender uses, so a run
				// covering days 1..7 (or 1..5) in that order produces exactly this text.
				allDate = Utils.appenderDay(allDate, weekdays[day]);
				if(day<=5){
					workDate = Utils.appenderDay(workDate, weekdays[day]);
				}
			}
			Utils.log(TAG, "allDate "+allDate);
			Utils.log(TAG, "workDate "+workDate);
			// replaceAll treats the joined names as a regular expression. The full week is
			// replaced first, so a seven-day run becomes the all-days label before the work-day
			// pattern is tried.
			timeTableResult = timeTableResult.replaceAll(allDate, getString(R.string.weekday_all_day));
			timeTableResult = timeTableResult.replaceAll(workDate, getString(R.string.weekday_work_day));
			lblTimeTable.setText(timeTableResult);

			lblEmail = (TextView) rootView.findViewById(R.id.lblEmail);
			lblEmail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends to org.Email with the fixed subject "Zooog" and an empty body; the
					// chooser lets the user pick the app.
					String message = "";
					String to =  org.Email;
					String subject = "Zooog";
					Intent email = new Intent(Intent.ACTION_SEND,Uri.parse("mailto:"));
					email.putExtra(Intent.EXTRA_EMAIL, new String[]{ to});
					email.putExtra(Intent.EXTRA_SUBJECT, subject);
					email.putExtra(Intent.EXTRA_TEXT, message);

					//need this to prompts email client only
					email.setType("message/rfc822");
					startActivity(Intent.createChooser(email, "Send Email.."));
					
				}
			});
			
			// The listener is still attached, but the label cannot be tapped once it is hidden.
			if(Utils.isStringEmpty(org.Email)){
				lblEmail.setVisibility(View.GONE);
			}
			
			lblWeb = (TextView) rootView.findViewById(R.id.lblWeb);
			lblWeb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String url = org.WebUrl;
						if(!Utils.isStringEmpty(url)&&!url.startsWith("http")){
							url = "http://"+url;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(browserIntent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			if(Utils.isStringEmpty(org.WebUrl)){
				lblWeb.setVisibility(View.GONE);
			}

			lblFacebook = (TextView) rootView.findViewById(R.id.lblFacebook);
			lblFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The same scheme handling as the web link; the label is hidden below when
						// the address is empty.
						String url = org.FbUrl;
						if(!Utils.isStringEmpty(url)&&!url.startsWith("http")){
							url = "http://"+url;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(browserIntent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			if(Utils.isStringEmpty(org.FbUrl)){
				lblFacebook.setVisibility(View.GONE);
			}

			lblGooglePlus = (TextView) rootView.findViewById(R.id.lblGooglePlus);
			lblGooglePlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The same scheme handling as the web link, applied to the Google+
						// address.
						String url = org.GooglePlusUrl;
						if(!Utils.isStringEmpty(url)&&!url.startsWith("http")){
							url = "http://"+url;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(browserIntent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			if(Utils.isStringEmpty(org.GooglePlusUrl)){
				lblGooglePlus.setVisibility(View.GONE);
			}

			lblTwitter = (TextView) rootView.findViewById(R.id.lblTwitter);
			lblTwitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The same scheme handling as the web link, applied to the Twitter
						// address.
						String url = org.TwitterUrl;
						if(!Utils.isStringEmpty(url)&&!url.startsWith("http")){
							url = "http://"+url;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(browserIntent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			if(Utils.isStringEmpty(org.TwitterUrl)){
				lblTwitter.setVisibility(View.GONE);
			}

			lblPrice = (TextView) rootView.findViewById(R.id.lblPrice);
			lblPrice.setText(getString(R.string.price_info)+" "+Utils.DoubleToStr(org.Cost));

			ImageView imgMenu1 = (ImageView) rootView
					.findViewById(R.id.imgMenu1);
			ImageView imgMenu2 = (ImageView) rootView
					.findViewById(R.id.imgMenu2);
			ImageView imgMenu3 = (ImageView) rootView
					.findViewById(R.id.imgMenu3);
			// Null lists count as 0. The first three menu items fill the three thumbnail slots; a
			// null item hides its slot. Slots beyond the count are left as the layout defines
			// them.
			int menuCount = 0;
			lblMenu = (TextView) rootView.findViewById(R.id.lblMenu);
			if(org.menuList!=null){
				menuCount = org.menuList.size();
			}
			lblMenu.setText(getString(R.string.menu)+" ("+menuCount+")");
			
			if (menuCount > 0) {
				OrgMenu orgMenu = org.menuList.get(0);
				if (orgMenu != null) {
					imageLoader.displayImage(orgMenu.ImageUrl, imgMenu1,
							options, animateFirstListener);
				}else{
					imgMenu1.setVisibility(View.GONE);
				}
			}

			if (menuCount > 1) {
				OrgMenu orgMenu = org.menuList.get(1);
				if (orgMenu != null) {
					imageLoader.displayImage(orgMenu.ImageUrl, imgMenu2,
							options, animateFirstListener);
				}else{
					imgMenu2.setVisibility(View.GONE);
				}

			}

			if (menuCount > 2) {
				OrgMenu orgMenu = org.menuList.get(2);
				if (orgMenu != null) {
					imageLoader.displayImage(orgMenu.ImageUrl, imgMenu3,
							options, animateFirstListener);
				}else{
					imgMenu3.setVisibility(View.GONE);
				}
			}
			
			// With no menu items the whole menu section is hidden, so its click listeners cannot
			// fire.
			if (menuCount < 1) {
				View viewMenu = rootView.findViewById(R.id.viewMenu);
				viewMenu.setVisibility(View.GONE);
			}
			
			// The section and each thumbnail all open the full menu list for this org.
			rootView.findViewById(R.id.viewMenu).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							viewMenu();
						}
					});

			imgMenu1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewMenu();
				}
			});

			imgMenu2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewMenu();
				}
			});

			imgMenu3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewMenu();
				}
			});

			ImageView imgPhoto1 = (ImageView) rootView
					.findViewById(R.id.imgPhoto1);
			ImageView imgPhoto2 = (ImageView) rootView
					.findViewById(R.id.imgPhoto2);
			ImageView imgPhoto3 = (ImageView) rootView
					.findViewById(R.id.imgPhoto3);

			// The same three-slot scheme as the menu thumbnails, applied to the photo list.
			int photoCount = 0;
			lblImage = (TextView) rootView.findViewById(R.id.lblImage);
			if(org.photoList!=null){
				photoCount = org.photoList.size();
			}
			lblImage.setText(getString(R.string.image)+" ("+photoCount+")");
			
			if (photoCount > 0) {
				OrgPhoto orgPhoto = org.photoList.get(0);
				if (orgPhoto != null) {
					imageLoader.displayImage(orgPhoto.ImageUrl, imgPhoto1,
							options, animateFirstListener);
				}else{
					imgPhoto1.setVisibility(View.GONE);
				}
			}

			if (photoCount > 1) {
				OrgPhoto orgPhoto = org.photoList.get(1);
				if (orgPhoto != null) {
					imageLoader.displayImage(orgPhoto.ImageUrl, imgPhoto2,
							options, animateFirstListener);
				}else{
					imgPhoto2.setVisibility(View.GONE);
				}
			}

			if (photoCount > 2) {
				OrgPhoto orgPhoto = org.photoList.get(2);
				if (orgPhoto != null) {
					imageLoader.displayImage(orgPhoto.ImageUrl, imgPhoto3,
							options, animateFirstListener);
				}else{
					imgPhoto3.setVisibility(View.GONE);
				}
			}
			
			// With no photos the whole photo section is hidden.
			if (photoCount < 1) {
				View viewImage = rootView.findViewById(R.id.viewImage);
				viewImage.setVisibility(View.GONE);
			}

			rootView.findViewById(R.id.viewImage).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							viewPhoto();
						}
					});

			imgPhoto1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPhoto();
				}
			});

			imgPhoto2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPhoto();
				}
			});

			imgPhoto3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPhoto();
				}
			});

			ViewGroup viewType = (ViewGroup) rootView
					.findViewById(R.id.viewType);
			// Cleared first, so a second setData pass does not add duplicate tags; the national
			// and filter containers below are cleared the same way.
			viewType.removeAllViews();

			if (org.typeList != null)
			for (OrgType item : org.typeList) {
				View itemView = createOrgTypeView(item, viewType);
				viewType.addView(itemView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			ViewGroup viewNatinal = (ViewGroup) rootView
					.findViewById(R.id.viewNatinal);
			viewNatinal.removeAllViews();

			if (org.nationalList != null)
			for (National item : org.nationalList) {
				View itemView = createOrgNationalView(item, viewNatinal);
				viewNatinal.addView(itemView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			ViewGroup viewFilter = (ViewGroup) rootView
					.findViewById(R.id.viewFilter);
			viewFilter.removeAllViews();

			if (org.filterList != null)
			for (OrgFilter item : org.filterList) {
				View itemView = createFilterView(item, viewFilter);
				viewFilter.addView(itemView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			rootView.findViewById(R.id.viewCall).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only Phone1 is dialled, after a confirmation dialog. ACTION_CALL
							// places the call directly and needs the call-phone permission;
							// without a number, a short toast is shown instead.
							if (!Utils.isStringEmpty(org.Phone1)) {
								new AlertDialog.Builder(getActivity())
										.setTitle(getString(R.string.call))
										.setMessage(
												org.Phone1 + " "
														+ getString(R.string.alert_call))
										.setIcon(R.drawable.ic_app_icon_small)
										.setPositiveButton(
												R.string.alert_yes,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int whichButton) {

														Intent callIntent = new Intent(
																Intent.ACTION_CALL);
														callIntent
																.setData(Uri
																		.parse("tel:"+org.Phone1));
														startActivity(callIntent);
													}
												}).setNegativeButton(R.string.alert_no, null)
										.show();

								
							} else {
								Toast.makeText(getActivity(),
										getString(R.string.phone_invalid),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			// The panel and the rate label both toggle the rating panel through setRate.
			rootView.findViewById(R.id.viewSetRate).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setRate();
						}
					});

			rootView.findViewById(R.id.lblSetRate).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setRate();
						}
					});

			imgWish = (ImageView) rootView.findViewById(R.id.imgWish);
			// A non-null Wish on the org means it is already on the user's wish list.
			setWish(org.Wish!=null);

			rootView.findViewById(R.id.viewWish).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (user != null) {
								
								// The icon flips before the request is sent. When the request fails
								// (empty answer), the task flips it back.
								if("uf".equals(imgWish.getTag().toString())){
									setWish(true);
									
									mAddWishDataTask = new AddWishDataTask(
											getActivity(), user, org);
									mAddWishDataTask.execute((Void) null);
								}else{
									setWish(false);
									
									mDeleteWishDataTask = new DeleteWishDataTask(
											getActivity(), user, org);
									mDeleteWishDataTask.execute((Void) null);
								}
								
							} else {
								loginRequired();
							}
						}
					});

			rateBar = (RatingBar) rootView.findViewById(R.id.rateBar);

			// Only resets the bar on screen; nothing is sent to the server.
			rootView.findViewById(R.id.btnClear).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rateBar.setRating(0);
						}
					});

			// Closes the panel if it is open, then sends the bar's current value through
			// GetDataTask.
			rootView.findViewById(R.id.btnSave).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user != null) {
								View viewRate = rootView
										.findViewById(R.id.viewRate);
								View viewMain = rootView
										.findViewById(R.id.viewMain);
								if (viewRate.getVisibility() == View.VISIBLE) {
									slideToTop(viewRate, viewMain);
								}
								
								mGetDataTask = new GetDataTask();
								mGetDataTask.execute((Void) null);
							} else {
								loginRequired();
							}
						}
					});

			// Keeps the label at the integer part of the bar's value while the user drags it.
			rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					lblRateValue.setText(String.valueOf((int) rating));
				}
			});
		}
	}
	
	/**
	 * Toggles the rating panel from its current visibility: a gone panel slides down, a visible
	 * one slides up.
	 */
	private void setRate(){
		if (user != null) {
			View viewRate = rootView.findViewById(R.id.viewRate);
			View viewMain = rootView.findViewById(R.id.viewMain);
			
			if (viewRate.getVisibility() == View.GONE) {
				slideToBottom(viewRate, viewMain);
			} else {
				slideToTop(viewRate, viewMain);
			}
		} else {
			loginRequired();
		}
	}
	
	/**
	 * Sets the icon and the tag together, so the click handler and the tasks' rollback always read
	 * a state that matches the icon.
	 */
	private void setWish(boolean state) {
		if(state){
			imgWish.setImageResource(R.drawable.ic_favourite_press);
			imgWish.setTag("f");
		}else{
			imgWish.setImageResource(R.drawable.ic_favourite);
			imgWish.setTag("uf");
		}
	}
	
	/**
	 * Confirming logs the user out, opens LoginActivity and finishes the host activity. NO_HISTORY
	 * keeps the login screen out of the back stack once the user leaves it.
	 */
	private void loginRequired(){
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.login))
		.setMessage(getString(R.string.error_user_login_require))
		.setIcon(R.drawable.ic_app_icon_small)
		.setPositiveButton(
				R.string.login,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((Zooog) getActivity().getApplication())
								.Logout();

						Intent i = new Intent(getActivity()
								.getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(i);

						getActivity().finish();
					}
				}).setNegativeButton(R.string.alert_no, null).show();
	}
	
	/**
	 * Adds the org to the user's wish list. The ids are read on the UI thread at construction; a
	 * null user or org leaves its id null.
	 */
	private class AddWishDataTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private String userId;
		private String orgId;
		private CustomProgressDialog pDialog;

		public AddWishDataTask(Context context, User user, Org org) {
			this.context = context;

			if (user != null) {
				userId = user.Id;
			}
			if (org != null) {
				orgId = org.Id;
			}

			pDialog = new CustomProgressDialog(this.context,
					R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = HttpUtils.addWish(userId, orgId, "0");

			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			// Cleared first, so onDestroy no longer touches this finished task.
			mAddWishDataTask = null;

			if (pDialog != null) {
				pDialog.dismiss();
			}
			// An empty answer counts as failure, so the icon flipped before the request is put
			// back to not wished.
			if (Utils.isStringEmpty(result)) {
				setWish(false);
			}
		}

		@Override
		protected void onCancelled() {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			mAddWishDataTask = null;
		}
	}

	/**
	 * Mirrors AddWishDataTask but removes the org from the wish list; an empty answer restores the
	 * wished icon.
	 */
	private class DeleteWishDataTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private String userId;
		private String orgId;
		private CustomProgressDialog pDialog;

		public DeleteWishDataTask(Context context, User user, Org org) {
			this.context = context;

			if (user != null) {
				userId = user.Id;
			}
			if (org != null) {
				orgId = org.Id;
			}

			pDialog = new CustomProgressDialog(this.context,
					R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = HttpUtils.deleteWish(userId, orgId, "0");

			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			mDeleteWishDataTask = null;

			if (pDialog != null) {
				pDialog.dismiss();
			}
			if (Utils.isStringEmpty(result)) {
				setWish(true);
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
	
	/**
	 * Sends the user's rating for the org. The bar's value is truncated to an int, so 3.5 is sent
	 * as 3.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		private CustomProgressDialog pDialog;

		public GetDataTask() {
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
			String result = "";
			int rate = (int) rateBar.getRating();

			if (user != null) {
				String userId = user.Id;
				String orgId = org.Id;

				result = HttpUtils.addRate(userId, orgId, rate);
			} else {
				loginRequired();
			}

			return result;
		}

		@Override
		protected void onPostExecute(final String data) {
			mGetDataTask = null;

			if (pDialog != null) {
				pDialog.dismiss();
			}

			if (data != null) {
				// The server's answer must be exactly "SUCCESS" including the quote characters.
				// Any other answer changes nothing on screen and triggers no refetch.
				if("\"SUCCESS\"".equals(data)){
					// Shows the bar's full float value, for example "4.0", until the refetch
					// rebinds the screen.
					lblSetRate.setText(String.valueOf(rateBar.getRating()));
					
					mGetOrgDataTask = new GetOrgDataTask();
					mGetOrgDataTask.execute((Void) null);

				}
			}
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
	 * Refetches the org after a successful rating, so the average and count shown reflect the new
	 * vote. The string result is always "" and is not used.
	 */
	public class GetOrgDataTask extends AsyncTask<Void, Void, String> {
		private CustomProgressDialog pDialog;

		public GetOrgDataTask() {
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
			String result = "";
			String userId = "";

			if (user != null) {
				userId = user.Id;
			}

			// Replaces the shared org field directly, reading the id from the current org before
			// the call.
			org = HttpUtils.getOrg(org.Id, userId);

			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			// Rebinds the whole screen from the new org; a null org leaves everything as it was.
			setData();

			if (pDialog != null) {
				pDialog.dismiss();
			}
			// Nulled together with the task field, so onDestroy cannot reach a cleared dialog
			// through a finished task.
			pDialog = null;
			mGetOrgDataTask = null;
		}

		@Override
		protected void onCancelled() {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			pDialog = null;
			mGetOrgDataTask = null;
		}

	}
}
