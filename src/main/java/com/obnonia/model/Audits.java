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
 * Loads the user's audit entries of one type and wraps each JSON element in an AuditElements. Only
 * the type codes "634" and "635" trigger a request. Both branches build the same URL pattern, with
 * the code as the last path segment, and fill auditElements the same way.
 */
public class Audits {

	public List<AuditElements> auditElements; 
	
	public boolean nullflag=false;
	
	public Audits(FactoryClass factoryClass,String AuditType) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		
		RestBundle mRestBundle;
		JSONObject mjsonObjects[];
		int length;
		
		// equals is called on AuditType, so a null argument throws NullPointerException. Any code
		// other than the two handled ones skips both branches, makes no request and leaves
		// auditElements null.
		if(AuditType.equals("634"))
		{
			
			String uriString =  "https://api.homeservice.example/service.svc/users/" + FactoryClass.getUserName() + "/audit/" + AuditType;

			mRestBundle=
			factoryClass.executeRequest(uriString,new BasicNameValuePair("format", "json"));	
			
			length = mRestBundle.jsonArray.length();
			
			mjsonObjects = new JSONObject[length];
			
			
			// The list is created only after the request succeeds, so an empty array gives an
			// empty list.
			auditElements = new ArrayList<AuditElements>();
			
			for(int i=0;i<length;i++) 
			{ 
					mjsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
					auditElements.add(new AuditElements(mjsonObjects[i]));
			}
		}
		
		// The two codes are exclusive, so at most one of these branches makes a request.
		if(AuditType.equals("635"))
		{
			String uriString =  "https://api.homeservice.example/service.svc/users/" + FactoryClass.getUserName() + "/audit/" + AuditType;

			mRestBundle=
			factoryClass.executeRequest(uriString,new BasicNameValuePair("format", "json"));	
			
			length = mRestBundle.jsonArray.length();
			
			mjsonObjects = new JSONObject[length];
			
			
			auditElements = new ArrayList<AuditElements>();
			
			for(int i=0;i<length;i++) 
			{ 
					mjsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
					auditElements.add(new AuditElements(mjsonObjects[i]));
			}
		}
	}
}
