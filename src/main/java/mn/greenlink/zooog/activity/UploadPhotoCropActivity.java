/*
 * Lets the user crop a picture for an organization and upload it. onCreate reads the image URI and
 * the Org from the intent extras, decodes a downsampled bitmap into a square, fixed-ratio crop
 * view, and binds the rotate and crop buttons. The confirm menu item checks for a signed-in user
 * and an Org, takes the crop, writes it to a JPEG file through saveImage and starts AddDataTask.
 * AddDataTask posts that file with the user and Org ids as a multipart request on a background
 * thread, then closes the activity on success or shows an error toast and stays open.
 */
package mn.greenlink.zooog.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.Zooog;
import mn.greenlink.zooog.control.CustomProgressDialog;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.utils.ActionBarCompat;
import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;
import mn.greenlink.zooog.utils.crop.CropImageView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadPhotoCropActivity extends BaseActivity {

	private AddDataTask mAddDataTask = null;
	private static final String TAG = "UploadPhotoCropActivity";
	/**
	 * Set by saveImage on the UI thread just before the upload starts, and read by
	 * AddDataTask.doInBackground to find the file to send.
	 */
	private Uri mImageCaptureUri;
	private ImageView mImageView;

	private Zooog application = null;
	private Org org = null;

	//region Crop
	private CropImageView cropImageView;
	/**
	 * Null until the Crop button is pressed; the confirm action crops the current view itself
	 * while it is still null, so confirming without pressing Crop still uploads a crop.
	 */
	private Bitmap croppedImage;
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_NINETY_DEGREES = 90;
	private static final int ON_TOUCH = 1;
	//endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_crop_photo);

		//region Actionbar initialize
		ActionBarCompat.setDisplayHomeAsUpEnabled(this, true);
		//endregion

		this.application = (Zooog) this.getApplication(); // Get Application
		// May be null when the extra is missing; the confirm action then shows the login dialog
		// instead of uploading.
		this.org = (Org) this.getIntent().getSerializableExtra("org_data");

		String uriStr = this.getIntent().getStringExtra("image_uri");
		Utils.log(TAG, "uriStr " + uriStr);

		//region Crop
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);

		// Equal ratio values with a fixed ratio keep the crop frame square.
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		cropImageView.setGuidelines(ON_TOUCH);
		cropImageView.setFixedAspectRatio(true);

		// this is the original bitmap you want to downsample
		Bitmap originalBitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, so the sample size can be chosen without
			// loading the full bitmap.
			options.inJustDecodeBounds = true;
			InputStream input = getContentResolver().openInputStream(Uri.parse(uriStr));
			BitmapFactory.decodeStream(input, null, options);
			input.close();
			// Target size handed to Utils.calculateInSampleSize together with the source
			// dimensions read above; the real decode is scaled down by the factor it returns.
			int reqWidth = 600;
			int reqHeight = 600;
			// Calculate inSampleSize
			options.inSampleSize = Utils.calculateInSampleSize(options, reqWidth, reqHeight);
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			// The first decode consumed the stream, so a fresh one is opened for the real decode.
			input = getContentResolver().openInputStream(Uri.parse(uriStr));
			originalBitmap = BitmapFactory.decodeStream(input, null, options);
			input.close();
		} catch (IOException e) {
			// A read failure leaves originalBitmap null, which the check below turns into an error
			// toast and finish.
			e.printStackTrace();
		}
		// An image that cannot be opened or decoded leaves nothing to crop.
		if (originalBitmap == null) {
			Toast.makeText(this, R.string.error_dialog_default_text, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		cropImageView.setImageBitmap(originalBitmap);
		// The image is shown turned a quarter turn before the user touches it; each Rotate press
		// adds another 90 degrees.
		cropImageView.rotateImage(ROTATE_NINETY_DEGREES);

		// Bind all click event handlers.
		findViewById(R.id.btnRotate).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
					}
				});

		findViewById(R.id.btnCrop).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cropping replaces the displayed image, so pressing Crop again crops the
						// already cropped result further.
						croppedImage = cropImageView.getCroppedImage();
						cropImageView.setImageBitmap(croppedImage);
					}
				});

		//endregion
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.confirm, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Call through to superclass
		super.onPrepareOptionsMenu(menu);

		Utils.log(TAG, "Load onPrepareOptionsMenu");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = false;
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			bReturn = true;
		} else if (item.getItemId() == R.id.action_confirm) {
			Utils.log(TAG, "onOptionsItemSelected application.user " + application.user + " org " + org);
			// Order of checks: a missing user gives a toast only, a missing Org opens the login
			// dialog, and only with both present is anything saved or sent.
			if (this.application.user == null) {
				Toast.makeText(this,
						this.getString(R.string.error_user_login_require), Toast.LENGTH_LONG)
						.show();
				Utils.log(TAG, "onOptionsItemSelected user null");
			} else if (this.org == null) {
				loginRequired();
				Utils.log(TAG, "onOptionsItemSelected org null");
			} else {
				if (croppedImage == null) {
					croppedImage = cropImageView.getCroppedImage();
				}
				// The file must be written before the task starts, since the background thread
				// locates it through mImageCaptureUri.
				mImageCaptureUri = saveImage(croppedImage);

				// upload image
				mAddDataTask = new AddDataTask();
				// Positions matter: doInBackground reads url, user id, Org id and the order value
				// from indexes 0 to 3, so the order value sent is always 1.
				String[] params = { HttpUtils.getServerUrl() + "/OrgImage/add", application.user.Id, org.Id, "1"};
				mAddDataTask.execute(params);
			}

			bReturn = true;
		} else {
			bReturn = super.onOptionsItemSelected(item);
		}
		return bReturn;

	}

	/**
	 * Runs one upload; its progress dialog is built in the constructor with the activity as
	 * context, shown before the request and dismissed when the task ends or is cancelled.
	 */
	public class AddDataTask extends AsyncTask<String, Void, String> {
		private CustomProgressDialog pDialog;

        public AddDataTask() {
			pDialog = new CustomProgressDialog(
					UploadPhotoCropActivity.this,
					R.drawable.ic_spinner, "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String userid = params[1];
			String orgid = params[2];
			String order = params[3];

			Utils.log(TAG, " add photo url " + url);

			// Stays empty if anything below throws, which onPostExecute treats as failure.
			String result = "";
			HttpClient httpclient = new DefaultHttpClient();
			try {
                Utils.log(TAG, "file path " + mImageCaptureUri.toString());
                // The Uri from Uri.fromFile has a file scheme, which java.net.URI and File accept;
                // whether the file exists is only logged and the upload goes ahead either way.
                final File file = new File(
                        new URI(mImageCaptureUri.toString()));
                if (file.exists()) {
                    Utils.log(TAG, "file exist");
                } else {
                    Utils.log(TAG, "file not exist");
                }

                HttpPost httpPost = new HttpPost(url);
                MultipartEntity multiPart = new MultipartEntity();
                multiPart.addPart("orgid",
                        new StringBody(orgid));
                multiPart.addPart("userid", new StringBody(userid));
                multiPart.addPart("order", new StringBody(order));

                multiPart.addPart("file1", new FileBody(file));

                httpPost.setEntity(multiPart);
                HttpResponse httpResponse = httpclient.execute(httpPost);

				// receive response as inputStream
				InputStream inputStream = httpResponse.getEntity().getContent();

				// A server error status counts as failure, as a missing body does.
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Example: status 201 with a body returns that body as text; status 500 gives
				// FAILED even if a body came back.
				if (inputStream != null && (statusCode == 200 || statusCode == 201)) {
					result = HttpUtils.convertInputStreamToString(inputStream);
				} else {

                    result = "FAILED";
                }

				Utils.log(TAG, "add photo result " + result);

			} catch (Throwable e) {
				// Catching Throwable covers network, URI and file errors alike; result keeps its
				// empty value.
				e.printStackTrace();
			} finally {
				// The connection is shut down only after the body has been read into a string,
				// and also when the request fails.
				httpclient.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPostExecute(final String result) {

			if (pDialog != null) {
				pDialog.dismiss();
			}

			// An empty result (the request failed or the server sent no body) or the text "FAILED"
			// (also set for a server error status) counts as failure. The response body is not examined further.
			if (!Utils.isStringEmpty(result) && !"FAILED".equals(result)) {
				Toast.makeText(UploadPhotoCropActivity.this,
						UploadPhotoCropActivity.this
								.getString(R.string.image_upload_suc), Toast.LENGTH_LONG).show();
				UploadPhotoCropActivity.this.finish();

			} else {
				Toast.makeText(UploadPhotoCropActivity.this,
						UploadPhotoCropActivity.this
								.getString(R.string.error_image_upload), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// Only cancellation clears the field; after a normal finish it still refers to the
			// spent task.
			mAddDataTask = null;
		}
	}

	/**
	 * Asks the user to log in again. The positive button logs out through the application, opens
	 * LoginActivity as the root of a fresh task kept out of history, and closes this screen; the
	 * negative button only dismisses the dialog.
	 */
	private void loginRequired() {
		new AlertDialog.Builder(this)
				.setTitle(this.getString(R.string.login))
				.setMessage(
						this.getString(R.string.error_user_login_require))
				.setIcon(R.drawable.ic_app_icon_small)
				.setPositiveButton(R.string.login,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								((Zooog) getApplication()).Logout();
								Intent loginActivity = new Intent(
										getApplicationContext(),
										LoginActivity.class);
								loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								loginActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								UploadPhotoCropActivity.this
										.startActivity(loginActivity);
								UploadPhotoCropActivity.this.finish();
							}
						})
				.setNegativeButton(R.string.alert_no, null).show();
	}

	/**
	 * Writes the bitmap as JPEG at quality 80 to the file from Utils.getOutputMediaFile and
	 * returns its file Uri; the Uri is set before the stream opens, so a failed open still returns
	 * it, and errors on close are ignored.
	 */
	private Uri saveImage(Bitmap b) {
		Uri imgUri = null;
		FileOutputStream fOut = null;
		File imageFile = null;
		try {
			imageFile = Utils.getOutputMediaFile();
            imgUri = Uri.fromFile(imageFile);

            fOut = new FileOutputStream(imageFile);
			b.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				fOut.close();
			} catch (Exception e) {
			}
		}

		return imgUri;
	}
}
