/*
 * Fetches, in its constructor, the address of one recording's clip: a GET to the recording's video
 * path for the signed-in user and selected property, built from FactoryClass statics, whose JSON
 * reply gives the URL field.
 */
package com.obnonia.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The address of the clip of one recorded image.
 */
public class VideoApi {

	public String mURL;
	public boolean nullflag = false;

	public VideoApi(FactoryClass mFactoryClass, String ImageNo, String DeviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {

		// ImageNo and DeviceSeq go into the path as given; a reply without the URL key throws
		// JSONException.
		RestBundle mRestBundle = mFactoryClass.executeRequest("https://api.alarm-portal.example/service.svc/users/" + FactoryClass.getUserName() + "/properties/" + FactoryClass.WhichPropertySelected + "/devices/" + DeviceSeq + "/recordings/" + ImageNo + "/video", new BasicNameValuePair("format", "json"));

		// A bundle without a JSON object throws NullPointerException.
		mURL = FactoryClass.serverUrl(mRestBundle.jsonObject.getString("URL"));
	}
}
