/*
 * Makes the provider's sign-in HTTP calls and blocks the calling thread until each reply is in.
 * gettoken and getRefreshToken POST the params as a form with Basic client credentials; getProfile
 * sends them in the query of a GET with a Bearer token. All three go through request. request
 * reroutes the URL through FactoryClass.serverUrl, reads the body with FactoryClass.readBody, and
 * folds the status, the reason and any failure into one JSONObject.
 */
package be.obnonia.homecontrol.ui;

import android.util.Base64;

import com.obnonia.model.FactoryClass;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The provider's token and profile calls of the sign-in page. Each answer is the reply's JSON
 * object plus its HTTP status under "StausCode" and reason phrase under "ReasonPhrase"; it is
 * never null.
 */
public class GetAccessToken {

	/**
	 * Exchanges an authorization code for tokens; the client authenticates with HTTP Basic.
	 */
	public JSONObject gettoken(String url, String clientId, String clientSecret, BasicNameValuePair... params) {
		// NO_WRAP keeps the encoded credentials on one line, as a header value needs; the bytes
		// use the platform charset.
		return request("POST", url, "Basic " + Base64.encodeToString((clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP), params);
	}

	/**
	 * Exchanges a refresh token for new tokens.
	 */
	public JSONObject getRefreshToken(String url, String clientId, String clientSecret, BasicNameValuePair... params) {
		// Sends the same request as gettoken; only the params passed in differ.
		return gettoken(url, clientId, clientSecret, params);
	}

	/**
	 * The profile of the user the access token belongs to.
	 */
	public JSONObject getProfile(String url, String accessToken, BasicNameValuePair... params) {
		return request("GET", url, "Bearer " + accessToken, params);
	}

	private JSONObject request(String method, String url, String authorization, BasicNameValuePair... params) {
		JSONObject json = new JSONObject();
		try {
			StringBuilder form = new StringBuilder();
			for (BasicNameValuePair param : params) {
				// Each pair is URL-encoded and the pairs are joined with '&': code=a b and x=1
				// give code=a+b&x=1.
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// GET carries the form as its query; POST sends it as the body.
			String address = method.equals("GET") ? url + "?" + form : url;
			HttpURLConnection connection = (HttpURLConnection) new URL(FactoryClass.serverUrl(address)).openConnection();
			try {
				connection.setRequestMethod(method);
				connection.setRequestProperty("Authorization", authorization);
				connection.setRequestProperty("Accept", "application/json");
				if (method.equals("POST")) {
					byte[] body = form.toString().getBytes("UTF-8");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
				}
				// readBody reads the error stream for status 400 and above, so the JSON of an
				// error reply is kept too. A body that does not start with '{' leaves json empty.
				String reply = FactoryClass.readBody(connection).trim();
				if (reply.startsWith("{")) {
					json = new JSONObject(reply);
				}
				json.put("StausCode", connection.getResponseCode());
				json.put("ReasonPhrase", connection.getResponseMessage());
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			try {
				// 0 marks that an exception ended the call, including a reply that starts with '{'
				// but does not parse. Keys put before the failure stay in json, and a null message
				// becomes the text "null".
				json.put("StausCode", 0);
				json.put("ReasonPhrase", String.valueOf(e.getMessage()));
			} catch (Exception ignored) {
			}
		}
		return json;
	}
}
