/*
 * Runs the home screen for an alarm panel: it shows the panel's arm state, any active alarm and
 * the gateway status, lets the user arm away, arm home or disarm, and opens other screens from
 * four navigation tiles. Network calls run on short-lived worker threads. These store results in
 * fields and post integer codes to one main-thread Handler built in onCreate, which updates the
 * views. Each load pairs a panel-status fetch with an active-alarm fetch, and two static
 * completion flags let the controls come back only once both have reported. An arm or disarm
 * request is followed by a polling loop, counted in mPanelRefreshCount, that rereads the panel
 * until it shows the requested mode or the request is reported as failed; disarming while an alarm
 * is active first sends an alarm response instead. onResume starts each load, and a resume that
 * finds the static home flag already set leaves for a login screen.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

/**
 * Implements OnTouchListener so onTouch can track vertical swipes; the handler made in onCreate is
 * the only place where worker-thread results reach the views.
 */
@SuppressLint("ResourceAsColor") public class MonitorHomeScrn extends BaseActivity implements View.OnTouchListener 
{
	/**
	 * Arm modes: the same values are compared with mAlarmPanel.PanelStatus, passed to PutAlarm and
	 * stored in CURRENT_PANEL_MODE.
	 */
	private final static int DISARMED = 0 ;
	private final static int ARM_AWAY = 1;
	private final static int ARM_HOME = 2;
	/**
	 * Message codes posted by the active-alarm fetch; they share the handler's code space with 3,
	 * 6, 16, 17, 18, 59, 98 and 99.
	 */
	private final static int NO_ACTIVE_ALARM = 4;
	private final static int ACTIVE_ALARM = 5;

	/**
	 * Static, so all instances share it: 0 before a load or request, 10 after a worker failed. The
	 * handler runs updateButtons for code 3 only while it is 0.
	 */
	static int mErrorFlag = 0;
	Button mbtnArm , mbtnHome,mbtnDisarm , mbtnSecurity,mbtnCamera,mbtnHistory,mbtnSecuritas ;
	/**
	 * Shown while a load or request is pending; hidden when both fetches have reported or a
	 * requested mode is confirmed.
	 */
	ProgressBar mpbhome ;
	
	TextView mtvUser ;
	TextView mtvProperty ;
	TextView mtvAlert ;
	TextView mtvHeader;
	TextView mtvUserHeader;
	TextView mtvPropertyHdr;
	TextView mtvSecurity;
	TextView mtvCamera;
	TextView mtvHistory;
	TextView mtvGatewayStatus ;
	TextView mtvStatusOfGateway ;

	TextView mtvSecuritas;
	
	/**
	 * Completion flags for the two fetches started by loadFromServer. Whichever result arrives
	 * second re-enables the mode buttons and hides the progress bar.
	 */
	static boolean isPnelStatusApiCompleted = false ;
	static boolean isActiveAlarmStatusApiCompleted = false ;
	/**
	 * Last status code from PutAlarm or respondToAlarm; only 200 and 201 count as success.
	 */
	int resposecode = 0 ;
	 /**
	  * Latest panel read. A null read never overwrites it, so after a failed reread it still holds
	  * the earlier panel.
	  */
	 AlarmPanel mAlarmPanel;
	RelativeLayout mlvSecurity,mlvCamera,mlvHistory ;
	Handler mMessageRefresh;	
	FactoryClass mFactory;
	public AlarmDevices mAlarmDevices ;
	PutAlarmState mPutAlarmState ;
	
	
	/**
	 * Swipe tracking for onTouch: y at press, y at release, and press minus release.
	 */
	private float deltaY;
	private float upY;
	private float downY;
	/**
	 * Static swipe position, kept in 0..2 by onTouch, which wraps it at both ends.
	 */
	static int mPosition = 0;
	/**
	 * Display width in pixels taken in onCreate; loadWidgets chooses its animation by comparing it
	 * with 480.
	 */
	int mScreenWidth ;
	/**
	 * Polling loop state: 0 idle, 1 to 100 ticks counted by code 17, 105 stop requested, 106
	 * stopped. Code 16 starts a new loop only from 0 or 106.
	 */
	int mPanelRefreshCount = 0 ;
	
	Context mContext ;
	 ActiveAlarms mActiveAlarms;
		
	 TextView mtvSettings;
	 /**
	  * Spinner layer shown only while a disarm answers an active alarm; initObj hides it at start.
	  */
	 RelativeLayout mrvSpinnerLayout;
	 /**
	  * Mode most recently requested by a mode button; code 18 compares the reread PanelStatus with
	  * it. Starts at 5, which none of the three modes uses.
	  */
	 int CURRENT_PANEL_MODE=5 ;
	 /**
	  * Panel rereads done for the current request; code 16 resets it.
	  */
	 int mPanelRefreshTimes = 0 ;
	 RelativeLayout mlvSecuritas;
	
