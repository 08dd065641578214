/*
 * Holds one process-wide session, mInstance, which getInstance replaces, beside static fields that
 * screens read and write as shared state. Model classes are constructed with the session and call
 * back into its request methods. Every request goes through send, which builds the URL, adds Basic
 * credentials when the session has a user, and returns the status and body. bundle and check turn
 * that reply into a RestBundle or an exception, while the int-returning calls hand back the raw
 * HTTP status. Each factory method caches its last model, so screens can read it again without a
 * new request.
 */
package com.obnonia.model;

import android.content.Context;
import android.util.Base64;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * The session with the home alarm service: the signed-in user, one factory method per model, the
 * HTTP calls the models make, and the state the screens share.
 */
public class FactoryClass {

	// Selection and session state shared by the screens.
	public static String WhichPropertySelected = "";
	public static String propertyName = "";
	public static String firstName = "";
	public static String cameraName = "";
	/**
	 * Set when a camera is picked; getViewHistoryList reads it.
	 */
	public static int WhichDeviceSeq;
	public static int WhichSubscriptionID;
	public static String PanelDeviceSeqId;
	public static String AccountID;
	public static String mAccountID;
	public static String mAlarmType;
	public static boolean isPanelOffline;
	public static boolean mIsPermittedToViewCameras;
	/**
	 * These five subscription ids are the only fields clearServiceId resets; the rest of this
	 * state survives a new sign-in, since getInstance touches none of it.
	 */
	public static int SecuritySubID;
	public static int ViewSubID;
	public static int CareSubID;
	public static int SecuritasFullSubID;
	public static int SecuritasPartialSubID;

	// Navigation flags of the screens.
	public static boolean IsHomeFlag;
	public static int mHistoryBackFlag;
	public static int mHelpFlag;
	public static int mHSecurityFlag;
	public static int mHVideoFlag;
	public static int mHCareFlag;
	public static int mHppButtonFlag;
	public static int mSettingsBackFlag;
	public static int mSpinnerFlag;
	public static int mCameraBackFlag;
	public static int mAlarmBackFlag;
	public static int mMediaFlag;
	public static int ManualMainActivityAccess;
	public static boolean misSmartPlugVisible;
	public static boolean mViewHomeScreen;
	public static int mPLayerfinshVlue;

	/**
	 * Java system property naming the server that takes every request instead of the hosts in
	 * the URLs, for example "http://127.0.0.1:8093".
	 */
	public static final String SERVER_PROPERTY = "homecontrol.server";

	/**
	 * Replaced by each getInstance or setInstance, and the models cached in the old session go
	 * with it.
	 */
	private static FactoryClass mInstance;
	/**
	 * Kept apart from the session, so setInstance leaves these as the last getInstance set them.
	 */
	private static String mUserName;
	private static String mPassword;
	// 0 signs in automatically with the stored credentials, 10 does not.
	private static int mLoginStatus = 10;

	/**
	 * Null in a session made with the public constructor, which makes send omit the Authorization
	 * header.
	 */
	private String mUser;
	private String mSecret;

	/**
	 * Each model field holds the last result of its factory method and stays null until the first
	 * refresh; the int status fields start at 0.
	 */
	private StatusService mStatusService;
	private SSOChallenge mSSOChallenge;
	private SSOResponse mSSOResponse;
	private SSOUserCredentials mSSOUserCredentials;
	private UserDetails mUserDetails;
	private Properties mProperties;
	private AvailableServices mAvailableServices;
	private int mDeviceInfoStatus;
	private AlarmPanel mAlarmPanel;
	private ActiveAlarms mActiveAlarms;
	private AlarmDevices mAlarmDevices;
	private PropertyZones mPropertyZones;
	private DeviceSeq mDeviceSeq;
	private GetSecuritasTestStatus mSecuritasTestStatus;
	private Accounts mAccounts;
	private AlineRiskAddress mAline;
	private AllBookingList mAllBookingList;
	private int mCreateBookingStatus;
	private int mEditBookingStatus;
	private int mDeleteBookingStatus;
	private HistoryList mHistoryList;
	private CameraList mCameraList;
	private ViewHistoryList mViewHistoryList;
	private VideoApi mVideoApi;
	private TimeAndToken mTimeAndToken;
	private StreamingStatus mStreamingStatus;
	private initiateRecord mInitiateRecord;
	private UpdaateTimeStamp mUpdaateTimeStamp;
	private int mPutAlarmStatus;
	private int mCameraArmStatus;
	private int mCameraDisarmStatus;
	private int mPropertyStatus;
	private int mSmartPlugStatus;
	private int mRespondStatus;

