/*
 * Asks the remote service to create a camera thumbnail for one device. The request path is built
 * from the static user name, AccountID and selected property on FactoryClass, plus the given
 * device sequence. The status code returned by execute is kept in responseCode for the caller to
 * read.
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CameraThumnails {

	public boolean nullflag = false;
	public int responseCode = 0;
	
	public CameraThumnails(FactoryClass mFactoryManager, final int DeviceSeq) throws RestCredentialsException,
			RestParseException, RestException, IOException, JSONException,
			GeneralSecurityException {
		responseCode = 0;
		responseCode = mFactoryManager
				.execute(
						"https://api.alarm-portal.example/service.svc/users/"
								+ FactoryClass.getUserName()
								+ "/accountid/"
								+ FactoryClass.AccountID
								+ "/properties/"
								+ FactoryClass.WhichPropertySelected
								+ "/devices/" + DeviceSeq + "/CreateCameraThumbnail",
						new BasicNameValuePair("format", "json"));
	}
}
