/*
 * Sends a streaming timestamp update for the camera with the given MAC address, with the account
 * id, property and MAC in the URL path.
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class UpdaateTimeStamp {
       
	public boolean nullflag=false;
	
	
	public UpdaateTimeStamp(FactoryClass mFactoryClass,String MacAddress) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
	
		// The result of putTimeStamp is not kept, so the constructor reports failure only through
		// exceptions.
		mFactoryClass.putTimeStamp("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/accountid/"+FactoryClass.AccountID+"/properties/"+FactoryClass.WhichPropertySelected+"/macaddress/"+MacAddress+"/streamingtimestamp",new BasicNameValuePair("format", "json"));
     
	}
}
