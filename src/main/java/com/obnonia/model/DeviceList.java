package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList {

	public String DeviceID = null;
	public String  DeviceSeq;
	public String DeviceType = null;
	
		/**
		 * Reads one device entry; getString throws JSONException if any of the three keys is
		 * absent.
		 */
		public DeviceList(final JSONObject json) throws JSONException {

			final JSONObject DeviceIDList = json;
		    DeviceID = DeviceIDList.getString("DeviceID");
		    DeviceSeq = DeviceIDList.getString("DeviceSeq");
			DeviceType = DeviceIDList.getString("DeviceType");
		}
}
