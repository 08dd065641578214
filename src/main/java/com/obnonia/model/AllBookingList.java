/*
 * Fetches the bookings for the selected property and turns each array element into an
 * AllBookingElement, optionally stopping after the first three. The user name and selected
 * property are read from static FactoryClass state when the URL is built.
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

public class AllBookingList {

	public List<AllBookingElement> allbooking; 
	public boolean nullflag=false;
	/**
	 * When needFullexecn is true, every booking is kept. When it is false, the list is capped at
	 * three.
	 */
	public AllBookingList(FactoryClass factoryClass,boolean needFullexecn) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		
		
		
		
		StringBuffer SBuf = new StringBuffer();
		SBuf.append("https://api.homeservice.example/service.svc/users/");
		SBuf.append(FactoryClass.getUserName());
		SBuf.append("/properties/");
		SBuf.append(FactoryClass.WhichPropertySelected);
		SBuf.append("/PAYUbookings");
		String uriString =  SBuf.toString();
		RestBundle mRestBundle= factoryClass.executeRequest(uriString,new BasicNameValuePair("format", "json"));	

			int length = mRestBundle.jsonArray.length();
			JSONObject mjsonObjects[] = new JSONObject[length];
			// The list is created before the loop, so an empty array yields an empty list rather
			// than null.
			allbooking = new ArrayList<AllBookingElement>();
			
			for(int i=0;i<length;i++) 
			{ 
					mjsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
					allbooking.add(new AllBookingElement(mjsonObjects[i]));
				// unless the full list is wanted, stop after three bookings
				if(allbooking.size()>=3)
				{
					// The size check runs after each add. With needFullexecn false and ten
					// bookings, the loop breaks at i == 2 with exactly three entries. With fewer
					// than three bookings, all are kept.
					if(!needFullexecn)
						break;
				}
			}
	}
}
