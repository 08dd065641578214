/*
 * Creates a booking for the selected property by posting a JSON body to the property's
 * PAYUbookings endpoint. createNewBooking widens the two day strings to a whole-day range through
 * jsonDate. It takes property and account from FactoryClass statics, stamps the current time as
 * CreationDate and returns the code given by postRequest.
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

public class CreateBooking {

	public int createNewBooking(FactoryClass mFactoryManager,
			String StartDate, String EndDate) throws IOException,
			RestCredentialsException, RestException, RestParseException,
			JSONException, GeneralSecurityException {
		Calendar cal = Calendar.getInstance();
		// CreationDate is the device's current epoch millis with a fixed +0000 suffix, so 1000 ms
		// gives /Date(1000+0000)/.
		String dateToday = "/" + "Date(" + cal.getTimeInMillis() + "+0000)"
				+ "/";
		JSONObject jsonObject = new JSONObject();
		// BookingID 0 marks a new booking, while EditBooking posts the same body with a real ID to
		// the same URL.
		jsonObject.put("BookingID", 0);
		// StartDate and EndDate must be dd/MM/yyyy day strings, because jsonDate parses with that
		// pattern. The appended times make the range run from the first to the last second of
		// those days.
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
		// The wall-clock text is read as UK local time, so the resulting millis shift by an hour
		// while British Summer Time applies.
		sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		try {
			date1 = sdf.parse(Date1);
		} catch (ParseException e) {
			// If parsing fails, the trace is printed and date1 stays null, so getTime below throws
			// NullPointerException.
			e.printStackTrace();
		}
		String jsonTime = "/" + "Date(" + date1.getTime() + "+0000)" + "/";
		return jsonTime;
	}

}
