/*
 * Copies one address record from a JSON object into six public fields, reading ZipDefNo as an int.
 * Any missing key throws JSONException from the constructor.
 */
package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> Description: This Class is Used To Populate Aline Address</p>
 */
	public class AlineElements {

	public String Address1;
	public String City;
	public String County;
	public String Country;
	public String ZipCode;
	/**
	 * This is an int here, whereas Accounts keeps its ZipDefNo as a string.
	 */
	public int ZipDefNo;
	
	public AlineElements(JSONObject mJsonObject) throws JSONException{
		
			Address1 = mJsonObject.getString("Address1");
			City = mJsonObject.getString("City");
			County = mJsonObject.getString("County");
			Country = mJsonObject.getString("Country");
			ZipCode = mJsonObject.getString("ZipCode");
			ZipDefNo = mJsonObject.getInt("ZipDefNo");
		}
}
