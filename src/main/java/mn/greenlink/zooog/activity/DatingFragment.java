/*
 * Drives a screen with two circular progress controls: when the first finishes animating it picks
 * a random person from a list and shows their name and picture, and when the second finishes it
 * fetches a random organisation on a background task and shows its name and first photo. The
 * person list comes either from the device contacts or from a list held on the application object,
 * which onResult fills from a Google people query started in onStart. The share menu item saves
 * the main view as an image and sends it through a Google+ share intent, a Facebook photo share
 * dialog or a generic chooser, depending on application.loginType. The Facebook UiLifecycleHelper
 * has to receive every lifecycle call and activity result so that session changes reach
 * onSessionStateChange, which resumes a pending publish once new permissions arrive.
 */
package mn.greenlink.zooog.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.control.AnimateFirstDisplayListener;
import mn.greenlink.zooog.control.CircularProgressBar;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.TaggableFriend;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

/**
 * Acts as its own Google people-load callback and connection listener; only onResult does any
 * work, and the three connection callbacks have empty bodies.
 */
public class DatingFragment extends Fragment implements ResultCallback<People.LoadPeopleResult>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "DatingFragment";
	private ImageView imgWho;
	private TextView lblWho;
	private TextView lblWhere;
	private CircularProgressBar prograssWho;
	private CircularProgressBar prograssWhere;
	private View viewMain;
	private View lblInfo;

	private static final int REAUTH_ACTIVITY_CODE = 100;
	private static final String PERMISSION = "publish_actions";
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Set by requestPublishPermissions before it asks for the permission; onSessionStateChange
	 * clears it and opens the share dialog once the session reports an updated token.
	 */
	private boolean pendingPublishReauthorization = false;
	private UiLifecycleHelper uiHelper;
	/**
	 * Person chosen by the last StartWho run. share reads its Id and Name, and postImageToFacebook
	 * builds its tag from its Id, so a person must have been picked before that method runs.
	 */
	private TaggableFriend tagFriend;
	/**
	 * Single-entry list that postImageToFacebook checks against the session's granted permissions.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList(PERMISSION);

	private List<TaggableFriend> listFriends;
	private Zooog application;
	private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");
	private CustomProgressDialog pDialog;

	private List<TaggableFriend> listGoogleFriends;
	
	public DatingFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_dating, container, false);

		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked.
		setHasOptionsMenu(true);
		application = (Zooog) getActivity().getApplication();
		viewMain = rootView.findViewById(R.id.viewMain);
		lblInfo = rootView.findViewById(R.id.lblInfo);
		lblWho = (TextView) rootView.findViewById(R.id.lblWho);
		lblWhere = (TextView) rootView.findViewById(R.id.lblWhere);
		imgWho = (ImageView) rootView.findViewById(R.id.imgWho);
		prograssWho = (CircularProgressBar) rootView.findViewById(R.id.prograssWho);
		// Both controls start empty, and each click animates them from 0 to 100.
		prograssWho.setProgress(0);
		prograssWhere = (CircularProgressBar) rootView.findViewById(R.id.prograssWhere);
		prograssWhere.setProgress(0);
		prograssWho.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 2: Facebook login, 3: Google login
				if (application.loginType == 2) {
					loadLocalContacts();
				} else if (application.loginType == 3) {
					// The application-wide list is the one onResult fills; if it is still null it
					// is replaced with an empty list so the size checks in StartWho don't fail.
					listGoogleFriends = ((Zooog) getActivity().getApplication()).listGoogleFriends;
					if (listGoogleFriends == null) {
						listGoogleFriends = new ArrayList<TaggableFriend>();
					}
				} else {
					loadLocalContacts();
				}
				StartWho();
			}
		});
		prograssWhere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StartWhere();
			}
		});
		// A fresh empty list is made on every view creation, so loadLocalContacts reads the
		// contacts again for each new view.
		listFriends = new ArrayList<TaggableFriend>();

		return rootView;
	}

	private void loadLocalContacts() {
		// Loads only while the list is empty, so repeated taps don't add the same contacts twice.
		if (listFriends.size() < 1) {
			// query all contacts
			Cursor phones = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

			while (phones.moveToNext()) {
				int iIndex = phones.getColumnIndex(ContactsContract.Contacts._ID);
				String contactId = "";
				// A column that is missing from the cursor leaves its value as an empty string
				// instead of throwing.
				if (iIndex >= 0) {
					contactId = phones.getString(iIndex);
				}

				String contactImage = "";

				iIndex = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String name = "";
				if (iIndex >= 0) {
					name = phones.getString(iIndex);
				}
				iIndex = phones.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
				if (iIndex >= 0) {
					contactImage = phones.getString(iIndex);
				}
				// When the row has no thumbnail, getPhotoUri supplies a photo uri, but only if the
				// contact has a stored photo row.
				if (Utils.isStringEmpty(contactImage)) {
					Uri photo = getPhotoUri(contactId);
					if (photo != null) {
						contactImage = photo.toString();
					}
				}

				Utils.log(TAG, "contactId " + contactId + " name " + name + " thubnail " + contactImage);
				// Each contact becomes one entry holding its id, display name and image uri, which
				// may be empty.
				listFriends.add(new TaggableFriend(contactId, name, contactImage));
			}
			phones.close();
		}
	}

	public Uri getPhotoUri(String contact_id) {
		try {
			Cursor cur = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=" + contact_id + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

			if (cur != null) {
				// An empty result means the contact has no photo row, so no uri is built.
				if (!cur.moveToFirst()) {
					cur.close();
					return null; // no photo
				}
				cur.close();
			} else {
				return null; // error in cursor process
			}

		} catch (Exception e) {
			// Any exception from the query is logged and reported as "no photo" by returning null.
			e.printStackTrace();
			return null;
		}
		// Long.parseLong needs contact_id to be numeric; the resulting uri begins with the prefix
		// that StartWho checks before decoding it through getContactBitmapFromURI.
		Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact_id));
		return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

	/**
	 * Animates the who control from 0 to 100. Only when the animation finishes does it pick a
	 * person from the list that matches loginType and display that person's name and picture.
	 */
	private void StartWho() {
		prograssWho.animateProgressTo(0, 100, new CircularProgressBar.ProgressAnimationListener() {

			@Override
			public void onAnimationStart() {

			}

			@Override
			public void onAnimationProgress(int progress) {
			}

			@Override
			public void onAnimationFinish() {
				if (application.loginType == 2) {
					if (listFriends == null || listFriends.size() < 1) {
						// When loginType is 2 and the locally loaded list is empty, the list kept
						// on the application object is used instead.
						listFriends = ((Zooog) getActivity().getApplication()).listFriends;
					}
					if (listFriends != null && listFriends.size() > 0) {
						int index = 0;
						Random r = new Random();
						// With one entry the index stays 0; with five entries nextInt(5) returns 0
						// to 4, so every entry can be chosen.
						if (listFriends.size() > 1) {
							index = r.nextInt(listFriends.size());
						}
						Utils.log(TAG, "FB index " + index);
						tagFriend = listFriends.get(index);
						Utils.log(TAG, "FB friend " + tagFriend + " size " + listFriends.size());
						lblWho.setText(tagFriend.Name);

						String url = tagFriend.Imageurl;
						if (!Utils.isStringEmpty(url)) {
							// Contact-provider uris are decoded on this thread through the content
							// resolver, because they are not network urls.
							if (url.startsWith("content://com.android.contacts/")) {
								Bitmap b = getContactBitmapFromURI(getActivity(), url);
								prograssWho.setImage(b);
							} else {
								// The loader decodes the image into imgWho, and the listener
								// copies the finished bitmap into the progress control, which is
								// where the picture is shown.
								imageLoader.displayImage(url, imgWho, options, new SimpleImageLoadingListener() {

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										prograssWho.setImage(loadedImage);
									}
								});
							}
						} else {
							// An empty image url shows the bundled blank profile picture instead.
							prograssWho.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.com_facebook_profile_picture_blank_square));
						}
					}
				} else if (application.loginType == 3) {
					if (listGoogleFriends == null || listGoogleFriends.size() < 1) {
						// Falls back to the list that onResult stores on the application object
						// when the fragment's own copy is empty.
						listGoogleFriends = ((Zooog) getActivity().getApplication()).listGoogleFriends;
					}
					if (listGoogleFriends != null && listGoogleFriends.size() > 0) {
						int index = 0;
						Random r = new Random();
						if (listGoogleFriends.size() > 1) {
							index = r.nextInt(listGoogleFriends.size());
						}
						Utils.log(TAG, "Google index " + index + " size " + listGoogleFriends.size());
						tagFriend = listGoogleFriends.get(index);
						Utils.log(TAG, "Google friend " + tagFriend);
						lblWho.setText(tagFriend.Name);

						Utils.log(TAG, "Google friend name " + tagFriend.Name + " image " + tagFriend.Imageurl);
						if (!Utils.isStringEmpty(tagFriend.Imageurl)) {
							if (tagFriend.Imageurl.startsWith("content://com.android.contacts/")) {
								Bitmap b = getContactBitmapFromURI(getActivity(), tagFriend.Imageurl);
								prograssWho.setImage(b);
							} else {
								// ask for the profile image url with its trailing size value replaced by 200;
								// the friend's stored url keeps its own size value for later picks
								String url = tagFriend.Imageurl.substring(0, tagFriend.Imageurl.length() - 2) + 200;
								imageLoader.displayImage(url, imgWho, options, new SimpleImageLoadingListener() {

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										prograssWho.setImage(loadedImage);
									}
								});
							}
						} else {
							prograssWho.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.com_facebook_profile_picture_blank_square));
						}
					}
				} else {
					// Any other login type uses only the contacts loaded by the click handler,
					// with the same pick-and-display steps.
					if (listFriends != null && listFriends.size() > 0) {
						int index = 0;
						Random r = new Random();
						if (listFriends.size() > 1) {
							index = r.nextInt(listFriends.size());
						}
						Utils.log(TAG, "FB index " + index);
						tagFriend = listFriends.get(index);
						Utils.log(TAG, "FB friend " + tagFriend + " size " + listFriends.size());
						lblWho.setText(tagFriend.Name);

						String url = tagFriend.Imageurl;
						if (!Utils.isStringEmpty(url)) {
							if (url.startsWith("content://com.android.contacts/")) {
								Bitmap b = getContactBitmapFromURI(getActivity(), url);
								prograssWho.setImage(b);
							} else {
								imageLoader.displayImage(url, imgWho, options, new SimpleImageLoadingListener() {

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										prograssWho.setImage(loadedImage);
									}
								});
							}
						} else {
							prograssWho.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.com_facebook_profile_picture_blank_square));
						}
					}
				}
			}

		});
	}

	/**
	 * Opens the uri through the content resolver and decodes it. Returns null when the stream
	 * cannot be opened, and whatever decodeStream returns otherwise, which may also be null.
	 */
	public static Bitmap getContactBitmapFromURI(Context context, String url) {
		InputStream input = null;
		try {
			input = context.getContentResolver().openInputStream(Uri.parse(url));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (input == null) {
			return null;
		}
		// The stream is closed after decoding, and any close failure is ignored.
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		try {
			input.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Animates the where control from 0 to 100, then starts a new background fetch for a random
	 * organisation.
	 */
	private void StartWhere() {
		prograssWhere.animateProgressTo(0, 100, new CircularProgressBar.ProgressAnimationListener() {

			@Override
			public void onAnimationStart() {

			}

			@Override
			public void onAnimationProgress(int progress) {
			}

			@Override
			public void onAnimationFinish() {
				// A new task is made on every finish, because an AsyncTask instance can run only
				// once.
				mGetDataTask = new GetDataTask();
				mGetDataTask.execute((Void) null);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Utils.log(TAG, "onOptionsItemSelected");
		boolean handled = true;
		// The camera item opens the photo upload screen; the share item asks for confirmation
		// before calling share.
		if (item.getItemId() == R.id.action_camera) {
			Intent i = new Intent(getActivity().getApplicationContext(), UploadPhotoActivity.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.action_share) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

			// Setting Dialog Title
			alertDialog.setTitle(getActivity().getString(R.string.share));

			// Setting Dialog Message
			alertDialog.setMessage(getActivity().getString(R.string.share_confirm));

			// Setting Icon to Dialog
			alertDialog.setIcon(R.drawable.ic_app_icon_small);

			// Setting Positive "Yes" Button
			alertDialog.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					share();
				}
			});

			// Setting Negative "NO" Button
			alertDialog.setNegativeButton(R.string.alert_no, null);

			// Showing Alert Message
			alertDialog.show();
		} else {
			// Items other than these two are passed to the superclass, whose return value is used.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper carries the Facebook session through this fragment's lifecycle and reports
		// state changes to callback, so onCreate must run before the other lifecycle methods use
		// uiHelper.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Replays the current session state on resume, so that a token update delivered while the
		// fragment was paused can still finish a pending publish.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}

	private void share() {
		final String appPackageName = getActivity().getPackageName();

		if (application.loginType == 3) {

			// The main view is saved as an image, and its uri is the stream attached to the share.
			Uri mSelectedImageUri = Utils.saveImage(viewMain);
			Utils.log(TAG, "uri " + mSelectedImageUri);

			String mimeType = Utils.getMimeType(mSelectedImageUri.toString());

			// Before any friend has been picked the image is shared with no recipient.
			ArrayList<Person> recipients = new ArrayList<Person>();
			if (tagFriend != null)
				recipients.add(PlusShare.createPerson(tagFriend.Id, tagFriend.Name));

			PlusShare.Builder share = new PlusShare.Builder(getActivity());
			// When a person has been picked the text gets a mention appended; for example, Id
			// "123" makes the text end in " +123".
			share.setText(getString(R.string.app_name_full) + (tagFriend != null ? " " + "+" + tagFriend.Id : ""));
			share.addStream(mSelectedImageUri);
			share.setType(mimeType);
			share.setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
			share.setRecipients(recipients);

			Intent shareIntent = share.getIntent();
			// Restricting the package sends the intent only to the Google+ app instead of offering
			// a chooser.
			shareIntent.setPackage("com.google.android.apps.plus");
			// The result comes back through onActivityResult, which hands it to uiHelper.
			startActivityForResult(shareIntent, 0);

			// The drawing cache on viewMain is switched off once the image has been saved.
			viewMain.setDrawingCacheEnabled(false);

		} else if (application.loginType == 2) {
			postImageToFacebookShareDialog();
		} else {
			Uri mSelectedImageUri = Utils.saveImage(viewMain);
			Utils.log(TAG, "uri " + mSelectedImageUri);

			Intent intent = new Intent(Intent.ACTION_SEND);
			// The chooser shares the store link as text and attaches the saved image as a stream.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));

			intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + appPackageName);

			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));

			intent.putExtra(Intent.EXTRA_STREAM, mSelectedImageUri);

			getActivity().startActivity(Intent.createChooser(intent, getString(R.string.share)));

			viewMain.setDrawingCacheEnabled(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every activity result is passed to the helper so it can complete permission requests and
		// tracked share dialogs; the callback only logs the outcome.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The pending-publish flag is written to the saved state next to the helper's own session
		// state.
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
		uiHelper.onSaveInstanceState(outState);
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		Utils.log(TAG, "onSessionStateChange  " + state);
		if (state.isOpened()) {
			Utils.log(TAG, "onSessionStateChange isOpened " + pendingPublishReauthorization);
			// The publish resumes only for a pending request whose session reports
			// OPENED_TOKEN_UPDATED. The flag is cleared first, so the dialog opens once per
			// request.
			if (pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				pendingPublishReauthorization = false;
				postImageToFacebookShareDialog();
			}
		} else if (state.isClosed()) {
			Utils.log(TAG, "onSessionStateChange isClosed");
		}
	}

	/**
	 * Receives every session state change from uiHelper and forwards it to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private GetDataTask mGetDataTask = null;

	private void requestPublishPermissions(Session session) {
		// The flag is set even when session is null, so a later token update would still open the
		// share dialog.
		pendingPublishReauthorization = true;
		if (session != null) {
			// Asks for the publish permission with a public default audience; the outcome arrives
			// through onActivityResult and then callback.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSION).setDefaultAudience(SessionDefaultAudience.EVERYONE).setRequestCode(REAUTH_ACTIVITY_CODE);

			try {
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void handleError(FacebookRequestError error) {
		DialogInterface.OnClickListener listener = null;
		String dialogBody = null;

		if (error == null) {
			dialogBody = getString(R.string.error_dialog_default_text);
		} else {
			switch (error.getCategory()) {
			case AUTHENTICATION_RETRY:
				// tell the user what happened and offer to open the mobile Facebook site
				String userAction = (error.shouldNotifyUser()) ? "" : getString(error.getUserActionMessageId());
				dialogBody = getString(R.string.error_authentication_retry, userAction);
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent(Intent.ACTION_VIEW, M_FACEBOOK_URL);
						startActivity(intent);
					}
				};
				break;

			case AUTHENTICATION_REOPEN_SESSION:
				// close the session
				dialogBody = getString(R.string.error_authentication_reopen);
				// The dialog button closes the active session and clears its token if the session
				// is not already closed.
				listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Session session = Session.getActiveSession();
						if (session != null && !session.isClosed()) {
							session.closeAndClearTokenInformation();
						}
					}
				};
				break;

			case PERMISSION:
				// request the publish permission
				dialogBody = getString(R.string.error_permission);
				// The dialog button asks the active session for the publish permission again.
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Session session = Session.getActiveSession();
						requestPublishPermissions(session);
					}
				};
				break;

			case SERVER:
			case THROTTLING:
				dialogBody = getString(R.string.error_server);
				break;

			case BAD_REQUEST:
				dialogBody = getString(R.string.error_bad_request, error.getErrorMessage());
				break;

			case OTHER:
			case CLIENT:
			default:
				// an unknown issue occurred
				dialogBody = getString(R.string.error_unknown, error.getErrorMessage());
				break;
			}
		}

		// Text and title supplied by the error take precedence over the category text chosen
		// above; when they are missing, the category text and a fixed resource title are used.
		String errorBody = error != null ? error.getErrorUserMessage() : null;
		String mTitle = error != null ? error.getErrorUserTitle() : null;

		if (errorBody == null) {
			errorBody = dialogBody;
		}
		if (mTitle == null) {
			mTitle = getResources().getString(R.string.error_field_phone_8_eq);
		}
		// Categories that set no listener get a button that only dismisses the dialog.
		new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.error_field_required, listener).setTitle(mTitle).setMessage(errorBody).show();
	}

	private void postImageToFacebookShareDialog() {

		Utils.log(TAG, "postImageToFacebookShareDialog");

		// The share dialog is shown only when the installed Facebook app can share photos;
		// otherwise the method just logs.
		if (FacebookDialog.canPresentShareDialog(getActivity().getApplicationContext(), FacebookDialog.ShareDialogFeature.PHOTOS)) {
			Utils.log(TAG, "postImageToFacebookShareDialog start");
			File picFile = Utils.saveImageFile(viewMain);
			FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(getActivity()).addPhotoFiles(Arrays.asList(picFile)).build();
			// Tracking the pending call lets uiHelper match the dialog's result in
			// onActivityResult.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			Utils.log(TAG, "postImageToFacebookShareDialog not found facebook app");
		}
	}

	private void postImageToFacebook() {

		final String appPackageName = getActivity().getPackageName();

		Session session = Session.getActiveSession();
		List<String> permissions = session.getPermissions();
		// If publish permission is missing, it is requested and the upload stops here; once the
		// permission is granted, onSessionStateChange opens the share dialog rather than calling
		// this method again.
		if (!Utils.isSubsetOf(PERMISSIONS, permissions)) {
			requestPublishPermissions(session);

			return;
		}

		pDialog = new CustomProgressDialog(getActivity(), R.drawable.ic_spinner, "");
		pDialog.show();
		Bundle param = new Bundle();

		Bitmap bitmap = Utils.getBitmap(viewMain);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The view bitmap is compressed to JPEG at quality 80 and uploaded as raw bytes in the
		// picture parameter.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		byte[] byteArrayData = stream.toByteArray();

		param.putByteArray("picture", byteArrayData);

		// Builds a one-item tag list; for Id "123" it is [{'tag_uid':'123'}].
		String mulTag = "[{'tag_uid':'" + tagFriend.Id + "'}]";

		param.putString("tags", mulTag);
		param.putString("link", "http://play.google.com/store/apps/details?id=" + appPackageName);
		param.putString("message", getString(R.string.app_name_full) + " " + "http://play.google.com/store/apps/details?id=" + appPackageName);
		// A POST to me/photos for the session's user; the callback dismisses the progress dialog,
		// shows the success toast and switches off the view's drawing cache.
		Request request = new Request(session, "me/photos", param, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {

				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(getActivity(), getString(R.string.share_succ), Toast.LENGTH_LONG).show();
				GraphObject go = response.getGraphObject();
				Utils.log(TAG, "2 graphObject " + go);
				viewMain.setDrawingCacheEnabled(false);
			}
		}, null);

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	/**
	 * True only when all three named permissions are granted; without an active session it returns
	 * false.
	 */
	public boolean checkPermissions() {
		Session s = Session.getActiveSession();
		if (s != null) {
			// check the granted permissions
			return (s.getPermissions().contains("publish_actions") && s.getPermissions().contains("user_friends") && s.getPermissions().contains("email"));
		} else
			return false;
	}

	public void requestPermissions() {
		Utils.log(TAG, "requestPermissions");
		Session s = Session.getActiveSession();
		// Nothing is requested when there is no active session.
		if (s != null)
			s.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, LoginActivity.PERMISSIONS));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Utils.log(TAG, "onPrepareOptionsMenu");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.share, menu);
		Utils.log(TAG, "onCreateOptionsMenu");

		super.onCreateOptionsMenu(menu, inflater);
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Images are cached on disc, rotated according to their EXIF data, scaled to the exact target
	 * size and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public void onStart() {
		super.onStart();

		// With loginType 3 the shared client is connected and a visible-people load is queued; its
		// result arrives in onResult.
		if (application.loginType == 3) {
			application.mGoogleApiClient.connect();
			Utils.log(TAG, "application.mGoogleApiClient.isConnected() " + application.mGoogleApiClient.isConnected());
			Utils.log(TAG, "application.mGoogleApiClient " + application.mGoogleApiClient);
			Plus.PeopleApi.loadVisible(application.mGoogleApiClient, 1, null).setResultCallback(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (application.loginType == 3) {
			// Disconnects only a connected client, which pairs with the connect call in onStart.
			if (application.mGoogleApiClient.isConnected()) {
				application.mGoogleApiClient.disconnect();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Fetches a random organisation off the UI thread and shows its name and first photo, with a
	 * spinner visible during the fetch.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, String> {

		private CustomProgressDialog pDialog;

		public GetDataTask() {
			// The spinner is built from getActivity(), so the task must be created while the
			// fragment is attached.
			pDialog = new CustomProgressDialog(getActivity(), R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {

			// The result is stored in the fragment's org field, and the empty return value is
			// ignored; onPostExecute reads org on the UI thread.
			org = HttpUtils.getOrgRandom();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (org != null) {
				lblWhere.setText(org.Name);
				String url = "";
				// Only the first photo in the list is used; with no photos the url stays empty and
				// no image is loaded.
				if (org.photoList != null && org.photoList.size() > 0) {
					url = org.photoList.get(0).ImageUrl;
				}

				if (!Utils.isStringEmpty(url)) {
					imageLoader.displayImage(url, imgWho, options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							prograssWhere.setImage(loadedImage);
						}
					});
				}
			}
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// Dropping the dialog reference keeps a later dismiss from running on it again.
			pDialog = null;
		}

		@Override
		protected void onCancelled() {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			pDialog = null;
			// A cancelled task also clears the fragment's reference to itself.
			mGetDataTask = null;
		}
	}

	/**
	 * Last organisation fetched by GetDataTask; it is written on the background thread and read in
	 * onPostExecute.
	 */
	private Org org;

	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		// The shared list is emptied or created before the status is checked, so a failed load
		// leaves it empty instead of holding a stale result.
		if (application.listGoogleFriends != null) {
			application.listGoogleFriends.clear();
		} else {
			application.listGoogleFriends = new ArrayList<TaggableFriend>();
		}
		Utils.log(TAG, "peopleData " + peopleData);
		Utils.log(TAG, "peopleData.getStatus().getStatusCode() " + peopleData.getStatus().getStatusCode());
		switch (peopleData.getStatus().getStatusCode()) {
		case CommonStatusCodes.SUCCESS: {
			PersonBuffer personBuffer = peopleData.getPersonBuffer();
			try {
				int count = personBuffer.getCount();
				Utils.log(TAG, "count " + String.valueOf(count));
				for (int i = 0; i < count; i++) {
					String url = "";
					Person p = personBuffer.get(i);

					// A person with no image gets an empty url, which StartWho shows as the blank
					// placeholder.
					if (p.getImage() != null) {
						url = p.getImage().getUrl();
					}
					TaggableFriend g = new TaggableFriend(p.getId(), p.getDisplayName(), url);

					application.listGoogleFriends.add(g);
					Utils.log(TAG, "username " + personBuffer.get(i).getDisplayName());
				}
			} finally {
				// The buffer is closed in finally, so it is released even if reading a person
				// throws.
				personBuffer.close();
			}
			break;
		}
		// When sign-in is required the client is disconnected and connected again.
		case CommonStatusCodes.SIGN_IN_REQUIRED:
			application.mGoogleApiClient.disconnect();
			application.mGoogleApiClient.connect();
			break;
		default:
			// Any other status is logged, and the shared list is left empty.
			Log.e(TAG, "Error when listing people: " + peopleData.getStatus());
		}
	}
}
