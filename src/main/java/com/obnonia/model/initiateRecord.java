/*
 * Sends the start-recording request for one device through FactoryClass.execute and keeps only the
 * HTTP status code of the reply.
 */
package com.obnonia.model;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;

/**
 * Asks a camera to record a clip; nullflag is set when the server does not accept it.
 */
public class initiateRecord {

	public int responseCode;
	public boolean nullflag = false;

	public initiateRecord(FactoryClass mFactoryClass, int DeviceSeq) throws IOException, GeneralSecurityException {

		responseCode = mFactoryClass.execute("https://api.alarm-portal.example/service.svc/users/" + FactoryClass.getUserName() + "/properties/" + FactoryClass.WhichPropertySelected + "/devices/" + DeviceSeq + "/startrecording", new BasicNameValuePair("format", "json"));
		// Only 200 and 201 count as accepted; for example 204 or 500 sets nullflag.
		nullflag = responseCode != 200 && responseCode != 201;
	}
}
