/*
 * Fetches the signed-in user's account record from the REST service and copies three string fields
 * out of the returned JSON object. The account ID is also written to the static
 * FactoryClass.mAccountID, so other code reading that field sees the value from the latest
 * successful construction.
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
 * <p>Description: This Class is Used To Populate the user's Account</p>
 */

public class Accounts {

	public String AccountID;
	public String ZipDefNo;
	public String SiteName;
	
	
	public boolean nullflag=false;
	
	/**
	 * The request runs inside the constructor, so building an Accounts blocks on network I/O. Any
	 * request or parse failure propagates to the caller as one of the declared exceptions.
	 */
	public Accounts(FactoryClass factoryClass) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		
		String uriString =  "https://api.homeservice.example/service.svc/users/" + FactoryClass.getUserName() + "/account";
		
		//if no error store result in bundle.
		RestBundle mRestBundle= factoryClass.executeRequest(uriString,new BasicNameValuePair("format", "json"));
	
		// When the response carried no JSON object, all three fields stay null and nullflag is
		// left false.
		if(mRestBundle.jsonObject !=null)
		{
			// getString throws JSONException when a key is absent, which aborts the constructor
			// before the later fields are set.
			AccountID = mRestBundle.jsonObject.getString("AccountID");
			FactoryClass.mAccountID=AccountID;
			ZipDefNo = mRestBundle.jsonObject.getString("ZipDefNo");
			SiteName = mRestBundle.jsonObject.getString("SiteName");
		}
	}
}
