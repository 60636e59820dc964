/*
 * Tests the main screen's fourth tab, where one circle picks a person and another picks an
 * organisation, and the menu shares a picture of the result. A guest's contacts come from the
 * nested provider, which reads a static name list. main waits for a login to open the main screen
 * and switches to the tab, and tap and share then drive it. Static state (contact names, recorded
 * cursors and the Facebook session) is reset around each test.
 */
package mn.greenlink.zooog;

import static mn.greenlink.zooog.TestSupport.startNext;
import static mn.greenlink.zooog.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.activity.MainActivity;
import mn.greenlink.zooog.object.TaggableFriend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** The who-and-where tab: a random contact or friend, a random org, and the share of both. */
@RunWith(RobolectricTestRunner.class)
public class DatingTest {

	/**
	 * Organisation names; the where label must show one of them once the pick completes.
	 */
	private static final List<String> ORGS = Arrays.asList("Tuul Grill House", "Steppe Cafe", "Golden Horse Pub",
			"Altai Cinema", "Orkhon Bowling", "Sunrise Hotel");

	/** The device's contacts: names only, none with a photo. */
	public static class Contacts extends ContentProvider {
		static List<String> names = new ArrayList<String>();
		/**
		 * Every cursor handed out, so a test can check that the app closed each one.
		 */
		static List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI });
			// Only the contacts list URI gets rows, numbered from 1 and with no photo. Any other
			// URI gets an empty cursor with the same columns.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI))
				for (int i = 0; i < names.size(); i++)
					cursor.addRow(new Object[] { i + 1, names.get(i), null });
			cursors.add(cursor);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend();

	@Before
	public void setUp() {
		Plus.setSignedInAccount(null, null, null);
		Contacts.names = new ArrayList<String>();
		// Both lists are static, so they are reset before each test. names is replaced rather than
		// cleared because a test may assign a fixed-size list from Arrays.asList.
		Contacts.cursors.clear();
		// Registering under the contacts authority routes the app's contact queries to this
		// provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
		// Clears the Facebook login so the next test does not start with it.
		Session.setActiveSession(null);
	}

	/** Opens the who-and-where tab from its tab title. */
	private static void openTab(MainActivity main) {
		// The indicator's first child holds the tab titles, and index 3 is this tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(3).performClick();
		// Running the queued main-thread tasks lets the page change finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a circle and lets its animation run out. */
	private static String tap(MainActivity main, int circle, int label) {
		main.findViewById(circle).performClick();
		// Two seconds of looper time let the pick animation end before the label is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return ((TextView) main.findViewById(label)).getText().toString();
	}

	/** Share from the menu, confirmed; returns what was started. */
	private static Intent share(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_share);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null when nothing was started.
		return shadowOf(main).getNextStartedActivity();
	}

	private static MainActivity main(final Activity login) throws Exception {
		// The login screen may start main only after its request returns, so this waits for it.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = startNext(login, MainActivity.class);
		openTab(main);
		return main;
	}

	@Test
	public void guestGetsAContactARandomOrgAndTheShareChooser() throws Exception {
		Contacts.names = Arrays.asList("Anu", "Bold", "Chimgee");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnGuest).performClick();
		final MainActivity main = main(login);

		assertTrue(Contacts.names.contains(tap(main, R.id.prograssWho, R.id.lblWho)));
		for (Cursor cursor : Contacts.cursors)
			assertTrue(cursor.isClosed());
		tap(main, R.id.prograssWhere, R.id.lblWhere);
		// The organisation may arrive from the backend after the animation ends, so the label is
		// polled until it shows a known name.
		waitUntil(() -> ORGS.contains(((TextView) main.findViewById(R.id.lblWhere)).getText().toString()));

		Intent chooser = share(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text ends with the app's package id, and the attached stream must be a
		// non-empty picture file.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=mn.greenlink.zooog"));
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(picture.length() > 0);
	}

	@Test
	public void facebookUserGetsAFriendAndShareNeedsTheFacebookApp() throws Exception {
		MainActivity main = main(SocialLoginTest.facebookLogin("bat@fb.mn"));
		// Stands in for Facebook's answer to the taggable-friends request.
		((Zooog) main.getApplication()).listFriends.add(new TaggableFriend("fb7", "Oyun", ""));

		assertEquals("Oyun", tap(main, R.id.prograssWho, R.id.lblWho));
		// Sharing for a Facebook user starts nothing here, so share returns null.
		assertNull(share(main));
	}

	@Test
	public void googleUserGetsAPersonAndShareGoesToGooglePlus() throws Exception {
		MainActivity main = main(SocialLoginTest.googleLogin());
		// Before any pick the picture goes to Google+ with no recipient.
		assertTrue(share(main).getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_NAMES).isEmpty());

		String who = tap(main, R.id.prograssWho, R.id.lblWho);
		// The pick comes from the Google people the login provides, and either of the two expected
		// names passes.
		assertTrue(who, who.equals("Tuya") || who.equals("Nomin"));
		Intent send = share(main);
		assertEquals("com.google.android.apps.plus", send.getPackage());
		// Once a person is picked, the share targets the Google+ app with exactly that name as
		// recipient and a non-empty picture.
		assertEquals(Arrays.asList(who), send.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_NAMES));
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void googleFriendPickedAgainKeepsItsPictureUrl() throws Exception {
		MainActivity main = main(SocialLoginTest.googleLogin());
		// A picture URL on the test server, built from its API URL.
		String picture = backend.server.apiUrl().replace("/zooog", "/images/org.png?sz=50");
		List<TaggableFriend> people = ((Zooog) main.getApplication()).listGoogleFriends;
		people.clear();
		people.add(new TaggableFriend("g4", "Saraa", picture));
		tap(main, R.id.prograssWho, R.id.lblWho);
		// With one person in the list, the second tap picks the same friend again, and that must
		// leave its picture URL unchanged.
		assertEquals("Saraa", tap(main, R.id.prograssWho, R.id.lblWho));
		assertEquals(picture, people.get(0).Imageurl);
	}
}
