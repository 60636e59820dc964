/*
 * Drives the info tab of an org's detail screen against the test backend and checks what it shows
 * and what its taps start. Each test opens a detail screen through info or detail, which wait
 * until the tab has a view. The tests then read widgets by id and take started intents one at a
 * time from the tab's activity. clockAt and fix control the two inputs the tab reads from the
 * device: the local time, for the open-now mark, and GPS fixes, for the distance. clockAt changes
 * the JVM's default time zone, so tearDown puts back the zone captured in the field when each test
 * instance is built.
 */
package mn.greenlink.zooog;

import static mn.greenlink.zooog.TestSupport.shownText;
import static mn.greenlink.zooog.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.activity.MenuListActivity;
import mn.greenlink.zooog.activity.OrgDetailActivity;
import mn.greenlink.zooog.activity.OrgInformationFragment;
import mn.greenlink.zooog.activity.PhotoListActivity;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.utils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;


/** The info tab of an org's detail screen (OrgInformationFragment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrgInformationTest {

	/**
	 * The default zone as it stood before the test, read when JUnit builds the instance for each
	 * test, so tearDown can restore it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// clockAt replaces the default zone for the whole JVM; without this restore, later tests
		// would run on a shifted clock.
		TimeZone.setDefault(zone);
	}

	@Test
	public void showsFieldsAndLists() throws Exception {
		// info waits until the tab has its view, so the fields can be read straight away.
		View v = info("1").getView();
		assertEquals("Tuul Grill House", text(v, R.id.lblName));
		assertEquals("4.0", text(v, R.id.lblRateAverage));
		assertEquals("1 " + app.getString(R.string.rate), text(v, R.id.lblRateCount));
		// No location fix has been simulated in this test, so there is no distance to show.
		assertEquals("-", text(v, R.id.lblDistance));
		assertEquals("Peace Avenue 10, Ulaanbaatar", text(v, R.id.lblAddress));
		assertEquals("70111111, 99111111", text(v, R.id.lblPhone));
		// The price label is the price_info string, a space, then the number.
		assertEquals(app.getString(R.string.price_info) + " 25000", text(v, R.id.lblPrice));
		assertEquals("Restaurant\n", shownText(v.findViewById(R.id.viewType)));
		assertEquals("Mongolian\nChinese\n", shownText(v.findViewById(R.id.viewNatinal)));
		ViewGroup filters = (ViewGroup) v.findViewById(R.id.viewFilter);
		// Specific and present filters first, marked yes; then the missing ones, marked no.
		assertEquals("Live music\nWi-Fi\nParking\nCard payment\nKids corner\nDelivery\n", shownText(filters));
		// The first four rows are the filters the org has and show ic_yes; the last two are
		// missing and show ic_no, in the same order as the text above.
		for (int i = 0; i < 6; i++)
			assertEquals(i < 4 ? R.drawable.ic_yes : R.drawable.ic_no,
					icon((ImageView) filters.getChildAt(i).findViewById(R.id.imgValue)));
	}

	@Test
	public void timetableGroupsDaysAndMarksOpenNow() throws Exception {
		// Monday at 10:30 local time, inside the weekday hours of 09:00-22:00.
		clockAt(Calendar.MONDAY, 10);
		View v = info("1").getView();
		// The five weekdays share their hours, so they fold into one work-day label; Saturday and
		// Sunday are named because they differ from the weekdays.
		assertEquals(app.getString(R.string.weekday_work_day) + " 09:00-22:00 ; " + app.getString(R.string.weekday6)
				+ ", " + app.getString(R.string.weekday7) + " 11:00-23:00", text(v, R.id.lblTimeTable));
		assertEquals(View.VISIBLE, v.findViewById(R.id.lblTimeTableOpen).getVisibility());
		// Saturday opens at 11: the weekday hours, open at 10, don't count.
		clockAt(Calendar.SATURDAY, 10);
		assertEquals(View.GONE, info("1").getView().findViewById(R.id.lblTimeTableOpen).getVisibility());
		// Sunday is the last row (day 7).
		clockAt(Calendar.SUNDAY, 20);
		// Org 2 has the same hours every day, so one all-day row is shown; 20:30 on Sunday falls
		// inside 08:00-21:00, so it is open.
		v = info("2").getView();
		assertEquals(app.getString(R.string.weekday_all_day) + " 08:00-21:00", text(v, R.id.lblTimeTable));
		assertEquals(View.VISIBLE, v.findViewById(R.id.lblTimeTableOpen).getVisibility());
	}

	@Test
	public void linksOpenMailAndBrowser() throws Exception {
		Fragment tab = info("1");
		View v = tab.getView();
		// This org has no Google+ or Twitter link, so those labels are hidden.
		assertEquals(View.GONE, v.findViewById(R.id.lblGooglePlus).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.lblTwitter).getVisibility());
		v.findViewById(R.id.lblEmail).performClick();
		// started takes the next intent off the queue, so each click is read exactly once; the
		// email tap starts a chooser whose EXTRA_INTENT holds the send intent.
		Intent chooser = started(tab);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@tuulgrill.mn", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		v.findViewById(R.id.lblWeb).performClick();
		assertEquals("http://tuulgrill.mn", started(tab).getDataString());
		v.findViewById(R.id.lblFacebook).performClick();
		assertEquals("http://facebook.com/tuulgrill", started(tab).getDataString());
	}

	@Test
	public void previewsMenusAndPhotos() throws Exception {
		Fragment tab = info("1");
		View v = tab.getView();
		// The label counts give the totals: three menus and two photos.
		assertEquals(app.getString(R.string.menu) + " (3)", text(v, R.id.lblMenu));
		assertEquals(app.getString(R.string.image) + " (2)", text(v, R.id.lblImage));
		int[] shown = { R.id.imgMenu1, R.id.imgMenu2, R.id.imgMenu3, R.id.imgPhoto1, R.id.imgPhoto2 };
		// The preview images load in the background, so the test waits until all five filled slots
		// have a drawable before asserting anything else.
		waitUntil(() -> {
			for (int id : shown)
				if (((ImageView) v.findViewById(id)).getDrawable() == null)
					return false;
			return true;
		});
		// The org has only two photos, so the third photo slot never gets an image.
		assertNull(((ImageView) v.findViewById(R.id.imgPhoto3)).getDrawable());

		v.findViewById(R.id.imgMenu2).performClick();
		Intent menus = started(tab);
		assertEquals(MenuListActivity.class.getName(), menus.getComponent().getClassName());
		// Both screens receive the loaded org under "org_data", whichever preview was tapped.
		assertEquals("1", ((Org) menus.getSerializableExtra("org_data")).Id);
		v.findViewById(R.id.imgPhoto1).performClick();
		Intent photos = started(tab);
		assertEquals(PhotoListActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("1", ((Org) photos.getSerializableExtra("org_data")).Id);

		// An org without menus hides the menu section.
		View cinema = info("4").getView();
		assertEquals(View.GONE, cinema.findViewById(R.id.viewMenu).getVisibility());
		assertEquals(app.getString(R.string.image) + " (1)", text(cinema, R.id.lblImage));
	}

	@Test
	public void orgWithoutListsShowsItsFields() throws Exception {
		// As parsed from an answer that stopped before the lists: all of them are null.
		Org org = new Org();
		org.Id = "1";
		org.Name = "Tuul Grill House";
		// The Org itself goes in under "org_data" instead of an id under "Index", so the tab shows
		// this object without loading it.
		OrgDetailActivity detail = Robolectric.buildActivity(OrgDetailActivity.class,
				new Intent(app, OrgDetailActivity.class).putExtra("org_data", org)).setup().get();
		View v = tab(detail).getView();
		assertEquals("Tuul Grill House", text(v, R.id.lblName));
		assertEquals(View.GONE, v.findViewById(R.id.viewMenu).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.viewImage).getVisibility());
	}

	@Test
	public void callAsksThenDials() throws Exception {
		Fragment tab = info("1");
		tab.getView().findViewById(R.id.viewCall).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names only the first number of the two-number phone field.
		assertEquals("70111111 " + app.getString(R.string.alert_call), shadowOf(dialog).getMessage().toString());
		// Nothing is dialled until the user confirms.
		assertNull(started(tab));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the button click finish before the
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = started(tab);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:70111111", call.getDataString());
	}

	@Test
	public void wishTogglesForUser() throws Exception {
		logIn();
		// The user's seeded wish for Steppe Cafe shows filled; each tap flips it on the backend.
		View v = info("2").getView();
		ImageView wish = (ImageView) v.findViewById(R.id.imgWish);
		assertEquals(R.drawable.ic_favourite_press, icon(wish));
		// The icon flips at once, while the backend call runs in the background; the test waits
		// for that call before tapping again.
		v.findViewById(R.id.viewWish).performClick();
		assertEquals(R.drawable.ic_favourite, icon(wish));
		waitUntil(() -> HttpUtils.getWish("1", "2", "0") == null);
		v.findViewById(R.id.viewWish).performClick();
		assertEquals(R.drawable.ic_favourite_press, icon(wish));
		waitUntil(() -> HttpUtils.getWish("1", "2", "0") != null);
	}

	@Test
	public void guestIsAskedToLogIn() throws Exception {
		Fragment tab = info("1");
		View v = tab.getView();
		v.findViewById(R.id.lblSetRate).performClick();
		// Tapping rate as a guest shows the login prompt; dismissing it must leave the rating
		// panel closed.
		loginPrompt().dismiss();
		assertEquals(View.GONE, v.findViewById(R.id.viewRate).getVisibility());
		v.findViewById(R.id.viewWish).performClick();
		assertEquals(R.drawable.ic_favourite, icon((ImageView) v.findViewById(R.id.imgWish)));
		// The wish tap shows a second prompt. Its positive button starts the login screen and
		// finishes the detail screen.
		loginPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), started(tab).getComponent().getClassName());
		assertTrue(tab.getActivity().isFinishing());
	}

	@Test
	public void rateSendsAndShowsReloadedAverage() throws Exception {
		logIn();
		View v = info("1").getView();
		v.findViewById(R.id.lblSetRate).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.viewRate).getVisibility());
		((RatingBar) v.findViewById(R.id.rateBar)).setRating(2);
		// The value label shows the bar's rating as a whole number.
		assertEquals("2", text(v, R.id.lblRateValue));
		v.findViewById(R.id.btnSave).performClick();
		assertEquals(View.GONE, v.findViewById(R.id.viewRate).getVisibility());
		// The backend now averages 4 and 2 over two ratings.
		waitUntil(() -> text(v, R.id.lblRateAverage).equals("3.0"));
		assertEquals("2 " + app.getString(R.string.rate), text(v, R.id.lblRateCount));
		assertEquals("2", text(v, R.id.lblSetRate));
		assertEquals("2", HttpUtils.getRate("1", "1").Rate);
	}

	@Test
	public void rateAnswerAfterTheScreenIsGoneIsDropped() throws Exception {
		logIn();
		ActivityController<OrgDetailActivity> detail = detail("1");
		View v = tab(detail.get()).getView();
		v.findViewById(R.id.lblSetRate).performClick();
		((RatingBar) v.findViewById(R.id.rateBar)).setRating(2);
		v.findViewById(R.id.btnSave).performClick();
		// The screen is gone (e.g. rotated) before the answer; the rating is still stored.
		detail.destroy();
		assertEquals("2", text(info("1").getView(), R.id.lblSetRate));
	}

	@Test
	public void locationFixesShowDistance() throws Exception {
		View v = info("1").getView();
		// The fixes are 60 s apart, more than the 30 s the location service waits between fixes,
		// so each one reaches the tab.
		fix(47.9188, 106.9179, 20, 60000);
		assertEquals("69 m", text(v, R.id.lblDistance));
		// A newer fix is shown even when slightly less accurate, as is a newer, more accurate one.
		fix(47.9400, 106.9172, 50, 120000);
		// This fix is 60 s newer but less accurate (50 m against 20 m), and it still replaces the
		// distance.
		assertEquals("2.3 km", text(v, R.id.lblDistance));
		fix(47.9500, 106.9172, 10, 180000);
		assertEquals("3.4 km", text(v, R.id.lblDistance));
	}

	/** Opens the org's detail screen by id, as search results and wishes do, and returns its info tab. */
	private static Fragment info(String id) throws Exception {
		return tab(detail(id).get());
	}

	private static ActivityController<OrgDetailActivity> detail(String id) throws Exception {
		// setup runs the activity through create, start and resume; with only an id, the org is
		// loaded in the background.
		ActivityController<OrgDetailActivity> detail = Robolectric.buildActivity(OrgDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrgDetailActivity.class).putExtra("Index", id)).setup();
		// The tab is attached and inflated only after that load, so both the fragment and its view
		// are waited for.
		waitUntil(() -> tab(detail.get()) != null && tab(detail.get()).getView() != null);
		return detail;
	}

	private static Fragment tab(OrgDetailActivity detail) {
		// The support fragment manager's list can be null before any fragment is added, so it is
		// checked before looping.
		if (detail.getSupportFragmentManager().getFragments() != null)
			for (Fragment f : detail.getSupportFragmentManager().getFragments())
				if (f instanceof OrgInformationFragment)
					return f;
		return null;
	}

	private AlertDialog loginPrompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt must still be showing and must carry the login-required message, not some
		// other alert.
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.error_user_login_require), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private void logIn() {
		((Zooog) app).user = HttpUtils.userValidate("test@zooog.mn", "secret");
		assertNotNull(((Zooog) app).user);
	}

	/** A GPS fix at the given time (ms); the location service passes on fixes 30 s and 10 m apart. */
	private void fix(double lat, double lon, float accuracy, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(time);
		// Elapsed realtime is in nanoseconds, so ms × 1,000,000 keeps it in step with setTime; for
		// example, 60000 ms becomes 60,000,000,000 ns.
		l.setElapsedRealtimeNanos(time * 1000000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// The simulated fix is delivered through the main looper, so it is idled before the
		// distance is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the local clock to half past the hour on the weekday (Calendar.SUNDAY ...): the default
	 * zone is a GMT offset plus whole days, so app and backend still agree on local times of day.
	 */
	private static void clockAt(int weekday, int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// now is the UTC minute of the day; for example, 14:00 UTC gives 840.
		int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
		// The shift is brought into -720..719 minutes. For 10:30 at 14:00 UTC: 630 - 840 = -210,
		// then (-210 % 1440 + 2160) % 1440 - 720 = -210.
		int shift = ((hour * 60 + 30 - now) % 1440 + 2160) % 1440 - 720;
		// Moves the UTC calendar to the target clock time, so its day of week is the day that time
		// falls on before any whole days are added.
		utc.add(Calendar.MINUTE, shift);
		// Whole days to add to reach the wanted weekday, from 0 to 6.
		int days = (weekday - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		// The offset is days × 1440 + shift minutes in ms, so local time is now plus that offset.
		// The ID carries only the shift, so it reads like an ordinary GMT offset.
		TimeZone.setDefault(new SimpleTimeZone((days * 1440 + shift) * 60000, String.format(Locale.US,
				"GMT%s%02d:%02d", shift < 0 ? "-" : "+", Math.abs(shift) / 60, Math.abs(shift) % 60)));
	}

	private static Intent started(Fragment tab) {
		// getNextStartedActivity removes the intent it returns and gives null when nothing was
		// started.
		return shadowOf(tab.getActivity()).getNextStartedActivity();
	}

	private static int icon(ImageView view) {
		// The resource id the drawable was loaded from, to compare with R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
