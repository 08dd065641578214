/*
 * Posts a description of the mobile device to the user's mobileinfo resource and returns the int
 * from executePost.
 */
package com.obnonia.model;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceInfo {
    
    public int executeRegisterDeviceInfo(FactoryClass mFactoryClass,DeviceInfo devInfo)  throws ClientProtocolException, IOException, GeneralSecurityException, JSONException{
    	JSONObject jObject = new JSONObject();
    	// Each DeviceInfo field is copied under a JSON key of the same name, except the
    	// Manufacturer key, which takes its value from the field named Manufacture.
    	jObject.put("__type","MobileDeviceBCOM");
    	jObject.put("AppVersion",devInfo.AppVersion );
    	jObject.put("Carrier",devInfo.Carrier );
    	jObject.put("MacAddress",devInfo.MacAddress );
    	jObject.put("ModelNo",devInfo.ModelNo );
    	jObject.put("Network",devInfo.Network );
    	jObject.put("OSVersion",devInfo.OSVersion );
    	jObject.put("Processor",devInfo.Processor );
    	jObject.put("ScreenSize",devInfo.ScreenSize );
    	jObject.put("Manufacturer",devInfo.Manufacture );
		return mFactoryClass.executePost("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/mobileinfo",jObject);
    	
	}

}
