/*
 * Deletes one booking of the selected property by sending a delete request to the PAYUbookings
 * path with the booking ID appended. User and property come from FactoryClass statics, and the
 * status code from deleteRequest is returned.
 */
package com.obnonia.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class DeleteBooking {

	public int deleteBookingStatus(FactoryClass mFactoryManager,
			String BookingID) throws IOException, RestCredentialsException,
			RestException, RestParseException, JSONException,
			GeneralSecurityException {

		StringBuffer buffer = new StringBuffer();
		buffer.append("https://api.alarm-portal.example/service.svc/users/");
		buffer.append(FactoryClass.getUserName());
		buffer.append("/properties/");
		buffer.append(FactoryClass.WhichPropertySelected);
		buffer.append("/PAYUbookings/");
		// BookingID is appended exactly as given, so an empty string leaves the path ending in a
		// slash.
		buffer.append(BookingID);

		return mFactoryManager.deleteRequest(buffer.toString(),
				new BasicNameValuePair("format", "json"));
	}

}
