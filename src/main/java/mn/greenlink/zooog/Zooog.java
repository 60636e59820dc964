/*
 * Application object that holds process-wide state for the app: the signed-in user objects, friend
 * lists, selected Facebook users and a Google API client, kept as plain fields that other code
 * reads and writes directly. onCreate builds the database helper, sets up the shared ImageLoader
 * and applies the stored language before any activity starts. Login state lives in the private
 * "zooog" preferences file. Login writes "login_type" and sets "logout_flag" true, both Logout
 * variants reset them to 0 and false, and isLogin and getLoginType read them back. The "language"
 * key in the same file picks the locale.
 */
package mn.greenlink.zooog;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;
import java.util.Locale;

import mn.greenlink.zooog.object.TaggableFriend;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.utils.DatabaseHelper;
import mn.greenlink.zooog.utils.Utils;

public class Zooog extends Application{

    private static final String TAG = "Zooog";
    public User user;
    public GraphUser fbUser;
    /**
     * The stored language, set by setLanguage from preferences; onConfigurationChanged reapplies
     * this field.
     */
    Locale locale = new Locale("mn");
    public List<TaggableFriend> listFriends;
    private List<GraphUser> selectedUsers;
    public DatabaseHelper databaseHelper = null;
    /**
     * Copy of the type last passed to Login. getLoginType reads preferences instead, so after a
     * restart this field is 0 again while the stored type may not be.
     */
    public int loginType= 0;
    public GoogleApiClient mGoogleApiClient;
    public Person googleUser;
    public List<TaggableFriend> listGoogleFriends;

    @Override
    public void onCreate(){
        super.onCreate();
        // Built here so it exists before any activity needs it. onTerminate releases it and nulls
        // the field, and its null check keeps a second call from releasing twice.
        databaseHelper = new DatabaseHelper(this);
        initImageLoader(getApplicationContext());
        setLanguage();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    // Selected Users
    public List<GraphUser> getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(List<GraphUser> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public static void initImageLoader(Context context) {
        // Images are cached on disc by default and decoded at a power-of-two reduction (1/2, 1/4,
        // ...) of their full size to save memory.
        DisplayImageOptions defaultOptions =  new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        File cacheDir;
        // External storage is used only when it is mounted, with "data/cache" under its root.
        // Otherwise the app's internal cache directory is used.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            cacheDir = new File(Environment.getExternalStorageDirectory(),"data/cache");
        }
        else
        {
            cacheDir =context.getApplicationContext().getCacheDir();
        }
        // The directory is created when absent, because the disc cache writes its files into it.
        if(!cacheDir.isDirectory())
        {
            cacheDir.mkdirs();
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())		//
                .threadPoolSize(3)//
                .threadPriority(Thread.NORM_PRIORITY)//
                .discCache(new LimitedAgeDiscCache(cacheDir, 60*60*4))//
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())//
                .defaultDisplayImageOptions(defaultOptions)//
                .build();
        // This configures the process-wide ImageLoader singleton. The method is static and uses
        // the context only to reach the application context.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change resets the locale to the system one, so the app locale is forced
        // back and also made the JVM default. It is read again, as the user may have changed it.
        setLanguage();
        // setLanguage always assigns a new Locale, so this check passes. The incoming
        // configuration then gets that locale so the system's choice does not win.
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            this.getBaseContext().getResources().updateConfiguration(newConfig, this.getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * A missing key defaults to "mn", and any stored value other than "mn" maps to English; for
     * example, "fr" gives "en". The locale becomes the JVM default and is set on the base
     * context's resources, so strings loaded afterwards use it.
     */
    private void setLanguage() {
        SharedPreferences preferences = getSharedPreferences("zooog",MODE_PRIVATE);
        String language = preferences.getString("language", "mn");
        String lang = "mn";
        if(language.equals("mn")){
            lang = "mn";
        }else{
            lang = "en";
        }
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * commit writes synchronously, so an isLogin call right after this sees true. The in-memory
     * loginType is updated as well.
     */
    public void Login(int type){
        SharedPreferences settings = this.getSharedPreferences("zooog",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("login_type", type);
        editor.putBoolean("logout_flag", true);
        editor.commit();
        loginType = type;
    }

    /**
     * Returns "" when no email has been saved.
     */
    public String getLocalUsername(){
        SharedPreferences settings = this.getSharedPreferences("zooog",MODE_PRIVATE);
        String result = settings.getString("login_email","");
        return result;
    }

    public void setLocalUsername(String email){
        SharedPreferences settings = this.getSharedPreferences("zooog",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("login_email", email);
        editor.commit();
    }


    /**
     * The flag is true between Login and Logout, and false when it was never set.
     */
    public boolean isLogin(){
        SharedPreferences settings = this.getSharedPreferences("zooog",MODE_PRIVATE);
        boolean result = settings.getBoolean("logout_flag",false);
        Utils.log(TAG, " result " + result);
        return result;
    }

    /**
     * Returns 0 both when nothing is stored and after Logout.
     */
    public int getLoginType(){
        SharedPreferences settings = this.getSharedPreferences("zooog",MODE_PRIVATE);
        int result = settings.getInt("login_type",0);
        Utils.log(TAG, " result " + result);
        return result;
    }

    /**
     * With no active Facebook session, a new one is created, made active and cleared, so tokens
     * cached from an earlier run are cleared too. Google sign-out uses the mGoogleApiClient field.
     */
    public void Logout(){
        Utils.log(TAG, "Logout");
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
                Utils.log(TAG, "Logout fb");
            }
        } else {
            session = new Session(getApplicationContext());
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
            Utils.log(TAG, "Logout fb clear");
        }
        // The Google step runs only on a connected client. Clearing the default account and
        // reconnecting makes the next connection ask for an account again.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.reconnect();
                Utils.log(TAG, "Logout g+");
            }
        }
        // The stored login keys are reset whether or not either provider step ran.
        SharedPreferences settings = this.getSharedPreferences("zooog",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("login_type", 0);
        editor.putBoolean("logout_flag", false);
        editor.commit();
    }

    /**
     * Same steps as Logout(), but the Google sign-out goes through the client passed in instead of
     * the field. A null or disconnected client skips that step.
     */
    public void Logout(GoogleApiClient googleapi){
        Utils.log(TAG, "Logout");
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
                Utils.log(TAG, "Logout fb");
            }
        } else {
            session = new Session(getApplicationContext());
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
            Utils.log(TAG, "Logout fb clear");
        }
        if (googleapi != null) {
            if (googleapi.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(googleapi);
                googleapi.reconnect();
                Utils.log(TAG, "Logout g+");
            }
        }
        SharedPreferences settings = this.getSharedPreferences("zooog",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("login_type", 0);
        editor.putBoolean("logout_flag", false);
        editor.commit();
    }

}
