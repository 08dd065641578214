/*
 * Maps one booking from a JSON object into public fields. BookingID is read as an int and boxed to
 * Integer, and the dates are kept as the raw strings the service sends.
 */
package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AllBookingElement {

	public Integer BookingID;
	public String StartDate;
	public String EndDate;
	
	public String AccountID;
	public String PropertyID;
	public String CreationDate;

	
	/**
	 * Any missing key throws JSONException, which leaves the element unbuilt.
	 */
	public AllBookingElement(JSONObject mJsonObject) throws JSONException{
		
			BookingID = mJsonObject.getInt("BookingID");
			StartDate = mJsonObject.getString("StartDate");
			EndDate = mJsonObject.getString("EndDate");
			AccountID = mJsonObject.getString("AccountID");
			PropertyID = mJsonObject.getString("PropertyID");
			CreationDate = mJsonObject.getString("CreationDate");
	
	}
}
