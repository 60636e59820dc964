// Stand-in for Google Play services' MapsInitializer, with only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/** Nothing needs loading here. */
	public static int initialize(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
