package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one audit entry from a JSON object, taking the two IDs as ints and the account, property
 * and entry date as strings. A missing key throws JSONException.
 */
public class AuditElements {
	
	public int AuditID;
	public int AuditType;
	
	public String AccountID;
	
	public String PropertyID;
	public String DateEntered;

	public String IvGroup;
	public String Notes;
	public String Username;
	
	
	public AuditElements(JSONObject mJsonObject) throws JSONException{
		
		AuditID = mJsonObject.getInt("AuditID");
		AuditType = mJsonObject.getInt("AuditType");
		AccountID = mJsonObject.getString("AccountID");
		PropertyID = mJsonObject.getString("PropertyID");
		DateEntered = mJsonObject.getString("DateEntered");
		
		
	}
}
