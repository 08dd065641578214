/*
 * Fetches every property of the current user and wraps each JSON element of the reply array as a
 * PropertiesElements, keeping the reply order. Building each element also writes its AccountID
 * into the static FactoryClass.AccountID, so after the loop that static holds the last property's
 * account.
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

public class Properties {

	public List<PropertiesElements> propertiesElementsList;
	public boolean nullflag = false;

	public Properties(FactoryClass mFactoryManager)
			throws RestCredentialsException, RestParseException, RestException,
			IOException, JSONException, GeneralSecurityException {

		final RestBundle mRestBundle = mFactoryManager.executeRequest(
				"https://api.alarm-portal.example/service.svc/users/" + FactoryClass.getUserName()
						+ "/properties",
				new BasicNameValuePair("format", "json"));
		// An empty array yields an empty list and leaves FactoryClass.AccountID unchanged.
		final int length = mRestBundle.jsonArray.length();

		JSONObject jsonObjects[] = new JSONObject[length];

		propertiesElementsList = new ArrayList<PropertiesElements>();

		for (int i = 0; i < length; i++) {

			jsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
			propertiesElementsList.add(new PropertiesElements(jsonObjects[i]));

		}
	}

}
