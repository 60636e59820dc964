/*
 * Robolectric tests for the map screens, the nearby-places tab and photo upload, each run against
 * the `TestSupport.Backend` server and driven through real activities and fragments. Map tests
 * open a detail screen, reach its `SupportMapFragment` and pass the map to `checkMap`, which
 * checks the single marker, the camera target and the map-type toggle. Nearby tests feed fixes
 * through the shadow `LocationManager`, enter as a guest and read the `LocationNearFragment` list.
 * Upload tests walk from the photo list through the picker and crop screens to the server, or stop
 * the server to force a failure.
 */
package mn.greenlink.zooog;

import static mn.greenlink.zooog.TestSupport.startNext;
import static mn.greenlink.zooog.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import mn.greenlink.zooog.activity.EventDetailActivity;
import mn.greenlink.zooog.activity.LocationNearFragment;
import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.activity.MainActivity;
import mn.greenlink.zooog.activity.OrgDetailActivity;
import mn.greenlink.zooog.activity.OrgLocationFragment;
import mn.greenlink.zooog.activity.PhotoListActivity;
import mn.greenlink.zooog.activity.UploadPhotoActivity;
import mn.greenlink.zooog.activity.UploadPhotoCropActivity;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.utils.HttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;


/** Maps (org location tab, event detail), the nearby tab and the photo upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsUploadTest {

	/**
	 * Gives each test its own backend; `backend.server.stop()` in the failure test works on this
	 * instance, so it cannot affect other tests.
	 */
	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend();

	@Test
	public void orgLocationTabMarksOrgAndTogglesMapType() throws Exception {
		// Opens the detail screen by id ("Index" = "1"), so the org is fetched and the tabs only
		// appear once that load finishes.
		OrgDetailActivity detail = Robolectric.buildActivity(OrgDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrgDetailActivity.class).putExtra("Index", "1")).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// Three tabs means the org has loaded; before that the adapter count is lower and
		// `setCurrentItem(2)` would have no location tab to select.
		waitUntil(() -> pager.getAdapter().getCount() == 3);
		pager.setCurrentItem(2);
		// The location fragment is only added after paging to it and letting the fragment manager
		// run, so the test polls for it rather than reading it at once.
		waitUntil(() -> find(detail.getSupportFragmentManager().getFragments(), OrgLocationFragment.class) != null);
		Fragment tab = find(detail.getSupportFragmentManager().getFragments(), OrgLocationFragment.class);
		// `getMap()` is read straight from the child `SupportMapFragment` identified by
		// `R.id.map`.
		GoogleMap map = ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		checkMap(map, tab.getView().findViewById(R.id.btnMapType), 47.9192, 106.9172, "Tuul Grill House",
				"Peace Avenue 10, Ulaanbaatar");
	}

	@Test
	public void eventDetailMarksEventAndTogglesMapType() throws Exception {
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("Index", "2")).setup().get();
		SupportMapFragment mapFragment = (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map);
		// The event is loaded by id "2" in the background; the marker only appears once that
		// answer arrives, so `checkMap` must wait for it.
		waitUntil(() -> !mapFragment.getMap().getMarkers().isEmpty());
		checkMap(mapFragment.getMap(), detail.findViewById(R.id.btnMapType), 47.9130, 106.9320, "Film Week",
				"Chinggis Avenue 15, Ulaanbaatar");
	}

	@Test
	public void nearbyListsOrgsInRangeAndOpensTappedOne() throws Exception {
		// The fix has no accuracy set and the current time, so it counts as fresh when the nearby
		// tab asks for a location.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.9188);
		here.setLongitude(106.9179);
		here.setTime(System.currentTimeMillis());
		// The location is simulated before the activity starts, so the tab finds a last known fix
		// as soon as it starts listening.
		locationManager().simulateLocation(here);

		MainActivity main = enterAsGuest();
		// With providers enabled, no location-settings dialog may appear; contrast
		// `nearbyAsksForLocationSettingsWhenProvidersAreOff`.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		final ListView list = (ListView) nearbyTab(main).getView().findViewById(R.id.list);
		// More than one row means at least one org besides the pull header has arrived.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Row 0 is the pull header; the orgs within 100 m follow, nearest first.
		assertEquals(3, list.getAdapter().getCount());
		assertRow(list, 1, "Steppe Cafe", "45 m");
		assertRow(list, 2, "Tuul Grill House", "69 m");

		// Position 1 is the first org row, because row 0 is the header; the id argument 0 is not
		// read by this assertion.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(OrgDetailActivity.class.getName(), open.getComponent().getClassName());
		// The tapped row carries the whole `Org` under "org_data"; Steppe Cafe, the nearest, has
		// id "2".
		assertEquals("2", ((Org) open.getSerializableExtra("org_data")).Id);
	}

	@Test
	public void nearbyReloadsWhenTheUserMoves() throws Exception {
		// Time 60000 ms goes in as 60000 × 1,000,000 ns of elapsed realtime; see `fix`.
		locationManager().simulateLocation(fix(47.9188, 106.9179, 60000));
		final ListView list = (ListView) nearbyTab(enterAsGuest()).getView().findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// A newer fix, as accurate as the last one, across town by the cinema.
		locationManager().simulateLocation(fix(47.9134, 106.9320, 120000));
		// The second fix is 60 s newer with the same 20 m accuracy, so the tab reloads, and only
		// one org row plus the header remains.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertRow(list, 1, "Altai Cinema", "44 m");
	}

	@Test
	public void nearbyLoadOutlivingTheScreenIsDropped() throws Exception {
		// Built by hand rather than through `enterAsGuest`, so the test keeps the
		// `ActivityController` it needs to destroy the screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnGuest).performClick();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		// A first fix starts a load; the screen is gone before the answer. The next visit works.
		((LocationNearFragment) nearbyTab(main.get())).onLocationChanged(fix(47.9188, 106.9179, 60000));
		// Destroying the activity while the load is pending is the case under test; the pending
		// answer must not touch the dead screen.
		main.destroy();
		// Same fix as before, so the new visit's results come from an identical location.
		locationManager().simulateLocation(fix(47.9188, 106.9179, 60000));
		final ListView list = (ListView) nearbyTab(enterAsGuest()).getView().findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}

	@Test
	public void nearbyAsksForLocationSettingsWhenProvidersAreOff() throws Exception {
		// With both GPS and network providers off, the tab cannot obtain a fix.
		locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = enterAsGuest();
		nearbyTab(main);
		// The dialog is expected synchronously once the nearby tab is found, with no wait.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals(main.getString(R.string.error_gps), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void uploadPhotoCropsAndPostsToOrg() throws Exception {
		// Org "3" starts with no photos, so after the upload exactly one photo proves the post
		// went through.
		Org org = HttpUtils.getOrg("3", "");
		assertTrue(org.photoList == null || org.photoList.isEmpty());
		PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class).putExtra("org_data", org)).setup().get();
		shadowOf(photos).clickMenuItem(R.id.action_photo_add);
		UploadPhotoActivity upload = startNext(photos, UploadPhotoActivity.class);

		// The picker is asked for an image; it answers with a 60x40 picture file.
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The picture lives in the upload screen's cache dir and is returned as a `file:` URI, as
		// a picker would return it.
		File picture = new File(upload.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering `RESULT_OK` with the URI hands the picture on to the crop screen, and the
		// upload screen finishes itself.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(upload.isFinishing());
		UploadPhotoCropActivity crop = startNext(upload, UploadPhotoCropActivity.class);

		// Crop then rotate runs both editing paths before confirming; the assertion after the
		// upload checks that the stored image is square.
		crop.findViewById(R.id.btnCrop).performClick();
		crop.findViewById(R.id.btnRotate).performClick();
		// A guest is asked to log in and nothing is posted.
		shadowOf(crop).clickMenuItem(R.id.action_confirm);
		// The toast is the only sign that the guest path was taken; `crop` stays open for the
		// second confirm.
		assertEquals(crop.getString(R.string.error_user_login_require), ShadowToast.getTextOfLatestToast());

		((Zooog) crop.getApplication()).user = HttpUtils.userValidate("test@zooog.mn", "secret");
		// The same crop screen is confirmed again, now with a logged-in user set on the
		// application.
		shadowOf(crop).clickMenuItem(R.id.action_confirm);
		// The upload runs in the background; the screen finishes only on success.
		waitUntil(() -> crop.isFinishing());
		assertEquals(crop.getString(R.string.image_upload_suc), ShadowToast.getTextOfLatestToast());

		// The org's photos now hold the cropped, square picture.
		org = HttpUtils.getOrg("3", "");
		assertEquals(1, org.photoList.size());
		Bitmap stored;
		// Reads the stored photo back from the URL the server reports for it.
		try (InputStream in = new URL(org.photoList.get(0).ImageUrl).openStream()) {
			stored = BitmapFactory.decodeStream(in);
		}
		// A 60x40 picture cropped and rotated comes back 40x40, so the square's side equals the
		// shorter edge.
		assertEquals(40, stored.getWidth());
		assertEquals(40, stored.getHeight());
	}

	@Test
	public void uploadFailureIsReportedAndKeepsTheCropScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File picture = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		((Zooog) app).user = HttpUtils.userValidate("test@zooog.mn", "secret");
		UploadPhotoCropActivity crop = Robolectric.buildActivity(UploadPhotoCropActivity.class, new Intent(app, UploadPhotoCropActivity.class)
				.putExtra("image_uri", Uri.fromFile(picture).toString()).putExtra("org_data", HttpUtils.getOrg("3", ""))).setup().get();
		// The network is gone when the user confirms.
		backend.server.stop();
		shadowOf(crop).clickMenuItem(R.id.action_confirm);
		// Polls for any toast, since the failed post is reported asynchronously.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(crop.getString(R.string.error_image_upload), ShadowToast.getTextOfLatestToast());
		// On failure the crop screen stays open, so the user can retry without picking the picture
		// again.
		assertFalse(crop.isFinishing());
	}

	/**
	 * Shared by both map screens, which must show one marker for the place with the camera centred
	 * on it.
	 */
	private static void checkMap(GoogleMap map, View btnMapType, double lat, double lon, String title, String address) {
		List<Marker> markers = map.getMarkers();
		assertEquals(1, markers.size());
		// A tolerance of 1e-6 degrees accepts coordinates that have passed through float or text
		// conversion.
		assertEquals(lat, markers.get(0).getPosition().latitude, 1e-6);
		assertEquals(lon, markers.get(0).getPosition().longitude, 1e-6);
		assertEquals(title, markers.get(0).getTitle());
		assertEquals(address, markers.get(0).getSnippet());
		assertEquals(lat, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(lon, map.getCameraPosition().target.longitude, 1e-6);

		// Each click flips between normal and satellite, so two clicks return to
		// `MAP_TYPE_NORMAL`.
		btnMapType.performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		btnMapType.performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
	}

	private static void assertRow(ListView list, int position, String name, String distance) {
		// A fresh view is built for the row (no convertView), so the check does not depend on
		// scrolling.
		View row = list.getAdapter().getView(position, null, list);
		String shown = TestSupport.shownText(row);
		assertTrue(shown, shown.contains(name));
		assertTrue(shown, shown.contains(distance));
	}

	/** A GPS fix 20 m accurate at the given time (ms). */
	private static Location fix(double lat, double lon, long time) {
		// Time is in milliseconds; the elapsed-realtime field is set to the same instant in
		// nanoseconds (×1,000,000), so a later `time` gives a later fix on both clocks.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(20);
		l.setTime(time);
		// For example, 120000 ms becomes 120,000,000,000 ns.
		l.setElapsedRealtimeNanos(time * 1000000);
		return l;
	}

	/**
	 * Every call returns the shadow of the application's one `LocationManager`, so fixes and
	 * provider states set here are seen by the app.
	 */
	private static ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * The guest button leaves `user` unset on the application, which the upload and wish tests
	 * rely on for their login prompts.
	 */
	private static MainActivity enterAsGuest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnGuest).performClick();
		return startNext(login, MainActivity.class);
	}

	private static Fragment nearbyTab(MainActivity main) throws Exception {
		// The main screen adds its content fragment asynchronously, so it is polled for before
		// use.
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
		Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The nearby tab is a child of the content fragment, not of the activity's own fragment
		// manager.
		waitUntil(() -> find(content.getChildFragmentManager().getFragments(), LocationNearFragment.class) != null);
		return find(content.getChildFragmentManager().getFragments(), LocationNearFragment.class);
	}

	/**
	 * Returns the first fragment of the given type, or null; the check guards against
	 * `getFragments()` returning null before any fragment has been added.
	 */
	private static Fragment find(List<Fragment> fragments, Class<?> type) {
		if (fragments != null)
			for (Fragment f : fragments)
				if (type.isInstance(f))
					return f;
		return null;
	}
}
