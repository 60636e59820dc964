// Stand-in for Google Play services' GooglePlayServicesUtil, with only the members the app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** The stand-in is always present and up to date. */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Ignores the context. The real method checks the installed Google Play services package
		// and can report missing, update-required or disabled codes.
		return ConnectionResult.SUCCESS;
	}

	/** Service missing (1), update required (2), disabled (3) and invalid (9) can be fixed by the user. */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return getErrorDialog(errorCode, activity, requestCode, null);
	}

	/** A dialog naming the error whose button opens Google Play services in the store for a result. */
	public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		// Always builds a dialog with a fixed English message, whatever the code.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.google.android.gms")), requestCode);
					}
				}).create();
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
