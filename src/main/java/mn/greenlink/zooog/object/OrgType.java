/*
 * Builds an organization type, an Id and Name pair, either from two strings or from a JSON object.
 * The JSON constructor then logs under TAG.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;

import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgType implements Serializable {
	private static final String TAG = "OrgType";
	private static final long serialVersionUID = 137873187519073937L;

	public String Id;
	public String Name;
	
	public OrgType(){
		
	}
	
	public OrgType(String id, String name) {
		super();
		Id = id;
		Name = name;
	}
	
	public OrgType(JSONObject jsonObj) {
		try {

			
			// A key that is missing or explicitly null leaves its field null instead of throwing.
			if(!jsonObj.isNull("Id") )
				Id = jsonObj.getString("Id");
			
			if(!jsonObj.isNull("Name"))
				Name = jsonObj.getString("Name");
			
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