	 /**
	  * Tile picked by the last navigation tap (0 to 3). navigateToscreens sets it to 5 after
	  * dispatching, which matches no target.
	  */
	 int mNavigationIndex ;
	 /**
	  * Set by a disarm tap while an alarm is active, so code 6 shows the panel as disarmed once
	  * the alarm response succeeds.
	  */
	 boolean RespondDIsarm = false ;
	 /**
	  * False while a disarm answers an active alarm; Back shows no exit dialog until code 6, code
	  * 99 or the alert's Close sets it again.
	  */
	 boolean RespondClick = true ;
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		// requestWindowFeature must run before setContentView adds content, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler for uncaught exceptions on every thread, the
		// worker threads below included.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.monitorhomescreen);
		
		// Cleared here and set by the first onResume; a later onResume that finds it set leaves
		// for a login screen.
		FactoryClass.IsHomeFlag = false ;
		mContext = this ;
		mNavigationIndex = 0 ;
		{
			   DisplayMetrics displayMetrics = new DisplayMetrics();
			
			   WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			   wm.getDefaultDisplay().getMetrics(displayMetrics);
			   mScreenWidth = displayMetrics.widthPixels;
		}
		// initObj loads typefaces through mContext, so mContext must be set first.
		initObj();
		
		// Created on the main thread, so its callback runs there and may touch views; workers only
		// post codes to it.
		mMessageRefresh = new Handler(new Handler.Callback() 
		{
			
			@SuppressWarnings("deprecation")
			public boolean handleMessage(Message msg) 
			{
				// Code 3: the panel fetch finished. It also arrives after a fetch that threw and
				// already posted 99.
				if(msg.what ==3)
				{
					// A failed fetch leaves mErrorFlag at 10, so the current button look is kept.
					if(mErrorFlag ==0)
					{
						updateButtons();
					}
					isPnelStatusApiCompleted = true ;
					// Controls return only once the active-alarm fetch has also reported; an
					// offline or missing panel keeps them disabled and white.
					if(isActiveAlarmStatusApiCompleted)
					{
						if(mAlarmPanel!=null && mAlarmPanel.IsPanelOffline==false)
						{
							enableControls();
						}
						else
						{
							disableControls();
						}					
						mpbhome.setVisibility(View.INVISIBLE);
					}
				}
				else if(msg.what ==NO_ACTIVE_ALARM)
				{
					// Code 4: same join as code 3, then the alert line reads as no active alarm in
					// the light colour.
					isActiveAlarmStatusApiCompleted = true ;
					if(isPnelStatusApiCompleted)
					{
						if(mAlarmPanel!=null && mAlarmPanel.IsPanelOffline==false)
						{
							enableControls();
						}
						else
						{
							disableControls();
						}
						mpbhome.setVisibility(View.INVISIBLE);	
					}
					mtvAlert.setText(getResources().getString(R.string.NoActiveAlarm));
					mtvAlert.setTextColor(getResources().getColor(R.drawable.bellightblue));
				}
				else if(msg.what ==ACTIVE_ALARM)
				{
					// Code 5: same join; the alert line turns red.
					isActiveAlarmStatusApiCompleted =true ;
					if(isPnelStatusApiCompleted)
					{
						if(mAlarmPanel!=null && mAlarmPanel.IsPanelOffline==false)
						{
							enableControls();
						}
						else
						{
							disableControls();
						}
						mpbhome.setVisibility(View.INVISIBLE);
					}
					mtvAlert.setTextColor(getResources().getColor(R.drawable.belgacomredvi));
					// The text is the ActiveAlerts string, ": ", the Location1 string, "-" and the
					// zone; a null or empty zone description shows ActiveAlerts alone.
					if(mActiveAlarms!=null && mActiveAlarms.AlarmZoneDescription!=null && !mActiveAlarms.AlarmZoneDescription.equals(""))
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts)+": "+ getResources().getString(R.string.Location1)+"-"+mActiveAlarms.AlarmZoneDescription);
					else
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts));
				}
				else if(msg.what==6)
				{
					// Code 6: respondToActiveAlarm succeeded. After a disarm tap the buttons show
					// disarmed at once, before the reload below confirms it.
					if(RespondDIsarm)
					{
						RespondDIsarm = false ;
						loadArmState(DISARMED);
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}
					// Reload both fetches, then release Back, the navigation tiles and the spinner
					// that the disarm tap had locked.
					loadFromServer();
					RespondClick = true ;
					enableNavigationWidgets();
					mrvSpinnerLayout.setVisibility(View.GONE);
				}
				else if(msg.what ==16)//call refresh
				{
					// Code 16: PutAlarm accepted. A disarm while an alarm is active answers the
					// alarm; anything else starts the polling loop unless the count shows one in
					// progress or stopping.
					mPanelRefreshTimes = 0 ;
					if(mActiveAlarms!=null)
					{
						if(mActiveAlarms.AlarmLength >0 && CURRENT_PANEL_MODE ==DISARMED)
						{
							respondToActiveAlarm();
						}
						else
						{
							if(mPanelRefreshCount == 0 || mPanelRefreshCount ==106)
							{
								mPanelRefreshCount = 0 ;
								WaitForPanelRefresh();
							}
						}
					}
					else
					{
						if(mPanelRefreshCount == 0 || mPanelRefreshCount ==106)
						{
							mPanelRefreshCount = 0 ;
							WaitForPanelRefresh();
						}
					}
				}
				else if(msg.what ==17)//call loadpanelstate
				{
					// Code 17: one polling tick. Traced through: code 16 waits once at count 0,
					// each tick then raises the count by one and waits 30 ms again until it
					// reaches 100, and the tick that finds 100 resets it and rereads the panel,
					// about 101 waits or three seconds after the request. A tick that finds 105
					// sets 106 and starts no further wait, which ends the loop.
					if(mPanelRefreshCount<100)
					{
						mPanelRefreshCount ++;
						WaitForPanelRefresh();
					}
					else if(mPanelRefreshCount ==100)
					{
						mPanelRefreshCount = 0 ;
						loadPanelAfter10sec();
					}
					else if(mPanelRefreshCount ==105)
						mPanelRefreshCount = 106 ;
						
				}
				else if(msg.what ==18)//show servers data
				{
					// Code 18: the panel was reread after polling; each arrival counts one reread
					// for the current request.
					mPanelRefreshTimes ++;
					if(mAlarmPanel!=null)
					{
						// A match with the requested mode ends the request: buttons enabled and
						// showing that mode.
						if(mAlarmPanel.PanelStatus ==CURRENT_PANEL_MODE)
						{
							enableControls();
							loadArmState(CURRENT_PANEL_MODE);
							mpbhome.setVisibility(View.INVISIBLE);
						}
						else
						{
							// mPanelRefreshTimes is cleared by message 16 and here, so the third
							// mismatching reload of a request reports it as failed through 59.
							// Other mismatches start another round of polling.
							if(mPanelRefreshTimes ==3)
							{
								mPanelRefreshTimes = 0 ;
								mMessageRefresh.sendEmptyMessage(59);
							}
							else
							{
								// Resetting the count first makes the new loop run its full 100
								// ticks again.
								mPanelRefreshCount = 0 ;
								WaitForPanelRefresh();
							}
						}
					}
					else
					{
						// A null panel means no read has ever succeeded; it is reported as a
						// connection failure.
						mMessageRefresh.sendEmptyMessage(99);
					}
				}
				else if(msg.what ==59)//request could not be processed
				{
					// Code 59: PutAlarm refused or threw, or the rereads kept mismatching. The
					// title depends on the offline flag last stored in FactoryClass.
					if(FactoryClass.isPanelOffline)
					{
						loadAlertMessage(getResources().getString(R.string.PanelIsOffline) , getResources().getString(R.string.ReqstCantProcss));
					}
					else
					{
						loadAlertMessage(getResources().getString(R.string.InformationAlert) , getResources().getString(R.string.ReqstCantProcss));
					}
				}
				else if(msg.what ==98)//connectivity failed
				{
					// Code 98: the active-alarm fetch failed; it still completes its half of the
					// join, so the controls return if the panel half is done.
					isActiveAlarmStatusApiCompleted = true ;
					if(isPnelStatusApiCompleted)
					{
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
				else if(msg.what ==99)//connectivity failed for panelStatus
				{
					// Code 99: a panel fetch, reread or alarm response failed. Besides the join it
					// unlocks everything a disarm with an active alarm had locked.
					isPnelStatusApiCompleted = true ;
					if(isActiveAlarmStatusApiCompleted)
					{
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}
					mrvSpinnerLayout.setVisibility(View.GONE);
					enableNavigationWidgets();
					RespondClick = true ;
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
			
		});
	}
	/**
	 * Rereads the panel on a worker thread and always posts 18 at the end. A null read keeps the
	 * previous mAlarmPanel; an exception posts 99 before the same 18, so code 18 then compares the
	 * earlier panel.
	 */
	protected void loadPanelAfter10sec()
	{
		Thread panelUpdate = new Thread()
		{
			public void run()
			{
				try 
				{
					AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
					if(tempAlarmPanel!=null)
					{
						mAlarmPanel = tempAlarmPanel;
					}
				}
				catch (Exception e)
				{
					mMessageRefresh.sendEmptyMessage(99);
				}
				mMessageRefresh.sendEmptyMessage(18);
			}
			
		};
		panelUpdate.start();
	}
	/**
	 * One polling step: a worker waits about 30 ms and posts 17. Nothing notifies the thread's own
	 * monitor, so wait(30) acts as a timed pause; an interrupt posts 99 and then 17 anyway.
	 */
	protected void WaitForPanelRefresh() {
		Thread t = new Thread()
		{
			
			public void run()
			{
				try {
				      synchronized (this) 
				      {
				        wait(30);
				      }
				}
				catch(InterruptedException ex){
					mMessageRefresh.sendEmptyMessage(99);
				}
				mMessageRefresh.sendEmptyMessage(17);
				
			}
		};
		t.start();
	}


	/**
	 * Shows a one-button information dialog with the given title and text in the regular and bold
	 * typefaces.
	 */
	protected void loadAlertMessage(String Title,String  Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setInverseBackgroundForced(true);
		// This later call wins, so the dialog closes only through Close. Close also re-enables the
		// controls, ends a refused disarm's alarm response (spinner, Back) and reloads the panel.
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() 
		{
			
			public void onClick(DialogInterface dialog, int which)
			{
				enableControls();
				enableNavigationWidgets();
				mrvSpinnerLayout.setVisibility(View.GONE);
				RespondClick = true ;
				dialog.dismiss();
				loadFromServer();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		// The title and message views exist only after show(), so typefaces are applied
		// afterwards, looked up by the platform ids alertTitle and message.
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		((TextView)alert.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"))).setTypeface(Regular);
		((TextView)alert.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"))).setTypeface(Bold);
		// button1 is the dialog's positive button, here Close.
		Button Yes =(Button)alert.findViewById(android.R.id.button1);
		Yes.setTypeface(Regular);
		
	}


	/**
	 * Applies the latest panel read to the views: stores its offline flag in the shared
	 * FactoryClass field, writes the gateway status and highlights the button matching
	 * PanelStatus.
	 */
	protected void updateButtons() 
	{
		try
		{
			if(mAlarmPanel!=null)
			{
				FactoryClass.isPanelOffline = mAlarmPanel.IsPanelOffline;
				if(FactoryClass.isPanelOffline)
				{
					mtvStatusOfGateway.setText(getResources().getString(R.string.PanelIsOffline));
				}
				else
				{
					mtvStatusOfGateway.setText(getResources().getString(R.string.OK));
				}
				// A status outside 0 to 2 leaves all three buttons unhighlighted.
				switch(mAlarmPanel.PanelStatus)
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
			}
			else
			{
				// With no panel read yet, the Arm button is shown highlighted, as for ARM_AWAY.
				mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
				mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
				mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_round_blue));
				mbtnArm.setTextColor(getResources().getColor(R.color.white));
				mbtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
				mbtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
			}
		}
		catch(Exception E)
		{
			// Any view or resource exception here goes through the connection-failure path.
			mMessageRefresh.sendEmptyMessage(99);
		}
	}

	/**
	 * Highlights one mode button (blue background, white text) and resets the other two to white
	 * with the default text colour; values other than 0 to 2 look like ARM_HOME.
	 */
	private void loadArmState(int status) 
	{ 
		switch (status)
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
	 * Only restores input; the look is left to loadArmState or updateButtons, which callers run
	 * alongside.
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
	 * Blocks all three mode buttons and also clears every highlight, so no mode shows while a
	 * request is pending.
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
		mbtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
		mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
		mbtnDisarm.setTextColor(getResources().getColor(R.color.proximuscolor));
		mbtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
		mbtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
	}

	
	/**
	 * Opens the care screen without a transition animation; the other navigate methods start their
	 * screens the same way.
	 */
	protected void navigateToCareScreen() 
	{
		Intent intent =new Intent(this,CareScrn.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	
	protected void navigateToAlarmScreen() 
	{
		Intent intent = new Intent(this,AlarmScrn.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	
	protected void navigateToCameraScreen() 
	{
		Intent intent =new Intent(this,CameraDetailsView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		
	}
	
	/**
	 * Picks one of two screens from the login-time service flags, checking the full-service flag
	 * first; with neither set nothing starts.
	 */
	protected void navigateToSecuritasScreen() 
	{
		if(LoginScreen.mSecuritasFullService)
		{
			Intent intent = new Intent(this,SecuritasScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
		else if(LoginScreen.mSecuritasPartialService)
		{
			Intent intent = new Intent(this,SecuritasInfoScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
		
	}
	
	/**
	 * The target depends on which of the security and care services the login enabled: both,
	 * security only, or care only.
	 */
	protected void navigateToHistoryScreen() 
	{
		Intent intentHistory = new Intent();
	
		if (LoginScreen.mSecurityService && LoginScreen.mCareService) 
		{
			intentHistory.setClass(this, HistoryScrn.class);
		} 
		else if (LoginScreen.mSecurityService) 
		{
			intentHistory.setClass(this, MonitorHistoryScrn.class);
		}
		else if (LoginScreen.mCareService) 
		{
			intentHistory.setClass(this, SeniorHistoryScrn.class);
		}
		intentHistory.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentHistory);
	}
	
	/**
	 * Binds the views, applies typefaces, sizes the three mode buttons to the screen and installs
	 * every click listener; it runs once from onCreate, before any load.
	 */
	private void initObj()
	{
		mlvSecurity =(RelativeLayout)findViewById(R.id.lvSecurity);
		mlvCamera =(RelativeLayout)findViewById(R.id.lvCamera);
		mlvHistory =(RelativeLayout)findViewById(R.id.lvHistory);

		mtvUser = (TextView) findViewById(R.id.tvUser);
		mbtnSecurity= (Button) findViewById(R.id.tvSecurity);
		mbtnHistory = (Button) findViewById(R.id.tvHistory);
		mbtnCamera = (Button) findViewById(R.id.tvCamera);
		mtvSecurity= (TextView) findViewById(R.id.tvSecurityHdr);
		mtvCamera= (TextView) findViewById(R.id.tvSCamerHdr);
		mtvHistory= (TextView) findViewById(R.id.tvHistoryHdr);
		mtvProperty = (TextView) findViewById( R.id.tvProperty);
		mbtnArm = (Button) findViewById(R.id.btnArmed);
		mbtnHome= (Button) findViewById(R.id.btnHome);
		mbtnDisarm= (Button) findViewById(R.id.btnDisarm);
		
	
		mpbhome= (ProgressBar) findViewById(R.id.pbhome);
		mtvAlert = (TextView) findViewById(R.id.tvAlert);
		mtvHeader = (TextView) findViewById(R.id.mainHeader);
		mtvUserHeader = (TextView) findViewById(R.id.tvUserHdr);
		mtvPropertyHdr = (TextView) findViewById(R.id.tvPropertyHdr);
		mtvGatewayStatus= (TextView) findViewById(R.id.tvGateWayStatus);
		mtvStatusOfGateway = (TextView) findViewById(R.id.tvStatusGateway);
		mrvSpinnerLayout=(RelativeLayout)findViewById(R.id.LayoutSpinner);
		mrvSpinnerLayout.setVisibility(View.INVISIBLE);
		mtvSettings= (TextView)findViewById(R.id.txt_settings);
		mlvSecuritas = (RelativeLayout)findViewById(R.id.lvSecuritas);
		mbtnSecuritas = (Button) findViewById(R.id.tvSecuritas);
		mtvSecuritas= (TextView) findViewById(R.id.tvSecuritasHdr);
		
		
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		Typeface Light = UIControls.getTypeface(mContext, "fonts/ProximusLight.otf");
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		
		mtvHeader.setTypeface(Bold);
		mtvUserHeader.setTypeface(Light);
		mtvUser.setTypeface(Light);
		mtvPropertyHdr.setTypeface(Bold);
		mtvProperty.setTypeface(Bold);
		mtvAlert.setTypeface(Regular);
		mtvGatewayStatus.setTypeface(Regular);
		mtvStatusOfGateway.setTypeface(Regular);
		mbtnSecurity.setTypeface(Regular);
		mbtnHistory.setTypeface(Regular);
		mbtnCamera.setTypeface(Regular);
		mbtnHistory.setTypeface(Regular);
		mbtnSecuritas.setTypeface(Regular);
		mtvSecurity.setTypeface(Bold);
		mtvHistory.setTypeface(Bold);
		mtvCamera.setTypeface(Bold);
		mtvHistory.setTypeface(Bold);
		mtvSecuritas.setTypeface(Bold);

		mbtnArm.setTypeface(Bold);
		mbtnHome.setTypeface(Bold);
		mbtnDisarm.setTypeface(Bold);
		
		mtvSettings.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v) 
			{
				Intent intentSettings =new Intent(getApplicationContext(),SettingsScrn.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentSettings);
				
			}
		});
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int Width =metrics.widthPixels;
		// At 480 px the layout's own widths stay. Otherwise each mode button gets seven eighths of
		// the width split three ways in integer arithmetic, e.g. 720 px gives (720 - 90) / 3 = 210
		// px.
		if(Width!=480)
		{
			ViewGroup.LayoutParams params = mbtnArm.getLayoutParams();
			params.width = (Width-(Width/8))/3;
			mbtnArm.setLayoutParams(params);
			
			params = mbtnDisarm.getLayoutParams();
			params.width = (Width-(Width/8))/3;
			mbtnDisarm.setLayoutParams(params);
			
			params = mbtnHome.getLayoutParams();
			params.width = (Width-(Width/8))/3;
			mbtnHome.setLayoutParams(params);
			}
		
		// Arm away: the requested mode is stored before the worker starts, so codes 16 and 18
		// judge the panel against it. Status 200 or 201 posts 16; any other status or an exception
		// posts 59.
		mbtnArm.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				mpbhome.setVisibility(View.VISIBLE);
				disableControls();
				CURRENT_PANEL_MODE = ARM_AWAY ;
				mErrorFlag =0 ;
				Thread t2 = new Thread()
				{
					public void run()
					{
						try 
						{
							resposecode = FactoryClass.getInstance().PutAlarm(true, ARM_AWAY ,true);
							if(resposecode ==200 || resposecode ==201)
							{
								mMessageRefresh.sendEmptyMessage(16);
							}
							else
							{
								mMessageRefresh.sendEmptyMessage(59);
							}
						} 
						catch (Exception e) 
						{
							mErrorFlag =10 ;
							mMessageRefresh.sendEmptyMessage(59);
						}
						
					}
				};
				t2.start();
			}
		});

		// Arm home takes the same path with ARM_HOME.
		mbtnHome.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v)
			{
				mpbhome.setVisibility(View.VISIBLE);
				disableControls();
				CURRENT_PANEL_MODE = ARM_HOME ;
				mErrorFlag =0 ;
				Thread t2 = new Thread() 
				{
					public void run() 
					{
						try 
						{
							resposecode = FactoryClass.getInstance().PutAlarm(true, ARM_HOME,true);
							if(resposecode ==200 || resposecode ==201)
							{
								mMessageRefresh.sendEmptyMessage(16);
							}
							else
							{
								mMessageRefresh.sendEmptyMessage(59);
							}
						} 
						catch (Exception e) 
						{
							mErrorFlag =10 ;
							mMessageRefresh.sendEmptyMessage(59);
						}
						
					}
				};
				t2.start();
			}
		});

		// With an active alarm, a disarm locks more than the other buttons: navigation, Back and
		// the spinner stay locked until the alarm response ends, and a running poll is asked to
		// stop through 105.
		mbtnDisarm.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				// mActiveAlarms holds the last active-alarm read; null or zero alarms make this a
				// plain disarm.
				if(mActiveAlarms!=null)
				{
					if(mActiveAlarms.AlarmLength >0)
					{
						RespondDIsarm = true ;
						disableNavigationWidgets();
						RespondClick = false ;
						if(mPanelRefreshCount>0 && mPanelRefreshCount<106)
						{
							mPanelRefreshCount = 105 ;
						}
						mrvSpinnerLayout.setVisibility(View.VISIBLE);
					}
				}
				mpbhome.setVisibility(View.VISIBLE);
				disableControls();
				CURRENT_PANEL_MODE = DISARMED ;
				mErrorFlag =0 ;
				Thread t2 = new Thread() {
					public void run() {
						try {
							resposecode = FactoryClass.getInstance().PutAlarm(true, DISARMED ,true);
							if(resposecode ==200 || resposecode ==201)
							{
								mMessageRefresh.sendEmptyMessage(16);
							}
							else
							{
								mMessageRefresh.sendEmptyMessage(59);
							}
						} catch (Exception e)
						{
							mErrorFlag =10 ;
							mMessageRefresh.sendEmptyMessage(59);
						}
						
					}
				};
				t2.start();
			}
		});
		
		// Each tile shows its pressed image, locks the tiles against a second tap and dispatches
		// through mNavigationIndex; loadWidgets restores the tiles on the next resume.
		mbtnSecurity.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v) 
			{
				
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycontrol_b));
				mtvSecurity.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				disableNavigationWidgets();
				mNavigationIndex = 0 ;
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
				mNavigationIndex = 1 ;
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
				mNavigationIndex =2 ;
				navigateToscreens();
			}
		});
		
		mbtnSecuritas.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v) 
			{
			
				mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas1));
				mtvSecuritas.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				disableNavigationWidgets();
				mNavigationIndex =3 ;
				navigateToscreens();
			}
		});
	}
	
	/**
	 * Dispatches on mNavigationIndex and resets it to 5, so calling again before the next tap
	 * starts nothing.
	 */
	protected void navigateToscreens()
	{
		if(mNavigationIndex ==0)
		{
			mNavigationIndex = 5 ;
			navigateToAlarmScreen();
		}
		else if(mNavigationIndex ==1)
		{
			mNavigationIndex = 5 ;
			navigateToCameraScreen();
		}
		else if(mNavigationIndex ==2)
		{
			mNavigationIndex = 5 ;
			navigateToHistoryScreen();
		}
		else if(mNavigationIndex ==3)
		{
			mNavigationIndex = 5 ;
			navigateToSecuritasScreen();
		}
	}
	
	/**
	 * Locks the navigation tiles; enableNavigationWidgets undoes this and is called from
	 * loadWidgets, the alert's Close and the handler's codes 6 and 99.
	 */
	protected void disableNavigationWidgets()
	{
		mbtnSecurity.setClickable(false);
		mbtnCamera.setClickable(false);
		mbtnHistory.setClickable(false);
		mbtnSecurity.setEnabled(false);
		mbtnCamera.setEnabled(false);
		mbtnHistory.setEnabled(false);
		mbtnSecuritas.setEnabled(false);
	}
	protected void enableNavigationWidgets()
	{
		mbtnSecurity.setClickable(true);
		mbtnCamera.setClickable(true);
		mbtnHistory.setClickable(true);
		mbtnSecurity.setEnabled(true);
		mbtnCamera.setEnabled(true);
		mbtnHistory.setEnabled(true);
		mbtnSecuritas.setEnabled(true);
	}
	/**
	 * Chooses between starting a load and leaving for a login screen, using the static home flag
	 * that onCreate clears and this method sets.
	 */
	protected void onResume()
	{
		super.onResume();
		
		try
		{
			SharedPreferences settings = getSharedPreferences("LoginTypeString", Context.MODE_APPEND);
		    String Login_Type = settings.getString("", "");
			// A set flag means this screen has resumed before; the stored login type then decides
			// which login screen replaces it, with the chooser for any unknown value.
			if(FactoryClass.IsHomeFlag)
			{
				if(Login_Type.equals("proximus"))
				{
					finish();
					Intent intent = new Intent(MonitorHomeScrn.this, SSOLogin.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				
				}
				else if(Login_Type.equals("intamac"))
				{
					finish();
					Intent intent = new Intent(MonitorHomeScrn.this, LoginScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				
				}
				else
				{
					finish();
					Intent intent = new Intent(MonitorHomeScrn.this, LoginChooser.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				
				}
			}
			else
			{
				// First resume after onCreate: mark it, and clear a stopped or stopping poll count
				// so code 16 can start a new loop.
				FactoryClass.IsHomeFlag = true ;
				if(mPanelRefreshCount ==106 || mPanelRefreshCount ==105)
					mPanelRefreshCount = 0 ;
				
				if(FactoryClass.getInstance()!=null)
				{
					mpbhome.setVisibility(View.VISIBLE);
					// A refresh flag of 3 left by AlarmScrn sends the user to the login chooser
					// instead of loading.
					if(AlarmScrn.mbtnRefreshFlag==3)
					{
						finish();
						Intent intent = new Intent(MonitorHomeScrn.this, LoginChooser.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						mpbhome.setVisibility(View.INVISIBLE);
					}
					else
					{
						loadWidgets();
						loadFromServer();
					}
				}
				else
				{
					// Without a FactoryClass instance there is nothing to load from, so the screen
					// closes; any exception above closes it too.
					finish();
				}
			}
		}catch(Exception e)
		{
			finish();
		}
		
	}

	/**
	 * Clears both completion flags and the error flag, then runs the panel read here and the
	 * active-alarm read below at once. The buttons are disabled without touching their look, so
	 * the current highlight stays visible while loading.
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
		isPnelStatusApiCompleted = false ;
		mErrorFlag =0 ;
		Thread t =new Thread()
		{
			
			public void run()
			{
				 try 
				 {
					mFactory=FactoryClass.getInstance();
					if(mFactory==null)
					{
						return;
					}
					AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
					if(tempAlarmPanel!=null)
					{
						mAlarmPanel = tempAlarmPanel;
					}
					else
					{
						// A null read posts only 99 and returns, so no 3 follows; 99 completes the
						// panel half of the join.
						mErrorFlag =10 ;
						mMessageRefresh.sendEmptyMessage(99);
						return ;
					}
				 }
				 catch (Exception e)
				 {
					 // An exception posts 99 and falls through to 3, which then sees mErrorFlag 10
					 // and skips updateButtons.
					 mErrorFlag =10 ;
					 mMessageRefresh.sendEmptyMessage(99);
				 }
				 mMessageRefresh.sendEmptyMessage(3);
			}
		};
		t.start();
		// Started right after the panel worker; both results meet in the handler's join.
		getActiveAlarmStatusFromServer();
	}
	/**
	 * Fetches active alarms on a worker: a read with AlarmLength above 0 posts 5, zero posts 4,
	 * and a null read or exception posts 98. mActiveAlarms is replaced only by a non-null read.
	 */
	private void getActiveAlarmStatusFromServer()
	{
		isActiveAlarmStatusApiCompleted= false ;
		Thread tActiveAlarm =new Thread()
		{
			
			public void run()
			{
				ActiveAlarms tempActiveAlarms = null;
				mFactory=FactoryClass.getInstance();
				try
				{
					if (mFactory != null)
					{
						tempActiveAlarms=FactoryClass.getInstance().getActiveAlarm(true,0);
						if(tempActiveAlarms!=null)
						{
							mActiveAlarms = tempActiveAlarms;
							if(mActiveAlarms.AlarmLength >0)
							{
								mMessageRefresh.sendEmptyMessage(ACTIVE_ALARM);
							}
							else
							{
								mMessageRefresh.sendEmptyMessage(NO_ACTIVE_ALARM);
							}
						}
						else
						{
							mMessageRefresh.sendEmptyMessage(98);
						}
					}
				}
				catch (Exception e)
				{
					mMessageRefresh.sendEmptyMessage(98);
				}
			}
		};
		tActiveAlarm.start();
	}
	protected void onPause()
	{
		super.onPause();
		// 105 asks a running panel refresh loop to stop; it becomes 106 once stopped
		if(mPanelRefreshCount>0 && mPanelRefreshCount<106)
		{
			// 0 and 106 are left alone, since no loop runs then.
			mPanelRefreshCount = 105 ;
		}
	}
	
	/**
	 * Resets the navigation area on each resume: shows the fourth tile only when a matching
	 * service is enabled, fills in the user and property names, unlocks and unhighlights the
	 * tiles, and replays the slide animation on all four.
	 */
	private void loadWidgets()
	{
		if(LoginScreen.mSecuritasFullService || LoginScreen.mSecuritasPartialService)
		{
			mlvSecuritas.setVisibility(View.VISIBLE);
		}
		else
		{
			mlvSecuritas.setVisibility(View.GONE);
		}
		mtvUser.setText(FactoryClass.firstName);
		mtvProperty.setText(FactoryClass.propertyName);
		enableNavigationWidgets();
		{
			// Widths below 480 px use the ssetorigin animation, 480 and wider use setorigin;
			// setFillAfter keeps each tile where the animation ends.
			if(mScreenWidth<480)
			{
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycontrol_p));
				mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_p));
				mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historique_p));
				mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas));
				mtvSecurity.setTextColor(getResources().getColor(R.color.proximuscolor));
				mtvCamera.setTextColor(getResources().getColor(R.color.proximuscolor));
				mtvHistory.setTextColor(getResources().getColor(R.color.proximuscolor));
				mtvSecuritas.setTextColor(getResources().getColor(R.color.proximuscolor));
			
				Animation layoutMid = AnimationUtils.loadAnimation(this, R.anim.ssetorigin);
				layoutMid.setFillAfter(true);
				mlvSecurity.startAnimation(layoutMid);
				mlvCamera.startAnimation(layoutMid);
				mlvHistory.startAnimation(layoutMid);
				mlvSecuritas.startAnimation(layoutMid);
				
			}
			else if(mScreenWidth==480)
			{
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycontrol_p));
				mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_p));
				mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historique_p));
				mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas));
				mtvSecurity.setTextColor(getResources().getColor(R.color.proximuscolor));
				mtvCamera.setTextColor(getResources().getColor(R.color.proximuscolor));
				mtvHistory.setTextColor(getResources().getColor(R.color.proximuscolor));
				mtvSecuritas.setTextColor(getResources().getColor(R.color.proximuscolor));
			
				Animation layoutMid = AnimationUtils.loadAnimation(this, R.anim.setorigin);
				layoutMid.setFillAfter(true);
				mlvSecurity.startAnimation(layoutMid);
				mlvCamera.startAnimation(layoutMid);
				mlvHistory.startAnimation(layoutMid);
				mlvSecuritas.startAnimation(layoutMid);
				
			}
			else
			{
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.mycontrol_p));
				mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_p));
				mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historique_p));
				mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas));
				mtvSecurity.setTextColor(getResources().getColor(R.color.proximuscolor));
				mtvCamera.setTextColor(getResources().getColor(R.color.proximuscolor));
				mtvHistory.setTextColor(getResources().getColor(R.color.proximuscolor));
				mtvSecuritas.setTextColor(getResources().getColor(R.color.proximuscolor));
			
				Animation layoutMid = AnimationUtils.loadAnimation(this, R.anim.setorigin);
				layoutMid.setFillAfter(true);
				mlvSecurity.startAnimation(layoutMid);
				mlvCamera.startAnimation(layoutMid);
				mlvHistory.startAnimation(layoutMid);
				mlvSecuritas.startAnimation(layoutMid);
				
			}
		}
	}
	
	/**
	 * Counts a vertical swipe only when press and release differ by more than 20 px. deltaY is
	 * press minus release, so a downward swipe from y 300 to 340 gives -40 and steps mPosition
	 * back, wrapping 0 to 2.
	 */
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
			if (Math.abs(deltaY) > 20.0f) 
			{
				if(deltaY < 0) 
				{
					if(mPosition >0)	
					{
						mPosition--;
					}
					else
					{
						mPosition =2;
					}
							
					loadWidgets();
				}
				// An upward swipe advances mPosition, wrapping 2 to 0, without reloading the
				// widgets.
				if (deltaY > 0) 
				{
					if(mPosition	<2)
					{
						mPosition++;
					}
					else
					{
						mPosition =0;
					}
				}
			}
			
		default:
			break;
		}
		// Every touch event is consumed.
		return true;
	}
	
	/**
	 * Back is always consumed, so it never closes the screen by itself; the exit dialog appears
	 * only while RespondClick is true. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keycode,KeyEvent event)
	{
		boolean handled = false;
		if(keycode ==KeyEvent.KEYCODE_BACK)
		{
			
			if(RespondClick)
			{
				loadExitconfirmation(R.string.Exit, R.string.DoYouWantExit);
			}
			handled=true;
		}
		else
		{
			handled=super.onKeyDown(keycode, event);
		}
		return handled ;
	}
	
	/**
	 * Asks before exiting; the later setCancelable(false) overrides the first call, so only Yes or
	 * No closes the dialog.
	 */
	private void loadExitconfirmation(int Title, int Message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() 
		{
			
			public void onClick(DialogInterface dialog, int which) 
			{
				// Yes drops the shared FactoryClass instance; only when getInstance() then returns
				// null are the static fields reset and the screen finished.
				if(FactoryClass.getInstance()!=null)
				{
					FactoryClass.getInstance().setInstance(null);
				}
				if(FactoryClass.getInstance() ==null)
				{
					clearFlags();
					finish();
				}
				dialog.dismiss();
			
				
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener()
		{
			
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Resets the shared selection fields, back-navigation counters and offline flag on
	 * FactoryClass to their default values.
	 */
	protected void clearFlags()
	{
		FactoryClass.mCameraBackFlag =0 ;
		FactoryClass.mSettingsBackFlag =0 ;
		FactoryClass.mHistoryBackFlag=0 ;
		FactoryClass.WhichPropertySelected ="";
		FactoryClass.propertyName="";
		FactoryClass.cameraName = "" ;
		FactoryClass.WhichSubscriptionID =0 ;
		FactoryClass.WhichDeviceSeq=0;
		FactoryClass.isPanelOffline=false;
	}
	/**
	 * Answers the alarm in mActiveAlarms by its AlarmNo on a worker, then holds that worker before
	 * posting 6 on status 200 or 201 and 99 otherwise; exceptions also post 99. The spinner and
	 * the Back lock set by the disarm tap last for that whole time.
	 */
	protected void respondToActiveAlarm()
	{
		Thread RespondUpdate = new Thread()
		{
			public void run()
			{
				try
				{
					
					resposecode = FactoryClass.getInstance().respondToAlarm(true, mActiveAlarms.AlarmNo);
					synchronized (this) 
					{
					        // Nothing notifies this monitor, so the wait runs its full 30000 ms
					        // unless interrupted, which lands in the catch and posts 99.
					        wait(30000);
					}
					if(resposecode !=200 && resposecode !=201)
					{
						mMessageRefresh.sendEmptyMessage(99);
					}
					else
					{
						mMessageRefresh.sendEmptyMessage(6);
					}
				} 
				catch (Exception e) {
					mMessageRefresh.sendEmptyMessage(99);
				}
			}
		};

		RespondUpdate.start();
	}
}
