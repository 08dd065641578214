/*
 * Runs the home screen for a logged-in user. It shows the user and property names and a
 * four-button menu leading to camera, care, history and one more service screen, along with the
 * latest history event and whether an alarm is active. On the first resume after creation it fills
 * the widgets and starts two background threads, one fetching the history list and one fetching
 * active alarms; each posts a numbered message to a main-thread Handler that updates the views.
 * Static completion flags shared by both threads keep the progress bar up until both results,
 * success or failure, have arrived. Back asks before leaving, and a resume that finds the home
 * flag already set sends the user to a login screen chosen from a stored login type.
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
import android.view.MotionEvent;
import android.view.View;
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
import com.obnonia.model.FactoryClass;
import com.obnonia.model.HistoryList;
import com.obnonia.model.PutAlarmState;

/**
 * Implements View.OnTouchListener, so a view this is set on reports vertical swipes that shift
 * mPosition.
 */
public class SeniorHomeScrn extends BaseActivity implements View.OnTouchListener {
	/**
	 * Stays 0 while history loading is fine; the history worker sets it to 10 on failure, and
	 * message 3 then skips redrawing the event. It is static, so every instance shares it, and
	 * loadFromServer resets it before each fetch.
	 */
	static int mErrorFlag=0;
	/**
	 * Touch-down and touch-up Y positions in pixels and their difference, carried between the two
	 * events of one gesture in onTouch.
	 */
	private float downY, upY,deltaY;
	Context mContext;
	TextView mtvUser,mtvAlert,mtvProperty,mtvUserHeader,mtvPropertyHdr,mtvHeader,mtvGatewayStatus,mtvCare,mtvCamera,mtvHistory,mtvEventDate,mtvEventTime,mtvType,mtvLocation,mtvDateTime,mtvon,mtvLocationHd,mtvTypeHd,mtvSecuritas,mtvSettings;
	/**
	 * Menu buttons; loadWidgets gives them their normal drawables, and their click listeners give
	 * them the pressed ones.
	 */
	Button mbtnCare, mbtnCamera, mbtnHistory,mbtnSecuritas;
	/**
	 * Row layouts that loadWidgets animates; mlvSecuritas is also shown or hidden there by the
	 * service flags.
	 */
	RelativeLayout mlvCamera, mlvCare, mlvHistory,mlvSecuritas;
	/**
	 * Created in onCreate on the main thread, so messages posted by the worker threads run their
	 * view updates on the UI thread.
	 */
	Handler mMessageRefresh;
	FactoryClass mFactory;
	/**
	 * Replaced by loadFromServer with a new list object before each fetch, and by the worker with
	 * the server result; updateLattestEvent reads its first entry as the event to show.
	 */
	HistoryList mHistoryList;
	public AlarmDevices mAlarmDevices;
	ProgressBar mpbhome;
	/**
	 * Written by the alarm worker just before it posts ACTIVE_ALARM, then read by the handler to
	 * build the alert text.
	 */
	ActiveAlarms mActiveAlarms;
	/**
	 * Message codes the alarm worker posts: 4 when the alarm count is zero or less, and 5 when it
	 * is above zero.
	 */
	private static final int NO_ACTIVE_ALARM = 4;
	private static final int ACTIVE_ALARM = 5;
	/**
	 * Each flag is set false when its request starts and true when that request ends, whether it
	 * succeeded or not. Only the second of the two results to arrive hides the progress bar. Both
	 * are static, so all instances share them.
	 */
	static boolean isPnelStatusApiCompleted = false;
	static boolean isActiveAlarmStatusApiCompleted = false;
	/**
	 * Starts at 0. Values 1 to 4 name the screen a button picked, and navigateToscreens sets 5
	 * after dispatching so the same pick is not acted on twice.
	 */
	int mNavigationIndex;
	/**
	 * Swipe position kept in the range 0 to 2 by onTouch, wrapping at each end; it is static, so
	 * it outlives the activity instance.
	 */
	static int mPosition = 0;
	PutAlarmState mPutAlarmState;
	/**
	 * Display width in pixels, read once in onCreate; loadWidgets picks its animation by comparing
	 * it with 480.
	 */
	int mScreenWidth;
	/**
	 * Login type read in onCreate; onResume reads the preference again into a local variable of
	 * the same name.
	 */
	private static String Login_Type = "";

