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

/**
 * Requests the services list for the selected property and builds one AvailableServiceElement per
 * array element, in array order. Any failure from the request or from parsing an element
 * propagates out of the constructor, so the caller gets no partly built object.
 */
public class AvailableServices {

	public List<AvailableServiceElement> availableServiceElementList;
	
	public boolean nullflag=false;

	public AvailableServices(FactoryClass factoryClass) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		
		
		
		// The URL takes the user name and selected property from static FactoryClass state, so
		// that state must be set before construction.
		String uriString =  "https://api.homeservice.example/service.svc/users/" + FactoryClass.getUserName() + "/Properties/" + FactoryClass.WhichPropertySelected + "/Services" ;
		
		RestBundle mRestBundle= factoryClass.executeRequest(uriString,
				new BasicNameValuePair("format", "json"));
	
			int JsonLength = mRestBundle.jsonArray.length();
			
			JSONObject mjsonObjects[] = new JSONObject[JsonLength];
			
			// The list is created before the loop, so a zero-length array yields an empty list
			// rather than null.
			availableServiceElementList = new ArrayList<AvailableServiceElement>();
			
			for(int i=0;i<JsonLength;i++) 
			{ 
					mjsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
					availableServiceElementList.add(new AvailableServiceElement(mjsonObjects[i]));
					
			}
	
	}
}
