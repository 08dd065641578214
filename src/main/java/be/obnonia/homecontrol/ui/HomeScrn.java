/*
 * Runs the home screen of the alarm app. It shows the user and property names, the panel's arm
 * state and any active alarm, and lets the user arm away, arm home or disarm, or open the other
 * screens. onResume fills the widgets, then loadFromServer starts two worker threads, one for
 * panel status and one for active alarms. Each thread posts a message code to mMessageRefresh,
 * which runs on the main thread and updates the views; two static completion flags let whichever
 * reply lands second hide the spinner. IsHomeFlag, shared through FactoryClass, decides whether a
 * resume reloads data or sends the user to a login screen.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.obnonia.model.AlarmPanel;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.PutAlarmState;

public class HomeScrn extends BaseActivity implements View.OnTouchListener {
	public AlarmDevices					mAlarmDevices;
	/**
	 * Set to 10 by a failed worker call and reset to 0 before each request. While it is nonzero, a
	 * panel reply (code 3) skips updateButtons. It is static, so every instance of this screen
	 * shares it.
	 */
	static int							mErrorFlag					= 0;
	/**
	 * Completion flags, one per request. Each is cleared when its request starts and set by the
	 * handler when any reply for that request arrives, success or error. The second reply to
	 * arrive hides the spinner and decides whether the arm buttons are enabled.
	 */
	static boolean						isPnelStatusApiCompleted	= false;
	static boolean						isActiveAlarmStatusApiCompleted	= false;
	Context								mContext;
	/**
	 * Press and release heights from onTouch; their difference is stored in deltaY.
	 */
	private float						downY, upY;
	private float						deltaY;
	FactoryClass						mFactory;
	/**
	 * Latest panel and active-alarm results. Worker threads write them only when a call returns
	 * non-null, and the handler reads them on the main thread.
	 */
	AlarmPanel							mAlarmPanel;
	ActiveAlarms						mActiveAlarms;
	Handler								mMessageRefresh;
	RelativeLayout						mlvSecurity, mlvHistory, mlvCamera, mlvCare, mlvSecuritas;
	TextView							mtvUser, mtvProperty, mtvAlert, mtvGatewayStatus, mtvStatusOfGateway, mtvHeader, mtvUserHeader, mtvPropertyHdr, mtvSecurity,
											mtvHistory, mtvCare, mtvCamera, mtvSettings, mtvSecuritas;
	Button								mbtnArm, mbtnHome, mbtnDisarm, mbtnSecurity, mbtnHistory, mbtnCare, mbtnCamera, mbtnSecuritas;
	ProgressBar							mpbhome;
	/**
	 * Cycled through 0, 1 and 2 by vertical swipes in onTouch, wrapping at both ends. It is
	 * static, so its value survives into a new instance.
	 */
	static int							mPosition					= 0;
	PutAlarmState						mPutAlarmState;
	/**
	 * Arm states, used both as the PanelStatus values in server replies and as the state passed to
	 * PutAlarm. Values 4 and 5 double as handler codes for the active-alarm reply.
	 */
	private static final int			DISARMED					= 0;
	private static final int			ARM_AWAY					= 1;
	private static final int			ARM_HOME					= 2;
	private static final int			NO_ACTIVE_ALARM				= 4;
	private static final int			ACTIVE_ALARM				= 5;
	/**
	 * Screen width in pixels, read in onCreate. loadWidgets compares it with 480 to pick an
	 * animation.
	 */
	int									mScreenWidth;
	/**
	 * Status of the last PutAlarm call, written from worker threads. A value of 200 or 201 counts
	 * as success.
	 */
	int resposecode = 0;
	/**
	 * Destination picked by a navigation button: 0 control, 1 camera, 2 care, 3 history, 4 the
	 * service screen gated by LoginScreen flags. navigateToscreens sets it to 5 so that no
	 * destination matches until a button sets it again.
	 */
	int mNavigationIndex;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Every thread without its own handler reports uncaught exceptions to ExceptionHandler,
		// including the worker threads started below.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.homescreen);
		// Cleared so that the first onResume loads data instead of routing to a login screen;
		// onResume then sets the flag.
		FactoryClass.IsHomeFlag = false;
		mContext = this;
		mNavigationIndex = 0;
		// Width is read from the default display and later used by loadWidgets.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		mScreenWidth = displaymetrics.widthPixels;
		// mContext must be assigned before this call, because initObj loads typefaces with it. The
		// call must also follow setContentView, since findViewById searches the inflated layout.
		initObj();
		// Message codes: 3 panel status loaded, 4/5 no/active alarm, 11-13 arm state set,
		// 59 alarm request failed, 98/99 active alarm/panel status network error
		mMessageRefresh = new Handler(new Handler.Callback() {
			// The Handler was built with the no-Looper constructor on the main thread. Every
			// message, including those sent from worker threads, is therefore handled on the UI
			// thread, where views may be changed.
			@SuppressLint("NewApi")
			@Override
			public boolean handleMessage(Message msg)
			{
				// Panel reply. Button highlights are refreshed only when mErrorFlag is 0. If the
				// active-alarm reply already came, the arm buttons are disabled when there is no
				// panel or the panel is offline, and enabled otherwise, and the spinner is hidden.
				if (msg.what == 3)
				{
					isPnelStatusApiCompleted = true;
					if (mErrorFlag == 0)
						updateButtons();
					if (isActiveAlarmStatusApiCompleted)
					{
						if (mAlarmPanel == null || mAlarmPanel.IsPanelOffline)
						{
							disableControls();

						} else
						{
							enableControls();
						}

						mpbhome.setVisibility(View.INVISIBLE);
					}

				} else if (msg.what == NO_ACTIVE_ALARM)
				{
					// Same completion check as for code 3, seen from the other request: whichever
					// reply lands second sets the buttons and hides the spinner.
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted)
					{
						if (mAlarmPanel == null || mAlarmPanel.IsPanelOffline)
						{
							disableControls();

						} else
						{
							enableControls();
						}
						mpbhome.setVisibility(View.INVISIBLE);
					}
					mtvAlert.setText(getResources().getString(R.string.NoActiveAlarm));
					mtvAlert.setTextColor(getResources().getColor(R.drawable.bellightblue));
				} else if (msg.what == ACTIVE_ALARM)
				{
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted)
					{
						if (mAlarmPanel == null || mAlarmPanel.IsPanelOffline)
						{
							disableControls();

						} else
						{
							enableControls();
						}
						mpbhome.setVisibility(View.INVISIBLE);
					}

					mtvAlert.setTextColor(getResources().getColor(R.drawable.belgacomredvi));
					// The zone description is appended only when it exists and is not empty;
					// otherwise only the generic active-alert label is shown.
					if (mActiveAlarms != null && mActiveAlarms.AlarmZoneDescription != null && !mActiveAlarms.AlarmZoneDescription.equals(""))
					{
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts) + ": " + getResources().getString(R.string.Location1)
													+ "-"
													+ mActiveAlarms.AlarmZoneDescription);
					} else
					{
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts));
					}
				}
				else if (msg.what == 11)
				{
					// Codes 11 to 13 follow a successful PutAlarm. The matching button is
					// highlighted, and the buttons disabled at the click are enabled again.
					loadArmState(ARM_AWAY);
					enableControls();
				} else if (msg.what == 12)
				{
					loadArmState(ARM_HOME);
					enableControls();

				} else if (msg.what == 13)
				{
					loadArmState(DISARMED);
					enableControls();
				} else if (msg.what == 59)
				{
					// Failed arm request. The title depends on the offline flag last stored by
					// updateButtons; closing the dialog re-enables the controls and reloads from
					// the server.
					if(FactoryClass.isPanelOffline)
					{
						loadAlertMessage(getResources().getString(R.string.PanelIsOffline), getResources().getString(R.string.ReqstCantProcss));
					}else
					{
						loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.ReqstCantProcss));
					}
				} else if (msg.what == 98)
				{
					// Error replies still mark their request as done, so the other request's reply
					// can hide the spinner. Here the arm buttons are enabled without any new panel
					// data.
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted)
					{
						mpbhome.setVisibility(View.INVISIBLE);
						enableControls();
					}

					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				} else if (msg.what == 99)
				{
					isPnelStatusApiCompleted = true;
					if (isActiveAlarmStatusApiCompleted)
					{
						mpbhome.setVisibility(View.INVISIBLE);
						enableControls();
					}
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
				// Returning false also lets the Handler's own handleMessage run, which for a plain
				// Handler does nothing.
				return false;
			}

		});

	}
	/**
	 * Shows an information dialog with a single Close button. The Close handler re-enables the arm
	 * and navigation controls, dismisses the dialog and calls loadFromServer to refresh.
	 */
	protected void loadAlertMessage(String Title,String Message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setInverseBackgroundForced(true);
		// This overrides the earlier setCancelable(true), so back or an outside touch cannot close
		// the dialog; only Close can.
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.Close), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				enableControls();
				enableNavigationWidgets();
				dialog.dismiss();
				loadFromServer();
			}
		});
				
				
		AlertDialog alert = builder.create();
		alert.show();

		// Fonts are applied after show(), because the title, message and button views exist only
		// once the dialog is shown. The framework ids are looked up by name in the system
		// resources.
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		TextView msgtxt = (TextView) alert.findViewById(android.content.res.Resources.getSystem().getIdentifier("message", "id", "android"));
		msgtxt.setTypeface(Regular);
		TextView alertTitle = (TextView) alert.findViewById(android.content.res.Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
		alertTitle.setTypeface(Bold);

		Button Yes = (Button) alert.findViewById(android.R.id.button1);
		Yes.setTypeface(Regular);
	}
	/**
	 * Copies the panel's offline state into FactoryClass.isPanelOffline, where the failure dialog
	 * reads it. It then sets the gateway label and highlights the button that matches PanelStatus.
	 * An unknown status leaves all three buttons white; with no panel, arm away is shown as
	 * selected. Any exception posts code 99.
	 */
	protected void updateButtons()
	{
		try
		{
			if (mAlarmPanel != null)
			{
				FactoryClass.isPanelOffline = mAlarmPanel.IsPanelOffline;
				if (FactoryClass.isPanelOffline)
				{
					mtvStatusOfGateway.setText(getResources().getString(R.string.PanelIsOffline));
				} else
				{
					mtvStatusOfGateway.setText(getResources().getString(R.string.OK));
				}
				switch (mAlarmPanel.PanelStatus)
				{
				case DISARMED:
					loadArmState(DISARMED);
					break;
				case ARM_AWAY:
					loadArmState(ARM_AWAY);
					break;
				case ARM_HOME:
					loadArmState(ARM_HOME);
					break;

				default:
					mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
					mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
					mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
					mbtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
					mbtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
					mbtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
					break;
				}
			} else
			{

				mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
				mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
				mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_round_blue));
				mbtnArm.setTextColor(getResources().getColor(R.color.white));
				mbtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
				mbtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
			}
		} catch (Exception e)
		{
			mMessageRefresh.sendEmptyMessage(99);
		}
	}

	/**
	 * Paints one of the three segmented buttons blue with white text and the other two white with
	 * the theme colour. For example, ARM_HOME (2) turns the middle button blue and the left and
	 * right ones white. Any value outside 0 to 2 is drawn the same as ARM_HOME.
	 */
	private void loadArmState(int status)
	{
		switch(status)
		{
		case DISARMED:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_round_blue));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
			mbtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
			mbtnDisarm.setTextColor(getResources().getColor(R.color.white));
			mbtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
			mbtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
			break;
			
		case ARM_AWAY:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_round_blue));
			mbtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
			mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
			mbtnArm.setTextColor(getResources().getColor(R.color.white));
			mbtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
			break;

		case ARM_HOME:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
			mbtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_blue));
			mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
			mbtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
			mbtnHome.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
			mbtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_blue));
			mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
			mbtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
			mbtnHome.setTextColor(getResources().getColor(R.color.white));
			break;
		
		}
	}
	/**
	 * Turns the three arm buttons back on without changing their colours; loadArmState or
	 * updateButtons decides the highlight.
	 */
	protected void enableControls()
	{
		mbtnArm.setEnabled(true);
		mbtnHome.setEnabled(true);
		mbtnDisarm.setEnabled(true);
		mbtnArm.setClickable(true);
		mbtnHome.setClickable(true);
		mbtnDisarm.setClickable(true);
	}
	/**
	 * Blocks the arm buttons while a request is in flight or the panel is offline. It also resets
	 * all three to white, so no state looks selected.
	 */
	protected void disableControls()
	{
		mbtnArm.setEnabled(false);
		mbtnHome.setEnabled(false);
		mbtnDisarm.setEnabled(false);
		mbtnArm.setClickable(false);
		mbtnHome.setClickable(false);
		mbtnDisarm.setClickable(false);
		mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
		mbtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
		mbtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
		mbtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
		mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
		mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
	}

	/**
	 * Every screen switch adds FLAG_ACTIVITY_NO_ANIMATION, so no transition is played.
	 */
	protected void navigateToCareScreen()
	{
		Intent intent = new Intent(this, CareScrn.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);

	}

	protected void navigateToAlarmScreen()
	{
		Intent intent = new Intent(this, AlarmScrn.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	protected void navigateToCameraScreen()
	{
		Intent intent = new Intent(this, CameraDetailsView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	/**
	 * Chooses the history screen from the login's service flags: both services open the combined
	 * screen, and a single service opens that service's own screen.
	 */
	protected void navigateToHistoryScreen()
	{
		Intent intentHistory = new Intent();
		if ((LoginScreen.mSecurityService) && (LoginScreen.mCareService))
		{
			intentHistory.setClass(this, HistoryScrn.class);
		} else if (LoginScreen.mSecurityService)
		{
			intentHistory.setClass(this, MonitorHistoryScrn.class);
		} else if (LoginScreen.mCareService)
		{
			intentHistory.setClass(this, SeniorHistoryScrn.class);
		}
		intentHistory.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentHistory);
	}

	/**
	 * Opens the full screen or the information-only screen, depending on which LoginScreen flag is
	 * set. With neither flag set, no screen is started.
	 */
	protected void navigateToSecuritasScreen()
	{
		if (LoginScreen.mSecuritasFullService)
		{
			Intent intent = new Intent(this, SecuritasScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		} else if (LoginScreen.mSecuritasPartialService)
		{
			Intent intent = new Intent(this, SecuritasInfoScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

		}
	}

	/**
	 * Binds every view, sets fonts and attaches all click listeners. It needs setContentView and
	 * mContext done first.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void initObj()
	{
		mlvSecurity = (RelativeLayout) findViewById(R.id.lvSecurity);
		mlvCamera = (RelativeLayout) findViewById(R.id.lvCamera);
		mlvCare = (RelativeLayout) findViewById(R.id.lvCare);
		mlvHistory = (RelativeLayout) findViewById(R.id.lvHistory);
		mtvUser = (TextView) findViewById(R.id.tvUser);
		mbtnSecurity = (Button) findViewById(R.id.tvSecurity);
		mbtnHistory = (Button) findViewById(R.id.tvHistory);
		mtvProperty = (TextView) findViewById(R.id.tvProperty);
		mbtnCare = (Button) findViewById(R.id.tvCare);
		mbtnCamera = (Button) findViewById(R.id.tvCamera);
		mbtnArm = (Button) findViewById(R.id.btnArmed);
		mbtnHome = (Button) findViewById(R.id.btnHome);
		mbtnDisarm = (Button) findViewById(R.id.btnDisarm);
		mpbhome = (ProgressBar) findViewById(R.id.pbhome);
		mtvAlert = (TextView) findViewById(R.id.tvAlert);
		mtvHeader = (TextView) findViewById(R.id.mainHeader);
		mtvUserHeader = (TextView) findViewById(R.id.tvUserHdr);
		mtvPropertyHdr = (TextView) findViewById(R.id.tvPropertyHdr);
		mtvGatewayStatus = (TextView) findViewById(R.id.tvGateWayStatus);
		mtvStatusOfGateway = (TextView) findViewById(R.id.tvStatusGateway);
		mtvSecurity = (TextView) findViewById(R.id.tvSecurityHdr);
		mtvHistory = (TextView) findViewById(R.id.tvHistoryHdr);
		mtvCare = (TextView) findViewById(R.id.tvSCareHdr);
		mtvCamera = (TextView) findViewById(R.id.tvSCamerHdr);
		mtvHistory = (TextView) findViewById(R.id.tvHistoryHdr);
		mtvSettings = (TextView) findViewById(R.id.txt_settings);
		mlvSecuritas = (RelativeLayout) findViewById(R.id.lvSecuritas);
		mbtnSecuritas = (Button) findViewById(R.id.tvSecuritas);
		mtvSecuritas = (TextView) findViewById(R.id.tvSecuritasHdr);
		final Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		Typeface Light = UIControls.getTypeface(mContext, "fonts/ProximusLight.otf");
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		mtvHeader.setTypeface(Bold);
		mtvUserHeader.setTypeface(Light);
		mtvUser.setTypeface(Light);
		mtvPropertyHdr.setTypeface(Bold);
		mtvProperty.setTypeface(Bold);
		mtvAlert.setTypeface(Regular);
		mtvGatewayStatus.setTypeface(Regular);
		mbtnSecurity.setTypeface(Regular);
		mbtnHistory.setTypeface(Regular);
		mbtnCare.setTypeface(Regular);
		mbtnCamera.setTypeface(Regular);
		mbtnHistory.setTypeface(Regular);
		mbtnSecuritas.setTypeface(Regular);
		mtvSecurity.setTypeface(Bold);
		mtvHistory.setTypeface(Bold);
		mtvCare.setTypeface(Bold);
		mtvCamera.setTypeface(Bold);
		mtvHistory.setTypeface(Bold);
		mtvSecuritas.setTypeface(Bold);
		mbtnArm.setTypeface(Bold);
		mbtnHome.setTypeface(Bold);
		mbtnDisarm.setTypeface(Bold);
		mtvSettings.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intentSettings = new Intent(getApplicationContext(), SettingsScrn.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentSettings);
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int Width = metrics.widthPixels;
		// On screens that are not 480 px wide, each arm button gets a third of the width left
		// after removing one eighth. For 1080 px that is (1080 - 135) / 3 = 315 px.
		if (Width != 480)
		{
			ViewGroup.LayoutParams params = mbtnArm.getLayoutParams();
			params.width = (Width - (Width / 8)) / 3;
			mbtnArm.setLayoutParams(params);
			params = mbtnDisarm.getLayoutParams();
			params.width = (Width - (Width / 8)) / 3;
			mbtnDisarm.setLayoutParams(params);
			params = mbtnHome.getLayoutParams();
			params.width = (Width - (Width / 8)) / 3;
			mbtnHome.setLayoutParams(params);
		}

		// Disables the controls, clears mErrorFlag and calls PutAlarm on a new thread so the UI
		// thread is not blocked. The outcome returns as a handler code: 11 for status 200 or 201,
		// and 59 for any other status or an exception.
		mbtnArm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				disableControls();
				mErrorFlag = 0;
				Thread t2 = new Thread()
				{
					public void run()
					{
						try
						{
							resposecode = FactoryClass.getInstance().PutAlarm(true, ARM_AWAY, true);
							if (resposecode == 200 || resposecode == 201)
								mMessageRefresh.sendEmptyMessage(11);
							else
							{
								mMessageRefresh.sendEmptyMessage(59);
							}
						} catch (Exception e)
						{
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(59);
						}
					}
				};
				t2.start();
			}

		});

		// Same flow for arm home, which reports code 12 on success.
		mbtnHome.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				disableControls();
				mErrorFlag = 0;
				Thread t2 = new Thread()
				{
					public void run()
					{
						try
						{
							resposecode = FactoryClass.getInstance().PutAlarm(true, ARM_HOME, true);
							if (resposecode == 200 || resposecode == 201)
								mMessageRefresh.sendEmptyMessage(12);
							else
							{
								mMessageRefresh.sendEmptyMessage(59);
							}
						} catch (Exception e)
						{
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(59);
						}
					}
				};
				t2.start();
			}

		});

		// Same flow for disarm, which reports code 13 on success.
		mbtnDisarm.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				disableControls();
				mErrorFlag = 0;

				Thread t2 = new Thread()
				{
					public void run()
					{
						try
						{
							resposecode = FactoryClass.getInstance().PutAlarm(true, DISARMED, true);
							if (resposecode == 200 || resposecode == 201)
								mMessageRefresh.sendEmptyMessage(13);
							else
							{
								mMessageRefresh.sendEmptyMessage(59);
							}
						} catch (Exception e)
						{
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(59);
						}
					}
				};

				t2.start();

			}

		});
		// Each navigation button shows its selected image and label colour, disables all
		// navigation buttons so a second tap cannot start another screen, stores its index and
		// navigates. loadWidgets restores the images and re-enables the buttons on the next
		// resume.
		mbtnSecurity.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycontrol_b));
				mtvSecurity.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				disableNavigationWidgets();
				mNavigationIndex = 0;
				navigateToscreens();
				
				
				
				
			}
		});
		mbtnHistory.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historique_b));
				mtvHistory.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				disableNavigationWidgets();
				mNavigationIndex = 3;
				navigateToscreens();
				
				
			}
		});

		mbtnCamera.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_b));
				mtvCamera.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				disableNavigationWidgets();
				mNavigationIndex = 1;
				navigateToscreens();
				
				
			}
		});

		mbtnCare.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.myassist_b));
				mtvCare.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				mNavigationIndex = 2;
				disableNavigationWidgets();
				navigateToscreens();
				
			}
		});

		mbtnSecuritas.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas1));
				mtvSecuritas.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				disableNavigationWidgets();
				mNavigationIndex = 4;
				navigateToscreens();
				
				
			}
		});

	}

	/**
	 * Dispatches on mNavigationIndex and sets it to 5 before starting the screen, so a later call
	 * with no new button press starts nothing.
	 */
	protected void navigateToscreens()
	{
		if (mNavigationIndex == 0)
		{
			mNavigationIndex = 5;
			navigateToAlarmScreen();
		} else if (mNavigationIndex == 1)
		{
			mNavigationIndex = 5;
			navigateToCameraScreen();
		} else if (mNavigationIndex == 2)
		{
			mNavigationIndex = 5;
			navigateToCareScreen();
		}
		else if (mNavigationIndex == 3)
		{
			mNavigationIndex = 5;
			navigateToHistoryScreen();
		}else if (mNavigationIndex == 4)
		{
			mNavigationIndex = 5;
			navigateToSecuritasScreen();
		}
	}

	/**
	 * Paired with enableNavigationWidgets, which loadWidgets and the failure dialog's Close
	 * handler call.
	 */
	protected void disableNavigationWidgets()
	{
		mbtnSecurity.setClickable(false);
		mbtnCare.setClickable(false);
		mbtnCamera.setClickable(false);
		mbtnHistory.setClickable(false);
		mbtnSecurity.setEnabled(false);
		mbtnCare.setEnabled(false);
		mbtnCamera.setEnabled(false);
		mbtnHistory.setEnabled(false);
		mbtnSecuritas.setEnabled(false);
		
	}
	protected void enableNavigationWidgets()
	{
		mbtnSecurity.setClickable(true);
		mbtnCare.setClickable(true);
		mbtnCamera.setClickable(true);
		mbtnHistory.setClickable(true);
		mbtnSecurity.setEnabled(true);
		mbtnCare.setEnabled(true);
		mbtnCamera.setEnabled(true);
		mbtnHistory.setEnabled(true);
		mbtnSecuritas.setEnabled(true);
		
	}

	/**
	 * The first resume after onCreate finds IsHomeFlag false, sets it and loads data. A resume
	 * with the flag already set finishes this screen and opens a login screen with CLEAR_TOP,
	 * chosen by the stored login type. Any exception simply finishes the activity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			SharedPreferences log_type = getSharedPreferences("LoginTypeString", MODE_APPEND);
			String Login_Type = log_type.getString("", "");
			if (FactoryClass.IsHomeFlag)
			{
				if (Login_Type.equals("proximus"))
				{
					finish();
					Intent intent = new Intent(this, SSOLogin.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (Login_Type.equals("intamac"))
				{
					finish();
					Intent intent = new Intent(this, LoginScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else
				{
					finish();
					Intent intent = new Intent(this, LoginChooser.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} else
			{
				FactoryClass.IsHomeFlag = true;
				if (FactoryClass.getInstance() != null)
				{
					mpbhome.setVisibility(View.VISIBLE);
					// A refresh flag value of 3, set by AlarmScrn, closes this screen instead of
					// reloading it.
					if (AlarmScrn.mbtnRefreshFlag == 3)
						finish();
					else
					{
						loadWidgets();
						loadFromServer();
					}
				} else
				{
					finish();
				}
			}
		} catch (Exception e)
		{
			finish();
		}
	}

	/**
	 * Shows the spinner, disables the arm buttons and resets the panel completion flag and
	 * mErrorFlag. It then runs the panel request on one thread and the active-alarm request on
	 * another; replies come back as codes 3, 99, 4, 5 or 98. mAlarmPanel is replaced only by a
	 * non-null result, so a failed call keeps the previous panel.
	 */
	private void loadFromServer()
	{
		mpbhome.setVisibility(View.VISIBLE);
		mbtnArm.setEnabled(false);
		mbtnHome.setEnabled(false);
		mbtnDisarm.setEnabled(false);
		mbtnArm.setClickable(false);
		mbtnHome.setClickable(false);
		mbtnDisarm.setClickable(false);
		isPnelStatusApiCompleted = false;
		mErrorFlag = 0;
		Thread t = new Thread()
		{
			public void run()
			{
				mFactory = FactoryClass.getInstance();
				try
				{
					// With no FactoryClass instance, the thread ends without posting any message.
					if (mFactory == null)
					{
						return;
					}
					AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
					if (tempAlarmPanel == null)
					{
						mErrorFlag = 10;
						mMessageRefresh.sendEmptyMessage(99);
						return;
					}
					mAlarmPanel = tempAlarmPanel;
				} catch (Exception e)
				{
					mErrorFlag = 10;
					mMessageRefresh.sendEmptyMessage(99);
				}
				mMessageRefresh.sendEmptyMessage(3);
			}
		};
		t.start();

		getActiveAlarmStatusFromServer();

	}

	/**
	 * Clears its own completion flag and fetches active alarms on a worker thread. It posts
	 * ACTIVE_ALARM when AlarmLength is above 0 and NO_ACTIVE_ALARM otherwise, or 98 when the
	 * result is null or the call throws.
	 */
	private void getActiveAlarmStatusFromServer()
	{
		isActiveAlarmStatusApiCompleted = false;
		Thread tActiveAlarm = new Thread()
		{
			public void run()
			{
				mFactory = FactoryClass.getInstance();
				try
				{
					if (mFactory == null)
					{
						return;
					}
					ActiveAlarms tempActiveAlarms = FactoryClass.getInstance().getActiveAlarm(true, 0);
					if (tempActiveAlarms == null)
					{
						mMessageRefresh.sendEmptyMessage(98);
						return;
					}
					mActiveAlarms = tempActiveAlarms;
					if (mActiveAlarms.AlarmLength > 0)
						mMessageRefresh.sendEmptyMessage(ACTIVE_ALARM);
					else
						mMessageRefresh.sendEmptyMessage(NO_ACTIVE_ALARM);
				} catch (Exception e)
				{
					mMessageRefresh.sendEmptyMessage(98);
				}
			}
		};
		tActiveAlarm.start();
	}
	/**
	 * While IsHomeFlag is set, any pause, such as opening another screen, finishes this activity.
	 * Coming back then creates a new instance whose onCreate clears the flag again.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (FactoryClass.IsHomeFlag)
			finish();
	}

	/**
	 * Shows the service tile only when either LoginScreen service flag is set, and fills the user
	 * and property names from FactoryClass. It re-enables the navigation buttons and restores
	 * their unselected images and colours. The two branches differ only in the animation resource,
	 * with screens narrower than 480 px using a separate one; setFillAfter keeps the tiles at the
	 * animation's end position.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void loadWidgets()
	{
		if ((LoginScreen.mSecuritasFullService) || (LoginScreen.mSecuritasPartialService))
			mlvSecuritas.setVisibility(View.VISIBLE);
		else
			mlvSecuritas.setVisibility(View.GONE);
		
		mtvUser.setText(FactoryClass.firstName);
		mtvProperty.setText(FactoryClass.propertyName);
		enableNavigationWidgets();
		if (mScreenWidth < 480)
		{
			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycontrol_p));
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.myassist_p));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_p));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historique_p));
			mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas));
			mtvSecurity.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvCare.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvCamera.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvHistory.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvSecuritas.setTextColor(getResources().getColor(R.color.proximuscolor));
			Animation layoutMid = AnimationUtils.loadAnimation(this, R.anim.ssetorigin);
			layoutMid.setFillAfter(true);
			mlvSecurity.startAnimation(layoutMid);
			mlvCamera.startAnimation(layoutMid);
			mlvCare.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
			mlvSecuritas.startAnimation(layoutMid);
		} else
		{
			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycontrol_p));
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.myassist_p));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_p));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historique_p));
			mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas));
			mtvSecurity.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvCare.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvCamera.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvHistory.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvSecuritas.setTextColor(getResources().getColor(R.color.proximuscolor));
			Animation layoutMid = AnimationUtils.loadAnimation(this, R.anim.setorigin);
			layoutMid.setFillAfter(true);
			mlvSecurity.startAnimation(layoutMid);
			mlvCamera.startAnimation(layoutMid);
			mlvCare.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
			mlvSecuritas.startAnimation(layoutMid);
		}
	}

	/**
	 * Detects vertical swipes whose press-to-release difference exceeds 20 px. For example,
	 * pressing at y=300 and releasing at y=350 gives deltaY = -50, a downward swipe: mPosition
	 * steps 1 to 0 or 0 to 2, and loadWidgets reruns. An upward swipe steps 0 to 1 or 2 to 0
	 * without reloading. Returning true consumes every event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			upY = event.getY();
			deltaY = downY - upY;
			if (Math.abs(deltaY) > 20)
			{
				if (deltaY < 0)
				{
					if (mPosition > 0)
						mPosition = mPosition - 1;
					else
						mPosition = 2;
					loadWidgets();
				}
				if (deltaY > 0)
				{
					if (mPosition < 2)
						mPosition = mPosition + 1;
					else
						mPosition = 0;
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Back clears IsHomeFlag, so onPause no longer finishes the screen, and asks for exit
	 * confirmation instead of the default back handling. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		if (keycode == KeyEvent.KEYCODE_BACK)
		{
			FactoryClass.IsHomeFlag = false;
			loadExitconfirmation(R.string.Exit, R.string.DoYouWantExit);
			return true;
		} else
		{
			return super.onKeyDown(keycode, event);
		}
	}

	/**
	 * Yes drops the shared FactoryClass instance through setInstance(null). Only when getInstance
	 * then returns null are the shared fields cleared and the activity finished. No just dismisses
	 * the dialog, leaving IsHomeFlag false.
	 */
	private void loadExitconfirmation(int Title, int Message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(R.string.Yes), new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (FactoryClass.getInstance() != null)
					FactoryClass.getInstance().setInstance(null);
				if (FactoryClass.getInstance() == null)
				{
					clearFlags();
					finish();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.No), new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		TextView msgtxt = (TextView) alert.findViewById(android.content.res.Resources.getSystem().getIdentifier("message", "id", "android"));
		msgtxt.setTypeface(Regular);
		TextView alertTitle = (TextView) alert.findViewById(android.content.res.Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
		alertTitle.setTypeface(Bold);

		Button Yes = (Button) alert.findViewById(android.R.id.button1);
		Yes.setTypeface(Regular);
	}

	/**
	 * Resets the static selection and back-navigation fields in FactoryClass, and marks the panel
	 * as online, so none of this session's property, camera or subscription choices remain in
	 * shared state.
	 */
	protected void clearFlags()
	{
		FactoryClass.mCameraBackFlag = 0;
		FactoryClass.mSettingsBackFlag = 0;
		FactoryClass.mHistoryBackFlag = 0;
		FactoryClass.WhichPropertySelected = "";
		FactoryClass.propertyName = "";
		FactoryClass.cameraName = "";
		FactoryClass.WhichSubscriptionID = 0;
		FactoryClass.WhichDeviceSeq = 0;
		FactoryClass.isPanelOffline=false;
	}
}
