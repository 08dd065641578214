/*
 * Copies the four string fields of one recording object from the server's JSON into public fields,
 * in a constructor that ViewHistoryList calls for each array item.
 */
package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recording of a camera. Every key is required; a missing one throws JSONException.
 */
public class ViewHistoryElement {

	public String DevicePosition;
	public String ImageDate;
	public String ImageNo;
	public String DeviceSeq;

	public ViewHistoryElement(final JSONObject json) throws JSONException {
		DevicePosition = json.getString("DevicePosition");
		ImageDate = json.getString("ImageDate");
		ImageNo = json.getString("ImageNo");
		DeviceSeq = json.getString("DeviceSeq");
	}
}
