/*
 * Reads the camera streaming summary of the selected property: how many cameras are streaming, the
 * bandwidth they need, the speed test result and whether the bandwidth is enough.
 */
package com.obnonia.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class StreamingStatus {
    
	public int NoOfCamerasStreaming;
	public int TotalRequiredBandwidth;
	public int SpeedTestResult;
	public boolean BandwidthSufficient=false;
	public boolean nullflag=false;
	
	
	public StreamingStatus(FactoryClass mFactoryClass) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException{
	
		RestBundle mRestBundle = mFactoryClass.executeRequest("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName()+"/Properties/"+FactoryClass.WhichPropertySelected+"/devices/cameras/StreamingStatus",new BasicNameValuePair("format", "json"));
			
		// Without a JSON object, the ints stay 0 and BandwidthSufficient stays false. With one,
		// every key must be present, or getInt or getBoolean throws JSONException and construction
		// fails.
		if(mRestBundle.jsonObject !=null){
			NoOfCamerasStreaming = mRestBundle.jsonObject.getInt("NoOfCamerasStreaming");
			TotalRequiredBandwidth = mRestBundle.jsonObject.getInt("TotalRequiredBandwidth");
	    	SpeedTestResult = mRestBundle.jsonObject.getInt("SpeedTestResult");
	    	BandwidthSufficient = mRestBundle.jsonObject.getBoolean("BandwidthSufficient");
		}
	}
}
