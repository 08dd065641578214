/*
 * Activity that shows and controls a home alarm panel: arm away, arm home, disarm, siren, and
 * either one smart plug or a link to a plug list, plus an incident view while active alarms exist.
 * Worker threads call FactoryClass for server data and commands, then post integer codes to two
 * main-thread handlers. mMessage takes load and command results, while mMessageRefresh runs the
 * timing loops, the reload cycle and the shared connectivity-failure path (99). A command sets
 * CURRENT_PANEL_MODE and sends the request; once it is accepted, the panel is polled about every 3
 * s until it reports the target state or seven polls have passed. A separate refresh loop reloads
 * the whole screen about every 25 s, and counter fields stop it during commands and pauses.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import be.obnonia.homecontrol.R;

import com.obnonia.model.ActiveAlarms;
import com.obnonia.model.AlarmDevices;
import com.obnonia.model.AlarmPanel;
import com.obnonia.model.DeviceList;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.PropertyZones;
import com.obnonia.model.PutAlarmState;
import com.obnonia.model.SetSmartPlugState;

/**
 * Screen activity; its base class supplies the list support that loadListView (setListAdapter) and
 * onListItemClick use while the camera-selection layout is shown.
 */
public class AlarmScrn extends BaseListActivity 
{
	/**
	 * Context for intents, dialogs, toasts and fonts; set to this in onCreate and again in
	 * resumeActivity.
	 */
	Context mContext;
	
	/**
	 * Main-thread handler for load and command results: 5 and 6 rebuild the alarm or incident
	 * layout, 16 and 18 drive command polling, 59 and 69 report failed commands, and 11, 14, 15
	 * and 17 redraw state. Worker threads post here so that every view change runs on the UI
	 * thread.
	 */
	Handler mMessage;
	/**
	 * Main-thread handler for the timing loops and the reload cycle: 0 draws a finished load, 4
	 * and 6 reload through resumeActivity, 10 and 11 are the refresh and panel ticks, and 99 is
	 * the shared failure path that shows a connectivity toast.
	 */
	Handler mMessageRefresh;

	/**
	 * Target states stored in CURRENT_PANEL_MODE. DISARMED, ARM_AWAY and ARM_HOME are also sent to
	 * PutAlarm and compared with AlarmPanel.PanelStatus; the two plug modes are the only constants
	 * above 5, which is how loadPanelAfter10sec and message 18 choose the plug path.
	 */
	private static final int SIREN_ON		 	= 5;
	private static final int SIREN_OFF 			= 4;
	private static final int ARM_AWAY 			= 1;
	private static final int ARM_HOME 			= 2;
	private static final int DISARMED 			= 0;
	private static final int SMARTPLUG_OFF		= 6;
	private static final int SMARTPLUG_ON 		= 7;
	/**
	 * Sent as the "Mode" extra when MediaPlayerView is opened from the alarm device list.
	 */
	private static final int HISTORY_MODE 		= 1;
	
	/**
	 * Shared load error marker: 0 before a load, 10 after a failure. Message 0 on mMessageRefresh
	 * draws the screen only while it is still 0, so a failed load that still posts 0 draws
	 * nothing.
	 */
	static int mErrorFlag=0;
	/**
	 * Static, so it outlives one screen instance. onResume reloads only when it is already 10;
	 * otherwise it just sets it to 10.
	 */
	public static int mResumeFlag=0;
	
    
    /**
     * Siren state kept across instances: 0 for off and 3 for on. These match the SirenAlarmLength
     * strings "0" and "3" read from the panel and the values loadSirenStatus accepts.
     */
    static int mSirenFlag;
    
    /**
     * Plug channel value for SetSmartPlugState: "0" switches the plug off and "1" switches it on.
     * It is set in the plug click handler just before the request thread starts.
     */
    String ChanelValue="0";
	FactoryClass mFactory;
	RelativeLayout mDimLayout;
	ProgressBar mProgressbar2;
	AlarmPanel mAlarmPanel;
	PropertyZones mPropertyZones;
	ActiveAlarms mActiveAlarms;
	static int mInfoFlag=0;
	PutAlarmState mPutAlarmState;
	SetSmartPlugState mSetSmartPlugState;
    
    RelativeLayout mrvSpinnerLayout;
    /**
     * Status code of the last command request, written by the command threads. 200 and 201 count
     * as accepted; any other code leads to a failure message.
     */
    int resposecode=0;
    int autoRefreshWaitcount=0;
    /**
     * False from respondToActiveAlarm until message 6 or 99 on mMessageRefresh. While it is false,
     * the Settings link does nothing and onBackPressed also finishes the screen.
     */
    boolean RespondClick=true;
    /**
     * Set when Disarm is pressed during an active alarm; message 6 on mMessageRefresh then draws
     * the disarmed state and clears it.
     */
    boolean RespondDIsarm=false;
    
    /**
     * Tick counter of the panel poll wait: 0 to 100 while waiting, 105 asks the loop to stop and
     * 106 means it has stopped. A new wait starts only at 0 or 106, so at most one chain of wait
     * threads runs.
     */
    int mPanelRefreshCount=0;
    /**
     * Event sequence of the incident shown by initActivityVi; empty while the alarm layout is
     * shown. Message 5 takes a non-empty value as the sign that the alarm layout must be inflated
     * again.
     */
    String mEventSeq ="";
    
	DeviceList mDeviceList;
	HistoryAdaptor mHistoryAdaptor;
	
	/**
	 * At 0, resumeActivity shows the full-screen spinner. Message 0 sets it to 1 after a drawn
	 * load, so later periodic reloads stay silent, and onResume closes the screen when it is 3.
	 */
	public static int mbtnRefreshFlag=0;
	/**
	 * Tick counter of the screen refresh loop: 1 to 250 while running, 255 asks the loop to stop,
	 * 256 means stopped and 0 is idle. Commands set 255 so that no reload replaces the screen
	 * while a command is being polled.
	 */
	int mRefreshCount=0;

	/**
	 * Target of the last command, one of the mode constants; the starting value 8 equals none of
	 * them.
	 */
	int CURRENT_PANEL_MODE=8;
	/**
	 * Devices of the active alarm, loaded by loadFromServerVi and listed by HistoryAdaptor;
	 * message 5 clears it before the alarm layout loads.
	 */
	public AlarmDevices mAlarmDevices;
	/**
	 * Number of panel polls made for the current command; message 16 resets it when a command is
	 * accepted.
	 */
	int mPanelRefreshTimes=0;
	static int mRefreshwait2Sec=0;

	Button mBtnDisArm;
	Button mBtnArm;
	Button mBtnHome;
	ToggleButton mbtnSiren;
	ToggleButton mbtnSmartPlug;
	ToggleButton mbtnSmartPlugArrowSiren;
	Button mbtnInfo;
	
	Button mBtnViewIncident;
	ImageView imgRightArrow;
	TextView tvLine1;
	
	TextView mtvHeader;
	TextView mtvSecurity;
	TextView mtvSiren;
	TextView mtvSmartPlug;
	TextView mtvProperty;
	TextView mtvPropertyName;
	TextView mtvAlert;
	TextView mtvDate;
	TextView mtvTime;
	TextView mtvType;
	TextView mtvDateHd;
	TextView mtvTimeHd;
	TextView mtvTypeHd;
	TextView mtvLocation;
	TextView mtvLocationHd;
	TextView mtvSettings;
	
	
	TextView mCheckPanel;
	
	/**
	 * Binds the alarm layout, creates both handlers and then starts the device sequence fetch,
	 * whose message 4 calls resumeActivity for the first data load. The handlers must exist before
	 * that thread starts, because it posts to mMessageRefresh.
	 */
	@SuppressLint("NewApi") @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // Installs ExceptionHandler as the process-wide default for uncaught exceptions, which
        // also covers the worker threads started by this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        
        mContext=this;
        
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The static refresh flag is reset so that the first load shows the spinner.
		mbtnRefreshFlag=0;
		mRefreshCount=0;
		
