/*
 * Runs the home screen after login: it shows the user and property names, an arm/disarm pair, an
 * alert line, and buttons that lead to camera, history and one more service screen. On resume it
 * either sends the user back to a login screen or starts two background threads. One thread reads
 * the camera-armed state and a camera device sequence, and the other reads active alarms; both
 * report to the UI thread through mMessageRefresh with integer message codes. The arm and disarm
 * buttons run their own worker threads and report success (11, 13) or failure (59) through the
 * same handler. Two static completion flags make sure the spinner hides only after both startup
 * requests have answered, in either order, and much of the shared state lives in static fields of
 * FactoryClass and LoginScreen.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.ActiveAlarms;
import com.obnonia.model.AlarmDevices;
import com.obnonia.model.CameraElements;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.Properties;
import com.obnonia.model.PutAlarmState;

import java.util.List;

/**
 * ViewHomeScreen screen This entire class is used for Viewing of devices
 * connected to Properties
 * 
 * @class ViewHomeScreen
 * @extends BaseActivity
 */
@SuppressLint("NewApi")
public class ViewHomeScreen extends BaseActivity implements OnTouchListener {

	/**
	 * Each background loader thread reassigns this from FactoryClass.getInstance(), so it is
	 * written from worker threads.
	 */
	FactoryClass mFactory;
	TextView mtvUser;
	TextView mtvProperty;
	TextView mtvAlert;
	ProgressBar mpbhome;
	Button mbtnArm;
	Button mbtnDisarm;
	Button mbtnHistory;
	Button mbtnCamera;
	Button mbtnSecuritas;
	RelativeLayout mlvHistory;
	RelativeLayout mlvCamera;
	RelativeLayout mlvSecuritas;
	/**
	 * Screen width in pixels, captured in onCreate; loadWidgets compares it with 480 to choose an
	 * animation.
	 */
	int mScreenWidth;
	/**
	 * 1 = camera, 2 = history, 3 = the third service button, set by the click listeners;
	 * navigateToscreens sets it to 5 after launching, so calling it again does nothing until
	 * another click sets a new value.
	 */
	int mNavigationIndex = 0;
	/**
	 * Static, so the 0..2 position that vertical swipes change in onTouch survives a new instance
	 * of this screen.
	 */
	static int mPosition = 0;
	ActiveAlarms mActiveAlarms;
	TextView mtvSecuritas;
	TextView mtvGatewayStatus;
	TextView mtvHeader;
	TextView mtvUserHeader;
	TextView mtvPropertyHdr;
	TextView mtvCamera;
	TextView mtvHistory;
	TextView mtvSettings;
	
	Context mContext;
	/**
	 * resposecode holds the camera arm/disarm HTTP status and respose holds the putProperty
	 * status; worker threads write both and then test them together.
	 */
	int resposecode=0;
	int respose=0;
	/**
	 * Copied from the first properties element on a worker thread, and read by updateButtons once
	 * message 3 arrives.
	 */
	boolean CameraArmedStatus = false;
	public AlarmDevices mAlarmDevices;
	Handler mMessageRefresh;
	/**
	 * 0 means no failure; failures set it to 10. On message 3 the buttons are repainted only while
	 * it is still 0.
	 */
	static int mErrorFlag = 0;

	public List<CameraElements> mCameraElmtListSelect;

	PutAlarmState mPutAlarmState;
	/**
	 * Handler message codes; the other codes are written inline: 3 panel status loaded, 11 armed,
	 * 13 disarmed, 59 arm/disarm failed, 98 alarm read failed, 99 panel read failed.
	 */
	private static final int NO_ACTIVE_ALARM = 4;
	private static final int ACTIVE_ALARM =5;
	/**
	 * Arguments to loadArmState that choose which half of the toggle is highlighted.
	 */
	final int DISARMED =0;
	final int ARM_AWAY=1;
	/**
	 * Static flags, one per startup request; the handler re-enables controls when the second of
	 * the two is set.
	 */
	static boolean isPnelStatusApiCompleted = false;
	static boolean isActiveAlarmStatusApiCompleted = false;

