/*
 * Binds reviews to list rows showing the reviewer's name and picture and the review's rating and
 * body. The isFullShow flag, fixed at construction, chooses between two layouts. When true, the
 * row also shows the reviewed organisation's name and comma-joined type names, and the rating is
 * formatted by Utils.DoubleToStr. When false, the organisation section is hidden and the rating
 * uses Utils.DoubleToNoFloatStr.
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.R;
import mn.greenlink.zooog.control.AnimateFirstDisplayListener;
import mn.greenlink.zooog.object.OrgType;
import mn.greenlink.zooog.object.Review;
import mn.greenlink.zooog.utils.Utils;

public class ReviewListAdapter extends ArrayAdapter<Review> {
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor and reused for every reviewer picture: disc cache on, EXIF
     * orientation honoured, RGB_565, scaled to fill the view exactly.
     */
    private DisplayImageOptions options;
    private boolean isFullShow = false;

    /**
     * Defaults to the compact layout with an empty list.
     */
    public ReviewListAdapter(Context context) {
        this(context, new ArrayList<Review>(), false);
    }
    
    public ReviewListAdapter(Context context, List<Review> items, boolean isFullShow) {
        super(context, R.layout.list_item_review, items);
        this.isFullShow = isFullShow;
        options = new DisplayImageOptions.Builder()
        .cacheOnDisc(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given and inflates list_item_review otherwise.
        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.list_item_review, parent, false);
        }

        Review review = getItem(position);
        
        View viewCompany = itemView.findViewById(R.id.viewCompany);
        View viewReview = itemView.findViewById(R.id.viewReview);
        
        TextView lblRateOwn = (TextView) itemView.findViewById(R.id.lblRateOwn);
        TextView lblRateText = (TextView) itemView.findViewById(R.id.lblRateText);

        TextView lblName = (TextView) itemView.findViewById(R.id.lblName);
        TextView lblSpecial = (TextView) itemView.findViewById(R.id.lblSpecial);
        
        TextView lblUsername = (TextView) itemView.findViewById(R.id.lblUsername);
        ImageView imgPicture = (ImageView) itemView.findViewById(R.id.imgPicture);
        
        // Cleared first, so a review with no User or no picture shows none from a recycled row.
        lblUsername.setText("");
        imageLoader.cancelDisplayTask(imgPicture);
        imgPicture.setImageDrawable(null);
        if(review.User != null) {
            lblUsername.setText(review.User.Username);
            if(!Utils.isStringEmpty(review.User.ImageUrl)) {
                imageLoader.displayImage(review.User.ImageUrl, imgPicture, options, animateFirstListener);
            }
        }
        
        // Both sections are set visible here, because a recycled row keeps whatever visibility it
        // was last given.
        if(isFullShow) {
            viewCompany.setVisibility(View.VISIBLE);
            viewReview.setVisibility(View.VISIBLE);
            
            lblRateOwn.setText(Utils.DoubleToStr(review.Rate));
            lblRateText.setText(review.Body);

            if(review.org != null) {
                lblName.setText(review.org.Name);
                String specialText = "";
                
                // Types A and B give "A, B"; a null or empty list leaves the text empty and hides
                // the label.
                if(review.org.typeList != null) {
                    for(int i = 0; i < review.org.typeList.size(); i++) {
                        OrgType o = review.org.typeList.get(i);   
                        specialText += o.Name;
                        if(i < review.org.typeList.size()-1) {
                            specialText += ", ";
                        }
                    }
                }
                if(!Utils.isStringEmpty(specialText)) {
                    lblSpecial.setText(specialText);
                    lblSpecial.setVisibility(View.VISIBLE);
                } else {
                    lblSpecial.setVisibility(View.GONE);
                }
            }
        } else {
            // Only the review section stays visible; the organisation labels are left as they are,
            // since their section is hidden.
            viewCompany.setVisibility(View.GONE);
            viewReview.setVisibility(View.VISIBLE);
            lblRateOwn.setText(Utils.DoubleToNoFloatStr(review.Rate));
            lblRateText.setText(review.Body);
        }
        
        return itemView;
    }
}
