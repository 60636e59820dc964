/*
 * Model for a nationality entry with an id and a name, built from values or from a server JSON
 * object whose present, non-null keys are copied; Org uses the JSON form to fill its OrgNationals
 * list.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;

import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class National implements Serializable {
    private static final long serialVersionUID = 5575917366623677668L;

    private static final String TAG = "National";

    public String Id;
    public String Name;

    public National() {
    }

    public National(String id, String name) {
        Id = id;
        Name = name;
    }

    /**
     * Absent or JSON-null keys leave the field null; a null jsonObj skips parsing but still
     * reaches the log call.
     */
    public National(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                if (!jsonObj.isNull("Id")) {
                    Id = jsonObj.getString("Id");
                }
                if (!jsonObj.isNull("Name")) {
                    Name = jsonObj.getString("Name");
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
