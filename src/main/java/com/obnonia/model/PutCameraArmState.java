/*
 * Asks the server to enable motion detection for one camera device, with both values in the URL
 * path. For DeviceSeq 3 and armDisarmCamera 1 the path ends
 * "/devices/3/armDisarm/1/enablemotiondetection", and the int from execute is returned unchanged.
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PutCameraArmState {
    
    public int PutCameraArmStatus(FactoryClass mFactoryClass,int DeviceSeq,int armDisarmCamera)  throws IOException, RestCredentialsException, RestException, RestParseException, JSONException, GeneralSecurityException{
    	
    	return mFactoryClass.execute("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+DeviceSeq+"/armDisarm/"+armDisarmCamera+"/enablemotiondetection",new BasicNameValuePair("format","json"));
    	
	}
}
