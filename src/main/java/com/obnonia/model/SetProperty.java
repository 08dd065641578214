/*
 * Sends a PUT of the given status string to the user's selected property and returns the int from
 * FactoryClass.put. The string is passed as it is, with no JSON built around it here.
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;

public class SetProperty {
    
    public int putProperty(FactoryClass mFactoryClass,String Staus)  throws IOException, RestCredentialsException, RestException, RestParseException, JSONException, GeneralSecurityException{
    	
    	return mFactoryClass.put("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected,Staus);
    	
	}

}
