package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditElements {
	
	public int AuditID;
	public int AuditType;
	
	public String AccountID;
	
	public String PropertyID;
	public String DateEntered;

	public String IvGroup;
	public String Notes;
	public String Username;
	
	
	/**
	 * Only five fields are read. IvGroup, Notes and Username always stay null.
	 */
	public AuditElements(JSONObject mJsonObjects) throws JSONException{
		
		AuditID = mJsonObjects.getInt("AuditID");
		AuditType = mJsonObjects.getInt("AuditType");
		AccountID = mJsonObjects.getString("AccountID");
		PropertyID = mJsonObjects.getString("PropertyID");
		DateEntered = mJsonObjects.getString("DateEntered");
		
		
	}
}
