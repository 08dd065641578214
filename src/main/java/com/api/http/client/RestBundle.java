package com.api.http.client;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description: Java Rest API Object that stores bundle of url content.</p>
 */
public class RestBundle implements RestType
{

	/**
	 * Object responses are read from jsonObject, array responses from jsonArray.
	 */
	public Bundle bundle;
	public int 	  statuscode;
	public JSONObject jsonObject;
	public JSONArray jsonArray;
	
}
