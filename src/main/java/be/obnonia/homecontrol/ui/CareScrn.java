/*
 * Shows the care-service status screen: whether an incident is in progress, the last three history
 * events, and a device list layout. On each load, two background threads fetch the active alarms
 * and the history. They report back through one main-thread Handler, which joins their completion
 * messages before it updates labels and rebuilds the list. A tick loop on the same Handler reloads
 * the data periodically and stops when the screen pauses. Static FactoryClass flags (IsHomeFlag,
 * mHelpFlag, mSpinnerFlag, CareSubID) tie this screen's resume, pause and finish behaviour to
 * other screens.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.ActiveAlarms;
import com.obnonia.model.AlarmDevices;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.HistoryList;

/**
 * The list on whichever layout is current is driven through setListAdapter and onListItemClick, so
 * the layout swaps in resumeActivity also change which adapter is active.
 */
public class CareScrn extends BaseListActivity  {

	Button mbtnInfo;
	Button mbtnViewIncident;
	TextView mtvAlert;
	TextView mtvCare; 
	TextView mtvProperty;
	TextView mtvPropertyName;
	TextView mtvRecentEvents;
	RelativeLayout mLayoutTop;
	RelativeLayout mrvSpinnerLayout;
	TextView mmainHeader;
	/**
	 * Created in onCreate on the main thread, so every message from the worker threads runs here.
	 * All view updates and flag changes after a load happen on the UI thread.
	 */
	Handler mMessage;


	/**
	 * Replaced by a new instance on each completed load. It reads mHistoryList live, so it only
	 * shows data already stored by the history worker.
	 */
	ViewCareAdaptor mViewCareAdaptor;
	HistoryAdaptor mHistoryAdaptor;
	FactoryClass mFactory; 
	/**
	 * Written by the worker threads, and only when a fetch returns non-null, so a failed reload
	 * leaves the previous data in place.
	 */
	HistoryList mHistoryList;
	ActiveAlarms mActiveAlarms;
	/**
	 * Refresh loop counter and state. It is changed only on the main thread: by the Handler,
	 * onResume, onPause and respondToActiveAlarm.
	 */
	int mrefreshCount;
	TextView mtvSettings;

	private static final int HISTORY_MODE = 1;
	AlarmDevices mAlarmDevices;
	/**
	 * 0 selects the care screen layout and 1 selects the device list layout. resumeActivity and
	 * onListItemClick branch on it, and the back key resets 1 to 0.
	 */
	int mPageFlag;
	/**
	 * Join flags for the two worker threads. Message 0 is posted only once both are set.
	 * loadFromServer clears both before it starts the workers.
	 */
	boolean mIsActiveAPIOver = false;
	boolean mIsHistoryAPIOver = false;
	String mEventSeq = "";
	Context mContext;
	/**
	 * Set to 10 by either worker on a failed or null fetch and cleared to 0 by loadFromServer.
	 * When it is 10, message 0 keeps the old labels but still rebuilds the list.
	 */
	int mErrorFlag = 0;
	/**
	 * Left at 0 through the first onResume after onCreate, because onCreate has already started a
	 * load. After that it is 10, so later resumes reload.
	 */
	int mResumeFlag = 0;
	RelativeLayout mDimCareLayout;
	RelativeLayout mrlvLayoutBottom;
	/**
	 * Written and read only inside the response worker thread: 200 or 201 counts as success.
	 */
	int resposecode = 0;
	
