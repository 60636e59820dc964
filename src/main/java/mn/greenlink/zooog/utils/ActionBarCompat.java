/*
 * Sets the up arrow on an activity's support action bar, and does nothing when the activity's
 * theme gives it no action bar.
 */
package mn.greenlink.zooog.utils;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Support action bar calls for activities whose theme may have no action bar.
 */
public class ActionBarCompat {

	public static void setDisplayHomeAsUpEnabled(AppCompatActivity activity, boolean enabled) {
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(enabled);
		}
	}
}
