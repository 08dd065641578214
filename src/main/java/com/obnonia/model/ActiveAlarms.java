package com.obnonia.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the active alarms for one service of the currently selected property. It keeps the
 * number of alarms returned and the fields of the first alarm only. The user name and selected
 * property come from static FactoryClass state, so that state must be set before construction.
 */
public class ActiveAlarms {

	public int AlarmLength;
	
	public String ActiveAlarmStatus;
	public String EventSeq;
	public String EventDateTime;
	public String AlarmType;
	public String AlarmZoneDescription;
	public String SiaDescription;
	public String AlarmNo;
	
	public boolean nullflag=false;
		
	/**
	 * ServiceID is placed into the URL path as a plain number, for example
	 * /services/7/activealarm.
	 */
	public ActiveAlarms(FactoryClass factoryClass,int ServiceID) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
		
		
		String uriString =  "https://api.homeservice.example/service.svc/users/" + FactoryClass.getUserName() + "/properties/" + FactoryClass.WhichPropertySelected + "/services/" + ServiceID + "/activealarm";

		RestBundle mRestBundle = factoryClass.executeRequest(uriString, new BasicNameValuePair("format", "json"));
		
		
		// AlarmLength records how many alarms the service returned, even though only index 0 is
		// parsed below.
		AlarmLength = mRestBundle.jsonArray.length();

		// The array is sized to the full count, but only slot 0 is ever filled.
		JSONObject mJsonObjects[] = new JSONObject[AlarmLength];

		// only the first active alarm is read
		int i=0;
		// This runs at most once. With zero alarms every string field stays null. With three
		// alarms only element 0 is read, and the other two count toward AlarmLength but are not
		// parsed.
		if(i<AlarmLength)
		{
			mJsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
			
			ActiveAlarmStatus = mJsonObjects[i].getString("ActiveAlarmStatus");
			EventSeq = mJsonObjects[i].getString("EventSeq");
			EventDateTime = mJsonObjects[i].getString("EventDateTime");
			AlarmType = mJsonObjects[i].getString("AlarmType");
			AlarmZoneDescription = mJsonObjects[i].getString("AlarmZoneDescription");
			SiaDescription = mJsonObjects[i].getString("SiaDescription");
			AlarmNo = mJsonObjects[i].getString("AlarmNo");
			
		}
	}
}
