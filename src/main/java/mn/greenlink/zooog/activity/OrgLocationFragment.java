package mn.greenlink.zooog.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.utils.Utils;

/**
 * Shows the Org as a map marker and offers a button that toggles between satellite and normal map
 * types.
 */
public class OrgLocationFragment extends Fragment {

	private static final String TAG = "OrgLocationFragment";
	private Org org = null;
	private GoogleMap googleMap;
	private ImageView btnMapType;

	/**
	 * This fragment's inflated layout, reused when inflating again throws.
	 */
	private View rootView;
	private boolean isGoogleService = false;
	private SupportMapFragment mapFragment;

	public OrgLocationFragment() {
	}

	// The Org also goes into the arguments, which the framework keeps with the fragment's state.
	public OrgLocationFragment(Org org) {
		this.org = org;
		Bundle args = new Bundle();
		args.putSerializable("org_data", org);
		setArguments(args);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Utils.log(TAG, "onCreateView");
		// Rebuilt by the framework through the empty constructor: the Org is in the arguments.
		if (org == null && getArguments() != null)
			org = (Org) getArguments().getSerializable("org_data");

		// A view can have only one parent, so the earlier view is detached from its old container
		// before being returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		try {
			rootView = inflater.inflate(R.layout.fragment_org_location, container, false);
		} catch (InflateException e) {
			/* map is already there, just return view as it is */
		}

		try {

			// Check if Google Play Services Available or not
			int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
			// Any result other than SUCCESS shows the Play Services error dialog
			// and skips all map setup.
			if (checkGooglePlayServices != ConnectionResult.SUCCESS) {

				// Google Play Services Are Not Available
				int requestCode = 1122;
				isGoogleService = false;
				GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, getActivity(), requestCode).show();

				Utils.log("googlemap", "error");

			} else {

				// Google Play Services Available
				isGoogleService = true;
				Utils.log("googlemap", "ok");
				// Initialising Maps here is what allows BitmapDescriptorFactory to be used for the
				// marker icon.
				MapsInitializer.initialize(getActivity().getApplicationContext());

				// Map failures are only printed, so the view is still returned and the toggle
				// button still gets wired.
				try {
					initializeMap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		btnMapType = (ImageView) rootView.findViewById(R.id.btnMapType);
		btnMapType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (googleMap != null) {
					// The content description stores the toggle state: "s" means the next tap
					// switches to satellite, and "g" switches back to normal. Taps do nothing
					// while googleMap is null.
					if ("s".equals(btnMapType.getContentDescription())) {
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

		return rootView;

	}

	private void initializeMap() {

		Utils.log(TAG, "initilizeMap");

		// The map is looked up only once per fragment instance, and later calls reuse it.
		if (googleMap == null) {

			Utils.log(TAG, "initilizeMap create mapFragment");
			// The map fragment is nested in this fragment's layout, so it lives in the child
			// fragment manager. getMap may return null, and that case is handled just below.
			mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
			googleMap = mapFragment.getMap();

			// check if map is created successfully or not
			if (googleMap == null)
				Toast.makeText(getActivity().getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();

		}

		Utils.log(TAG, "initilizeMap " + googleMap);
		if (googleMap != null) {
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			googleMap.getUiSettings().setRotateGesturesEnabled(true);

			MarkerOptions marker = new MarkerOptions().position(new LatLng(org.Latitude, org.Longitude)).title(org.Name);
			marker.snippet(org.Address);
			marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));

			googleMap.addMarker(marker);

			// Centres the camera on the same coordinates as the marker, at zoom level 15.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(org.Latitude, org.Longitude), 15));

		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Utils.log(TAG, "onDestroyView");

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Utils.log(TAG, "on attach");

	}

	@Override
	public void onDetach() {
		super.onDetach();
		Utils.log(TAG, "on detach");

	}
}
