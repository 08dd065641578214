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

/** Title: AlineRiskAddress.java</p>
 * <p> Description: This Class is Used To Populate Aline Risk Elements</p>
 */

	public class AlineRiskAddress {
	
	public List<AlineElements> alineElements;

	public boolean nullflag=false;
	
	public AlineRiskAddress(FactoryClass factoryClass,String ZipDefNo) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		
		// the config endpoint sits beside the users path
		String tempURL = "https://api.homeservice.example/service.svc/users/";
		String reName = "users/";
		// replaceAll removes every "users/" match. Example: ZipDefNo 7 gives
		// .../service.svc//config/aline/7.
		String uriString = tempURL.replaceAll(reName, "");
		
		uriString = uriString + "/config" + "/aline/" + ZipDefNo;

	//if no error store result in bundle.
		RestBundle mRestBundle = factoryClass.executeRequest(uriString,new BasicNameValuePair("format", "json"));	
		alineElements = new ArrayList<AlineElements>();
		// A response without an object leaves the list empty rather than null.
		if(mRestBundle.jsonObject != null)
		{
		
			alineElements.add(new AlineElements(mRestBundle.jsonObject));
			
		}
	
	}

}
