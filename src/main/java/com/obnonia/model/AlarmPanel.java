package com.obnonia.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the alarm panels of the currently selected property and flattens the panel's JSON into
 * public fields, many of them kept as raw strings. Unlike the neighbouring model classes, this
 * constructor catches the REST, I/O and JSON failures itself and reports them by setting nullflag
 * to true. Callers therefore check that flag instead of catching exceptions. The panel type and
 * offline state are also copied into static FactoryClass fields for use elsewhere.
 */
public class AlarmPanel {

	public String AccountID;
	public String DateConnected;
	public String DeviceID;
	public int DeviceSeq;
	public String DeviceType;
	public String FirmwareVersion;
	public String HeartbeatDateTime;
	public String MACAddress;
	public String ManufacturerID;
	public String ModelNo;
	public String PropertyID;
	public String SerialNo;
	public String SubscriptionType;
	public String AlarmPanelType;
	public String AwayEntryDelay;
	public String AwayEntrySound;
	public String AwayExitDelay;
	public String AwayExitSound;
	public String ControlBy;
	public String DevicePosition;
	public String HomeEntryDelay;
	public String HomeEntrySound;
	public String HomeExitDelay;
	public String HomeExitSound;
	public String IsFirmwareUpdateAvailable;
	public boolean IsPanelOffline;
	public int MaxNoOfUsers;
	public String PanelCommand;
	public int PanelStatus;
	public String ReconnectDateTime;
	public String ReportingMethod;
	public String SirenAlarmLength;
	
	public String type;
	
	public boolean nullflag=false;
	
	/**
	 * Kept as a field so the raw response, with its status code and bundle, stays reachable after
	 * construction.
	 */
	public RestBundle mRestBundle;
	
	/**
	 * Only GeneralSecurityException is declared. The request, I/O and JSON failures caught below
	 * end in nullflag instead.
	 */
	public AlarmPanel(FactoryClass factoryClass) throws GeneralSecurityException{
		
		
		String uriString =  "https://api.homeservice.example/service.svc/users/" + FactoryClass.getUserName() + "/properties/" + FactoryClass.WhichPropertySelected + "/devices/alarmpanels";

		try {
		mRestBundle = factoryClass.executeRequest(uriString, new BasicNameValuePair("format", "json"));
		
		int length = mRestBundle.jsonArray.length();

		JSONObject mJsonObjects[] = new JSONObject[length];

		// Each pass overwrites the same fields, so with several panels the last array element
		// wins. With no panels every field keeps its default of null, 0 or false.
		for(int i=0;i<length;i++)
		{
			mJsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
			type = mJsonObjects[i].getString("__type");
			// This is written on every pass, so the static value also ends up as the last panel's
			// type.
			FactoryClass.mAlarmType = type;
			AccountID = mJsonObjects[i].getString("AccountID");
			DateConnected = mJsonObjects[i].getString("DateConnected");
			DeviceID = mJsonObjects[i].getString("DeviceID");
			// getInt and getBoolean throw JSONException when a value cannot be read as that type,
			// which lands in the catch and sets nullflag.
			DeviceSeq = mJsonObjects[i].getInt("DeviceSeq");
			DeviceType = mJsonObjects[i].getString("DeviceType");
			FirmwareVersion = mJsonObjects[i].getString("FirmwareVersion");
			HeartbeatDateTime = mJsonObjects[i].getString("HeartbeatDateTime");
			MACAddress = mJsonObjects[i].getString("MACAddress");
			ManufacturerID = mJsonObjects[i].getString("ManufacturerID");
			ModelNo = mJsonObjects[i].getString("ModelNo");
			PropertyID = mJsonObjects[i].getString("PropertyID");
			SerialNo = mJsonObjects[i].getString("SerialNo");
			SubscriptionType = mJsonObjects[i].getString("SubscriptionType");
			AlarmPanelType = mJsonObjects[i].getString("AlarmPanelType");
			AwayEntryDelay = mJsonObjects[i].getString("AwayEntryDelay");
			AwayEntrySound = mJsonObjects[i].getString("AwayEntrySound");
			AwayExitDelay = mJsonObjects[i].getString("AwayExitDelay");
			AwayExitSound = mJsonObjects[i].getString("AwayExitSound");
			ControlBy = mJsonObjects[i].getString("ControlBy");
			DevicePosition = mJsonObjects[i].getString("DevicePosition");
			HomeEntryDelay = mJsonObjects[i].getString("HomeEntryDelay");
			HomeEntrySound = mJsonObjects[i].getString("HomeEntrySound");
			HomeExitDelay = mJsonObjects[i].getString("HomeExitDelay");
			HomeExitSound = mJsonObjects[i].getString("HomeExitSound");
			IsFirmwareUpdateAvailable = mJsonObjects[i].getString("IsFirmwareUpdateAvailable");
			IsPanelOffline = mJsonObjects[i].getBoolean("IsPanelOffline");
			// The static offline flag follows the same last-one-wins rule as the instance fields.
			FactoryClass.isPanelOffline=IsPanelOffline;
			MaxNoOfUsers = mJsonObjects[i].getInt("MaxNoOfUsers");
			PanelCommand = mJsonObjects[i].getString("PanelCommand");
			PanelStatus = mJsonObjects[i].getInt("PanelStatus");
			ReconnectDateTime = mJsonObjects[i].getString("ReconnectDateTime");
			ReportingMethod = mJsonObjects[i].getString("ReportingMethod");
			SirenAlarmLength = mJsonObjects[i].getString("SirenAlarmLength");
		}

		} catch (RestCredentialsException e) {
			// A failure partway through the loop leaves the fields already set from earlier keys.
			// So nullflag being true does not mean every field is null.
			nullflag=true;
		} catch (RestException e) {
			nullflag=true;
		} catch (IOException e) {
			nullflag=true;
		} catch (JSONException e) {
			nullflag=true;
		}

		
	}
}
