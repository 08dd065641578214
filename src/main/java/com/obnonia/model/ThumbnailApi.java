/*
 * Requests the camera thumbnails of the selected property as XML and turns each ThumbnailImage
 * element into a ThumbNailElement, keeping document order. The URL uses the static
 * FactoryClass.AccountID, which UserDetails assigns after a successful login response.
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;
import com.api.http.client.XMLParser;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ThumbnailApi {
    
	static final String KEY_ITEM = "ThumbnailImage"; // parent node
	public  static final boolean nullflag=false; 
	public List<ThumbNailElement> thumbNail;
	
	public ThumbnailApi(FactoryClass mFactoryClass) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
		
	String output = mFactoryClass.executeRequestXmlToJson("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/accountid/"+FactoryClass.AccountID+"/properties/"+FactoryClass.WhichPropertySelected+"/camerathumbnails",new BasicNameValuePair("format", "xml"));
 
    XMLParser parser = new XMLParser();
    Document doc = parser.getDomElement(output); // getting DOM element
    NodeList nl = doc.getElementsByTagName(KEY_ITEM);
    // The list is created before the loop, so a response with no ThumbnailImage elements gives an
    // empty list rather than null.
    thumbNail=new ArrayList<ThumbNailElement>();
    for (int i = 0; i < nl.getLength(); i++) {
     
      Element e = (Element) nl.item(i);
      String ImagePath = parser.getValue(e, "ThumbnailImagePath");
      
      String CameraMAC=parser.getValue(e, "CameraMACAddress");
      ThumbNailElement mModel=new ThumbNailElement(ImagePath,CameraMAC);
      thumbNail.add(mModel);
      
    }

		
	}
}
