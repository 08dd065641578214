package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesElements {

	public String type;
	public String AccountID;
	public String PropertyName;
	public String PropertyID;
	public boolean CamerasArmed;
	public String Address1;
	public String Address2;
	public String Address3;

	public PropertiesElements(final JSONObject json) throws JSONException {

		final JSONObject propertiesList = json;
		type = propertiesList.getString("__type");
		AccountID = propertiesList.getString("AccountID");
		// Side effect on the static AccountID, which CameraThumnails uses in its path; the last
		// element parsed wins.
		FactoryClass.AccountID = AccountID;
		PropertyID = propertiesList.getString("PropertyID");
		PropertyName = propertiesList.getString("PropertyName");
		// getBoolean accepts a JSON boolean or the string "true" or "false"; anything else throws
		// JSONException.
		CamerasArmed = propertiesList.getBoolean("CamerasArmed");
		Address1 = propertiesList.getString("Address1");
		Address2 = propertiesList.getString("Address2");
		Address3 = propertiesList.getString("Address3");
	}
}
