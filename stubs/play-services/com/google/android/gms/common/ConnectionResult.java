// Stand-in for Google Play services' ConnectionResult, with only the members the app calls.
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Lacks the real class's hasResolution and startResolutionForResult.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The intent that lets the user resolve the error (for sign-in: pick an account), or null. */
	public PendingIntent getResolution() {
		return resolution;
	}
}
