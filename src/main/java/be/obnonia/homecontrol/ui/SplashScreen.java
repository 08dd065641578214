/*
 * Shows the splash layout, checks for an active network and, if there is one, runs a worker thread
 * that fetches the platform status. When no client id or secret is stored, the worker also
 * registers this device through an OCRA challenge-response and saves the encrypted credentials.
 * The worker then pauses up to one second and posts message 0 to a main-thread Handler; any
 * exception, or no network at start, posts 99 instead. On 0 the Handler opens the login screen for
 * the stored login type when the platform is ready, or else shows the status message in the device
 * language. The dialog button closes the splash screen, opening LoginChooser first when the status
 * allows continuing.
 */
package be.obnonia.homecontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.FactoryClass;
import com.obnonia.model.SSOChallenge;
import com.obnonia.model.SSOResponse;
import com.obnonia.model.StatusService;

import java.net.URLEncoder;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;

/**
 * Splash screen that checks the internet connection and the platform status,
 * registers the SSO client on first use and then opens the matching login
 * screen.
 */
public class SplashScreen extends Activity {

	/**
	 * Two-letter language code of the default locale, read once in onCreate; it picks which status
	 * message text the dialog shows.
	 */
	String Language;

	public static final String PREF_LOGIN_TYPE = "";
	public static final String PREFS_LOGIN_TYPE = "LoginTypeFile";

	/**
	 * Preferences file holding the encrypted client id; the worker reads it under the literal name
	 * "ClientFile", which matches this value.
	 */
	public static final String PREFS_CLIENTID = "ClientFile";
	public static final String PREF_CLIENTID = "";

	/**
	 * Preferences file holding the encrypted client secret, read in the worker as "SecretFile".
	 */
	public static final String PREFS_SECRET = "SecretFile";
	public static final String PREF_SECRET = "";

	TextView mHeader, mLogin, mSecond, mRight, mExistingUser;
	RelativeLayout btnHomeControl, btnPromimus;

	/**
	 * Application id sent with the platform status request.
	 */
	public String APPIDGUID = "YOUR_APP_ID_GUID";