	/**
	 * Sets up the window, the layout, the views and the Handler that receives the worker threads'
	 * results. Loading itself waits for onResume.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Sets the JVM-wide default handler. It covers every thread in the process that has no
		// uncaught-exception handler of its own, including the two worker threads started later.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.seniorhomescreen);
		// Cleared here so the first onResume after creation takes its loading branch, which sets
		// the flag back to true.
		FactoryClass.IsHomeFlag = false;
		// Set before initObj, which passes mContext to UIControls.getTypeface.
		mContext = this;
		mNavigationIndex = 0;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Width of the default display in pixels; for example, a 480-pixel-wide display hits the
		// equal-to-480 branch of loadWidgets.
		mScreenWidth = displayMetrics.widthPixels;
		
		// Reads the login type string from the LoginTypeString preferences file.
		Login_Type = getSharedPreferences("LoginTypeString", MODE_APPEND).getString("", "");

		// Binds every view and listener. It needs the layout set above, and it can run before the
		// Handler exists because nothing loads until onResume.
		initObj();
	
		// 3/99: history request done/failed, 4/5/98: active alarm request results
		mMessageRefresh = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// History finished: this marks its half done and hides the progress bar if the
				// alarm half is already done. It redraws the latest event only when the worker
				// left mErrorFlag at 0.
				if (msg.what == 3) {
					isPnelStatusApiCompleted=true;
					if(isActiveAlarmStatusApiCompleted){
						mpbhome.setVisibility(View.INVISIBLE);
					}
					if(mErrorFlag==0){
						updateLattestEvent();
					}
				}else if(msg.what == NO_ACTIVE_ALARM){
					isActiveAlarmStatusApiCompleted=true;
					if(isPnelStatusApiCompleted){
						mpbhome.setVisibility(View.INVISIBLE);
					}
					mtvAlert.setText(getResources().getString(R.string.NoActiveAlarm));
					mtvAlert.setTextColor(getResources().getColor(R.drawable.bellightblue));
				}else if(msg.what == ACTIVE_ALARM){
					isActiveAlarmStatusApiCompleted=true;
					if(isPnelStatusApiCompleted){
						mpbhome.setVisibility(View.INVISIBLE);
					}
					mtvAlert.setTextColor(getResources().getColor(R.drawable.belgacomredvi));
					// Zone text is added only when it is present and non-empty. For example, a
					// zone of Kitchen gives the ActiveAlerts string, a colon and space, the
					// Location1 string, a dash, and Kitchen.
					if(mActiveAlarms!=null&&mActiveAlarms.AlarmZoneDescription!=null&&!mActiveAlarms.AlarmZoneDescription.equals("")){
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts)+": "+getResources().getString(R.string.Location1)+"-"+mActiveAlarms.AlarmZoneDescription);
					}else{
						mtvAlert.setText((getResources().getString(R.string.ActiveAlerts)));
					}
					
				}else if(msg.what == 98){
					isActiveAlarmStatusApiCompleted=true;
					if(isPnelStatusApiCompleted){
						mpbhome.setVisibility(View.INVISIBLE);
					}
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}else if(msg.what == 99){
					isPnelStatusApiCompleted=true;
					if(isActiveAlarmStatusApiCompleted){
						mpbhome.setVisibility(View.INVISIBLE);
					}
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
				// Returning false lets the Handler also run its own handleMessage, which adds
				// nothing for a plain Handler.
				return false;
			}
		});
		
	}
	
	/**
	 * Fills the latest-event area from the first entry of mHistoryList. An empty list instead
	 * shows the no-events text and hides the event views, and a null list or null history leaves
	 * the views unchanged. It runs on the UI thread from message 3.
	 */
	protected void updateLattestEvent() {
    	try{
    	  if((mHistoryList!=null)&&(mHistoryList.history!=null)){
		 if(mHistoryList.history.size()>0){
			mtvGatewayStatus.setText(getResources().getString(R.string.LastCareEvent));
			// Shown again after an empty history hid them.
			mtvEventTime.setVisibility(View.VISIBLE);
			mtvEventDate.setVisibility(View.VISIBLE);
			mtvType.setVisibility(View.VISIBLE);
			mtvLocation.setVisibility(View.VISIBLE);
			mtvDateTime.setVisibility(View.VISIBLE);
			mtvon.setVisibility(View.VISIBLE);
			mtvTypeHd.setVisibility(View.VISIBLE);
			mtvLocationHd.setVisibility(View.VISIBLE);
			// Entry 0 is treated as the latest event; its one timestamp yields both the date text
			// and the time text.
			mtvEventDate.setText(FactoryClass.getdateFromTS(mHistoryList.history.get(0).EventDateTime));
			mtvEventTime.setText(FactoryClass.getTimefromStamp(mHistoryList.history.get(0).EventDateTime));
			mtvType.setText(getLocalisedString(mHistoryList.history.get(0).SiaDescription));
			// The raw user description replaces the location only when the zone reads No Location,
			// the event is not Auto Test, and the user text is neither the string null nor empty.
			// For example, zone No Location, event Alarm and user Keyfob 1 shows Keyfob 1, while
			// the same entry with event Auto Test shows the localised No Location. A null field on
			// entry 0 makes these equals calls throw, and the catch below handles it.
			if(mHistoryList.history.get(0).AlarmZoneDescription.equals("No Location")&&!mHistoryList.history.get(0).SiaDescription.equals("Auto Test")&&!mHistoryList.history.get(0).AlarmUserDescription.equals("null")&&!mHistoryList.history.get(0).AlarmUserDescription.equals("")){
				mtvLocation.setText(mHistoryList.history.get(0).AlarmUserDescription);
			}
			else{
				mtvLocation.setText(getLocalisedString(mHistoryList.history.get(0).AlarmZoneDescription));
			}
		}else{
			// Empty history: the status line switches to the no-events text, and the date, time,
			// type and location rows are removed from the layout.
			mtvGatewayStatus.setText(getResources().getString(R.string.NoEvents));
			// The branch above shows them again once there is an event.
			mtvEventTime.setVisibility(View.GONE);
			mtvEventDate.setVisibility(View.GONE);
			mtvType.setVisibility(View.GONE);
			mtvLocation.setVisibility(View.GONE);
			mtvDateTime.setVisibility(View.GONE);
			mtvon.setVisibility(View.GONE);
			mtvTypeHd.setVisibility(View.GONE);
			mtvLocationHd.setVisibility(View.GONE);
		}
	  }
    	}catch(Exception e){
    		// Any failure while filling the views is reported as a history failure, which gives
    		// the connectivity toast.
    		mMessageRefresh.sendEmptyMessage(99);
    	}
	
}