	/**
	 * A session without a user: its requests carry no credentials.
	 */
	public FactoryClass(Context context, String partnerKey) {
	}

	private FactoryClass(Context context, String partnerKey, String user, String secret) {
		// Chains to the public constructor, then stores the pair that send encodes as Basic
		// credentials.
		this(context, partnerKey);
		mUser = user;
		mSecret = secret;
	}

	/**
	 * The current session, or null when nobody is signed in.
	 */
	public static FactoryClass getInstance() {
		return mInstance;
	}

	/**
	 * Starts the session of a user who signs in with a password.
	 */
	public static FactoryClass getInstance(String userName, String password, String partnerKey, Context context) {
		// Sets the static copies first, then a new session; the previous one is no longer returned
		// by getInstance().
		mUserName = userName;
		mPassword = password;
		mInstance = new FactoryClass(context, partnerKey, userName, password);
		return mInstance;
	}

	/**
	 * Starts the session of a user who signed in with the provider; the gid stands in for the
	 * password.
	 */
	public static FactoryClass getInstanceSSO(String userName, String gid, String partnerKey, Context context) {
		// The Basic header of every request in this session therefore carries userName:gid.
		return getInstance(userName, gid, partnerKey, context);
	}

	public static void setInstance(FactoryClass factoryClass) {
		// Leaves mUserName and mPassword as the last getInstance set them, so getUserName and
		// getName can differ from this session's credentials.
		mInstance = factoryClass;
	}

	public static String getUserName() {
		return mUserName;
	}

	/**
	 * The password of the session, or the gid of a provider sign-in.
	 */
	public static String getName() {
		return mPassword;
	}

	public static void puttLoginStatus(int status) {
		mLoginStatus = status;
	}

	public static int getLoginStatus() {
		return mLoginStatus;
	}

	public static void clearServiceId() {
		// Back to 0, the value these static ints have before anything sets them.
		SecuritySubID = 0;
		ViewSubID = 0;
		CareSubID = 0;
		SecuritasFullSubID = 0;
		SecuritasPartialSubID = 0;
	}

	// Factory methods: true fetches now, false returns what the last fetch gave.

