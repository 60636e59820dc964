/*
 * Fills each row of a category list from a MainType: its name, its count as text, and a picture
 * fetched through the shared image loader, with a progress spinner visible while the picture
 * loads. Rows are recycled, and each getView call sets every field again.
 */
package mn.greenlink.zooog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.object.MainType;

public class MainTypeListAdapter extends ArrayAdapter<MainType> {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public MainTypeListAdapter(Context context, List<MainType> items) {
        super(context, R.layout.list_item_main_category, items);

		// Disk caching, EXIF rotation, RGB_565 decoding and exact scaling to the view, the same
		// settings the event list uses.
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * Starts empty; categories are added afterwards through the ArrayAdapter methods.
	 */
	public MainTypeListAdapter(Context context) {
		this(context, new ArrayList<MainType>());
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflated with attachToRoot false because the list view attaches the row itself; a
		// recycled row skips this step and is overwritten below.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_main_category, parent, false);
        }

		MainType listItem = getItem(position);

		TextView lblName = (TextView)view.findViewById(R.id.lblName);
		lblName.setText(listItem.Name);
		
		TextView lblCount = (TextView)view.findViewById(R.id.lblCount);
		// Converted to a String on purpose: setText(int) would take the count as a string resource
		// id, so a count of 5 would look up resource 5 and fail.
		lblCount.setText(Integer.toString(listItem.Count));

		final ProgressBar spinner = (ProgressBar)view.findViewById(R.id.loading);

		ImageView image = (ImageView) view.findViewById(R.id.image);
		// The spinner shows when loading starts and hides once the picture arrives or the load
		// fails.
		imageLoader.displayImage(listItem.ImageUrl, image, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
		});
		
        return view;
	}

}