	/**
	 * 0 means no camera device has been chosen yet; loadFromServer then picks the first camera in
	 * the list.
	 */
	int CameraDeviceSeq = 0;
	/**
	 * Touch positions used by onTouch to measure a vertical swipe.
	 */
	private float downY;
	private float upY;
	private float deltaY;
	/**
	 * Read in onCreate; onResume declares a local variable with the same name, which shadows this
	 * field there.
	 */
	private static String Login_Type = "";

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Installs ExceptionHandler as the default for every thread, which includes the worker
		// threads this screen starts.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				this));
		this.setContentView(R.layout.viewhomescreen);
		// Cleared so the first onResume takes the loading path; onResume sets it back to true.
		FactoryClass.IsHomeFlag = false;
		mContext = this;
		mNavigationIndex = 0;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;

		SharedPreferences perf = getSharedPreferences("LoginTypeString",
				Context.MODE_APPEND);

		Login_Type = perf.getString("", "");

		// The listeners wired here post to mMessageRefresh, but they can only fire after onCreate
		// returns, by which time the handler below exists.
		initObj();
		// Background API results are handed back to the UI thread by message code
		mMessageRefresh = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Code 3 arrives when the panel-status thread ends. Whichever startup request
				// finishes second re-enables the buttons: if the alarm reply came first, its flag
				// is already true here.
				if (msg.what == 3) {
					isPnelStatusApiCompleted = true;
					if (isActiveAlarmStatusApiCompleted) {
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}
					// After a failure loadFromServer sends 99 and then 3. Because mErrorFlag is
					// then 10, the buttons are not repainted from a stale CameraArmedStatus.
					if (mErrorFlag == 0) {
						updateButtons();
					}
				}
				
				
				else if (msg.what ==NO_ACTIVE_ALARM){
					
					// Reaching the NO_ACTIVE_ALARM branch counts as the alarm request completing,
					// even though no alarm exists.
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}
					
