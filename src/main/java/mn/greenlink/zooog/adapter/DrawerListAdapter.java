/*
 * Binds each ImageTextListItem to a list_item_drawer row: the row's image view gets the item's
 * icon resource and its text view gets the text resource. Rows that scroll out of view are reused
 * instead of inflated again.
 */
package mn.greenlink.zooog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.object.ImageTextListItem;

/**
 * Drawer rows: the entry's icon and text.
 */
public class DrawerListAdapter extends ArrayAdapter<ImageTextListItem> {

	public DrawerListAdapter(Context context, List<ImageTextListItem> items) {
		super(context, R.layout.list_item_drawer, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row already has the layout, so only a new row is inflated. It is not attached
		// here, because the list adds it itself.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_drawer, parent, false);
		}
		ImageTextListItem item = getItem(position);
		((ImageView) view.findViewById(R.id.image)).setImageResource(item.getImageResId());
		((TextView) view.findViewById(R.id.text)).setText(item.getTextResId());
		return view;
	}
}