	/**
	 * Cleared while an incident response request runs, and set again by its success message (6) or
	 * the failure message (99).
	 */
	boolean RespondClick = true;
	 

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so uncaught exceptions on any thread, the
		// workers included, go to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.carescreen);
		mContext = this;
		// Starts on the care screen layout, which resumeActivity inflates again below.
		mPageFlag = 0;
		try {
			// The single dispatcher for codes 0, 1, 2, 6, 10 and 99. Codes 0 to 2 are handled in
			// one chain and 6, 10 and 99 in a second, separate chain.
			mMessage = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {


					// Both workers have finished. The labels are updated only if neither worker
					// reported an error, but the list is rebuilt either way.
					if(msg.what == 0){
						if(mErrorFlag == 0){
							upDateLabels();
						}
						loadListView();
						mrvSpinnerLayout.setVisibility(View.GONE);
						// Only an idle (0) or stopped (256) loop is restarted here, so a loop that
						// is already counting is not doubled. Paused at 255 it still waits for its
						// last tick.
						if(mrefreshCount == 0 || mrefreshCount == 256){
							mrefreshCount = 0;
							WaitForRefresh();
						}

					}else if(msg.what == 1){
						// Each worker posts its completion code after its try block, whether or
						// not its fetch worked. Whichever of codes 1 and 2 arrives second sends
						// code 0.
						mIsActiveAPIOver = true;
						if(mIsHistoryAPIOver){
							mMessage.sendEmptyMessage(0);
						}
					}else if(msg.what ==2){
						mIsHistoryAPIOver = true;
						if(mIsActiveAPIOver){
							mMessage.sendEmptyMessage(0);
						} 
					}
					
					// The response call returned 200 or 201 and the 30 s wait is over. The screen
					// unlocks the button and reloads.
					if(msg.what == 6){
						RespondClick = true;
				
						mrvSpinnerLayout.setVisibility(View.GONE);
						mbtnViewIncident.setEnabled(true);
						mbtnViewIncident.setClickable(true);
						// Starts a full reload. By now the loop that respondToActiveAlarm paused
						// has reached 256, so the resulting message 0 restarts it.
						resumeActivity();
						
					}else if(msg.what == 10){
						// 250 ticks of 100 ms trigger a reload; 255 marks a paused loop, 256 a stopped one.
						// A closed screen's loop stops too: onPause skips the stop request at 0, when
						// a load in flight may start the loop after the screen has gone.
						if(isFinishing()){
							mrefreshCount = 256;
						}
						// Example: starting from 0, ticks raise the count to 250 after 250 ticks,
						// and the 251st tick reloads, so reloads come roughly every 25.1 s while
						// the screen runs.
						if(mrefreshCount < 250){
							mrefreshCount++;
							WaitForRefresh();
						}else if (mrefreshCount == 250){
							mrefreshCount = 0;
							resumeActivity();
						}else if(mrefreshCount == 255){
							// The final tick of a paused loop. Setting 256 marks it stopped, and
							// no further wait is scheduled.
							mrefreshCount = 256;

						}
					}else if(msg.what == 99){
						// Failure path shared by every worker. It hides the spinner, enables the
						// incident button again and shows a toast, and does not reload anything.
						RespondClick = true;
						UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
						mrvSpinnerLayout.setVisibility(View.GONE);
						mbtnViewIncident.setEnabled(true);
						mbtnViewIncident.setClickable(true);

					}
					// Returning false lets the Handler's own handleMessage run afterwards. In this
					// anonymous Handler that method is not overridden.
					return false;
				}
			});
			// The first load. An exception while setting it up shows the connectivity toast
			// instead of crashing.
			resumeActivity();
		} catch (Exception e) {
			UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
		}
	}

	/**
	 * One tick of the refresh loop: a new thread sleeps about 100 ms and posts code 10, and the
	 * Handler decides whether to schedule the next tick.
	 */
	protected void WaitForRefresh() {
		Thread t = new Thread(){
			public void run(){
				try {
					
					// Object.wait requires holding the object's monitor, so the thread locks
					// itself to use wait as a 100 ms timed sleep.
					synchronized (this) {
						wait(100);
					}

				} catch (InterruptedException e) {

					// An interrupted wait reports a failure but falls through, so the tick below
					// is still posted and the loop keeps its rhythm.
					mMessage.sendEmptyMessage(99);
				}
				mMessage.sendEmptyMessage(10);
			}
		};

		t.start();


	}


	@Override
	protected void onResume() {

		super.onResume();
		// A set flag on resume closes this screen at once. Otherwise the flag is set here, so a
		// later onPause will finish the screen unless the back key has cleared it.
		if(FactoryClass.IsHomeFlag){
			finish();
		}else{
			FactoryClass.IsHomeFlag = true;
			mFactory = FactoryClass.getInstance();
			
			// The screen also closes when AlarmScrn's static flag is 3 or no factory instance
			// exists, since every load depends on that instance.
			if(AlarmScrn.mbtnRefreshFlag == 3 || mFactory == null){
				finish();
			}else{

				// Returning from the help screen opened by the info button: the refresh loop
				// restarts if it is stopped and the button works again, without a reload.
				if(FactoryClass.mHelpFlag == 1){
					if(mrefreshCount == 0 || mrefreshCount == 256){
						mrefreshCount = 0;
						WaitForRefresh();
					}
					mbtnInfo.setEnabled(true);
					FactoryClass.mHelpFlag = 0;
				}else if(FactoryClass.mSpinnerFlag == 10){
					FactoryClass.mSpinnerFlag = 0;
				}else if(mResumeFlag == 10){
					resumeActivity();
				}else{
					// The first resume after onCreate skips the reload onCreate already started,
					// and arms later resumes.
					mResumeFlag = 10;
				}

			}
		}

	}

	/**
	 * Applies the fetched data to the header views. It runs only from message 0 with mErrorFlag at
	 * 0, so the views bound by initActivity are present.
	 */
	protected void upDateLabels() {
		try{
			mtvPropertyName.setText(FactoryClass.propertyName);
			mtvPropertyName.setTextColor(getResources().getColor(R.drawable.beldarkblue));

			// With no alarm data the alert area keeps its current text and colours; only the
			// property name is refreshed.
			if(mActiveAlarms != null){
				// No active alarm: neutral text and backgrounds, and the incident button is hidden
				// because there is nothing to respond to.
				if(mActiveAlarms.AlarmLength == 0){
					mtvAlert.setText(getResources().getString(R.string.NoIncident));
					mLayoutTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgtop));
					mrlvLayoutBottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgbottom));

					mbtnViewIncident.setVisibility(View.GONE);
				}else if(mActiveAlarms.AlarmLength > 0){
					mtvAlert.setText(getResources().getString(R.string.IncidentProgress));
					mtvAlert.setTextColor(getResources().getColor(R.drawable.belgacomredvi));
					mtvPropertyName.setTextColor(getResources().getColor(R.drawable.belgacomredvi));
					mLayoutTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgredtop));
					mrlvLayoutBottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgredbottom));
					mbtnViewIncident.setVisibility(View.VISIBLE);
				}
			}
			// The heading only tells an empty list from a non-empty one. The list itself shows at
			// most three rows, through ViewCareAdaptor.getCount.
			if(mHistoryList != null){
				if(mHistoryList.history.size() > 0){
					mtvRecentEvents.setText(getResources().getString(R.string.Last3Events));
				}else{
					mtvRecentEvents.setText(getResources().getString(R.string.NoEvents));
				}
			}else{
				mtvRecentEvents.setText(getResources().getString(R.string.NoEvents));
			}
		}catch(Exception e){
			mMessage.sendEmptyMessage(99);
		}


	}


	/**
	 * Reloads the current page. Without a care subscription it dims the screen, disables the info
	 * button and shows a notice instead of loading anything.
	 */
	private void resumeActivity(){
		if(FactoryClass.CareSubID == 0){
			mDimCareLayout = (RelativeLayout) findViewById(R.id.dimCarelayout);
			mDimCareLayout.setVisibility(View.VISIBLE);
			mbtnInfo = (Button) findViewById(R.id.btnInfo);
			Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
			mbtnInfo.setTypeface(Regular);
			mbtnInfo.setEnabled(false);
			loadAlertMessage(getResources().getString(R.string.InformationAlert),getResources().getString(R.string.NoCareService));
		}else{
			// Records the care subscription as the current one. loadFromServer, reached through
			// initActivity, overwrites it with 9 before fetching.
			FactoryClass.WhichSubscriptionID = FactoryClass.CareSubID;
			try{
				if(mPageFlag == 0){
					// Inflating the layout again replaces every view, so the spinner and the
					// fields bound in initActivity must be looked up again after this call.
					setContentView(R.layout.carescreen);
					mContext = this;
					mrvSpinnerLayout = (RelativeLayout) findViewById(R.id.LayoutSpinner);
					mrvSpinnerLayout.setVisibility(View.VISIBLE);
					initActivity();
				}else if(mPageFlag==1){
					// The device list page only rebinds the list to mAlarmDevices from the last
					// load; no fetch starts here.
					setContentView(R.layout.pircameraselect);
					loadListViewDeviceList();
				}

			}catch(Exception e){
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);}
		}
	}

	/**
	 * The active alarm worker. It stores the alarms and, for an active alarm with a real number,
	 * the devices attached to it, then posts completion code 1.
	 */
	private void checkActiveAlarmandLoadlayout() {


		Thread tAciveAlarm = new Thread(){
			public void run(){

				try{
					if(mFactory != null){
						// Goes through getInstance again even though mFactory was checked. A
						// non-null mFactory only gates whether a fetch is attempted.
						ActiveAlarms tempActiveAlarms = FactoryClass.getInstance().getActiveAlarm(true, 0);
						if(tempActiveAlarms != null){
							mActiveAlarms = tempActiveAlarms;
							if(mActiveAlarms.AlarmLength > 0){
								// An active alarm whose number is the text "0" cannot be looked
								// up, so it is treated as an error instead of fetching devices.
								if(!mActiveAlarms.AlarmNo.equals("0")){
									AlarmDevices mtempAlarmDevices = FactoryClass.getInstance().getAlarmDevices(true, mActiveAlarms.AlarmNo);
									if(mtempAlarmDevices != null){
										mAlarmDevices = mtempAlarmDevices;
									}
								}else{
									// The error sets the flag before posting 99, so the later
									// message 0 sees it and skips the label update.
									mErrorFlag = 10;
									mMessage.sendEmptyMessage(99);
								}
	

							}


						}else{
							mErrorFlag = 10;
							mMessage.sendEmptyMessage(99);
						}
					}


				}catch(Exception e){
					mErrorFlag = 10;
					mMessage.sendEmptyMessage(99);
				}

				// Reached on success and after any caught Exception, so the join in the Handler is
				// not left waiting for this worker.
				mMessage.sendEmptyMessage(1);
			}

		};

		tAciveAlarm.start();




	}

	/**
	 * Shows a cancelable dialog with a single Close button that dismisses it, then sets the
	 * screen's fonts on the dialog's own views.
	 */
	protected void loadAlertMessage(String Title,String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(R.string.Close),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		// The dialog's title, message and button views exist only once it is shown, so the font
		// lookups must come after show.
		AlertDialog alert = builder.create();
		alert.show();
		Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
		Typeface Bold = UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");

		// The dialog's message and title views are platform views without public constants, so
		// their ids are looked up by name in the system resources.
		TextView messageText = (TextView)alert.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
		messageText.setTypeface(Regular);

		TextView alertTitle = (TextView)alert.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
		alertTitle.setTypeface(Bold);

		// button1 is the platform id of the dialog's positive button, the Close button added
		// above.
		Button Yes = (Button) alert.findViewById(android.R.id.button1);
		Yes.setTypeface(Regular);
	}

	/**
	 * A fresh adapter per load makes the list re-query getCount and redraw against the newest
	 * mHistoryList.
	 */
	private void loadListView() {
		mViewCareAdaptor = new ViewCareAdaptor(this);
		setListAdapter(mViewCareAdaptor);



	}

	private void loadListViewDeviceList() {
		mHistoryAdaptor = new HistoryAdaptor(this);
		setListAdapter(mHistoryAdaptor);


	}

	/**
	 * Rows are opened only on the device list page; on the care page a click just passes to the
	 * superclass.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		try{
			if(mPageFlag == 1){
				loadCorrespondingMedia(position);
			}

		}catch(Exception e){mMessage.sendEmptyMessage(99);};


		super.onListItemClick(l, v, position, id);
	}
	/**
	 * Adapter for the care page's recent events. Every call reads the activity's mHistoryList
	 * directly, so rows follow whatever the history worker last stored.
	 */
	public class ViewCareAdaptor extends BaseAdapter{

		/**
		 * These fields shadow the activity's mFactory and mContext inside the adapter; the rows
		 * use the adapter's own copies.
		 */
		FactoryClass mFactory;
		Context mContext;

		/**
		 * The callback handles nothing and returns false; the shown code never posts to this
		 * Handler.
		 */
		Handler mMessage1 = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				return false;
			}
		});

		public ViewCareAdaptor(CareScrn care){
			mContext = care;

		}

		@Override
		public int getCount() {
			// A null factory, list or history gives 0 rows, so an empty or failed load shows an
			// empty list instead of throwing.
			mFactory = FactoryClass.getInstance();
			if(mFactory != null && mHistoryList != null && mHistoryList.history != null){
				// Caps the list at three rows. Example: 5 history entries show 3 rows, 2 entries
				// show 2.
				if(mHistoryList.history.size() >= 3){
					return 3;
				}else{
					return mHistoryList.history.size();
				}

			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if(mHistoryList != null && mHistoryList.history != null){
				return mHistoryList.history.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores convertView, so each row is built afresh
		 * from the history entry at that position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mtvEventTime;
			TextView mtvEventDate;
			TextView mtvType;
			TextView mtvDateTime;
			TextView mtvon;
			TextView mtvLocation;
			TextView mtvTypeHd;
			TextView mtvLocationHd;
		
			try{
				convertView = View.inflate(mContext, R.layout.carehistoryrw, null);

				mtvEventTime = (TextView) convertView.findViewById(R.id.tvRecordTime);
				mtvEventDate = (TextView) convertView.findViewById(R.id.tvRecordDate);
				mtvType = (TextView) convertView.findViewById(R.id.tvType);
				mtvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
				mtvon = (TextView) convertView.findViewById(R.id.tvon);
				mtvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
				mtvTypeHd = (TextView) convertView.findViewById(R.id.tvTypeHd);
				mtvLocationHd = (TextView) convertView.findViewById(R.id.tvLocationHd);
	
				UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
				UIControls.getTypeface(mContext,"fonts/ProximusLight.otf");
				Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
	
				mtvEventTime.setTypeface(Regular);
				// Also resets the font of the activity's property name header, which lives outside
				// this row.
				mtvPropertyName.setTypeface(Regular);
				mtvEventDate.setTypeface(Regular);
				mtvType.setTypeface(Regular);
				mtvDateTime.setTypeface(Regular);
				mtvon.setTypeface(Regular);
				mtvLocation.setTypeface(Regular);
				mtvTypeHd.setTypeface(Regular);
				mtvLocationHd.setTypeface(Regular);

				// Date and time both come from the same EventDateTime value, formatted by two
				// FactoryClass helpers.
				mtvEventDate.setText(FactoryClass.getdateFromTS(mHistoryList.history.get(position).EventDateTime));
				mtvEventTime.setText(FactoryClass.getTimefromStamp(mHistoryList.history.get(position).EventDateTime));
				mtvType.setText(getLocalisedString(mHistoryList.history.get(position).SiaDescription));
				// Example: zone "No Location", type "Alarm" and user description "Hall" show
				// "Hall". The same row with type "Auto Test", or with a user description of "null"
				// or "", shows the localised zone text instead.
				if(mHistoryList.history.get(position).AlarmZoneDescription.equals("No Location") && !mHistoryList.history.get(position).SiaDescription.equals("Auto Test") && !mHistoryList.history.get(position).AlarmUserDescription.equals("null") && !mHistoryList.history.get(position).AlarmUserDescription.equals("")){
					mtvLocation.setText(mHistoryList.history.get(position).AlarmUserDescription);	
				}else{
					mtvLocation.setText(getLocalisedString(mHistoryList.history.get(position).AlarmZoneDescription));
				}

			}catch(Exception e ){
				// A null field in the entry makes equals throw here. The row keeps whatever text
				// was set before the failure and a toast is shown.
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
			}

			return convertView;

		} 	

	}

	/**
	 * Adapter for the device list page. It shows one row per device of the current alarm, with the
	 * device position as text.
	 */
	public class HistoryAdaptor extends BaseAdapter{

		Context mContext;

		public HistoryAdaptor(Context history){
			mContext = history;
			try{
				int mAlarmBackFlag = FactoryClass.mAlarmBackFlag;
			}catch(Exception e){
				mMessage.sendEmptyMessage(99);
			}

		}

		@Override
		public int getCount() {

			// Counts come from mAlarmDevices as stored by the active alarm worker; a null device
			// list gives 0 rows.
			return mAlarmDevices.alarmDeviceListList != null ? mAlarmDevices.alarmDeviceListList.size() : 0;
			
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvcameraName;
			try{
				convertView = View.inflate(mContext, R.layout.pirchangeraw, null);

				tvcameraName = (TextView) convertView.findViewById(R.id.txtPropertyName);
				Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
				tvcameraName.setTypeface(Regular);
				

				// Row text is the device's DevicePosition, and a click on the row opens that
				// device's media through loadCorrespondingMedia.
				tvcameraName.setText(mAlarmDevices.alarmDeviceListList.get(position).DevicePosition);


			}catch(Exception e ){
				mMessage.sendEmptyMessage(99);
			}
			return convertView;
		}

	}


	/**
	 * Binds the care layout's views, applies fonts, starts the two-worker load, and installs the
	 * click handlers. It must run after each setContentView of the care layout.
	 */
	private void initActivity() {

		mtvAlert = (TextView) findViewById(R.id.tvnoincidents);
		mtvPropertyName = (TextView) findViewById(R.id.tvPropertyname);
		mtvRecentEvents = (TextView) findViewById(R.id.tvLast3Events);
		mbtnInfo = (Button) findViewById(R.id.btnInfo);
		mtvCare = (TextView) findViewById(R.id.tvCare);
		mtvProperty = (TextView) findViewById(R.id.tvProperty);

		mLayoutTop  = (RelativeLayout) findViewById(R.id.LayoutTop);
		mrlvLayoutBottom = (RelativeLayout) findViewById(R.id.rlvLayoutBottom);
		mbtnViewIncident = (Button) findViewById(R.id.btnViewIncident);

		mtvSettings = (TextView) findViewById(R.id.txt_settings);
		
		Typeface Bold = UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
		UIControls.getTypeface(mContext,"fonts/ProximusLight.otf");
		Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
		mtvAlert.setTypeface(Regular);
		mtvPropertyName.setTypeface(Regular);
		mtvRecentEvents.setTypeface(Regular);
		mbtnInfo.setTypeface(Regular);
		mtvCare.setTypeface(Bold);
		mtvProperty.setTypeface(Regular);
		mbtnViewIncident.setTypeface(Regular);
		
		mtvSettings.setTypeface(Regular);


		// The load runs on worker threads, so the listeners below are installed before any result
		// message can be handled on this thread.
		loadFromServer();

		
		mtvSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Settings opens without a transition animation.
				Intent intentSettings = new Intent(getApplicationContext(), SettingsScrn.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentSettings);
				
			}
		});
		
		mbtnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mHelpFlag tells onResume that the user is coming back from help, so the screen
				// restarts the refresh loop and re-enables this button instead of reloading.
				FactoryClass.mHelpFlag = 1;
				mbtnInfo.setEnabled(false);
				Intent intent = new Intent(mContext,HCareSrn.class);
				startActivity(intent);

			}
		});
		// The incident button is visible only while upDateLabels sees an active alarm.
		mbtnViewIncident.setOnClickListener(new View.OnClickListener() {

	
			@Override
			public void onClick(View v) {
				
				respondToActiveAlarm();

			}
		});

	}

	/**
	 * Clears mErrorFlag and the join flags before starting both workers. If the factory instance
	 * is null, neither worker fetches anything, and both still post their completion message.
	 */
	private void loadFromServer() {

		// The fixed subscription id 9 replaces the care id set by resumeActivity for the fetches
		// that follow.
		FactoryClass.WhichSubscriptionID = 9;
		mErrorFlag = 0;
		mIsActiveAPIOver = false;
		mIsHistoryAPIOver = false;
		mFactory = FactoryClass.getInstance();
		// The active alarm worker starts first. The two workers run in parallel and may finish in
		// either order.
		checkActiveAlarmandLoadlayout();
		Thread ti = new Thread(){
			public void run(){
				try{
					if(mFactory != null){
						// Asks for three history entries, matching the three rows ViewCareAdaptor
						// can show.
						HistoryList mtempHistoryList = mFactory.getHistoryList(true, "3");
						if(mtempHistoryList != null){
							mHistoryList = mtempHistoryList;
						}else{
							mErrorFlag = 10;
							mMessage.sendEmptyMessage(99);
						}
					}

				}catch(Exception e){
					mErrorFlag = 10;
					mMessage.sendEmptyMessage(99);
				}


				// Posted on every path past the try, like code 1 from the other worker, so the
				// join in the Handler can complete.
				mMessage.sendEmptyMessage(2);
			}

		};

		ti.start();

	}
	/**
	 * Opens the media viewer for the clicked device. The position indexes alarmDeviceListList, the
	 * same list the device adapter shows.
	 */
	private void loadCorrespondingMedia(int position) {
		Intent intent = new Intent(mContext,MediaPlayerView.class);
		intent.putExtra("position", position);
		// HISTORY_MODE is 1, and the device's id and recorded image number travel along as extras.
		intent.putExtra("Mode", HISTORY_MODE);
		intent.putExtra("DeviceSeq", mAlarmDevices.alarmDeviceListList.get(position).DeviceID);
		intent.putExtra("ImageNo", mAlarmDevices.alarmDeviceListList.get(position).RecordedImageNo);
		startActivity(intent);


	}	


	/**
	 * Maps an event type, given either as a description or as a two-letter code, to its string
	 * resource. Comparisons are exact and case-sensitive, and the first matching branch wins.
	 */
	public CharSequence getLocalisedString(String mAlarmType) {
		// The argument must not be null: the first equals call would throw.
		if(mAlarmType.equals("Alarm")){
			mAlarmType = getResources().getString(R.string.Alarm);
		}else if(mAlarmType.equals("Alarm ON Home")){			
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		}else if(mAlarmType.equals("Alarm on Home")){			
			mAlarmType = getResources().getString(R.string.AlarmONHome);	
		}else if(mAlarmType.equals("Bypass")){			
			mAlarmType = getResources().getString(R.string.ZoneBypass);
		}else if(mAlarmType.equals("Unlocked")){			
			mAlarmType = getResources().getString(R.string.Unlocked);
		}else if(mAlarmType.equals("Locked")){			
			mAlarmType = getResources().getString(R.string.Locked);
		}else if(mAlarmType.equals("Burglary Restoral")){			
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);
		}else if(mAlarmType.equals("Burglary Unbypass")){			
			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
		}else if(mAlarmType.equals("Burglary Verified")){			
			mAlarmType = getResources().getString(R.string.BurglaryVerified);
		}else if(mAlarmType.equals("Check Sensor")){			
			mAlarmType = getResources().getString(R.string.CheckSensor);
		}else if(mAlarmType.equals("Camera Disabled")){			
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);
		}else if(mAlarmType.equals("CO2 Alarm")){			
			mAlarmType = getResources().getString(R.string.CO2Alarm);
		}else if(mAlarmType.equals("CO2 Restore")){			
			mAlarmType = getResources().getString(R.string.CO2Restore);
		}else if(mAlarmType.equals("Alert - Alarm Off")){			
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		}else if(mAlarmType.equals("Alert - Alarm On")){			
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		}else if(mAlarmType.equals("Fire Alarm Restore")){			
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		}else if(mAlarmType.equals("Holdup Alarm")){			
			mAlarmType = getResources().getString(R.string.HoldupAlarm);
		}else if(mAlarmType.equals("Inactivity Alarm")){			
			mAlarmType = getResources().getString(R.string.InactivityAlarm);
		}else if(mAlarmType.equals("Motion Detected")){			
			mAlarmType = getResources().getString(R.string.MotionDetected);
		}else if(mAlarmType.equals("Local Program")){			
			mAlarmType = getResources().getString(R.string.LocalProgram);
		}else if(mAlarmType.equals("Phone Line Restoral")){			
			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
		}else if(mAlarmType.equals("Local Program Success")){			
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		}else if(mAlarmType.equals("Phone Line Trouble")){			
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		}else if(mAlarmType.equals("Local Programming Ended")){			
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
		}else if(mAlarmType.equals("Monitoring Disabled")){			
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);
		}else if(mAlarmType.equals("Motion Detected")){			
			mAlarmType = getResources().getString(R.string.MotionDetected);
		}else if(mAlarmType.equals("No Motion Detected")){			
			mAlarmType = getResources().getString(R.string.MotionNotDetected);
		}else if(mAlarmType.equals("Alarm Not On")){			
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);
		}else if(mAlarmType.equals("Alarm Not Off")){			
			mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
		}else if(mAlarmType.equals("Help Alarm")){			
			mAlarmType = getResources().getString(R.string.HlpAlarm);
		}else if(mAlarmType.equals("Automatic Test")){			
			mAlarmType = getResources().getString(R.string.AutomaticTest);
		}else if(mAlarmType.equals("Manual Test")){			
			mAlarmType = getResources().getString(R.string.ManualTest);
		}else if(mAlarmType.equals("System Failure")){			
			mAlarmType = getResources().getString(R.string.SystemFailure);
		}else if(mAlarmType.equals("Device Not Opened")){			
			mAlarmType = getResources().getString(R.string.DeviceNotOpened);
		}else if(mAlarmType.equals("Thermostat On")){			
			mAlarmType = getResources().getString(R.string.ThermostatOn);
		}else if(mAlarmType.equals("Tamper Restoral")){			
			mAlarmType = getResources().getString(R.string.TamperRestoral);
		}else if(mAlarmType.equals("Tamper")){			
			mAlarmType = getResources().getString(R.string.Tamper);
		}else if(mAlarmType.equals("Technical Alarm")){			
			mAlarmType = getResources().getString(R.string.TechnicalAlarm);
		}else if(mAlarmType.equals("Technical Restoral")){			
			mAlarmType = getResources().getString(R.string.TechnicalRestoral);
		}else if(mAlarmType.equals("Communications Problem")){			
			mAlarmType = getResources().getString(R.string.CommunicationsFail);
		}else if(mAlarmType.equals("Communications Restoral")){			
			mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
		}else if(mAlarmType.equals("Battery Check")){			
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		}else if(mAlarmType.equals("Alarm OFF")){			
			mAlarmType = getResources().getString(R.string.AlarmOFF);
		}else if(mAlarmType.equals("Alarm ON")){			
			mAlarmType = getResources().getString(R.string.AlarmON);
		}else if(mAlarmType.equals("No Location")){			
			mAlarmType = getResources().getString(R.string.NoLocation);
		}else if(mAlarmType.equals("Door Contact")){			
			mAlarmType = getResources().getString(R.string.DoorContact);
		}else if(mAlarmType.equals("Contact Response")){			
			mAlarmType = getResources().getString(R.string.ContactResponse);
		}else if(mAlarmType.equals("Auto Test")){			
			mAlarmType = getResources().getString(R.string.AutoTest);
		}else if(mAlarmType.equals("Broadband Restored")){			
			mAlarmType = getResources().getString(R.string.BroadbandRestored);
		}else if(mAlarmType.equals("Power Restored")){			
			mAlarmType = getResources().getString(R.string.PowerRestored);
		}else if(mAlarmType.equals("Power Failure")){			
			mAlarmType = getResources().getString(R.string.PowerFailure);
		}else if(mAlarmType.equals("Burglar Cancel")){			
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		}else if(mAlarmType.equals("Signal Blocked")){			
			mAlarmType = getResources().getString(R.string.SignalBlockd);		
		}else if(mAlarmType.equals("Check Sensor")){			
			mAlarmType = getResources().getString(R.string.AlarmOn);
		}else if(mAlarmType.equals("Alarm ON")){			
			mAlarmType = getResources().getString(R.string.PowerFailure);
		}else if(mAlarmType.equals("Fire Alarm")){			
			mAlarmType = getResources().getString(R.string.FireAlarm);
		}else if(mAlarmType.equals("Broadband Failure")){			
			mAlarmType = getResources().getString(R.string.BroadBndFailr);
		}else if(mAlarmType.equals("Interference")){			
			mAlarmType = getResources().getString(R.string.Interference);
		}else if(mAlarmType.equals("Contact Test")){			
			mAlarmType = getResources().getString(R.string.ContactTest);
		}else if(mAlarmType.equals("Medical Alarm")){			
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		}else if(mAlarmType.equals("Interference Stopped")){			
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);
		}else if(mAlarmType.equals("Alarm OFF")){			
			mAlarmType = getResources().getString(R.string.AlarmOffH);
		}else if(mAlarmType.equals("Emergency Alarm")){			
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
		}else if(mAlarmType.equals("Panel Test")){			
			mAlarmType = getResources().getString(R.string.PanelTest);
		}else if(mAlarmType.equals("Signal Restored")){			
			mAlarmType = getResources().getString(R.string.SignalRstrd);
		}else if(mAlarmType.equals("Sensor Check Restoral")){			
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);
		}else if(mAlarmType.equals("Sensor Check Failure")){			
			mAlarmType = getResources().getString(R.string.SensrChkFlre);
		}else if(mAlarmType.equals("Panel Case Open")){			
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		}else if(mAlarmType.equals("Water Alarm")){			
			mAlarmType = getResources().getString(R.string.WaterAlarm);
		}else if(mAlarmType.equals("Water Restoral")){			
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		}else if(mAlarmType.equals("Sensor Battery OK")){			
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		}else if(mAlarmType.equals("Sensor Battery Check")){			
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		}else if(mAlarmType.equals("Panel Battery OK")){			
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		}else if(mAlarmType.equals("Panel Battery Check")){			
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		}else if(mAlarmType.equals("Closed")){			
			mAlarmType = getResources().getString(R.string.Closed);
		}else if(mAlarmType.equals("Manual record")){			
			mAlarmType = getResources().getString(R.string.Manualrecord);
		}else if(mAlarmType.equals("Open")){			
			mAlarmType = getResources().getString(R.string.Open);
		}else if(mAlarmType.equals("Motion Capture")){			
			mAlarmType = getResources().getString(R.string.MotionCapture);
		}else if(mAlarmType.equals("Manual Capture")){			
			mAlarmType = getResources().getString(R.string.ManualCapture);
		}else if(mAlarmType.equals("Burgular") || mAlarmType.equals("Burglar Alarm") || mAlarmType.equals("Burglar") || mAlarmType.equals("Burgular Alarm")){			
			mAlarmType = getResources().getString(R.string.Burgular);
		}else if(mAlarmType.equals("*A")){
			mAlarmType = getResources().getString(R.string.Alarm);
		}else if(mAlarmType.equals("AH")){			
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		}else if(mAlarmType.equals("AR")){			
			mAlarmType = getResources().getString(R.string.PowerRestored);
		}else if(mAlarmType.equals("AT")){			
			mAlarmType = getResources().getString(R.string.PowerFailure);
		}else if(mAlarmType.equals("BA")){			
			mAlarmType = getResources().getString(R.string.Burgular);
		}else if(mAlarmType.equals("BB")){			
			mAlarmType = getResources().getString(R.string.ZoneBypass);
		}else if(mAlarmType.equals("BC")){			
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		}else if(mAlarmType.equals("BD")){			
			mAlarmType = getResources().getString(R.string.Unlocked);
		}else if(mAlarmType.equals("BE")){			
			mAlarmType = getResources().getString(R.string.Locked);
		}else if(mAlarmType.equals("BR")){			
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);
		}else if(mAlarmType.equals("BT")){			
			mAlarmType = getResources().getString(R.string.SignalBlockd);
		}else if(mAlarmType.equals("BU")){			
			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);		
		}else if(mAlarmType.equals("BV")){			
			mAlarmType = getResources().getString(R.string.BurglaryVerified);		
		}else if(mAlarmType.equals("BZ")){			
			mAlarmType = getResources().getString(R.string.CheckSensor);		
		}else if(mAlarmType.equals("CB")){			
			mAlarmType = getResources().getString(R.string.AlarmON);
		}else if(mAlarmType.equals("CD")){
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);
		}else if(mAlarmType.equals("CL")){			
			mAlarmType = getResources().getString(R.string.AlarmON);
		}else if(mAlarmType.equals("CO")){			
			mAlarmType = getResources().getString(R.string.CO2Alarm);
		}else if(mAlarmType.equals("CU")){			
			mAlarmType = getResources().getString(R.string.CO2Restore);
		}else if(mAlarmType.equals("DE")){			
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		}else if(mAlarmType.equals("DG")){			
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);		
		}else if(mAlarmType.equals("DN")){			
			mAlarmType = getResources().getString(R.string.Closed);		
		}else if(mAlarmType.equals("DO")){			
			mAlarmType = getResources().getString(R.string.Open);
		}else if(mAlarmType.equals("EN")){			
			mAlarmType = getResources().getString(R.string.ContactResponse);
		}else if(mAlarmType.equals("FA")){			
			mAlarmType = getResources().getString(R.string.FireAlarm);
		}else if(mAlarmType.equals("FH")){			
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		}else if(mAlarmType.equals("HA")){			
			mAlarmType = getResources().getString(R.string.HoldupAlarm);
		}else if(mAlarmType.equals("IF")){			
			mAlarmType = getResources().getString(R.string.Interference);		
		}else if(mAlarmType.equals("IN")){			
			mAlarmType = getResources().getString(R.string.InactivityAlarm);		
		}else if(mAlarmType.equals("IS")){			
			mAlarmType = getResources().getString(R.string.MotionCapture);		
		}else if(mAlarmType.equals("IT")){			
			mAlarmType = getResources().getString(R.string.ContactTest);
		}else if(mAlarmType.equals("LB")){			
			mAlarmType = getResources().getString(R.string.LocalProgram);
		}else if(mAlarmType.equals("LR")){			
			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
		}else if(mAlarmType.equals("LS")){			
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		}else if(mAlarmType.equals("LT")){			
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		}else if(mAlarmType.equals("LX")){			
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
		}else if(mAlarmType.equals("MA")){			
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		}else if(mAlarmType.equals("MD")){			
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);		
		}else if(mAlarmType.equals("ME")){			
			mAlarmType = getResources().getString(R.string.MotionDetected);		
		}else if(mAlarmType.equals("MN")){			
			mAlarmType = getResources().getString(R.string.MotionNotDetected);		
		}else if(mAlarmType.equals("ND")){			
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);		
		}else if(mAlarmType.equals("NG")){			
			mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);		
		}else if(mAlarmType.equals("NI")){			
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);		
		}else if(mAlarmType.equals("OP")){			
			mAlarmType = getResources().getString(R.string.AlarmOFF);		
		}else if(mAlarmType.equals("PA")){			
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);		
		}else if(mAlarmType.equals("QA")){			
			mAlarmType = getResources().getString(R.string.HlpAlarm);
		}else if(mAlarmType.equals("RP")){			
			mAlarmType = getResources().getString(R.string.AutomaticTest);
		}else if(mAlarmType.equals("RX")){			
			mAlarmType = getResources().getString(R.string.ManualTest);
		}else if(mAlarmType.equals("SD")){			
			mAlarmType = getResources().getString(R.string.MotionDetected);
		}else if(mAlarmType.equals("SF")){			
			mAlarmType = getResources().getString(R.string.SystemFailure);		
		}else if(mAlarmType.equals("SK")){			
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);		
		}else if(mAlarmType.equals("SN")){			
			mAlarmType = getResources().getString(R.string.DeviceNotOpened);		
		}else if(mAlarmType.equals("SP")){			
			mAlarmType = getResources().getString(R.string.SensrChkFlre);		
		}else if(mAlarmType.equals("TA")){			
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		}else if(mAlarmType.equals("TN")){			
			mAlarmType = getResources().getString(R.string.ThermostatOn);
		}else if(mAlarmType.equals("TR")){			
			mAlarmType = getResources().getString(R.string.PanelCaseClosed);
		}else if(mAlarmType.equals("TS")){			
			mAlarmType = getResources().getString(R.string.AutoTest);
		}else if(mAlarmType.equals("TY")){			
			mAlarmType = getResources().getString(R.string.TamperRestoral);		
		}else if(mAlarmType.equals("TZ")){			
			mAlarmType = getResources().getString(R.string.Tamper);		
		}else if(mAlarmType.equals("UA")){			
			mAlarmType = getResources().getString(R.string.TechnicalAlarm);		
		}else if(mAlarmType.equals("UR")){			
			mAlarmType = getResources().getString(R.string.TechnicalRestoral);		
		}else if(mAlarmType.equals("WA")){			
			mAlarmType = getResources().getString(R.string.WaterAlarm);		
		}else if(mAlarmType.equals("WR")){			
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		}else if(mAlarmType.equals("XR")){			
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		}else if(mAlarmType.equals("XT")){			
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		}else if(mAlarmType.equals("YC")){			
			mAlarmType = getResources().getString(R.string.CommunicationsFail);
		}else if(mAlarmType.equals("YK")){			
			mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
		}else if(mAlarmType.equals("YL")){			
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		}else if(mAlarmType.equals("YR")){			
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		}else if(mAlarmType.equals("YT")){			
			mAlarmType = getResources().getString(R.string.PanelBatryChk);		
		}
		// Unmatched text is returned unchanged, so an unknown type or zone is shown as sent.
		return mAlarmType;
	}

	/**
	 * Handles only the back key; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		boolean bRet;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// Clearing the flag stops onPause from finishing this screen and stops the next
			// onResume from closing it.
			FactoryClass.IsHomeFlag = false;
			if(mPageFlag == 0){
				finish();
			}else if(mPageFlag == 1){
				// Back from the device list only resets the page flag; the care layout comes back
				// on the next resumeActivity.
				mPageFlag = 0;	
			}
			// Returning true consumes the back key, so the activity's default back handling does
			// not also run.
			bRet = true;
		} else {
			bRet = super.onKeyDown(keycode, event);
		}
		
		return bRet;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses a counting loop. Its next tick turns 255 into 256 and schedules nothing more.
		if(mrefreshCount > 0 && mrefreshCount < 256){
			mrefreshCount = 255;
		}
		// IsHomeFlag was set by onResume and is cleared only by the back key in this class, so
		// otherwise leaving the screen finishes it.
		if(FactoryClass.IsHomeFlag){
			finish();
		}
	
	}
	
	/**
	 * Sends a response for the active alarm on a worker thread and locks the incident button and
	 * spinner until message 6 or 99 arrives.
	 */
	protected void respondToActiveAlarm(){
	
		// Cleared here and set again by message 6 or 99 when the request finishes.
		RespondClick = false;
		
		// The refresh loop is paused so no reload replaces the screen while the response is in
		// flight.
		if(mrefreshCount > 0 && mrefreshCount < 256){
			mrefreshCount = 255;
		}
		 
		mrvSpinnerLayout.setVisibility(View.VISIBLE);
		mbtnViewIncident.setEnabled(false);
		mbtnViewIncident.setClickable(false);
			
		Thread RespondUpdate = new Thread(){
			public void run(){

				try {
					// A null mActiveAlarms here throws inside the try and ends in message 99.
					resposecode = FactoryClass.getInstance().respondToAlarm(true,mActiveAlarms.AlarmNo);
					// Waits a fixed 30 s after the request, whatever its result, before reporting
					// back and reloading.
					synchronized (this) {
						wait(30000);
					}
					// Only 200 or 201 counts as success. Any other code, like any exception, gives
					// the shared failure message.
					if(resposecode == 200 || resposecode == 201){
						mMessage.sendEmptyMessage(6);
						
					}else{
						mMessage.sendEmptyMessage(99);
					}
					
				} catch (Exception e) {
					
					mMessage.sendEmptyMessage(99);
				}
			}
		};
		
		RespondUpdate.start();
		
	}
	
}
