/*
 * Helpers shared by the Robolectric tests. A JUnit rule starts a stub server for each test and
 * points HttpUtils at it. waitUntil runs the main looper until a condition holds. startNext turns
 * an activity's last started intent into the next activity, and shownText collects the visible
 * text under a view. Tests chain startNext to follow screens and compare against shownText's
 * newline-joined output.
 */
package mn.greenlink.zooog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import mn.greenlink.zooog.utils.HttpUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import stub.keystore.AndroidCAStoreProvider;
import stub.server.StubServer;

/** Shared steps of the tests and the start command. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts a fresh stand-in backend and points the app at it. */
	public static StubServer startBackend() {
		AndroidCAStoreProvider.install();
		StubServer server = StubServer.start(0);
		HttpUtils.setServerUrl(server.apiUrl());
		return server;
	}

	/** A fresh stand-in backend around each test, with the app pointed at it. */
	public static class Backend extends ExternalResource {
		public StubServer server;

		@Override
		protected void before() {
			server = startBackend();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds: background tasks post their results there. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds and checks about every 20 ms. The looper is idled before each
		// check so posted results arrive first.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Starts the activity that the given one started last, as the system would. */
	public static <T extends Activity> T startNext(Activity from, Class<T> type) {
		// Takes and removes the recorded intent, which is null if nothing was started; the next
		// line then throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the shown text views under a view, one a line. */
	public static String shownText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// A view that is not VISIBLE skips its whole subtree, and empty text views add no line:
		// visible "A", invisible "B" and visible "C" give "A\nC\n".
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
