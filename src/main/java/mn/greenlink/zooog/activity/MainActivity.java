/*
 * Main screen that hosts a left navigation drawer and a content frame. Each drawer row carries a
 * command code, and selectItem turns that code into an action: starting one of several activities,
 * opening a share chooser, asking to quit with logout, or, for any other code, putting a
 * MainFragment in the content frame. An ActionBarDrawerToggle ties the drawer to the action bar's
 * home button and title, and must be synced after creation and on configuration changes. On
 * creation it also asks Google+ for the connected people of the application's shared API client
 * and logs their display names, and pressing Back at the task root asks before closing.
 */
package mn.greenlink.zooog.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.adapter.DrawerListAdapter;
import mn.greenlink.zooog.object.ImageTextListItem;
import mn.greenlink.zooog.utils.Connectivity;
import mn.greenlink.zooog.utils.Utils;

public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";

	private CharSequence mTitle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private RelativeLayout mRelativeDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	private ImageView imgNotif;
	private Button btnNotifCount;

	private DrawerListAdapter mAdapter;
	/**
	 * Application object cast to Zooog; it holds the shared Google API client and the logout call
	 * used by the drawer's close item.
	 */
	private Zooog application = null;
	private Handler handler = new Handler();
	private CharSequence mDrawerTitle;
	private int notifCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		application = (Zooog) getApplication();
		initDatabase();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setIcon(R.drawable.ic_app_icon);
			actionBar.setDisplayOptions(
					ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
							| ActionBar.DISPLAY_SHOW_CUSTOM);
		}

		// Both titles start as the activity title; the drawer callbacks set one or the other when
		// the drawer closes or opens.
		mTitle = mDrawerTitle = getTitle();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mRelativeDrawer = (RelativeLayout) findViewById(R.id.relativeDrawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// The third argument of each item is the command that selectItem switches on, and it is
		// not the row index: the rows carry 0, 1, 2, 3, 5, 6, 4, 7, so the fifth row (position 4)
		// has command 5 and opens the contact screen, while the seventh row (position 6) has
		// command 4 and opens the about screen.
		List<ImageTextListItem> list = new ArrayList<ImageTextListItem>();
		list.add(new ImageTextListItem(R.drawable.ic_about,
				R.string.profile, 0));
		list.add(new ImageTextListItem(R.drawable.ic_menu_fav,
				R.string.my_favourite, 1));

		list.add(new ImageTextListItem(R.drawable.ic_service,
				R.string.service_info, 2));

		list.add(new ImageTextListItem(R.drawable.ic_share,
				R.string.share, 3));
		list.add(new ImageTextListItem(R.drawable.ic_contact,
				R.string.contact, 5));
		list.add(new ImageTextListItem(R.drawable.ic_settings,
				R.string.setting, 6));
		list.add(new ImageTextListItem(R.drawable.ic_about,
				R.string.about_us, 4));
		list.add(new ImageTextListItem(R.drawable.ic_menu_close,
				R.string.close, 7));

		mAdapter = new DrawerListAdapter(this, list);

		// Set the adapter for the list view
		mDrawerList.setAdapter(mAdapter);
		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Lets the home button act as the drawer toggle; onOptionsItemSelected hands the press to
		// mDrawerToggle.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// A negative position skips the adapter lookup and leaves command at -1, so the default
		// case puts the main fragment into the content frame.
		selectItem(-1);

		if (savedInstanceState == null) {
			selectItem(-1);
		}

		if (Connectivity.checkForInternetConnection(getApplicationContext()))
			LoadData();
		else {
			Connectivity.showErrorToast(getApplicationContext());
		}
		
		// The request runs asynchronously on the application's Google API client; the callback
		// only gathers the display names into a local list and logs them.
		Plus.PeopleApi.loadConnected(application.mGoogleApiClient)
        .setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
            @Override
            public void onResult(People.LoadPeopleResult peopleData) {
            	Utils.log(TAG, "People.LoadPeopleResult " + peopleData);
                                ArrayList<String> mListItems = new ArrayList<String>();
                                PersonBuffer personBuffer = peopleData.getPersonBuffer();
                                // The buffer is closed in finally so its data is released even if
                                // reading a person throws.
                                try {
                                        int count = personBuffer.getCount();
                                        for (int i = 0; i < count; i++) {
                                        	String name = personBuffer.get(i).getDisplayName();
                                        	mListItems.add(name);
                                        	Utils.log(TAG, "username " + name);
                                        }
                                } finally {
                                        personBuffer.close();
                                }
            }
        });

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	/**
	 * Every item goes to the drawer toggle, which handles only the home button; no item is passed
	 * to super here, so the toggle's answer is returned as is.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Utils.log(TAG, "onOptionsItemSelected");

		return mDrawerToggle.onOptionsItemSelected(item);

	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			selectItem(position);
		}
	}

	/**
	 * Maps a drawer row to its action by the row's command code, not by its position. Codes 0, 1,
	 * 2, 4, 5 and 6 start activities, 3 shares a store link for this package as plain text, 7 asks
	 * before logging out, and anything else (including position -1) shows the main fragment. Only
	 * the default case builds a fragment, so the other cases leave the content frame as it is; in
	 * every case the row is marked checked and the drawer closes.
	 */
	private void selectItem(int position) {

		Fragment fragment = null;
		int command = -1;
		if (position >= 0) {

			ImageTextListItem selectedItem = mAdapter
					.getItem(position);

			command = selectedItem.getCommand();
		}

		switch (command) {

		case 0:
			startActivity(new Intent(getApplicationContext(),
					ProfileActivity.class));
			break;
		case 1:
			startActivity(new Intent(getApplicationContext(),
					WishActivity.class));
			break;
		case 2:
			startActivity(new Intent(getApplicationContext(),
					ServiceActivity.class));
			break;
		case 3:

			final String appPackageName = getPackageName();

			Utils.log(TAG, "appPackageName "+appPackageName);

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// With this flag, resetting the task from the launcher clears the share target and
			// anything above it from this task.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			sendIntent.setType("text/plain");
			// The link is built from getPackageName(), so it follows whatever package the app is
			// installed under.
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					"http://play.google.com/store/apps/details?id="
							+ appPackageName);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Зооог Апп");
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.share)));
			break;
		case 4:
			startActivity(new Intent(getApplicationContext(),
					AboutActivity.class));
			break;
		case 5:
			startActivity(new Intent(getApplicationContext(),
					ContactActivity.class));
			break;
		case 6:
			startActivity(new Intent(getApplicationContext(),
					SettingsActivity.class));
			break;
		// Logout runs only when the user confirms the quit dialog; No keeps the session.
		case 7:
             
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_app_icon_small)
			.setTitle(
					R.string.quit)
			.setMessage(R.string.really_quit)
			.setPositiveButton(
					R.string.alert_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							((Zooog) getApplication()).Logout();
							finish();
						}
					})
			.setNegativeButton(R.string.alert_no, null)
			.show();
			
			break;
			
		default:
			fragment = new MainFragment();
			break;
		}

		// replace drops any fragment already in content_frame, so choosing the default case again
		// does not stack fragments.
		if (fragment != null) {

			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}

		// The row is marked checked and the drawer closed whether or not anything was launched.
		mDrawerList.setItemChecked(position, true);

		mDrawerLayout.closeDrawer(mRelativeDrawer);
	}

	/**
	 * syncState runs after the state is restored so the drawer indicator matches whether the
	 * drawer is open.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		mDrawerToggle.syncState();
	}

	/**
	 * Forwards the new configuration so the toggle can refresh its indicator.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void LoadData() {

	}

	/**
	 * Reassigns the same application reference that onCreate already set.
	 */
	public void initDatabase() {
		application = (Zooog) getApplication();
	}

	/**
	 * Back at the task root shows a quit dialog whose Yes only finishes the activity, unlike the
	 * drawer's close item, which also logs out. Returning true consumes the key so the activity
	 * stays open until the user answers; any other key, or Back when other activities lie below,
	 * goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean response = false;

		Utils.log("---"," onKeyDown "+keyCode + " isTaskRoot() "+isTaskRoot());

		if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_app_icon_small)
					.setTitle(R.string.quit)
					.setMessage(R.string.really_quit)
					.setPositiveButton(R.string.alert_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setNegativeButton(R.string.alert_no, null)
					.show();

			response = true;
		} else {
			response = super.onKeyDown(keyCode, event);
		}

		return response;
	}
}
