/*
 * Model for an event held by an organization, with title, address, description, phone, start and
 * end dates, location and image, built from values or from a server JSON object. The JSON
 * constructor copies each present, non-null key, converting dates with Utils.JsonDateToDate and
 * coordinates with Utils.StrPointToDouble. It parses a nested Org and a wish entry through their
 * own constructors. getDate joins the two dates into one display string.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;
import java.util.Date;

import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgEvent implements Serializable {
    /**
     * Fixed serialization version; changing it breaks reading instances serialized before.
     */
    private static final long serialVersionUID = -259690677567747364L;

    private static final String TAG = "OrgEvent";

    public String Id;
    public String OrgId;
    public String Title;
    public String Address;
    public String Description;
    public String Phone;
    public Date StartDate;
    public Date EndDate;
    public double Latitude;
    public double Longitude;
    public String ImageUrl;
    public String State;

    /**
     * Set from a nested "Org" object, which Org parses with or without its "Organization" wrapper;
     * OrgId is read separately and may be set when Org is not.
     */
    public Org Org;

    public Wish Wish;

    public OrgEvent() {
    }

    /**
     * Sets every content field except OrgId, State and Wish, which stay null.
     */
    public OrgEvent(String mId, String mTitle, String mAddress, String mDescription, String mPhone, Date mStartDate, Date mEndDate,
            double mLatitude, double mLongitude, String mImageUrl, mn.greenlink.zooog.object.Org mOrg) {

        Id = mId;
        Title = mTitle;
        Address = mAddress;
        Description = mDescription;
        Phone = mPhone;
        StartDate = mStartDate;
        EndDate = mEndDate;
        Latitude = mLatitude;
        Longitude = mLongitude;
        ImageUrl = mImageUrl;
        Org = mOrg;
    }

    /**
     * A null jsonObj skips parsing; an exception stops it at the failing key, and the fields read
     * before that key keep their values.
     */
    public OrgEvent(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                if (!jsonObj.isNull("Id")) {
                    Id = jsonObj.getString("Id");
                }
                if (!jsonObj.isNull("Title")) {
                    Title = jsonObj.getString("Title");
                }
                if (!jsonObj.isNull("Address")) {
                    Address = jsonObj.getString("Address");
                }
                // The JSON key is "Descr", not "Description".
                if (!jsonObj.isNull("Descr")) {
                    Description = jsonObj.getString("Descr");
                }

                if (!jsonObj.isNull("Phone")) {
                    Phone = jsonObj.getString("Phone");
                }

                if (!jsonObj.isNull("StartDate")) {
                    StartDate = Utils.JsonDateToDate(jsonObj.getString("StartDate"));
                }
                if (!jsonObj.isNull("EndDate")) {
                    EndDate = Utils.JsonDateToDate(jsonObj.getString("EndDate"));
                }

                if (!jsonObj.isNull("Latitude")) {
                    Latitude = Utils.StrPointToDouble(jsonObj.getString("Latitude"));
                }
                if (!jsonObj.isNull("Longitude")) {
                    Longitude = Utils.StrPointToDouble(jsonObj.getString("Longitude"));
                }

                if (!jsonObj.isNull("OrgId")) {
                    OrgId = jsonObj.getString("OrgId");
                }
                if (!jsonObj.isNull("Org")) {
                    Org = new mn.greenlink.zooog.object.Org(jsonObj.getJSONObject("Org"));
                }

                if (!jsonObj.isNull("ImageUrl")) {
                    ImageUrl = HttpUtils.getServerImageUrl(jsonObj.getString("ImageUrl"));
                }
                
                if (!jsonObj.isNull("WishList")) {
                    // Wish is given the whole event object plus false, not the WishList value.
                    Wish = new Wish(jsonObj, false);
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

    /**
     * Joins the start and end dates, each formatted by Utils.DateToStr, with " - " between them,
     * giving "<start> - <end>".
     */
    public String getDate() {
        StringBuilder result = new StringBuilder();
        result.append(Utils.DateToStr(StartDate));
        result.append(" - ");
        result.append(Utils.DateToStr(EndDate));
        return result.toString();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        return result.toString();
    }
}
