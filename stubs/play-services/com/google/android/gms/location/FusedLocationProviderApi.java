// Stand-in for Google Play services' FusedLocationProviderApi, with only the members the app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixes come from the device's LocationManager: the last known one (GPS, else network) at once,
 * then the providers' updates, each reaching the listener only while its client is connected.
 */
public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> registered =
			new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		// A new request for the same listener replaces the old one.
		android.location.LocationListener old = registered.remove(listener);
		if (old != null)
			lm.removeUpdates(old);
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (client.isConnected())
					listener.onLocationChanged(location);
			}
		};
		registered.put(listener, forward);

		if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval,
					request.smallestDisplacement, forward, Looper.getMainLooper());
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.fastestInterval,
				request.smallestDisplacement, forward, Looper.getMainLooper());

		Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null)
			last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last != null) {
			final Location fix = last;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (client.isConnected())
						listener.onLocationChanged(fix);
				}
			});
		}
	}
}
