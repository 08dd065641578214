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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the media devices linked to an alarm of the selected property and wraps each JSON array
 * element in an AlarmDeviceList. The two constructors differ only in the URL. One lists the
 * devices for the alarm as a whole, and the other narrows the list to one event by appending
 * /event/ and the sequence. Both fill a fresh alarmDeviceListList in array order.
 */
public class AlarmDevices {

	public List<AlarmDeviceList> alarmDeviceListList;

	public boolean nullflag=false;
	public AlarmDevices(FactoryClass factoryClass,String AlarmNo) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
		
		
		String uriString =  "https://api.homeservice.example/service.svc/users/" + FactoryClass.getUserName() + "/properties/" + FactoryClass.WhichPropertySelected + "/devices/alarmmediadevices/" + AlarmNo;

		RestBundle mRestBundle = factoryClass.executeRequest(uriString, new BasicNameValuePair("format", "json"));
		
		int length = mRestBundle.jsonArray.length();

		JSONObject[] mJsonObjects = new JSONObject[length];

		// The list is created before the loop, so a successful call with no devices leaves an
		// empty list rather than null.
		alarmDeviceListList = new ArrayList<AlarmDeviceList>();

		for(int i=0;i<length;i++)
		{
			mJsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
			// Each element gets the caller's AlarmNo. If any element is missing a key,
			// JSONException abandons the whole constructor.
			alarmDeviceListList.add(new AlarmDeviceList(mJsonObjects[i],AlarmNo));
			
		}
	}
	
	/**
	 * EventSeq is appended as given: for example, AlarmNo 12 and EventSeq 3 make the path end in
	 * /alarmmediadevices/12/event/3.
	 */
	public AlarmDevices(FactoryClass factoryClass,String AlarmNo,String EventSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
		
		
		String uriString =  "https://api.homeservice.example/service.svc/users/" + FactoryClass.getUserName() + "/properties/" + FactoryClass.WhichPropertySelected + "/devices/alarmmediadevices/" + AlarmNo + "/event/" + EventSeq;

		RestBundle mRestBundle = factoryClass.executeRequest(uriString, new BasicNameValuePair("format", "json"));
		
		int length = mRestBundle.jsonArray.length();

		JSONObject[] mJsonObjects = new JSONObject[length];

		alarmDeviceListList = new ArrayList<AlarmDeviceList>();

		for(int i=0;i<length;i++)
		{
			mJsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
			alarmDeviceListList.add(new AlarmDeviceList(mJsonObjects[i],AlarmNo));
			
		}
	}
}
