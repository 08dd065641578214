package com.obnonia.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps one subscription service entry from JSON into fields, reading the cost, subscription ID,
 * link ID and type as ints and the rest as strings.
 */
public class AvailableServiceElement {

	public int Cost;
	public String MaxBaseDevices;
	public String PropertyID;
	public int SubscriptionID;
	public int SubscriptionLinkID;
	public String SubscriptionName;
	public int SubscriptionType;
	public String SubscriptionTypeDescription;

	public String type;
	
	public AvailableServiceElement(JSONObject mJsonObject) throws JSONException{
		
		// The "__type" key is stored as-is in type. Because getString throws when a key is absent,
		// every element must carry it or construction fails.
		type = mJsonObject.getString("__type");
		Cost = mJsonObject.getInt("Cost");
		MaxBaseDevices = mJsonObject.getString("MaxBaseDevices");
		PropertyID = mJsonObject.getString("PropertyID");
		SubscriptionID = mJsonObject.getInt("SubscriptionID");
		SubscriptionLinkID = mJsonObject.getInt("SubscriptionLinkID");
		SubscriptionName = mJsonObject.getString("SubscriptionName");
		SubscriptionType = mJsonObject.getInt("SubscriptionType");
		SubscriptionTypeDescription = mJsonObject.getString("SubscriptionTypeDescription");
	}
}
