/*
 * Updates an existing booking by posting a JSON body carrying its BookingID to the same
 * PAYUbookings endpoint used for creation. editNewBooking widens the two day strings to a
 * whole-day range via jsonDate. It takes property and account from FactoryClass statics, stamps
 * the current time as CreationDate and returns postRequest's status code.
 */
package com.obnonia.model;

import android.annotation.SuppressLint;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditBooking {

	public int editNewBooking(FactoryClass mFactoryManager,
			String StartDate, String EndDate, int BookingID)
			throws RestCredentialsException, RestParseException, RestException,
			IOException, GeneralSecurityException, JSONException {
		Calendar cal = Calendar.getInstance();
		String dateToday = "/" + "Date(" + cal.getTimeInMillis() + "+0000)"
				+ "/";
		JSONObject jsonObject = new JSONObject();
		// A nonzero BookingID is what sets this body apart from the one CreateBooking sends with
		// 0; URL and request method are the same.
		jsonObject.put("BookingID", BookingID);
		// Day strings must match dd/MM/yyyy. The appended times make EndDate inclusive up to its
		// last second.
		jsonObject.put("StartDate", jsonDate(StartDate + " 00:00:00"));
		jsonObject.put("EndDate", jsonDate(EndDate + " 23:59:59"));
		jsonObject.put("PropertyID", FactoryClass.WhichPropertySelected);
		jsonObject.put("AccountID", FactoryClass.mAccountID);
		jsonObject.put("CreationDate", dateToday);

		StringBuffer buffer = new StringBuffer();
		buffer.append("https://api.alarm-portal.example/service.svc/users/");
		buffer.append(FactoryClass.getUserName());
		buffer.append("/properties/");
		buffer.append(FactoryClass.WhichPropertySelected);
		buffer.append("/PAYUbookings");

		return mFactoryManager.postRequest(buffer.toString(),
				jsonObject, new BasicNameValuePair("format", "json"));
	}

	// Converts a London-time "dd/MM/yyyy HH:mm:ss" string to the /Date(millis+0000)/ JSON form
	@SuppressLint("SimpleDateFormat")
	String jsonDate(String Date1) {
		Date date1 = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// The parsed wall-clock time is read in UK local time, so the millis move by an hour under
		// British Summer Time.
		sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		try {
			date1 = sdf.parse(Date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// After a failed parse, date1 is still null, so this dereference throws
		// NullPointerException instead of returning a string.
		String jsonTime = "/" + "Date(" + date1.getTime() + "+0000)" + "/";
		return jsonTime;
	}

}
