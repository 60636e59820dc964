/*
 * Binds wishes to list rows that show the wished organisation's name, rating and address, each
 * read from the Wish's Org. Rows reuse convertView when one is given and inflate
 * list_item_wish_result otherwise.
 */
package mn.greenlink.zooog.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.control.AnimateFirstDisplayListener;
import mn.greenlink.zooog.object.Wish;
import mn.greenlink.zooog.utils.Utils;

public class WishListAdapter extends ArrayAdapter<Wish>{
    private Activity activity;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private View currentView = null;
    
    public WishListAdapter(Activity activity) {
        this(activity, new ArrayList<Wish>());
    }

    /**
     * ArrayAdapter uses the given list as its data.
     */
    public WishListAdapter(Activity a, List<Wish> items) {
        super(a, R.layout.list_item_wish_result, items);
        this.activity = a;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentView = convertView;
        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.list_item_wish_result, parent, false);
        }

        Wish wish = getItem(position);
        
        TextView lblName = (TextView) itemView.findViewById(R.id.lblName);
        // wish.Org is read for each of the three labels, so every item in the list needs a
        // non-null Org.
        lblName.setText(wish.Org.Name);
        
        TextView lblRate = (TextView) itemView.findViewById(R.id.lblRate);
        // Set back to VISIBLE before the check, because a recycled row may have hidden the label
        // for an organisation with an empty rating; an empty Rate hides it again.
        lblRate.setVisibility(View.VISIBLE);
        if(!Utils.isStringEmpty(wish.Org.Rate))
        	lblRate.setText(wish.Org.Rate);
        else 
        	lblRate.setVisibility(View.GONE);
        
        TextView lblAddress = (TextView) itemView.findViewById(R.id.lblAddress);
        lblAddress.setText(wish.Org.Address);

        return itemView;
    }
}