		setContentView(R.layout.alarmscreen);
		// Looks up views in the layout just set; it must follow setContentView, because
		// findViewById returns null before the layout exists.
		initActivity();

        
		mMessage =new Handler(new Handler.Callback() {
			
			public boolean handleMessage(Message msg) {
				
				
				// Message 5: there are no active alarms, so the alarm layout is bound and the
				// panel loaded; loadFromServer then ends with message 0 or 99 on mMessageRefresh.
				if(msg.what==5){
					try{
						// A non-empty mEventSeq means the incident layout is on screen, so the
						// alarm layout is set again and the marker cleared; otherwise the current
						// alarm layout is reused.
						if(!mEventSeq.equals(""))
						{
							setContentView(R.layout.alarmscreen);
							mEventSeq ="";
						}
						// Clears the device list of the last incident, since this layout shows
						// none.
						mAlarmDevices=null;
						initActivity();
						loadSmartPlugs();
						loadFromServer();
					}
					catch(Exception ex)
					{
						// Any failure while binding or loading hides the spinner and shows a
						// connectivity toast rather than leaving the screen blocked.
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
					}
					
				}
				
				else if(msg.what==6){
					// Message 6: active alarms exist, so the incident layout is bound, filled from
					// mActiveAlarms and loaded through loadFromServerVi.
					try{
						setContentView(R.layout.viewincident);
						
						initActivityVi();
						loadSmartPlugs();
						loadFromServerVi();

					}
					catch(Exception ex)
					{
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
					}
					

				}
				else if(msg.what==11){
				
					// Message 11 redraws the siren toggle from mSirenFlag, unlocks the controls
					// and restarts the refresh loop when it is idle (0) or stopped (256).
					loadSirenStatus(mSirenFlag);
					
					enableControls();
					mProgressbar2.setVisibility(View.INVISIBLE);
					if(mRefreshCount==0 || mRefreshCount==256){
						mRefreshCount=0;
						WaitForRefresh();
					}
				}
				 
				else if(msg.what==14)
				{
					// Message 14: active alarms are answered through respondToActiveAlarm. With no
					// alarms, or no alarm data, the disarmed state is drawn and the refresh loop
					// restarted.
					if(mActiveAlarms!=null)
					{
						if(mActiveAlarms.AlarmLength>0)
						{
					
							respondToActiveAlarm();
						}
						else
						{
							enableControls();
							loadArmState(DISARMED);
							mProgressbar2.setVisibility(View.INVISIBLE);
							if(mRefreshCount==0 || mRefreshCount==256){
								mRefreshCount=0;
								WaitForRefresh();
							}
						}
					}
					else
					{
						enableControls();
						loadArmState(DISARMED);
						mProgressbar2.setVisibility(View.INVISIBLE);
						if(mRefreshCount==0 || mRefreshCount==256){
							mRefreshCount=0;
							WaitForRefresh();
						}
					}
					
				}
				else if (msg.what == 15){
					// Message 15 follows loadPanelStatus and redraws the arm buttons, the siren
					// and the alert text from the reloaded panel.
					updateAlarms();
				}else if(msg.what == 16){
					// Message 16: the server accepted a command. The attempt count restarts; then
					// either the active alarm is answered (disarm during an incident) or a panel
					// poll begins if none is running.
					mPanelRefreshTimes=0;
					if(mActiveAlarms!=null)
					{
						if(mActiveAlarms.AlarmLength>0 && CURRENT_PANEL_MODE ==DISARMED)
						{
							respondToActiveAlarm();
						}
						else
						{
							if(mPanelRefreshCount==0 || mPanelRefreshCount==106 )
							{
								mPanelRefreshCount=0;
								WaitForPanelRefresh();
							}
						}
					}
					else
					{
						if(mPanelRefreshCount==0 || mPanelRefreshCount==106 )
						{
							mPanelRefreshCount=0;
							WaitForPanelRefresh();
						}
					}
				}else if(msg.what == 17)
				{
					// Message 17 only unlocks the controls and restarts the refresh loop when it
					// is idle.
					enableControls();
					mProgressbar2.setVisibility(View.INVISIBLE);
					if(mRefreshCount==0 || mRefreshCount==256){
						mRefreshCount=0;
						WaitForRefresh();
					}
					
				}else if(msg.what==18)
				{
					// Each pass handles one poll result. The command is given up once
					// mPanelRefreshTimes reaches 7, which is about 7 × 3 s ≈ 21 s plus request
					// time. mPanelRefreshTimes is reset by message 16 and here, at 7.
					mPanelRefreshTimes++;
					// Values above 5 are the plug modes. Their result is read from the first
					// zone's PowerStatus in mPropertyZones, not from the panel.
					if(CURRENT_PANEL_MODE >5)
					{
						// SMARTPLUG_OFF is set when channel "0" was sent, and this branch ends the
						// wait once PowerStatus reads "false".
						if(CURRENT_PANEL_MODE==SMARTPLUG_OFF)
						{
							if(mPropertyZones!=null){
								if(mPropertyZones.Zones.get(0).PowerStatus.equals("false"))
								{
									mbtnSmartPlug.setChecked(false);
									enableControls();
									mProgressbar2.setVisibility(View.INVISIBLE);
									if(mRefreshCount==0 || mRefreshCount==256){
										mRefreshCount=0;
										WaitForRefresh();
									}
								}
								else if(mPanelRefreshTimes==7)
								{
									// Seventh poll without the wanted state: the wait ends, and
									// the toggle shows whatever PowerStatus the last poll read.
									mProgressbar2.setVisibility(View.INVISIBLE);
									mPanelRefreshTimes =0;
									if(mPropertyZones!=null){
										if(mPropertyZones.Zones.get(0).PowerStatus.equals("true"))
										{
											mbtnSmartPlug.setChecked(true);
										}
										else{
											mbtnSmartPlug.setChecked(false);
										}
									}
									enableControls();
									if(mRefreshCount==0 || mRefreshCount==256){
										mRefreshCount=0;
										WaitForRefresh();
									}
								}
								else
								{
									// Target not reached yet: the panel tick counter is zeroed and
									// another wait of about 3 s starts, which ends in message 18
									// again.
									mPanelRefreshCount=0;
									WaitForPanelRefresh();
								}
							}else{
								// Missing zone data after a poll goes to the connectivity failure
								// path.
								mMessageRefresh.sendEmptyMessage(99);
							}
						}
						else if(CURRENT_PANEL_MODE==SMARTPLUG_ON)
						{
							if(mPropertyZones!=null){
								// SMARTPLUG_ON succeeds once PowerStatus reads "true"; the rest of
								// this branch mirrors the off branch.
								if(mPropertyZones.Zones.get(0).PowerStatus.equals("true"))
								{
									mProgressbar2.setVisibility(View.INVISIBLE);
									mbtnSmartPlug.setChecked(true);
									enableControls();
									if(mRefreshCount==0 || mRefreshCount==256){
										mRefreshCount=0;
										WaitForRefresh();
									}
								}
								else if(mPanelRefreshTimes==7)
								{
									mProgressbar2.setVisibility(View.INVISIBLE);
									if(mPropertyZones!=null){
										if(mPropertyZones.Zones.get(0).PowerStatus.equals("true"))
										{
											mbtnSmartPlug.setChecked(true);
										}
										else{
											mbtnSmartPlug.setChecked(false);
										}
									}
									mPanelRefreshTimes =0;
									enableControls();
									if(mRefreshCount==0 || mRefreshCount==256){
										mRefreshCount=0;
										WaitForRefresh();
									}
								}
								else
								{
									mPanelRefreshCount=0;
									WaitForPanelRefresh();
								}
							}else{
								mMessageRefresh.sendEmptyMessage(99);
							}
						}
						
					}
					else if(mAlarmPanel!=null){
						
					// Siren off is confirmed by SirenAlarmLength "0". Success also redraws the arm
					// buttons from the same panel reading.
					if(CURRENT_PANEL_MODE==SIREN_OFF)
					{
						if(mAlarmPanel!=null){
							if(mAlarmPanel.SirenAlarmLength.equals("0"))
							{
								mSirenFlag = 0;
								loadSirenStatus(mSirenFlag);
								loadArmState(mAlarmPanel.PanelStatus);
								enableControls();
								mProgressbar2.setVisibility(View.INVISIBLE);
								if(mRefreshCount==0 || mRefreshCount==256){
									mRefreshCount=0;
									WaitForRefresh();
								}
							}
							else if(mPanelRefreshTimes>=7)
									{
										// Seven polls without the siren change end in message 59,
										// which reloads the panel and shows the request-failed
										// dialog.
										mPanelRefreshTimes =0;
										mMessage.sendEmptyMessage(59);
									}
							else
								{
									mPanelRefreshCount=0;
									WaitForPanelRefresh();
								}
						}else{
							mMessageRefresh.sendEmptyMessage(99);
						}
						
					}
					else if(CURRENT_PANEL_MODE==SIREN_ON)
					{
						if(mAlarmPanel!=null){
							// Siren on is confirmed by SirenAlarmLength "3", the same value stored
							// in mSirenFlag.
							if(mAlarmPanel.SirenAlarmLength.equals("3"))
							{
								mSirenFlag = 3;
								loadSirenStatus(mSirenFlag);
								loadArmState(mAlarmPanel.PanelStatus);
								enableControls();
								mProgressbar2.setVisibility(View.INVISIBLE);
								if(mRefreshCount==0 || mRefreshCount==256){
									mRefreshCount=0;
									WaitForRefresh();
								}
							}
							else if(mPanelRefreshTimes ==7)
								{
									mPanelRefreshTimes =0;
									mMessage.sendEmptyMessage(59);
								}
							else
							{	
								mPanelRefreshCount=0;
								
								WaitForPanelRefresh();
							}
						}else{
							mMessageRefresh.sendEmptyMessage(99);
						}
					}
						else if(mAlarmPanel.PanelStatus==CURRENT_PANEL_MODE)
					{
						// Arm or disarm command confirmed: the panel reports the mode that was
						// sent.
						enableControls();
						loadArmState(CURRENT_PANEL_MODE);
						mProgressbar2.setVisibility(View.INVISIBLE);
						if(mRefreshCount==0 || mRefreshCount==256){
							mRefreshCount=0;
							WaitForRefresh();
						}
					}
					else if(mPanelRefreshTimes ==7)
					{
						// Seventh poll with a different PanelStatus: the command is reported as
						// failed through message 59.
						mPanelRefreshTimes =0;
						mMessage.sendEmptyMessage(59);
					}
					else
					{
						mPanelRefreshCount=0;
						WaitForPanelRefresh();
					}
					}else{
						// No panel data at all after a poll goes to the connectivity failure path.
						mMessageRefresh.sendEmptyMessage(99);
					}
				}
				else if(msg.what==59)
{
					// Message 59: a command was refused, threw, or did not take effect within
					// seven polls. The panel is reloaded in the background, ending in message 15,
					// while a dialog informs the user; the controls stay locked until the dialog's
					// Close button is pressed.
					loadPanelStatus();
					mProgressbar2.setVisibility(View.INVISIBLE);
					// The dialog title depends on FactoryClass.isPanelOffline; the message is the
					// same request-failed text in both cases.
					if(FactoryClass.isPanelOffline)
						loadAlertMessage(getResources().getString(R.string.PanelIsOffline), getResources().getString(R.string.ReqstCantProcss));
					else
						loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.ReqstCantProcss));
					
				}
				else if(msg.what==69)
				{
					// Message 69: the plug request failed or threw. The controls are unlocked and
					// a dialog is shown at once.
					enableControls();
					mProgressbar2.setVisibility(View.INVISIBLE);
					
					
					loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.ReqstCantProcss));
				
