/*
 * Model for an organization built from a server JSON response. It holds contact details, position,
 * cost and rating, plus lists of menus, time tables, filters, photos, nationalities and types,
 * each parsed into its own model class. The JSON constructor accepts either a response that wraps
 * the scalar fields in an "Organization" object or a flat object. In both cases it reads the
 * lists, the wish entry and the user rate from the outer object. Each nested entry is handed to
 * its class's JSON constructor, which decides how that entry is read.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mn.greenlink.zooog.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Org implements Serializable {
    /**
     * Fixed serialization version; changing it makes earlier serialized Org instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -9190917167143347040L;

    private static final String TAG = "Org";

    /**
     * Has no default, so it stays null when the JSON lacks Id, unlike the string fields below,
     * which start as empty strings.
     */
    public String Id;
    /**
     * Both coordinates stay 0.0 when the JSON lacks them; the values arrive as strings and are
     * converted by Utils.StrPointToDouble.
     */
    public double Latitude;
    public double Longitude;
    public String Name = "";
    public String Phone1 = "";
    public String Phone2 = "";
    public double Cost = 0;
    public String Address = "";
    public String Rate = "";
    public String RateCount = "";

    public String WebUrl = "";
    public String FbUrl = "";
    public String TwitterUrl = "";
    public String GooglePlusUrl = "";

    public String Email = "";

    /**
     * The lists below are created only by the JSON constructor; after the no-argument constructor
     * or a null jsonData they are null.
     */
    public List<OrgMenu> menuList;
    public List<TimeTable> timeTalbeList;
    public List<OrgFilter> filterList;
    public List<OrgPhoto> photoList;
    public List<National> nationalList;
    public List<OrgType> typeList;
    public Wish Wish;

    public OrgRate UserRate;

    public Org() {
    }

    /**
     * All parsing runs in one try block, so a JSONException or any other exception stops it at the
     * failing step. Fields and lists filled before that step keep their values, and later lists
     * stay null.
     */
    public Org(JSONObject jsonData) {
        if (jsonData != null) {
            try {
                JSONObject jsonObj;
                // Picks the object the scalar fields are read from: the nested "Organization"
                // object when present, otherwise jsonData itself, in which case both names refer
                // to the same object.
                if (!jsonData.isNull("Organization")) {
                    jsonObj = jsonData.getJSONObject("Organization");
                } else {
                    jsonObj = jsonData;
                }

                if (!jsonObj.isNull("Id")) {
                    Id = jsonObj.getString("Id");
                }
                if (!jsonObj.isNull("Name")) {
                    Name = jsonObj.getString("Name");
                }
                if (!jsonObj.isNull("Phone1")) {
                    Phone1 = jsonObj.getString("Phone1");
                }
                // Spaces are stripped, so "9911 2233" becomes "99112233"; the same is done for
                // Phone2 below.
                if (!Utils.isStringEmpty(Phone1)) {
                    Phone1 = Phone1.replace(" ", "");
                }
                if (!jsonObj.isNull("Phone2")) {
                    Phone2 = jsonObj.getString("Phone2");
                }
                if (!Utils.isStringEmpty(Phone2)) {
                    Phone2 = Phone2.replace(" ", "");
                }

                // If Phone1 counts as empty by Utils.isStringEmpty while Phone2 does not, the
                // second number moves into Phone1 and Phone2 is cleared. For example, Phone1
                // absent and Phone2 "9911 2233" end as Phone1 "99112233" and Phone2 "".
                if (Utils.isStringEmpty(Phone1) && !Utils.isStringEmpty(Phone2)) {
                    Phone1 = Phone2;
                    Phone2 = "";
                }

                if (!jsonObj.isNull("Address")) {
                    Address = jsonObj.getString("Address");
                }
                if (!jsonObj.isNull("Latitude")) {
                    Latitude = Utils.StrPointToDouble(jsonObj.getString("Latitude"));
                }
                if (!jsonObj.isNull("Longitude")) {
                    Longitude = Utils.StrPointToDouble(jsonObj.getString("Longitude"));
                }
                if (!jsonObj.isNull("Cost")) {
                    Cost = Utils.StrPointToDouble(jsonObj.getString("Cost"));
                }

                if (!jsonObj.isNull("Email")) {
                    Email = jsonObj.getString("Email");
                }

                if (!jsonObj.isNull("Rate")) {
                    Rate = jsonObj.getString("Rate");
                }
                if (!jsonObj.isNull("RateCount")) {
                    RateCount = jsonObj.getString("RateCount");
                }

                if (!jsonObj.isNull("WebSite")) {
                    WebUrl = jsonObj.getString("WebSite");
                }
                if (!jsonObj.isNull("FaceBook")) {
                    FbUrl = jsonObj.getString("FaceBook");
                }
                if (!jsonObj.isNull("Twitter")) {
                    TwitterUrl = jsonObj.getString("Twitter");
                }
                if (!jsonObj.isNull("GooglePlus")) {
                    GooglePlusUrl = jsonObj.getString("GooglePlus");
                }

                menuList = new ArrayList<OrgMenu>();
                // Lists are read from jsonData, not from the "Organization" object; a missing or
                // null key leaves the list empty rather than null.
                if (!jsonData.isNull("Menus")) {
                    JSONArray jsonArray = jsonData.getJSONArray("Menus");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            menuList.add(new OrgMenu(jObj));
                        }
                    }
                }
                
                timeTalbeList = new ArrayList<TimeTable>();
                if (!jsonData.isNull("TimeTables")) {
                    JSONArray jsonArray = jsonData.getJSONArray("TimeTables");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            timeTalbeList.add(new TimeTable(jObj));
                        }
                    }
                }

                // Filters from three arrays are merged in order into this one list: specific
                // filters first, then common yes, then common no. The second constructor argument
                // records which kind each filter came from.
                filterList = new ArrayList<OrgFilter>();
                if (!jsonData.isNull("OrgSpecificFilters")) {
                    JSONArray jsonArray = jsonData.getJSONArray("OrgSpecificFilters");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            // Specific and common-yes filters are both marked "1".
                            filterList.add(new OrgFilter(jObj, "1"));
                        }
                    }
                }
                if (!jsonData.isNull("OrgCommonYesFilters")) {
                    JSONArray jsonArray = jsonData.getJSONArray("OrgCommonYesFilters");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            filterList.add(new OrgFilter(jObj, "1"));
                        }
                    }
                }
                if (!jsonData.isNull("OrgCommonNoFilters")) {
                    JSONArray jsonArray = jsonData.getJSONArray("OrgCommonNoFilters");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            // Common-no filters are marked "0", the only entries with that state.
                            filterList.add(new OrgFilter(jObj, "0"));
                        }
                    }
                }

                photoList = new ArrayList<OrgPhoto>();
                if (!jsonData.isNull("OrgImages")) {
                    JSONArray jsonArray = jsonData.getJSONArray("OrgImages");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            photoList.add(new OrgPhoto(jObj));
                        }
                    }
                }

                nationalList = new ArrayList<National>();
                if (!jsonData.isNull("OrgNationals")) {
                    JSONArray jsonArray = jsonData.getJSONArray("OrgNationals");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            nationalList.add(new National(jObj));
                        }
                    }
                }

                typeList = new ArrayList<OrgType>();
                if (!jsonData.isNull("OrgTypes")) {
                    JSONArray jsonArray = jsonData.getJSONArray("OrgTypes");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            typeList.add(new OrgType(jObj));
                        }
                    }
                }

                if (!jsonData.isNull("WishList")) {
                    // Wish is given the whole outer object plus false, not the WishList value
                    // itself.
                    Wish = new Wish(jsonData, false);
                }

                // Rate is read here as an object from the outer JSON, while the Rate string field
                // above comes from the scalar object. Without an "Organization" wrapper, both
                // reads use the same key of the same object.
                if (!jsonData.isNull("Rate")) {
                    UserRate = new OrgRate(jsonData.getJSONObject("Rate"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        return result.toString();
    }
}
