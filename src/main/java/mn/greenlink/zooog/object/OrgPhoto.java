/*
 * Builds an organization photo record from a JSON object, reading Id, ImageUrl, Type, Order and
 * UserId in that order inside one try block. A key that fails to parse stops the ones after it,
 * and the constructor still logs under TAG.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;

import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgPhoto implements Serializable {

	private static final String TAG = "OrgPhoto";
	private static final long serialVersionUID = -1596456433296432463L;

	public String Id;
	public String ImageUrl;
	public String Type;
	public String Order;
	public String UserId;
	
	public OrgPhoto(){
		
	}
	
	public OrgPhoto(String id, String imageUrl, String type, String order,
			String userId) {
		super();
		Id = id;
		ImageUrl = imageUrl;
		Type = type;
		Order = order;
		UserId = userId;
	}
	
	
	public OrgPhoto(JSONObject jsonObj) {
		try {

			if(!jsonObj.isNull("Id"))
				Id = jsonObj.getString("Id");

			// Passed through HttpUtils.getServerImageUrl, while the other fields are kept as
			// received.
			if(!jsonObj.isNull("ImageUrl"))
				ImageUrl = HttpUtils.getServerImageUrl(jsonObj.getString("ImageUrl"));

			if(!jsonObj.isNull("Type"))
				Type = jsonObj.getString("Type");

			if(!jsonObj.isNull("Order"))
				Order = jsonObj.getString("Order");
			
			// UserId is read last, so a failure on any earlier key leaves it null even when the
			// JSON holds it.
			if(!jsonObj.isNull("UserId"))
				UserId = jsonObj.getString("UserId");
		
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
