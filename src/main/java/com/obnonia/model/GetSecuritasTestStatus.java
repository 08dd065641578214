/*
 * Requests a device's test status as XML and reads two booleans from it. The reply string is
 * parsed to a DOM with XMLParser, and every element with the parent tag is visited. Each element's
 * TestRequired and HasAnySuccessfulTest children are converted with Boolean.valueOf into
 * TestStatus and HasSuccessfulTest.
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;
import com.api.http.client.XMLParser;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetSecuritasTestStatus {

	public boolean HasSuccessfulTest;
	public boolean TestStatus;

	static final String KEY_ITEM = "SecuritasTestStatusBCOM"; // parent node
	static final String KEY_SUCCESSFULTEST = "HasAnySuccessfulTest";
	static final String KEY_TESTREQUIRED = "TestRequired";
	public boolean nullflag = false;

	public GetSecuritasTestStatus(FactoryClass mFactoryManager,
			final String deviceSeq) throws RestCredentialsException,
			RestParseException, RestException, IOException, JSONException,
			GeneralSecurityException {
		XMLParser parser = null;
		// The "format" parameter asks for xml, and the returned string is handed straight to the
		// DOM parser below.
		final String xml = mFactoryManager.executeRequestXmlToJson(
				"https://api.alarm-portal.example/service.svc/users/"
						+ FactoryClass.getUserName() + "/properties/"
						+ FactoryClass.WhichPropertySelected + "/devices/"
						+ deviceSeq + "/teststatus", new BasicNameValuePair(
						"format", "xml"));

		parser = new XMLParser();
		final Document doc = parser.getDomElement(xml); // getting DOM element
		final NodeList nl = doc.getElementsByTagName(KEY_ITEM);

		// With several parent elements, only the last one's values remain. With none, both fields
		// stay at their default false.
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String testRequired = parser.getValue(e, KEY_TESTREQUIRED);
			String successfulTest = parser.getValue(e, KEY_SUCCESSFULTEST);

			// Boolean.valueOf gives true only for the text "true" in any letter case. Anything
			// else, including null or an empty value, gives false.
			TestStatus = Boolean.valueOf(testRequired);
			HasSuccessfulTest = Boolean.valueOf(successfulTest);

		}

	}
}
