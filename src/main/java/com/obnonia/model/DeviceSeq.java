/*
 * Fetches the device list of the selected property and turns each JSON element into a DeviceList
 * entry, keeping the order of the reply. While doing so it records the DeviceSeq of the device
 * whose DeviceID is CLXDV7 in the static FactoryClass.PanelDeviceSeqId. If several devices match,
 * the last one wins; if none match, the static keeps its previous value.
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
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSeq {

	public static final boolean nullflag = false;
	public List<DeviceList> DeviceList;
	
	public DeviceSeq(FactoryClass mFactoryManager) throws RestCredentialsException,
	RestParseException, RestException, IOException, JSONException,
	GeneralSecurityException {
		
		final RestBundle mRestBundle = mFactoryManager.executeRequest(
				"https://api.alarm-portal.example/service.svc/users/" + FactoryClass.getUserName()
						+ "/properties/" + FactoryClass.WhichPropertySelected + "/devices",
				new BasicNameValuePair("format", "json"));
		
		// The reply body must be a JSON array. An empty array leaves DeviceList as an empty list.
		final int length = mRestBundle.jsonArray.length();
		JSONObject jsonObjects[] = new JSONObject[length];
		DeviceList = new ArrayList<DeviceList>();

		for (int i = 0; i < length; i++) {

			jsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
			DeviceList.add(new DeviceList(jsonObjects[i]));
			if (mRestBundle.jsonArray.getJSONObject(i).getString("DeviceID").equals("CLXDV7"))
			{
				FactoryClass.PanelDeviceSeqId =  mRestBundle.jsonArray.getJSONObject(i).getString("DeviceSeq");
			}

		}
	}
}
