/*
 * Loads event history for the selected property and service into a flat list of HistoryElement.
 * The request made depends on the static FactoryClass.WhichSubscriptionID. For 9, it asks for up
 * to MaxResult events and sorts them newest first. For 0, it asks for the window from local
 * midnight three days ago until now and sorts oldest first. Each reply is an array of arrays,
 * flattened in order before sorting. For any other ID no request is made, and history and
 * mJsonArrays stay null.
 */
package com.obnonia.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryList {

	public List<HistoryElement> history;
	public boolean nullflag = false;
	public List<JSONObject> mJsonObjects;
	public JSONArray mJsonArrays[];

	public HistoryList() {

	}

	public HistoryList(FactoryClass mFactoryManager, final String MaxResult)
			throws RestCredentialsException, RestParseException, RestException,
			IOException, JSONException, GeneralSecurityException {

		RestBundle mRestBundle;

		final Calendar c = Calendar.getInstance();
		// toDate is the device's local time now as yyyy-MM-ddTHH:mm:ss. The month is shifted from
		// Calendar's 0-based value, so MONTH 0 prints as 01.
		final String toDate = String.format("%04d-%02d-%02dT%02d:%02d:%02d",
				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));

		// start of the day three days ago
		c.setTimeInMillis(c.getTimeInMillis() - 3 * 86400000);

		// Hours, minutes and seconds are forced to 0. So if it is 15:20 now, fromDate is 00:00:00
		// on the day 3 × 86400000 ms earlier.
		final String fromDate = String.format("%04d-%02d-%02dT%02d:%02d:%02d",
				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DATE), 0, 0, 0);

		// Only this branch sends maxresults, and it sends no date window.
		if (FactoryClass.WhichSubscriptionID == 9) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("https://api.alarm-portal.example/service.svc/users/");
			buffer.append(FactoryClass.getUserName());
			buffer.append("/properties/");
			buffer.append(FactoryClass.WhichPropertySelected);
			buffer.append("/services/");
			buffer.append(FactoryClass.WhichSubscriptionID);
			buffer.append("/history");

			mRestBundle = mFactoryManager.executeRequest(buffer.toString(),
					new BasicNameValuePair("maxresults", MaxResult),
					new BasicNameValuePair("format", "json"));

			final int length = mRestBundle.jsonArray.length();

			history = new ArrayList<HistoryElement>();
			// mJsonArrays keeps each inner array of the reply next to the flattened history list.
			mJsonArrays = new JSONArray[length];

			for (int i = 0; i < length; i++) {

				// getJSONArray throws JSONException if an outer element is not itself an array, so
				// the reply must be nested exactly one level.
				mJsonArrays[i] = mRestBundle.jsonArray.getJSONArray(i);

				for (int j = 0; j < mJsonArrays[i].length(); j++) {

					history.add(new HistoryElement(mJsonArrays[i]
							.getJSONObject(j)));
				}

			}
			// Newest first: object2 compared with object1.
			Collections.sort(history, new Comparator<HistoryElement>() {
				public int compare(final HistoryElement object1,
						final HistoryElement object2) {
					// extractTimeStamp turns EventDateTime into a long. Long.compare avoids the
					// overflow that subtracting two such values could cause.
					return Long.compare(FactoryClass
							.extractTimeStamp(object2.EventDateTime), FactoryClass
							.extractTimeStamp(object1.EventDateTime));
				}
			});

		}

		// This is a separate if rather than else-if, but the two IDs exclude each other, so at
		// most one branch runs.
		if (FactoryClass.WhichSubscriptionID == 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("https://api.alarm-portal.example/service.svc/users/");
			buffer.append(FactoryClass.getUserName());
			buffer.append("/properties/");
			buffer.append(FactoryClass.WhichPropertySelected);
			buffer.append("/services/");
			buffer.append(FactoryClass.WhichSubscriptionID);
			buffer.append("/history");

			// This branch sends the date window and no maxresults.
			mRestBundle = mFactoryManager.executeRequest(buffer.toString(),
					new BasicNameValuePair("dateFrom", fromDate),
					new BasicNameValuePair("dateTo", toDate),
					new BasicNameValuePair("format", "json"));

			final int length = mRestBundle.jsonArray.length();

			history = new ArrayList<HistoryElement>();
			mJsonArrays = new JSONArray[length];

			for (int i = 0; i < length; i++) {

				mJsonArrays[i] = mRestBundle.jsonArray.getJSONArray(i);

				for (int j = 0; j < mJsonArrays[i].length(); j++) {

					history.add(new HistoryElement(mJsonArrays[i]
							.getJSONObject(j)));
				}

			}
			// Sorts ascending by timestamp, oldest first, the reverse of the order used for ID 9.
			Collections.sort(history, new Comparator<HistoryElement>() {
				public int compare(final HistoryElement object1,
						final HistoryElement object2) {
					return Long.compare(FactoryClass
							.extractTimeStamp(object1.EventDateTime), FactoryClass
							.extractTimeStamp(object2.EventDateTime));
				}
			});

		}

	}

}
