/*
 * Builds a review from a JSON object, including a nested User built by that class's own JSON
 * constructor. It converts ImageUrl through HttpUtils.getServerImageUrl and Rate through
 * Utils.StrPointToDouble. All keys share one try block, so a failure skips the keys after it, and
 * the constructor still logs.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;

import mn.greenlink.zooog.utils.HttpUtils;
import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Review implements Serializable {
	private static final String TAG = "Review";
	private static final long serialVersionUID = 4146897825599382774L;

	public String Id; 
	public String UserId;
	public String OrgId;
	public String Body;
	public String ImageUrl;
	public Double Rate;
	public String State;

	public Org org;
	public User User;
	
	public Review(){
		
	}
	
	public Review(JSONObject jsonObj){
		try {

			if(!jsonObj.isNull("Id"))
				Id = jsonObj.getString("Id");

			if(!jsonObj.isNull("UserId"))
				UserId = jsonObj.getString("UserId");
			
			// If User is present but is not a JSON object, getJSONObject throws, which skips OrgId
			// and every key after it.
			if(!jsonObj.isNull("User"))
				User = new User(jsonObj.getJSONObject("User"));
			
			if(!jsonObj.isNull("OrgId"))
				OrgId = jsonObj.getString("OrgId");

			if(!jsonObj.isNull("Body"))
				Body = jsonObj.getString("Body");
			
			// Stored through HttpUtils.getServerImageUrl.
			if(!jsonObj.isNull("ImageUrl"))
				ImageUrl = HttpUtils.getServerImageUrl(jsonObj.getString("ImageUrl"));
			
			// Rate is a boxed Double, so it stays null rather than zero when the key is missing or
			// null.
			if(!jsonObj.isNull("Rate"))
				Rate = Utils.StrPointToDouble(jsonObj.getString("Rate"));
			
			if(!jsonObj.isNull("State"))
				State = jsonObj.getString("State");
			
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