					// The click already flipped the toggle, so it is flipped back to match the
					// plug, which did not switch.
					if(mbtnSmartPlug.isChecked())
					{
						mbtnSmartPlug.setChecked(false);
					}
					else{
						mbtnSmartPlug.setChecked(true);
					}
					// The stored status, switched when the command was sent, goes back with the toggle.
					mPropertyZones.Zones.get(0).setLocalToggleStatus(String.valueOf(mbtnSmartPlug.isChecked()));
					mbtnSmartPlug.setEnabled(true);
					mbtnSmartPlug.setClickable(true);
					mProgressbar2.setVisibility(View.INVISIBLE);

				}
				
				// Returning false lets Handler.handleMessage run as well; the plain Handler used
				// here does nothing there.
				return false;
			}
		});
		
		// Refresh handler, also on the UI thread. Codes 10 and 11 come from the wait threads of
		// WaitForRefresh and WaitForPanelRefresh, and each tick decides whether to wait again, act
		// or stop.
		mMessageRefresh =new Handler(new Handler.Callback() {
			
			public boolean handleMessage(Message msg) {
				
				
				if(msg.what==0)
				{
					// loadFromServer and loadFromServerVi post 0 even after catching an error;
					// mErrorFlag 10 then prevents drawing stale or missing data.
					if(mErrorFlag==0)
					{
						// From here on, resumeActivity reloads without the full-screen spinner.
						mbtnRefreshFlag=1;
						updateAlarms();
						updateIncidentButton();
						enableControls();
						// disablePanelControls must follow enableControls: for an offline panel it
						// locks the arm, siren and plug controls again and clears the arm
						// highlight.
						if(mAlarmPanel.IsPanelOffline)
							disablePanelControls();
						mProgressbar2.clearAnimation();
						mProgressbar2.setVisibility(View.INVISIBLE);
						mrvSpinnerLayout.setVisibility(View.GONE);
						// Starts the periodic refresh only when no loop is running, so only one
						// chain of wait threads exists at a time.
						if(mRefreshCount==0 || mRefreshCount==256){
							mRefreshCount=0;
							WaitForRefresh();
						}
					}
				}
				else if(msg.what==4)
				{
					// Message 4 follows the device sequence fetch started in onCreate and begins
					// the first load.
					resumeActivity();
				}
				else if(msg.what==6)
				{
					// Message 6 follows a successful respondToActiveAlarm.
					if(RespondDIsarm)
					{
						enableControls();
						loadArmState(DISARMED);
						RespondDIsarm =false;
						if(mRefreshCount==0 || mRefreshCount==256){
							mRefreshCount=0;
							WaitForRefresh();
						}
					}
					// resumeActivity reloads the active alarms and chooses the alarm or incident
					// layout again; then RespondClick and the View incident button are released.
					resumeActivity();
					RespondClick=true;
					mBtnViewIncident.setEnabled(true);
					mBtnViewIncident.setClickable(true);
					enableControls();
					mrvSpinnerLayout.setVisibility(View.GONE);
				}
				else if(msg.what==10)
				{
					// 255 marks a stop request for the refresh loop; 256 means it has stopped. A
					// closed screen's loop stops too: onPause skips the stop request at 0, when a
					// load in flight may start the loop after the screen has gone.
					if(isFinishing())
						mRefreshCount=256;
					// Worked count: from 0 the loop makes 250 increments and one more tick at 250,
					// so 251 waits of 100 ms pass, about 25 s plus handler delay, before
					// resumeActivity reloads the screen.
					if(mRefreshCount<250){
						mRefreshCount++;
						WaitForRefresh();
					}
					else if(mRefreshCount==250){
						// The counter returns to 0 before the reload so that message 0 of that
						// reload can start the next loop.
						mRefreshCount =0;
						resumeActivity();
					}
					else if(mRefreshCount==255){
						mRefreshCount=256;
					}
					
					
				}
				else if(msg.what==11)
				{
					// 105 marks a stop request for the panel loop; 106 means it has stopped
					if(mPanelRefreshCount<100){
						mPanelRefreshCount++;
						WaitForPanelRefresh();
					}
					else if(mPanelRefreshCount==100){
						// Worked count: the first wait plus one wait for each tick from 0 to 99
						// give about 101 × 30 ms ≈ 3 s before the panel is read again.
						mPanelRefreshCount=0;
						loadPanelAfter10sec();
					}
					else if(mPanelRefreshCount==105){
						mPanelRefreshCount=106;
					}
					
					
				}
				
					
				else if(msg.what==99)
				{
					// Message 99, the shared failure path: the response lock is lifted, the
					// spinners are hidden and the controls unlocked before the connectivity toast
					// appears.
					RespondClick=true;
					mProgressbar2.clearAnimation();
					mProgressbar2.setVisibility(View.INVISIBLE);
					enableControls();
					mrvSpinnerLayout.setVisibility(View.GONE);
					
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
					
				}
				return false;
			}
		});
		getBasicAccountDtailAndContinue();
	}
	
	/**
	 * Fetches the device sequence on a worker thread. Success posts 4 so that resumeActivity runs
	 * on the UI thread; failure posts 99.
	 */
	private void getBasicAccountDtailAndContinue(){
		
		Thread tPanelSeq =new Thread() {
			
			public void run() {
				try{
					FactoryClass.getInstance().getDeviceSeq(true);
					mMessageRefresh.sendEmptyMessage(4);
					
				}
				catch(Exception ex){
					mMessageRefresh.sendEmptyMessage(99);
				}
			};
		};
		tPanelSeq.start();
	}
	
	
	/**
	 * Reads the panel on a worker thread into mAlarmPanel and posts nothing on success. A null
	 * panel or an exception sets mErrorFlag to 10 and posts 99.
	 */
	protected void checkPanelState() {
		mErrorFlag=0;
		Thread tCheckPanelState =new Thread() {
			
			public void run() {
				mFactory=FactoryClass.getInstance();
				try{
					if(mFactory!=null)
					{
						AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
						if(tempAlarmPanel!=null)
						{
							mAlarmPanel =tempAlarmPanel;   
						}
						else
						{
						  mErrorFlag=10;
						  mMessageRefresh.sendEmptyMessage(99);
						}
					}
							
				}
				catch(Exception ex){
					mErrorFlag=10;
					mMessageRefresh.sendEmptyMessage(99);
				}
			};
		};
		tCheckPanelState.start();
	}
	
	/**
	 * One panel poll for the current command: it reads the zones for plug modes (above 5) or the
	 * panel otherwise, and keeps the old object when the server returns null. It posts 18 in every
	 * case so that message 18 can judge the result.
	 */
	protected void loadPanelAfter10sec() {
		
		Thread panelUpdate =new Thread() {
			
			
			public void run() {
				try{
					mFactory=FactoryClass.getInstance();
					if(CURRENT_PANEL_MODE>5)
					{
						PropertyZones mtempPropertyZones = mFactory.getPropertyZones(true,FactoryClass.PanelDeviceSeqId,false);
						if(mtempPropertyZones!=null)
						{
							mPropertyZones=mtempPropertyZones;
						}
						
					}
					else
					{
						AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
						if(tempAlarmPanel!=null)
						{
							mAlarmPanel =tempAlarmPanel;
						}
					}
				}
				catch(Exception ex){
					mMessageRefresh.sendEmptyMessage(99);
				}
					// Message 18 follows even after a failure, so the failed attempt still counts
					// as one poll.
					mMessage.sendEmptyMessage(18);
			};
		};
		panelUpdate.start();
	}

	/**
	 * Sets the single plug toggle from the first zone's PowerStatus; any value other than "true"
	 * shows the plug as off.
	 */
	protected void updateSmartPlugSatus() {
	
			    if(mPropertyZones.Zones.get(0).PowerStatus.equals("true"))
	    		{
	    			mbtnSmartPlug.setChecked(true);
	    		}
	    		else{
	    			mbtnSmartPlug.setChecked(false);
	    		}
		
	}
	/**
	 * Chooses the plug row from the zone count. One zone shows an inline toggle; several zones
	 * show the SmartPlugs label with an arrow that opens SmartPlugScrn; no zones, or no zone data,
	 * hide the row. FactoryClass.misSmartPlugVisible records whether the row is shown.
	 */
	protected void loadSmartPlugs() {
		
		if(mPropertyZones!=null&&mPropertyZones.Zones.size()!=0){
			if(mPropertyZones.Zones.size()==1){
		       	FactoryClass.misSmartPlugVisible=true;
		       	mtvSmartPlug.setVisibility(View.VISIBLE);
				mbtnSmartPlug.setVisibility(View.VISIBLE);
				imgRightArrow.setVisibility(View.GONE);
				tvLine1.setVisibility(View.VISIBLE);
				mtvSmartPlug.setText(getResources().getString(R.string.SmartPlug));
		    	 updateSmartPlugSatus();
			}
			else
			{
				FactoryClass.misSmartPlugVisible=true;
				mtvSmartPlug.setText(getResources().getString(R.string.SmartPlugs));
				mbtnSmartPlug.setVisibility(View.GONE);
				mtvSmartPlug.setVisibility(View.VISIBLE);
				imgRightArrow.setVisibility(View.VISIBLE);
				tvLine1.setVisibility(View.VISIBLE);
			}
		}
		else{
			FactoryClass.misSmartPlugVisible=false;
			mtvSmartPlug.setVisibility(View.GONE);
			mbtnSmartPlug.setVisibility(View.GONE);
			imgRightArrow.setVisibility(View.GONE);
			tvLine1.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the panel on a worker thread after a failed command, then posts 15 for updateAlarms.
	 * It does so after an exception too, which also posts 99.
	 */
	protected void loadPanelStatus() {
		
		
		Thread panelUpdate =new Thread() {
			
			
			public void run() {
				try{
					// Uses the mFactory field set by earlier loads rather than calling
					// getInstance.
					AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
					if(tempAlarmPanel!=null)
					{
						mAlarmPanel =tempAlarmPanel;
					}
				}
				catch(Exception ex){
					mMessageRefresh.sendEmptyMessage(99);
				}
					mMessage.sendEmptyMessage(15);
			};
		};
		panelUpdate.start();
		
	}
	
	/**
	 * One 30 ms wait on a worker thread, followed by message 11; the tick handler chains these
	 * waits until its counter reaches 100.
	 */
	protected void WaitForPanelRefresh() {
		Thread t =new Thread() {
			
			public void run() {
				try {
					// wait needs the lock of the object it is called on, here the thread itself;
					// without synchronized it throws IllegalMonitorStateException.
					synchronized (this) {
						wait(30);
					}
				} catch (InterruptedException e) {
					// An interrupt reports a failure, but the tick is still posted, so the loop
					// keeps running.
					mMessageRefresh.sendEmptyMessage(99);
				}
					mMessageRefresh.sendEmptyMessage(11);

			};
		};
	t.start();
	}
	
	/**
	 * One 100 ms wait followed by message 10; the refresh tick chains these waits until its
	 * counter reaches 250.
	 */
	protected void WaitForRefresh() {
		Thread t =new Thread() {
			
			public void run() {
				try {
					synchronized (this) {
						wait(100);
					}
				} catch (InterruptedException e) {
					mMessageRefresh.sendEmptyMessage(99);
				}
					mMessageRefresh.sendEmptyMessage(10);

			};
		};
	t.start();
	}
	
	/**
	 * Shows the spinner and reloads mAlarmPanel on a worker thread, then posts 22 to
	 * mMessageRefresh.
	 */
	protected void callPanelStatus() {
		mrvSpinnerLayout.setVisibility(View.VISIBLE);
		
		Thread panelUpdate =new Thread() {
			
			
			public void run() {
				try{
					AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
					if(tempAlarmPanel!=null)
					{
						mAlarmPanel =tempAlarmPanel;
					}
					
				}
				catch(Exception ex){
					mMessageRefresh.sendEmptyMessage(99);
				}
					mMessageRefresh.sendEmptyMessage(22);
			};
		};
		panelUpdate.start();
	}

	/**
	 * Handles Back itself. With mAlarmBackFlag 1 or 3, a fresh AlarmScrn starts, this one closes
	 * and false is returned. With 0 the screen closes and the key is consumed; any other value
	 * consumes the key and stays. IsHomeFlag is cleared first, so the following onPause does not
	 * call finish again.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {  
		if (keycode==KeyEvent.KEYCODE_BACK){
			FactoryClass.IsHomeFlag = false;
			if(FactoryClass.mAlarmBackFlag==3)
			{
				FactoryClass.mAlarmBackFlag=0;
				FactoryClass.ManualMainActivityAccess = 2;
				FactoryClass.ManualMainActivityAccess = 1;
				Intent intent=new Intent(mContext, AlarmScrn.class);
				startActivity(intent);
				finish();
				return false;
			}
			else if(FactoryClass.mAlarmBackFlag==1)
			{
				FactoryClass.mAlarmBackFlag=0;
				FactoryClass.ManualMainActivityAccess = 2;
				FactoryClass.ManualMainActivityAccess = 1;
				Intent intent=new Intent(mContext, AlarmScrn.class);
				startActivity(intent);
				finish();
				return false;
			}
			else if(FactoryClass.mAlarmBackFlag==0)
			{
				finish();
				return true;
			}
			else
			{
				return true;
			}
		}
		return super.onKeyDown(keycode, event);  
	}
	/**
	 * Drops any message with code 0 still queued on either handler.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessage.removeMessages(0);
		mMessageRefresh.removeMessages(0);
	}
	
	/**
	 * Asks running loops to stop. A refresh loop in 1 to 255 is set to 255; the panel counter is
	 * set to 105 in every case, and onResume turns it back to 0.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		 if(mRefreshCount>0 && mRefreshCount<256)
		{
			mRefreshCount=255;
		}
		 mPanelRefreshCount = 105;
		// When IsHomeFlag is still set from onResume, a pause also closes the screen.
		if(FactoryClass.IsHomeFlag)
			finish();
	}
	
	/**
	 * Resumes or closes the screen based on shared FactoryClass flags. If IsHomeFlag is already
	 * set at resume, the screen closes; otherwise the flag is set. Returning from help (mHelpFlag
	 * 1) only restarts the refresh loop, a spinner flag of 10 is just cleared, and any other
	 * resume reloads through resumeActivity once mResumeFlag is 10.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(FactoryClass.IsHomeFlag)
		{
			finish();
		}
		else
		{
			FactoryClass.IsHomeFlag=true;
			mFactory=FactoryClass.getInstance();
			// A panel loop stopped by onPause is marked idle again so that the next command can
			// start one.
			if(mPanelRefreshCount== 106 || mPanelRefreshCount== 105)
			{
				mPanelRefreshCount=0;
			}
			// mbtnRefreshFlag 3 or a missing factory instance closes the screen instead of
			// loading.
			if(mbtnRefreshFlag==3 || mFactory==null)
				finish();
			else
			{
				// Back from the help screen opened by the Info button: there is no reload; only
				// the refresh loop and the Info button come back.
				if(FactoryClass.mHelpFlag==1){
					
						
						if(mRefreshCount==0 || mRefreshCount==256){
							mRefreshCount=0;
							WaitForRefresh();
						}
					mbtnInfo.setEnabled(true);
					FactoryClass.mHelpFlag=0;
				}
				else if(FactoryClass.mSpinnerFlag==10)
				{
					FactoryClass.mSpinnerFlag=0;
				}
				else
				{
					// While mResumeFlag is not 10, this resume only sets it, because onCreate's
					// own fetch already leads to resumeActivity. Later resumes reset
					// mbtnRefreshFlag to 0 so that the reload shows the spinner.
					if(mResumeFlag==10)
					{
						mbtnRefreshFlag =0;
						resumeActivity();
					}
					else
					{
						mResumeFlag=10;
					}
				}
			}
		}
	}
	/**
	 * Reload entry point for the first load, the refresh loop, returning to the screen and the end
	 * of an alarm response. Widgets are locked first. The account then selects one of three paths:
	 * a no-service notice, the camera-selection list, or a worker thread that reads active alarms
	 * and plug zones and posts 5 or 6 to mMessage.
	 */
	private void resumeActivity() {
		mContext =this;
		disablewidgets();
		if(FactoryClass.SecuritySubID==0)
		{
			mDimLayout=(RelativeLayout)findViewById(R.id.dimAlarmlayout);
			mDimLayout.setVisibility(View.VISIBLE);
			mbtnInfo = (Button)findViewById(R.id.btnInfo);
			
			Typeface Regular	= UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
			
			mbtnInfo.setTypeface(Regular);
			mbtnInfo.setEnabled(false);
			loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.NoSecurityService));
			
		}
		else
		{
			FactoryClass.WhichSubscriptionID = FactoryClass.SecuritySubID;
		// mAlarmBackFlag 1 shows the camera-selection layout, with a list built from
		// mAlarmDevices, instead of the alarm screen.
		if(FactoryClass.mAlarmBackFlag==1)
		{
			setContentView(R.layout.pircameraselect);
			loadListView();
		}
		else
		{
			// The full-screen spinner appears only for a load the user waits for; periodic reloads
			// after the first drawn load leave it hidden.
			if(mbtnRefreshFlag==0)
			{
				mrvSpinnerLayout =(RelativeLayout)findViewById(R.id.LayoutSpinner);
				mrvSpinnerLayout.setVisibility(View.VISIBLE);
			}
			
		Thread activeAlarmThread=new Thread(){
			
			public void run() {
				mFactory=FactoryClass.getInstance();
				try{
					// Both reads finish before any message is posted, so handlers 5 and 6 see the
					// new alarms and zones. A null zone result keeps the previous zones.
					ActiveAlarms tempActiveAlarms = FactoryClass.getInstance().getActiveAlarm(true,0);
					PropertyZones mtempPropertyZones = mFactory.getPropertyZones(true,FactoryClass.PanelDeviceSeqId,false);
					if(mtempPropertyZones!=null)
					{
						mPropertyZones=mtempPropertyZones;
					}
					
					if(tempActiveAlarms!=null)
					{
						mActiveAlarms =tempActiveAlarms;
						// Any active alarm selects the incident layout (6); none selects the alarm
						// layout (5).
						if(mActiveAlarms.AlarmLength >0)
						{
							mMessage.sendEmptyMessage(6); 
						}
						else
						{
							mMessage.sendEmptyMessage(5); 
						}
					}
					else
					{
						// A null alarm result goes to the failure path, and mActiveAlarms keeps
						// its old value.
						mMessageRefresh.sendEmptyMessage(99);
					}
				}
				catch(Exception ex){
					mMessageRefresh.sendEmptyMessage(99);
				}
				
				
			};
		};
		activeAlarmThread.start();
		}
		}
	}
	/**
	 * Adapter over mAlarmDevices for the camera-selection list.
	 */
	private void loadListView()
	{
				mHistoryAdaptor=new HistoryAdaptor(this);
				setListAdapter(mHistoryAdaptor);	
	}
	
	/**
	 * Incident-layout load on a worker thread: it reads the devices of the active alarm, then the
	 * panel, and posts 0 for drawing. AlarmNo "0" stops with a failure before any request.
	 */
	private void loadFromServerVi() {
		mErrorFlag=0;
		Thread t =new Thread() {
			
			public void run() {
				mFactory=FactoryClass.getInstance();
				try{
					// An alarm number of "0" is treated as having no devices to fetch.
					if(mActiveAlarms.AlarmNo.equals("0"))
					{
						mErrorFlag=10;
						mMessageRefresh.sendEmptyMessage(99);
						return;
					}
					AlarmDevices mtempAlarmDevices = FactoryClass.getInstance().getAlarmDevices(true,mActiveAlarms.AlarmNo);
					if(mtempAlarmDevices!=null)
					{
						mAlarmDevices = mtempAlarmDevices;
					} 
				}
				catch(Exception ex){
					mErrorFlag=10;
					mMessageRefresh.sendEmptyMessage(99);
				}
				// The panel is read even when the device read failed; mErrorFlag is still 10 in
				// that case, so message 0 draws nothing.
				try{
					

					if(mFactory==null )
					{
						return;
					}
					AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
					if(tempAlarmPanel==null)
					{
						mErrorFlag=10;
						mMessageRefresh.sendEmptyMessage(99);
						return;
					}
					mAlarmPanel =tempAlarmPanel;   
						
					}
				catch(Exception ex){
					mErrorFlag=10;
					mMessageRefresh.sendEmptyMessage(99);
				}
					// Posted after both reads, including when the panel read threw; mErrorFlag
					// decides whether message 0 draws.
					mMessageRefresh.sendEmptyMessage(0);
				
			};
		};
		t.start();
	}
	
	/**
	 * Alarm-layout load: reads the panel on a worker thread into mAlarmPanel and posts 0. A null
	 * panel posts only 99; a missing factory posts nothing.
	 */
	private void loadFromServer() {
		mErrorFlag=0;
		
		Thread t =new Thread() {
			
			public void run() {
				mFactory=FactoryClass.getInstance();
				try{
					if(mFactory==null)
					{
						return;
					}
					AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
					if(tempAlarmPanel==null)
					{
						mErrorFlag=10;
						mMessageRefresh.sendEmptyMessage(99);
						return;
					}
					mAlarmPanel =tempAlarmPanel;   
						
					}
				catch(Exception ex){
					mErrorFlag=10;
					mMessageRefresh.sendEmptyMessage(99);
				}
					// Reached both after success and after an exception; after an exception,
					// mErrorFlag 10 keeps message 0 from drawing.
					mMessageRefresh.sendEmptyMessage(0);
				
			};
		};
		t.start();
	}
	
	/**
	 * Binds the incident layout: the same controls as initActivity plus the incident fields and
	 * the View incident button, filled from mActiveAlarms. It must run right after
	 * setContentView(R.layout.viewincident).
	 */
	@SuppressLint("NewApi") 
	private void initActivityVi() {
    		
			mtvSecurity			=(TextView)findViewById(R.id.tvsecurity);
			mtvProperty			=(TextView)findViewById(R.id.tvPropertyHd);
			mtvSiren			=(TextView)findViewById(R.id.tvSiren);
			mBtnDisArm			=(Button)findViewById(R.id.btnDisarm);
			mBtnArm				=(Button)findViewById(R.id.btnArmed);
			mBtnHome			=(Button)findViewById(R.id.btnHome);
			mbtnSiren			=(ToggleButton)findViewById(R.id.btnSiren);
			mtvPropertyName		=(TextView)findViewById(R.id.tvPropertyName);
			mtvDate				=(TextView)findViewById(R.id.tvDate);
			mtvTime				=(TextView)findViewById(R.id.tvTime);
			mtvType				=(TextView)findViewById(R.id.tvType);
			mtvDateHd				=(TextView)findViewById(R.id.tvDateHd);
			mtvTimeHd			=(TextView)findViewById(R.id.tvTimeHd);
			mtvTypeHd				=(TextView)findViewById(R.id.tvTypeHd);
			mtvLocation			=(TextView)findViewById(R.id.tvLocation);
			mtvLocationHd		=(TextView)findViewById(R.id.tvLocationHd);
			mBtnViewIncident	=(Button)findViewById(R.id.btnViewIncident);
			mtvAlert			=(TextView)findViewById(R.id.tvAlert);
			mbtnInfo			=(Button)findViewById(R.id.btnInfo);
			mProgressbar2		=(ProgressBar)findViewById(R.id.progressbar2);
			// The small progress bar shows until message 0 or a failure hides it; the full-screen
			// spinner starts hidden.
			mProgressbar2.setVisibility(View.VISIBLE);
			mtvSmartPlug		=(TextView)findViewById(R.id.tvSmartPlug);
			mCheckPanel			=(TextView)findViewById(R.id.tvPanelStatus);
			mrvSpinnerLayout 	= (RelativeLayout)findViewById(R.id.LayoutSpinner);
			mrvSpinnerLayout.setVisibility(View.INVISIBLE);
			mbtnSmartPlug 		=(ToggleButton)findViewById(R.id.btnSmartPlug);
			mbtnSmartPlugArrowSiren =(ToggleButton)findViewById(R.id.toggle_arrow);
			imgRightArrow		=(ImageView)findViewById(R.id.imgRightArrow);
			tvLine1				=(TextView)findViewById(R.id.tvLine1);	
			mtvSettings			=(TextView)findViewById(R.id.txt_settings);
			Typeface Bold	= UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
			Typeface Light	= UIControls.getTypeface(mContext,"fonts/ProximusLight.otf");
			Typeface Regular	= UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
			
			mtvSecurity.setTypeface(Bold);
			
			mtvProperty.setTypeface(Bold);
			mtvSiren.setTypeface(Regular);
			mBtnDisArm.setTypeface(Regular);
			mBtnArm.setTypeface(Regular);
			mBtnHome.setTypeface(Regular);
			mbtnSiren.setTypeface(Regular);
			mtvPropertyName.setTypeface(Bold);
			mtvDate.setTypeface(Regular);
			mtvTime.setTypeface(Regular);
			mtvType.setTypeface(Regular);
			mtvDateHd.setTypeface(Regular);
			mtvTimeHd.setTypeface(Regular);
			mtvTypeHd.setTypeface(Regular);
			mtvLocation.setTypeface(Regular);
			mtvLocationHd.setTypeface(Regular);
			mBtnViewIncident.setTypeface(Regular);
			mtvAlert.setTypeface(Light);
			mbtnInfo.setTypeface(Regular);
			mtvSmartPlug.setTypeface(Regular);
			mCheckPanel.setTypeface(Regular);
			mbtnSmartPlug.setTypeface(Regular);
			mbtnSmartPlugArrowSiren.setTypeface(Regular);
			
			mtvLocationHd.setText(getResources().getString(R.string.Location).toUpperCase());

			mtvSettings.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Settings opens only while no alarm response is running.
					if(RespondClick){
						Intent intentSettings = new Intent(AlarmScrn.this,SettingsScrn.class);
						intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intentSettings);
					}
				}
			});
			
			// Date, time and type come from the alarm record, with type and zone text passed
			// through getLocalisedString; mEventSeq marks the incident layout as shown.
			if(mActiveAlarms!=null)
			{
				mtvDate.setText(FactoryClass.getdateFromTSSpace(mActiveAlarms.EventDateTime));
				mtvTime.setText(FactoryClass.getTimefromStamp(mActiveAlarms.EventDateTime));
				mtvType.setText(getLocalisedString(mActiveAlarms.SiaDescription));
				mtvLocation.setText(getLocalisedString(mActiveAlarms.AlarmZoneDescription).toString().toUpperCase());
				mEventSeq =mActiveAlarms.EventSeq;
			}
			

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int Width = metrics.widthPixels;
			
			// On screens not 480 px wide, the three arm buttons share seven eighths of the width
			// equally: at 720 px, 720/8 = 90 and (720 − 90)/3 = 210 px each. At 480 px the
			// layout's own widths stay.
			if(Width !=480){
				ViewGroup.LayoutParams params = mBtnArm.getLayoutParams();
				params.width  = ((Width- Width/8)) / 3;
				mBtnArm.setLayoutParams(params);
				
				params = mBtnDisArm.getLayoutParams();
				params.width  = ((Width- Width/8)) / 3;
				mBtnDisArm.setLayoutParams(params);
				
				params = mBtnHome.getLayoutParams();
				params.width  = ((Width- Width/8)) / 3;
				mBtnHome.setLayoutParams(params);
			}
			// Listeners are attached after all views are bound, because they refer to these
			// fields.
			onButtonClick();
					
			
			
			mBtnViewIncident.setOnClickListener(new View.OnClickListener() {	
				
				public void onClick(View v) {
					// The View incident button answers the alarm directly; the spinner stays up
					// until message 6 or 99 arrives on mMessageRefresh.
					mrvSpinnerLayout.setVisibility(View.VISIBLE);
					respondToActiveAlarm();
				}
			});
			
			mbtnInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					// mHelpFlag 1 makes the next onResume skip the reload and re-enable Info.
					FactoryClass.mHelpFlag=1;
					mbtnInfo.setEnabled(false);
					Intent intent=new Intent(mContext, HViewIncidentSrn.class);
					startActivity(intent);
				}
			});
	}
	
	
	


	/**
	 * Colors the property name and, while alarms are active, shows and enables the View incident
	 * button; any failure goes to message 99.
	 */
	private void updateIncidentButton() {
		try{
			if(mActiveAlarms!=null)
			{
				if(mActiveAlarms.AlarmLength>0)
				{
					mtvPropertyName.setTextColor(getResources().getColor(R.drawable.proximuscolor_drable));
					mBtnViewIncident.setEnabled(true);
					mBtnViewIncident.setVisibility(View.VISIBLE);
				}
				else if(mActiveAlarms.AlarmLength==0)
				{
					mtvPropertyName.setTextColor(getResources().getColor(R.drawable.proximuscolor_drable));
				}
			}
		}
		catch(Exception ex){
			mMessageRefresh.sendEmptyMessage(99);
		}
	}

	/**
	 * Opens MediaPlayerView for a row of the camera-selection list. The row index also selects the
	 * device ID and recorded image number from alarmDeviceListList, the same list HistoryAdaptor
	 * draws.
	 */
	private void loadCorrespondingMedia(int position) {
		Intent intent =new Intent(mContext,MediaPlayerView.class);
		intent.putExtra("position", position);
		intent.putExtra("Mode", HISTORY_MODE);
		intent.putExtra("DeviceSeq", mAlarmDevices.alarmDeviceListList.get(position).DeviceID);
		intent.putExtra("ImageNo", mAlarmDevices.alarmDeviceListList.get(position).RecordedImageNo);
		startActivity(intent);
	}

	/**
	 * Binds the alarm layout and its listeners. It is called after
	 * setContentView(R.layout.alarmscreen) in both onCreate and message 5, because the views must
	 * be looked up again after every layout change.
	 */
	@SuppressLint("NewApi")
	private void initActivity() {
		
			mtvProperty			=(TextView)findViewById(R.id.tvPropertyHd);
			mtvSecurity			=(TextView)findViewById(R.id.tvsecurity);
			mBtnDisArm			=(Button)findViewById(R.id.btnDisarm);
			mBtnArm				=(Button)findViewById(R.id.btnArmed);
			mBtnHome			=(Button)findViewById(R.id.btnHome);
			mtvSiren			=(TextView)findViewById(R.id.tvSiren);
			mbtnSiren			=(ToggleButton)findViewById(R.id.btnSiren);
			mtvPropertyName		=(TextView)findViewById(R.id.tvPropertyName);
			mtvAlert			=(TextView)findViewById(R.id.tvAlert);
			mbtnInfo			=(Button)findViewById(R.id.btnInfo);
			mCheckPanel			=(TextView)findViewById(R.id.tvPanelStatus);
			mrvSpinnerLayout 	= (RelativeLayout)findViewById(R.id.LayoutSpinner);
			// The full-screen spinner starts hidden; resumeActivity shows it when needed.
			mrvSpinnerLayout.setVisibility(View.INVISIBLE);
		
			mtvSmartPlug		=(TextView)findViewById(R.id.tvSmartPlug);
			mbtnSmartPlug 		=(ToggleButton)findViewById(R.id.btnSmartPlug);
			mtvSettings			=(TextView)findViewById(R.id.txt_settings);
			
			imgRightArrow		=(ImageView)findViewById(R.id.imgRightArrow);
			
			mProgressbar2		=(ProgressBar)findViewById(R.id.progressbar2);
			mProgressbar2.setVisibility(View.VISIBLE);
			
			tvLine1				=(TextView)findViewById(R.id.tvLine1);
			// A font that fails to load only loses its styling; binding continues.
			try{
			Typeface Bold	= UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
			Typeface Light	= UIControls.getTypeface(mContext,"fonts/ProximusLight.otf");
			Typeface Regular	= UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
			
			mtvSecurity.setTypeface(Bold);
			mtvProperty.setTypeface(Bold);
			mtvPropertyName.setTypeface(Bold);
			mtvAlert.setTypeface(Light);
			mBtnHome.setTypeface(Bold);
			mBtnDisArm.setTypeface(Bold);
			mBtnArm.setTypeface(Bold);
			mtvSiren.setTypeface(Regular);
			mCheckPanel.setTypeface(Regular);
			mbtnSiren.setTypeface(Regular);
			mtvSmartPlug.setTypeface(Regular);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int Width = metrics.widthPixels;
			
			// Same sizing as in initActivityVi: at 1080 px, 1080/8 = 135 and (1080 − 135)/3 = 315
			// px per button.
			if(Width !=480){
				ViewGroup.LayoutParams params = mBtnArm.getLayoutParams();
				params.width  = ((Width- Width/8)) / 3;
				mBtnArm.setLayoutParams(params);
				
				params = mBtnDisArm.getLayoutParams();
				params.width  = ((Width- Width/8)) / 3;
				mBtnDisArm.setLayoutParams(params);
				
				params = mBtnHome.getLayoutParams();
				params.width  = ((Width- Width/8)) / 3;
				mBtnHome.setLayoutParams(params);
			}
			
			onButtonClick();
			
			mtvSettings.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(RespondClick){
						Intent intentSettings = new Intent(AlarmScrn.this,SettingsScrn.class);
						intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intentSettings);
					}
				}
			});
			
			mbtnInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					// Opens the alarm help screen; see onResume for the mHelpFlag 1 return path.
					FactoryClass.mHelpFlag=1;
					mbtnInfo.setEnabled(false);
					Intent intent=new Intent(mContext, HAlarmSrn.class);
					startActivity(intent);
				}
			});

	}
	/**
	 * Attaches click listeners to the panel controls. Each command locks the controls, stops the
	 * refresh loop, sets CURRENT_PANEL_MODE and sends the request on a worker thread. A 200 or 201
	 * posts 16 to start polling; anything else posts 59, or 69 for the plug.
	 */
	public void onButtonClick(){
		
			mbtnSiren.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					mProgressbar2.setVisibility(View.VISIBLE);
					disableControls();
					if(mbtnSiren.isChecked()){
					
						mbtnSiren.setEnabled(false);
						mbtnSiren.setClickable(false);
						// The request follows the stored mSirenFlag, not the toggle's checked
						// state: 3 becomes 0 (SIREN_OFF), and any other value becomes 3
						// (SIREN_ON).
						if(mSirenFlag==3)
						{
							mSirenFlag = 0;
							CURRENT_PANEL_MODE=SIREN_OFF;
						}
						else{
							mSirenFlag = 3;
							CURRENT_PANEL_MODE=SIREN_ON;
						}
		
					// A running refresh loop is told to stop so that a reload cannot redraw the
					// screen during the command.
					if(mRefreshCount>0 && mRefreshCount<256)
						mRefreshCount=255;
					mErrorFlag=0;
						Thread commandThread=new Thread(){
							
							public void run() {
								try{
									// The thread reads mSirenFlag when it runs, so the value set
									// just above is the one sent.
									resposecode = FactoryClass.getInstance().PutAlarm(true,mSirenFlag,false);
									if(resposecode == 200 || resposecode == 201)
										mMessage.sendEmptyMessage(16);
									else
										mMessage.sendEmptyMessage(59); 
								}
								catch(Exception ex)
								{
									mErrorFlag=10;
										mMessage.sendEmptyMessage(59); 
								}
							};
						};
						
						commandThread.start();
					}
					else{
						// The unchecked path does the same as the checked one; the flag test below
						// replaces the initial SIREN_ON.
						CURRENT_PANEL_MODE=SIREN_ON;
						mbtnSiren.setEnabled(false);
						mbtnSiren.setClickable(false);
						if(mSirenFlag==3)
						{
							mSirenFlag = 0;
							CURRENT_PANEL_MODE=SIREN_OFF;
						}
						else{
							mSirenFlag = 3;
							CURRENT_PANEL_MODE=SIREN_ON;
						}
						mErrorFlag=0;
						if(mRefreshCount>0 && mRefreshCount<256)
							mRefreshCount=255;
						Thread commandThread=new Thread(){
							
							public void run() {
								try{
									resposecode = FactoryClass.getInstance().PutAlarm(true,mSirenFlag,false);
									if(resposecode == 200 || resposecode == 201)
											mMessage.sendEmptyMessage(16);
									else
										mMessage.sendEmptyMessage(59); 
								}
								catch(Exception ex){ 
									mErrorFlag=10;
										mMessage.sendEmptyMessage(59);
					
								}
							};
						};
						commandThread.start();
					
					}
				}
			});
			
			mBtnArm.setOnClickListener(new View.OnClickListener() {	
				
				public void onClick(View v) {
					// Arm away: success is confirmed when the polled PanelStatus equals ARM_AWAY.
					CURRENT_PANEL_MODE=ARM_AWAY;

				 mProgressbar2.setVisibility(View.VISIBLE);
					disableControls();
					mErrorFlag=0;
					if(mRefreshCount>0 && mRefreshCount<256)
					{
						mRefreshCount=255;
					}
					Thread commandThread=new Thread(){
						
						public void run() {
							try{	
								resposecode = FactoryClass.getInstance().PutAlarm(true,ARM_AWAY,true);
								if(resposecode == 200 || resposecode == 201)
									mMessage.sendEmptyMessage(16);
								else
									mMessage.sendEmptyMessage(59); 
							}
							catch(Exception ex){
								mErrorFlag=10;
							
								mMessage.sendEmptyMessage(59);
								
							}
						};
					};
					commandThread.start();
				}
			});
			
			mBtnHome.setOnClickListener(new View.OnClickListener() {	
				
				public void onClick(View v) {

					// Arm home works like arm away, with ARM_HOME as the target.
					CURRENT_PANEL_MODE=ARM_HOME;
				 mProgressbar2.setVisibility(View.VISIBLE);
					disableControls();
					if(mRefreshCount>0 && mRefreshCount<256)
					{
						mRefreshCount=255;
					}
					mErrorFlag=0;
					Thread commandThread=new Thread(){
						
						public void run() {
							try{	
								resposecode = FactoryClass.getInstance().PutAlarm(true,ARM_HOME,true);
								if(resposecode == 200 || resposecode == 201)
									mMessage.sendEmptyMessage(16);
								else
									mMessage.sendEmptyMessage(59); 
							}
							catch(Exception ex){
								mErrorFlag=10;
								
								mMessage.sendEmptyMessage(59);
								
							}
						};
					};
					commandThread.start();
				}
			});
			
			mBtnDisArm.setOnClickListener(new View.OnClickListener() {	
				
				public void onClick(View v) { 
					// Disarming during an incident stops a running panel poll (105) and sets
					// RespondDIsarm. Message 16 then acknowledges the alarm, and message 6 on
					// mMessageRefresh draws the disarmed state afterwards instead of a poll.
					if(mActiveAlarms!=null&&mActiveAlarms.AlarmLength>0)
					{
						if(mPanelRefreshCount>0 && mPanelRefreshCount<105)
							mPanelRefreshCount = 105;
						RespondDIsarm=true;
						mrvSpinnerLayout.setVisibility(View.VISIBLE);
					}
					CURRENT_PANEL_MODE=DISARMED;
					 mProgressbar2.setVisibility(View.VISIBLE);
					disableControls();
					if(mRefreshCount>0 && mRefreshCount<256)
						mRefreshCount=255;
					mErrorFlag=0;
					
					Thread commandThread=new Thread(){
						
						public void run() {
								try{
									resposecode = FactoryClass.getInstance().PutAlarm(true,DISARMED,true);
									if(resposecode == 200 || resposecode == 201)
										mMessage.sendEmptyMessage(16);
									else
										mMessage.sendEmptyMessage(59); 
									
									
								}
								catch(Exception ex){
									mErrorFlag=10;
									mMessage.sendEmptyMessage(59);
								}
						};
					};
					commandThread.start();
				}
			});
			
			
			
			mbtnSmartPlug.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) { 
					// With SmartPlugStatus false, no request is sent: the SmartPlugIsOffline
					// dialog appears and the toggle is flipped back.
					if(mPropertyZones.Zones.get(0).SmartPlugStatus)
					{
						
						mProgressbar2.setVisibility(View.VISIBLE);
						disableControls();
						mbtnSmartPlug.setEnabled(false);
						mbtnSmartPlug.setClickable(false);
						mProgressbar2.setVisibility(View.VISIBLE);
						if(mRefreshCount>0 && mRefreshCount<256)
							mRefreshCount=255;
						if(mPropertyZones!=null&&mPropertyZones.Zones.size()>0)
						{
							// LocalToggleStatus is flipped before the request is sent. A failed
							// request (message 69) flips it back.
							if(mPropertyZones.Zones.get(0).LocalToggleStatus.equals("true")){
								CURRENT_PANEL_MODE=SMARTPLUG_OFF;
								ChanelValue="0";
								mPropertyZones.Zones.get(0).setLocalToggleStatus("false");
						}
						else{
							CURRENT_PANEL_MODE=SMARTPLUG_ON;
							ChanelValue="1";
							mPropertyZones.Zones.get(0).setLocalToggleStatus("true");
						}
					}
					Thread commandThread=new Thread(){
						
						public void run() {
							
							try{
								// Switches the first zone's plug using ChanelValue. Acceptance
								// starts the same poll as panel commands; refusal or an exception
								// posts 69.
								resposecode = FactoryClass.getInstance().SetSmartPlugState(true,"1",mPropertyZones.Zones.get(0).PropertyZoneNo,ChanelValue);
								if(resposecode == 200 || resposecode == 201)
									mMessage.sendEmptyMessage(16);
								else
									mMessage.sendEmptyMessage(69); 
							}
							catch(Exception ex){
								mMessage.sendEmptyMessage(69);
							}
						};
					};
					commandThread.start();
				}
			else{
				loadAlertMessage(getResources().getString(R.string.InformationAlert),getResources().getString(R.string.SmartPlugIsOffline));
				if(mbtnSmartPlug.isChecked())
				{
					mbtnSmartPlug.setChecked(false);
				}
				else{
					mbtnSmartPlug.setChecked(true);
				}
			}
		}
			});
		
			mtvSmartPlug.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) { 
					
					// The label opens the plug list only when there are several zones; with one
					// zone, the inline toggle is used instead.
					if(mPropertyZones!=null && mPropertyZones.Zones.size()>1){
						Intent intent = new Intent();
						intent.setClass(mContext,SmartPlugScrn.class);
						startActivity(intent);
					}


				}
			});

	}
	
	/**
	 * Redraws the alarm layout from mAlarmPanel and mActiveAlarms: arm highlight, siren toggle,
	 * property name and alert text. Any exception, such as missing data, ends in message 99.
	 */
	protected void updateAlarms() {
		
		try{	
			// A PanelStatus outside 0 to 2 shows all three buttons without a highlight.
			switch (mAlarmPanel.PanelStatus) { 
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
				mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
				mBtnDisArm.setTextColor(getResources().getColor(R.color.proximuscolor));
				mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
				mBtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
				mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
				mBtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
				break;
			}
			
			// Any SirenAlarmLength other than "0" counts as siren on (3).
			if(mAlarmPanel.SirenAlarmLength.equals("0"))
			{
				mSirenFlag=0;
			}
			else{
				mSirenFlag=3;
			}
			loadSirenStatus(mSirenFlag); 
			
			mtvPropertyName.setText(FactoryClass.propertyName);
			mtvPropertyName.setTextColor(getResources().getColor(R.drawable.beldarkblue));
			
			// The offline text takes priority over the incident text; with alarms active, the
			// alert line is cleared.
			if(mAlarmPanel.IsPanelOffline)
			{
				mtvAlert.setText(getResources().getString(R.string.PanelIsOffline));
			}
			else
			{
				if(mActiveAlarms.AlarmLength==0)
				
				{
					mtvAlert.setText(getResources().getString(R.string.NoIncident));
				}
				else
				{
					mtvAlert.setText("");
				}
			}
			
		}
		catch(Exception ex){
			mMessageRefresh.sendEmptyMessage(99);
		}
		
					
		
	}
	
		/**
		 * Sets the siren toggle for 0 (off) or 3 (on); other values leave it unchanged.
		 */
		private void loadSirenStatus(int Alarmstate) {
			switch (Alarmstate) {
			case 0: 
				mbtnSiren.setChecked(false);
				break;
			case 3:
				mbtnSiren.setChecked(true);
				break;
			
			default:
				break;
			}
		}
		
		/**
		 * Highlights the button of the given mode in blue with white text and shows the other two
		 * in white; any other value shows all three in white.
		 */
		private void loadArmState(int PanelStatus){
				
				switch (PanelStatus) { 
				case DISARMED: 
					mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_round_blue));
					mBtnDisArm.setTextColor(getResources().getColor(R.color.white));
					mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
					mBtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
					mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
					mBtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
					break;
				case ARM_AWAY:
					mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
					mBtnDisArm.setTextColor(getResources().getColor(R.color.proximuscolor));
					mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_round_blue));
					mBtnArm.setTextColor(getResources().getColor(R.color.white));
					mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
					mBtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
					break;
				case ARM_HOME:
					mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
					mBtnDisArm.setTextColor(getResources().getColor(R.color.proximuscolor));
					mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
					mBtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
					mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_blue));
					mBtnHome.setTextColor(getResources().getColor(R.color.white));
					break;
				default:
					mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
					mBtnDisArm.setTextColor(getResources().getColor(R.color.proximuscolor));
					mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
					mBtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
					mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
					mBtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
				}
			}
		
		/**
		 * Locks every control during a command, including Info and the plug label; the View
		 * incident button is locked only while alarms are active.
		 */
		public void disableControls()
		{
			mBtnDisArm.setEnabled(false);
			mBtnDisArm.setClickable(false);
			mBtnArm.setEnabled(false);
			mBtnArm.setClickable(false);
			mBtnHome.setEnabled(false);
			mBtnHome.setClickable(false);
			mbtnSiren.setEnabled(false);
			mbtnSiren.setClickable(false);
			mtvSmartPlug.setEnabled(false);
			mtvSmartPlug.setClickable(false);
			mbtnSmartPlug.setEnabled(false);
			mbtnSmartPlug.setClickable(false);
			mbtnInfo.setEnabled(false);
			mbtnInfo.setClickable(false);
			if(mActiveAlarms!=null&&mActiveAlarms.AlarmLength>0)
			{
				mBtnViewIncident.setEnabled(false);
				mBtnViewIncident.setClickable(false);
				mBtnViewIncident.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_redcolor));
			}
		}
		/**
		 * Used for an offline panel: it locks the arm, siren and plug controls and clears the arm
		 * highlight, but leaves Info and the plug label usable.
		 */
		public void disablePanelControls()
		{
			mBtnDisArm.setEnabled(false);
			mBtnDisArm.setClickable(false);
			mBtnArm.setEnabled(false);
			mBtnArm.setClickable(false);
			mBtnHome.setEnabled(false);
			mBtnHome.setClickable(false);
			mbtnSiren.setEnabled(false);
			mbtnSiren.setClickable(false);
			mbtnSmartPlug.setEnabled(false);
			mbtnSmartPlug.setClickable(false);
			mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
			mBtnDisArm.setTextColor(getResources().getColor(R.color.proximuscolor));
			mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
			mBtnArm.setTextColor(getResources().getColor(R.color.proximuscolor));
			mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.middle_background_white));
			mBtnHome.setTextColor(getResources().getColor(R.color.proximuscolor));
		}
		/**
		 * Locks the controls before a reload or an alarm response; unlike disableControls, it
		 * leaves the View incident button alone.
		 */
		public void disablewidgets()
		{
			mBtnDisArm.setEnabled(false);
			mBtnDisArm.setClickable(false);
			mBtnArm.setEnabled(false);
			mBtnArm.setClickable(false);
			mBtnHome.setEnabled(false);
			mBtnHome.setClickable(false);
			mbtnSiren.setEnabled(false);
			mbtnSiren.setClickable(false);
			mtvSmartPlug.setEnabled(false);
			mtvSmartPlug.setClickable(false);
			mbtnSmartPlug.setEnabled(false);
			mbtnSmartPlug.setClickable(false);
			mbtnInfo.setEnabled(false);
			mbtnInfo.setClickable(false);
		}
		/**
		 * Reverses disableControls and disablewidgets; the View incident button is touched only
		 * while alarms are active.
		 */
		public void enableControls()
		{
			mBtnDisArm.setEnabled(true);
			mBtnArm.setEnabled(true);
			mBtnHome.setEnabled(true);
			mbtnSiren.setEnabled(true);
			mbtnSiren.setClickable(true);
			mBtnDisArm.setClickable(true);
			mBtnArm.setClickable(true);
			mBtnHome.setClickable(true);
			mbtnSmartPlug.setEnabled(true);
			mbtnSmartPlug.setClickable(true);
			
			mtvSmartPlug.setEnabled(true);
			mtvSmartPlug.setClickable(true);
			mbtnInfo.setEnabled(true);
			mbtnInfo.setClickable(true);
			
			if(mActiveAlarms!=null&&mActiveAlarms.AlarmLength>0)
			{
				mBtnViewIncident.setEnabled(true);
				mBtnViewIncident.setClickable(true);
				mBtnViewIncident.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_redcolor));
			}
		}
		
		/**
		 * Shows a one-button dialog. Its Close button unlocks the controls and restarts the
		 * refresh loop if idle, which is how message 59 and the no-service notice release the
		 * screen.
		 */
		protected void loadAlertMessage(String Title,String Message)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(true);
			builder.setTitle(Title);
			builder.setMessage(Message);
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton(getResources().getString(R.string.Close),
				new DialogInterface.OnClickListener() {
					
					
					public void onClick(DialogInterface dialog, int which) {
						enableControls();
						if(mRefreshCount==0 || mRefreshCount==256){
							mRefreshCount=0;
							WaitForRefresh();
						}
						dialog.dismiss();
					}
				
		});
	
		AlertDialog alert = builder.create();
		alert.show();
		// Fonts are applied after show because the dialog's title, message and button views exist
		// only once it is shown. They are found through the platform ids "message" and
		// "alertTitle" and through android.R.id.button1, the positive button.
		Typeface Regular	= UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
		Typeface Bold	= UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
		int messageTextViewId = Resources.getSystem().getIdentifier("message", "id", "android");
	    TextView messageTextView = (TextView)alert.findViewById(messageTextViewId);
	    messageTextView.setTypeface(Regular);
	    int alertTitleId = Resources.getSystem().getIdentifier("alertTitle", "id", "android");
	    TextView titleView = (TextView)alert.findViewById(alertTitleId);
	    titleView.setTypeface(Bold);
	    
	    
	    Button Yes = (Button) alert.findViewById(android.R.id.button1);
	    Yes.setTypeface(Regular);
	    
	    
	}
		
	/**
	 * List adapter for the camera-selection layout; each row shows the DevicePosition of one entry
	 * in mAlarmDevices.alarmDeviceListList.
	 */
	public class HistoryAdaptor extends BaseAdapter
	{
		
		Context mContext;
		public HistoryAdaptor(Context history)
		{	
			mContext				=	history;
			try{
				int flag=FactoryClass.mAlarmBackFlag; 
			}
			catch(Exception ex){
				mMessageRefresh.sendEmptyMessage(99);
			}
			
			
		}

		/**
		 * Returns zero rows when the device list is null.
		 */
		public int getCount() {
			
		return  (mAlarmDevices.alarmDeviceListList!= null)?mAlarmDevices.alarmDeviceListList.size():0;
				
	 
		}

		/**
		 * Rows are read straight from mAlarmDevices by position, so no item object or ID is
		 * provided.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		try{
			// A new row is inflated on every call; convertView is not reused.
			convertView= View.inflate(mContext, R.layout.pirchangeraw,null);
			
			TextView tvcameraName = (TextView) convertView.findViewById(R.id.txtPropertyName);
			
			Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
			tvcameraName.setTypeface(Regular);
		
			tvcameraName.setText(mAlarmDevices.alarmDeviceListList.get(position).DevicePosition);
		}
		catch(Exception ex)
		{
			mMessageRefresh.sendEmptyMessage(99);
		}
		return convertView;
		}
		
		
	}
	
	/**
	 * Opens the media view for the tapped row; a failure, such as missing device data, shows the
	 * connectivity toast.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try{
			loadCorrespondingMedia(position);
		}
		catch(Exception ex)
		{
			mMessageRefresh.sendEmptyMessage(99);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Acknowledges the active alarm on a worker thread. The screen is locked and the refresh loop
	 * stopped first. The result is posted only after a 30 s wait: 6 (reload and unlock) for 200 or
	 * 201, and 99 otherwise.
	 */
	protected void respondToActiveAlarm()	{
				// Blocks the Settings link and makes Back also finish, until message 6 or 99
				// arrives.
				RespondClick=false;
			if(mRefreshCount>0 && mRefreshCount<256)
				mRefreshCount=255;
			disablewidgets();
			mBtnViewIncident.setEnabled(false);
			mBtnViewIncident.setClickable(false);
		Thread RespondUpdate=new Thread(){
						
					public void run() {
						try{
							resposecode = FactoryClass.getInstance().respondToAlarm(true,mActiveAlarms.AlarmNo);
	
							// The 30 000 ms wait delays the reload; the spinner and the locked
							// widgets stay for the whole time, whatever the response code.
							synchronized (this) {
								wait(30000);
							} 
							
							if(resposecode == 200 || resposecode == 201)
								mMessageRefresh.sendEmptyMessage(6); 
							else
								mMessageRefresh.sendEmptyMessage(99);
						}
						catch(Exception ex){
							mMessageRefresh.sendEmptyMessage(99);
						}

					}
				};

				
			RespondUpdate.start();
			
			
		}
		/**
		 * Back during an alarm response finishes the screen after the default handling.
		 */
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			if(!RespondClick)
		 finish();
			
		}
		/**
		 * Turns an event description from the server, either a text label or a two-letter code,
		 * into a localized string. Tests run top to bottom and stop at the first equal one.
		 * Several codes share a string with a label; for example, "WA" and "Water Alarm" both give
		 * WaterAlarm. Unmatched text is returned unchanged, and a null argument throws
		 * NullPointerException.
		 */
		public CharSequence getLocalisedString(String mAlarmType) {
			if(mAlarmType.equals("Alarm"))
				mAlarmType = getResources().getString(R.string.Alarm);
			else if(mAlarmType.equals("Alarm ON Home"))
				mAlarmType = getResources().getString(R.string.AlarmONHome);
			else if(mAlarmType.equals("Alarm on Home"))
				mAlarmType = getResources().getString(R.string.AlarmONHome);
			else if(mAlarmType.equals("Bypass"))
				mAlarmType = getResources().getString(R.string.ZoneBypass);
			else if(mAlarmType.equals("Unlocked"))
				mAlarmType = getResources().getString(R.string.Unlocked);
			else if(mAlarmType.equals("Locked"))
				mAlarmType = getResources().getString(R.string.Locked);
			else if(mAlarmType.equals("Burglary Restoral"))
				mAlarmType = getResources().getString(R.string.BurglaryRestoral);
			else if(mAlarmType.equals("Burglary Unbypass"))
				mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
			else if(mAlarmType.equals("Burglary Verified"))
				mAlarmType = getResources().getString(R.string.BurglaryVerified);
			else if(mAlarmType.equals("Check Sensor"))
				mAlarmType = getResources().getString(R.string.CheckSensor);
			else if(mAlarmType.equals("Camera Disabled"))
				mAlarmType = getResources().getString(R.string.MotionDetectionOff);
			else if(mAlarmType.equals("CO2 Alarm"))
				mAlarmType = getResources().getString(R.string.CO2Alarm);
			else if(mAlarmType.equals("CO2 Restore"))
				mAlarmType = getResources().getString(R.string.CO2Restore);
			else if(mAlarmType.equals("Alert - Alarm Off"))
				mAlarmType = getResources().getString(R.string.AlertAlarmOff);
			else if(mAlarmType.equals("Alert - Alarm On"))
				mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
			else if(mAlarmType.equals("Fire Alarm Restore"))
				mAlarmType = getResources().getString(R.string.FireAlarmRestore);
			else if(mAlarmType.equals("Holdup Alarm"))
				mAlarmType = getResources().getString(R.string.HoldupAlarm);
			else if(mAlarmType.equals("Inactivity Alarm"))
				mAlarmType = getResources().getString(R.string.InactivityAlarm);
			else if(mAlarmType.equals("Motion Detected"))
				mAlarmType = getResources().getString(R.string.MotionDetected);
			else if(mAlarmType.equals("Local Program"))
				mAlarmType = getResources().getString(R.string.LocalProgram);
			else if(mAlarmType.equals("Phone Line Restoral"))
				mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
			else if(mAlarmType.equals("Local Program Success"))
				mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
			else if(mAlarmType.equals("Phone Line Trouble"))
				mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
			else if(mAlarmType.equals("Local Programming Ended"))
				mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
			else if(mAlarmType.equals("Monitoring Disabled"))
				mAlarmType = getResources().getString(R.string.MonitoringDisabled);
			else if(mAlarmType.equals("Motion Detected"))
				mAlarmType = getResources().getString(R.string.MotionDetected);
			else if(mAlarmType.equals("No Motion Detected"))
				mAlarmType = getResources().getString(R.string.MotionNotDetected);
			else if(mAlarmType.equals("Alarm Not On"))
				mAlarmType = getResources().getString(R.string.AlarmNotArmed);
			else if(mAlarmType.equals("Alarm Not Off"))
				mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
			else if(mAlarmType.equals("Help Alarm"))
				mAlarmType = getResources().getString(R.string.HlpAlarm);
			else if(mAlarmType.equals("Automatic Test"))
				mAlarmType = getResources().getString(R.string.AutomaticTest);
			else if(mAlarmType.equals("Manual Test"))
				mAlarmType = getResources().getString(R.string.ManualTest);
			else if(mAlarmType.equals("System Failure"))
				mAlarmType = getResources().getString(R.string.SystemFailure);
			else if(mAlarmType.equals("Device Not Opened"))
				mAlarmType = getResources().getString(R.string.DeviceNotOpened);
			else if(mAlarmType.equals("Thermostat On"))
				mAlarmType = getResources().getString(R.string.ThermostatOn);
			else if(mAlarmType.equals("Tamper Restoral"))
				mAlarmType = getResources().getString(R.string.TamperRestoral);
			else if(mAlarmType.equals("Tamper"))
				mAlarmType = getResources().getString(R.string.Tamper);
			else if(mAlarmType.equals("Technical Alarm"))
				mAlarmType = getResources().getString(R.string.TechnicalAlarm);
			else if(mAlarmType.equals("Technical Restoral"))
				mAlarmType = getResources().getString(R.string.TechnicalRestoral);
			else if(mAlarmType.equals("Communications Problem"))
				mAlarmType = getResources().getString(R.string.CommunicationsFail);
			else if(mAlarmType.equals("Communications Restoral"))
				mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
			else if(mAlarmType.equals("Battery Check"))
				mAlarmType = getResources().getString(R.string.BatteryCheck);
			else if(mAlarmType.equals("Alarm OFF"))
				mAlarmType = getResources().getString(R.string.AlarmOFF);
			else if(mAlarmType.equals("Alarm ON"))
				mAlarmType = getResources().getString(R.string.AlarmON);
			else if(mAlarmType.equals("No Location"))
				mAlarmType = getResources().getString(R.string.NoLocation);
			else if(mAlarmType.equals("Door Contact"))
				mAlarmType = getResources().getString(R.string.DoorContact);
			else if(mAlarmType.equals("Contact Response"))
				mAlarmType = getResources().getString(R.string.ContactResponse);
			else if(mAlarmType.equals("Auto Test"))
				mAlarmType = getResources().getString(R.string.AutoTest);
			else if(mAlarmType.equals("Broadband Restored"))
				mAlarmType = getResources().getString(R.string.BroadbandRestored);
			else if(mAlarmType.equals("Power Restored"))
				mAlarmType = getResources().getString(R.string.PowerRestored);
			else if(mAlarmType.equals("Power Failure"))
				mAlarmType = getResources().getString(R.string.PowerFailure);
			else if(mAlarmType.equals("Burglar Cancel"))
				mAlarmType = getResources().getString(R.string.BurglarCancel);
			else if(mAlarmType.equals("Signal Blocked"))
				mAlarmType = getResources().getString(R.string.SignalBlockd);
			else if(mAlarmType.equals("Check Sensor"))
				mAlarmType = getResources().getString(R.string.AlarmOn);
			else if(mAlarmType.equals("Alarm ON"))
				mAlarmType = getResources().getString(R.string.PowerFailure);
			else if(mAlarmType.equals("Fire Alarm"))
				mAlarmType = getResources().getString(R.string.FireAlarm);
			else if(mAlarmType.equals("Broadband Failure"))
				mAlarmType = getResources().getString(R.string.BroadBndFailr);
			else if(mAlarmType.equals("Interference"))
				mAlarmType = getResources().getString(R.string.Interference);
			else if(mAlarmType.equals("Contact Test"))
				mAlarmType = getResources().getString(R.string.ContactTest);
			else if(mAlarmType.equals("Medical Alarm"))
				mAlarmType = getResources().getString(R.string.MedicalAlarm);
			else if(mAlarmType.equals("Interference Stopped"))
				mAlarmType = getResources().getString(R.string.IntrfrnceStped);
			else if(mAlarmType.equals("Alarm OFF"))
				mAlarmType = getResources().getString(R.string.AlarmOffH);
			else if(mAlarmType.equals("Emergency Alarm"))
				mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
			else if(mAlarmType.equals("Panel Test"))
				mAlarmType = getResources().getString(R.string.PanelTest);
			else if(mAlarmType.equals("Signal Restored"))
				mAlarmType = getResources().getString(R.string.SignalRstrd);
			else if(mAlarmType.equals("Sensor Check Restoral"))
				mAlarmType = getResources().getString(R.string.SensrChkRstoral);
			else if(mAlarmType.equals("Sensor Check Failure"))
				mAlarmType = getResources().getString(R.string.SensrChkFlre);
			else if(mAlarmType.equals("Panel Case Open"))
				mAlarmType = getResources().getString(R.string.PanelCaseOpen);
			else if(mAlarmType.equals("Water Alarm"))
				mAlarmType = getResources().getString(R.string.WaterAlarm);
			else if(mAlarmType.equals("Water Restoral"))
				mAlarmType = getResources().getString(R.string.WaterRestoral);
			else if(mAlarmType.equals("Sensor Battery OK"))
				mAlarmType = getResources().getString(R.string.SensorBateryOK);
			else if(mAlarmType.equals("Sensor Battery Check"))
				mAlarmType = getResources().getString(R.string.SensorBateryChk);
			else if(mAlarmType.equals("Panel Battery OK"))
				mAlarmType = getResources().getString(R.string.PanelBatryOK);
			else if(mAlarmType.equals("Panel Battery Check"))
				mAlarmType = getResources().getString(R.string.PanelBatryChk);
			else if(mAlarmType.equals("Closed"))
				mAlarmType = getResources().getString(R.string.Closed);
			else if(mAlarmType.equals("Manual record"))
				mAlarmType = getResources().getString(R.string.Manualrecord);
			else if(mAlarmType.equals("Open"))
				mAlarmType = getResources().getString(R.string.Open);
			else if(mAlarmType.equals("Motion Capture"))
				mAlarmType = getResources().getString(R.string.MotionCapture);
			else if(mAlarmType.equals("Manual Capture"))
				mAlarmType = getResources().getString(R.string.ManualCapture);
			else if(mAlarmType.equals("Burgular") || mAlarmType.equals("Burglar Alarm") || mAlarmType.equals("Burglar")||mAlarmType.equals("Burgular Alarm"))
				mAlarmType = getResources().getString(R.string.Burgular);
			else if(mAlarmType.equals("*A"))
				mAlarmType = getResources().getString(R.string.Alarm);
			else if(mAlarmType.equals("AH"))
				mAlarmType = getResources().getString(R.string.AlarmONHome);
			else if(mAlarmType.equals("AR"))
				mAlarmType = getResources().getString(R.string.PowerRestored);
			else if(mAlarmType.equals("AT"))
				mAlarmType = getResources().getString(R.string.PowerFailure);
			else if(mAlarmType.equals("BA"))
				mAlarmType = getResources().getString(R.string.Burgular);
			else if(mAlarmType.equals("BB"))
				mAlarmType = getResources().getString(R.string.ZoneBypass);
			else if(mAlarmType.equals("BC"))
				mAlarmType = getResources().getString(R.string.BurglarCancel);
			else if(mAlarmType.equals("BD"))
				mAlarmType = getResources().getString(R.string.Unlocked);
			else if(mAlarmType.equals("BE"))
				mAlarmType = getResources().getString(R.string.Locked);
			else if(mAlarmType.equals("BR"))
				mAlarmType = getResources().getString(R.string.BurglaryRestoral);
			else if(mAlarmType.equals("BT"))
				mAlarmType = getResources().getString(R.string.SignalBlockd);
			else if(mAlarmType.equals("BU"))
				mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
			else if(mAlarmType.equals("BV"))
				mAlarmType = getResources().getString(R.string.BurglaryVerified);
			else if(mAlarmType.equals("BZ"))
				mAlarmType = getResources().getString(R.string.CheckSensor);
			else if(mAlarmType.equals("CB"))
				mAlarmType = getResources().getString(R.string.AlarmON);
			else if(mAlarmType.equals("CD"))
				mAlarmType = getResources().getString(R.string.MotionDetectionOff);
			else if(mAlarmType.equals("CL"))
				mAlarmType = getResources().getString(R.string.AlarmON);
			else if(mAlarmType.equals("CO"))
				mAlarmType = getResources().getString(R.string.CO2Alarm);
			else if(mAlarmType.equals("CU"))
				mAlarmType = getResources().getString(R.string.CO2Restore);
			else if(mAlarmType.equals("DE"))
				mAlarmType = getResources().getString(R.string.AlertAlarmOff);
			else if(mAlarmType.equals("DG"))
				mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
			else if(mAlarmType.equals("DN"))
				mAlarmType = getResources().getString(R.string.Closed);
			else if(mAlarmType.equals("DO"))
				mAlarmType = getResources().getString(R.string.Open);
			else if(mAlarmType.equals("EN"))
				mAlarmType = getResources().getString(R.string.ContactResponse);
			else if(mAlarmType.equals("FA"))
				mAlarmType = getResources().getString(R.string.FireAlarm);
			else if(mAlarmType.equals("FH"))
				mAlarmType = getResources().getString(R.string.FireAlarmRestore);
			else if(mAlarmType.equals("HA"))
				mAlarmType = getResources().getString(R.string.HoldupAlarm);
			else if(mAlarmType.equals("IF"))
				mAlarmType = getResources().getString(R.string.Interference);
			else if(mAlarmType.equals("IN"))
				mAlarmType = getResources().getString(R.string.InactivityAlarm);
			else if(mAlarmType.equals("IS"))
				mAlarmType = getResources().getString(R.string.MotionCapture);
			else if(mAlarmType.equals("IT"))
				mAlarmType = getResources().getString(R.string.ContactTest);
			else if(mAlarmType.equals("LB"))
				mAlarmType = getResources().getString(R.string.LocalProgram);
			else if(mAlarmType.equals("LR"))
				mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
			else if(mAlarmType.equals("LS"))
				mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
			else if(mAlarmType.equals("LT"))
				mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
			else if(mAlarmType.equals("LX"))
				mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
			else if(mAlarmType.equals("MA"))
				mAlarmType = getResources().getString(R.string.MedicalAlarm);
			else if(mAlarmType.equals("MD"))
				mAlarmType = getResources().getString(R.string.MonitoringDisabled);
			else if(mAlarmType.equals("ME"))
				mAlarmType = getResources().getString(R.string.MotionDetected);
			else if(mAlarmType.equals("MN"))
				mAlarmType = getResources().getString(R.string.MotionNotDetected);
			else if(mAlarmType.equals("ND"))
				mAlarmType = getResources().getString(R.string.AlarmNotArmed);
			else if(mAlarmType.equals("NG"))
				mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
			else if(mAlarmType.equals("NI"))
				mAlarmType = getResources().getString(R.string.IntrfrnceStped);
			else if(mAlarmType.equals("OP"))
				mAlarmType = getResources().getString(R.string.AlarmOFF);
			else if(mAlarmType.equals("PA"))
				mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
			else if(mAlarmType.equals("QA"))
				mAlarmType = getResources().getString(R.string.HlpAlarm);
			else if(mAlarmType.equals("RP"))
				mAlarmType = getResources().getString(R.string.AutomaticTest);
			else if(mAlarmType.equals("RX"))
				mAlarmType = getResources().getString(R.string.ManualTest);
			else if(mAlarmType.equals("SD"))
				mAlarmType = getResources().getString(R.string.MotionDetected);
			else if(mAlarmType.equals("SF"))
				mAlarmType = getResources().getString(R.string.SystemFailure);
			else if(mAlarmType.equals("SK"))
				mAlarmType = getResources().getString(R.string.SensrChkRstoral);
			else if(mAlarmType.equals("SN"))
				mAlarmType = getResources().getString(R.string.DeviceNotOpened);
			else if(mAlarmType.equals("SP"))
				mAlarmType = getResources().getString(R.string.SensrChkFlre);
			else if(mAlarmType.equals("TA"))
				mAlarmType = getResources().getString(R.string.PanelCaseOpen);
			else if(mAlarmType.equals("TN"))
				mAlarmType = getResources().getString(R.string.ThermostatOn);
			else if(mAlarmType.equals("TR"))
				mAlarmType = getResources().getString(R.string.PanelCaseClosed);
			else if(mAlarmType.equals("TS"))
				mAlarmType = getResources().getString(R.string.AutoTest);
			else if(mAlarmType.equals("TY"))
				mAlarmType = getResources().getString(R.string.TamperRestoral);
			else if(mAlarmType.equals("TZ"))
				mAlarmType = getResources().getString(R.string.Tamper);
			else if(mAlarmType.equals("UA"))
				mAlarmType = getResources().getString(R.string.TechnicalAlarm);
			else if(mAlarmType.equals("UR"))
				mAlarmType = getResources().getString(R.string.TechnicalRestoral);
			else if(mAlarmType.equals("WA"))
				mAlarmType = getResources().getString(R.string.WaterAlarm);
			else if(mAlarmType.equals("WR"))
				mAlarmType = getResources().getString(R.string.WaterRestoral);
			else if(mAlarmType.equals("XR"))
				mAlarmType = getResources().getString(R.string.SensorBateryOK);
			else if(mAlarmType.equals("XT"))
				mAlarmType = getResources().getString(R.string.SensorBateryChk);
			else if(mAlarmType.equals("YC"))
				mAlarmType = getResources().getString(R.string.CommunicationsFail);
			else if(mAlarmType.equals("YK"))
				mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
			else if(mAlarmType.equals("YL"))
				mAlarmType = getResources().getString(R.string.BatteryCheck);
			else if(mAlarmType.equals("YR"))
				mAlarmType = getResources().getString(R.string.PanelBatryOK);
			else if(mAlarmType.equals("YT"))
				mAlarmType = getResources().getString(R.string.PanelBatryChk);
			
			// Returns either the localized resource text or the unchanged input.
			return mAlarmType ;
		
	}
	
		
}
