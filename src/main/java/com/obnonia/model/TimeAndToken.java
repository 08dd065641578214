/*
 * Fetches an auth token and its timestamp for one device of the selected property and keeps both
 * as strings in public fields.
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

public class TimeAndToken {
        
	public String AuthToken=null;
	public String TimeStamp=null;
	public boolean nullflag=false;
	
	
	public TimeAndToken(FactoryClass mFactoryClass,int deviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
	
		RestBundle mRestBundle = mFactoryClass.executeRequest("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+deviceSeq+"/authtoken",new BasicNameValuePair("format", "json"));
			
		// Both fields start null, but the response must carry a JSON object with both keys or the
		// constructor throws, so a constructed instance has both set.
		AuthToken = mRestBundle.jsonObject.getString("AuthToken");
		TimeStamp = mRestBundle.jsonObject.getString("TimeStamp");
		
	}
}