	public StatusService getstatusService(boolean refresh, String guid) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		// A refresh that throws leaves the previous model in place, because the assignment never
		// runs, and the next call with false returns that older model. This holds for every
		// factory method below.
		if (refresh) {
			mStatusService = new StatusService(this, guid);
		}
		return mStatusService;
	}

	public SSOChallenge getSSOChallenge(boolean refresh) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mSSOChallenge = new SSOChallenge(this);
		}
		return mSSOChallenge;
	}

	public SSOResponse getSSOResponse(boolean refresh, String postbody) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mSSOResponse = new SSOResponse(this, postbody);
		}
		return mSSOResponse;
	}

	public SSOUserCredentials getSSOUserCredentials(boolean refresh, String gid) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mSSOUserCredentials = new SSOUserCredentials(this, gid);
		}
		return mSSOUserCredentials;
	}

	public UserDetails getUserDetails(boolean refresh) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mUserDetails = new UserDetails(this);
		}
		return mUserDetails;
	}

	public Properties getProperties(boolean refresh) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mProperties = new Properties(this);
		}
		return mProperties;
	}

	public AvailableServices getAvailableServices(boolean refresh) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mAvailableServices = new AvailableServices(this);
		}
		return mAvailableServices;
	}

	public int PutDeviceInfo(boolean refresh, DeviceInfo devInfo) throws IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			// Only the status code is kept; a new RegisterDeviceInfo is made for each call.
			mDeviceInfoStatus = new RegisterDeviceInfo().executeRegisterDeviceInfo(this, devInfo);
		}
		return mDeviceInfoStatus;
	}

	/**
	 * Null when the panel could not be read.
	 */
	public AlarmPanel getAlarmPanel(boolean refresh) throws GeneralSecurityException {
		if (refresh) {
			mAlarmPanel = new AlarmPanel(this);
		}
		// Null before any refresh and whenever the cached panel has nullflag set. That panel stays
		// cached, so calls with false keep returning null until a refresh brings one without the
		// flag.
		return mAlarmPanel == null || mAlarmPanel.nullflag ? null : mAlarmPanel;
	}

	public ActiveAlarms getActiveAlarm(boolean refresh, int serviceId) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mActiveAlarms = new ActiveAlarms(this, serviceId);
		}
		return mActiveAlarms;
	}

	public AlarmDevices getAlarmDevices(boolean refresh, String alarmNo) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mAlarmDevices = new AlarmDevices(this, alarmNo);
		}
		return mAlarmDevices;
	}

	public PropertyZones getPropertyZones(boolean refresh, String deviceSeq, boolean needFullexecn) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mPropertyZones = new PropertyZones(this, deviceSeq, needFullexecn);
		}
		return mPropertyZones;
	}

	public DeviceSeq getDeviceSeq(boolean refresh) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mDeviceSeq = new DeviceSeq(this);
		}
		return mDeviceSeq;
	}

	public GetSecuritasTestStatus getSecuritasTestStatus(boolean refresh, String deviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mSecuritasTestStatus = new GetSecuritasTestStatus(this, deviceSeq);
		}
		return mSecuritasTestStatus;
	}

	public Accounts getAccount(boolean refresh) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mAccounts = new Accounts(this);
		}
		return mAccounts;
	}

	public AlineRiskAddress getAline(boolean refresh, String zipDefNo) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mAline = new AlineRiskAddress(this, zipDefNo);
		}
		return mAline;
	}

	public AllBookingList getAllBookingList(boolean refresh, boolean needFullexecn) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mAllBookingList = new AllBookingList(this, needFullexecn);
		}
		return mAllBookingList;
	}

	public int createNewBooking(boolean refresh, String startDate, String endDate) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException, java.text.ParseException {
		if (refresh) {
			mCreateBookingStatus = new CreateBooking().createNewBooking(this, startDate, endDate);
		}
		return mCreateBookingStatus;
	}

	public int editNewBooking(boolean refresh, String startDate, String endDate, int bookingId) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException, java.text.ParseException {
		if (refresh) {
			mEditBookingStatus = new EditBooking().editNewBooking(this, startDate, endDate, bookingId);
		}
		return mEditBookingStatus;
	}

	public int deleteBookingStatus(boolean refresh, String bookingId) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mDeleteBookingStatus = new DeleteBooking().deleteBookingStatus(this, bookingId);
		}
		return mDeleteBookingStatus;
	}

	public HistoryList getHistoryList(boolean refresh, String maxResult) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mHistoryList = new HistoryList(this, maxResult);
		}
		return mHistoryList;
	}

	public CameraList getCameraList(boolean refresh) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mCameraList = new CameraList(this);
		}
		return mCameraList;
	}

	public ViewHistoryList getViewHistoryList(boolean refresh) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			// Reads WhichDeviceSeq, so the camera must be selected before the refresh.
			mViewHistoryList = new ViewHistoryList(this, WhichDeviceSeq);
		}
		return mViewHistoryList;
	}

	/**
	 * The clip of a row of the last recordings list.
	 */
	public VideoApi getVideoApi(boolean refresh, int position) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			// Needs getViewHistoryList to have been refreshed first; position indexes that cached
			// list and must lie within it.
			ViewHistoryElement element = mViewHistoryList.mViewHistoryList.get(position);
			mVideoApi = new VideoApi(this, element.ImageNo, element.DeviceSeq);
		}
		return mVideoApi;
	}

	/**
	 * The clip of an event's recorded image.
	 */
	public VideoApi getVideoApi(boolean refresh, int position, String imageNo, String deviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			// In this overload the clip is chosen by imageNo and deviceSeq.
			mVideoApi = new VideoApi(this, imageNo, deviceSeq);
		}
		return mVideoApi;
	}

	public InitStream initStream(String mode) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, ParserConfigurationException, SAXException, GeneralSecurityException {
		// Never cached: each call makes a new InitStream and a new request.
		return new InitStream(this, mode);
	}

	public InitStream initStream(String mode, int deviceSeq, String forceStart) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		return new InitStream(this, mode, deviceSeq, forceStart);
	}

	public TimeAndToken getTimeAndToken(boolean refresh, int deviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mTimeAndToken = new TimeAndToken(this, deviceSeq);
		}
		return mTimeAndToken;
	}

	public StreamingStatus streaminStatus(boolean refresh) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mStreamingStatus = new StreamingStatus(this);
		}
		return mStreamingStatus;
	}

	public initiateRecord initiateRecording(boolean refresh, int deviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mInitiateRecord = new initiateRecord(this, deviceSeq);
		}
		return mInitiateRecord;
	}

	public UpdaateTimeStamp updateTimeStamp(boolean refresh, String macAddress) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mUpdaateTimeStamp = new UpdaateTimeStamp(this, macAddress);
		}
		return mUpdaateTimeStamp;
	}

	public int PutAlarm(boolean refresh, int armDisarm, boolean typeAlarm) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mPutAlarmStatus = new PutAlarmState().PutAlarm(this, armDisarm, typeAlarm);
		}
		return mPutAlarmStatus;
	}

	public int PutCameraArmStatus(boolean refresh, int deviceSeq, int armDisarm) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mCameraArmStatus = new PutCameraArmState().PutCameraArmStatus(this, deviceSeq, armDisarm);
		}
		return mCameraArmStatus;
	}

	public int PutCameraDisarmStatus(boolean refresh, int deviceSeq, int armDisarm) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mCameraDisarmStatus = new PutCameraDisarmState().PutCameraDisarmStatus(this, deviceSeq, armDisarm);
		}
		return mCameraDisarmStatus;
	}

	public int putProperty(boolean refresh, String status) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mPropertyStatus = new SetProperty().putProperty(this, status);
		}
		return mPropertyStatus;
	}

	public int SetSmartPlugState(boolean refresh, String deviceSeq, String chanelNo, String chanelValue) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mSmartPlugStatus = new SetSmartPlugState().SetSmartPlugStatus(this, deviceSeq, chanelNo, chanelValue);
		}
		return mSmartPlugStatus;
	}

	public int respondToAlarm(boolean refresh, String alarmNo) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (refresh) {
			mRespondStatus = new RespondToAlarm().respondToAlarm(this, alarmNo);
		}
		return mRespondStatus;
	}

	// HTTP calls made by the models.

	public RestBundle executeRequest(String url, BasicNameValuePair... params) throws RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException {
		// Params go into the query only; any status outside 200 to 299 throws before the body is
		// parsed.
		return bundle(send("GET", url, params, null, null), false);
	}

	/**
	 * Unlike the other reads, a refused sign-in comes back as its status and error body.
	 */
	public RestBundle executeLoginRequest(String url, BasicNameValuePair... params) throws RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException {
		// With keepErrors set, bundle decides which error replies are still thrown.
		return bundle(send("GET", url, params, null, null), true);
	}

	public RestBundle executeStaticUserRequest(String url, BasicNameValuePair... params) throws RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException {
		// Sends the same request as executeRequest, with the session's credentials if it has any.
		return executeRequest(url, params);
	}

	public RestBundle executeSSORequest(String url, BasicNameValuePair... params) throws RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException {
		return executeRequest(url, params);
	}

	public RestBundle postSSORequest(String url, String body, BasicNameValuePair... params) throws RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException {
		// The body is sent as given, so it must already be form-encoded; params still go into the
		// query.
		return bundle(send("POST", url, params, "application/x-www-form-urlencoded", body), false);
	}

	public String executeXmlToJson(String url, BasicNameValuePair... params) throws RestCredentialsException, RestException, IOException, GeneralSecurityException {
		Reply reply = send("GET", url, params, null, null);
		// The status is checked, but the body comes back as raw text, unparsed.
		check(reply);
		return reply.body;
	}

	public String executeRequestXmlToJson(String url, BasicNameValuePair... params) throws RestCredentialsException, RestException, IOException, GeneralSecurityException {
		return executeXmlToJson(url, params);
	}

	public int execute(String url, BasicNameValuePair... params) throws IOException, GeneralSecurityException {
		// A PUT with an empty body. The status is returned as it is, so error statuses do not
		// throw and the caller must test them; only network failures throw.
		return send("PUT", url, params, null, null).status;
	}

	public int putTimeStamp(String url, BasicNameValuePair... params) throws IOException, GeneralSecurityException {
		return execute(url, params);
	}

	public int put(String url, String status) throws IOException, GeneralSecurityException {
		// The status string is the whole plain-text body.
		return send("PUT", url, null, "text/plain; charset=utf-8", status).status;
	}

	public int putRequest(String url, JSONObject body) throws IOException, GeneralSecurityException {
		// As in the other int-returning calls, error statuses are returned, not thrown.
		return send("PUT", url, null, "application/json; charset=utf-8", body.toString()).status;
	}

	public int executePost(String url, JSONObject body) throws IOException, GeneralSecurityException {
		return send("POST", url, null, "application/json; charset=utf-8", body.toString()).status;
	}

	public int postRequest(String url, JSONObject body, BasicNameValuePair... params) throws IOException, GeneralSecurityException {
		// Like executePost, with the params added to the query.
		return send("POST", url, params, "application/json; charset=utf-8", body.toString()).status;
	}

	public int deleteRequest(String url, BasicNameValuePair... params) throws IOException, GeneralSecurityException {
		// A DELETE with no body; only the status is returned.
		return send("DELETE", url, params, null, null).status;
	}

	/**
	 * The URL a request goes to: unchanged, or on the server named by the homecontrol.server
	 * property with the same path and query.
	 */
	public static String serverUrl(String url) {
		// An unset or empty property leaves every URL unchanged.
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		// URI.create throws IllegalArgumentException for a URL that is not a valid URI, such as
		// one with a raw space; this happens only when the property is set.
		URI uri = URI.create(url);
		// Scheme, host and port are replaced and any fragment is dropped: path /a/b with query x=1
		// becomes the property value followed by /a/b?x=1. A trailing slash in the value would
		// therefore give a double slash.
		return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
	}

	/**
	 * The status and full body text of one exchange, read before the connection closes.
	 */
	private static class Reply {
		int status;
		String body;
	}

	/**
	 * Blocks for the whole exchange and throws IOException on network failures; the status is not
	 * checked here.
	 */
	private Reply send(String method, String url, BasicNameValuePair[] params, String contentType, String body) throws IOException {
		StringBuilder address = new StringBuilder(url);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				// The first param opens the query with '?', so url must not already carry a query;
				// URLEncoder turns spaces into '+'.
				address.append(i == 0 ? '?' : '&').append(URLEncoder.encode(params[i].getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(params[i].getValue(), "UTF-8"));
			}
		}
		// Rerouting happens after the query is built, so the params go to the other server too.
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(address.toString())).openConnection();
		try {
			connection.setRequestMethod(method);
			// 15 s to connect and 30 s for each read; a timeout throws an IOException out of the
			// call.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Accept", "application/json");
			if (mUser != null) {
				String credentials = mUser + ":" + mSecret;
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				// The fixed length is the UTF-8 byte count, not the character count: one é counts
				// as two bytes.
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			} else if (!method.equals("GET") && !method.equals("DELETE")) {
				// A PUT or POST without a body still sends an explicit empty body with
				// Content-Length 0.
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(0);
				connection.getOutputStream().close();
			}
			Reply reply = new Reply();
			// The status is read before the body, because readBody picks the stream by it.
			reply.status = connection.getResponseCode();
			reply.body = readBody(connection);
			return reply;
		} finally {
			// The body is already in memory when the connection is released.
			connection.disconnect();
		}
	}

	/**
	 * The body of a reply, or of its error.
	 */
	public static String readBody(HttpURLConnection connection) throws IOException {
		// Status 400 and above reads the error stream, which is null when the reply has no body;
		// the result is then "".
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				text.write(buffer, 0, n);
			}
			in.close();
		}
		// Always decoded as UTF-8, whatever charset the reply declares.
		return text.toString("UTF-8");
	}

	private static void check(Reply reply) throws RestCredentialsException, RestException {
		// A 401 throws RestCredentialsException with the message "HTTP 401 " plus the body; a 404
		// or 500 throws RestException; any 2xx passes.
		if (reply.status == 401 || reply.status == 403) {
			throw new RestCredentialsException("HTTP " + reply.status + " " + reply.body);
		}
		if (reply.status < 200 || reply.status > 299) {
			throw new RestException("HTTP " + reply.status + " " + reply.body);
		}
	}

	/**
	 * Object replies fill jsonObject and array replies jsonArray.
	 */
	private static RestBundle bundle(Reply reply, boolean keepErrors) throws RestCredentialsException, RestParseException, RestException {
		if (!keepErrors) {
			// Without keepErrors, every reply outside 2xx throws before its body is looked at.
			check(reply);
		}
		RestBundle restBundle = new RestBundle();
		restBundle.statuscode = reply.status;
		String body = reply.body.trim();
		try {
			// An empty 2xx body gives a bundle with jsonArray and jsonObject both null.
			if (body.startsWith("[")) {
				restBundle.jsonArray = new JSONArray(body);
			} else if (body.startsWith("{")) {
				restBundle.jsonObject = new JSONObject(body);
			} else if (keepErrors && (reply.status < 200 || reply.status > 299)) {
				// A non-JSON error body still throws here: a 401 with a text body gives
				// RestCredentialsException, while a 401 with a JSON body returns a bundle whose
				// statuscode is 401.
				check(reply);
			}
		} catch (JSONException e) {
			// A body that starts like JSON but does not parse becomes a RestParseException,
			// whatever the status.
			throw new RestParseException("Invalid JSON reply: " + e.getMessage());
		}
		return restBundle;
	}

	// The server's dates read "/Date(<epoch ms>+hhmm)/"; they are shown in the device's time zone.

	/**
	 * The epoch milliseconds of a server date.
	 */
	public static long extractTimeStamp(String json) {
		// The text must contain '(' and a later ')': "/Date(1234+0100)/" gives the inner text
		// "1234+0100".
		String inner = json.substring(json.indexOf("(") + 1, json.indexOf(")"));
		// Starting at 1 keeps a leading '-' of a negative time, so "-5000+0100" gives -5000. The
		// offset after the digits is dropped, and an empty inner text makes the substring throw.
		int end = 1;
		while (end < inner.length() && Character.isDigit(inner.charAt(end))) {
			end++;
		}
		return Long.parseLong(inner.substring(0, end));
	}

	public static String getdateFromTS(String json) {
		return format("dd/MM/yyyy", json);
	}

	public static String getdateFromTSSpace(String json) {
		return format("dd MMM yyyy", json);
	}

	public static String getTimefromStamp(String json) {
		return format("HH:mm", json);
	}

	private static String format(String pattern, String json) {
		// A new formatter on every call, so no SimpleDateFormat is shared between threads; month
		// names in "dd MMM yyyy" follow the default locale.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(extractTimeStamp(json)));
	}
}
