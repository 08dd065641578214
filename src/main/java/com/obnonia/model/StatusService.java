/*
 * Fetches the application's platform status as XML for a given app id, parses it into a DOM and
 * copies the children of each PlatformStatus element into public fields. The string fields start
 * empty and the flags start false. A response with no PlatformStatus element keeps those defaults.
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;
import com.api.http.client.XMLParser;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StatusService {
    
	
	public String ApplicationName ="";
	public boolean ContinueFlag=false;
	public String Language1="";
	public String Language2="";

	public String Language3="";
	public boolean PlatformReadyFlag=false;
	static final String KEY_ITEM = "PlatformStatus"; // parent node
	public  static final boolean nullflag=false; 
    
	
	public StatusService(FactoryClass mFactoryClass,String guid) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
		
		String xml =  mFactoryClass.executeXmlToJson("http://status.homealarm.example/service.asmx/ApplicationStatusUpdate",new BasicNameValuePair("AppID",guid));
				
		 /* Obtain the XML string as a Document */
	    XMLParser parser = new XMLParser();
	    Document doc = parser.getDomElement(xml);
	    
	    NodeList nl = doc.getElementsByTagName(KEY_ITEM);
	    // If there are several PlatformStatus elements, each one overwrites the fields, so the
	    // last one in document order wins.
	    for (int i = 0; i < nl.getLength(); i++) {
	      Element e = (Element) nl.item(i);
	      ApplicationName = parser.getValue(e, "ApplicationName");
	     String Continue =parser.getValue(e, "ContinueFlag");
	      Language1 = parser.getValue(e, "Language1");
	     Language2 = parser.getValue(e, "Language2");
	     Language3 = parser.getValue(e, "Language3");
	     String PlatformReady =parser.getValue(e, "PlatformReadyFlag");
	       
	    // Boolean.valueOf gives true only for the text "true" in any letter case. "1", "yes" or a
	    // null value all give false.
	    ContinueFlag = Boolean.valueOf(Continue);
	     PlatformReadyFlag = Boolean.valueOf(PlatformReady);
	    }
		
	    
	    	    
	}
	

}
