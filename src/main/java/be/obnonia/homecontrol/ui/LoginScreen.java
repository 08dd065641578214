/*
 * Runs the sign-in screen: it takes a user name and password, either typed or restored from
 * encrypted shared preferences on resume, signs in on a background thread through FactoryClass,
 * and then opens a home screen chosen from the account's subscriptions. Background threads never
 * touch views; they post integer codes to mMessage, which runs on the main thread and either shows
 * a red warning or moves the flow on. A successful sign-in posts 0, which starts processLogin;
 * that posts 1, which saves the credentials and picks the next activity. Static service flags and
 * FactoryClass statics carry the outcome to the screens that follow.
 */
package be.obnonia.homecontrol.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.AvailableServices;
import com.obnonia.model.DeviceInfo;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.Properties;
import com.obnonia.model.UserDetails;

public class LoginScreen extends Activity {

	// ************** Variable Declaration***********************
	TextView mainHeader, mtvForgotPassword;
	EditText mtxtUserName, mtxtPassword;
	TextView mtvWarning;
	/**
	 * Trimmed user name passed to FactoryClass at sign-in; set from the field when Enter is
	 * pressed, or from the saved name during auto-login.
	 */
	String mTrimUserName;
	ProgressBar myProgressBar;
	int mPageFlag = 0;
	/**
	 * Created in initActivity on the main thread, so both login threads post here to update views
	 * safely; messages are handled in the order they were sent.
	 */
	Handler mMessage;
	/**
	 * Warning text for message 3, written by the login thread just before it posts that code.
	 */
	static String mWarning;
	Context mContext;	
	FactoryClass mFactory;
	RelativeLayout mRelative;

	private static final String PARTNER_KEY = "YOUR_PARTNER_KEY";
	/**
	 * Static so they outlive this instance: processLogin sets them from subscription types, the
	 * handler routes on them, and onCreate resets them so an earlier account's services do not
	 * carry over.
	 */
	public static boolean mCameraService = false;
	public static boolean mSecurityService = false;
	public static boolean mCareService = false;		
	public static boolean mSecuritasFullService = false;
	public static boolean mSecuritasPartialService = false;

	DeviceInfo deviceInfo;
	// ********Shared preference*********************
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_NAME1 = "MyPrefsFile1";
	/**
	 * Both keys hold the same value, so the password is kept apart from the user name only by
	 * being stored in the second preferences file.
	 */
	public static final String PREF_USERNAME = "";
	public static final String PREF_PASSWORD = "";
	// ********Shared preference ends****************
	public boolean isError = false;

	String mdlUserName;

