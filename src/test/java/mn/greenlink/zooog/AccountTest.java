/*
 * Drives the local login and registration screens as a user would. Each test opens its screen from
 * a freshly built login screen, types into fields and clicks, then checks field errors, the result
 * line, the screens started and the user held by the application object. Server answers come
 * through the backend rule, and because replies arrive later, results are read by waiting on
 * visible state.
 */
package mn.greenlink.zooog;

import static mn.greenlink.zooog.TestSupport.startNext;
import static mn.greenlink.zooog.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mn.greenlink.zooog.activity.LocalLoginActivity;
import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.activity.MainActivity;
import mn.greenlink.zooog.activity.RegisterActivity;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.utils.HttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Local login (user/Validate) and registration (user/RegisterLocalUser), from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend();
	/**
	 * Set by open; each test reads the login state from it after acting.
	 */
	private Zooog app;

	@Test
	public void loginRejectsEmptyFieldsAndWrongPassword() throws Exception {
		LocalLoginActivity local = open(R.id.btnLocalLogin, LocalLoginActivity.class);
		local.findViewById(R.id.btnLogin).performClick();
		// An empty form is caught before any request is sent, and both fields get the required
		// error.
		assertEquals(local.getString(R.string.error_field_required), error(local, R.id.txtUsername));
		assertEquals(local.getString(R.string.error_field_required), error(local, R.id.txtPassword));
		assertNothingSent(local);

		type(local, R.id.txtUsername, "test@zooog.mn");
		type(local, R.id.txtPassword, "wrong");
		local.findViewById(R.id.btnLogin).performClick();
		final TextView result = (TextView) local.findViewById(R.id.result_message);
		// A wrong password passes the form checks and is refused by the server, so the failure
		// shows only on the result line.
		waitUntil(() -> result.getVisibility() == View.VISIBLE);
		assertEquals(local.getString(R.string.result_login_error), result.getText().toString());
		assertNull(app.user);
		assertFalse(app.isLogin());
		// A failed login leaves no user and opens no screen.
		assertNull(shadowOf(local).getNextStartedActivity());
	}

	@Test
	public void loginStoresUserAndOpensMain() throws Exception {
		final LocalLoginActivity local = open(R.id.btnLocalLogin, LocalLoginActivity.class);
		type(local, R.id.txtUsername, "test@zooog.mn");
		type(local, R.id.txtPassword, "secret");
		local.findViewById(R.id.btnLogin).performClick();
		// The next screen starts only after the reply arrives, so the test waits for it before
		// calling startNext.
		waitUntil(() -> shadowOf(local).peekNextStartedActivity() != null);
		startNext(local, MainActivity.class);
		assertTrue(local.isFinishing());
		assertEquals("1", app.user.Id);
		assertEquals("Test User", app.user.Username);
		assertTrue(app.isLogin());
		// Login type 1 is what a local account login records, as asserted here.
		assertEquals(1, app.getLoginType());
		assertEquals("test@zooog.mn", app.getLocalUsername());
	}

	@Test
	public void registerRejectsEmptyFieldsBadAndTakenEmail() throws Exception {
		RegisterActivity register = open(R.id.btnLocalRegister, RegisterActivity.class);
		register.findViewById(R.id.btnRegister).performClick();
		assertEquals(register.getString(R.string.error_field_required), error(register, R.id.txtUsername));
		// An empty email gets the format error, not the required one.
		assertEquals(register.getString(R.string.error_email_format), error(register, R.id.txtEmail));
		assertEquals(register.getString(R.string.error_field_required), error(register, R.id.txtPassword));
		assertNothingSent(register);

		type(register, R.id.txtUsername, "Nara");
		type(register, R.id.txtEmail, "nara.zooog.mn");
		type(register, R.id.txtPassword, "pw123");
		register.findViewById(R.id.btnRegister).performClick();
		// A corrected field has its error cleared on the next attempt, which leaves only the bad
		// address flagged.
		assertNull(error(register, R.id.txtUsername));
		assertEquals(register.getString(R.string.error_email_format), error(register, R.id.txtEmail));
		assertNull(error(register, R.id.txtPassword));
		assertNothingSent(register);

		type(register, R.id.txtEmail, "test@zooog.mn");
		register.findViewById(R.id.btnRegister).performClick();
		final TextView result = (TextView) register.findViewById(R.id.result_message);
		waitUntil(() -> result.getVisibility() == View.VISIBLE);
		assertEquals(register.getString(R.string.result_register_error), result.getText().toString());
		// A rejected address keeps the screen open.
		assertFalse(register.isFinishing());
		// The existing account still logs in with its old password, which shows that the refused
		// registration changed nothing on the server.
		assertEquals("Test User", HttpUtils.userValidate("test@zooog.mn", "secret").Username);
	}

	@Test
	public void registerStoresNewUser() throws Exception {
		final RegisterActivity register = open(R.id.btnLocalRegister, RegisterActivity.class);
		type(register, R.id.txtUsername, "Nara");
		type(register, R.id.txtEmail, "nara@zooog.mn");
		type(register, R.id.txtPassword, "pw123");
		register.findViewById(R.id.btnRegister).performClick();
		// Success finishes the screen, so the test waits for that before reading the toast.
		waitUntil(() -> register.isFinishing());
		assertEquals(register.getString(R.string.result_register_ok), ShadowToast.getTextOfLatestToast());
		// Logging in with the new credentials confirms that the server stored the account, not
		// just the screen.
		User user = HttpUtils.userValidate("nara@zooog.mn", "pw123");
		assertEquals("Nara", user.Username);
		assertEquals("nara@zooog.mn", user.Email);
	}

	/** Opens the screen behind a login screen button, as the app does. */
	private <T extends Activity> T open(int button, Class<T> type) {
		// setup() takes the login screen through its full start, so its buttons are live.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		app = (Zooog) login.getApplication();
		login.findViewById(button).performClick();
		return startNext(login, type);
	}

	/** A request shows the progress view at once and the result line when it ends. */
	private static void assertNothingSent(Activity activity) {
		assertEquals(View.GONE, activity.findViewById(R.id.status_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.result_message).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		// getError gives null when no error is set, and passing that null through lets assertNull
		// express that a field has no error.
		return error == null ? null : error.toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