	SSOChallenge mSSOChallenge;
	SSOResponse mSSOResponse;
	StatusService mStatusService;
	FactoryClass mFactory;
	String URL;
	String ClientID = "";
	/**
	 * The activity itself, kept so the worker thread and the dialog builders can reach it.
	 */
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Installed for every thread in the process, so uncaught errors from here on go to
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.splashscreen);
		mContext = this;

		Language = Locale.getDefault().getLanguage();

		// Created on the main thread, so the worker's messages are handled on the UI thread, where
		// activities and dialogs may be started.
		mhdlrHome = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {
				// After Back the splash screen is finishing: what the worker sends then opens nothing.
				if (isFinishing()) {
					return false;
				}
				if (msg.what == 0) {
					if (mStatusService.PlatformReadyFlag) {
						// The stored login type selects the screen: "proximus" opens SSOLogin,
						// "intamac" opens LoginScreen, and anything else, including nothing
						// stored, opens LoginChooser.
						String Login_Type = getSharedPreferences(
								"LoginTypeString", Context.MODE_APPEND)
								.getString(PREF_LOGIN_TYPE, "");
						if (Login_Type.equals("proximus")) {
							finish();
							Intent intent = new Intent(mContext,
									SSOLogin.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						else if (Login_Type.equals("intamac")) {
							finish();
							Intent intent = new Intent(mContext,
									LoginScreen.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						else {
							finish();
							Intent intent = new Intent(mContext,
									LoginChooser.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}

					} else if (mStatusService.ContinueFlag) {
						if (Language.equals("en")) {
							loadAlertMessage(getResources().getString(R.string.InformationAlert),
									mStatusService.Language1, getResources().getString(R.string.Continue));
						} else if (Language.equals("nl")) {
							loadAlertMessage(getResources().getString(R.string.InformationAlert),
									mStatusService.Language2, getResources().getString(R.string.Continue));
						} else if (Language.equals("fr")) {
							loadAlertMessage(getResources().getString(R.string.InformationAlert),
									mStatusService.Language3, getResources().getString(R.string.Continue));
						} else {
							loadAlertMessage(getResources().getString(R.string.InformationAlert),
									mStatusService.Language1, getResources().getString(R.string.Continue));
						}

					} else {
						if (Language.equals("en")) {
							loadAlertMessage(getResources().getString(R.string.InformationAlert),
									mStatusService.Language1, getResources().getString(R.string.OK));
						} else if (Language.equals("nl")) {
							loadAlertMessage(getResources().getString(R.string.InformationAlert),
									mStatusService.Language2, getResources().getString(R.string.OK));
						} else if (Language.equals("fr")) {
							loadAlertMessage(getResources().getString(R.string.InformationAlert),
									mStatusService.Language3, getResources().getString(R.string.OK));
						} else {
							loadAlertMessage(getResources().getString(R.string.InformationAlert),
									mStatusService.Language1, getResources().getString(R.string.OK));
						}
					}
				} else if (msg.what == 99) {
					// Show the network Error Message
					loadAlertMessage(getResources().getString(R.string.InformationAlert),
							getResources().getString(R.string.CheckInternetConnection));

				}
				return false;
			}
		});
		// A worker thread is started only when a network is active; otherwise the error message is
		// posted straight away.
		if (isNetworkAvailable()) {
			mSplashThread = new Thread() {
				@Override
				public void run() {
					try {
						mFactory = new FactoryClass(mContext, "");
						StatusService tempStatusService = mFactory
								.getstatusService(true, APPIDGUID);
						if (tempStatusService != null) {
							// A null status result keeps the previous value.
							mStatusService = tempStatusService;
						}
						SimpleCrypto crypto = new SimpleCrypto("YOUR_CRYPTO_KEY");
						SharedPreferences pref = getSharedPreferences(
								"ClientFile", Context.MODE_APPEND);
						// Stored values are encrypted; an empty or missing value is left as is, so
						// it still triggers registration below.
						String Clientid = pref.getString(PREF_CLIENTID, null);
						if (Clientid != null && !Clientid.equals("")) {
							Clientid = crypto.decrypt(Clientid);
						}

						SharedPreferences pref1 = getSharedPreferences(
								"SecretFile", Context.MODE_APPEND);
						String Secret = pref1.getString(PREF_SECRET, null);
						if (Secret != null && !Secret.equals("")) {
							Secret = crypto.decrypt(Secret);

						}
						// Registration runs only when either credential is missing or empty; once
						// both are stored, later launches skip straight to the wait.
						if (Clientid == null || Secret == null
								|| Clientid.equals("") || Secret.equals("")) {

							// Challenge
							SSOChallenge tempSSOChallenge = mFactory
									.getSSOChallenge(true);
							if (tempSSOChallenge != null) {
								mSSOChallenge = tempSSOChallenge;
							}

							// The suite asks for an 8-digit SHA-256 HOTP response over an
							// alphanumeric question of up to 64 characters, bound to a 5-minute
							// time step.
							String OCRA_SUITE = "OCRA-1:HOTP-SHA256-8:QA64-T5m";
							String secret = "YOUR_OCRA_SECRET";
							String question = mSSOChallenge.challenge;
							// The key goes to generateOCRA as hex text of the secret's bytes; for
							// example "ab" becomes "6162".
							String result = new String(
									Hex.encodeHex(secret.getBytes()));
							// The server's challenge is the question; counter, password and
							// session arguments are empty, and the time comes from
							// OCRA.getTimeReference().
							String generatedResponse = OCRA.generateOCRA(OCRA_SUITE,
									result, "", question, "", "", OCRA.getTimeReference());

							String Model = Build.MODEL;
							String Manufacturer = Build.MANUFACTURER;
							String device_name = Manufacturer + "_" + Model;

							// Form-encoded body in which only the device name is URL-encoded; for
							// example "Maker" and "Model A" give device_name=Maker_Model+A.
							String body = "identifier="
									+ mSSOChallenge.identifier + "&response="
									+ generatedResponse + "&device_name="
									+ URLEncoder.encode(device_name, "UTF-8");
							// Response
							SSOResponse tempSSOResponse = mFactory
									.getSSOResponse(true, body);
							if (tempSSOResponse != null) {
								mSSOResponse = tempSSOResponse;
							}

							// commit() writes synchronously, so both credentials are saved before
							// message 0 is posted.
							getSharedPreferences(
									PREFS_CLIENTID,
									Context.MODE_PRIVATE)
									.edit()
									.putString(
											PREF_CLIENTID,
											crypto
													.encrypt(mSSOResponse.client_id))
									.commit();
							getSharedPreferences(PREFS_SECRET,
									Context.MODE_PRIVATE)
									.edit()
									.putString(
											PREF_SECRET,
											crypto
													.encrypt(mSSOResponse.client_secret))
									.commit();

						}
						// Waits on the thread object itself for up to one second; onTouchEvent
						// locks the same object, so a touch can wake it early.
						synchronized (this) {
							wait(1000);
						}
						mhdlrHome.sendEmptyMessage(0);

					} catch (Exception ex) {
						mhdlrHome.sendEmptyMessage(99);
					}
				}
			};
			mSplashThread.start();
		} else {
			mhdlrHome.sendEmptyMessage(99);
		}

	}

	/**
	 * Stays null when no network was found, which is why onTouchEvent checks it.
	 */
	private Thread mSplashThread;
	/**
	 * Receives 0 when the worker has finished and 99 on a network error or failure.
	 */
	Handler mhdlrHome;

	/**
	 * Status dialog whose button text comes from the caller. The later setCancelable(false) wins,
	 * so Back cannot dismiss it and only the button closes it.
	 */
	protected void loadAlertMessage(String Title, String Message, String action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);

		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(action,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With ContinueFlag set, the button opens LoginChooser. Either way it
						// closes the splash activity.
						if (mStatusService.ContinueFlag) {
							Intent intent = new Intent();
							intent.setClass(mContext, LoginChooser.class);
							startActivity(intent);
							dialog.dismiss();
							finish();
						} else {
							dialog.dismiss();
							finish();
						}
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

		// Restyling happens after show(), since the dialog's title, message and button views exist
		// only once it is shown.
		Typeface Regular = UIControls.getTypeface(mContext,
				UIControls.PROXIMUS_REGULAR);
		Typeface Bold = UIControls.getTypeface(mContext,
				UIControls.PROXIMUS_BOLD);

		// The message and title views are looked up by their platform ids, because the builder
		// exposes no typeface setting.
		int messageTextViewId = Resources.getSystem().getIdentifier("message",
				"id", "android");

		int alertTitleId = Resources.getSystem().getIdentifier("alertTitle",
				"id", "android");

		TextView messageTextView = (TextView) alert
				.findViewById(messageTextViewId);
		messageTextView.setTypeface(Regular);

		TextView alertTitle = (TextView) alert.findViewById(alertTitleId);
		alertTitle.setTypeface(Bold);

		// button1 is the positive button set above.
		Button Yes = (Button) alert.findViewById(android.R.id.button1);
		Yes.setTypeface(Regular);
	}

	/**
	 * Error dialog with a fixed Close button that only closes the splash screen.
	 */
	protected void loadAlertMessage(String Title, String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);

		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(R.string.Close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// A touch ends the splash delay early
		if (evt.getAction() == MotionEvent.ACTION_DOWN && mSplashThread != null) {
			synchronized (mSplashThread) {
				mSplashThread.notifyAll();
			}
		}
		// Returns true so every touch is consumed.
		return true;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network counts, even one that is still connecting.
		return activeNetworkInfo != null;
	}

}
