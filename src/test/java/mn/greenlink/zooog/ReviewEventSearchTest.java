/*
 * Drives the add-review, review list and detail, events tab and event detail screens against the
 * test backend. Some tests log in by setting the user on the application;
 * eventsTabRowsWishCallShareAndOpen goes through the real login screens via mainAsUser. Work that
 * the screens do in the background is awaited with waitUntil before results are checked, or held
 * back with a paused executor to test screens that close before their load ends. Started intents
 * are read in order from each activity's queue, so the order of taps in a test matters.
 */
package mn.greenlink.zooog;

import static mn.greenlink.zooog.TestSupport.shownText;
import static mn.greenlink.zooog.TestSupport.startNext;
import static mn.greenlink.zooog.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import mn.greenlink.zooog.activity.EventDetailActivity;
import mn.greenlink.zooog.activity.EventFragment;
import mn.greenlink.zooog.activity.LocalLoginActivity;
import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.activity.MainActivity;
import mn.greenlink.zooog.activity.MainFragment;
import mn.greenlink.zooog.activity.ReviewAddActivity;
import mn.greenlink.zooog.activity.ReviewDetailActivity;
import mn.greenlink.zooog.activity.ReviewListActivity;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.Review;
import mn.greenlink.zooog.utils.HttpUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/** Add review, review list/detail, the events tab and event detail. */
@RunWith(RobolectricTestRunner.class)
public class ReviewEventSearchTest {

	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend();
	private Zooog app;

	@Before
	public void setUp() {
		app = (Zooog) RuntimeEnvironment.getApplication();
	}

	/** The main screen after logging in the seeded user on the login screens. */
	private static MainActivity mainAsUser() throws Exception {
		// The seeded user goes through the real screens, so the main screen starts in the same
		// state as after a real login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnLocalLogin).performClick();
		final LocalLoginActivity local = startNext(login, LocalLoginActivity.class);
		((EditText) local.findViewById(R.id.txtUsername)).setText("test@zooog.mn");
		((EditText) local.findViewById(R.id.txtPassword)).setText("secret");
		local.findViewById(R.id.btnLogin).performClick();
		// The credential check runs in the background. peek leaves the intent queued, so startNext
		// can still take it.
		waitUntil(() -> shadowOf(local).peekNextStartedActivity() != null);
		return startNext(local, MainActivity.class);
	}

	/** Logs in the seeded user as the local login does. */
	private void login() {
		app.user = HttpUtils.userValidate("test@zooog.mn", "secret");
	}

