/*
 * Sets one channel of a device to a value, with device, channel and value all in the URL path. For
 * DeviceSeq "4", ChanelNo "1" and ChanelValue "0" the path ends
 * "/devices/4/channels/1/setting/0/automationsettings", and the int from execute is returned.
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SetSmartPlugState {
    
    public int SetSmartPlugStatus(FactoryClass mFactoryClass,String DeviceSeq,String ChanelNo,String ChanelValue)  throws IOException, RestCredentialsException, RestException, RestParseException, JSONException, GeneralSecurityException{
    	
    	return mFactoryClass.execute("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+DeviceSeq+"/channels/"+ChanelNo+"/setting/"+ChanelValue+"/automationsettings",new BasicNameValuePair("format","json"));
    	
	}
}
