/*
 * Fills grid cells for OrgMenu items. Each cell is inflated from the layout id given to the
 * constructor, and then gets the menu's picture, loaded asynchronously by the shared Universal
 * Image Loader instance, plus its Name as text. The display options are built once per adapter and
 * reused for every cell.
 */
package mn.greenlink.zooog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.object.OrgMenu;

/**
 * Grid cells of an organisation's menus: the menu picture and its name.
 */
public class MenuGridViewAdapter extends ArrayAdapter<OrgMenu> {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private int layoutResourceId;

	public MenuGridViewAdapter(Context context, int layoutResourceId, List<OrgMenu> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		// Images are cached on disk, rotated by their EXIF data and scaled exactly to the view.
		// They are decoded as RGB_565, which takes two bytes per pixel against four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// The given layout must contain an ImageView with id image and a TextView with id
			// text, because getView looks both up in every cell.
			view = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		OrgMenu orgMenu = getItem(position);
		// ImageUrl already holds the full address built by HttpUtils.getServerImageUrl.
		imageLoader.displayImage(orgMenu.ImageUrl, (ImageView) view.findViewById(R.id.image), options);
		((TextView) view.findViewById(R.id.text)).setText(orgMenu.Name);
		return view;
	}
}
