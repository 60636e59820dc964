/*
 * Checks Facebook and Google login and the profile screen. The tests play the parts of the SDKs,
 * feeding answers into the login screen, while a test backend stores the users. facebookLogin
 * opens an SDK session with a made-up token and passes a user to the button's callback.
 * googleLogin signs a person in through Plus and returns the account-picker result. The login
 * screen then registers the user and starts the main screen, which the tests follow with
 * startNext. Session and Plus hold static state, so setUp and tearDown reset them to keep tests
 * apart.
 */
package mn.greenlink.zooog;

import static mn.greenlink.zooog.TestSupport.startNext;
import static mn.greenlink.zooog.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonImpl;

import java.util.Arrays;
import java.util.Date;

import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.activity.MainActivity;
import mn.greenlink.zooog.activity.ProfileActivity;
import mn.greenlink.zooog.activity.WishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Facebook and Google login, with the tests standing in for their servers' answers; the profile. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend();

	@Before
	public void setUp() {
		// Clears any Google account left signed in by an earlier test.
		Plus.setSignedInAccount(null, null, null);
	}

	@After
	public void tearDown() {
		// The SDK keeps its token cache in the first test's context: clear it as a logout would.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
		// Removes the static active session, so the next test begins with none.
		Session.setActiveSession(null);
	}

	private Zooog app(Activity activity) {
		return (Zooog) activity.getApplication();
	}

	/** Taps the Facebook button, then answers as Facebook would: an open session, then the user. */
	static LoginActivity facebookLogin(String email) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginButton button = (LoginButton) login.findViewById(R.id.fb_login_button);
		button.performClick();
		Intent sdkLogin = shadowOf(login).getNextStartedActivity();
		// The tap starts the SDK's own login screen. The test then answers in its place instead of
		// running that screen.
		assertEquals("com.facebook.LoginActivity", sdkLogin.getComponent().getClassName());

		// The token expires one hour (3600000 ms) from now, so the session opens as valid.
		Session.openActiveSessionWithAccessToken(login, AccessToken.createFromExistingAccessToken("fb-token",
				new Date(System.currentTimeMillis() + 3600000), null, null, LoginActivity.PERMISSIONS), null);
		GraphUser user = GraphObject.Factory.create(GraphUser.class);
		user.setId("1001");
		user.setName("Bat Dorj");
		user.setFirstName("Bat");
		user.setLastName("Dorj");
		// Leaving out the email exercises the path where registration cannot go ahead.
		if (email != null)
			user.setProperty("email", email);
		// Calls the callback the button would run after the SDK fetched the user; this starts the
		// app's own registration.
		button.getUserInfoChangedCallback().onUserInfoFetched(user);
		return login;
	}

	/** Taps the Google button, then signs an account in on the stand-in and answers the account picker. */
	static LoginActivity googleLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Running the looper first lets the client's connection attempt finish before the tap. The
		// error-dialog test below skips this step.
		shadowOf(login.getMainLooper()).idle();
		login.findViewById(R.id.google_login_button).performClick();
		Intent pick = shadowOf(login).getNextStartedActivity();
		assertEquals(GoogleApiClient.ACTION_CHOOSE_ACCOUNT, pick.getAction());

		Person me = new PersonImpl("g1", "Saraa", "http://img/saraa.jpg?sz=50", null, "Darkhan");
		Plus.setSignedInAccount(me, "saraa@gmail.com", Arrays.<Person>asList(
				new PersonImpl("g2", "Tuya", null, null, null), new PersonImpl("g3", "Nomin", null, null, null)));
		// Returning RESULT_OK to the picker's request makes the login screen carry on with the
		// signed-in account.
		shadowOf(login).receiveResult(pick, Activity.RESULT_OK, null);
		return login;
	}

	@Test
	public void facebookLoginRegistersTheUserAndOpensMain() throws Exception {
		final LoginActivity login = facebookLogin("bat@fb.mn");
		// Registration runs in the background, so the test waits for the main screen's intent.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		startNext(login, MainActivity.class);

		Zooog app = app(login);
		assertEquals("bat@fb.mn", app.user.Email);
		assertEquals("Bat Dorj", app.user.Username);
		assertEquals("fb-token", app.user.OAuth);
		// The new user receives an id from the backend above 2.
		assertTrue(Integer.parseInt(app.user.Id) > 2);
		// Login type 2 is the Facebook login, as set by this flow.
		assertEquals(2, app.getLoginType());
		assertTrue(app.isLogin());
		assertNotNull(app.listFriends);
	}

	@Test
	public void facebookUserWithoutEmailGetsTheMessageAndMain() throws Exception {
		LoginActivity login = facebookLogin(null);
		shadowOf(login.getMainLooper()).idle();

		// Without an email, the user sees a toast and still reaches the main screen, with no user
		// stored but the Facebook login type kept.
		assertEquals(login.getString(R.string.error_email_required), ShadowToast.getTextOfLatestToast());
		startNext(login, MainActivity.class);
		assertNull(app(login).user);
		assertEquals(2, app(login).getLoginType());
	}

	@Test
	public void googleLoginRegistersTheUserAndKeepsThePeople() throws Exception {
		final LoginActivity login = googleLogin();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		startNext(login, MainActivity.class);

		Zooog app = app(login);
		assertEquals("saraa@gmail.com", app.user.Email);
		assertEquals("Saraa", app.user.Username);
		// Google logins use type 3, both on the application and on the stored user.
		assertEquals(3, app.getLoginType());
		assertEquals("3", app.user.LoginType);
		// The two people passed to Plus become the Google friend list, in the same order.
		assertEquals(2, app.listGoogleFriends.size());
		assertEquals("Tuya", app.listGoogleFriends.get(0).Name);
		assertEquals("Nomin", app.listGoogleFriends.get(1).Name);
	}

	@Test
	public void googleSignInWithoutAResolutionShowsTheErrorDialog() {
		// Tapped before the connection's failure (and its resolution) has come back.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();
		login.findViewById(R.id.google_login_button).performClick();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("play_services_error", shadowOf(dialog).getMessage().toString());
		// The only outcome is the error dialog; no account picker is started.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void profileShowsTheFacebookOrGoogleUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnGuest).performClick();
		MainActivity main = startNext(login, MainActivity.class);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		Zooog app = app(main);

		GraphUser fbUser = GraphObject.Factory.create(GraphUser.class);
		fbUser.setId("1001");
		fbUser.setName("Bat Dorj");
		GraphPlace place = GraphObject.Factory.create(GraphPlace.class);
		place.setName("Ulaanbaatar");
		fbUser.setLocation(place);
		// A Facebook user with a location is set directly, and Login(2) switches the application
		// to the Facebook login type.
		app.fbUser = fbUser;
		app.Login(2);
		// Drawer item 0 opens the profile of whoever is logged in.
		drawer.performItemClick(null, 0, 0);
		ProfileActivity profile = startNext(main, ProfileActivity.class);
		assertEquals("Bat Dorj", ((TextView) profile.findViewById(R.id.lblName)).getText().toString());
		assertEquals("Ulaanbaatar", ((TextView) profile.findViewById(R.id.lblAddress)).getText().toString());

		// The Google picture is asked for at size 200 and blurred into the header.
		String picture = backend.server.apiUrl().replace("/zooog", "/images/org.png?sz=50");
		app.googleUser = new PersonImpl("g1", "Saraa", picture, null, "Darkhan");
		app.Login(3);
		drawer.performItemClick(null, 0, 0);
		final ProfileActivity google = startNext(main, ProfileActivity.class);
		assertEquals("Saraa", ((TextView) google.findViewById(R.id.lblName)).getText().toString());
		assertEquals("Darkhan", ((TextView) google.findViewById(R.id.lblAddress)).getText().toString());
		// The picture loads in the background; the wait lasts until it has been set as the header
		// background.
		waitUntil(() -> google.findViewById(R.id.viewImageFrame).getBackground() instanceof BitmapDrawable);

		google.findViewById(R.id.viewFavourite).performClick();
		// The favourites row opens the wish list screen.
		assertEquals(WishActivity.class.getName(), shadowOf(google).getNextStartedActivity().getComponent().getClassName());
	}
}
