package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One history event, with every field kept as the server's string.
 */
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
	public int oneforAlarmNo;

	/**
	 * Every key is required; a missing one throws JSONException.
	 */
	public HistoryElement(final JSONObject json) throws JSONException {

		final JSONObject HistoryList = json;
		EventDateTime = HistoryList.getString("EventDateTime");
		AlarmZoneDescription = HistoryList
				.getString("AlarmZoneDescription");
		AlarmUserDescription = HistoryList
				.getString("AlarmUserDescription");
		AlarmNo = HistoryList.getString("AlarmNo");
		AlarmZone = HistoryList.getString("AlarmZone");

		EventSeq = HistoryList.getString("EventSeq");

		ServiceID = HistoryList.getString("ServiceID");
		SiaDescription = HistoryList.getString("SiaDescription");
		HasPictures = HistoryList.getString("HasPictures");
		HasStills = HistoryList.getString("HasStills");
		// Field names differ from the keys: AlarmType, FirstRecordedImageNo and FirstDeviceID.
		// oneforAlarmNo is never set here.
		AlamType = HistoryList.getString("AlarmType");
		ImageNo = HistoryList.getString("FirstRecordedImageNo");
		DeviceSeq = HistoryList.getString("FirstDeviceID");
	}

	/**
	 * Leaves every field null and oneforAlarmNo at 0.
	 */
	public HistoryElement() {
	}

}
