/*
 * Sends a change of alarm panel state for the selected property as a JSON PUT and returns the
 * response code.
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutAlarmState {
    
    public int PutAlarm(FactoryClass mFactoryClass,int ArmDisarm,boolean TypeAlarm)  throws IOException, RestCredentialsException, RestException, RestParseException, JSONException, GeneralSecurityException{
    	
    	int responseCode;
    	JSONObject jObject = new JSONObject();
    	jObject.put("__type",FactoryClass.mAlarmType);
    	// TypeAlarm picks which field carries ArmDisarm: true puts it in PanelStatus and gives
    	// SirenAlarmLength null, and false does the reverse. For example, PutAlarm(f, 2, false)
    	// puts 2 in SirenAlarmLength.
    	if(TypeAlarm){
    		jObject.put("PanelStatus", ArmDisarm);
    		jObject.put("SirenAlarmLength", null);
    	  }else{
    		  jObject.put("PanelStatus", null);
    		  jObject.put("SirenAlarmLength", ArmDisarm);
    	  }
    	responseCode=mFactoryClass.putRequest("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/alarmpanel", jObject);
    	// Runs after the PUT and before its code is returned, so the caller gets control back only
    	// once getAlarmPanel(true) has finished.
    	mFactoryClass.getAlarmPanel(true);
		return responseCode;
    	
	}
}
