/*
 * Fetches the recordings list of one device for the signed-in user and selected property, and
 * turns each item of the JSON array reply into a ViewHistoryElement, keeping the array's order.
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

/**
 * The recent recordings of one camera, in the server's order (newest first).
 */
public class ViewHistoryList {

	public List<ViewHistoryElement> mViewHistoryList;
	public boolean nullflag = false;

	/**
	 * DeviceSeq is an int here, while VideoApi takes it as a String; both are only concatenated
	 * into the path.
	 */
	public ViewHistoryList(FactoryClass mFactoryClass, int DeviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {

		RestBundle mRestBundle = mFactoryClass.executeRequest("https://api.alarm-portal.example/service.svc/users/" + FactoryClass.getUserName() + "/properties/" + FactoryClass.WhichPropertySelected + "/devices/" + DeviceSeq + "/recordings", new BasicNameValuePair("format", "json"));

		// A null jsonArray throws NullPointerException.
		mViewHistoryList = new ArrayList<ViewHistoryElement>();
		// An empty array gives an empty list, not null; one bad item throws JSONException out of
		// the constructor, so no partial list is ever returned.
		for (int i = 0; i < mRestBundle.jsonArray.length(); i++) {
			mViewHistoryList.add(new ViewHistoryElement(mRestBundle.jsonArray.getJSONObject(i)));
		}
	}
}