					mtvAlert.setText(getResources().getString(R.string.NoActiveAlarm));
					mtvAlert.setTextColor(getResources().getColor(R.drawable.bellightblue));
					
					
				}
				
				
				
				else if (msg.what ==ACTIVE_ALARM){
					
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}
					
					
					mtvAlert.setTextColor(getResources().getColor(R.drawable.belgacomredvi));
					// The zone is appended only when mActiveAlarms has a non-empty description;
					// otherwise just the plain heading is shown.
					if (mActiveAlarms != null && mActiveAlarms.AlarmZoneDescription!= null && !mActiveAlarms.AlarmZoneDescription.equals("")) {
						
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts)+": "+getResources().getString(R.string.Location1)+"-"+mActiveAlarms.AlarmZoneDescription);
					} else {
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts));
					}
					
					
					
					
				}
				
				else if (msg.what == 11) {

					// Arm success highlights the armed half and re-enables the buttons directly,
					// without checking the startup completion flags.
					loadArmState(ARM_AWAY);
					enableControls();

					
					
					
					mpbhome.setVisibility(View.INVISIBLE);
				}

				else if (msg.what == 13) {

				
					loadArmState(DISARMED);
					enableControls();

					
					
					mpbhome.setVisibility(View.INVISIBLE);
				}
				

				else if (msg.what == 59) {

					// FactoryClass.isPanelOffline picks the dialog title. The dialog's Close
					// button re-enables the controls and reloads the state from the server.
					if (FactoryClass.isPanelOffline) {
						
						loadAlertMessage(getResources().getString(R.string.PanelIsOffline), getResources().getString(R.string.ReqstCantProcss));
						
					}else{
						loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.ReqstCantProcss));	
					}
					
					
				}

				else if (msg.what ==98) {
					// A failed alarm read still marks the alarm request complete, so the spinner
					// can hide once the panel status also arrives.
					isActiveAlarmStatusApiCompleted = true;

					if (isPnelStatusApiCompleted) {
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}
					
					UIControls.showToast(
								getResources().getString(
										R.string.ConnectivityFailed),
						mContext);
					
				} else if (msg.what == 99) {
					// On failure loadFromServer follows this message with 3, so this flag is set
					// twice; setting it twice is harmless.
					isPnelStatusApiCompleted = true;

					if (isActiveAlarmStatusApiCompleted) {
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}
					
					UIControls.showToast(
							   getResources().getString(
											R.string.ConnectivityFailed),
							mContext);
				}

				// Returning false lets Handler's own handleMessage run after this callback.
				return false;
			}

		});

	}

	/**
	 * Shows a one-button dialog. The later setCancelable(false) is the call that takes effect, so
	 * only Close dismisses it.
	 */
	protected void loadAlertMessage(String Title, String Message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mContext);
		builder.setCancelable(true);
		
		
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setInverseBackgroundForced(true);
		builder.setCancelable(false);
		builder.setPositiveButton(
				getResources().getString(R.string.Close),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						enableControls();
						enableNavigationWidgets();
						dialog.dismiss();
						
						// Close runs both status requests again, so the toggle reflects the server
						// state after a failed arm or disarm.
						loadFromServer();
					
						
					}
				}
				);
		
		AlertDialog alert = builder.create();
		// The fonts are applied after show() because the dialog's child views can only be found
		// once it has been created.
		alert.show();
		final Typeface Regular = UIControls.getTypeface(mContext,
				"fonts/ProximusRegular.otf");
		final Typeface Bold = UIControls.getTypeface(mContext,
				"fonts/ProximusBold.otf");
		// Finds the framework's own "message" and "alertTitle" views by resource name through
		// Resources.getSystem().
		TextView messageTextView = (TextView) alert.findViewById(Resources.getSystem()
				.getIdentifier("message", "id", "android"));
		messageTextView.setTypeface(Regular);
		TextView alertTitle = (TextView) alert.findViewById(Resources
				.getSystem().getIdentifier("alertTitle", "id", "android"));

		alertTitle.setTypeface(Bold);
		Button Yes = (Button) alert.findViewById(android.R.id.button1);
		Yes.setTypeface(Regular);
		
	}
	

	/**
	 * Colours the toggle from CameraArmedStatus: true gives the same look as
	 * loadArmState(ARM_AWAY), false the same as DISARMED.
	 */
	protected void updateButtons() {
		
		try
		{
		  if(CameraArmedStatus)
		  {
			  mbtnDisarm.setBackgroundDrawable(getResources()
				      .getDrawable(R.drawable.right_rounded_white));
				      mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
				      mbtnArm.setBackgroundDrawable(getResources().getDrawable(
				      R.drawable.left_round_blue));
				      mbtnArm.setTextColor(getResources().getColor(R.color.white));
		  }
		  
		  else
		  
		  {
		   mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(
		     R.drawable.btn_greenn));
		   mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_round_blue));
		   mbtnDisarm.setTextColor(getResources().getColor(R.color.white));
		   mbtnArm.setBackgroundDrawable(getResources().getDrawable(
		     R.drawable.left_rounded_white));
		   mbtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
		  }
		  

		}
		
		catch (Exception exception) {
			mMessageRefresh.sendEmptyMessage(99);
		}
		
	}

	/**
	 * The half painted blue with white text is the current state; the default case leaves both
	 * halves white for any other status value.
	 */
	private void loadArmState(int status) {
		switch (status) {

		case DISARMED: {
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_round_blue));
			mbtnDisarm.setTextColor(getResources().getColor(R.color.white));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
			mbtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));

		}
			break;
		case ARM_AWAY: {
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
			mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_round_blue));
			mbtnArm.setTextColor(getResources().getColor(R.color.white));

		}
			break;

		default:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
			mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
			mbtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));

			break;
		}
	}

	/**
	 * Only enables the buttons; their colours are left to loadArmState or updateButtons.
	 */
	protected void enableControls() {
		mbtnArm.setEnabled(true);
		mbtnDisarm.setEnabled(true);
		mbtnArm.setClickable(true);
		mbtnDisarm.setClickable(true);
	}

	/**
	 * Paints both halves white so that neither state looks selected while a request is pending.
	 */
	protected void disableControls() {
		mbtnArm.setEnabled(false);
		mbtnDisarm.setEnabled(false);
		mbtnArm.setClickable(false);
		mbtnDisarm.setClickable(false);
		mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
		mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
		mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
		mbtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
	}

	protected void navigateToCareScreen() {
		Intent intCare = new Intent(this, CareScrn.class);
		intCare.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intCare);
	}

	protected void navigateToAlarmScreen() {
		Intent intAlarmScreen = new Intent(this, AlarmScrn.class);
		intAlarmScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intAlarmScreen);
	}

	protected void navigateToCameraScreen() {
		Intent intCamera = new Intent(this, CameraDetailsView.class);
		intCamera.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intCamera);

	}

	/**
	 * The full-service flag is checked first; if neither LoginScreen flag is set, no screen is
	 * started.
	 */
	protected void navigateToSecuritasScreen() {
		if (LoginScreen.mSecuritasFullService) {

			Intent intSecuritas = new Intent(this, SecuritasScreen.class);
			intSecuritas.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intSecuritas);

		} else if (LoginScreen.mSecuritasPartialService) {
			Intent intSecuritasInfo = new Intent(this,
					SecuritasInfoScreen.class);
			intSecuritasInfo.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intSecuritasInfo);

		}
	}

	/**
	 * The history screen is chosen from LoginScreen's static service flags. For example, security
	 * true and care false opens MonitorHistoryScrn, and both true opens HistoryScrn.
	 */
	protected void navigateToHistoryScreen() {
		Intent intentHistory = new Intent();
		if (LoginScreen.mSecurityService && LoginScreen.mCareService) {
			intentHistory.setClass(this, HistoryScrn.class);
		} else if (LoginScreen.mSecurityService) {
			intentHistory.setClass(this, MonitorHistoryScrn.class);
		} else if (LoginScreen.mCareService) {
			intentHistory.setClass(this, SeniorHistoryScrn.class);
		} else if (LoginScreen.mCameraService && !LoginScreen.mSecurityService && !LoginScreen.mCareService) {
			intentHistory.setClass(this, ViewHistoryScrn.class);
		}
		intentHistory.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentHistory);

	}

	/**
	 * Initializes UI components
	 */
	private void initObj() {

		// All views come from the viewhomescreen layout, so initObj must run after setContentView.
		mlvCamera = (RelativeLayout) findViewById(R.id.lvCamera);
		mlvHistory = (RelativeLayout) findViewById(R.id.lvHistory);
		mtvUser = (TextView) findViewById(R.id.tvUser);
		mbtnHistory = (Button) findViewById(R.id.tvHistory);
		mtvProperty = (TextView) findViewById(R.id.tvProperty);
		mbtnCamera = (Button) findViewById(R.id.tvCamera);
		mbtnArm = (Button) findViewById(R.id.btnArmed);
		mbtnDisarm = (Button) findViewById(R.id.btnDisarm);
		mpbhome = (ProgressBar) findViewById(R.id.pbhome);
		mtvAlert = (TextView) findViewById(R.id.tvAlert);
		mtvHeader = (TextView) findViewById(R.id.mainHeader);
		mtvUserHeader = (TextView) findViewById(R.id.tvUserHdr);
		mtvPropertyHdr = (TextView) findViewById(R.id.tvPropertyHdr);
		mtvGatewayStatus = (TextView) findViewById(R.id.tvGateWayStatus);
		mtvCamera=(TextView) findViewById(R.id.tvSCamerHdr);
		mtvHistory=(TextView) findViewById(R.id.tvHistoryHdr);
		mlvSecuritas = (RelativeLayout) findViewById(R.id.lvSecuritas);
		mbtnSecuritas = (Button) findViewById(R.id.tvSecuritas);
		mtvSecuritas = (TextView) findViewById(R.id.tvSecuritasHdr);
		mtvSettings = (TextView) findViewById(R.id.txt_settings);

		// Typefaces are loaded from the app's assets through UIControls.
		final Typeface Bold = UIControls.getTypeface(mContext,
				"fonts/ProximusBold.otf");
		final Typeface Light = UIControls.getTypeface(mContext,
				"fonts/ProximusLight.otf");
		final Typeface Regular = UIControls.getTypeface(mContext,
				"fonts/ProximusRegular.otf");

		mtvHeader.setTypeface(Bold);
		mtvUserHeader.setTypeface(Light);
		mtvUser.setTypeface(Light);
		mtvPropertyHdr.setTypeface(Bold);
		mtvProperty.setTypeface(Bold);
		mbtnHistory.setTypeface(Regular);
		mbtnCamera.setTypeface(Regular);
		mbtnSecuritas.setTypeface(Regular);
		mbtnArm.setTypeface(Bold);
		mbtnDisarm.setTypeface(Bold);
		mtvAlert.setTypeface(Regular);
		mtvGatewayStatus.setTypeface(Regular);
		mtvCamera.setTypeface(Bold);
		mtvHistory.setTypeface(Bold);
		mtvSecuritas.setTypeface(Bold);
		
		
		
		// Settings opens a new screen each time it is tapped; this screen stays in the back stack.
		mtvSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentSettings = new Intent(
						getApplicationContext(), SettingsScrn.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentSettings);

			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int Width = metrics.widthPixels;
		// On any width other than 480 each button is given (W - W/8) / 2. For example, W = 720
		// gives (720 - 90) / 2 = 315 pixels each; at 480 the layout widths are kept.
		if (Width != 480) {

			ViewGroup.LayoutParams params = mbtnArm.getLayoutParams();
			params.width = (Width - (Width / 8)) / 2;
			mbtnArm.setLayoutParams(params);
			params = mbtnDisarm.getLayoutParams();
			params.width = (Width - (Width / 8)) / 2;
			mbtnDisarm.setLayoutParams(params);

		}

		// Shows the spinner and locks the toggle before the network calls, so a second tap cannot
		// start another request while this one runs.
		mbtnArm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				
				mpbhome.setVisibility(View.VISIBLE);
				disableControls();
				
				resposecode=0;
				mErrorFlag=0;
				
				Thread t2 = new Thread() {
					public void run() {
						
						try {
							
							
							
							// The property update and the camera arm call run one after the other
							// on this worker thread, never on the UI thread.
							respose=FactoryClass.getInstance().putProperty(true, "true");
						
							resposecode =FactoryClass.getInstance().PutCameraArmStatus(true, FactoryClass.WhichDeviceSeq, 1);
							
							// Success means the camera call returned 200, or it returned 201 with
							// the property call at 200, or the property call returned 201. For
							// example, property 500 with camera 201 goes to 59.
							if ( resposecode ==200 || (resposecode ==201 && respose==200) || respose==201 ) {

								mMessageRefresh.sendEmptyMessage(11);
								

							} else {
								mErrorFlag = 10;
								
								mMessageRefresh.sendEmptyMessage(59);

							}
							
							

						} catch (Exception e) {
							// Any exception takes the same failure path: the error flag is set and
							// a dialog is shown.
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(59);
						}
					}
				};
				
				t2.start();
				
			}

			});


		// Mirrors the arm listener but sends "false" and the disarm call; success posts 13 and
		// failure posts 59.
		mbtnDisarm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				mpbhome.setVisibility(View.VISIBLE);
				disableControls();
				respose=0;
				resposecode=0;
				mErrorFlag=0;
				
				Thread t2 = new Thread() {
					public void run() {
						
						try {
							
							
							
							respose= FactoryClass.getInstance().putProperty(true, "false");
							
							 resposecode =FactoryClass.getInstance().PutCameraDisarmStatus(true, FactoryClass.WhichDeviceSeq, 1);
							
							
							// The same success test as for arming, applied to the disarm results.
							if (resposecode==200 || ((resposecode ==201 && respose==200) || respose==201) ) {

								mMessageRefresh.sendEmptyMessage(13);

							} else {
								mErrorFlag = 10;
								mMessageRefresh.sendEmptyMessage(59);

							}

						} catch (Exception e) {
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(59);
						}
					}
				};
				t2.start();
				
			}

			});

		mbtnCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the pressed image and colour, then disables navigation before launching so
				// that repeated taps do not open the screen twice.
				mbtnCamera.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.myview_b));
			
				
				mtvCamera.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				
				disableNavigationWidgets();
				mNavigationIndex = 1;
				navigateToscreens();

			}
		});

		mbtnHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.historique_b));
				mtvHistory.setTextColor(getResources().getColor(R.color.proximus_selected_blue));

				disableNavigationWidgets();
				disableNavigationWidgets();
				// Index 2 makes navigateToscreens open the history screen that matches the service
				// flags.
				mNavigationIndex = 2;
				navigateToscreens();

			}
		});

		mbtnSecuritas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.securitas1));
				
				mtvSecuritas.setTextColor(getResources().getColor(R.color.proximus_selected_blue));

				disableNavigationWidgets();

				// Index 3 leads to navigateToSecuritasScreen, which may start nothing if neither
				// service flag is set.
				mNavigationIndex = 3;
				navigateToscreens();

			}
		});
	}

	/**
	 * Each branch first sets the index to 5, so only one navigation is triggered per button press.
	 */
	protected void navigateToscreens() {
		if (mNavigationIndex == 1) {
			mNavigationIndex = 5;
			navigateToCameraScreen();
		} else if (mNavigationIndex == 2) {
			mNavigationIndex = 5;
			navigateToHistoryScreen();
		} else if (mNavigationIndex == 3) {
			mNavigationIndex = 5;
			navigateToSecuritasScreen();
		}
	}

	/**
	 * loadWidgets and the failure dialog's Close button undo this through enableNavigationWidgets.
	 */
	protected void disableNavigationWidgets() {
		mbtnCamera.setClickable(false);
		mbtnHistory.setClickable(false);
		
		
		mbtnCamera.setEnabled(false);
		mbtnHistory.setEnabled(false);
		mbtnSecuritas.setEnabled(false);
	}

	protected void enableNavigationWidgets() {
		mbtnCamera.setClickable(true);
		mbtnHistory.setClickable(true);
		
		
		
		mbtnCamera.setEnabled(true);
		mbtnHistory.setEnabled(true);
		mbtnSecuritas.setEnabled(true);
	}
	
	/**
	 * IsHomeFlag true means this screen has already loaded once since onCreate, so resuming it
	 * again ends it and opens a login screen chosen by the stored login type. A first resume loads
	 * data instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			String Login_Type;
		
	
			SharedPreferences perf = getSharedPreferences("LoginTypeString",Context.MODE_APPEND);
		
			Login_Type=perf.getString("","");
			if (FactoryClass.IsHomeFlag) {
				// Two stored login-type values each lead to their own login screen; any other
				// value, including an empty one, leads to LoginChooser.
				if(Login_Type.equals("proximus"))
				{
					finish();
					Intent ssoLogin= new Intent(this,SSOLogin.class);
					// FLAG_ACTIVITY_CLEAR_TOP clears the activities above the login screen if it
					// is already in the task.
					ssoLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ssoLogin);
				}
				else if(Login_Type.equals("intamac"))
				{
					finish();
					Intent loginScreen= new Intent(this,LoginScreen.class);
					loginScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginScreen);
				}
				else
				{
					finish();
					Intent login= new Intent(this,LoginChooser.class);
					login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(login);
				}

			} else {

				FactoryClass.IsHomeFlag = true;
				// Without a FactoryClass instance there is nothing to load, so the screen simply
				// closes.
				if (FactoryClass.getInstance() != null) {
					mpbhome.setVisibility(View.VISIBLE);

					// A value of 3 in AlarmScrn's static refresh flag sends the user to
					// LoginChooser instead of loading data.
					if (AlarmScrn.mbtnRefreshFlag == 3) {

						finish();
						Intent login= new Intent(this,LoginChooser.class);
						login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(login);
						mpbhome.setVisibility(View.INVISIBLE);
					} else {

						// loadWidgets resets the navigation buttons before loadFromServer starts
						// both background requests.
						loadWidgets();
						loadFromServer();

					}

				} else {
					finish();
				}
			}
		}catch(Exception e){finish();}

	}

	/**
	 * Disables the toggle and resets the panel flag and the error flag.
	 * getActiveAlarmStatusFromServer, called at the end, resets its own flag.
	 */
	private void loadFromServer() {

		mpbhome.setVisibility(View.VISIBLE);
		mbtnArm.setEnabled(false);
		mbtnDisarm.setEnabled(false);
		mbtnArm.setClickable(false);
		mbtnDisarm.setClickable(false);
		isPnelStatusApiCompleted = false;
		CameraDeviceSeq = 0;
		mErrorFlag = 0;
		Thread t = new Thread() {

			public void run() {
				mFactory = FactoryClass.getInstance();
				try {
					if (mFactory == null) {
						
						// Returning here sends no message, so the spinner stays visible and the
						// toggle stays disabled.
						return;
					}
					Properties mtempProperties = mFactory
							.getProperties(true);
					if (mtempProperties != null && mtempProperties.propertiesElementsList.size() > 0) {
						// Only the first property element's CamerasArmed value is used.
						CameraArmedStatus = mtempProperties.propertiesElementsList.get(0).CamerasArmed;
					}
					// The subscription is switched to ViewSubID before the camera list is
					// requested.
					FactoryClass.WhichSubscriptionID = FactoryClass.ViewSubID;
				
					CameraDeviceSeq = FactoryClass.WhichDeviceSeq;

					
					// With no device chosen, the first camera in the list becomes the global
					// WhichDeviceSeq used by the arm and disarm calls. For example, a list whose
					// first DeviceSeq is 7 stores 7; an empty list leaves 0.
					if (CameraDeviceSeq == 0) {
							
							
							mCameraElmtListSelect = FactoryClass
									.getInstance().getCameraList(true).mCameraElementListSelect;
							if (mCameraElmtListSelect != null && mCameraElmtListSelect.size() > 0) {
								CameraDeviceSeq = mCameraElmtListSelect.get(0).DeviceSeq;
								FactoryClass.WhichDeviceSeq = CameraDeviceSeq;
							}
						}
				
				
				} catch (Exception e) {
					mErrorFlag = 10;
					mMessageRefresh.sendEmptyMessage(99);

				}
				// This is sent after the try block, so it follows 99 even when loading failed.
				mMessageRefresh.sendEmptyMessage(3);
			}
		};

		t.start();
		// The alarm request runs on its own thread, alongside the panel thread.
		getActiveAlarmStatusFromServer();
	}

	/**
	 * An AlarmLength above 0 posts ACTIVE_ALARM and 0 or less posts NO_ACTIVE_ALARM; a null reply
	 * or an exception posts 98.
	 */
	private void getActiveAlarmStatusFromServer() {
		
		isActiveAlarmStatusApiCompleted = false;
		Thread tActiveAlarm = new Thread() {

			public void run() {
				mFactory = FactoryClass.getInstance();
				try {
					if (mFactory == null) {
						return;
					}
					ActiveAlarms tempActiveAlarms = FactoryClass
							.getInstance().getActiveAlarm(true, 0);

					if (tempActiveAlarms != null) {
						
						// Kept in a field so that the handler can read the zone description when
						// it handles ACTIVE_ALARM.
						mActiveAlarms = tempActiveAlarms;
						if (mActiveAlarms.AlarmLength > 0) {
						
							mMessageRefresh.sendEmptyMessage(ACTIVE_ALARM);
						} else {
							
							mMessageRefresh.sendEmptyMessage(NO_ACTIVE_ALARM);
						}

					} else {
						mMessageRefresh.sendEmptyMessage(98);
					}

				} catch (Exception e) {
					
					mMessageRefresh.sendEmptyMessage(98);
				}
			}
		};

		tActiveAlarm.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * The third service row is shown only when a LoginScreen service flag is set.
	 */
	private void loadWidgets() {

		if (LoginScreen.mSecuritasFullService
				|| LoginScreen.mSecuritasPartialService) {
				
			mlvSecuritas.setVisibility(View.VISIBLE);
		} else {
			mlvSecuritas.setVisibility(View.GONE);
		}

		mtvUser.setText(FactoryClass.firstName);
		mtvProperty.setText(FactoryClass.propertyName);
		// Restores the unselected images and colours that a button click replaced, so returning
		// here shows no stale highlight.
		enableNavigationWidgets();
		// Widths below 480 use the ssetorigin animation and the others use setorigin; fill-after
		// keeps each row at the animation's end position.
		if (mScreenWidth < 480) {
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.myview_p));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.historique_p));
			mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.securitas));
			mtvCamera.setTextColor(getResources().getColor(R.color.proximuscolor));
			
			mtvHistory.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvSecuritas.setTextColor(getResources().getColor(R.color.proximuscolor));

			Animation layoutMid = AnimationUtils
					.loadAnimation(this, R.anim.ssetorigin);
			layoutMid.setFillAfter(true);
			mlvCamera.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
			mlvSecuritas.startAnimation(layoutMid);

		} else {

			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_p));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.historique_p));
			mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.securitas));
			mtvCamera.setTextColor(getResources().getColor(R.color.proximuscolor));
			
			mtvHistory.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvSecuritas.setTextColor(getResources().getColor(R.color.proximuscolor));
			
			Animation layoutMid = AnimationUtils
					.loadAnimation(this, R.anim.setorigin);

			layoutMid.setFillAfter(true);
			mlvCamera.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
			mlvSecuritas.startAnimation(layoutMid);
		}

	}

	/**
	 * A vertical move of more than 20 pixels counts as a swipe. With deltaY = down - up, for
	 * example down 100 and up 150 gives -50: mPosition steps down, wrapping 0 to 2, and the
	 * widgets reload.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			downY = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			upY = event.getY();
			deltaY = downY - upY;

			if (Math.abs(deltaY) > 20) {

				if (deltaY < 0) {
					if (mPosition > 0) {
						mPosition--;
					} else {
						mPosition = 2;
					}

					loadWidgets();
				}

				// An upward swipe steps mPosition up, wrapping 2 to 0, but does not reload the
				// widgets.
				if (deltaY > 0) {
					if (mPosition < 2) {
						mPosition++;
					} else {
						mPosition = 0;
					}

					// Move down to up
				}

			}
			break;
		}

		}

		// Returning true consumes every touch event given to this listener.
		return true;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = false;
		// Back asks for exit confirmation instead of closing the screen at once.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			loadExitconfirmation(R.string.Exit, R.string.DoYouWantExit);
			handled = true;
			return handled;
		} else {
			handled = super.onKeyDown(keycode, event);
		}
		return handled;

	}

	private void loadExitconfirmation(int Title, int Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(
				getResources().getString(R.string.Yes),
				new android.content.DialogInterface.OnClickListener() {

					// Yes clears the shared FactoryClass instance; once getInstance returns null,
					// the static selections are reset and the screen closes.
					public void onClick(DialogInterface dialog, int which) {
						if(FactoryClass.getInstance() != null)
						FactoryClass.getInstance().setInstance(null);
						if(FactoryClass.getInstance() == null){
							clearFlags(); //deleting the values which is keeping to the previous screen
							finish();
						}
						
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.No),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		
		alert.show();
	}
	
	/**
	 * Resets FactoryClass's static selections, back flags and offline flag, so a later session
	 * starts with no property, device or subscription chosen.
	 */
	protected void clearFlags() {

		FactoryClass.mCameraBackFlag = 0;
		FactoryClass.mSettingsBackFlag = 0;
		FactoryClass.mHistoryBackFlag = 0;
		FactoryClass.WhichPropertySelected = "";
		FactoryClass.propertyName = "";
		FactoryClass.cameraName = "";
		FactoryClass.WhichSubscriptionID = 0;
		FactoryClass.WhichDeviceSeq = 0;
		FactoryClass.isPanelOffline = false;
	}
}
