/*
 * Starts or stops a live video stream for a device of the selected property. The first constructor
 * picks the call from mode. "stop" and "stopV2" only send a stop request and leave every field
 * unset. "startV2" and any other value request a stream and copy AuthToken, StreamName and
 * StreamingServerAddress from the JSON reply. That constructor always targets the static
 * FactoryClass.WhichDeviceSeq. The second constructor targets an explicit device, puts forceStart
 * into the path of the V2 start call and also records SecondsSinceLastStartStreamCmd.
 */
package com.obnonia.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.xml.sax.SAXException;

public class InitStream {

	public String AuthToken = null;
	public String StreamName = null;
	public String StreamingServerAddress = null;
	public boolean nullflag = false;
	/**
	 * Neither constructor sets videoLength, so it stays 0.
	 */
	public int videoLength;
	public int DeviceSeq;
	public int SecondsSinceLastStartStreamCmd;

	public InitStream(FactoryClass mFactoryManager, final String mode)
			throws RestCredentialsException, RestParseException, RestException,
			IOException, JSONException, ParserConfigurationException,
			SAXException, GeneralSecurityException {

		RestBundle mRestBundle;

		// mode is matched by exact, case-sensitive equality, so "Stop" falls through to the older
		// livestream start. A null mode throws NullPointerException here.
		if (mode.equals("stop")) {

			// The int returned by execute is discarded, so only a thrown exception reports a
			// failed stop.
			mFactoryManager
					.execute("https://api.alarm-portal.example/service.svc/users/"
							+ FactoryClass.getUserName() + "/properties/"
							+ FactoryClass.WhichPropertySelected + "/devices/"
							+ FactoryClass.WhichDeviceSeq + "/stoplivestream",
							new BasicNameValuePair("format", "json"));
		} else if (mode.equals("stopV2"))

		{

			mFactoryManager
					.execute("https://api.alarm-portal.example/service.svc/users/"
							+ FactoryClass.getUserName() + "/properties/"
							+ FactoryClass.WhichPropertySelected + "/devices/"
							+ FactoryClass.WhichDeviceSeq
							+ "/StopLiveStreamV2", new BasicNameValuePair(
							"format", "json"));

		}

		else if (mode.equals("startV2"))

		{
			mRestBundle = mFactoryManager
					.executeRequest("https://api.alarm-portal.example/service.svc/users/"
							+ FactoryClass.getUserName() + "/properties/"
							+ FactoryClass.WhichPropertySelected + "/devices/"
							+ FactoryClass.WhichDeviceSeq
							+ "/StartLiveStreamV2", new BasicNameValuePair(
							"format", "json"));

			// getString throws JSONException on a missing key, and any fields not yet assigned
			// stay null.
			AuthToken = mRestBundle.jsonObject
					.getString("AuthToken");
			StreamName = mRestBundle.jsonObject
					.getString("StreamName");
			StreamingServerAddress = mRestBundle.jsonObject
					.getString("StreamingServerAddress");
		}

		else {

			// Any mode other than the three named ones lands here and calls the older livestream
			// path rather than the V2 start.
			mRestBundle = mFactoryManager.executeRequest(
					"https://api.alarm-portal.example/service.svc/users/"
							+ FactoryClass.getUserName() + "/properties/"
							+ FactoryClass.WhichPropertySelected + "/devices/"
							+ FactoryClass.WhichDeviceSeq + "/livestream",
					new BasicNameValuePair("format", "json"));

			AuthToken = mRestBundle.jsonObject
					.getString("AuthToken");
			StreamName = mRestBundle.jsonObject
					.getString("StreamName");
			StreamingServerAddress = mRestBundle.jsonObject
					.getString("StreamingServerAddress");
		}
	}

	/**
	 * Targets the given DeviceSeq instead of FactoryClass.WhichDeviceSeq and stores it in the
	 * field of the same name.
	 */
	public InitStream(FactoryClass mFactoryManager, final String mode,
			final int DeviceSeq, final String forceStart)
			throws RestCredentialsException, RestParseException, RestException,
			IOException, JSONException, GeneralSecurityException {
		// forceStart is inserted into the path as given, between forceStream/ and
		// /startlivestreamv2.
		final RestBundle mRestBundle = mFactoryManager.executeRequest(
				"https://api.alarm-portal.example/service.svc/users/" + FactoryClass.getUserName() + "/properties/"
						+ FactoryClass.WhichPropertySelected + "/devices/"
						+ DeviceSeq + "/forceStream/" + forceStart
						+ "/startlivestreamv2", new BasicNameValuePair(
						"format", "json"));
		this.DeviceSeq = DeviceSeq;
		AuthToken = mRestBundle.jsonObject
				.getString("AuthToken");
		StreamName = mRestBundle.jsonObject
				.getString("StreamName");
		StreamingServerAddress = mRestBundle.jsonObject
				.getString("StreamingServerAddress");
		// getInt throws JSONException if this key is absent, so this constructor needs a reply
		// with four keys, while the first constructor needs three.
		SecondsSinceLastStartStreamCmd = mRestBundle.jsonObject
				.getInt("SecondsSinceLastStartStreamCmd");

	}

}
