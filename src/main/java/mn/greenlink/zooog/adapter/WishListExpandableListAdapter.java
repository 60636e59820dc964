/*
 * Feeds an expandable list from WishGroup objects: each group is a header row, and its children
 * are the Wish entries in it. Headers and child rows use the platform's simple list layouts. Their
 * text is chosen by type strings, where "0" means an organisation and any other value an event.
 */
package mn.greenlink.zooog.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.object.Wish;
import mn.greenlink.zooog.object.WishGroup;

/**
 * Wishes grouped by Type: "0" organisations, "1" events. Each child shows the wished place's or
 * event's name.
 */
public class WishListExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used only for its layout inflater.
	 */
	private Activity activity;
	private List<WishGroup> groups;

	public WishListExpandableListAdapter(Activity activity, List<WishGroup> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).children.size();
	}

	@Override
	public WishGroup getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Wish getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions. Because hasStableIds returns false, the list does not rely on
		// them to keep items across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			view = activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		String type = getGroup(groupPosition).type;
		((TextView) view.findViewById(android.R.id.text1)).setText("0".equals(type) ? R.string.location : R.string.events);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		Wish wish = getChild(groupPosition, childPosition);
		((TextView) view.findViewById(android.R.id.text1)).setText("0".equals(wish.Type) ? wish.Org.Name : wish.OrgEvent.Title);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
