/*
 * Lets the user sign in with Facebook, Google+, a local account or as a guest, and switch the UI
 * language between Mongolian and English. Both social paths end the same way: a callback (the
 * Facebook user-info fetch or GoogleApiClient.onConnected) collects name, email and picture URL,
 * stores the profile on the shared Zooog application object, calls application.Login with the
 * type, and starts ExternalUserDataTask. That task sends the data to the server through
 * HttpUtils.userRegisterExternal and, on a JSON reply, sets application.user and opens
 * MainActivity. The isLogin and loginType fields gate those callbacks, and mSignInProgress drives
 * Google error resolution across onConnectionFailed, resolveSignInError and onActivityResult. Each
 * lifecycle callback is forwarded to the Facebook UiLifecycleHelper.
 */
package mn.greenlink.zooog.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.object.TaggableFriend;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<People.LoadPeopleResult> {

    private static final String TAG = "LoginActivity";
    /**
     * Shared application object that holds the Google client, the fetched Facebook and Google
     * profiles, both friend lists and the logged-in user, so other screens can read what this one
     * fills in.
     */
    private Zooog application = null;
    /**
     * Seeded from application.isLogin() in onCreate and set true by either social button. A
     * callback that handles a login clears it first, so later callbacks for the same session do
     * nothing.
     */
    private boolean isLogin = true;
    /**
     * Set to 2 by the Facebook button and 3 by the Google button; the Facebook callback acts only
     * on 2 and onConnected only on 3, so one provider's callback cannot complete the other's
     * login.
     */
    private int loginType = 0;

    // Google Plus Login
    private static final int STATE_DEFAULT = 0;
    /**
     * STATE_SIGN_IN means the user asked to sign in and failures should keep being resolved;
     * STATE_IN_PROGRESS means a resolution intent is running, so new failures must not replace the
     * stored intent; STATE_DEFAULT means idle.
     */
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;
    /**
     * Request code used both for the resolution intent and for the Play services error dialog, so
     * onActivityResult treats both results the same way.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Bundle key under which mSignInProgress is saved in onSaveInstanceState and read back in
     * onCreate, so a recreated activity does not restart a resolution already under way.
     */
    private static final String SAVED_PROGRESS = "sign_in_progress";
    private int mSignInProgress;


    // Resolution intent from the most recent connection failure, started when the user
    // clicks 'sign in'.
    private PendingIntent mSignInIntent;

    // Used to store the error code most recently returned by Google Play services until the user
    // clicks 'sign in'.
    private int mSignInError;

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_PLAY_SERVICES_ERROR = 0;

    /**
     * Built with an instance initializer, which makes it an anonymous ArrayList subclass; it holds
     * the same three read permissions that onCreate passes to the login button.
     */
    public static final List<String> PERMISSIONS = new ArrayList<String>() {
        // Needed because the anonymous subclass inherits Serializable from ArrayList.
        private static final long serialVersionUID = 4939097479442983074L;

        {
            add("user_friends");
            add("public_profile");
            add("email");
        }
    };

    private SignInButton loginBtnGoogle;
    private LoginButton loginBtnFB;
    private Animation animSlideDown;
    private Animation animSlideUp;
    /**
     * Facebook session helper; every lifecycle method below calls its matching method so the SDK
     * can track and restore the session.
     */
    private UiLifecycleHelper uiHelper;

    private TextView lblLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Any stored value other than "mn" is treated as English, so a stored "fr" would give
        // "en".
        SharedPreferences settings = getSharedPreferences("zooog", Context.MODE_PRIVATE);
        String changeLanguage = settings.getString("language", "mn");
        String language = "";
        if (changeLanguage.equals("mn"))
            language = "mn";
        else
            language = "en";

        lblLanguage = (TextView) findViewById(R.id.lblLanguage);

        // The label always names the language the user can switch to, so in English mode it shows
        // the Mongolian label.
        if ("en".equals(language))
            lblLanguage.setText(R.string.mongolia);
        else
            lblLanguage.setText(R.string.english);

        // Created before the login button is used so the button has a session lifecycle to work
        // with; statusCallback only logs state changes.
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        uiHelper.onCreate(savedInstanceState);

        // Retrieve the sign in progress value from {@link savedInstanceState}
        if (savedInstanceState != null) {
            mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS, STATE_DEFAULT);
        }

        application = (Zooog) getApplication();

        // A new client is built on every onCreate and stored on the application so other code,
        // such as application.Logout, works on the same instance. It is connected in onStart, not
        // here.
        application.mGoogleApiClient = buildGoogleApiClient();

        // Starting values come from the application, so an armed login state there lets a callback
        // complete a login without a new button click.
        isLogin = application.isLogin();
        loginType = application.getLoginType();
        Utils.log(TAG, "isLogin " + isLogin);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        //facebook login
        List<String> permissions = new ArrayList<String>();
        permissions.add("user_friends");
        permissions.add("email");
        permissions.add("public_profile");

        List<String> publishPermission = new ArrayList<String>();
        publishPermission.add("publish_stream");

        loginBtnFB = (LoginButton) findViewById(R.id.fb_login_button);
        loginBtnFB.setReadPermissions(permissions);
        loginBtnFB
                .setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
                    @Override
                    public void onUserInfoFetched(final GraphUser user) {
                        if (user != null) {
                            Utils.log(TAG, "user " + user + "  ");
                            if (isLogin && loginType == 2) {
                                // Cleared before any other work so a repeated fetch for the same
                                // user cannot start a second registration.
                                isLogin = false;
                                application.fbUser = user;
                                application.Login(2);

                                Utils.log(TAG, "Hello, " + user.getName());
                                Utils.log(TAG, "Hello,getFirstName " + user.getFirstName() + " " + user.getLastName());
                                Utils.log(TAG, "Hello,getBirthday " + user.getBirthday());
                                Utils.log(TAG, "Hello,getLink " + user.getLink());
                                Utils.log(TAG, "Hello,getUsername " + user.getUsername());
                                if (user.getLocation() != null) {
                                    Utils.log(TAG, "Hello,getLocation().getName() " + user.getLocation().getName());
                                }

                                // Email is read as a raw property and stays empty when the user
                                // withheld it or the permission was not granted.
                                String email = "";
                                if (user.getProperty("email") != null) {
                                    email = user.getProperty("email").toString();
                                }
                                Utils.log(TAG, "Hello, email " + email);

                                // The picture URL is built from the Graph user id with type=normal
                                // and sent to the server as the image URL.
                                Uri.Builder builder = new Uri.Builder().encodedPath(
                                        String.format("https://graph.facebook.com/%s/picture?type=normal", user.getId()));
                                String profilePictureUrl = builder.toString();
                                Utils.log(TAG, "profilePictureUrl: " + profilePictureUrl);

                                Session session = Session.getActiveSession();
                                // The friend list is fetched only for an open session and stored
                                // on the application.
                                if (session != null && session.getState().isOpened()) {
                                    Log.i("sessionTokenDueDate", session.getExpirationDate().toString());
                                    application.listFriends = HttpUtils.getFbTaggableFriends(session);
                                }
                                // The server registration needs an email. Without one the user
                                // gets a toast and still goes to MainActivity, but this path never
                                // sets application.user.
                                if (!Utils.isStringEmpty(email)) {
                                    // Sends login type "2" and the Facebook access token as the
                                    // oauth value.
                                    mExternalUserDataTask = new ExternalUserDataTask(LoginActivity.this, user.getFirstName() + " " + user.getLastName(), email, profilePictureUrl, "2", session.getAccessToken().toString());
                                    mExternalUserDataTask.execute((Void) null);
                                } else {
                                    Toast.makeText(LoginActivity.this, R.string.error_email_required, Toast.LENGTH_LONG).show();
                                    startMain();
                                }
                            }
                        }
                    }
                });

        loginBtnFB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isLogin = true;
                loginType = 2;
            }
        });

        buttonsEnabled(false);

        loginBtnGoogle = (SignInButton) findViewById(R.id.google_login_button);
        loginBtnGoogle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isLogin = true;
                loginType = 3;
                resolveSignInError();
            }
        });

        findViewById(R.id.btnLocalLogin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LocalLoginActivity.class));
            }
        });

        findViewById(R.id.btnLocalRegister).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        });

        findViewById(R.id.btnGuest).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startMain();
            }
        });

        lblLanguage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.english).equals(lblLanguage.getText())) {
                    lblLanguage.setText(R.string.mongolia);
                    setLocale("en");
                } else {
                    lblLanguage.setText(R.string.english);
                    setLocale("mn");
                }
            }
        });
    }

    /**
     * Finishes after starting MainActivity so the login screen leaves the back stack.
     */
    private void startMain() {
        startActivity(new Intent(getApplicationContext(),
                MainActivity.class));
        finish();
    }

    public void buttonsEnabled(boolean isEnabled) {
    }

    /* Creates a new Google API Client with access to Plus and Profile. */
    private GoogleApiClient buildGoogleApiClient() {
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "onConnected");

        // Only a Google login armed by the button or by the application's state is completed. Any
        // other successful connection, such as the automatic one in onStart, is handed to
        // application.Logout.
        if (isLogin && loginType == 3) {
            isLogin = false;
            // Disabled so the user cannot start a second sign-in while registration runs;
            // onSignedOut turns it back on after the next connection failure.
            loginBtnGoogle.setEnabled(false);
            Person currentUser = Plus.PeopleApi.getCurrentPerson(application.mGoogleApiClient);

            Utils.log(TAG, "Hello,getDisplayName " + currentUser.getDisplayName());
            Utils.log(TAG, "Hello,getAboutMe " + currentUser.getAboutMe());
            Utils.log(TAG, "Hello,getCurrentLocation " + currentUser.getCurrentLocation());
            Utils.log(TAG, "Hello,getUrl " + currentUser.getUrl());
            Utils.log(TAG, "Hello,getPlusOneCount " + currentUser.getPlusOneCount());
            Utils.log(TAG, "Hello,getBirthday " + currentUser.getBirthday());
            Utils.log(TAG, "Hello,getCircledByCount " + currentUser.getCircledByCount());
            Utils.log(TAG, "Hello,getNickname " + currentUser.getNickname());

            // The account name serves as the email sent to the server.
            String email = Plus.AccountApi.getAccountName(application.mGoogleApiClient);
            Utils.log(TAG, "Hello, email " + email);

            application.googleUser = currentUser;
            application.Login(3);

            // Indicate that the sign in process is complete.
            mSignInProgress = STATE_DEFAULT;

            // Load the visible people to fill the Google friend list
            Plus.PeopleApi.loadVisible(application.mGoogleApiClient, 1, null)
                    .setResultCallback(this);
            String profilePictureUrl = "";
            if (currentUser.getImage() != null)
                profilePictureUrl = currentUser.getImage().getUrl();

            if (!Utils.isStringEmpty(email)) {
                // Sends login type "3" and a fixed oauth value, unlike the Facebook path, which
                // sends the session token.
                mExternalUserDataTask = new ExternalUserDataTask(LoginActivity.this, currentUser.getDisplayName(), email,
                        profilePictureUrl, "3", "1234");
                mExternalUserDataTask.execute((Void) null);
            } else {
                Toast.makeText(LoginActivity.this, R.string.error_email_required, Toast.LENGTH_LONG).show();
                startMain();
            }
        } else {
            application.Logout(application.mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Runs after every failed connect, including the automatic one from onStart when the user
        // is not yet signed in; that stored failure is what the Google button later resolves.
        Log.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + result.getErrorCode());

        if (mSignInProgress != STATE_IN_PROGRESS) {
            // We do not have an intent in progress so we should store the latest
            // error resolution intent for use when the sign in button is clicked.
            mSignInIntent = result.getResolution();
            mSignInError = result.getErrorCode();

            if (mSignInProgress == STATE_SIGN_IN) {
                // STATE_SIGN_IN indicates the user already clicked the sign in button
                // so we should continue processing errors until the user is signed in
                // or they click cancel.
                resolveSignInError();
            }
        }

        // The user is considered signed out whenever there is no
        // connection to Google Play services.
        onSignedOut();
    }

    /* Starts an appropriate intent or dialog for user interaction to resolve the current error
         * preventing the user from being signed in.  This could be a dialog allowing the user to
         * select an account, an activity allowing the user to consent to the permissions being
         * requested by your app, a setting to enable device networking, etc.
         */
    private void resolveSignInError() {
        if (mSignInIntent != null) {
            // We have an intent which will allow our user to sign in or
            // resolve an error.  For example if the user needs to
            // select an account to sign in with, or if they need to consent
            // to the permissions your app is requesting.
            try {
                // Send the pending intent that we stored on the most recent
                // OnConnectionFailed callback.  This will allow the user to
                // resolve the error currently preventing our connection to
                // Google Play services.
                mSignInProgress = STATE_IN_PROGRESS;
                // The result comes back to onActivityResult under RC_SIGN_IN, which sets the next
                // state and reconnects.
                startIntentSenderForResult(mSignInIntent.getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.i(TAG, "Sign in intent could not be sent: "
                        + e.getLocalizedMessage());
                // The intent was canceled before it was sent.  Attempt to connect to
                // get an updated ConnectionResult.
                mSignInProgress = STATE_SIGN_IN;
                // With the state set to STATE_SIGN_IN, the new connect attempt's failure calls
                // resolveSignInError again. This repeats until the user is connected or cancels.
                application.mGoogleApiClient.connect();
            }
        } else {
            // No resolution available, so show the Google Play services error dialog.
            showDialog(DIALOG_PLAY_SERVICES_ERROR);
            // The dialog comes from onCreateDialog and is built from the error code stored in
            // mSignInError.
            Utils.log(TAG, "Error login");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        switch (requestCode) {
            case RC_SIGN_IN:
                if (responseCode == RESULT_OK) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    mSignInProgress = STATE_SIGN_IN;
                } else {
                    // If the error resolution was not successful or the user canceled,
                    // we should stop processing errors.
                    mSignInProgress = STATE_DEFAULT;
                }

                if (!application.mGoogleApiClient.isConnecting()) {
                    // If Google Play services resolved the issue with a dialog then
                    // onStart is not called so we need to re-attempt connection here.
                    application.mGoogleApiClient.connect();
                }
                break;
        }

        super.onActivityResult(requestCode, responseCode, intent);
        uiHelper.onActivityResult(requestCode, responseCode, intent);
    }


    /**
     * Called on every connection failure so the Google button is usable again after a failed or
     * cancelled attempt.
     */
    private void onSignedOut() {
        // Update the UI to reflect that the user is signed out.
        loginBtnGoogle.setEnabled(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost, so reconnect.
        application.mGoogleApiClient.connect();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_PLAY_SERVICES_ERROR:
                if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
                    dialog = GooglePlayServicesUtil.getErrorDialog(
                            mSignInError,
                            this,
                            RC_SIGN_IN,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Log.e(TAG, "Google Play services resolution cancelled");
                                    mSignInProgress = STATE_DEFAULT;
                                }
                            });
                } else {
                    dialog = new AlertDialog.Builder(this)
                            .setMessage("play_services_error")
                            .setPositiveButton(R.string.close,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.e(TAG, "Google Play services error could not be "
                                                    + "resolved: " + mSignInError);
                                            mSignInProgress = STATE_DEFAULT;
                                        }
                                    }).create();
                }
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        application.mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (application.mGoogleApiClient.isConnected()) {
            application.mGoogleApiClient.disconnect();
        }
    }

    /**
     * The Facebook helper must see onResume to reopen a saved session.
     */
    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();

        buttonsEnabled(Session.getActiveSession().isOpened());
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        uiHelper.onSaveInstanceState(savedState);
        savedState.putInt(SAVED_PROGRESS, mSignInProgress);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        boolean root = isTaskRoot();

        Utils.log("---", " onKeyDown " + keyCode + " isTaskRoot() " + root);
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (root) {
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_app_icon_small)
                        .setTitle(R.string.quit)
                        .setMessage(R.string.really_quit)
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LoginActivity.this.finish();
                            }

                        })
                        .setNegativeButton(R.string.alert_no, null)
                        .show();
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Shows view with the slide-down animation. The background is transparent while it moves and
     * becomes the dark overlay when it ends; the view is also raised above otherView.
     */
    public void slideToBottom(final View view, final View otherView) {
        animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setBackgroundResource(R.color.transparent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setBackgroundResource(R.color.black_overlay);
            }

        });

        // Clears any earlier slide first. setAnimation runs the new one on the next draw, which
        // the visibility change and the invalidate calls bring about.
        view.clearAnimation();
        view.setAnimation(animSlideDown);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        view.invalidate();
        otherView.invalidate();
    }

    /**
     * Hides view with the slide-up animation; when it ends, otherView is raised to the front and
     * both are redrawn.
     */
    public void slideToTop(final View view, final View otherView) {
        animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        animSlideUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setBackgroundResource(R.color.transparent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                otherView.bringToFront();
                otherView.invalidate();
                view.invalidate();
            }

        });

        view.clearAnimation();
        view.setAnimation(animSlideUp);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) {
        Utils.log(TAG, "peopleData " + peopleData);
        Utils.log(TAG, "peopleData.getStatus().getStatusCode() " + peopleData.getStatus().getStatusCode());
        switch (peopleData.getStatus().getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                application.listGoogleFriends = new ArrayList<TaggableFriend>();
                PersonBuffer personBuffer = peopleData.getPersonBuffer();
                try {
                    int count = personBuffer.getCount();
                    Utils.log(TAG, "count " + String.valueOf(count));

                    for (int i = 0; i < count; i++) {
                        String profilePictureUrl = "";
                        Person person = personBuffer.get(i);
                        if (person.getImage() != null)
                            profilePictureUrl = person.getImage().getUrl();
                        // People without an image get an empty picture URL rather than null.
                        TaggableFriend taggableFriend = new TaggableFriend(person.getId(), person.getDisplayName(), profilePictureUrl);
                        application.listGoogleFriends.add(taggableFriend);
                        Utils.log(TAG, "username " + personBuffer.get(i).getDisplayName());
                    }
                } finally {
                    personBuffer.close();
                }
                break;
            case CommonStatusCodes.SIGN_IN_REQUIRED:
                application.mGoogleApiClient.disconnect();
                application.mGoogleApiClient.connect();
                break;
            default:
                Log.e(TAG, "Error when listing people: " + peopleData.getStatus());
        }
    }

    /**
     * Registers or looks up the social-login user on the server off the UI thread while a spinner
     * is shown, then either opens MainActivity or shows an error toast.
     */
    private class ExternalUserDataTask extends AsyncTask<Void, Void, String> {
        private String username;
        private String email;
        private String imageUrl;
        private Context context;
        private CustomProgressDialog pDialog;
        private String loginType;
        private String oauth;

        public ExternalUserDataTask(Context context, String username, String email, String imageUrl, String loginType, String oauth) {
            this.context = context;
            this.username = username;
            this.email = email;
            this.imageUrl = imageUrl;
            this.loginType = loginType;
            this.oauth = oauth;
            // The dialog is created in the constructor, which runs on the UI thread where the task
            // is built, and shown in onPreExecute.
            pDialog = new CustomProgressDialog(this.context, R.drawable.ic_spinner, "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns the raw server reply; an empty or null reply counts as failure in
            // onPostExecute.
            return HttpUtils.userRegisterExternal(username, email, imageUrl, loginType, oauth);
        }

        @Override
        protected void onPostExecute(String data) {
            // Cleared first so the field is null once the request is over, whatever the outcome.
            mExternalUserDataTask = null;
            try {
                // A JSON reply becomes application.user before MainActivity starts. An empty reply
                // or invalid JSON shows the same toast and leaves the user on the login screen.
                if (!Utils.isStringEmpty(data)) {
                    JSONObject jsonObj = new JSONObject(data);
                    application.user = new User(jsonObj);
                    Utils.log(TAG, "application.user " + application.user);
                    startMain();
                } else {
                    Toast.makeText(context, R.string.error_dialog_default_text, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.error_dialog_default_text, Toast.LENGTH_LONG).show();
            }

            // The spinner is dismissed after startMain may already have finished the activity, so
            // errors from a window that is gone are swallowed. Nulling it in finally makes any
            // later cleanup skip it.
            try {
                if (pDialog != null && pDialog.isShowing())
                    if (pDialog != null) pDialog.dismiss();
            } catch (final IllegalArgumentException e) {
                // Ignored: the dialog's window may already be gone
            } catch (final Exception e) {
                // Ignored
            } finally {
                pDialog = null;
            }
        }

        @Override
        protected void onCancelled() {
            // Same spinner cleanup as onPostExecute for a cancelled task, followed by clearing the
            // task field.
            try {
                if (pDialog != null && pDialog.isShowing())
                    if (pDialog != null) pDialog.dismiss();
            } catch (final IllegalArgumentException e) {
                // Ignored: the dialog's window may already be gone
            } catch (final Exception e) {
                // Ignored
            } finally {
                pDialog = null;
            }
            mExternalUserDataTask = null;
        }
    }

    /**
     * Holds the registration task while its request runs; both social paths assign it and the task
     * sets it back to null when done.
     */
    private ExternalUserDataTask mExternalUserDataTask;


    /**
     * Only logs session changes; the login itself is handled in the login button's user-info
     * callback.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            if (state.isOpened()) {
                Log.d("LoginActivity", "Facebook session opened");
            } else if (state.isClosed()) {
                Log.d("LoginActivity", "Facebook session closed");
            }
        }
    };

    /**
     * Saves the choice with commit, which writes at once, so the restarted activity's onCreate
     * reads the new value. It then changes the resources' locale and restarts the screen so every
     * string reloads. For example, setLocale("en") stores "en", and the new instance shows the
     * Mongolian label.
     */
    public void setLocale(String lang) {
        SharedPreferences settings = getSharedPreferences("zooog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("language", lang);
        editor.commit();

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, LoginActivity.class);
        startActivity(refresh);
        finish();
    }
}
