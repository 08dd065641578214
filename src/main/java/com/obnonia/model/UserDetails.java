/*
 * Loads the logged-in user's details with a login request (isLogin=true) and copies them into
 * public fields.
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

public class UserDetails {
    
	public String AccountID;
	public String CountryCode;
	public String Email;
	public String UserName;
	public String FirstName;
	public int ApiResponseCoe;
	public boolean IsPermittedToViewCameras;
	public boolean nullflag=false;
	
	public UserDetails(FactoryClass mFactoryClass) throws JSONException, RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException{
	
		RestBundle mRestBundle = mFactoryClass.executeLoginRequest("https://api.homealarm.example/service.svc/users/"+FactoryClass.getUserName(),new BasicNameValuePair("format", "json"),new BasicNameValuePair("isLogin", "true"));
		
		// Only 200 and 201 count as success; any other status reads ErrorNumber from the body
		// instead. So ApiResponseCoe holds either the HTTP status or a server error number, for
		// example 200 on success or the body's ErrorNumber after a 401.
		if(mRestBundle.statuscode == 200 || mRestBundle.statuscode== 201){
		  AccountID = mRestBundle.jsonObject.getString("AccountID");
		  // Stored statically so ThumbnailApi and UpdaateTimeStamp can build their URLs with it.
		  // In the code shown, this is the only place it is set.
		  FactoryClass.AccountID=AccountID;
	    ApiResponseCoe=mRestBundle.statuscode;
		AccountID = mRestBundle.jsonObject.getString("AccountID");
		CountryCode = mRestBundle.jsonObject.getString("CountryCode");
		Email = mRestBundle.jsonObject.getString("Email");
		UserName = mRestBundle.jsonObject.getString("UserName");
		FirstName = mRestBundle.jsonObject.getString("FirstName");
		IsPermittedToViewCameras = mRestBundle.jsonObject.getBoolean("IsPermittedToViewCameras");
		}else{
			ApiResponseCoe=mRestBundle.jsonObject.getInt("ErrorNumber");
		}
		
	}

	
}
