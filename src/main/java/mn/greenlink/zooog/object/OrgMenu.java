/*
 * Builds an organization menu entry from a JSON object by copying each present, non-null key into
 * the public field of the same name. All keys are read in a fixed order inside one try block, so
 * the first failing key stops the rest and leaves later fields null. The JSON constructor always
 * ends by logging under TAG.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;

import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgMenu implements Serializable {
	private static final String TAG = "OrgMenu";
	private static final long serialVersionUID = -2885182516836511220L;

	public String Id; 
	public String OrgId;
	public String Name;
	public String ImageUrl;
	public String State;
	public String Order;
	
	public OrgMenu() {
	}
	
	public OrgMenu(String id, String orgId, String name, String imageUrl,
			String order) {
		super();
		Id = id;
		OrgId = orgId;
		Name = name;
		ImageUrl = imageUrl;
		Order = order;
	}
	
	public OrgMenu(JSONObject jsonObj) {
		try {

			// isNull is true for a missing key and for an explicit JSON null, so either case
			// leaves the field null.
			if(!jsonObj.isNull("Id") )
				Id = jsonObj.getString("Id");
			
			if(!jsonObj.isNull("OrgId"))
				OrgId = jsonObj.getString("OrgId");

			if(!jsonObj.isNull("Name"))
				Name = jsonObj.getString("Name");
			
			// Stored as HttpUtils.getServerImageUrl returns it, not as received.
			if(!jsonObj.isNull("ImageUrl"))
				ImageUrl = HttpUtils.getServerImageUrl(jsonObj.getString("ImageUrl"));
			
			if(!jsonObj.isNull("Order"))
				Order = jsonObj.getString("Order");
					
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Utils.log(TAG, this.toString());
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		return result.toString();
	}

}
