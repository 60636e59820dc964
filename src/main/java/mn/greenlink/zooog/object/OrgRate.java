/*
 * Builds a rating record from a JSON object, copying Id, UserId, OrgId and Rate when present and
 * not null. It then logs under TAG, even after a parse failure.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;

import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgRate implements Serializable {
	private static final String TAG = "OrgRate";
	private static final long serialVersionUID = 4146897825599382774L;

	public String Id; 
	public String UserId;
	public String OrgId;
	public String Rate;

	/**
	 * The JSON constructor does not set org or User.
	 */
	public Org org;
	public User User;
	
	public OrgRate(){
		
	}
	
	public OrgRate(JSONObject jsonObj){
		try {

			if(!jsonObj.isNull("Id"))
				Id = jsonObj.getString("Id");

			if(!jsonObj.isNull("UserId"))
				UserId = jsonObj.getString("UserId");
			
			if(!jsonObj.isNull("OrgId"))
				OrgId = jsonObj.getString("OrgId");

			// Rate stays a string here, while Review converts its rating to a Double.
			if(!jsonObj.isNull("Rate"))
				Rate = jsonObj.getString("Rate");
			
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
