/*
 * Robolectric tests for the browsing flow: category counts, the org list and its row actions
 * (call, wish, share, picture), org detail with its three tabs, reviews, menus and photos. Most
 * tests start from `openOrgList` or `openDetail`, which build the screens as the app itself starts
 * them; `loaded`, `row` and `frame` then drive the main looper until layout has run, so rows are
 * real on-screen children. A second group checks that screens destroyed mid-load drop the late
 * answer, either by pausing AsyncTask execution or by destroying the activity before the answer
 * arrives. The shared `app` field lets tests set or clear the logged-in `user` before opening
 * screens.
 */
package mn.greenlink.zooog;

import static mn.greenlink.zooog.TestSupport.shownText;
import static mn.greenlink.zooog.TestSupport.startNext;
import static mn.greenlink.zooog.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;

import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.activity.MainActivity;
import mn.greenlink.zooog.activity.MainFragment;
import mn.greenlink.zooog.activity.MainTypeFragment;
import mn.greenlink.zooog.activity.MenuDetailActivity;
import mn.greenlink.zooog.activity.MenuListActivity;
import mn.greenlink.zooog.activity.OrgDetailActivity;
import mn.greenlink.zooog.activity.OrgInformationFragment;
import mn.greenlink.zooog.activity.OrgListActivity;
import mn.greenlink.zooog.activity.OrgLocationFragment;
import mn.greenlink.zooog.activity.OrgReviewFragment;
import mn.greenlink.zooog.activity.PhotoDetailActivity;
import mn.greenlink.zooog.activity.PhotoListActivity;
import mn.greenlink.zooog.object.MainType;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.User;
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


/** Categories, org list rows, org detail, reviews tab, menus and photos. */
@RunWith(RobolectricTestRunner.class)
public class OrgBrowseTest {

	/**
	 * Each test gets its own backend, so seed data such as wishes and reviews starts fresh.
	 */
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend();
	/**
	 * Set anew before each test; tests assign `user` on it to act as a logged-in user or as a user
	 * without an id.
	 */
	private Zooog app;

	@Before
	public void setUp() {
		app = (Zooog) RuntimeEnvironment.getApplication();
	}