	/**
	 * Shows a dialog with one Close button. Pressing Close re-enables the menu buttons, dismisses
	 * the dialog and starts a fresh server load. The font lookups come after show(), because the
	 * dialog's views only exist once it has been shown.
	 */
	protected void loadAlertMessage(String title,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setInverseBackgroundForced(true);
		// This later call overrides the setCancelable(true) above, so neither back nor a tap
		// outside closes the dialog; only Close does.
		builder.setCancelable(false);

		builder.setPositiveButton(getResources().getString(R.string.Close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						enableNavigationWidgets();
						dialog.dismiss();
						loadFromServer();
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
			// Finds the platform's message and title views by resource name in the android package
			// and gives them the regular and bold fonts; button1 is the positive button.
			final TextView tv = (TextView) alert.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			tv.setTypeface(Regular);
			final TextView tvAlertHeader = (TextView) alert.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
			tvAlertHeader.setTypeface(Bold);
			Button Yes = (Button) alert.findViewById(android.R.id.button1);
			Yes.setTypeface(Regular);
		
	}

	/**
	 * Opens CareScrn without a transition animation; this activity is not finished, so back
	 * returns here.
	 */
	protected void navigateToCareScreen() {
		Intent intent = new Intent(this, CareScrn.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	protected void navigateToCameraScreen() {
		Intent intent = new Intent(this, CameraDetailsView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);

	}
	
	/**
	 * Full service opens SecuritasScreen and partial service opens SecuritasInfoScreen. Full is
	 * checked first, so it wins if both flags are set. With neither flag set no screen starts, and
	 * loadWidgets hides this menu entry in that case.
	 */
	protected void navigateToSecuritasScreen() {
		if (LoginScreen.mSecuritasFullService) {
			Intent securitas = new Intent(this, SecuritasScreen.class);
			securitas.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(securitas);
		}else if (LoginScreen.mSecuritasPartialService) {
			Intent securitas = new Intent(this, SecuritasInfoScreen.class);
			securitas.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(securitas);
		}
	}

	/**
	 * Picks the history screen from the two service flags: both give HistoryScrn, security alone
	 * gives MonitorHistoryScrn, and care alone gives SeniorHistoryScrn.
	 */
	protected void navigateToHistoryScreen() {
		Intent intentHistory = new Intent();
		if (LoginScreen.mSecurityService && LoginScreen.mCareService) {
			intentHistory.setClass(SeniorHomeScrn.this,HistoryScrn.class);
		} else if (LoginScreen.mSecurityService) {
			intentHistory.setClass(SeniorHomeScrn.this,MonitorHistoryScrn.class);
		} else if (LoginScreen.mCareService)
			intentHistory.setClass(SeniorHomeScrn.this,SeniorHistoryScrn.class);
		intentHistory.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentHistory);
	}

	/**
	 * Binds views from the seniorhomescreen layout, sets their fonts and attaches the click
	 * listeners. It must run after setContentView, since findViewById finds nothing before then.
	 */
	private void initObj() {
		mlvCamera = (RelativeLayout) findViewById(R.id.lvCamera);
		mlvCare = (RelativeLayout) findViewById(R.id.lvCare);
		mlvHistory = (RelativeLayout) findViewById(R.id.lvHistory);
		mtvUser = (TextView) findViewById(R.id.tvUser);
		mtvProperty = (TextView) findViewById(R.id.tvProperty);
		mbtnCare = (Button) findViewById(R.id.tvCare);
		mbtnCamera = (Button) findViewById(R.id.tvCamera);
		mbtnHistory = (Button) findViewById(R.id.tvHistory);
		mpbhome = (ProgressBar) findViewById(R.id.pbhome);
		mtvAlert = (TextView) findViewById(R.id.tvAlert);
		mtvHeader = (TextView) findViewById(R.id.mainHeader);
		mtvUserHeader = (TextView) findViewById(R.id.tvUserHdr);
		mtvPropertyHdr = (TextView) findViewById(R.id.tvPropertyHdr);
		mtvGatewayStatus = (TextView) findViewById(R.id.tvGateWayStatus);
		mtvCare=(TextView) findViewById(R.id.tvSCareHdr);
		mtvCamera=(TextView) findViewById(R.id.tvSCamerHdr);
		mtvHistory=(TextView) findViewById(R.id.tvHistoryHdr);		
		mtvEventTime=(TextView) findViewById(R.id.tvRecordTime);
		mtvEventDate=(TextView) findViewById(R.id.tvRecordDate);
		mtvType=(TextView) findViewById(R.id.tvType);
		mtvDateTime = (TextView) findViewById(R.id.tvDateTime);
		mtvon = (TextView) findViewById(R.id.tvon) ;
		mtvLocation=(TextView) findViewById(R.id.tvLocation);
		mtvTypeHd=(TextView) findViewById(R.id.tvTypeHd);
		mtvLocationHd=(TextView) findViewById(R.id.tvLocationHd);
		mlvSecuritas = (RelativeLayout) findViewById(R.id.lvSecuritas);
		mbtnSecuritas = (Button) findViewById(R.id.tvSecuritas);
		mtvSecuritas=(TextView) findViewById(R.id.tvSecuritasHdr);
		mtvSettings = (TextView) findViewById(R.id.txt_settings);

		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		Typeface Light = UIControls.getTypeface(mContext, "fonts/ProximusLight.otf");
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		mtvHeader.setTypeface(Bold);
		mtvUser.setTypeface(Light);
		mtvUserHeader.setTypeface(Light);
		mtvPropertyHdr.setTypeface(Bold);
		mtvProperty.setTypeface(Bold);
		mbtnCare.setTypeface(Regular);
		mbtnCamera.setTypeface(Regular);
		mbtnHistory.setTypeface(Regular);
		mbtnSecuritas.setTypeface(Regular);
		mtvAlert.setTypeface(Regular);
		mtvGatewayStatus.setTypeface(Regular);
		mtvCare.setTypeface(Bold);
		mtvCamera.setTypeface(Bold);
		mtvHistory.setTypeface(Bold);
		mtvSecuritas.setTypeface(Bold);
		mtvEventTime.setTypeface(Regular);
		mtvEventDate.setTypeface(Regular);
		mtvType.setTypeface(Regular);
		mtvDateTime.setTypeface(Regular);
		mtvon.setTypeface(Regular);
		mtvLocation.setTypeface(Regular);
		mtvTypeHd.setTypeface(Regular);
		mtvLocationHd.setTypeface(Regular);

		// Settings opens straight away and leaves the menu buttons enabled.
		mtvSettings.setOnClickListener(new View.OnClickListener() {
		  	 @Override
		  	  public void onClick(View v) {
		  		  Intent intentSettings = new Intent(getApplicationContext(),SettingsScrn.class);  
		  		  intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		  		  startActivity(intentSettings);
		  	  }
		    });
		
		// Each menu button shows its pressed drawable and blue label and disables the menu so a
		// second tap is ignored. It then records its target in mNavigationIndex (1 camera, 2 care,
		// 3 history, 4 the last entry) and dispatches. enableNavigationWidgets and loadWidgets
		// undo the disabled state and the pressed look.
		mbtnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_b));
				mtvCamera.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				disableNavigationWidgets();
				mNavigationIndex = 1;
				
				navigateToscreens();
			}

		});
		mbtnCare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.myassist_b));
				mtvCare.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				mNavigationIndex = 2;
				disableNavigationWidgets();
				navigateToscreens();
			}
		});
		mbtnHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historique_b));
				mtvHistory.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				mNavigationIndex = 3;
				disableNavigationWidgets();
				navigateToscreens();
			}
		});
		
		mbtnSecuritas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas1));
				mtvSecuritas.setTextColor(getResources().getColor(R.color.proximus_selected_blue));
				disableNavigationWidgets();
				mNavigationIndex = 4;
				navigateToscreens();
			}

		});

	}

	/**
	 * Starts the screen for the index a button set, and sets the index to 5 first so a repeat call
	 * without a new press starts nothing. Index 0 and index 5 match no branch.
	 */
	protected void navigateToscreens() {

		if (mNavigationIndex == 1) {
			mNavigationIndex = 5;
			navigateToCameraScreen();
		} else if (mNavigationIndex == 2) {
			mNavigationIndex = 5;
			navigateToCareScreen();
		} else if (mNavigationIndex == 3) {
			mNavigationIndex = 5;
			navigateToHistoryScreen();

		}else if (mNavigationIndex == 4) {
			mNavigationIndex = 5;
			navigateToSecuritasScreen();

		}

	}

	/**
	 * Disables all four menu buttons, and a disabled view does not run its click listener. The
	 * first three are also made non-clickable.
	 */
	protected void disableNavigationWidgets() {
		mbtnCare.setClickable(false);
		mbtnCamera.setClickable(false);
		mbtnHistory.setClickable(false);
		mbtnCare.setEnabled(false);
		mbtnCamera.setEnabled(false);
		mbtnHistory.setEnabled(false);
		mbtnSecuritas.setEnabled(false);

	}

	/**
	 * Reverses disableNavigationWidgets; it is called from loadWidgets and from the Close button
	 * in loadAlertMessage.
	 */
	protected void enableNavigationWidgets() {
		mbtnCare.setClickable(true);
		mbtnCamera.setClickable(true);
		mbtnHistory.setClickable(true);
		mbtnCare.setEnabled(true);
		mbtnCamera.setEnabled(true);
		mbtnHistory.setEnabled(true);
		mbtnSecuritas.setEnabled(true);
	}

	/**
	 * Decides on each resume whether to load or to leave. While FactoryClass.IsHomeFlag is false,
	 * it sets the flag. With a factory instance it then either returns to LoginChooser when
	 * AlarmScrn.mbtnRefreshFlag is 3, or fills the widgets and loads from the server; with no
	 * instance it just finishes. If the flag is already true, the activity finishes and opens a
	 * login screen chosen by the stored login type.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// This local hides the static field of the same name, and only the local is compared
			// below.
			String Login_Type = getSharedPreferences("LoginTypeString",MODE_APPEND).getString("","");
			if(!FactoryClass.IsHomeFlag) {
				FactoryClass.IsHomeFlag = true;
				if (FactoryClass.getInstance() != null) {
					mpbhome.setVisibility(View.VISIBLE);
					// finish() only marks the activity to close, so the following lines still run.
					// They start LoginChooser with FLAG_ACTIVITY_CLEAR_TOP, which brings an
					// existing instance forward by removing the activities above it.
					if(AlarmScrn.mbtnRefreshFlag == 3) {
						finish();
						Intent intent = new Intent(SeniorHomeScrn.this,LoginChooser.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						// Hides the progress bar shown above, since this branch loads nothing.
						mpbhome.setVisibility(View.INVISIBLE);
					}else {
						loadWidgets();
						loadFromServer();
					}
				}else{
					// No factory instance: the activity closes without opening another screen.
					finish();
				}
			}else{
				// Two recognised login-type strings each pick their own login screen; any other
				// value goes to LoginChooser.
				if(Login_Type.equals("proximus")) {
					finish();
					Intent intent = new Intent(SeniorHomeScrn.this,SSOLogin.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (Login_Type.equals("intamac")) {
					finish();
					Intent intent = new Intent(SeniorHomeScrn.this,LoginScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else{
				finish();
				Intent intent = new Intent(SeniorHomeScrn.this,LoginChooser.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				}
			}
			
		}catch(Exception e){
			// Any exception raised while deciding ends the activity.
			finish();
		}
	}

	/**
	 * Starts a full refresh. It shows the progress bar, resets the history flag and error code,
	 * fetches the history list on one thread, and starts the alarm fetch on another, so the two
	 * run in parallel. Each thread ends by posting a message that the handler from onCreate turns
	 * into view updates.
	 */
	private void loadFromServer() {
		// Sets the shared subscription id to 9 before the fetch; clearFlags resets it to 0.
		FactoryClass.WhichSubscriptionID = 9;
		// Replaced with a new list object before the fetch; the worker overwrites it only with a
		// non-null server result.
		mHistoryList = new HistoryList();
		mpbhome.setVisibility(View.VISIBLE);
		isPnelStatusApiCompleted=false;
		mErrorFlag = 0;
		Thread t = new Thread() {
			public void run() {
				// Written from the worker thread, as the alarm worker also does; both store
				// FactoryClass.getInstance().
				mFactory = FactoryClass.getInstance();
				try {
					// With no factory instance the thread ends without posting any message.
					if (mFactory == null) {
						return;
					} else {
						HistoryList mtempHistoryList=mFactory.getHistoryList(true, "1");
						// A null list counts as a failure: error code 10 and message 99 are set,
						// and the thread returns before posting 3.
						if(mtempHistoryList==null){
							mErrorFlag=10;
							mMessageRefresh.sendEmptyMessage(99);
							return;
						}
						mHistoryList = mtempHistoryList;
						
					}
				} catch (Exception e) {
					// The catch does not return, so 99 is followed by 3. Because mErrorFlag is
					// then 10, message 3 only updates the flags and leaves the event views alone.
					mErrorFlag=10;
					mMessageRefresh.sendEmptyMessage(99);
				}
				// Success path: posts 3 so the handler draws the latest event with mErrorFlag
				// still 0.
				mMessageRefresh.sendEmptyMessage(3);
			}
		};
		t.start();
		// The alarm fetch starts right after, on its own thread, and resets its own completion
		// flag first.
		getActiveAlarmStatusFromServer();
	}
	
	/**
	 * Fetches active alarms on a worker thread. It posts 5 when the count is above zero, 4 when it
	 * is not, and 98 on a null result or an exception.
	 */
	private void getActiveAlarmStatusFromServer(){
		isActiveAlarmStatusApiCompleted=false;
		Thread tActiveAlarm = new Thread() {
			public void run() {
				mFactory = FactoryClass.getInstance();
				try {
					if (mFactory == null) {
						return;
					} else {
						ActiveAlarms tempActiveAlarms = FactoryClass.getInstance().getActiveAlarm(true,0);
						if (tempActiveAlarms != null) {
							// Stored before the message is posted, so the handler for ACTIVE_ALARM
							// reads the new value.
							mActiveAlarms = tempActiveAlarms;
							// For example, AlarmLength 2 posts ACTIVE_ALARM (5), while 0 posts
							// NO_ACTIVE_ALARM (4).
							if(mActiveAlarms.AlarmLength>0){
								mMessageRefresh.sendEmptyMessage(ACTIVE_ALARM);
						}else{
								mMessageRefresh.sendEmptyMessage(NO_ACTIVE_ALARM);
							}
						}else{
							mMessageRefresh.sendEmptyMessage(98);
						}
					}
				} catch (Exception e) {
					mMessageRefresh.sendEmptyMessage(98);
				}
			}
		};
		tActiveAlarm.start();
	}

	/**
	 * Adds nothing to the base behaviour; the worker threads are not stopped here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Resets the menu to its unpressed state. It shows the last menu entry only when
	 * mSecuritasFullService or mSecuritasPartialService is set, fills the user and property names
	 * from FactoryClass, enables the buttons, restores the normal drawables and label colour, and
	 * replays a layout animation. It is called from onResume and after a downward swipe.
	 */
	private void loadWidgets() {
		if (LoginScreen.mSecuritasFullService||LoginScreen.mSecuritasPartialService){
			mlvSecuritas.setVisibility(View.VISIBLE);
		}else{
			mlvSecuritas.setVisibility(View.GONE);
		}
		mtvUser.setText(FactoryClass.firstName);
		mtvProperty.setText(FactoryClass.propertyName);
		enableNavigationWidgets();
		 // Only the animation depends on width: below 480 pixels uses ssetorigin, while exactly
		 // 480 and anything wider use setorigin. For example, 320 picks ssetorigin and 720 picks
		 // setorigin.
		 if (mScreenWidth < 480) {
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.myassist_p));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_p));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historique_p));
			mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas));
			mtvCare.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvCamera.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvHistory.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvSecuritas.setTextColor(getResources().getColor(R.color.proximuscolor));
	    	Animation layoutMid= AnimationUtils.loadAnimation(this, R.anim.ssetorigin);
	    	// setFillAfter keeps each layout at the animation's end state instead of snapping back
	    	// when it finishes; the one Animation object is shared by all four layouts.
	    	layoutMid.setFillAfter(true);
			mlvCamera.startAnimation(layoutMid);
			mlvCare.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
			mlvSecuritas.startAnimation(layoutMid);
		}else if(mScreenWidth == 480){
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.myassist_p));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_p));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historique_p));
			mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas));
			mtvCare.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvCamera.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvHistory.setTextColor(getResources().getColor(R.color.proximuscolor));
			mtvSecuritas.setTextColor(getResources().getColor(R.color.proximuscolor));
	    	Animation layoutMid= AnimationUtils.loadAnimation(this, R.anim.setorigin);
	    	layoutMid.setFillAfter(true);
			mlvCamera.startAnimation(layoutMid);
			mlvCare.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
			mlvSecuritas.startAnimation(layoutMid);
		}  else
			      {
			        mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.myassist_p));
		        	mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.myview_p));
					mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historique_p));
					mbtnSecuritas.setBackgroundDrawable(getResources().getDrawable(R.drawable.securitas));
					mtvCare.setTextColor(getResources().getColor(R.color.proximuscolor));
					mtvCamera.setTextColor(getResources().getColor(R.color.proximuscolor));
					mtvHistory.setTextColor(getResources().getColor(R.color.proximuscolor));
					mtvSecuritas.setTextColor(getResources().getColor(R.color.proximuscolor));
			    	Animation layoutMid= AnimationUtils.loadAnimation(this, R.anim.setorigin);
			    	layoutMid.setFillAfter(true);
					mlvCamera.startAnimation(layoutMid);
					mlvCare.startAnimation(layoutMid);
					mlvHistory.startAnimation(layoutMid);
					mlvSecuritas.startAnimation(layoutMid);
			       }
	}

	/**
	 * Tracks one vertical drag. A move of more than 20 pixels between down and up changes
	 * mPosition, and smaller moves do nothing. It returns true for every event, so the view
	 * consumes the whole gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int actionCode = event.getAction();
		switch (actionCode) {
			case MotionEvent.ACTION_DOWN :
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP :
				upY = event.getY();
				// Positive when the finger moved up and negative when it moved down, since screen
				// Y grows downwards.
				deltaY = downY - upY;
				if (Math.abs(deltaY) > 20) {
					// A downward swipe steps mPosition back, wrapping from 0 to 2, and redraws the
					// widgets. For example, down at 100 and up at 150 gives -50, so position 0
					// becomes 2.
					if(deltaY < 0)
					{
						if(mPosition  > 0) 
							mPosition--;
						else
							mPosition = 2;
						loadWidgets();
					} 
					// An upward swipe steps mPosition forward, wrapping from 2 to 0, without
					// redrawing. For example, down at 300 and up at 200 gives 100, so position 1
					// becomes 2.
					if(deltaY > 0)
					{
						if(mPosition  < 2)
							mPosition++;
						else
							mPosition = 0;
					}
				}
				break;
		}
		return true;
	}
	
	/**
	 * Back opens the exit dialog and is consumed; every other key keeps its default handling.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			loadExitconfirmation(R.string.Exit, R.string.DoYouWantExit);
			return true;
		} else {
			return super.onKeyDown(keycode, event);
		}
	}
	
	/**
	 * Asks before exiting. Yes clears the factory instance, then resets the shared flags and
	 * finishes only if getInstance() now returns null; No just closes the dialog. The later
	 * setCancelable(false) means back does not dismiss the dialog.
	 */
	private void loadExitconfirmation(int Title, int Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);

		builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Calls setInstance(null) on the current instance; the check that follows reads
				// getInstance() again before deciding to finish.
				if(FactoryClass.getInstance()!= null)
				FactoryClass.getInstance().setInstance(null);
				if(FactoryClass.getInstance() == null) {
					clearFlags();
					finish();
				}
				// finish() only requests closing, so the dialog is still open here and is
				// dismissed explicitly.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Puts the static FactoryClass selection state back to zeros, empty strings and false before
	 * the activity finishes on exit.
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
	
	/**
	 * Maps an event description or two-letter code to a localised string by exact, case-sensitive
	 * match. The first matching branch decides, and text that matches nothing is returned
	 * unchanged. A null argument throws NullPointerException, which the catch in
	 * updateLattestEvent reports as message 99.
	 */
	public CharSequence getLocalisedString(String mAlarmType) {
				// For example, Tamper returns the R.string.Tamper text, while tamper in lower case
				// matches nothing and comes back as is.
				if (mAlarmType.equals("Alarm")) {
					mAlarmType = getResources().getString(R.string.Alarm);
				}else if (mAlarmType.equals("Alarm on Home")) {
					mAlarmType = getResources().getString(R.string.AlarmONHome);
				} else if (mAlarmType.equals("Bypass")) {
					mAlarmType = getResources().getString(R.string.ZoneBypass);
				} else if (mAlarmType.equals("Unlocked")) {
					mAlarmType = getResources().getString(R.string.Unlocked);
				} else if (mAlarmType.equals("Locked")) {
					mAlarmType = getResources().getString(R.string.Locked);
				} else if (mAlarmType.equals("Burglary Restoral")) {
					mAlarmType = getResources().getString(R.string.BurglaryRestoral);
				} else if (mAlarmType.equals("Burglary Unbypass")) {
					mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
				} else if (mAlarmType.equals("Burglary Verified")) {
					mAlarmType = getResources().getString(R.string.BurglaryVerified);
				} else if (mAlarmType.equals("Check Sensor")) {
					mAlarmType = getResources().getString(R.string.CheckSensor);
				} else if (mAlarmType.equals("Camera Disabled")) {
					mAlarmType = getResources().getString(R.string.MotionDetectionOff);
				} else if (mAlarmType.equals("CO2 Alarm")) {
					mAlarmType = getResources().getString(R.string.CO2Alarm);
				} else if (mAlarmType.equals("CO2 Restore")) {
					mAlarmType = getResources().getString(R.string.CO2Restore);
				} else if (mAlarmType.equals("Alert - Alarm Off")) {
					mAlarmType = getResources().getString(R.string.AlertAlarmOff);
				} else if (mAlarmType.equals("Alert - Alarm On")) {
					mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
				} else if (mAlarmType.equals("Fire Alarm Restore")) {
					mAlarmType = getResources().getString(R.string.FireAlarmRestore);
				} else if (mAlarmType.equals("Holdup Alarm")) {
					mAlarmType = getResources().getString(R.string.HoldupAlarm);
				} else if (mAlarmType.equals("Inactivity Alarm")) {
					mAlarmType = getResources().getString(R.string.InactivityAlarm);
				} else if (mAlarmType.equals("Motion Detected")) {
					mAlarmType = getResources().getString(R.string.MotionDetected);
				} else if (mAlarmType.equals("Local Program")) {
					mAlarmType = getResources().getString(R.string.LocalProgram);
				} else if (mAlarmType.equals("Phone Line Restoral")) {
					mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
				} else if (mAlarmType.equals("Local Program Success")) {
					mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
				} else if (mAlarmType.equals("Phone Line Trouble")) {
					mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
				} else if (mAlarmType.equals("Local Programming Ended")) {
					mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
				} else if (mAlarmType.equals("Monitoring Disabled")) {
					mAlarmType = getResources().getString(R.string.MonitoringDisabled);
				}else if (mAlarmType.equals("Motion Detected")) {
					mAlarmType = getResources().getString(R.string.MotionDetected);
				}else if (mAlarmType.equals("No Motion Detected")) {
					mAlarmType = getResources().getString(R.string.MotionNotDetected);
				} else if (mAlarmType.equals("Alarm Not On")) {
					mAlarmType = getResources().getString(R.string.AlarmNotArmed);
				} else if (mAlarmType.equals("Alarm Not Off")) {
					mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
				} else if (mAlarmType.equals("Help Alarm")) {
					mAlarmType = getResources().getString(R.string.HlpAlarm);
				} else if (mAlarmType.equals("Automatic Test")) {
					mAlarmType = getResources().getString(R.string.AutomaticTest);
				} else if (mAlarmType.equals("Manual Test")) {
					mAlarmType = getResources().getString(R.string.ManualTest);
				}else if (mAlarmType.equals("System Failure")) {
					mAlarmType = getResources().getString(R.string.SystemFailure);
				} else if (mAlarmType.equals("Device Not Opened")) {
					mAlarmType = getResources().getString(R.string.DeviceNotOpened);
				} else if (mAlarmType.equals("Thermostat On")) {
					mAlarmType = getResources().getString(R.string.ThermostatOn);
				} else if (mAlarmType.equals("Tamper Restoral")) {
					mAlarmType = getResources().getString(R.string.TamperRestoral);
				} else if (mAlarmType.equals("Tamper")) {
					mAlarmType = getResources().getString(R.string.Tamper);
				} else if (mAlarmType.equals("Technical Alarm")) {
					mAlarmType = getResources().getString(R.string.TechnicalAlarm);
				} else if (mAlarmType.equals("Technical Restoral")) {
					mAlarmType = getResources().getString(R.string.TechnicalRestoral);
				} else if (mAlarmType.equals("Communications Problem")) {
					mAlarmType = getResources().getString(R.string.CommunicationsFail);
				} else if (mAlarmType.equals("Communications Restoral")) {
					mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
				} else if (mAlarmType.equals("Battery Check")) {
					mAlarmType = getResources().getString(R.string.BatteryCheck);
				} else if (mAlarmType.equals("Alarm OFF")) {
					mAlarmType = getResources().getString(R.string.AlarmOFF);
				} else if (mAlarmType.equals("Alarm ON")) {
					mAlarmType = getResources().getString(R.string.AlarmON);
				} else if (mAlarmType.equals("No Location")) {
					mAlarmType = getResources().getString(R.string.NoLocation);
				} else if (mAlarmType.equals("Door Contact")) {
					mAlarmType = getResources().getString(R.string.DoorContact);
				} else if (mAlarmType.equals("Contact Response")) {
					mAlarmType = getResources().getString(R.string.ContactResponse);
				} else if (mAlarmType.equals("Auto Test")) {
					mAlarmType = getResources().getString(R.string.AutoTest);
				} else if (mAlarmType.equals("Broadband Restored")) {
					mAlarmType = getResources().getString(R.string.BroadbandRestored);
				} else if (mAlarmType.equals("Power Restored")) {
					mAlarmType = getResources().getString(R.string.PowerRestored);
				} else if (mAlarmType.equals("Power Failure")) {
					mAlarmType = getResources().getString(R.string.PowerFailure);
				} else if (mAlarmType.equals("Burglar Cancel")) {
					mAlarmType = getResources().getString(R.string.BurglarCancel);
				} else if (mAlarmType.equals("Signal Blocked")) {
					mAlarmType = getResources().getString(R.string.SignalBlockd);
				} else if (mAlarmType.equals("Check Sensor")) {
					mAlarmType = getResources().getString(R.string.AlarmOn);
				} else if (mAlarmType.equals("Alarm ON")) {
					mAlarmType = getResources().getString(R.string.PowerFailure);
				} else if (mAlarmType.equals("Fire Alarm")) {
					mAlarmType = getResources().getString(R.string.FireAlarm);
				} else if (mAlarmType.equals("Broadband Failure")) {
					mAlarmType = getResources().getString(R.string.BroadBndFailr);
				} else if (mAlarmType.equals("Interference")) {
					mAlarmType = getResources().getString(R.string.Interference);
				} else if (mAlarmType.equals("Contact Test")) {
					mAlarmType = getResources().getString(R.string.ContactTest);
				} else if (mAlarmType.equals("Medical Alarm")) {
					mAlarmType = getResources().getString(R.string.MedicalAlarm);
				} else if (mAlarmType.equals("Interference Stopped")) {
					mAlarmType = getResources().getString(R.string.IntrfrnceStped);
				} else if (mAlarmType.equals("Alarm OFF")) {
					mAlarmType = getResources().getString(R.string.AlarmOffH);
				} else if (mAlarmType.equals("Emergency Alarm")) {
					mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
				} else if (mAlarmType.equals("Panel Test")) {
					mAlarmType = getResources().getString(R.string.PanelTest);
				} else if (mAlarmType.equals("Signal Restored")) {
					mAlarmType = getResources().getString(R.string.SignalRstrd);
				} else if (mAlarmType.equals("Sensor Check Restoral")) {
					mAlarmType = getResources().getString(R.string.SensrChkRstoral);
				} else if (mAlarmType.equals("Sensor Check Failure")) {
					mAlarmType = getResources().getString(R.string.SensrChkFlre);
				} else if (mAlarmType.equals("Panel Case Open")) {
					mAlarmType = getResources().getString(R.string.PanelCaseOpen);
				} else if (mAlarmType.equals("Water Alarm")) {
					mAlarmType = getResources().getString(R.string.WaterAlarm);
				} else if (mAlarmType.equals("Water Restoral")) {
					mAlarmType = getResources().getString(R.string.WaterRestoral);
				} else if (mAlarmType.equals("Sensor Battery OK")) {
					mAlarmType = getResources().getString(R.string.SensorBateryOK);
				} else if (mAlarmType.equals("Sensor Battery Check")) {
					mAlarmType = getResources().getString(R.string.SensorBateryChk);
				} else if (mAlarmType.equals("Panel Battery OK")) {
					mAlarmType = getResources().getString(R.string.PanelBatryOK);
				} else if (mAlarmType.equals("Panel Battery Check")) {
					mAlarmType = getResources().getString(R.string.PanelBatryChk);
				}else if (mAlarmType.equals("Closed")) {
					mAlarmType = getResources().getString(R.string.Closed);
				}else if (mAlarmType.equals("Manual record")) {
					mAlarmType = getResources().getString(R.string.Manualrecord);
				}else if (mAlarmType.equals("Open")) {
					mAlarmType = getResources().getString(R.string.Open);
				}else if(mAlarmType.equals("Motion Capture")){
					mAlarmType = getResources().getString(R.string.MotionCapture);
				}else if(mAlarmType.equals("Manual Capture")){
					mAlarmType = getResources().getString(R.string.ManualCapture);
				}else if (mAlarmType.equals("Burgular") || mAlarmType.equals("Burglar Alarm") || mAlarmType.equals("Burglar") || mAlarmType.equals("Burgular Alarm")) {
					mAlarmType = getResources().getString(R.string.Burgular);
				}
				// two-letter event codes
				else if (mAlarmType.equals("*A")) {
					// Codes reuse the resources of the long names; for example, TZ and Tamper both
					// give R.string.Tamper.
					mAlarmType = getResources().getString(R.string.Alarm);
				}else if (mAlarmType.equals("AH")) {
					mAlarmType = getResources().getString(R.string.AlarmONHome);
				}else if (mAlarmType.equals("AR")) {
					mAlarmType = getResources().getString(R.string.PowerRestored);
				}else if (mAlarmType.equals("AT")) {
					mAlarmType = getResources().getString(R.string.PowerFailure);
				}else if (mAlarmType.equals("BA")) {
					mAlarmType = getResources().getString(R.string.Burgular);
				}else if (mAlarmType.equals("BB")) {
					mAlarmType = getResources().getString(R.string.ZoneBypass);
				}else if (mAlarmType.equals("BC")) {
					mAlarmType = getResources().getString(R.string.BurglarCancel);
				}else if (mAlarmType.equals("BD")) {
					mAlarmType = getResources().getString(R.string.Unlocked);
				}else if (mAlarmType.equals("BE")) {
					mAlarmType = getResources().getString(R.string.Locked);
				}else if (mAlarmType.equals("BR")) {
					mAlarmType = getResources().getString(R.string.BurglaryRestoral);
				}else if (mAlarmType.equals("BT")) {
					mAlarmType = getResources().getString(R.string.SignalBlockd);
				}else if (mAlarmType.equals("BU")) {
					mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
				}else if (mAlarmType.equals("BV")) {
					mAlarmType = getResources().getString(R.string.BurglaryVerified);
				}else if (mAlarmType.equals("BZ")) {
					mAlarmType = getResources().getString(R.string.CheckSensor);
				}else if (mAlarmType.equals("CB")) {
					mAlarmType = getResources().getString(R.string.AlarmON);
				}else if (mAlarmType.equals("CD")) {
					mAlarmType = getResources().getString(R.string.MotionDetectionOff);
				}else if (mAlarmType.equals("CL")) {
					mAlarmType = getResources().getString(R.string.AlarmON);
				}else if (mAlarmType.equals("CO")) {
					mAlarmType = getResources().getString(R.string.CO2Alarm);
				}else if (mAlarmType.equals("CU")) {
					mAlarmType = getResources().getString(R.string.CO2Restore);
				}else if (mAlarmType.equals("DE")) {
					mAlarmType = getResources().getString(R.string.AlertAlarmOff);
				}else if (mAlarmType.equals("DG")) {
					mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
				}else if (mAlarmType.equals("DN")) {
					mAlarmType = getResources().getString(R.string.Closed);
				}else if (mAlarmType.equals("DO")) {
					mAlarmType = getResources().getString(R.string.Open);
				}else if (mAlarmType.equals("EN")) {
					mAlarmType = getResources().getString(R.string.ContactResponse);
				}else if (mAlarmType.equals("FA")) {
					mAlarmType = getResources().getString(R.string.FireAlarm);
				}else if (mAlarmType.equals("FH")) {
					mAlarmType = getResources().getString(R.string.FireAlarmRestore);
				}else if (mAlarmType.equals("HA")) {
					mAlarmType = getResources().getString(R.string.HoldupAlarm);
				}else if (mAlarmType.equals("IF")) {
					mAlarmType = getResources().getString(R.string.Interference);
				}else if (mAlarmType.equals("IN")) {
					mAlarmType = getResources().getString(R.string.InactivityAlarm);
				}else if (mAlarmType.equals("IS")) {
					mAlarmType = getResources().getString(R.string.MotionCapture);
				}else if (mAlarmType.equals("IT")) {
					mAlarmType = getResources().getString(R.string.ContactTest);
				}else if (mAlarmType.equals("LB")) {
					mAlarmType = getResources().getString(R.string.LocalProgram);
				}else if (mAlarmType.equals("LR")) {
					mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
				}else if (mAlarmType.equals("LS")) {
					mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
				}else if (mAlarmType.equals("LT")) {
					mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
				}else if (mAlarmType.equals("LX")) {
					mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
				}else if (mAlarmType.equals("MA")) {
					mAlarmType = getResources().getString(R.string.MedicalAlarm);
				}else if (mAlarmType.equals("MD")) {
					mAlarmType = getResources().getString(R.string.MonitoringDisabled);
				}else if (mAlarmType.equals("ME")) {
					mAlarmType = getResources().getString(R.string.MotionDetected);
				}else if (mAlarmType.equals("MN")) {
					mAlarmType = getResources().getString(R.string.MotionNotDetected);
				}else if (mAlarmType.equals("ND")) {
					mAlarmType = getResources().getString(R.string.AlarmNotArmed);
				}else if (mAlarmType.equals("NG")) {
					mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
				}else if (mAlarmType.equals("NI")) {
					mAlarmType = getResources().getString(R.string.IntrfrnceStped);
				}else if (mAlarmType.equals("OP")) {
					mAlarmType = getResources().getString(R.string.AlarmOFF);
				}else if (mAlarmType.equals("PA")) {
					mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
				}else if (mAlarmType.equals("QA")) {
					mAlarmType = getResources().getString(R.string.HlpAlarm);
				}else if (mAlarmType.equals("RP")) {
					mAlarmType = getResources().getString(R.string.AutomaticTest);
				}else if (mAlarmType.equals("RX")) {
					mAlarmType = getResources().getString(R.string.ManualTest);
				}else if (mAlarmType.equals("SD")) {
					mAlarmType = getResources().getString(R.string.MotionDetected);
				}else if (mAlarmType.equals("SF")) {
					mAlarmType = getResources().getString(R.string.SystemFailure);
				}else if (mAlarmType.equals("SK")) {
					mAlarmType = getResources().getString(R.string.SensrChkRstoral);
				}else if (mAlarmType.equals("SN")) {
					mAlarmType = getResources().getString(R.string.DeviceNotOpened);
				}else if (mAlarmType.equals("SP")) {
					mAlarmType = getResources().getString(R.string.SensrChkFlre);
				}else if (mAlarmType.equals("TA")) {
					mAlarmType = getResources().getString(R.string.PanelCaseOpen);
				}else if (mAlarmType.equals("TN")) {
					mAlarmType = getResources().getString(R.string.ThermostatOn);
				}else if (mAlarmType.equals("TR")) {
					// TR is the only input that yields PanelCaseClosed.
					mAlarmType = getResources().getString(R.string.PanelCaseClosed);
				}else if (mAlarmType.equals("TS")) {
					mAlarmType = getResources().getString(R.string.AutoTest);
				}else if (mAlarmType.equals("TY")) {
					mAlarmType = getResources().getString(R.string.TamperRestoral);
				}else if (mAlarmType.equals("TZ")) {
					mAlarmType = getResources().getString(R.string.Tamper);
				}else if (mAlarmType.equals("UA")) {
					mAlarmType = getResources().getString(R.string.TechnicalAlarm);
				}else if (mAlarmType.equals("UR")) {
					mAlarmType = getResources().getString(R.string.TechnicalRestoral);
				}else if (mAlarmType.equals("WA")) {
					mAlarmType = getResources().getString(R.string.WaterAlarm);
				}else if (mAlarmType.equals("WR")) {
					mAlarmType = getResources().getString(R.string.WaterRestoral);
				}else if (mAlarmType.equals("XR")) {
					mAlarmType = getResources().getString(R.string.SensorBateryOK);
				}else if (mAlarmType.equals("XT")) {
					mAlarmType = getResources().getString(R.string.SensorBateryChk);
				}else if (mAlarmType.equals("YC")) {
					mAlarmType = getResources().getString(R.string.CommunicationsFail);
				}else if (mAlarmType.equals("YK")) {
					mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
				}else if (mAlarmType.equals("YL")) {
					mAlarmType = getResources().getString(R.string.BatteryCheck);
				}else if (mAlarmType.equals("YR")) {
					mAlarmType = getResources().getString(R.string.PanelBatryOK);
				}else if (mAlarmType.equals("YT")) {
					mAlarmType = getResources().getString(R.string.PanelBatryChk);
				}
				// Holds either the resource text of the first match or the original argument when
				// nothing matched.
				return mAlarmType;
			}

}
