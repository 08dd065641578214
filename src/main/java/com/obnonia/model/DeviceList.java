/*
 * Wraps one device record. The constructor copies DeviceID, DeviceSeq and DeviceType from a JSON
 * object and throws JSONException if any is absent.
 */
package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList {

	public String DeviceID = null;
	public String  DeviceSeq;
	public String DeviceType = null;
	
		public DeviceList(final JSONObject json) throws JSONException {

		    DeviceID = json.getString("DeviceID");
		    DeviceSeq = json.getString("DeviceSeq");
			DeviceType = json.getString("DeviceType");
		}
}
