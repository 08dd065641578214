/*
 * Builds the list of zones for one device of the selected property, keeping only zones whose
 * SensorType is "29" or "46". It first fetches the device's zone array. For each kept zone it
 * makes two more requests, one for current usage and one for comms status, and fills a ZoneElement
 * from all three responses. The user name and property come from static FactoryClass state, so
 * that state must be set before construction. Unless needFullexecn is true, the scan stops once
 * two zones have been kept.
 */
package com.obnonia.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyZones {

	public List<JSONObject> mJsonObjects;
	public JSONArray mJsonArrays[];
     public List<ZoneElement> Zones;
	public boolean nullflag=false;
	
	public PropertyZones(FactoryClass mFactoryClass,String DeviceSeq,boolean needFullexecn) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		
		RestBundle mRestBundle = mFactoryClass.executeRequest("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+DeviceSeq+"/zones",new BasicNameValuePair("format", "json"));
		int jsonArrayLength = mRestBundle.jsonArray.length();
		JSONObject[] mJsonObjects=new JSONObject[jsonArrayLength];
		Zones=new ArrayList<ZoneElement>();
		
    		for(int i=0;i<jsonArrayLength;i++){
		
		mJsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
		// Zones with any other SensorType are skipped, and no per-zone requests are made for them.
		if(mJsonObjects[i].getString("SensorType").equals("29") || mJsonObjects[i].getString("SensorType").equals("46")){
	    ZoneElement zone=new ZoneElement();
		    zone.setPropertyZoneDescription(mJsonObjects[i].getString("PropertyZoneDescription"));
		    zone.setPropertyZoneNo(mJsonObjects[i].getString("PropertyZoneNo"));
		    zone.setSensorType(mJsonObjects[i].getString("SensorType"));
		    zone.setRoomName(mJsonObjects[i].getString("RoomName"));
		    
		    RestBundle mUsageBundle = mFactoryClass.executeRequest("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+DeviceSeq+"/zones/"+zone.getPropertyZoneNo()+"/currentusage",new BasicNameValuePair("format", "json"));
		    JSONObject mJsonObject = mUsageBundle.jsonObject;
		    
		            zone.setPowerStatus(mJsonObject.getString("PowerStatus"));
		            // LocalToggleStatus starts as a copy of the server's PowerStatus.
		            zone.setLocalToggleStatus(mJsonObject.getString("PowerStatus"));
		     
			
			
	    RestBundle mCommsBundle = mFactoryClass.executeRequest("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+DeviceSeq+"/zones/"+zone.getPropertyZoneNo()+"/CommsStatus",new BasicNameValuePair("format", "json"));
	   
		// A null comms bundle sets the plug status to true instead of failing.
		if (mCommsBundle != null) {
		zone.setSmartPlugStatus(mCommsBundle.jsonObject.getBoolean("Status"));
		} else {
		zone.setSmartPlugStatus(true);
	    }
		Zones.add(zone);
		}
    	// This check runs after each array entry. With needFullexecn false and kept zones at
    	// entries 0, 3 and 5, the loop ends at entry 3, so zone 5 is never requested.
    	if( ( Zones.size()>=2 ) && !needFullexecn){
    		break;
    	}	
	
	}
	}
}
