/*
 * A runnable test that walks through the app's first screens instead of asserting. It starts the
 * backend itself, shows the login screen, enters as a guest to list the drawer rows, then logs in
 * with the local test account and waits for the main list to fill. show prints each screen's text
 * and saves a picture of it.
 */
package mn.greenlink.zooog;

import static mn.greenlink.zooog.TestSupport.shownText;
import static mn.greenlink.zooog.TestSupport.startNext;
import static mn.greenlink.zooog.TestSupport.waitUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import mn.greenlink.zooog.activity.LocalLoginActivity;
import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * The start command (see README): runs the app in its host, Robolectric, against the stand-in
 * backend, prints what its first screens show and saves each as a PNG in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = TestSupport.startBackend();
		// The server stops in finally, so a failing step still releases it.
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			show("login", login);

			login.findViewById(R.id.btnGuest).performClick();
			MainActivity main = startNext(login, MainActivity.class);
			show("main (guest)", main);
			ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
			StringBuilder entries = new StringBuilder();
			for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
				// getView with no recycled row inflates each entry fresh, so every row is read
				// without scrolling the drawer.
				View row = drawer.getAdapter().getView(i, null, drawer);
				entries.append(shownText(row).trim()).append(" | ");
			}
			System.out.println("== drawer: " + entries);

			login.findViewById(R.id.btnLocalLogin).performClick();
			LocalLoginActivity local = startNext(login, LocalLoginActivity.class);
			((EditText) local.findViewById(R.id.txtUsername)).setText("test@zooog.mn");
			((EditText) local.findViewById(R.id.txtPassword)).setText("secret");
			local.findViewById(R.id.btnLogin).performClick();
			waitUntil(() -> org.robolectric.Shadows.shadowOf(local).peekNextStartedActivity() != null);
			final MainActivity user = startNext(local, MainActivity.class);
			// The list counts as loaded once it holds more than one row, and the screen is shown
			// only after that.
			waitUntil(() -> ((ListView) user.findViewById(R.id.list)).getAdapter().getCount() > 1);
			show("main (test@zooog.mn)", user);
		} finally {
			server.stop();
		}
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " ==\n" + shownText(root));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Native graphics mode makes this drawing produce real pixels; the decor view must already
		// be laid out with a size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Each run of characters other than lowercase letters becomes one underscore, so main
		// (guest) is saved as main_guest_.png.
		File file = new File(dir, name.replaceAll("[^a-z]+", "_") + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(screenshot: " + file + ")");
	}
}
