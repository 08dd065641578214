/*
 * Posts a prepared body to the SSO response endpoint and keeps the client id and secret it
 * returns.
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

public class SSOResponse {
		
		public String client_secret;
		public String client_id;
        public static boolean nullflag=false; 
		
		public SSOResponse( FactoryClass mFactoryClass,String postbody) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
			
	    
			RestBundle mRestBundle = mFactoryClass.postSSORequest("https://login.telecom-sso.example/oauth/client/response",postbody, new BasicNameValuePair("format", "json"));
		
			// There are three outcomes. No JSON object leaves both fields null. Both keys present
			// fills both fields. Any exception while reading sets both to empty strings, even if
			// client_secret was already read, so callers never get one value without the other.
			if(mRestBundle.jsonObject !=null){
					try{
						client_secret = mRestBundle.jsonObject.getString("client_secret");
						client_id = mRestBundle.jsonObject.getString("client_id");
					}catch (Exception e) {
						client_secret ="";
						client_id ="";

					}
					
				
			}
			
		
		}

}
