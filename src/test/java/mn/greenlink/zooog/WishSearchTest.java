/*
 * Runs search, search results, the wishes screen and some HttpUtils calls against the stub server
 * that the Backend rule starts for each test. Screens fill their views from background work that
 * posts to the main looper, so each test waits with waitUntil before asserting. row() scrolls a
 * list until the wanted row is laid out before its view is read or clicked. The counts, names and
 * ids asserted are those the stub server serves.
 */
package mn.greenlink.zooog;

import static mn.greenlink.zooog.TestSupport.shownText;
import static mn.greenlink.zooog.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mn.greenlink.zooog.activity.EventDetailActivity;
import mn.greenlink.zooog.activity.OrgDetailActivity;
import mn.greenlink.zooog.activity.SearchActivity;
import mn.greenlink.zooog.activity.SearchResultActivity;
import mn.greenlink.zooog.activity.WishActivity;
import mn.greenlink.zooog.object.OrgPhoto;
import mn.greenlink.zooog.object.Wish;
import mn.greenlink.zooog.object.WishGroup;
import mn.greenlink.zooog.utils.HttpUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Search and its results, the wishes screen, and the HttpUtils calls no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class WishSearchTest {

	@Rule
	public final TestSupport.Backend backend = new TestSupport.Backend();
	private Zooog app;

	@Before
	public void setUp() {
		app = (Zooog) RuntimeEnvironment.getApplication();
	}

	/** Taps the checklist row with the given name. */
	private static void tap(Activity activity, int groupId, String name) {
		ViewGroup group = (ViewGroup) activity.findViewById(groupId);
		for (int i = 0; i < group.getChildCount(); i++) {
			View row = group.getChildAt(i);
			// Every child must have a TextView with id text; a row without one throws
			// NullPointerException.
			if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Scrolls the list to the row at the position and returns its view. */
	private static View row(final ListView list, final int position) throws Exception {
		list.setSelection(position);
		// Waits until the row is laid out, with first visible ≤ position < first visible + child
		// count. For example, first visible 1 with 3 children covers positions 1 to 3, and
		// position 2 is child 1.
		waitUntil(() -> position - list.getFirstVisiblePosition() < list.getChildCount()
				&& list.getFirstVisiblePosition() <= position);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void searchSendsCheckedItemsAndNameThenOpensOrg() throws Exception {
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(app, SearchActivity.class)).setup().get();
		// The wait is on the national checklist reaching 4 rows; the type and filter counts are
		// checked right after it.
		waitUntil(() -> ((ViewGroup) search.findViewById(R.id.viewNational)).getChildCount() == 4);
		assertEquals(6, ((ViewGroup) search.findViewById(R.id.viewType)).getChildCount());
		assertEquals(5, ((ViewGroup) search.findViewById(R.id.viewFilter)).getChildCount());
		tap(search, R.id.viewType, "Restaurant");
		tap(search, R.id.viewFilter, "Card payment");
		tap(search, R.id.viewNational, "Mongolian");
		// Korean checked and unchecked again: it would add the Golden Horse Pub.
		tap(search, R.id.viewNational, "Korean");
		tap(search, R.id.viewNational, "Korean");
		((EditText) search.findViewById(R.id.txtSearch)).setText("e");
		search.findViewById(R.id.btnSearch).performClick();

		final SearchResultActivity result = TestSupport.startNext(search, SearchResultActivity.class);
		final TextView info = (TextView) result.findViewById(R.id.txtResultInfo);
		waitUntil(() -> info.getText().length() > 0);
		// The find_result text is followed directly by the count, 2.
		assertEquals(app.getString(R.string.find_result) + 2, info.getText().toString());
		ListView list = (ListView) result.findViewById(R.id.list);
		// The two matches sit at positions 1 and 2, so the results start at position 1.
		assertTrue(shownText(row(list, 1)).startsWith("Tuul Grill House\n"));
		View row = row(list, 2);
		assertTrue(shownText(row).startsWith("Sunrise Hotel\n"));
		list.performItemClick(row, 2, 2);
		Intent next = shadowOf(result).getNextStartedActivity();
		assertEquals(OrgDetailActivity.class.getName(), next.getComponent().getClassName());
		// The click passes the org id as the string extra "Index"; Sunrise Hotel is org 6.
		assertEquals("6", next.getStringExtra("Index"));
	}

	@Test
	public void wishesGroupedByTypeOpenOrgOrEvent() throws Exception {
		// Logs in against the stub server on the test thread and sets app.user before the wishes
		// screen is built.
		app.user = HttpUtils.userValidate("test@zooog.mn", "secret");
		WishActivity activity = Robolectric.buildActivity(WishActivity.class,
				new Intent(app, WishActivity.class)).setup().get();
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
		waitUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// The first group shows open; the user opens the second.
		int second = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
		// Flat position 2 means group 0 starts expanded with one child: group 0 at 0, its child at
		// 1, group 1 at 2.
		assertEquals(2, second);
		// Clicking the group 1 header expands it; row(list, 3) then waits until its first child is
		// laid out.
		list.performItemClick(row(list, second), second, 1);
		row(list, 3);
		String shown = shownText(list);
		assertTrue(shown, shown.contains(app.getString(R.string.location) + "\nSteppe Cafe\n"));
		assertTrue(shown, shown.contains(app.getString(R.string.events) + "\nThroat Singing Night\n"));

		for (int g = 0; g < 2; g++) {
			// Clicks child 0 of each group. A group type of "0" marks orgs, which open
			// OrgDetailActivity; any other type opens EventDetailActivity.
			int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
			list.performItemClick(row(list, position), position, 0);
			Intent next = shadowOf(activity).getNextStartedActivity();
			boolean org = "0".equals(((WishGroup) list.getExpandableListAdapter().getGroup(g)).type);
			assertEquals((org ? OrgDetailActivity.class : EventDetailActivity.class).getName(),
					next.getComponent().getClassName());
			// The org wish carries id 2 and the event wish id 1.
			assertEquals(org ? "2" : "1", next.getStringExtra("Index"));
		}
	}

	@Test
	public void imagesWishAndRateCallsReturnStoredData() {
		List<OrgPhoto> photos = HttpUtils.getOrgImageByUserId("2");
		assertEquals(4, photos.size());
		String root = HttpUtils.getServerUrl().replace("/zooog", "/");
		for (OrgPhoto photo : photos) {
			assertEquals("2", photo.UserId);
			assertEquals(root + "images/org.png", photo.ImageUrl);
		}

		// The second argument comes back as OrgId and the third as Type. Org 2 is stored already;
		// org 3 appears only after addWish.
		Wish wish = HttpUtils.getWish("1", "2", "0");
		assertEquals("2", wish.OrgId);
		assertEquals("0", wish.Type);
		assertNull(HttpUtils.getWish("1", "3", "0"));
		HttpUtils.addWish("1", "3", "0");
		assertEquals("3", HttpUtils.getWish("1", "3", "0").OrgId);

		// Rate comes back as a string: the int 5 given to addRate reads back as "5".
		assertEquals("3", HttpUtils.getRate("1", "2").Rate);
		assertNull(HttpUtils.getRate("1", "4"));
		HttpUtils.addRate("1", "4", 5);
		assertEquals("5", HttpUtils.getRate("1", "4").Rate);
	}

	@Test
	public void wishAndOrgLookupsGiveNothingWhenServerIsDown() {
		// With the server stopped, both lookups give null rather than throwing.
		backend.server.stop();
		assertNull(HttpUtils.getWish("1", "2", "0"));
		assertNull(HttpUtils.getOrg("1", "1"));
	}
}