	private ReviewAddActivity addReview(Org org) {
		Intent intent = new Intent(app, ReviewAddActivity.class);
		// With null, the extra is left out, which exercises the screen's missing-org path.
		if (org != null) {
			intent.putExtra("org_data", org);
		}
		return Robolectric.buildActivity(ReviewAddActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void addReviewChecksTextOrgAndUserThenPosts() throws Exception {
		Org org = HttpUtils.getOrg("4", "");
		login();
		ReviewAddActivity empty = addReview(org);
		// With no review text, the field shows a required error and nothing is posted.
		empty.findViewById(R.id.btnAddReview).performClick();
		assertEquals(app.getString(R.string.error_field_required),
				((EditText) empty.findViewById(R.id.txtReview)).getError().toString());

		ReviewAddActivity noOrg = addReview(null);
		((EditText) noOrg.findViewById(R.id.txtReview)).setText("Nice");
		noOrg.findViewById(R.id.btnAddReview).performClick();
		assertTrue(shownText(noOrg.findViewById(R.id.form_view)).contains(app.getString(R.string.result_not_found_org)));

		// Without a user, the add button is disabled, and the menu's confirm action shows a login
		// alert instead of posting.
		app.user = null;
		ReviewAddActivity noUser = addReview(org);
		assertFalse(noUser.findViewById(R.id.btnAddReview).isEnabled());
		assertTrue(shownText(noUser.findViewById(R.id.form_view)).contains(app.getString(R.string.error_user_login_require)));
		shadowOf(noUser).clickMenuItem(R.id.action_confirm);
		assertEquals(app.getString(R.string.error_user_login_require),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		login();
		final ReviewAddActivity ok = addReview(org);
		((RatingBar) ok.findViewById(R.id.rate)).setRating(4);
		((EditText) ok.findViewById(R.id.txtReview)).setText("Good films");
		ok.findViewById(R.id.btnAddReview).performClick();
		// The screen finishes after a successful post. The backend then holds exactly one review
		// for org 4, with the text, rating and user sent.
		waitUntil(() -> ok.isFinishing());
		List<Review> reviews = HttpUtils.getReviewListById("4");
		assertEquals(1, reviews.size());
		assertEquals("Good films", reviews.get(0).Body);
		assertEquals(4.0, reviews.get(0).Rate, 0);
		assertEquals("Test User", reviews.get(0).User.Username);
	}

	@Test
	public void reviewListOpensTheTappedReview() throws Exception {
		ReviewListActivity activity = Robolectric.buildActivity(ReviewListActivity.class,
				new Intent(app, ReviewListActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		// As coded, the screen lists five blank reviews below the pull header.
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(row(list, 5), 5, 5);
		Intent next = shadowOf(activity).peekNextStartedActivity();
		// The extra is the very object held by the list, not just an equal one.
		assertSame(list.getItemAtPosition(5), next.getSerializableExtra("data_obj"));
		startNext(activity, ReviewDetailActivity.class);
	}

	@Test
	public void reviewListPulledTwiceStillListsFive() throws Exception {
		ReviewListActivity activity = Robolectric.buildActivity(ReviewListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		for (int pull = 0; pull < 2; pull++) {
			final ListAdapter before = list.getAdapter();
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
				list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 400, 0));
			// Each pull is complete only when the adapter has been replaced, so the next pull does
			// not start during a load.
			waitUntil(() -> list.getAdapter() != before);
		}
		// The count is still six after two pulls, so each reload replaces the rows rather than
		// appending to them.
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void eventsTabRowsWishCallShareAndOpen() throws Exception {
		MainActivity main = mainAsUser();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		final ListView[] holder = new ListView[1];
		waitUntil(() -> {
			holder[0] = eventList(main);
			return holder[0] != null;
		});
		ListView list = holder[0];
		// The tag "f" marks a filled wish; the event in row 1 already starts wished.
		assertEquals("f", row(list, 1).findViewById(R.id.imgWish).getTag());
		View row = row(list, 2);
		assertTrue(shownText(row).startsWith(
				"Film Week\n2030-09-01 - 2030-09-07\nChinggis Avenue 15, Ulaanbaatar\nA week of new Mongolian films.\n"));

		row.findViewById(R.id.imgWish).performClick();
		// After the tap, row 2 shows a filled wish at once; the backend call is awaited on the
		// next line.
		assertEquals("f", row.findViewById(R.id.imgWish).getTag());
		waitUntil(() -> HttpUtils.getWish("1", "2", "1") != null);
		// scrolled off and back, the row still shows the wish
		list.getAdapter().getView(2, row, list);
		assertEquals("f", row.findViewById(R.id.imgWish).getTag());
		row.findViewById(R.id.imgWish).performClick();
		waitUntil(() -> HttpUtils.getWish("1", "2", "1") == null);

		row.findViewById(R.id.imgCall).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation starts with the event's phone number, and the positive button dials it
		// once the main looper has run.
		assertEquals("70114444 " + app.getString(R.string.alert_call), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:70114444", call.getDataString());

		row.findViewById(R.id.imgShare).performClick();
		// Sharing starts a chooser whose wrapped intent carries the text and an image stream.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Film Week http://play.google.com/"));
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		list.performItemClick(row, 2, 2);
		EventDetailActivity detail = startNext(main, EventDetailActivity.class);
		assertEquals("Film Week", text(detail, R.id.lblName));
		assertEquals("A week of new Mongolian films.", text(detail, R.id.lblSpecialFull));
	}

	/** Scrolls the list to the row at the position and returns its view. */
	private static View row(final ListView list, final int position) throws Exception {
		list.setSelection(position);
		// setSelection lays the list out later, so the wait lasts until the position lies among
		// the attached children.
		waitUntil(() -> position - list.getFirstVisiblePosition() < list.getChildCount()
				&& list.getFirstVisiblePosition() <= position);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static ListView eventList(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MainFragment) {
				for (Fragment tab : f.getChildFragmentManager().getFragments()) {
					if (tab instanceof EventFragment && tab.getView() != null) {
						ListView list = (ListView) tab.getView().findViewById(R.id.list);
						// A list whose only row is the header has not loaded yet, so it counts as
						// not found.
						return list.getAdapter() != null && list.getAdapter().getCount() > 1 ? list : null;
					}
				}
			}
		}
		return null;
	}

	@Test
	public void screensLeftWhileLoadingDropTheirLoad() throws Exception {
		// Background tasks are held in this executor and do not run until runAll, so every screen
		// below is destroyed before its load returns.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnGuest).performClick();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(2);
		// The events tab starts loading, and the main screen is destroyed at once.
		main.destroy();
		Intent intent = new Intent(app, EventDetailActivity.class).putExtra("Index", "1");
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().destroy().get();
		ReviewListActivity reviews = Robolectric.buildActivity(ReviewListActivity.class).setup().destroy().get();
		// their loading dialogs go with them
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the held loads have run, the destroyed screens are still not filled in: no name and
		// no list adapter.
		assertEquals("", text(detail, R.id.lblName));
		assertNull(((ListView) reviews.findViewById(R.id.list)).getAdapter());
	}

	@Test
	public void eventDetailByIdShowsFieldsTogglesWishAndCalls() throws Exception {
		login();
		// As the wishes screen opens an event.
		Intent intent = new Intent(app, EventDetailActivity.class).putExtra("Index", "1");
		final EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
		// The event is loaded by id in the background; the name turns non-empty once it has
		// arrived.
		waitUntil(() -> text(detail, R.id.lblName).length() > 0);
		assertEquals("Throat Singing Night", text(detail, R.id.lblName));
		assertEquals("2030-07-11 - 2030-07-11", text(detail, R.id.lblDate));
		assertEquals("Peace Avenue 10, Ulaanbaatar", text(detail, R.id.lblAddress));

		View wish = detail.findViewById(R.id.imgWish);
		assertEquals("f", wish.getTag());
		detail.findViewById(R.id.viewWish).performClick();
		// "uf" marks an unfilled wish and is set as soon as the tap happens; the backend removal
		// is waited for next.
		assertEquals("uf", wish.getTag());
		waitUntil(() -> HttpUtils.getWish("1", "1", "1") == null);
		detail.findViewById(R.id.viewWish).performClick();
		waitUntil(() -> HttpUtils.getWish("1", "1", "1") != null);
		assertEquals("f", wish.getTag());

		detail.findViewById(R.id.viewCall).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("70111111 "));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:70111111", shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
