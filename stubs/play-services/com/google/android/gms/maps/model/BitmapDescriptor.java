// Stand-in for Google Play services' BitmapDescriptor, with only the members the app calls.
package com.google.android.gms.maps.model;

/** Names the drawable a marker is drawn with. */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
