/*
 * Builds a user account record from a JSON object, copying Id, Username, Email, ImageUrl, OAuth
 * and LoginType when present and not null. Review also uses it for nested users. Parsing shares
 * one try block, so the first failing key stops the rest, and the constructor then logs under TAG.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;

import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
	private static final String TAG = "User";
	private static final long serialVersionUID = 671398860157920110L;

	public String Id; 
	public String Username;
	public String Password;
	public String Email;
	public String ImageUrl;
	public String OAuth;
	public String LoginType;
	public String State;
	
	public User(){
		
	}
	
	public User(JSONObject jsonObj){
		try {

			// A missing or null key leaves its field null, so callers must check every field.
			if(!jsonObj.isNull("Id"))
				Id = jsonObj.getString("Id");
			
			if(!jsonObj.isNull("Username"))
				Username = jsonObj.getString("Username");
			
			if(!jsonObj.isNull("Email"))
				Email = jsonObj.getString("Email");
			
			// Kept as received, without HttpUtils.getServerImageUrl, unlike the image URLs in
			// OrgMenu, OrgPhoto and Review.
			if(!jsonObj.isNull("ImageUrl"))
				ImageUrl = jsonObj.getString("ImageUrl");
			
			// OAuth and LoginType come last, so they are lost whenever an earlier key fails to
			// parse.
			if(!jsonObj.isNull("OAuth"))
				OAuth = jsonObj.getString("OAuth");
			
			if(!jsonObj.isNull("LoginType"))
				LoginType = jsonObj.getString("LoginType");
			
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
