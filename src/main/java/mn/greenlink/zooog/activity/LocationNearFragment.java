/*
 * Shows organisations near the device in a pull-to-refresh list. A Google Play services client,
 * connected in onStart and disconnected in onStop, sends fused location updates to
 * onLocationChanged, which stores the reading and calls setData. setData starts a GetDataTask only
 * when isBetterLocation accepts the new reading over the previous one. Each GetDataTask fetches
 * organisations for the current coordinates in the background into the shared list field, then
 * binds them to a SearchListAdapter. A first load also runs at view creation and on each
 * pull-to-refresh; with no location yet it fetches nothing and the empty image is shown.
 */
package mn.greenlink.zooog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.control.PullToRefreshListView;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.OrgType;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class LocationNearFragment extends Fragment implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private static final String TAG = "LocationNearFragment";

	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * mCurrentLocation is the latest reading and is read by GetDataTask on its background thread.
	 * mOldCurrentLocation is the reading from the previous onLocationChanged call, not the last
	 * one that triggered a load.
	 */
	private Location mCurrentLocation, mOldCurrentLocation;

	private ImageView imgEmpty;

	private GetDataTask mGetDataTask = null;
	private PullToRefreshListView mList;
	private SearchListAdapter adapter;

	/**
	 * Written by GetDataTask.doInBackground and read by its onPostExecute; it stays null until a
	 * fetch with a known location has run.
	 */
	private List<Org> list = null;
	/**
	 * Milliseconds, so one minute: isBetterLocation accepts an older reading only if it is older
	 * by less than this.
	 */
	static final int TIME_DIFFERENCE_THRESHOLD = 60 * 1000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_location_near, container, false);

		mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		// Ask for updates at most every 60 s normally, never faster than every 30 s, and only
		// after the device moves at least 10 m.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(60000);
		mLocationRequest.setFastestInterval(30000);
		mLocationRequest.setSmallestDisplacement(10);

		this.imgEmpty = (ImageView) rootView.findViewById(R.id.imgEmpty);

		// Starts the first load right away. Since no location has arrived yet, doInBackground
		// skips the fetch, list stays null and the empty image is shown until a reading comes in.
		this.ListInit(rootView);
		setHasOptionsMenu(true);

		LocationManager lm = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
		// The settings prompt appears only when both the GPS and network providers are off; one
		// enabled provider is enough to skip it.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			showSettingsAlert();
		}

		Utils.log(TAG, "onCreateView");
		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// onConnected fires once this connection succeeds and registers this fragment for updates,
		// so no updates arrive before onStart.
		mGoogleApiClient.connect();
		Utils.log(TAG, "onStart");
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Utils.log(TAG, "onResume");
	}

	@Override
	public void onStop()
	{
		// Disconnecting only a connected client; this also ends the update stream that onConnected
		// started.
		if (mGoogleApiClient.isConnected())
		{
			mGoogleApiClient.disconnect();
		}

		super.onStop();
		Utils.log(TAG, "onStop");
	}

	/**
	 * A load still running would bind a dead view: it is cancelled, and its dialog closed while
	 * the window is still there.
	 */
	@Override
	public void onDestroyView()
	{
		if (mGetDataTask != null)
		{
			mGetDataTask.cancel(true);
			mGetDataTask.pDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// Uses mLocationRequest built in onCreateView, so onCreateView must have run before the
		// client connects.
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	@Override
	public void onLocationChanged(Location location)
	{
		Utils.log(TAG, "onLocationChanged arg0 " + location.toString());
		try
		{
			// Every reading is stored, even one that isBetterLocation later rejects, so a load
			// triggered by a later refresh uses the newest reading.
			this.mCurrentLocation = location;

			Utils.log(TAG, "onLocationChanged mCurrentLocation " + mCurrentLocation.toString());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		setData();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
	}

	/*
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param oldLocation The current Location fix, to which you want to
	 * compare the new one
	 * 
	 * @param newLocation The new Location that you want to evaluate
	 */
	boolean isBetterLocation(Location oldLocation, Location newLocation)
	{
		// A new location is always better than no location
		boolean result = true;
		// With no previous reading the result stays true, so the first location always triggers a
		// load. Example: old accuracy 20 m, new 250 m and newer gives 250 - 20 = 230 > 200, so it
		// is rejected. A reading 30 s older (-30000 > -60000) that is more accurate is accepted.
		if (oldLocation != null)
		{
			// Check whether the new location fix is newer or older
			boolean isNewer = newLocation.getTime() > oldLocation.getTime();
			boolean isMoreAccurate = newLocation.getAccuracy() < oldLocation.getAccuracy();
			boolean isSignificantlyLessAccurate = newLocation.getAccuracy() - oldLocation.getAccuracy() > 200;

			// Newer fixes count unless their error radius is over 200 m larger; older ones only if
			// more accurate and older by less than the threshold
			result = (!isSignificantlyLessAccurate && isNewer)
					|| (isMoreAccurate && !isNewer
							&& newLocation.getTime() - oldLocation.getTime() > -TIME_DIFFERENCE_THRESHOLD);
		}

		return result;
	}

	void setData()
	{
		// On the first call mOldCurrentLocation is null, so a load always starts.
		if (this.isBetterLocation(mOldCurrentLocation, mCurrentLocation))
		{
			mGetDataTask = new GetDataTask();
			mGetDataTask.execute((Void) null);
		}

		// Updated whether or not a load started, so each reading is compared only with the one
		// just before it.
		this.mOldCurrentLocation = this.mCurrentLocation;
	}

	private void ListInit(View rootView)
	{
		mList = (PullToRefreshListView) rootView.findViewById(R.id.list);
		mList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A refresh uses whatever mCurrentLocation holds now, without the isBetterLocation
				// check.
				mGetDataTask = new GetDataTask();
				mGetDataTask.execute((Void) null);
			}
		});

		Log.d(TAG, "Load list");
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute((Void) null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		Utils.log(TAG, "onOptionsItemSelected");
		// Each of the three handled items opens its screen and returns true; any other item falls
		// through to the superclass result.
		if (item.getItemId() == R.id.action_camera)
		{
			Intent intent = new Intent(getActivity().getApplicationContext(), UploadPhotoActivity.class);
			startActivity(intent);
		}
		else if (item.getItemId() == R.id.action_review)
		{
			Intent intent = new Intent(getActivity().getApplicationContext(), ReviewAddActivity.class);
			startActivity(intent);
		}
		else if (item.getItemId() == R.id.action_search)
		{
			Intent intent = new Intent(getActivity().getApplicationContext(), SearchActivity.class);
			startActivity(intent);
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		Utils.log(TAG, "onPrepareOptionsMenu");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The fragment receives this callback because onCreateView calls setHasOptionsMenu(true).
		inflater.inflate(R.menu.main, menu);
		Utils.log(TAG, "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
	}

	public class GetDataTask extends AsyncTask<Void, Void, String>
	{
		private CustomProgressDialog pDialog;

		public GetDataTask()
		{
			super();
			// Each task gets its own spinner dialog. It is shown in onPreExecute and dismissed in
			// onPostExecute, onCancelled or onDestroyView.
			pDialog = new CustomProgressDialog(getActivity(), R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shown on the UI thread before doInBackground, so the spinner covers the whole fetch.
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Without a location nothing is fetched and list keeps its earlier value, which may be
			// a previous result.
			if (mCurrentLocation != null)
			{
				// The result replaces the shared list field rather than being returned; the
				// returned empty string carries nothing.
				list = HttpUtils.getOrgRangeList(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
						100.0);
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// An empty or null list shows the empty image instead of replacing the adapter, so
			// rows from an earlier load stay bound.
			if (list != null && list.size() > 0)
			{
				imgEmpty.setVisibility(View.GONE);
				// A new adapter is built on each successful load, carrying the current location
				// for the distance column.
				adapter = new SearchListAdapter(LocationNearFragment.this.getActivity(), list, mCurrentLocation);
				mList.setAdapter(adapter);
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// The clicked position is reduced by one before indexing, so a click at
						// position 1 opens the first Org.
						Org m_data = adapter.getItem(position - 1);
						Intent intent = new Intent(getActivity().getApplicationContext(), OrgDetailActivity.class);
						intent.putExtra("org_data", m_data);
						startActivity(intent);
					}
				});
			}
			else
			{
				imgEmpty.setVisibility(View.VISIBLE);
			}

			if (pDialog != null)
			{
				pDialog.dismiss();
			}
			// Ends the pull-to-refresh animation for every load, including the first one and
			// location-triggered ones.
			mList.onRefreshComplete();
		}

		@Override
		protected void onCancelled()
		{
			if (pDialog != null)
			{
				pDialog.dismiss();
			}
			// Clears the reference so onDestroyView does not try to cancel this task again.
			mGetDataTask = null;
		}
	}

	class SearchListAdapter extends ArrayAdapter<Org>
	{
		private Activity activity;
		private Location userLocation;

		public SearchListAdapter(Activity activity, Location userLocation)
		{
			// Starts with an empty list, so the view shows no rows until items are added.
			this(activity, new ArrayList<Org>(), userLocation);
		}

		public SearchListAdapter(Activity activity, List<Org> items, Location userLocation)
		{
			super(activity, R.layout.list_item_search_result, items);

			this.activity = activity;
			this.userLocation = userLocation;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			// inflate a new row if there is none to reuse
			if (view == null)
			{
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.list_item_search_result, parent, false);
			}

			Org m_data = this.getItem(position);

			TextView lblName = (TextView) view.findViewById(R.id.lblName);
			lblName.setText(m_data.Name);

			TextView lblRate = (TextView) view.findViewById(R.id.lblRate);
			if (!Utils.isStringEmpty(m_data.Rate))
			{
				lblRate.setText(m_data.Rate);
				lblRate.setVisibility(View.VISIBLE);
			}
			else
			{
				lblRate.setVisibility(View.GONE);
			}

			TextView lblAddress = (TextView) view.findViewById(R.id.lblAddress);
			lblAddress.setText(m_data.Address);

			TextView lblSpecial = (TextView) view.findViewById(R.id.lblSpecial);
			String special = "";
			if (m_data.typeList != null)
			{
				// Joins type names with ", " and no trailing separator: types "A" and "B" give "A,
				// B". A null typeList gives an empty string, which hides the label.
				for (int i = 0; i < m_data.typeList.size(); i++)
				{
					OrgType org_type = m_data.typeList.get(i);
					special += org_type.Name;
					if (i < m_data.typeList.size() - 1)
					{
						special += ", ";
					}
				}
			}

			if (!Utils.isStringEmpty(special))
			{
				lblSpecial.setText(special);
				lblSpecial.setVisibility(View.VISIBLE);
			}
			else
			{
				lblSpecial.setVisibility(View.GONE);
			}

			TextView lblMenuCount = (TextView) view.findViewById(R.id.lblMenuCount);
			// With three menu entries the label reads the menu string followed by " (3)"; a null
			// or empty list shows the plain string.
			if (m_data.menuList != null && m_data.menuList.size() > 0)
			{
				int count = m_data.menuList.size();
				lblMenuCount.setText(getString(R.string.menu) + " (" + count + ")");
			}
			else
			{
				lblMenuCount.setText(getString(R.string.menu));
			}
			TextView lblImageCount = (TextView) view.findViewById(R.id.lblImageCount);
			if (m_data.photoList != null && m_data.photoList.size() > 0)
			{
				int count = m_data.photoList.size();
				lblImageCount.setText(getString(R.string.image) + " (" + count + ")");
			}
			else
			{
				lblImageCount.setText(getString(R.string.image));
			}

			TextView lblReviewCount = (TextView) view.findViewById(R.id.lblReviewCount);
			lblReviewCount.setText(getString(R.string.review));

			TextView lblDistance = (TextView) view.findViewById(R.id.lblDistance);
			lblDistance.setVisibility(View.GONE);
			// Without a user location the distance label stays hidden, because it was set to GONE
			// above for this reused row.
			if (userLocation != null)
			{
				Location org_location = new Location("zooog");
				org_location.setLatitude(m_data.Latitude);
				org_location.setLongitude(m_data.Longitude);

				// distanceTo returns metres between the two points; Utils.getDistanceStr turns
				// them into the shown text.
				float distance = userLocation.distanceTo(org_location);
				Utils.log(TAG, "distance " + distance);

				String distanceStr = Utils.getDistanceStr(distance);
				lblDistance.setText(distanceStr);

				lblDistance.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}

	/**
	 * Called from onCreateView when no location provider is enabled; the positive button opens the
	 * system location settings and cancel only closes the dialog.
	 */
	public void showSettingsAlert()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Title
		alertDialog.setTitle(R.string.error_gps_title);

		// Setting Dialog Message
		alertDialog.setMessage(R.string.error_gps);

		// On pressing Settings button
		alertDialog.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getActivity().startActivity(intent);
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
}
