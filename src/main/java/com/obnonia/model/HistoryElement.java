/*
 * Holds one history event as strings read from a JSON object. The JSON constructor requires every
 * key and throws JSONException if one is missing, while the no-argument constructor leaves all
 * fields null.
 */
package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryElement {

	public String EventDateTime;
	public String AlarmZoneDescription;
	public String AlarmUserDescription;
	public String AlarmNo;
	public String AlarmZone;
	public String EventSeq;
	public String ServiceID;
	public String SiaDescription;
	public String HasPictures;
	public String HasStills;
	public String AlamType;
	public String ImageNo;
	public String DeviceSeq;
	/**
	 * Neither constructor sets this field, so it starts at 0.
	 */
	public int oneforAlarmNo;

	public HistoryElement(final JSONObject json) throws JSONException {

		EventDateTime = json.getString("EventDateTime");
		AlarmZoneDescription = json
				.getString("AlarmZoneDescription");
		AlarmUserDescription = json
				.getString("AlarmUserDescription");
		AlarmNo = json.getString("AlarmNo");
		AlarmZone = json.getString("AlarmZone");

		EventSeq = json.getString("EventSeq");

		ServiceID = json.getString("ServiceID");
		SiaDescription = json.getString("SiaDescription");
		HasPictures = json.getString("HasPictures");
		HasStills = json.getString("HasStills");
		// Field and key names differ here: AlamType reads AlarmType, ImageNo reads
		// FirstRecordedImageNo and DeviceSeq reads FirstDeviceID.
		AlamType = json.getString("AlarmType");
		ImageNo = json.getString("FirstRecordedImageNo");
		DeviceSeq = json.getString("FirstDeviceID");
	}

	public HistoryElement() {
	}

}
