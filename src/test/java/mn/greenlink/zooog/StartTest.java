/*
 * Drives the app's first screens in Robolectric: the login screen, its language label, guest entry
 * into the main screen, the drawer entries that open local screens, share and close, the back-key
 * quit dialog, and an intro page in a pager that exists only in the test. Most tests reach the
 * main screen as a guest through main(). startNext turns the intent each screen started into the
 * next activity, so the tests follow the same chain of intents the app produces. Language and
 * login state are read back from the "zooog" shared preferences. The Backend rule gives each test
 * its own stub server.
 */
package mn.greenlink.zooog;

import static mn.greenlink.zooog.TestSupport.shownText;
import static mn.greenlink.zooog.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.plus.Plus;
import com.nostra13.universalimageloader.core.ImageLoader;

import mn.greenlink.zooog.activity.AboutActivity;
import mn.greenlink.zooog.activity.ContactActivity;
import mn.greenlink.zooog.activity.IntroFragment;
import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.activity.MainActivity;
import mn.greenlink.zooog.activity.MainFragment;
import mn.greenlink.zooog.activity.ServiceActivity;
import mn.greenlink.zooog.activity.SettingsActivity;
import mn.greenlink.zooog.object.ResTextImage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** Start, language switch, guest entry, the drawer screens that need no server, the intro page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * JUnit runs this rule around each test, including setUp, so the stub server is running and
	 * HttpUtils points at it before any activity is built.
	 */
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend();
	private Context app;

	@Before
	public void setUp() {
		// Clears the signed-in account held by the static Plus class, so a sign-in from one test
		// never carries into the next.
		Plus.setSignedInAccount(null, null, null);
		app = RuntimeEnvironment.getApplication();
	}

	private SharedPreferences prefs() {
		// The tests read the app's language, logout_flag and login_type values from this file.
		return app.getSharedPreferences("zooog", Context.MODE_PRIVATE);
	}

	private String text(int id) {
		return app.getString(id);
	}

	@Test
	public void startShowsLoginScreen() {
		// The test application is the app's Zooog class, and building it has already initialised
		// the image loader before any activity starts.
		assertTrue(app instanceof Zooog);
		assertTrue(ImageLoader.getInstance().isInited());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no stored language the screen is in Mongolian, so the label names the other
		// language, English.
		assertEquals("English", ((TextView) login.findViewById(R.id.lblLanguage)).getText().toString());
		String shown = shownText(login.getWindow().getDecorView());
		for (int id : new int[] { R.string.login_local, R.string.register, R.string.guest }) {
			assertTrue(shown, shown.contains(text(id)));
		}
		// Facebook is checked as a literal because no string resource is used for that button
		// here.
		assertTrue(shown, shown.contains("Facebook"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.google_login_button).getVisibility());
		assertTrue(login.findViewById(R.id.google_login_button).isEnabled());
	}

	@Test
	public void languageLabelSwitchesLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A click stores the other language and finishes this screen; the new login activity it
		// started is then built by startNext.
		login.findViewById(R.id.lblLanguage).performClick();
		assertEquals("en", prefs().getString("language", null));
		assertTrue(login.isFinishing());
		LoginActivity english = startNext(login, LoginActivity.class);
		// Now in English, the label names Mongolian, the language a second click would choose.
		assertEquals("Монгол", ((TextView) english.findViewById(R.id.lblLanguage)).getText().toString());
		String shown = shownText(english.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Continue as guest") && shown.contains("Register"));

		english.findViewById(R.id.lblLanguage).performClick();
		assertEquals("mn", prefs().getString("language", null));
		LoginActivity mongolian = startNext(english, LoginActivity.class);
		assertEquals("English", ((TextView) mongolian.findViewById(R.id.lblLanguage)).getText().toString());
		shown = shownText(mongolian.getWindow().getDecorView());
		// Both checks together prove the whole screen was translated back, not only the label.
		assertTrue(shown, shown.contains("Зочноор нэвтрэх") && !shown.contains("Continue as guest"));
	}

	@Test
	public void guestEntersMainScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnGuest).performClick();
		assertTrue(login.isFinishing());
		MainActivity main = startNext(login, MainActivity.class);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
		// shownText gives the four tab titles in order, each ending in a newline.
		String tabs = shownText(main.findViewById(R.id.indicator));
		assertEquals("Ангилал\nОйролцоо\nАрга хэмжээ\nХэн, хаана\n", tabs);
		// Eight drawer entries, each trimmed and followed by '|'.
		assertEquals("Профайл|Миний дуртай|Үйлчилгээ|Хуваалцах|Холбоо барих|Тохиргоо|Бидний тухай|Хаах|",
				drawerEntries(main));
	}

	/**
	 * Rows are built through the adapter instead of read from the ListView's children, so every
	 * entry counts even if it is not laid out. Each trimmed text is followed by '|', which leaves
	 * a trailing '|'.
	 */
	private static String drawerEntries(MainActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		StringBuilder entries = new StringBuilder();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			entries.append(shownText(drawer.getAdapter().getView(i, null, drawer)).trim()).append('|');
		}
		return entries.toString();
	}

	/** Clicks the drawer entry with the given title and returns the intent it started, if any. */
	private static Intent clickDrawer(MainActivity main, int title) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// "\\|" escapes the regex pipe. split drops the empty piece after the trailing '|', so
		// array indexes match adapter positions: "A|B|" gives {"A","B"}. A title that contains '|'
		// would not match.
		String[] entries = drawerEntries(main).split("\\|");
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].equals(main.getString(title))) {
				// The click uses a freshly built row and passes the position as the id. The shadow
				// records any activity the entry starts. Close shows a dialog instead, so the
				// result is null for it.
				drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
				return shadowOf(main).getNextStartedActivity();
			}
		}
		throw new AssertionError("no drawer entry " + main.getString(title));
	}

	/** The main screen as the app reaches it: from the login screen, as a guest. */
	private static MainActivity main() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnGuest).performClick();
		return startNext(login, MainActivity.class);
	}

	@Test
	public void drawerInformationScreens() {
		MainActivity main = main();
		Intent service = clickDrawer(main, R.string.service_info);
		assertEquals(ServiceActivity.class.getName(), service.getComponent().getClassName());
		// The intent from the drawer is passed on, so the screen gets whatever extras the main
		// screen put into it.
		ServiceActivity serviceScreen = Robolectric.buildActivity(ServiceActivity.class, service).setup().get();
		assertTrue(((TextView) serviceScreen.findViewById(R.id.lblInformation)).getText().toString()
				.startsWith("Zooog нь хотын хоол"));

		Intent contact = clickDrawer(main, R.string.contact);
		assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
		ContactActivity contactScreen = Robolectric.buildActivity(ContactActivity.class, contact).setup().get();
		assertTrue(((TextView) contactScreen.findViewById(R.id.lblInformation)).getText().toString()
				.contains("info@zooog.mn"));

		Intent about = clickDrawer(main, R.string.about_us);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		String shown = shownText(aboutScreen.getWindow().getDecorView());
		// The about screen shows the label and the version 1.0 on consecutive lines.
		assertTrue(shown, shown.contains("Хувилбар\n1.0\n"));
	}

	@Test
	public void settingsSwitchToEnglish() {
		MainActivity main = main();
		Intent settings = clickDrawer(main, R.string.setting);
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		// Choosing English stores "en" and finishes the settings screen, which has started a new
		// main activity.
		screen.findViewById(R.id.rbEnglish).performClick();
		assertEquals("en", prefs().getString("language", null));
		assertTrue(screen.isFinishing());
		MainActivity english = startNext(screen, MainActivity.class);
		assertEquals("Categories\nNearby\nEvents\nWho and where\n", shownText(english.findViewById(R.id.indicator)));
		assertTrue(drawerEntries(english).startsWith("Profile|"));

		// Turning the device keeps the chosen language.
		Configuration turned = new Configuration(english.getResources().getConfiguration());
		// The copy keeps the English locale and changes only the orientation; it goes straight to
		// the application's onConfigurationChanged.
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		((Zooog) app).onConfigurationChanged(turned);
		// A new activity is built after the change; its English tabs show that the stored language
		// survived the configuration change.
		english = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Categories\nNearby\nEvents\nWho and where\n", shownText(english.findViewById(R.id.indicator)));
	}

	@Test
	public void shareAppSendsStoreLink() {
		Intent chooser = clickDrawer(main(), R.string.share);
		// Share wraps the real send intent in a chooser, so the ACTION_SEND intent is read from
		// the chooser's EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("http://play.google.com/store/apps/details?id=mn.greenlink.zooog",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void closeLogsOutAndQuits() {
		((Zooog) app).Login(1);
		MainActivity main = main();
		clickDrawer(main, R.string.close);
		// No keeps the user logged in and the app open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs anything the button posted before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("logout_flag", false));
		assertEquals(1, prefs().getInt("login_type", -1));
		assertFalse(main.isFinishing());

		clickDrawer(main, R.string.close);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.really_quit), shadowOf(quit).getMessage().toString());
		// Yes sets logout_flag false and login_type 0, and finishes the main activity.
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs().getBoolean("logout_flag", true));
		assertEquals(0, prefs().getInt("login_type", -1));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyOnRootAsksToQuit() {
		MainActivity main = main();
		// true means onKeyDown consumed the key, so the activity stays open and shows the quit
		// dialog instead.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(quit);
		assertTrue(quit.isShowing());
		assertEquals(text(R.string.quit), shadowOf(quit).getTitle().toString());
		assertFalse(main.isFinishing());
		// No dismisses the dialog and leaves the activity open.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(quit.isShowing());
		assertFalse(main.isFinishing());
	}

	/** A host for intro pages, as the app's own pager would be. */
	public static class IntroHost extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ViewPager pager = new ViewPager(this);
			// FragmentPagerAdapter adds each page fragment into the container's id, so the pager
			// needs one; the test also finds the pager by it.
			pager.setId(R.id.pager);
			setContentView(pager);
			pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// Page 0 gets the service_info text. Page 1 gets text id 0, and the test
					// expects both of its text views to be GONE. Both pages use ic_globe.
					return IntroFragment.newInstance(new ResTextImage(
							position == 0 ? R.string.service_info : 0, R.drawable.ic_globe));
				}

				@Override
				public int getCount() {
					// With only two pages, the ViewPager's default offscreen limit of 1 creates
					// both at once, so getChildAt(1) exists after setup.
					return 2;
				}
			});
		}
	}

	@Test
	public void introPageShowsImageAndText() {
		IntroHost host = Robolectric.buildActivity(IntroHost.class).setup().get();
		ViewPager pager = (ViewPager) host.findViewById(R.id.pager);
		// Reading pages by child index relies on the pager adding them in position order.
		View first = pager.getChildAt(0);
		assertEquals(text(R.string.service_info), ((TextView) first.findViewById(R.id.text)).getText().toString());
		ImageView image = (ImageView) first.findViewById(R.id.image);
		// getCreatedFromResId reports the drawable resource the image was loaded from.
		assertEquals(R.drawable.ic_globe, shadowOf(image.getDrawable()).getCreatedFromResId());

		View second = pager.getChildAt(1);
		assertEquals(View.GONE, second.findViewById(R.id.text).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.text2).getVisibility());
	}
}
