/*
 * Shows one OrgPhoto at full size, loading its ImageUrl through the shared Universal Image Loader
 * instance, with a spinner shown during the load. The photo comes through the constructor and is
 * also stored in the arguments, so a page rebuilt by the framework reads it back in onCreateView.
 * A missing photo or an empty URL shows the empty image instead, and no load starts.
 */
package mn.greenlink.zooog.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.object.OrgPhoto;
import mn.greenlink.zooog.utils.Utils;

public class PhotoDetailFragment extends Fragment {
	private static final String TAG = "PhotoDetailFragment";
	private OrgPhoto orgPhoto;

	public PhotoDetailFragment() {
	}

	// The photo also goes into the arguments, which the framework keeps with the page's state.
	public PhotoDetailFragment(OrgPhoto item) {
		this.orgPhoto = item;
		Bundle args = new Bundle();
		args.putSerializable("photo_data", item);
		setArguments(args);
		Utils.log(TAG, "orgPhoto " + orgPhoto);
	}

	/**
	 * The library's process-wide instance; it must be configured before the first displayImage
	 * call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Rebuilt by the framework through the empty constructor: the item is in the arguments.
		if (orgPhoto == null && getArguments() != null) {
			orgPhoto = (OrgPhoto) getArguments().getSerializable("photo_data");
		}
		View rootView = inflater.inflate(R.layout.fragment_photo_detail,
				container, false);

		// Disc caching lets paging back reuse the downloaded file. RGB_565 uses two bytes per
		// pixel instead of four, so a 1000x1000 photo takes 2,000,000 bytes rather than 4,000,000.
		// EXACTLY scales the image to the view's size, and the view is cleared before each load.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.considerExifParams(true)
				.resetViewBeforeLoading()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		final ProgressBar spinner = (ProgressBar) rootView
				.findViewById(R.id.loading);

		final ImageView image = (ImageView) rootView.findViewById(R.id.image);

		// TextUtils.isEmpty treats a null URL and a zero-length URL alike, sending both to the
		// empty image.
		if (orgPhoto != null && !TextUtils.isEmpty(orgPhoto.ImageUrl)) {
			imageLoader.displayImage(orgPhoto.ImageUrl, image, options,
					new SimpleImageLoadingListener() {
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// Failure and completion both hide the spinner that onLoadingStarted
							// showed.
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
		} else {
			ImageView imgEmpty = (ImageView) rootView
					.findViewById(R.id.imgEmpty);
			imgEmpty.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

}
