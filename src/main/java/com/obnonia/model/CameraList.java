package com.obnonia.model;

import android.util.Log;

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
 * Fetches the cameras of the selected property and builds one CameraElements per JSON array
 * element in mCameraElementListSelect. The URL takes the user name and selected property from
 * static FactoryClass state. Any request or parse failure propagates out of the constructor.
 */
public class CameraList {

	public List<CameraElements> mCameraElementListSelect;
	public boolean nullflag=false;
	
	public CameraList(FactoryClass factoryClass) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		
		
		String uriString =  "https://api.homeservice.example/service.svc/users/" + FactoryClass.getUserName() + "/properties/" + FactoryClass.WhichPropertySelected + "/devices/cameras";
		
		//if no error store result in bundle.
		RestBundle mRestBundle = factoryClass.executeRequest(uriString , new BasicNameValuePair("format", "json"));	
		
		int CameraJsonArrayLength = mRestBundle.jsonArray.length();
		// Logs the camera count at info level under the tag JsonArrayLength.
		Log.i("JsonArrayLength",""+CameraJsonArrayLength);
			JSONObject mjsonObjects[] = new JSONObject[CameraJsonArrayLength];
			// The list is created before the loop, so a zero-length response gives an empty list.
			mCameraElementListSelect = new ArrayList<CameraElements>();
			
			for(int i=0;i<CameraJsonArrayLength;i++) 
			{ 
					mjsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
					mCameraElementListSelect.add(new CameraElements(mjsonObjects[i]));					
					
			}
	}
}