	AvailableServices availableServices;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.loginscreen);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mContext = this;
		
		// The static flags may still hold values from an earlier login, so each new screen starts
		// from false.
		isError = false;
		mCameraService = false;
		mSecurityService = false;
		mCareService = false;
		mSecuritasFullService = false;
		mSecuritasPartialService = false;
		// Cleared so the first onResume loads saved credentials instead of finishing the screen.
		FactoryClass.IsHomeFlag = false;

		initActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume sets IsHomeFlag to true, so leaving the screen finishes it unless a handler
		// cleared the flag first, as the forgot-password link and the navigation in message 1 do.
		if (FactoryClass.IsHomeFlag) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = true;
		// ********Back returns to the login chooser*****************
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// isError also blocks messages 0 and 1, so once Back is pressed a sign-in still
			// running cannot start processLogin or open a home screen.
			if (!isError) {
				isError = true;
				FactoryClass.IsHomeFlag = false;
				finish();
				Intent intent = new Intent(this, LoginChooser.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else {
			handled = super.onKeyDown(keycode, event);
		}
		return handled;
	}

	private void initActivity() {
		mainHeader = (TextView) findViewById(R.id.mainHeader);
		mtxtUserName = (EditText) findViewById(R.id.txtUserName);
		mtxtPassword = (EditText) findViewById(R.id.txtPassword);
		mtvWarning = (TextView) findViewById(R.id.tvWarning);
		mtvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
		myProgressBar = (ProgressBar) findViewById(R.id.progressbar1);
		mRelative=(RelativeLayout) findViewById(R.id.reheder);


		Typeface Light = UIControls.getTypeface(mContext, "fonts/ProximusLight.otf");		
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");		
		mtxtUserName.setTypeface(Regular);
		mtxtPassword.setTypeface(Regular);
		mtvWarning.setTypeface(Light);
		mtvForgotPassword.setTypeface(Bold);
		mtxtUserName.setTypeface(Regular);
		mainHeader.setTypeface(Bold);
	
		myProgressBar.setVisibility(View.INVISIBLE);
		
		mtvForgotPassword.setWidth(15);

		mtvForgotPassword.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				try {
					FactoryClass.IsHomeFlag = false;
					intent = new Intent("android.intent.action.VIEW");
					Uri data = Uri.parse("https://portal.example/forgotpassword/forgotpassword.aspx?Language=en");
					intent.setData(data);
					startActivity(intent);
				} catch (Exception e) {
					mtvWarning.setText(getResources().getString(R.string.CheckInternetConnection));
					mtvWarning.setTextColor(Color.RED);
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}

			}
		});
		mtxtPassword.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on the password field validates and signs in; returning false lets the key
				// event continue to default handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					try {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(mtxtPassword.getWindowToken(), 0);
						mTrimUserName = mtxtUserName.getText().toString().trim();
						mtvWarning.setText("");
						initialValidation();
						// initialValidation reports failure only by setting warning text, so an
						// empty warning means both fields were filled.
						if (!mtvWarning.getText().equals("")) {
							mtxtUserName.requestFocus();
						}else{
							startLoginProcess();
						}
					} catch (Exception e) {
						mtvWarning.setText(getResources().getString(R.string.CheckInternetConnection));
						mtvWarning.setGravity(Gravity.CENTER);
						mtvWarning.setTextColor(Color.RED);
						mtxtUserName.requestFocus();
						UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
					}
				}
				return false;
			}
		});
		mMessage = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// Message 0 is always posted after the login thread's result code, so a warning
				// from 98, 99, 18 or 3 is already shown when this runs; then only the progress bar
				// is hidden and processLogin is skipped.
				if (msg.what == 0) {					
					if (!isError) {
						if (mtvWarning.getText().toString().equals("")) {
							processLogin();
						} else {
							myProgressBar.setVisibility(View.INVISIBLE);

						}
					}
				}
				if (msg.what == 1) {
					if (!isError) {
						try {
							// Failure to save credentials is only logged; navigation still goes
							// ahead.
							CheckLoginState();

						} catch (Exception e) {
							e.printStackTrace();
						}
						myProgressBar.setVisibility(View.INVISIBLE);
						AlarmScrn.mbtnRefreshFlag = 0;
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						FactoryClass.IsHomeFlag = false;
						// Security with care opens HomeScrn, security alone MonitorHomeScrn, care
						// alone SeniorHomeScrn, camera alone ViewHomeScreen; the two Securitas
						// flags are not considered, so an account with only those gets the invalid
						// user name warning through message 99.
						if (mSecurityService && mCareService) {
							intent.setClass(mContext, HomeScrn.class);
							startActivity(intent);
							LoginScreen.this.finish();

						} else if (mSecurityService) {
							intent.setClass(mContext, MonitorHomeScrn.class);
							startActivity(intent);
							LoginScreen.this.finish();

						} else if (mCareService) {
							intent.setClass(mContext, SeniorHomeScrn.class);
							startActivity(intent);
							LoginScreen.this.finish();

						} else if (mCameraService && !mSecurityService && !mCareService) {
							FactoryClass.mViewHomeScreen = true;
							intent.setClass(mContext, ViewHomeScreen.class);
							startActivity(intent);
							LoginScreen.this.finish();

						} else {
							mMessage.sendEmptyMessage(99);
						}
					}

				} else if (msg.what == 3) {
					// Failure codes reset the screen the same way and differ only in the warning
					// text and whether a toast is shown; this one shows the text left in mWarning.
					mPageFlag = 0;
					myProgressBar.clearAnimation();
					myProgressBar.setVisibility(View.INVISIBLE);
					mtvWarning.setText(mWarning);
					mtvWarning.setGravity(Gravity.CENTER);
					mtvWarning.setTextColor(Color.RED);
					mtxtUserName.requestFocus();
				}else if (msg.what == 99) {
					mPageFlag = 0;
					myProgressBar.clearAnimation();
					myProgressBar.setVisibility(View.INVISIBLE);
					mtvWarning.setText(getResources().getString(R.string.InvalidUsername));
					mtvWarning.setGravity(Gravity.CENTER);
					mtvWarning.setTextColor(Color.RED);
					mtxtUserName.requestFocus();
				} else if (msg.what == 98) {
					mPageFlag = 0;
					myProgressBar.clearAnimation();
					myProgressBar.setVisibility(View.INVISIBLE);
					mtvWarning.setText(getResources().getString(R.string.NoPropery));
					mtvWarning.setGravity(Gravity.CENTER);
					mtvWarning.setTextColor(Color.RED);
					mtxtUserName.requestFocus();
				} else if (msg.what == 18) { // For Invalid user name validation
					mPageFlag = 0;
					myProgressBar.clearAnimation();
					myProgressBar.setVisibility(View.INVISIBLE);
					mtvWarning.setText(getResources().getString(R.string.InvalidUsername));
					mtvWarning.setGravity(Gravity.CENTER);
					UIControls.showToast(getResources().getString(R.string.InvalidUsername), mContext);
					mtvWarning.setTextColor(Color.RED);
					mtxtUserName.requestFocus();
				} else if (msg.what == 19) {
					mPageFlag = 0;
					myProgressBar.clearAnimation();
					myProgressBar.setVisibility(View.INVISIBLE);
					mtvWarning.setText(getResources().getString(R.string.CheckInternetConnection));
					mtvWarning.setGravity(Gravity.CENTER);
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
					mtvWarning.setTextColor(Color.RED);
					mtxtUserName.requestFocus();
				}
				
				return false;
			}
		});
	}

	/**
	 * Runs after a successful login to keep the stored credentials in step with the account just
	 * used. If either saved value is missing or empty, only the user name is written. If both
	 * exist but the user name differs from FactoryClass.getUserName() or the password differs from
	 * FactoryClass.getName(), the user name is rewritten and the password is stored as an
	 * encrypted empty string, so loadUserNamePassword will not auto-login next time.
	 */
	protected void CheckLoginState() throws Exception {
		SimpleCrypto crypto = new SimpleCrypto("CRYPTO_SEED_PLACEHOLDER");

		try {
			SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
			String savedUserName = preferences.getString(PREF_USERNAME, null);
			// Empty values are not decrypted; they reach the empty check below as they are.
			if (savedUserName != null && !savedUserName.equals("")){
				savedUserName = crypto.decrypt(savedUserName);
			}
			SharedPreferences preferences1 = this.getSharedPreferences(PREFS_NAME1, Context.MODE_APPEND);
			String savedPassword = preferences1.getString(PREF_PASSWORD, null);
			if (savedPassword != null && !savedPassword.equals("")){
				savedPassword = crypto.decrypt(savedPassword);
			}
			if (savedUserName == null || savedPassword == null	|| savedUserName.equals("") || savedPassword.equals("")) {
				SharedPreferences pref = getSharedPreferences(PREFS_NAME, 0);
				pref.edit().putString(PREF_USERNAME, crypto.encrypt(FactoryClass.getUserName())).commit();
			} else {
				if (!savedUserName.equals(FactoryClass.getUserName())
						|| !savedPassword.equals(FactoryClass.getName())) {
					SharedPreferences pref = getSharedPreferences(PREFS_NAME, 0);
					pref.edit().putString(PREF_USERNAME, crypto.encrypt(FactoryClass.getUserName())).commit();
					SharedPreferences pref1 = getSharedPreferences(PREFS_NAME1, 0);
					pref1.edit().putString(PREF_PASSWORD, crypto.encrypt("")).commit();
				}
			}
		} catch (Exception e) {
			// Any read or decrypt failure stores the current user name and an empty password, the
			// same result as a mismatch.
			SharedPreferences pref = getSharedPreferences(PREFS_NAME, 0);
			pref.edit().putString(PREF_USERNAME, crypto.encrypt(FactoryClass.getUserName())).commit();
			SharedPreferences pref1 = getSharedPreferences(PREFS_NAME1, 0);
			pref1.edit().putString(PREF_PASSWORD, crypto.encrypt("")).commit();
		}
	}

	/**
	 * Second stage, run after message 0: selects the first property, records every subscription ID
	 * by type, registers device info, then posts 1; any exception, including an empty property
	 * list at get(0), posts 19 instead.
	 */
	protected void processLogin() {
		Thread tprocess = new Thread() {
			public void run() {
				try {
					FactoryClass.WhichPropertySelected = mFactory.getProperties(false).propertiesElementsList.get(0).PropertyID;
					availableServices = FactoryClass.getInstance().getAvailableServices(true);
					int SubType=0;
					int SubId=0;
					if (availableServices != null) {
						FactoryClass.clearServiceId();
						// Flags are only ever set to true here; onCreate is what clears them.
						// Types other than 1, 3, 9, 10 and 11 are ignored, and a later entry of
						// the same type overwrites the stored ID.
						for (int i = 0; i < availableServices.availableServiceElementList.size(); i++) {
							 SubType = availableServices.availableServiceElementList.get(i).SubscriptionType;
							 SubId = availableServices.availableServiceElementList.get(i).SubscriptionID;
							if (SubType == 1) {
								mSecurityService = true;								
							 	FactoryClass.SecuritySubID=SubId;							 	
							} else if (SubType == 3) {
								mCameraService = true;
							 	FactoryClass.ViewSubID=SubId;							 	
							} else if (SubType == 9) {
								mCareService = true;
							 	FactoryClass.CareSubID=SubId;							 	
							} else if (SubType == 10) {
								mSecuritasFullService = true;
							 	FactoryClass.SecuritasFullSubID=SubId;							 	
							} else if (SubType == 11) {
								mSecuritasPartialService = true;
							 	FactoryClass.SecuritasPartialSubID=SubId;							 	
							}
							
						}
					}

					deviceInfo = UIControls.getDeviceInfo(mContext);
					mFactory.PutDeviceInfo(true, deviceInfo);
					mMessage.sendEmptyMessage(1);
				} catch (Exception e) {
					mMessage.sendEmptyMessage(19);
				}
			}
		};
		tprocess.start();
	}

	protected void initialValidation() {
		if (mTrimUserName.equals("") || mtxtPassword.getText().toString().equals("")) {
			mtvWarning.setText(getResources().getString(R.string.EnterUserNamePassword));
			mtvWarning.setTextColor(Color.RED);
		}
	}

	/**
	 * First stage: builds the FactoryClass instance from the credentials and PARTNER_KEY, fetches
	 * user details and properties, and posts a failure code or falls through to message 0. isError
	 * is reset so the handler will accept this attempt's results.
	 */
	protected void startLoginProcess() {
		myProgressBar.setVisibility(View.VISIBLE);		
		isError = false;
		Thread loginThread = new Thread() {
			public void run() {
				try {
					mFactory = FactoryClass.getInstance(mTrimUserName, mtxtPassword.getText().toString(), PARTNER_KEY,mContext);
					UserDetails tempUserDetails = mFactory.getUserDetails(true);
					if (tempUserDetails != null) {
						// Codes 200 and 201 count as success; 30006 goes to the locked-out
						// warning, 30004 to message 18, and any other code to 99.
						if (tempUserDetails.ApiResponseCoe == 200 || tempUserDetails.ApiResponseCoe == 201) {
							FactoryClass.firstName=tempUserDetails.FirstName;
							FactoryClass.mIsPermittedToViewCameras=tempUserDetails.IsPermittedToViewCameras;
							Properties mtempProperties = mFactory.getProperties(true);						
							if (mtempProperties.propertiesElementsList.size() > 0) {
								FactoryClass.WhichPropertySelected = mtempProperties.propertiesElementsList.get(0).PropertyID;
								// A property name that is empty or the literal text null is
								// replaced by Address3 and Address1 joined with a space.
								if (mtempProperties.propertiesElementsList.get(0).PropertyName.compareTo("") != 0
										&& mtempProperties.propertiesElementsList.get(0).PropertyName
												.compareTo("null") != 0) {
									FactoryClass.propertyName = mtempProperties.propertiesElementsList.get(0).PropertyName;
								} else {
									FactoryClass.propertyName = mtempProperties.propertiesElementsList.get(0).Address3
											+ " " + mtempProperties.propertiesElementsList.get(0).Address1;
								}
								FactoryClass.WhichSubscriptionID = 10;	
							} else {
								// No properties posts 98, and 0 still follows, so the handler
								// shows the no-property warning and does not continue.
								mMessage.sendEmptyMessage(98);
							}
						} else {
							if (tempUserDetails.ApiResponseCoe == 30006) {
								mWarning = getResources().getString(R.string.Lockedout);
								mMessage.sendEmptyMessage(3);
							}else if (tempUserDetails.ApiResponseCoe == 30004) {
								mMessage.sendEmptyMessage(18);
							} else {
								mMessage.sendEmptyMessage(99);
							}
						}
					} else {
						mMessage.sendEmptyMessage(99);
					}
					// Sent on every path that did not throw, after any failure code.
					mMessage.sendEmptyMessage(0);
				} catch (Exception e) {
					// Exceptions are sorted by message text: a mention of locked out gives the
					// locked-out warning, a mention of the backend host gives the connectivity
					// warning, and anything else, including a null message, gives invalid user
					// name; message 0 is not sent here.
					if (e.getMessage() != null) {
						if (e.getMessage().contains("locked out")) {
							mWarning = getResources().getString(R.string.Lockedout);
							mMessage.sendEmptyMessage(3);
						} else if (e.getMessage().contains("backend.example")) {
							mMessage.sendEmptyMessage(19);
						} else {
							mMessage.sendEmptyMessage(99);
						}
					} else {
						mMessage.sendEmptyMessage(99);
					}
				}
			}
		};
		loginThread.start();
	}

	protected void onResume() {
		super.onResume();
		// A true flag means the screen was resumed without being left through a path that clears
		// it, so it closes; otherwise the flag is set for the next pause and saved credentials are
		// loaded.
		if (FactoryClass.IsHomeFlag) {
			this.finish();
		} else {
			FactoryClass.IsHomeFlag = true;
			try {
				loadUserNamePassword();
				// Places the cursor after the restored name.
				mtxtUserName.setSelection(mtxtUserName.getText().toString().length());
			} catch (Exception e) {
				// A failed load clears both fields and records login status 10, the same status as
				// having nothing saved.
				mtxtPassword.setText("");
				mtxtUserName.setText("");
				FactoryClass.puttLoginStatus(10);
			}
		}

	}

	/*
	 * The function is calling for autologin based Remember user name password
	 * by using shared Preference
	 */
	private void loadUserNamePassword() throws Exception {
		// Reads both values from their separate preferences files and decrypts any that are
		// present, empty ones included.
		SimpleCrypto crypto = new SimpleCrypto("CRYPTO_SEED_PLACEHOLDER");
		SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
		String savedUserName = preferences.getString(PREF_USERNAME, null);
		if (savedUserName != null )
			savedUserName = crypto.decrypt(savedUserName);
		SharedPreferences preferences1 = this.getSharedPreferences(PREFS_NAME1, Context.MODE_APPEND);
		String savedPassword = preferences1.getString(PREF_PASSWORD, null);
		if (savedPassword != null )			
			savedPassword = crypto.decrypt(savedPassword);
		// Without a complete pair, only the user name, if any, is filled, the password is cleared
		// and status 10 is recorded; with both present, the fields are filled, status 0 is
		// recorded and sign-in starts at once without Enter being pressed.
		if (savedUserName == null || savedPassword == null	|| savedUserName.equals("") || savedPassword.equals("")) {
			if(savedUserName!=null){				
				mtxtUserName.setText(savedUserName);
			}else{
				mtxtUserName.setText("");
			}			
			mtxtPassword.setText("");
			FactoryClass.puttLoginStatus(10);

		} else {
			mtvWarning.setText("");
			mtxtUserName.setText(savedUserName);
			mTrimUserName = savedUserName;
			mtxtPassword.setText(savedPassword);
			FactoryClass.puttLoginStatus(0);
			startLoginProcess();


		}
	}

}
