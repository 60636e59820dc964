/*
 * Plain holder for one list row whose constructors fill different sets of fields; the last one
 * sets only the title and image id, leaving the strings null and mCommand 0.
 */
package mn.greenlink.zooog.object;

/**
 * List item holding a title, detail text, image and command.
 */
public class DetailListItem {
    public String mTitle;
    public String mDetail;
    public String mImageUrl;
    public long mCommand;
    public int mImageId;
    /**
     * Stays null unless the five-argument constructor is used.
     */
    public String mType;

    public DetailListItem(String title, String detail, String imageUrl, long command) {
        mTitle = title;
        mDetail = detail;
        mImageUrl = imageUrl;
        mCommand = command;
    }

    public DetailListItem(String title, String detail, String imageUrl, long command, String type) {
        mTitle = title;
        mDetail = detail;
        mImageUrl = imageUrl;
        mCommand = command;
        mType = type;
    }

    public DetailListItem(String title, int imageId) {
        mTitle = title;
        mImageId = imageId;
    }
}
