/*
 * Fills each row of an event list from an OrgEvent: title, address, date and description text, a
 * remotely loaded picture with a spinner, and three actions. Share sends the event title with a
 * store link and an image Uri built from the row. Call asks for confirmation and then dials the
 * event's phone number. The heart toggles a wish: the click flips the item's Wish and the icon at
 * once, then runs AddWishDataTask or DeleteWishDataTask against HttpUtils, and an empty reply
 * undoes the item change so that notifyDataSetChanged makes getView redraw it. Without a user, the
 * heart offers a path to the login screen instead.
 */
package mn.greenlink.zooog.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.activity.LoginActivity;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.object.OrgEvent;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.object.Wish;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

public class EventListAdapter extends ArrayAdapter<OrgEvent> {

	/**
	 * The library's process-wide loader, the same instance any other caller of getInstance gets.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * May be null; a null user is how the wish click tells that nobody is logged in.
	 */
	private User user;
	/**
	 * Serves as the Context for dialogs and tasks, starts the share, call and login activities,
	 * and is finished after logout.
	 */
	private Activity activity;

	public EventListAdapter(Activity activity, User user,
	        List<OrgEvent> items) {
		super(activity, R.layout.list_item_event, items);
		this.user = user;
		this.activity = activity;
		// Pictures are cached on disk, rotated by their EXIF data, decoded as RGB_565 (two bytes a
		// pixel instead of four) and scaled to exactly the ImageView's size.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * Starts with an empty list; events are added afterwards through the ArrayAdapter methods.
	 */
	public EventListAdapter(Activity activity, User user) {
		this(activity, user, new ArrayList<OrgEvent>());
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row keeps its old text, picture, tags and listeners, so every field and
		// listener below is set again on each call; skipping one would leave the previous event's
		// data in the row.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_event, parent, false);
		}

		final OrgEvent listItem = getItem(position);

		TextView lblName = (TextView) view.findViewById(R.id.lblName);
		lblName.setText(listItem.Title);

		TextView lblAddress = (TextView) view.findViewById(R.id.lblAddress);
		lblAddress.setText(listItem.Address);

		TextView lblDate = (TextView) view.findViewById(R.id.lblDate);
		lblDate.setText(listItem.getDate());

		TextView lblDescription = (TextView) view
		        .findViewById(R.id.lblDescription);
		lblDescription.setText(listItem.Description);

		final ProgressBar spinner = (ProgressBar) view
		        .findViewById(R.id.loading);

		// The spinner shows when the download starts and hides again on success or on failure.
		ImageView image = (ImageView) view.findViewById(R.id.image);
		imageLoader.displayImage(listItem.ImageUrl, image, options,
		        new SimpleImageLoadingListener() {
			        @Override
			        public void onLoadingStarted(String imageUri, View view) {
				        spinner.setVisibility(View.VISIBLE);
			        }

			        @Override
			        public void onLoadingFailed(String imageUri, View view,
			                FailReason failReason) {
				        spinner.setVisibility(View.GONE);
			        }

			        @Override
			        public void onLoadingComplete(String imageUri, View view,
			                Bitmap loadedImage) {
				        spinner.setVisibility(View.GONE);
			        }
		        });

		View imgShare = view.findViewById(R.id.imgShare);
		// The tag carries the whole row to the click handler, whose own view parameter is only the
		// share icon.
		imgShare.setTag(view);
		imgShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String appPackageName = activity.getPackageName();
				View viewMain = (View) view.getTag();
				if (null != viewMain) {
					// The Uri comes from Utils.saveImage given the whole row and goes out as
					// EXTRA_STREAM below.
					Uri uri = Utils.saveImage(viewMain);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					intent.setType("text/plain");

					// Add data to the intent, the receiving app will decide
					// what to do with it.
					intent.putExtra(Intent.EXTRA_TITLE,
					        activity.getString(R.string.app_name));
					intent.putExtra(
					        Intent.EXTRA_TEXT,
					        listItem.Title
					                + " "
					                + "http://play.google.com/store/apps/details?id="
					                + appPackageName);
					intent.putExtra(Intent.EXTRA_SUBJECT,
					        activity.getString(R.string.app_name));
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					// This replaces the text/plain type set above, so the chooser lists apps that
					// accept images; the text extras still travel with the intent.
					intent.setType("image/*");
					activity.startActivity(Intent.createChooser(intent,
					        activity.getString(R.string.share)));

					viewMain.setDrawingCacheEnabled(false);
				}
			}
		});

		View imgCall = view.findViewById(R.id.imgCall);
		imgCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Without a phone number only a toast appears and no dialog opens.
				if (!Utils.isStringEmpty(listItem.Phone)) {
					new AlertDialog.Builder(activity)
							.setTitle(activity.getString(R.string.call))
							.setMessage(
									listItem.Phone
											+ " "
											+ activity
													.getString(R.string.alert_call))
							.setIcon(R.drawable.ic_app_icon_small)
							.setPositiveButton(R.string.alert_yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// ACTION_CALL places the call at once without the
											// dialer's own screen, so the dialog above is the only
											// confirmation step.
											Intent callIntent = new Intent(
													Intent.ACTION_CALL);
											callIntent
													.setData(Uri
															.parse("tel:"
																	+ listItem.Phone));
											activity.startActivity(callIntent);
										}
									}).setNegativeButton(R.string.alert_no, null)
							.show();
				} else {
					Toast.makeText(activity,
							activity.getString(R.string.phone_invalid),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		final ImageView imgWish = (ImageView) view.findViewById(R.id.imgWish);
		// The icon and its tag depend only on whether Wish is null, which is what lets a rebind
		// after a failed request show the restored state.
		setWish(imgWish, listItem.Wish != null);

		Utils.log("wish", "wish " + listItem.Wish);

		imgWish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (user != null) {
					// The tag written by setWish ("f" or "uf") is the toggle state. It is always
					// set during binding, before this listener can fire. The icon and the item's
					// Wish flip before the request runs, so a rebind keeps them; a failed request
					// puts them back.
					if ("uf".equals(imgWish.getTag().toString())) {
						setWish(imgWish, true);
						// Only non-null matters here; the empty Wish just marks the item as
						// wished.
						listItem.Wish = new Wish();
						// Each click starts a new task and overwrites the field; a task still
						// running goes on and clears the field when it ends.
						mAddWishDataTask = new AddWishDataTask(activity,
								user, listItem);
						mAddWishDataTask.execute((Void) null);
					} else {
						setWish(imgWish, false);
						listItem.Wish = null;
						mDeleteWishDataTask = new DeleteWishDataTask(activity,
								user, listItem);
						mDeleteWishDataTask.execute((Void) null);
					}
				} else {
					loginRequired();
				}

			}
		});

		return view;
	}

	/**
	 * After confirmation, logs out through the application object, starts LoginActivity as a new
	 * task with NO_HISTORY so it leaves the back stack once left, and finishes the current
	 * activity so Back cannot return to it.
	 */
	private void loginRequired() {
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.login))
				.setMessage(
						activity.getString(R.string.error_user_login_require))
				.setIcon(R.drawable.ic_app_icon_small)
				.setPositiveButton(R.string.login,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Log out of the app
								((Zooog) activity.getApplication()).Logout();

								// Launching the login activity
								Intent intent = new Intent(activity
										.getApplicationContext(),
										LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								activity.startActivity(intent);
								activity.finish();
							}
						}).setNegativeButton(R.string.alert_no, null).show();
	}

	/**
	 * Keeps icon and tag in step: "f" goes with the pressed icon and "uf" with the plain one.
	 */
	private void setWish(ImageView imgWish, boolean isWish) {
		if (isWish) {
			imgWish.setImageResource(R.drawable.ic_menu_fav_press);
			imgWish.setTag("f");
		} else {
			imgWish.setImageResource(R.drawable.ic_menu_fav);
			imgWish.setTag("uf");
		}
	}

	/**
	 * Sends the add request off the UI thread while a progress dialog shows; the click has already
	 * flipped the icon and the item, so this task only acts when the request fails.
	 */
	public class AddWishDataTask extends AsyncTask<Void, Void, String> {
		private String userId, orgId;
		private Context context;
		private CustomProgressDialog pDialog;
		private OrgEvent event;

		public AddWishDataTask(final Context context, final User user,
		        final OrgEvent event) {
			this.context = context;
			this.event = event;

			// userId and orgId stay null when user or event is null, and are passed on to HttpUtils
			// as null.
			if (user != null)
				userId = user.Id;
			if (event != null)
				orgId = event.Id;

			Utils.log("wish", "userId " + userId + " orgId " + orgId);
			// Built on the calling thread here; onPreExecute shows it on the UI thread before
			// doInBackground starts.
			pDialog = new CustomProgressDialog(this.context,
			        R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... unused) {
			// The reply is never parsed; onPostExecute only checks whether it is empty.
			return HttpUtils.addWish(userId, orgId, "1");
		}

		@Override
		protected void onPostExecute(final String data) {
			// An empty response means the request failed: the row shows the event not wished
			// again.
			if (Utils.isStringEmpty(data)) {
				event.Wish = null;
				// Redraws the list, so getView reads the null Wish and shows the plain icon with
				// the "uf" tag.
				notifyDataSetChanged();
			}
			mAddWishDataTask = null;
			if (pDialog != null)
				pDialog.dismiss();
		}

		/**
		 * Runs instead of onPostExecute after a cancel, so the item keeps its flipped state and
		 * only the dialog and the field are cleaned up.
		 */
		@Override
		protected void onCancelled() {
			if (pDialog != null)
				pDialog.dismiss();
			mAddWishDataTask = null;
		}
	}

	/**
	 * Counterpart of AddWishDataTask for removal: same fields and dialog, but it calls
	 * HttpUtils.deleteWish, and a failure restores a non-null Wish.
	 */
	public class DeleteWishDataTask extends AsyncTask<Void, Void, String> {
		private String userId, orgId;
		private Context context;
		private CustomProgressDialog pDialog;
		private OrgEvent event;

		public DeleteWishDataTask(final Context context, final User user,
		        final OrgEvent event) {
			this.context = context;
			this.event = event;

			if (user != null)
				userId = user.Id;
			if (event != null)
				orgId = event.Id;

			Utils.log("wish", "userId " + userId + " orgId " + orgId);
			pDialog = new CustomProgressDialog(this.context,
			        R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... unused) {
			return HttpUtils.deleteWish(userId, orgId, "1");
		}

		@Override
		protected void onPostExecute(final String data) {
			// An empty response means the request failed: the row shows the event wished again.
			if (Utils.isStringEmpty(data)) {
				event.Wish = new Wish();
				// getView then sees a non-null Wish and shows the pressed icon with the "f" tag.
				notifyDataSetChanged();
			}
			mDeleteWishDataTask = null;
			if (pDialog != null)
				pDialog.dismiss();
		}

		/**
		 * As in the add task, a cancel leaves the item's flipped state as it is.
		 */
		@Override
		protected void onCancelled() {
			if (pDialog != null)
				pDialog.dismiss();
			mDeleteWishDataTask = null;
		}
	}

	/**
	 * The last task of each kind that was started; the wish click sets it, and the task sets it
	 * back to null when it finishes or is cancelled.
	 */
	private DeleteWishDataTask mDeleteWishDataTask;
	private AddWishDataTask mAddWishDataTask;
}
