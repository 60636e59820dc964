/*
 * Base for the app's activities: it gives inflated TextView, EditText and Button views a font
 * loaded from assets, and lets one broadcast close every live instance. onCreate registers the
 * kill receiver and loads the typeface. Both onCreateView overloads pass through
 * setCustomTypeFaceIfNeeded, and onDestroy unregisters the receiver.
 */
package mn.greenlink.zooog.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mn.greenlink.zooog.R;

public class BaseActivity extends ActionBarActivity {

    /**
     * A broadcast must carry this action and ACTION_KILL_DATATYPE as its MIME type to match the
     * filter built in onCreate.
     */
    public static final String ACTION_KILL_COMMAND = "ACTION_KILL_COMMAND";
    public static final String ACTION_KILL_DATATYPE = "content://ACTION_KILL_DATATYPE";

    private KillReceiver mKillReceiver;
    private Typeface customTypeface;
    private static final boolean ENABLE_FONT_LOGGING = false;
    private static final String FONT_LOG_CAT_TAG = "FONT";

    // load some fonts on the main (ui) thread
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each instance registers its own receiver, so one broadcast finishes every activity
        // registered at that moment.
        mKillReceiver = new KillReceiver();
        registerReceiver(mKillReceiver, IntentFilter.create(ACTION_KILL_COMMAND, ACTION_KILL_DATATYPE));

        // set icon
        ActionBar actionbar = getSupportActionBar();
        if(actionbar!=null) {
            actionbar.setIcon(R.drawable.ic_app_icon);
        }

        // AboutActivity calls setContentView only after this returns, so its inflated views get
        // the loaded typeface.
        customTypeface = Typeface.createFromAsset(getAssets(), "fonts/MOGULHEIDE.TTF");
    }

    // we use an inflater to deal with system wide text styling
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        final View view = super.onCreateView(name, context, attrs);
        return setCustomTypeFaceIfNeeded(name, attrs, view);

    }

    // this method is used on android 3.0+
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        final View view = super.onCreateView(parent, name, context, attrs);
        return setCustomTypeFaceIfNeeded(name, attrs, view);
    }

    // check the element name and check the style selected
    protected View setCustomTypeFaceIfNeeded(String name, AttributeSet attrs, View view) {
        View result = null;
        if ("TextView".equals(name)) {
            result = new TextView(this, attrs);
            ((TextView) result).setTypeface(customTypeface);
        }
        if ("EditText".equals(name)) {
            result = new EditText(this, attrs);
            ((EditText) result).setTypeface(customTypeface);
        }
        if ("Button".equals(name)) {
            result = new Button(this, attrs);
            ((Button) result).setTypeface(customTypeface);
        }

        return result != null ? result : view;
    }


    @Override
    protected void onDestroy() {
        // super.onDestroy runs first. An exception from unregisterReceiver, such as for a receiver
        // not registered, is caught and printed so destruction still completes.
        try {
            super.onDestroy();
            unregisterReceiver(mKillReceiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the command to finish this activity
     */
    private final class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the enclosing activity and ignores the intent's contents.
            finish();
        }
    }

}
