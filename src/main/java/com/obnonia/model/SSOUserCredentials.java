/*
 * Looks up the user name linked to an SSO id with a GET on the sso resource, using
 * executeStaticUserRequest and not the per-user request path.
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

public class SSOUserCredentials {
	
	public String UserName;
	public boolean nullflag=false;
	
	public SSOUserCredentials(FactoryClass mFactoryClass,String gid) throws JSONException, RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException{
	
		RestBundle mRestBundle = mFactoryClass.executeStaticUserRequest("https://api.homealarm.example/service.svc/sso/"+gid,new BasicNameValuePair("format", "json"));
		 // The response must carry a JSON object holding UserName, or this line throws and the
		 // exception leaves the constructor.
		 UserName = mRestBundle.jsonObject.getString("UserName");
		
	}

	
}
