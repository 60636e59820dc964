/*
 * Builds one opening-hours entry for an organization from a JSON object, turning StartTime and
 * EndTime strings into Dates through Utils.JsonDateToDate. The keys are read in order inside one
 * try block, so a failure leaves the later fields unset, and the constructor still logs.
 */
package mn.greenlink.zooog.object;

import java.io.Serializable;
import java.util.Date;

import mn.greenlink.zooog.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTable implements Serializable {
	private static final String TAG = "TimeTable";
	private static final long serialVersionUID = 1582335610493198922L;

	public String Id; 
	public String OrgId;
	public int Day;
	public Date StartTime;
	public Date EndTime;
	public String State;
	
	public TimeTable(){
		
	}
	
	public TimeTable(String id, String orgId, int day, Date startTime,
			Date endTime) {
		super();
		Id = id;
		OrgId = orgId;
		Day = day;
		StartTime = startTime;
		EndTime = endTime;
	}
	
	
	public TimeTable(JSONObject jsonObj){
		try {

			if(!jsonObj.isNull("Id"))
				Id = jsonObj.getString("Id");
			
			if(!jsonObj.isNull("OrgId"))
				OrgId = jsonObj.getString("OrgId");
			
			// Day is a primitive int, so it stays 0 when absent. For {"Id":"5","Day":"x"}, getInt
			// throws, which leaves Id set, Day at 0 and both times null.
			if(!jsonObj.isNull("Day"))
				Day = jsonObj.getInt("Day");
			
			// Both times stay null unless their keys are present and every earlier key parsed.
			if(!jsonObj.isNull("StartTime"))
				StartTime = Utils.JsonDateToDate(jsonObj.getString("StartTime"));
			
			
			if(!jsonObj.isNull("EndTime"))
				EndTime = Utils.JsonDateToDate(jsonObj.getString("EndTime"));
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
