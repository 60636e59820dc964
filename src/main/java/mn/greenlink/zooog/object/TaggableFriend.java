/*
 * Builds a friend entry from a JSON object that uses lowercase keys id and name, and a picture URL
 * nested under picture, then data, then url. Unlike the other entries, it is not serializable and
 * does not log.
 */
package mn.greenlink.zooog.object;

import org.json.JSONException;
import org.json.JSONObject;

public class TaggableFriend {
	
	
	public String Id;
	public String Name;
	public String Imageurl;
	
	
	public TaggableFriend(String id, String name, String imageurl){
		
		Id = id;
		Name = name;
		Imageurl = imageurl;
	}
	
	public TaggableFriend(JSONObject jsonObj){
		
		try{
			
			
	         if (!jsonObj.isNull("id")){
	        	 Id = jsonObj.getString("id");
	         }
	         
	         if (!jsonObj.isNull("name")){
	        	 Name = jsonObj.getString("name");
	         }
	         
	         
	         // If data or url is missing, the lookup throws and Imageurl stays null. Id and Name
	         // are kept because they are read before it.
	         if (!jsonObj.isNull("picture")){
	        	 
	        	 JSONObject jsonObjPic = jsonObj.getJSONObject("picture");
	        	 
	        	 if(jsonObjPic != null){
	        		 
	        		 JSONObject jsonObjData = jsonObjPic.getJSONObject("data");
	        		 
	        		 if(jsonObjData != null){
	        			 
	        			 Imageurl = jsonObjData.getString("url");
	        			 
	        		 }
	        		 
	        	 }
	        	 
	         }
	         
         }catch(JSONException e){
        	 e.printStackTrace();
         }
		catch(Exception e){
			 e.printStackTrace();
		}
		
	}
	
	@Override
	public String toString() {
	    StringBuilder result = new StringBuilder();


	    return result.toString();
	}

}
