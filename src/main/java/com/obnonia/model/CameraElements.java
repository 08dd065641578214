package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

	/**
	 * Reads one camera device entry from a JSON object, with the device sequence, seconds since
	 * last poll and privacy setting as ints.
	 */
	public class CameraElements {

	public int DeviceSeq;
	public String DeviceType;
	
	public String MACAddress;
	public String DevicePosition;
	public int SecondsToLastPoll;
	
	public int PrivacyEnabled;
	
	public CameraElements(JSONObject mJsonObject) throws JSONException{
		
			DeviceSeq = mJsonObject.getInt("DeviceSeq");
			DeviceType = mJsonObject.getString("DeviceType");	
			MACAddress = mJsonObject.getString("MACAddress");
			DevicePosition = mJsonObject.getString("DevicePosition");
			SecondsToLastPoll = mJsonObject.getInt("SecondsToLastPoll");
			
			// The privacy value is first read as a string. When it is empty, the field falls back
			// to 0. Otherwise getInt parses it, so a non-numeric value throws JSONException.
			if(mJsonObject.getString("PrivacyEnabled")!=null && mJsonObject.getString("PrivacyEnabled")!="" && !mJsonObject.getString("PrivacyEnabled").equals("") && !mJsonObject.getString("PrivacyEnabled").equals(null)){
				PrivacyEnabled = mJsonObject.getInt("PrivacyEnabled");
			}
			else
				PrivacyEnabled=0;
		}
}
