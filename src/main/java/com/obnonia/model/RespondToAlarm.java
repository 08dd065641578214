/*
 * Sends a respond-to-alarm request for one alarm of the selected property, with AlarmNo in the URL
 * path, and returns the int that execute gives back. AlarmNo "17", for example, gives a path
 * ending "/respondtoalarm/17".
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class RespondToAlarm {
    
    public int respondToAlarm(FactoryClass mFactoryClass,String AlarmNo)  throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
    	
    	return mFactoryClass.execute("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/respondtoalarm/"+AlarmNo,new BasicNameValuePair("format","json"));
    	
	}
}