	@Test
	public void categoriesShowCountsAndOpenTheirOrgs() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnGuest).performClick();
		MainActivity main = startNext(login, MainActivity.class);
		// The category tab is a child fragment that appears asynchronously, so the list is
		// re-fetched on every poll until four rows exist.
		waitUntil(() -> mainTypeList(main) != null && mainTypeList(main).getCount() == 4);
		// Each row reads name and count joined by a space; with the header skipped, four rows give
		// three categories.
		assertEquals("Restaurants 3|Entertainment 2|Hotels 1|", rows(mainTypeList(main), R.id.lblName, R.id.lblCount));

		// Position 2 is Entertainment, the second category after the header.
		click(mainTypeList(main), 2);
		OrgListActivity orgs = startNext(main, OrgListActivity.class);
		ListView list = loaded(orgs);
		assertEquals("Entertainment", orgs.getTitle().toString());
		assertEquals("Altai Cinema|Orkhon Bowling|", rows(list, R.id.lblName, 0));
	}

	@Test
	public void screensLeftWhileLoadingDropTheirLoad() throws Exception {
		// A paused executor holds every AsyncTask's background work until `runAll`, so each screen
		// is destroyed while its load is still pending.
		PausedExecutorService background = new PausedExecutorService();
		// Every AsyncTask started after this call runs on the paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnGuest).performClick();
		// The main screen is built and destroyed at once, so its category load is left pending
		// too.
		Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().destroy();
		Intent list = new Intent(app, OrgListActivity.class).putExtra("data_obj", HttpUtils.getMainTypeList().get(0));
		// `destroy().get()` keeps the destroyed activity so its views can be checked after the
		// held loads finish.
		OrgListActivity orgs = Robolectric.buildActivity(OrgListActivity.class, list).setup().destroy().get();
		Intent byId = new Intent(app, OrgDetailActivity.class).putExtra("Index", "3");
		OrgDetailActivity detail = Robolectric.buildActivity(OrgDetailActivity.class, byId).setup().destroy().get();
		// their loading dialogs go with them
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
		// Only now do the background loads run, long after their screens were destroyed.
		background.runAll();
		// Idling the main looper delivers the results that the loads post back.
		shadowOf(Looper.getMainLooper()).idle();
		// No adapter means the list screen ignored its late answer.
		assertNull(((ListView) orgs.findViewById(R.id.list)).getAdapter());
		// Zero tabs means the detail screen did not fill its pager from the late org.
		assertEquals(0, pager(detail).getAdapter().getCount());
	}

	@Test
	public void orgDetailByIdWithTheServerDownShowsNoTabs() throws Exception {
		// Stopping the server makes the by-id org load fail.
		backend.server.stop();
		Intent byId = new Intent(app, OrgDetailActivity.class).putExtra("Index", "3");
		OrgDetailActivity detail = Robolectric.buildActivity(OrgDetailActivity.class, byId).setup().get();
		// The loading dialog closing marks the end of the failed load.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, pager(detail).getAdapter().getCount());
	}

	@Test
	public void orgRowCallsAfterConfirming() throws Exception {
		OrgListActivity orgs = openOrgList();
		ListView list = loaded(orgs);
		// Position 1 is Tuul Grill House, whose phone number is 70111111.
		row(list, 1).findViewById(R.id.viewCall).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("70111111 " + orgs.getString(R.string.alert_call), shadowOf(dialog).getMessage().toString());
		// The call starts only after the positive button is clicked, not on the row tap.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running a frame lets the click's work post through the looper before the started
		// activity is read.
		frame();
		Intent call = shadowOf(orgs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:70111111"), call.getData());
	}

	@Test
	public void orgRowWishIsStoredForUser() throws Exception {
		// A logged-in user with id "1", so wish state is read and written for that user.
		app.user = HttpUtils.userValidate("test@zooog.mn", "secret");
		ListView list = loaded(openOrgList());
		View row = row(list, 1);
		// The image tag tracks wish state: "uf" is not wished, "f" is wished.
		assertEquals("uf", row.findViewById(R.id.imgWish).getTag());
		row.findViewById(R.id.viewWish).performClick();
		assertEquals("f", row.findViewById(R.id.imgWish).getTag());
		// The tag changes at once and the server write follows in the background, so the test
		// polls `getWish` for the org "1" record.
		waitUntil(() -> HttpUtils.getWish("1", "1", "0") != null);
		// scrolled off and back, the row still shows the wish
		list.getAdapter().getView(1, row, list);
		// After `getView` rebinds the row with itself as convertView, the tag still shows the
		// wish, so rebinding reads the stored state.
		assertEquals("f", row.findViewById(R.id.imgWish).getTag());

		// Steppe Cafe is wished in the seed: a tap drops it
		row = row(list, 2);
		assertEquals("f", row.findViewById(R.id.imgWish).getTag());
		row.findViewById(R.id.viewWish).performClick();
		assertEquals("uf", row.findViewById(R.id.imgWish).getTag());
		// The server record for org "2" disappears once the unwish is sent.
		waitUntil(() -> HttpUtils.getWish("1", "2", "0") == null);
	}

	@Test
	public void orgRowWishAsksGuestToLogIn() throws Exception {
		OrgListActivity orgs = openOrgList();
		row(loaded(orgs), 1).findViewById(R.id.viewWish).performClick();
		assertLoginAsked(orgs);
	}

	@Test
	public void orgRowWishAsksUserWithoutIdToLogIn() throws Exception {
		// A `User` with no id set, which must be treated like a guest.
		app.user = new User();
		OrgListActivity orgs = openOrgList();
		row(loaded(orgs), 1).findViewById(R.id.viewWish).performClick();
		// Here the dialog appears asynchronously, so it is polled for before `assertLoginAsked`.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertLoginAsked(orgs);
	}

	@Test
	public void orgRowWithoutPhotosShowsNoOtherPicture() throws Exception {
		ListView list = loaded(openOrgList());
		View row = row(list, 1);
		final ImageView image = (ImageView) row.findViewById(R.id.imgDetail);
		// Waits until the row's picture has replaced the `ic_stub` placeholder, so the reuse below
		// starts from a loaded image.
		waitUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_stub);
		// the row reused for Golden Horse Pub, which has no photos
		list.getAdapter().getView(3, row, list);
		// When the row is rebound for an org without photos, the placeholder must return instead
		// of keeping the previous org's picture.
		assertEquals(R.drawable.ic_stub, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void orgRowShareOffersThePictureOfTheRow() throws Exception {
		OrgListActivity orgs = openOrgList();
		View row = row(loaded(orgs), 1);
		// The share button offers the row itself as an image, so the row must already be laid out;
		// `row` ensures that.
		row.findViewById(R.id.imgShare).performClick();
		Intent chooser = shadowOf(orgs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tuul Grill House http://play.google.com/"));
		// The shared stream is a file URI, decoded straight from its path.
		Bitmap picture = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// Width and height are compared as one "WxH" string, so a mismatch in either shows both.
		assertEquals(row.getWidth() + "x" + row.getHeight(), picture.getWidth() + "x" + picture.getHeight());
	}

	@Test
	public void orgDetailByObjectAndById() throws Exception {
		OrgDetailActivity byObject = openDetail();
		// Opened with the `Org` object, the three tabs are present as soon as `openDetail`
		// returns.
		assertEquals(3, pager(byObject).getAdapter().getCount());
		String shown = shownText(byObject.getWindow().getDecorView());
		// Titles are checked as text anywhere on screen, so their order is not tested.
		for (int title : new int[] { R.string.infomation, R.string.review, R.string.location })
			assertTrue(shown.contains(byObject.getString(title)));
		assertTrue(shown.contains("Tuul Grill House"));

		// as search results and wishes open it
		Intent intent = new Intent(app, OrgDetailActivity.class).putExtra("Index", "3");
		// Opened by id "3" the org has to be fetched first, so its name is waited for.
		OrgDetailActivity byId = Robolectric.buildActivity(OrgDetailActivity.class, intent).setup().get();
		waitUntil(() -> shownText(byId.getWindow().getDecorView()).contains("Golden Horse Pub"));
		assertEquals(3, pager(byId).getAdapter().getCount());
	}

	@Test
	public void orgDetailTabsSurviveRecreation() throws Exception {
		ActivityController<OrgDetailActivity> controller = detailOfTuul();
		// Moving to tab 1 creates the reviews fragment before recreation, so its saved state
		// exists.
		pager(controller.get()).setCurrentItem(1);
		frame();
		// As on a rotation: the framework rebuilds the tabs from their saved state.
		OrgDetailActivity detail = controller.recreate().get();
		// After recreation each tab is found in the fragment manager by type, because the
		// framework rebuilt the instances.
		assertEquals("Tuul Grill House", ((TextView) find(detail, OrgInformationFragment.class).getView()
				.findViewById(R.id.lblName)).getText().toString());
		ListView reviews = (ListView) find(detail, OrgReviewFragment.class).getView().findViewById(R.id.list);
		// The recreated reviews tab loads again and must reach the two seeded reviews.
		waitUntil(() -> reviews.getCount() == 2);
		Fragment location = find(detail, OrgLocationFragment.class);
		// The location tab still shows its one marker after recreation.
		assertEquals(1, ((SupportMapFragment) location.getChildFragmentManager().findFragmentById(R.id.map))
				.getMap().getMarkers().size());
	}

	@Test
	public void reviewsReloadOutlivingTheScreenIsDropped() throws Exception {
		ActivityController<OrgDetailActivity> controller = detailOfTuul();
		ListView list = (ListView) find(controller.get(), OrgReviewFragment.class).getView().findViewById(R.id.list);
		// The first load must finish before the pull, so the pull starts a second load.
		waitUntil(() -> list.getCount() == 2);
		// The user pulls the list to reload it and leaves before the answer; then comes back.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500, 0));
		// The screen is destroyed while the reload is pending.
		controller.destroy();
		ListView again = (ListView) find(detailOfTuul().get(), OrgReviewFragment.class).getView().findViewById(R.id.list);
		// A fresh screen loads normally despite the dropped answer.
		waitUntil(() -> again.getCount() == 2);
	}

	@Test
	public void reviewsTabListsReviewsAndAsksGuestToLogIn() throws Exception {
		OrgDetailActivity detail = openDetail();
		pager(detail).setCurrentItem(1);
		frame();
		final ListView list = (ListView) tab(detail, 1).getView().findViewById(R.id.list);
		waitUntil(() -> list.getCount() == 2);
		// Only one row follows the header here, so each string holds a single entry.
		assertEquals("Bold|", rows(list, R.id.lblUsername, 0));
		assertEquals("Great khuushuur and friendly staff.|", rows(list, R.id.lblRateText, 0));

		// The camera action shows the login message as a plain alert, without the login-screen
		// button check.
		shadowOf(detail).clickMenuItem(R.id.action_camera);
		assertEquals(detail.getString(R.string.error_user_login_require),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The camera dialog is dismissed so that the review action's dialog becomes the latest
		// one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(detail).clickMenuItem(R.id.action_review);
		assertLoginAsked(detail);
	}

	@Test
	public void reviewRowOfAReviewWithoutUserShowsNoName() throws Exception {
		// A review with an empty user id is added to org "1" before the screen opens.
		HttpUtils.addReview("", "1", "Tasty", 5);
		OrgDetailActivity detail = openDetail();
		pager(detail).setCurrentItem(1);
		frame();
		final ListView list = (ListView) tab(detail, 1).getView().findViewById(R.id.list);
		// Three rows: header, the seeded review, and the one just added.
		waitUntil(() -> list.getCount() == 3);
		// Building row 2 first, then rebinding it for row 1, checks that a reused row's user name
		// is cleared.
		View row = list.getAdapter().getView(2, null, list);
		// Bold's row reused for the newer review, which has no user
		list.getAdapter().getView(1, row, list);
		// A review with no user shows an empty name instead of keeping the previous row's.
		assertEquals("", ((TextView) row.findViewById(R.id.lblUsername)).getText().toString());
	}

	@Test
	public void menusGridAndPager() throws Exception {
		OrgDetailActivity detail = openDetail();
		// The menu link sits on the information tab, index 0.
		tab(detail, 0).getView().findViewById(R.id.viewMenu).performClick();
		MenuListActivity menus = startNext(detail, MenuListActivity.class);
		AbsListView grid = (AbsListView) menus.findViewById(R.id.gridView);
		// A grid has no header, so `rows` starts at 0; the second id 0 reads one text per cell.
		assertEquals("Main dishes|Soups|Drinks|", rows(grid, R.id.text, 0));

		click(grid, 1);
		MenuDetailActivity pages = startNext(menus, MenuDetailActivity.class);
		// Tapping cell 1 opens the three-page pager at page 1.
		assertPageShown(pages, 3);
	}

	@Test
	public void menuAndPhotoPagersSurviveRecreation() throws Exception {
		// Org "1" carries the menus and photos both pagers read from "org_data".
		Org org = HttpUtils.getOrg("1", "");
		assertPageShown(Robolectric.buildActivity(MenuDetailActivity.class, new Intent(app, MenuDetailActivity.class)
				.putExtra("org_data", org).putExtra("Index", 1)).setup().recreate().get(), 3);
		assertPageShown(Robolectric.buildActivity(PhotoDetailActivity.class, new Intent(app, PhotoDetailActivity.class)
				.putExtra("org_data", org).putExtra("Index", 1)).setup().recreate().get(), 2);
	}

	@Test
	public void photosGridAndPager() throws Exception {
		OrgDetailActivity detail = openDetail();
		tab(detail, 0).getView().findViewById(R.id.viewImage).performClick();
		PhotoListActivity photos = startNext(detail, PhotoListActivity.class);
		AbsListView grid = (AbsListView) photos.findViewById(R.id.gridView);
		assertEquals(2, grid.getCount());

		click(grid, 1);
		PhotoDetailActivity pages = startNext(photos, PhotoDetailActivity.class);
		assertPageShown(pages, 2);
	}

	/** The Restaurants list, started as the categories tab starts it. */
	private OrgListActivity openOrgList() {
		// Index 0 is Restaurants, the first category.
		MainType restaurants = HttpUtils.getMainTypeList().get(0);
		Intent intent = new Intent(app, OrgListActivity.class).putExtra("data_obj", restaurants);
		return Robolectric.buildActivity(OrgListActivity.class, intent).setup().get();
	}

	/** Tuul Grill House, opened from the first row of the Restaurants list. */
	private OrgDetailActivity openDetail() throws Exception {
		OrgListActivity orgs = openOrgList();
		click(loaded(orgs), 1);
		OrgDetailActivity detail = startNext(orgs, OrgDetailActivity.class);
		waitUntil(() -> tab(detail, 0).getView() != null);
		return detail;
	}

	/** Tuul Grill House's detail screen, opened with the org as the org list opens it. */
	private ActivityController<OrgDetailActivity> detailOfTuul() throws Exception {
		// The org is passed as "org_data" instead of "Index", so no by-id fetch is needed.
		Intent intent = new Intent(app, OrgDetailActivity.class).putExtra("org_data", HttpUtils.getOrg("1", ""));
		ActivityController<OrgDetailActivity> controller = Robolectric.buildActivity(OrgDetailActivity.class, intent).setup();
		// Waits for the reviews fragment, which appears only after the pager adds it.
		waitUntil(() -> find(controller.get(), OrgReviewFragment.class) != null);
		return controller;
	}

	private static Fragment find(OrgDetailActivity detail, Class<?> type) {
		// Searches the activity's own fragment manager; pager tabs are added there.
		for (Fragment f : detail.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f;
		return null;
	}

	/**
	 * Returns null until the main fragment and its category tab with a view exist, which lets
	 * callers poll with it.
	 */
	private static ListView mainTypeList(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MainFragment)
				for (Fragment tab : f.getChildFragmentManager().getFragments())
					if (tab instanceof MainTypeFragment && tab.getView() != null)
						return (ListView) tab.getView().findViewById(R.id.list);
		return null;
	}

	/** The list once loaded and laid out (row 0 is the pull-to-refresh header). */
	private static ListView loaded(Activity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// `frame()` always returns true, so it runs a frame inside the condition; more than one
		// child means an org row, not just the header, is laid out.
		waitUntil(() -> list.getCount() > 1 && frame() && list.getChildCount() > 1);
		return list;
	}

	private static ViewPager pager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	private static Fragment tab(Activity activity, int position) {
		return ((FragmentPagerAdapter) pager(activity).getAdapter()).getItem(position);
	}

	/** The row on screen, scrolled to as the user would. */
	private static View row(ListView list, int position) {
		// Selecting scrolls the row into view, and the frame lays it out.
		list.setSelection(position);
		frame();
		// Converts the adapter position to a child index: position 2 with first visible 1 is child
		// 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void click(AbsListView list, int position) {
		// The item id comes from the list, so listeners get the same id a real tap would give.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** "first second|" for each row past the header. */
	private static String rows(AbsListView list, int first, int second) {
		// `ListView` headers are skipped; grids have none, so `from` is 0 for them.
		int from = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		StringBuilder text = new StringBuilder();
		for (int i = from; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			text.append(((TextView) row.findViewById(first)).getText());
			// A second id of 0 means one text per row.
			if (second != 0)
				text.append(' ').append(((TextView) row.findViewById(second)).getText());
			text.append('|');
		}
		return text.toString();
	}

	/** The pager opens at the tapped cell and that page's picture loads from the server. */
	private static void assertPageShown(Activity activity, int count) throws Exception {
		ViewPager pager = pager(activity);
		assertEquals(count, pager.getAdapter().getCount());
		// Page 1 was tapped in every caller, so the pager must open there.
		assertEquals(1, pager.getCurrentItem());
		// `instantiateItem` gets the page fragment, and `finishUpdate` commits its transaction, so
		// the fragment has a view to read.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
		pager.getAdapter().finishUpdate(pager);
		final ImageView image = (ImageView) page.getView().findViewById(R.id.image);
		// The picture arrives from the server asynchronously.
		waitUntil(() -> image.getDrawable() != null);
		// A hidden `imgEmpty` shows the page did not fall back to the empty state.
		assertEquals(View.GONE, page.getView().findViewById(R.id.imgEmpty).getVisibility());
	}

	/** The login dialog; its button logs out and opens the login screen in place of this one. */
	private void assertLoginAsked(Activity activity) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.error_user_login_require), shadowOf(dialog).getMessage().toString());
		// The positive button logs the user out and starts the login screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frame();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The calling screen finishes so the login screen replaces it.
		assertTrue(activity.isFinishing());
	}

	/** Runs the main looper past the next frame (layout runs there). */
	private static boolean frame() {
		// 20 ms of looper time is enough for the next frame, where layout and posted clicks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Always true, so it can be chained inside `waitUntil` conditions.
		return true;
	}
}
