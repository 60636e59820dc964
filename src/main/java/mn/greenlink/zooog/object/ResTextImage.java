/*
 * Carries two int values through an Android Parcel. writeToParcel writes resText and then
 * resImage, and the Parcel constructor reads them back in that order.
 */
package mn.greenlink.zooog.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ResTextImage implements Parcelable {
	private static final String TAG = "ResTextImage";

	public int resText;
	public int resImage;
	
	public ResTextImage() {
		
	}

	public ResTextImage(int resText, int resImage) {
		super();
		this.resText = resText;
		this.resImage = resImage;
	}

	/**
	 * Reads in the same order that writeToParcel writes, resText first. Swapping either side would
	 * exchange the two values.
	 */
	public ResTextImage(Parcel in){
		this.resText = in.readInt();
		this.resImage = in.readInt();  
	}

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(this.resText);
        dest.writeInt(this.resImage);
    }

 
    /**
     * Android looks up this public static CREATOR to rebuild single instances and arrays.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
		        public ResTextImage createFromParcel(Parcel in) {
		            return new ResTextImage(in);
		        }
		
		        public ResTextImage[] newArray(int size) {
		            return new ResTextImage[size];
		        }
    };
    
	@Override
	public int describeContents() {
		return 0;
	}
}
