/*
 * Model for a filter option of an organization, read from a server JSON object. Its State does not
 * come from the JSON but is passed in by the caller: Org passes "1" for specific and common-yes
 * filters and "0" for common-no filters.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;

import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgFilter implements Serializable {
    private static final long serialVersionUID = 5020322571815783626L;

    private static final String TAG = "OrgFilter";

    public String Id;
    public String Name;
    public String ImageUrl;
    public String State;

    public OrgFilter() {
    }

    public OrgFilter(String mId, String mName, String mImageUrl, String mState) {
        Id = mId;
        Name = mName;
        ImageUrl = mImageUrl;
        State = mState;
    }

    /**
     * Unlike the other models, there is no null check here. A null jsonObj throws at the first
     * isNull, the exception is caught below, and every field, State included, stays null.
     */
    public OrgFilter(JSONObject jsonObj, String mState) {
        try {
            if (!jsonObj.isNull("Id")) {
                Id = jsonObj.getString("Id");
            }
            if (!jsonObj.isNull("Name")) {
                Name = jsonObj.getString("Name");
            }
            if (!jsonObj.isNull("ImageUrl")) {
                ImageUrl = HttpUtils.getServerImageUrl(jsonObj.getString("ImageUrl"));
            }
            State = mState;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Log for debugging purposes
        Utils.log(TAG, this.toString());
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        return result.toString();
    }
}
