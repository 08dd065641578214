/*
 * Holds one property record read from JSON: its __type tag, IDs, name, camera arming flag and
 * three address lines. Each key is required, and a missing one throws JSONException.
 */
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

		type = json.getString("__type");
		AccountID = json.getString("AccountID");
		// This overwrites the shared static on every parse, so the most recently parsed property
		// wins.
		FactoryClass.AccountID = AccountID;
		PropertyID = json.getString("PropertyID");
		PropertyName = json.getString("PropertyName");
		CamerasArmed = json.getBoolean("CamerasArmed");
		Address1 = json.getString("Address1");
		Address2 = json.getString("Address2");
		Address3 = json.getString("Address3");
	}
}
