/*
 * Shows the current account's name, location and picture from whichever account object the
 * application holds, chosen by its loginType, with a blurred copy of the picture as the frame's
 * background. loginType 2 reads fbUser and builds a Facebook picture address from its id.
 * loginType 3 reads googleUser and rewrites the size at the end of its image URL. Any other value
 * leaves the labels as the layout sets them and loads no picture. The favourite row opens
 * WishActivity.
 */
package mn.greenlink.zooog.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.control.AnimateFirstDisplayListener;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.Utils;

public class ProfileActivity extends BaseActivity {
	private static final String TAG = "ProfileActivity";
	/**
	 * The %s is filled with the account id; the result is a complete URL, not just a path.
	 */
	public static final String PROFILEPIC_URL_FORMAT = "https://graph.facebook.com/%s/picture?type=normal";
	private ImageView profilePictureLocal;
	private TextView lblName, lblAddress;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private Zooog zooog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		zooog = (Zooog) getApplication();

		// A stub image stays in the picture while it downloads, and disc caching lets later opens
		// reuse the file.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
		profilePictureLocal = (ImageView) findViewById(R.id.profilePictureLocal);
		lblName = (TextView) findViewById(R.id.lblName);
		lblAddress = (TextView) findViewById(R.id.lblAddress);

		Utils.log(TAG, "zooog.loginType " + zooog.loginType);
		// Expects fbUser to be set whenever loginType is 2, since getName and getId are read
		// without a null check.
		if (zooog.loginType == 2) {
			profilePictureLocal.setVisibility(View.VISIBLE);
			lblName.setText(zooog.fbUser.getName());
			if (zooog.fbUser.getLocation() != null)
				lblAddress.setText(zooog.fbUser.getLocation().getName());
			else
				lblAddress.setVisibility(View.INVISIBLE);

			// user's profile pic
			Uri.Builder builder = new Uri.Builder();
			// encodedPath keeps the formatted string unchanged, so builder.toString() returns the
			// same full URL.
			builder.encodedPath(String.format(PROFILEPIC_URL_FORMAT,
					zooog.fbUser.getId()));
			final String profilePictureUrl = builder.toString();
			Utils.log(TAG, "profilePictureUrl: " + profilePictureUrl);

			setBlur(profilePictureUrl);

		} else {
			// The picture is made visible for every loginType other than 2 as well; only type 3
			// then loads an image into it.
			profilePictureLocal.setVisibility(View.VISIBLE);
			if (zooog.loginType == 3) {
				// Expects googleUser, and its image, to be set whenever loginType is 3.
				String personName = zooog.googleUser.getDisplayName();
				String profilePictureUrl = zooog.googleUser.getImage()
						.getUrl();
				String personGooglePlusProfile = zooog.googleUser.getUrl();
				Utils.log(TAG, "Name: " + personName + ", plusProfile: "
						+ personGooglePlusProfile + ", Image: "
						+ profilePictureUrl);

				lblName.setText(personName);
				// isEmpty hides the label both for a null location and for an empty one.
				if (TextUtils.isEmpty(zooog.googleUser.getCurrentLocation()))
					lblAddress.setVisibility(View.INVISIBLE);
				else
					lblAddress.setText(zooog.googleUser.getCurrentLocation());

				// user's profile pic change (Width)
				String urlWithoutSize = profilePictureUrl.substring(0,
						profilePictureUrl.length() - 2);
				// Together with the line above, this cuts the last two characters and appends 200,
				// so a URL ending in 50 ends in 200. A URL shorter than two characters makes
				// substring throw.
				profilePictureUrl = urlWithoutSize + 200;

				Utils.log(TAG, "profilePictureUrl: " + profilePictureUrl);
				setBlur(profilePictureUrl);
			}
		}

		findViewById(R.id.viewReview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		findViewById(R.id.viewPicture).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});

		findViewById(R.id.viewFavourite).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getApplicationContext(),
								WishActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Loads the picture into profilePictureLocal. When the bitmap arrives, it is blurred with
	 * radius 25 and set as viewImageFrame's background, so the sharp picture sits over a blurred
	 * copy of itself. A failed load leaves the background unchanged.
	 */
	@SuppressWarnings("deprecation")
	private void setBlur(String personPhotoUrl) {
		imageLoader.displayImage(personPhotoUrl, profilePictureLocal, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Blur
						Bitmap blurBitmap = Utils.fastblur(loadedImage, 25);
						// Built with the activity's resources, so the drawable takes the screen
						// density.
						Drawable drawable = new BitmapDrawable(getResources(),
								blurBitmap);
						View parentView = ProfileActivity.this
								.findViewById(R.id.viewImageFrame);

						// setBackground exists only from API 16; older versions fall back to the
						// deprecated setBackgroundDrawable, which is why the warning is
						// suppressed.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							parentView.setBackground(drawable);
						else
							parentView.setBackgroundDrawable(drawable);
						// Blur
					}
				});
	}

	/***
	 * Action Bar item froug ajillih
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_favourite) {
		} else result = super.onOptionsItemSelected(item);
		return result;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
