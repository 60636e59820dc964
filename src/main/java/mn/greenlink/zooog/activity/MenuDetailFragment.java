/*
 * One pager page showing a single menu item's image. The item arrives through the constructor and
 * is also stored in the arguments, so a page rebuilt through the empty constructor can read it
 * back. The image is loaded asynchronously by the shared image loader, with a spinner shown from
 * the start of loading until it completes or fails. A missing item or an image URL that is null or
 * zero-length shows the empty image instead.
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
import mn.greenlink.zooog.object.OrgMenu;
import mn.greenlink.zooog.utils.Utils;

public class MenuDetailFragment extends Fragment {

	private static final String TAG = "MenuDetailFragment";

	private DisplayImageOptions options;
	/**
	 * Process-wide singleton loader; it has to be initialised before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private OrgMenu orgMenu;

	public MenuDetailFragment() {
	}

	// The menu also goes into the arguments, which the framework keeps with the page's state.
	public MenuDetailFragment(OrgMenu orgMenu) {
		this.orgMenu = orgMenu;
		Bundle args = new Bundle();
		args.putSerializable("menu_data", orgMenu);
		setArguments(args);

		Utils.log(TAG, "orgMenu " + orgMenu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Rebuilt by the framework through the empty constructor: the item is in the arguments.
		if (orgMenu == null && getArguments() != null) {
			orgMenu = (OrgMenu) getArguments().getSerializable("menu_data");
		}
		View rootView = inflater.inflate(R.layout.fragment_menu_detail,
				container, false);

		// Caches downloads on disk, rotates by EXIF data, clears the view before each load so a
		// reused page does not show an old image, decodes with RGB_565 at 2 bytes per pixel
		// instead of 4, and scales to the target size exactly.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.considerExifParams(true).resetViewBeforeLoading()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		final ProgressBar spinner = (ProgressBar) rootView
				.findViewById(R.id.loading);
		ImageView image = (ImageView) rootView.findViewById(R.id.image);

		if (orgMenu != null
				&& !TextUtils.isEmpty(orgMenu.ImageUrl)) {
			// The spinner is hidden in both the failure and completion callbacks, so it never
			// stays up after a load ends.
			imageLoader.displayImage(orgMenu.ImageUrl, image, options,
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
