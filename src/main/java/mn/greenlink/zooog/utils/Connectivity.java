/*
 * Two independent helpers: one reports whether the active network is connected, and the other
 * shows the app's default error text as a long toast.
 */
package mn.greenlink.zooog.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import mn.greenlink.zooog.R;

/**
 * Network state checks. Needs the ACCESS_NETWORK_STATE permission.
 */
public class Connectivity {

	public static boolean checkForInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no default network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static void showErrorToast(Context context) {
		Toast.makeText(context, R.string.error_dialog_default_text, Toast.LENGTH_LONG).show();
	}
}
