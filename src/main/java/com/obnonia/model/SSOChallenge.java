/*
 * Fetches a challenge and an identifier from the SSO login service in the constructor and keeps
 * them in public fields.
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

public class SSOChallenge {
		
		public String challenge;
		public String identifier;
        public static boolean nullflag=false; 
		
		public SSOChallenge( FactoryClass mFactoryClass) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
			
	    
			RestBundle mRestBundle = mFactoryClass.executeSSORequest("https://login.telecom-sso.example/oauth/client/challenge",new BasicNameValuePair("format", "json"));
			
			// If the response has no JSON object, both fields stay null. If it has one but lacks
			// either key, getString throws JSONException out of the constructor.
			if(mRestBundle.jsonObject !=null){
					
					challenge = mRestBundle.jsonObject.getString("challenge");
					identifier = mRestBundle.jsonObject.getString("identifier");
				
			}
		
		}

}
