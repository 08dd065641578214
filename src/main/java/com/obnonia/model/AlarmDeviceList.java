package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one media device entry of an alarm, copying four string fields from a JSON object and
 * tagging the entry with the alarm number it was fetched for.
 */
public class AlarmDeviceList {

	public String RecordedImageNo;
	public String DevicePosition;
	public String DeviceID;
	public String ZoneNumber;
	
	public String AlarmNo;

	public AlarmDeviceList(JSONObject mJsonObject,String AlarmNo) throws JSONException{
		
		DevicePosition = mJsonObject.getString("DevicePosition");
		RecordedImageNo = mJsonObject.getString("RecordedImageNo");
		DeviceID = mJsonObject.getString("DeviceID");
		ZoneNumber = mJsonObject.getString("ZoneNumber");
		
		// AlarmNo comes from the caller, not from the JSON, so every entry built from one request
		// shares the same value.
		this.AlarmNo=AlarmNo;
	}
}
