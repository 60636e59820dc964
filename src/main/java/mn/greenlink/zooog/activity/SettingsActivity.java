/*
 * Lets the user switch between Mongolian and English. onCreate reads the "language" value from the
 * "zooog" preferences and checks the matching radio button, and only after that does a radio
 * change call setLocale. setLocale saves the code, sets it as the locale of the app's resources,
 * starts MainActivity with CLEAR_TOP and then finishes itself. The up button just closes the
 * screen.
 */
package mn.greenlink.zooog.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.RadioGroup;

import java.util.Locale;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.utils.ActionBarCompat;

/**
 * Language choice. It is stored and applied the way LoginActivity does it, then the main screen is
 * rebuilt so it shows the new language.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);

        // A missing preference means Mongolian, and any other value than "mn" English, as in Zooog.
        SharedPreferences settings = getSharedPreferences("zooog", MODE_PRIVATE);
        boolean english = !"mn".equals(settings.getString("language", "mn"));

        RadioGroup radioLanguage = (RadioGroup) findViewById(R.id.radioLanguage);
        radioLanguage.check(english ? R.id.rbEnglish : R.id.rbMongolia);
        // Set after the stored choice is shown, so only a user's change switches the language.
        radioLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setLocale(checkedId == R.id.rbEnglish ? "en" : "mn");
            }
        });
    }

    /**
     * lang is a language code, "en" or "mn" from the radio listener. commit writes synchronously,
     * so the choice is stored before the main screen is rebuilt.
     */
    public void setLocale(String lang) {
        SharedPreferences settings = getSharedPreferences("zooog", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("language", lang);
        editor.commit();

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // This changes the shared Resources configuration in place, so strings loaded after this
        // point come in the new language.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        // CLEAR_TOP finishes the running main screen and starts a new one in the new language.
        Intent refresh = new Intent(this, MainActivity.class);
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(refresh);
        // Settings leaves the back stack, and the rebuilt main screen is shown in its place.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up counts as handled and returns true. Any other item goes to the parent's handling.
        boolean rv = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }
}
