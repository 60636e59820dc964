/*
 * Model for one type entry, built from values or from a server JSON object, and Serializable so
 * instances can be stored or passed whole. The JSON constructor copies each key that is present
 * and non-null, leaves the other fields at their defaults, and then logs the object.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;

import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainType implements Serializable {
    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 6473632747955035688L;

    private static final String TAG = "MainType";

    public String Id;
    public String Name;
    public String ImageUrl;
    public String State;
    /**
     * Stays 0 when the JSON has no usable Count key.
     */
    public int Count = 0;

    public MainType() {
    }

    public MainType(String mId, String mName, String mImageUrl, int mCount) {
        Id = mId;
        Name = mName;
        ImageUrl = mImageUrl;
        Count = mCount;
    }

    /**
     * A null jsonObj skips parsing and leaves every field at its default. A parse failure stops at
     * the failing key, and the fields read before it keep their values.
     */
    public MainType(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                if (!jsonObj.isNull("Id")) {
                    Id = jsonObj.getString("Id");
                }
                if (!jsonObj.isNull("Name")) {
                    Name = jsonObj.getString("Name");
                }
                if (!jsonObj.isNull("ImageUrl")) {
                    // Stored after passing through HttpUtils.getServerImageUrl, not as the raw
                    // JSON string.
                    ImageUrl = HttpUtils.getServerImageUrl(jsonObj.getString("ImageUrl"));
                }
                
                if (!jsonObj.isNull("State")) {
                    State = jsonObj.getString("State");
                }
                if (!jsonObj.isNull("Count")) {
                    Count = jsonObj.getInt("Count");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
