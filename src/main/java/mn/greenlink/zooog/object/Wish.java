/*
 * Builds a wish-list entry from a response whose WishList object holds Id, OrgId, UserId and Type.
 * When isDetail is true, it also builds an Org from the Organization key and an OrgEvent from the
 * Event key. All steps share one try block, so an exception stops the remaining steps, and the
 * constructor still logs.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;

import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Wish implements Serializable {
	private static final String TAG = "Wish";
	private static final long serialVersionUID = -3886014997047395925L;

	public String Id;
	public String OrgId;
	public String UserId;
	public String Type;
	public String State;
	
	public mn.greenlink.zooog.object.User User;
	public Org Org;
	public mn.greenlink.zooog.object.OrgEvent OrgEvent;

	public Wish(){
		
	}
	
	public Wish(JSONObject jsonData, boolean isDetail){
		
		try {
			JSONObject jsonObj;
			
			// A null jsonData, or one without WishList, leaves the four strings null but does not
			// stop the detail objects from being read.
			if(jsonData != null && !jsonData.isNull("WishList"))
			{
				jsonObj = jsonData.getJSONObject("WishList");
				
				if(!jsonObj.isNull("Id"))
					Id = jsonObj.getString("Id");
				
				if(!jsonObj.isNull("OrgId"))
					OrgId = jsonObj.getString("OrgId");
				
				if(!jsonObj.isNull("UserId"))
					UserId = jsonObj.getString("UserId");
				
				if(!jsonObj.isNull("Type"))
					Type = jsonObj.getString("Type");
			}
			
			
			// detailed entries also carry the wished organization and event
			if(isDetail){

				// When isDetail is false, Org and OrgEvent stay null. An exception while reading
				// WishList also skips this block.
				if(jsonData != null && !jsonData.isNull("Organization"))
				{
					jsonObj = jsonData.getJSONObject("Organization");
					
					Org = new Org(jsonObj);
				}
				
				if(jsonData != null && !jsonData.isNull("Event"))
				{
					jsonObj = jsonData.getJSONObject("Event");
					
					OrgEvent = new OrgEvent(jsonObj);
				}
				
			}
			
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
