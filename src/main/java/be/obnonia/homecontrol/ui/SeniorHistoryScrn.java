/*
 * Shows a history of alarm events fetched through FactoryClass, filtered by the Care and Video
 * toggles and sorted newest first, and opens MediaPlayerView for rows that carry pictures. Data
 * moves from a background fetch into mHistoryList, then loadDisplayList builds mDisplayList, and
 * HistoryAdaptor draws it. The UI-thread Handler mMessage sequences this by message code: 0
 * rebuilds the list, 1 rebuilds the screen, and 98 and 99 hide the spinner and show a toast.
 * Static FactoryClass flags are shared state. mHistoryBackFlag switches between the event list (0)
 * and a device list read from mAlarmDevices (1). mHCareFlag, mHSecurityFlag and mHVideoFlag drive
 * filtering and button looks, while IsHomeFlag, mHelpFlag and mHppButtonFlag carry state across
 * pause, resume and back presses.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.obnonia.model.AlarmDevices;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.HistoryElement;
import com.obnonia.model.HistoryList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class SeniorHistoryScrn extends BaseListActivity{

	/**
	 * Set to 10 by the loader thread when a fetch throws. The loader then sends 99 followed by 0,
	 * and the handler answers that 0 by resetting this to 0 instead of rebuilding, so the old list
	 * stays on screen. Any nonzero value has the same effect.
	 */
	int mErrorFlag = 0;
	/**
	 * Singleton from FactoryClass.getInstance(). It is assigned in loadHistoryList before the
	 * loader thread starts and again in onResume, and GetDataTask uses whatever value was last
	 * stored.
	 */
	FactoryClass mFactory;
	/**
	 * Set to the activity itself in resumeActivity. Typeface lookups, toasts and intents all read
	 * it, so it stays null until resumeActivity has run.
	 */
	Context mContext;
	/**
	 * Stays 0 until the first onResume that reaches the final else branch, which sets it to 10.
	 * After that, any onResume that matches no earlier flag branch resets the filters and rebuilds
	 * the list from data already held.
	 */
	int mResumeFlag;
	
	/*
	 * Declaration for Buttons
	 */
	Button mbtnVideo,mbtnCare,mbtnInfo;
	public List<HistoryElement> mDisplayList;//mDisplayList has filtered data according to the button selection
	HistoryList mHistoryList;//mHistoryList has raw data retrieved from Service
	/**
	 * Row source while mHistoryBackFlag is 1. getCount treats a null value or a null inner list as
	 * empty, while getView and loadCorrespondingMedia index into alarmDeviceListList directly.
	 */
	AlarmDevices mAlarmDevices;
	/**
	 * Built in onCreate on the main thread, so its callback runs on the UI thread even when the
	 * loader thread or GetDataTask.doInBackground sends to it. This is how the background paths
	 * get their results onto the views.
	 */
	Handler mMessage;
	/**
	 * Replaced by a new adapter on every loadListView call; the code never notifies an existing
	 * adapter of changes.
	 */
	HistoryAdaptor mHistoryAdaptor;
	
	/**
	 * Its width is recomputed from the screen width in initActivity on screens that are not 480
	 * pixels wide.
	 */
	RelativeLayout mrlvButtons;
	/**
	 * Loading overlay. resumeActivity shows it in mode 0, and it is hidden by a successful message
	 * 0 or by message 98 or 99.
	 */
	RelativeLayout mrvSpinnerLayout;
	
	TextView mhistoryHeader,mEventHistory,mtvShow,mtvCameraChangeHdr,mtvSelectMedia,mtvSettings;
	String mEventSeq;
	
	/*
	 * Mode passed to MediaPlayerView when media is opened from the history list
	 */
	private static final int HISTORY_MODE=1;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		 // requestWindowFeature must come before setContentView, which resumeActivity calls below.
		 // Both branches make the same request.
		 final int sdk = Build.VERSION.SDK_INT;
		 if(sdk >= Build.VERSION_CODES.HONEYCOMB){
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 }else{
			 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 }
	        
		 super.onCreate(savedInstanceState);
		 // The default uncaught exception handler is process-wide, so it also covers the loader
		 // thread started by loadHistoryList.
		 Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		 try{
			 
			 // Forces event-list mode, so resumeActivity inflates the history layout and starts a
			 // fetch rather than showing the device list.
			 FactoryClass.mHistoryBackFlag=0;
			 resumeActivity();
	     

			 ((PullToRefreshList) getListView()).setOnRefreshListener(new PullToRefreshList.OnRefreshListener() {

				 @Override
				 public void onRefresh() {
					 
					 // With no network the refresh task is not started and the header is closed.
					 if(isNetworkAvailable())
					 {
							 
						 // Do work to refresh the list here.
						 new GetDataTask().execute();
					 }
					 else
					 {
						 ((PullToRefreshList) getListView()).onRefreshComplete();
					 }
				 }
			 });


			 // Message codes: 0 rebuilds the filtered list from mHistoryList, 1 rebuilds the whole
			 // screen for the current mode, and 98 and 99 hide the spinner and show a toast.
			 mMessage=new Handler(new Handler.Callback() {

				 @Override
				 public boolean handleMessage(Message msg) {
					 
					 if(msg.what==0)
					 {
						 // Trace of a failed fetch: the loader sets mErrorFlag to 10, sends 99
						 // (toast) and then 0. This check sees 10, takes the else branch, clears
						 // the flag, and leaves the list untouched.
						 if(mErrorFlag==0)
						 {
						     try{
						             // loadDisplayList must run first, because the new adapter's
						             // getCount reads mDisplayList. enableButtons then undoes the
						             // disableButtons call made in initActivity.
						             loadDisplayList();
						     	loadListView();

						        enableButtons();
					     		
								mrvSpinnerLayout.setVisibility(View.GONE);
						      }catch(Exception e)
							  {
							      	// Any failure while rebuilding goes through 99, which also
							      	// hides the spinner.
							      	mMessage.sendEmptyMessage(99);
							  }
						 }
						 else
							 mErrorFlag=0;

					 }
					 else if(msg.what==1)
					 {
						 // Rebuilds the screen for the current mHistoryBackFlag. In mode 0 this
						 // re-inflates the history layout and starts a new fetch.
						 resumeActivity();
					     enableButtons();
					 }
					 else if(msg.what==98)
					 {
						 mrvSpinnerLayout.setVisibility(View.GONE);
							UIControls.showToast(getResources().getString(R.string.ReqstCantProcss), mContext);
					 }
					 else if(msg.what==99)
					 {
						 	mrvSpinnerLayout.setVisibility(View.GONE);
						 	UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
					 }
					 // Returning false lets the Handler's own handleMessage run as well; for a
					 // plain Handler that method does nothing.
					 return false;
				 }
			 });
		 }catch(Exception e)
		 {
			 	// Fallback when setup throws. It shows the same connectivity toast as message 99.
			 	mrvSpinnerLayout.setVisibility(View.GONE);
			 	UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
		 }
		 
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// IsHomeFlag is a shared static that onResume sets to true and the back key sets to false.
		// A pause while it is still true closes this screen.
		if(FactoryClass.IsHomeFlag)
		{
			finish();
		}
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// If the flag is already true on resume, the screen closes at once. Otherwise it is
		// claimed for this screen.
		if(FactoryClass.IsHomeFlag)
		{
			finish();
		}
		else
		{
			FactoryClass.IsHomeFlag=true;

			mFactory=FactoryClass.getInstance();
			// Without the FactoryClass singleton there is no data source, so the screen closes.
			if(mFactory==null)
			{
				finish();
			}
			else if(FactoryClass.mMediaFlag==1 && mDisplayList!=null)
			{
				FactoryClass.mMediaFlag=0;
			}
			else if(FactoryClass.mHelpFlag==1)
			{
				// Re-enables the Info button that its click handler disabled before starting
				// HHistorySrn, and clears the marker that handler set.
				mbtnInfo.setEnabled(true);

				FactoryClass.mHelpFlag=0;
			}
			else if(FactoryClass.mSpinnerFlag==10)
			{
				FactoryClass.mSpinnerFlag=0;
			}
			else if(mResumeFlag==10)
			{
				// Reload path for later resumes. It returns to event-list mode, reapplies the
				// filter defaults, repaints the buttons and rebuilds from mHistoryList without a
				// new fetch.
				FactoryClass.mHistoryBackFlag=0;
				
				// Example: after leaving the device list with back, mHppButtonFlag is 1, so the
				// current filters are kept and the flag is cleared. In any other case the filters
				// reset to Care only.
				if(FactoryClass.mHppButtonFlag==0)
				{
					FactoryClass.mHCareFlag=1;
					FactoryClass.mHSecurityFlag=0;
					FactoryClass.mHVideoFlag=0;
				}
				else
				{
					FactoryClass.mHppButtonFlag=0;
				}
				
				loadButtonStates();
				mMessage.sendEmptyMessage(0);

			}
			else
			{
				// First resume after onCreate. onCreate has already started loading, so this only
				// arms the reload path for later resumes.
				mResumeFlag=10;
			}
		}
	}
	
	/**
	 * Builds a new mDisplayList from scratch on every call, so loadListView has to rebind the
	 * adapter afterwards for the change to show.
	 */
	protected void loadDisplayList() {
		try{
			
			 mDisplayList=new ArrayList<HistoryElement>();
		
		      // Pull-to-refresh is turned off first. It stays off when mHistoryList is null or
		      // when no record passes the filters, and is turned back on only when at least one
		      // row remains.
		      PullToRefreshList.disableRefreshView();
	     
					// With no fetched data, mDisplayList stays an empty list and the screen shows
					// no rows.
					if(mHistoryList!=null)
					{
					   if(mHistoryList.history.size()>0)
					   {
						  /*If Security Button is ON,filter the entire list of Security alarm type records 
						    from History list to DisplayList,so that it contains only the Security alarm records 
						    to be Displayed.*/
					   	  for(int i=0;i<mHistoryList.history.size();i++)
						  {
								 // Example with Care 1, Security 0, Video 1: a record with
								 // ServiceID "9" is added, a ServiceID "1" record with AlamType
								 // "OP" is added, a ServiceID "1" record with any other AlamType
								 // is skipped, and a ServiceID "3" record is added by the second
								 // loop. A null ServiceID or AlamType throws, and the catch below
								 // reports it as 99.
								 if(FactoryClass.mHSecurityFlag==1 && mHistoryList.history.get(i).ServiceID.equals("1"))
								 {
										mDisplayList.add(mHistoryList.history.get(i));
								 }
								 // The ServiceID "1" branch inside requires Security to be off, so
								 // a record that the Security check above has already added is
								 // never added a second time.
								 if(FactoryClass.mHCareFlag==1)
								 {
									 if(mHistoryList.history.get(i).ServiceID.equals("9"))
									 {
										mDisplayList.add(mHistoryList.history.get(i));
									 }
									 /*If Care is ON and Security is OFF, only the open/close records
									    of the Security service are added to the DisplayList.*/
									 else if(mHistoryList.history.get(i).ServiceID.equals("1") && FactoryClass.mHSecurityFlag==0)
									 {
										 if((mHistoryList.history.get(i).AlamType.equals("OP")) || (mHistoryList.history.get(i).AlamType.equals("CL")))
										 {
											 mDisplayList.add(mHistoryList.history.get(i));
										 }
									 }
								 }
						  }
					   	/*If Video Button is ON,filter the entire list of Video alarm type records 
						   from History list to DisplayList,so that it contains only the Video alarm records 
						   to be Displayed*/
						 for(int i=0;i<mHistoryList.history.size();i++)
						 {
							 // Video records are appended after the first pass. The sort below
							 // decides their final position anyway.
							 if(FactoryClass.mHVideoFlag==1 && mHistoryList.history.get(i).ServiceID.equals("3"))
							 {
									mDisplayList.add(mHistoryList.history.get(i));
							 }
						 }

						 // Collections.sort is stable, so records with equal timestamps keep their
						 // insertion order: Care and Security records first, then Video records.
						 Collections.sort(mDisplayList, new Comparator<HistoryElement>()
					     {
							 //This is used to sort the records according to timestamps(Descending order)
							 @Override
							 public int compare(HistoryElement object1, HistoryElement object2)
							 {
								 // A positive result puts object1 after object2, so newer events
								 // come first. For stamps 100 and 200, comparing the 100 record
								 // against the 200 record gives a positive result, and the 200
								 // record is shown on top.
								 return Long.compare(FactoryClass.extractTimeStamp(object2.EventDateTime),FactoryClass.extractTimeStamp(object1.EventDateTime));
							 }
						 });
					   }
			
					   if(mDisplayList!=null)
					   {
						   if(mDisplayList.size()>0)
						   {
							   PullToRefreshList.enableRefreshView();
						   }
						   else
						   {
							   PullToRefreshList.disableRefreshView();
						   }
					   }
					   else
					   {
						  PullToRefreshList.disableRefreshView();				   
					   }
					}
		}catch(Exception e)
		{
		     // On failure, mDisplayList may hold only part of the records, and 99 shows the
		     // connectivity toast.
		     mMessage.sendEmptyMessage(99);
		}
	}
	
	/** 
	 * Method used for initial screen Launch
	 */
	private void resumeActivity()
	{
	
		FactoryClass.ManualMainActivityAccess=0;
	    FactoryClass.WhichSubscriptionID=0;
		
	    
	    // mContext must be set before initActivity and the typeface lookups below, which read it.
	    mContext=this;

		// Event-list mode: inflate the history layout, show the spinner, bind and disable the
		// controls, then start a fetch.
		if(FactoryClass.mHistoryBackFlag==0)
		{
			
			// Without a pending keep request the filters reset to Care only. A pending request is
			// consumed here.
			if(FactoryClass.mHppButtonFlag==0)
			{
				FactoryClass.mHCareFlag=1;
				FactoryClass.mHSecurityFlag=0;
				FactoryClass.mHVideoFlag=0;
			}
			else
			{
				FactoryClass.mHppButtonFlag=0;
			}
			setContentView(R.layout.seniorhistoryscreen);
			
			mrvSpinnerLayout=(RelativeLayout)findViewById(R.id.LayoutSpinner);
			mrvSpinnerLayout.setVisibility(View.VISIBLE);
			
			// initActivity has to bind the buttons before loadHistoryList runs, because the
			// message 0 that finishes the load calls enableButtons on them.
			initActivity();

			loadHistoryList();
		}
		// A separate if rather than an else. The block above never changes mHistoryBackFlag, so at
		// most one block runs, and for a value other than 0 or 1 neither does.
		if(FactoryClass.mHistoryBackFlag==1)
		{
			// Device-list mode uses another layout and binds no buttons, so the button fields keep
			// whatever views they last pointed at.
			setContentView(R.layout.pircameraselect);
			mtvCameraChangeHdr=(TextView)findViewById(R.id.cameraChangeHdr);
			mtvSelectMedia=(TextView)findViewById(R.id.tvSelectMedia);
			Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
			mtvCameraChangeHdr.setTypeface(Regular);
			mtvSelectMedia.setTypeface(Regular);
			// The adapter's getCount and getView read mAlarmDevices while the mode is 1.
			loadListView();
		}

	}
	
	/**
	 * This method is used,for displaying all the records of Event History.
	 */
	private void loadHistoryList() {
		
		
		// Assigned on the UI thread before the thread is created, so the loader uses this value.
		mFactory=FactoryClass.getInstance();

		Thread loader = new Thread() {
			@Override
			public void run() {
				try {
					// Blocking fetch, run off the UI thread. The arguments are passed exactly as
					// shown.
					HistoryList mtempHistoryList = mFactory.getHistoryList(true,"");
			
					// A null result keeps the previous mHistoryList, so a refresh that returns
					// nothing does not blank the screen.
					if(mtempHistoryList!=null)
					{
						mHistoryList=mtempHistoryList;
					}

		  		} catch (Exception e) {

		  			// On an exception the flag is set before 99 is sent, so the 0 sent below is
		  			// absorbed by the handler instead of rebuilding.
		  			mErrorFlag=10;
		  			mMessage.sendEmptyMessage(99);
		  			
		  		}
        
				// Always sent, success or not. The handler decides from mErrorFlag whether to
				// rebuild.
				mMessage.sendEmptyMessage(0);
				
			}
		};
		// Started from the message queue, so onCreate has made mMessage before it reports.
		new Handler().post(loader::start);
	}

	/**
	 * This method is used,for intializing all the components.
	 */
	private void initActivity() {
		
		// These fields are replaced by every initActivity call, so they point at the views of
		// the most recently built screen. disableButtons and enableButtons act on those views
		// and throw NullPointerException if called before this point.
		mbtnVideo=(Button)findViewById(R.id.btnmyView);
		mbtnCare=(Button)findViewById(R.id.btnCare);
		mbtnInfo=(Button)findViewById(R.id.btnInfo);
		mhistoryHeader=(TextView)findViewById(R.id.historyHeader);

		mrlvButtons=(RelativeLayout)findViewById(R.id.rlvButtons);
		mEventHistory=(TextView)findViewById(R.id.tvEventHistory);
	
		mtvSettings=(TextView)findViewById(R.id.txt_settings);
		
		

		// Typefaces are looked up again on each initActivity call, from font files in the app's
		// assets.
		Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
		Typeface Bold = UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
		
		mhistoryHeader.setTypeface(Bold);

		mbtnVideo.setTypeface(Regular);
		mbtnCare.setTypeface(Regular);
		mbtnInfo.setTypeface(Regular);
		mEventHistory.setTypeface(Regular);
		if(mtvShow!=null)
		{
			mtvShow.setTypeface(Regular);
		}
		mtvSettings.setTypeface(Regular);
		
		// The settings text starts a new fetch from the service. The list updates when the
		// loader's message 0 arrives, and the buttons are not disabled meanwhile.
		mtvSettings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				UIControls.showToast(getResources().getString(R.string.RefreshingList), mContext);

				
				loadHistoryList();
				
			}
		});
		
		
		// The controls stay disabled until a successful message 0 or GetDataTask.onPostExecute
		// re-enables them.
		disableButtons();
		
		/*
		 *On screens that are not 480 pixels wide, size the button bar and the two buttons
		 *from the screen width
		 */
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int Width = metrics.widthPixels;
	    if(Width!=480)
	    {
	    	ViewGroup.LayoutParams params = mrlvButtons.getLayoutParams();
			// Worked example for a width of 720: 720 minus 60 is 660, 660/8 is 82 in integer
			// division, and 660 minus 82 plus 25 gives a bar width of 603.
			params.width = (Width-60)-((Width-60)/8) +25;
			mrlvButtons.setLayoutParams(params);	

			params = mbtnVideo.getLayoutParams();
			// Each button gets half of 660 minus 82, less one pixel: 578/2 minus 1 equals 288 for
			// a width of 720.
			params.width = (((Width-60)-((Width-60)/8))/2) -1;
			mbtnVideo.setLayoutParams(params);
			
			params = mbtnCare.getLayoutParams();
			params.width = (((Width-60)-((Width-60)/8))/2) -1;
			mbtnCare.setLayoutParams(params);
	    }
	    
	    mbtnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag tells the next onResume to re-enable this button and clear the flag.
				// Disabling the button here blocks a second tap while HHistorySrn starts.
				FactoryClass.mHelpFlag=1;
							
				mbtnInfo.setEnabled(false);

				Intent intent_Help=new Intent(mContext,HHistorySrn.class);
				startActivity(intent_Help);
			}
		});
		
	    // Paints the buttons from the current filter flags before their click handlers are
	    // attached.
	    loadButtonStates();
		
		mbtnCare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					
				try
				{				
				
					
					// Toggles Care: 1 becomes 0, and any other value becomes 1.
					if(FactoryClass.mHCareFlag==1)
					{
						FactoryClass.mHCareFlag=0;
					}
					else
					{
						FactoryClass.mHCareFlag=1;
					}
					
					loadButtonStates();
	 				// Rebuilds from data already held, through the handler, after this click
	 				// returns. No new fetch is made.
	 				mMessage.sendEmptyMessage(0);

				}
				catch(Exception e)
				{
					mMessage.sendEmptyMessage(99);
				}
			}
		});

		mbtnVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					
				try
				{
					
					
					// Toggles Video the same way: 1 becomes 0, and any other value becomes 1.
					if(FactoryClass.mHVideoFlag==1)
					{
						FactoryClass.mHVideoFlag=0;
					}
					else
					{
						FactoryClass.mHVideoFlag=1;
					}
					
					loadButtonStates();
					mMessage.sendEmptyMessage(0);
				}
				catch(Exception e)
				{
					mMessage.sendEmptyMessage(99);
				}
}
		});
	}

	/*
	 * (non-javadoc)
	 * Sets the background and text colour of the Care and Video buttons according to the current filter flags.
	 */
	private void loadButtonStates() {
		
		try
		{
		
		  // Both buttons start from the border drawables, and the branches below then override
		  // them.
		  mbtnVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_border_blue));
		  mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_border_blue));

		// With Security and Video both on, Care gets the border look with white text whatever
		// mHCareFlag holds.
		if(FactoryClass.mHSecurityFlag==1 && FactoryClass.mHVideoFlag==1)
		{
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_border_blue));
			mbtnCare.setTextColor(getResources().getColor(R.color.white));

			mbtnVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_border_blue));
			mbtnVideo.setTextColor(getResources().getColor(R.color.white));
		}
		else if(FactoryClass.mHCareFlag==1)
		{
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_round_blue));
			mbtnCare.setTextColor(getResources().getColor(R.color.white));
		}
		else if(FactoryClass.mHCareFlag==0)
		{
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
			mbtnCare.setTextColor(getResources().getColor(R.color.proximuscolor));
		}
		

		// This block runs in every case, so it decides the Video button's final background and
		// text colour, including after the first branch above.
		if(FactoryClass.mHVideoFlag==1)
		{
			mbtnVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_round_blue));
			mbtnVideo.setTextColor(getResources().getColor(R.color.white));
		}
		else 
		{
			mbtnVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
			mbtnVideo.setTextColor(getResources().getColor(R.color.proximuscolor));

		}
		
		
	}catch(Exception e)
	{
		// A failure while painting, such as buttons not yet bound, is reported as message 99.
		mMessage.sendEmptyMessage(99);
	}
	}

	/**(non-Javadoc)
	 * This method is used for calling the next Activity,that is for viewing Media
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		try{
			// In event-list mode rows map into mDisplayList; in device-list mode they map into
			// mAlarmDevices.
			if(FactoryClass.mHistoryBackFlag==0)
			{
				
				// Position 0 opens nothing. Other positions are shifted by one, so a tap at
				// position 3 opens mDisplayList entry 2.
				if(position>0)
				{
					// HasPictures is compared as the string "true". A null value throws, and the
					// outer catch shows the connectivity toast.
					if(mDisplayList.get(position-1).HasPictures.equals("true"))
					{
						
						// Without camera permission a toast is shown instead of opening the
						// player.
						if(FactoryClass.mIsPermittedToViewCameras)
						{
							
							try
							{

								Intent intent = new Intent(mContext,MediaPlayerView.class);
								// MediaPlayerView receives the mDisplayList index, the history
								// mode, and that record's DeviceSeq and ImageNo.
								intent.putExtra("position", position-1);
								intent.putExtra("Mode", HISTORY_MODE);
								
								intent.putExtra("DeviceSeq", mDisplayList.get(position-1).DeviceSeq);
								intent.putExtra("ImageNo", mDisplayList.get(position-1).ImageNo);

								startActivity(intent);
							}
							catch(Exception e)
							{
								Log.d("ListClick", e.getMessage());
							}
						}
						else
						{
							UIControls.showToast(getResources().getString(R.string.CannotPlayVideo), mContext);
						}
					}
				}
				
			
			}
			else if(FactoryClass.mHistoryBackFlag==1)
			{
				// Device-list positions are passed through unshifted.
				loadCorrespondingMedia(position);
			}
		}catch(Exception e)
		{
			UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
		}
		// The superclass handler runs after every tap, whether or not media was opened.
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * This method shal be used for Launching the MediaViewing Page,in the place of list adapter item clicked
	 */
	private void loadCorrespondingMedia(int position) {
		
		// The position indexes alarmDeviceListList directly. DeviceID and RecordedImageNo are sent
		// under the same extra keys that the history path uses.
		Intent intent = new Intent(mContext,MediaPlayerView.class);
		intent.putExtra("position", position);
		intent.putExtra("Mode", HISTORY_MODE);

		intent.putExtra("DeviceSeq", mAlarmDevices.alarmDeviceListList.get(position).DeviceID);
		intent.putExtra("ImageNo", mAlarmDevices.alarmDeviceListList.get(position).RecordedImageNo);
			
		startActivity(intent);
		
	}

	/**
	 * This method used for loading the listview with data(using adapter)
	 */
	private void loadListView() {

			// A fresh adapter makes the list re-read getCount and redraw every row for the current
			// mode.
			mHistoryAdaptor = new HistoryAdaptor(this);
			setListAdapter(mHistoryAdaptor);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		
		// Starts as true, so the back key is always reported as handled and the default back
		// behaviour never runs. Closing the screen happens only through the explicit finish below.
		boolean bRet = true;

		if(keycode == KeyEvent.KEYCODE_BACK)
		{
			// Clearing the flag keeps the next onPause from finishing the screen, and lets the
			// next onResume claim it again instead of finishing.
			FactoryClass.IsHomeFlag=false;

			if(FactoryClass.mHistoryBackFlag==1)
			{
				// Leaving device-list mode asks the next rebuild to keep the current filters. The
				// key is consumed and the activity stays open.
				FactoryClass.mHppButtonFlag=1;
				FactoryClass.mHistoryBackFlag=0;
			
			}
			else if(FactoryClass.mHistoryBackFlag==0)
			{
					finish();
			}
		}
		else
		{
			bRet = super.onKeyDown(keycode, event);

		}

		return bRet;
	}
	
	/**
	 * This method is used for making all the buttons disables
	 */
	public void disableButtons()
	{
			
		// These calls act on the views bound by the latest initActivity.
		mbtnVideo.setEnabled(false);
		mbtnCare.setEnabled(false);
		mbtnVideo.setClickable(false);
		mbtnCare.setClickable(false);
		mbtnInfo.setClickable(false);
		mbtnInfo.setEnabled(false);

		}
	
	/**
	 * This method is used for making all the buttons enabled
	 */
	public void enableButtons()
	{
	
		mbtnVideo.setEnabled(true);
		mbtnCare.setEnabled(true);
		mbtnVideo.setClickable(true);
		mbtnCare.setClickable(true);
		mbtnInfo.setClickable(true);
		mbtnInfo.setEnabled(true);

	}
	
	/*
	 * (non-javadoc)
	 * This is class used by adapter,which facilitates the usage of our own layout list item design
	 */
	public class HistoryAdaptor extends BaseAdapter{
		
		/**
		 * This field shadows the activity's mContext. It holds the context that loadListView
		 * passes in, which is the activity itself.
		 */
		Context mContext;
		
		public HistoryAdaptor(Context context)
		{
			mContext = context;
		}
		
		 @Override
			public int getCount() {
		    	int listCount=0;
		    	// Mode 0 counts the filtered history rows. Any other mode counts mAlarmDevices
		    	// entries, none while mAlarmDevices is null.
		    	if(FactoryClass.mHistoryBackFlag==0)
				{
			    	if(mDisplayList!=null && mDisplayList.size()>0)
					{
			    		listCount=mDisplayList.size();
					}
				}
		    	else
		    	{
		    		if(mAlarmDevices!=null && mAlarmDevices.alarmDeviceListList!=null)
				    {
		    			listCount=mAlarmDevices.alarmDeviceListList.size();
				    }
		    	}
			    	return listCount;
				}
		        
		     
		    @Override
			public Object getItem(int position) {
				// Returns no item. Click handling reads the activity's lists by position instead.
				return null;
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so the id passed to onListItemClick carries no
				// information.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				try
				{
					if(FactoryClass.mHistoryBackFlag==0)
					{
						// A new row is inflated for every call and convertView is ignored, so no
						// state carries over from recycled rows.
						convertView=View.inflate(mContext, R.layout.historyraw, null);

     					TextView mtxtAlarmZone=(TextView)convertView.findViewById(R.id.txtHistoryPos);
						TextView mtxtDescrption=(TextView)convertView.findViewById(R.id.txtHistoryAlamType);
						TextView mtxtDateNTime=(TextView)convertView.findViewById(R.id.txtHistoryTime);
						TextView mtvVideo=(TextView)convertView.findViewById(R.id.txtHistoryVideo);
						TextView mtvRightArrow=(TextView)convertView.findViewById(R.id.tvNextImage);

						Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");

						mtxtAlarmZone.setTypeface(Regular);
						mtxtDescrption.setTypeface(Regular);
						mtxtDateNTime.setTypeface(Regular);
						mtvVideo.setTypeface(Regular);
						
						
											 
					     // Example: zone "No Location", SIA description "Alarm" and user
					     // description "Kitchen" show "Kitchen". If the user description is
					     // "null", empty, or the SIA description is "Auto Test", the localised
					     // zone text is shown instead.
					     if(mDisplayList.get(position).AlarmZoneDescription.equals("No Location") && !mDisplayList.get(position).SiaDescription.equals("Auto Test") && !mDisplayList.get(position).AlarmUserDescription.equals("null") && !mDisplayList.get(position).AlarmUserDescription.equals(""))
					     {
					    	  mtxtAlarmZone.setText(mDisplayList.get(position).AlarmUserDescription);

					     }
					     else
					     {
								mtxtAlarmZone.setText(getLocalisedString(mDisplayList.get(position).AlarmZoneDescription));
	
					     }
					     
						// The event description goes through the same label table as the zone
						// text.
						mtxtDescrption.setText(getLocalisedString(mDisplayList.get(position).SiaDescription));
						// Rendered as the date, the localised "at" string and the time, all
						// derived from EventDateTime.
						mtxtDateNTime.setText(FactoryClass.getdateFromTS(mDisplayList.get(position).EventDateTime)+" "+
								getResources().getString(R.string.at)+" "+FactoryClass.getTimefromStamp(mDisplayList.get(position).EventDateTime));

						// The video marker and arrow appear only when the user may view cameras
						// and the record has pictures. This matches the check in onListItemClick.
						if(FactoryClass.mIsPermittedToViewCameras)
						{
							if(mDisplayList.get(position).HasPictures.equals("true"))
							{
								mtvVideo.setVisibility(View.VISIBLE);
								mtvRightArrow.setVisibility(View.VISIBLE);
							}
							else
							{
								mtvVideo.setVisibility(View.GONE);
								mtvRightArrow.setVisibility(View.GONE);
							}
						}
						else
						{
								mtvRightArrow.setVisibility(View.GONE);
								mtvVideo.setVisibility(View.GONE);
						}
					}
					else if(FactoryClass.mHistoryBackFlag==1)
					{
						 // A device-list row shows only the device's DevicePosition.
						 convertView=View.inflate(mContext, R.layout.pirchangeraw, null);
						 

						 TextView tvcameraName=(TextView)convertView.findViewById(R.id.txtPropertyName);
						
						 Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");

						 tvcameraName.setTypeface(Regular);

						 tvcameraName.setText(mAlarmDevices.alarmDeviceListList.get(position).DevicePosition);
							
					}
				}
				catch(Exception e)
				{
					// Any error while filling a row shows the connectivity toast, and whatever
					// convertView holds at that point is returned.
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
					return convertView;
			    }
			}

	/**
	 * Tests the input against each label in order and returns the resource string for the first
	 * match. Text that matches nothing is returned unchanged, and a null input throws on the first
	 * equals call.
	 */
	public CharSequence getLocalisedString(String mAlarmType)
	{		
		
		if (mAlarmType.equals("Alarm"))
        {
            mAlarmType=getResources().getString(R.string.Alarm);
        }
        else if (mAlarmType.equals("Alarm ON Home"))
        {
            mAlarmType=getResources().getString(R.string.AlarmONHome);
        }
        else if (mAlarmType.equals("Alarm on Home"))
        {
            mAlarmType=getResources().getString(R.string.AlarmONHome);
        }
        else if (mAlarmType.equals("Bypass"))
        {
            mAlarmType=getResources().getString(R.string.ZoneBypass);
        }
        else if (mAlarmType.equals("Unlocked"))
        {
            mAlarmType=getResources().getString(R.string.Unlocked);
        }
        else if (mAlarmType.equals("Locked"))
        {
            mAlarmType=getResources().getString(R.string.Locked);
        }
        else if (mAlarmType.equals("Burglary Restoral"))
        {
            mAlarmType=getResources().getString(R.string.BurglaryRestoral);
        }
        else if (mAlarmType.equals("Burglary Unbypass"))
        {
            mAlarmType=getResources().getString(R.string.BurglaryUnbypass);
        }
        else if (mAlarmType.equals("Burglary Verified"))
        {
            mAlarmType=getResources().getString(R.string.BurglaryVerified);
        }
        else if (mAlarmType.equals("Check Sensor"))
        {
            mAlarmType=getResources().getString(R.string.CheckSensor);
        }
        else if (mAlarmType.equals("Camera Disabled"))
        {
        	mAlarmType=getResources().getString(R.string.MotionDetectionOff);
        }
        else if (mAlarmType.equals("CO2 Alarm"))
        {
            mAlarmType=getResources().getString(R.string.CO2Alarm);
        }
        else if (mAlarmType.equals("CO2 Restore"))
        {
            mAlarmType=getResources().getString(R.string.CO2Restore);
        }
        else if (mAlarmType.equals("Alert - Alarm Off"))
        {
        	mAlarmType=getResources().getString(R.string.AlertAlarmOff);
        }
        else if (mAlarmType.equals("Alert - Alarm On"))
        {
            mAlarmType=getResources().getString(R.string.AlertAlarmArmed);
        }
        else if (mAlarmType.equals("Fire Alarm Restore"))
        {
            mAlarmType=getResources().getString(R.string.FireAlarmRestore);
        }
        else if (mAlarmType.equals("Holdup Alarm"))
        {
            mAlarmType=getResources().getString(R.string.HoldupAlarm);
        }
        else if (mAlarmType.equals("Inactivity Alarm"))
        {
        	mAlarmType=getResources().getString(R.string.InactivityAlarm);
        }
        else if (mAlarmType.equals("Motion Detected"))
        {
        	mAlarmType=getResources().getString(R.string.MotionDetected);
        }
        else if (mAlarmType.equals("Local Program"))
        {
            mAlarmType=getResources().getString(R.string.LocalProgram);
        }
        else if (mAlarmType.equals("Phone Line Restoral"))
        {
            mAlarmType=getResources().getString(R.string.PhoneLineRestoral);
        }
        else if (mAlarmType.equals("Local Program Success"))
        {
            mAlarmType=getResources().getString(R.string.LocalProgramSuccess);
        }
        else if (mAlarmType.equals("Phone Line Trouble"))
        {
            mAlarmType=getResources().getString(R.string.PhoneLineTrouble);
        }
        else if (mAlarmType.equals("Local Programming Ended"))
        {
            mAlarmType=getResources().getString(R.string.LocalProgrammingEnded);
        }
        else if (mAlarmType.equals("Monitoring Disabled"))
        {
            mAlarmType=getResources().getString(R.string.MonitoringDisabled);
        }
        else if (mAlarmType.equals("Motion Detected"))
        {
            mAlarmType=getResources().getString(R.string.MotionDetected);
        }
        else if (mAlarmType.equals("No Motion Detected"))
        {
            mAlarmType=getResources().getString(R.string.MotionNotDetected);
        }
        else if (mAlarmType.equals("Alarm Not On"))
        {
        	mAlarmType=getResources().getString(R.string.AlarmNotArmed);
        }
        else if (mAlarmType.equals("Alarm Not Off"))
        {
        	mAlarmType=getResources().getString(R.string.AlarmNotDisarmed);
        }
        else  if (mAlarmType.equals("Help Alarm"))
        {
        	mAlarmType=getResources().getString(R.string.HlpAlarm);
        }
        else if (mAlarmType.equals("Automatic Test"))
        {
            mAlarmType=getResources().getString(R.string.AutomaticTest);
        }
        else if (mAlarmType.equals("Manual Test"))
        {
            mAlarmType=getResources().getString(R.string.ManualTest);
        }
        else if (mAlarmType.equals("System Failure"))
        {
            mAlarmType=getResources().getString(R.string.SystemFailure);
        }
        else if (mAlarmType.equals("Device Not Opened"))
        {
            mAlarmType=getResources().getString(R.string.DeviceNotOpened);
        }
        else if (mAlarmType.equals("Thermostat On"))
        {
            mAlarmType=getResources().getString(R.string.ThermostatOn);
        }
        else if (mAlarmType.equals("Tamper Restoral"))
        {
            mAlarmType=getResources().getString(R.string.TamperRestoral);
        }
        else if (mAlarmType.equals("Tamper"))
        {
            mAlarmType=getResources().getString(R.string.Tamper);
        }
        else if (mAlarmType.equals("Technical Alarm"))
        {
            mAlarmType=getResources().getString(R.string.TechnicalAlarm);
        }
        else if (mAlarmType.equals("Technical Restoral"))
        {
            mAlarmType=getResources().getString(R.string.TechnicalRestoral);
        }
        else if (mAlarmType.equals("Communications Problem"))
        {
        	mAlarmType=getResources().getString(R.string.CommunicationsFail);
        }
        else if (mAlarmType.equals("Communications Restoral"))
        {
        	mAlarmType=getResources().getString(R.string.CommunicationsRestoral);
        }
        else if (mAlarmType.equals("Battery Check"))
        {
        	mAlarmType=getResources().getString(R.string.BatteryCheck);
        }
        else if (mAlarmType.equals("Alarm OFF"))
        {
        	mAlarmType=getResources().getString(R.string.AlarmOFF);
        }
        else if (mAlarmType.equals("Alarm ON"))
        {
        	mAlarmType=getResources().getString(R.string.AlarmON);
        }
        else if (mAlarmType.equals("No Location"))
        {
        	mAlarmType=getResources().getString(R.string.NoLocation);
        }
        else if (mAlarmType.equals("Door Contact"))
        {
        	mAlarmType=getResources().getString(R.string.DoorContact);
        }
        else if (mAlarmType.equals("Contact Response"))
        {
        	mAlarmType=getResources().getString(R.string.ContactResponse);
        }
        else if (mAlarmType.equals("Auto Test"))
        {
        	mAlarmType=getResources().getString(R.string.AutoTest);
        }
        else if (mAlarmType.equals("Broadband Restored"))
        {
        	mAlarmType=getResources().getString(R.string.BroadbandRestored);
        }
        else if (mAlarmType.equals("Power Restored"))
        {
        	mAlarmType=getResources().getString(R.string.PowerRestored);
        }
        else if (mAlarmType.equals("Power Failure"))
        {
        	mAlarmType=getResources().getString(R.string.PowerFailure);
        }
        else if (mAlarmType.equals("Burglar Cancel"))
        {
        	mAlarmType=getResources().getString(R.string.BurglarCancel);
        }
        else if (mAlarmType.equals("Signal Blocked"))
        {
        	mAlarmType=getResources().getString(R.string.SignalBlockd);
        }
        else if (mAlarmType.equals("Check Sensor"))
        {
        	mAlarmType=getResources().getString(R.string.AlarmOn);
        }
        else if (mAlarmType.equals("Alarm ON"))
        {
        	mAlarmType=getResources().getString(R.string.PowerFailure);
        }
        else if (mAlarmType.equals("Fire Alarm"))
        {
        	mAlarmType=getResources().getString(R.string.FireAlarm);
        }
        else if (mAlarmType.equals("Broadband Failure"))
        {
        	mAlarmType=getResources().getString(R.string.BroadBndFailr);
        }
        else if(mAlarmType.equals("Interference"))
        {
        	mAlarmType=getResources().getString(R.string.Interference);
        }
        else if(mAlarmType.equals("Contact Test"))
        {
        	mAlarmType=getResources().getString(R.string.ContactTest);
        }
        else if(mAlarmType.equals("Medical Alarm"))
        {
        	mAlarmType=getResources().getString(R.string.MedicalAlarm);
        }
        else if(mAlarmType.equals("Interference Stopped"))
        {
        	mAlarmType=getResources().getString(R.string.IntrfrnceStped);
        }
        else if(mAlarmType.equals("Alarm OFF"))
        {
        	mAlarmType=getResources().getString(R.string.AlarmOffH);
        }
        else if(mAlarmType.equals("Emergency Alarm"))
        {
        	mAlarmType=getResources().getString(R.string.EmrgncyAlarm);
        }
        else if(mAlarmType.equals("Panel Test"))
        {
        	mAlarmType=getResources().getString(R.string.PanelTest);
        }
        else if(mAlarmType.equals("Signal Restored"))
        {
        	mAlarmType=getResources().getString(R.string.SignalRstrd);
        }
        else if(mAlarmType.equals("Sensor Check Restoral"))
        {
        	mAlarmType=getResources().getString(R.string.SensrChkRstoral);
        }
        else if(mAlarmType.equals("Sensor Check Failure"))
        {
        	mAlarmType=getResources().getString(R.string.SensrChkFlre);
        }
        else if(mAlarmType.equals("Panel Case Open"))
        {
        	mAlarmType=getResources().getString(R.string.PanelCaseOpen);
        }
        else if(mAlarmType.equals("Water Alarm"))
        {
        	mAlarmType=getResources().getString(R.string.WaterAlarm);
        }
        else if(mAlarmType.equals("Water Restoral"))
        {
        	mAlarmType=getResources().getString(R.string.WaterRestoral);
        }
        else if(mAlarmType.equals("Sensor Battery OK"))
        {
        	mAlarmType=getResources().getString(R.string.SensorBateryOK);
        }
        else if(mAlarmType.equals("Sensor Battery Check"))
        {
        	mAlarmType=getResources().getString(R.string.SensorBateryChk);
        }
        else if(mAlarmType.equals("Panel Battery OK"))
        {
        	mAlarmType=getResources().getString(R.string.PanelBatryOK);
        }
        else if(mAlarmType.equals("Panel Battery Check"))
        {
        	mAlarmType=getResources().getString(R.string.PanelBatryChk);
        }
        else if(mAlarmType.equals("Closed"))
        {
        	mAlarmType=getResources().getString(R.string.Closed);
        }
        else if(mAlarmType.equals("Manual record"))
        {
        	mAlarmType=getResources().getString(R.string.Manualrecord);
        }
        else if(mAlarmType.equals("Open"))
        {
        	mAlarmType=getResources().getString(R.string.Open);
        }
        else if(mAlarmType.equals("Motion Capture"))
        {
        	mAlarmType=getResources().getString(R.string.MotionCapture);
        }
        else if(mAlarmType.equals("Manual Capture"))
        {
        	mAlarmType=getResources().getString(R.string.ManualCapture);
        }
        else if(mAlarmType.equals("Burgular")||mAlarmType.equals("Burglar Alarm")||mAlarmType.equals("Burglar")||mAlarmType.equals("Burgular Alarm"))
        {
        	mAlarmType=getResources().getString(R.string.Burgular);
        }
        else if (mAlarmType.equals("*A"))
        {
            mAlarmType=getResources().getString(R.string.Alarm);
        }
        else if (mAlarmType.equals("AH"))
        {
            mAlarmType=getResources().getString(R.string.AlarmONHome);
        }
        else if (mAlarmType.equals("AR"))
        {
            mAlarmType=getResources().getString(R.string.PowerRestored);
        }
        else if (mAlarmType.equals("AT"))
        {
            mAlarmType=getResources().getString(R.string.PowerFailure);
        }
        else if (mAlarmType.equals("BA"))
        {
            mAlarmType=getResources().getString(R.string.Burgular);
        }
        else if (mAlarmType.equals("BB"))
        {
            mAlarmType=getResources().getString(R.string.ZoneBypass);
        }
        else if (mAlarmType.equals("BC"))
        {
            mAlarmType=getResources().getString(R.string.BurglarCancel);
        }
        else if (mAlarmType.equals("BD"))
        {
            mAlarmType=getResources().getString(R.string.Unlocked);
        }
        else if (mAlarmType.equals("BE"))
        {
            mAlarmType=getResources().getString(R.string.Locked);
        }
        else if (mAlarmType.equals("BR"))
        {
            mAlarmType=getResources().getString(R.string.BurglaryRestoral);
        }
        else if (mAlarmType.equals("BT"))
        {
            mAlarmType=getResources().getString(R.string.SignalBlockd);
        }
        else if (mAlarmType.equals("BU"))
        {
            mAlarmType=getResources().getString(R.string.BurglaryUnbypass);
        }
        else if (mAlarmType.equals("BV"))
        {
            mAlarmType=getResources().getString(R.string.BurglaryVerified);
        }
        else if (mAlarmType.equals("BZ"))
        {
            mAlarmType=getResources().getString(R.string.CheckSensor);
        }
        else if (mAlarmType.equals("CB"))
        {
            mAlarmType=getResources().getString(R.string.AlarmON);
        }
        else if (mAlarmType.equals("CD"))
        {
        	mAlarmType=getResources().getString(R.string.MotionDetectionOff);
        }
        else if (mAlarmType.equals("CL"))
        {
            mAlarmType=getResources().getString(R.string.AlarmON);
        }
        else if (mAlarmType.equals("CO"))
        {
            mAlarmType=getResources().getString(R.string.CO2Alarm);
        }
        else if (mAlarmType.equals("CU"))
        {
            mAlarmType=getResources().getString(R.string.CO2Restore);
        }
        else if (mAlarmType.equals("DE"))
        {
        	mAlarmType=getResources().getString(R.string.AlertAlarmOff);
        }
        else if (mAlarmType.equals("DG"))
        {
            mAlarmType=getResources().getString(R.string.AlertAlarmArmed);
        }
        else if (mAlarmType.equals("DN"))
        {
            mAlarmType=getResources().getString(R.string.Closed);
        }
        else if (mAlarmType.equals("DO"))
        {
            mAlarmType=getResources().getString(R.string.Open);
        }
        else if (mAlarmType.equals("EN"))
        {
        	mAlarmType=getResources().getString(R.string.ContactResponse);
        }
        else if (mAlarmType.equals("FA"))
        {
        	mAlarmType=getResources().getString(R.string.FireAlarm);
        }
        else if (mAlarmType.equals("FH"))
        {
            mAlarmType=getResources().getString(R.string.FireAlarmRestore);
        }
        else if (mAlarmType.equals("HA"))
        {
            mAlarmType=getResources().getString(R.string.HoldupAlarm);
        }
        else if (mAlarmType.equals("IF"))
        {
        	mAlarmType=getResources().getString(R.string.Interference);
        }
        else if (mAlarmType.equals("IN"))
        {
        	mAlarmType=getResources().getString(R.string.InactivityAlarm);
        }
        else if (mAlarmType.equals("IS"))
        {
        	mAlarmType=getResources().getString(R.string.MotionCapture);
        }
        else if (mAlarmType.equals("IT"))
        {
        	mAlarmType=getResources().getString(R.string.ContactTest);
        }
        else if (mAlarmType.equals("LB"))
        {
            mAlarmType=getResources().getString(R.string.LocalProgram);
        }
        else if (mAlarmType.equals("LR"))
        {
            mAlarmType=getResources().getString(R.string.PhoneLineRestoral);
        }
        else if (mAlarmType.equals("LS"))
        {
            mAlarmType=getResources().getString(R.string.LocalProgramSuccess);
        }
        else if (mAlarmType.equals("LT"))
        {
            mAlarmType=getResources().getString(R.string.PhoneLineTrouble);
        }
        else if (mAlarmType.equals("LX"))
        {
            mAlarmType=getResources().getString(R.string.LocalProgrammingEnded);
        }
        else if (mAlarmType.equals("MA"))
        {
            mAlarmType=getResources().getString(R.string.MedicalAlarm);
        }
        else if (mAlarmType.equals("MD"))
        {
            mAlarmType=getResources().getString(R.string.MonitoringDisabled);
        }
        else if (mAlarmType.equals("ME"))
        {
            mAlarmType=getResources().getString(R.string.MotionDetected);
        }
        else if (mAlarmType.equals("MN"))
        {
            mAlarmType=getResources().getString(R.string.MotionNotDetected);
        }
        else if (mAlarmType.equals("ND"))
        {
        	mAlarmType=getResources().getString(R.string.AlarmNotArmed);
        }
        else if (mAlarmType.equals("NG"))
        {
        	mAlarmType=getResources().getString(R.string.AlarmNotDisarmed);
        }
        else if (mAlarmType.equals("NI"))
        {
        	mAlarmType=getResources().getString(R.string.IntrfrnceStped);
        }
        else if (mAlarmType.equals("OP"))
        {
        	mAlarmType=getResources().getString(R.string.AlarmOFF);
        }
        else if (mAlarmType.equals("PA"))
        {
        	mAlarmType=getResources().getString(R.string.EmrgncyAlarm);
        }
        else  if (mAlarmType.equals("QA"))
        {
        	mAlarmType=getResources().getString(R.string.HlpAlarm);
        }
        else if (mAlarmType.equals("RP"))
        {
            mAlarmType=getResources().getString(R.string.AutomaticTest);
        }
        else if (mAlarmType.equals("RX"))
        {
            mAlarmType=getResources().getString(R.string.ManualTest);
        }
        else if (mAlarmType.equals("SD"))
        {
            mAlarmType=getResources().getString(R.string.MotionDetected);
        }
        else if (mAlarmType.equals("SF"))
        {
            mAlarmType=getResources().getString(R.string.SystemFailure);
        }
        else if (mAlarmType.equals("SK"))
        {
            mAlarmType=getResources().getString(R.string.SensrChkRstoral);
        }
        else if (mAlarmType.equals("SN"))
        {
            mAlarmType=getResources().getString(R.string.DeviceNotOpened);
        }
        else if (mAlarmType.equals("SP"))
        {
            mAlarmType=getResources().getString(R.string.SensrChkFlre);
        }
        else if (mAlarmType.equals("TA"))
        {
            mAlarmType=getResources().getString(R.string.PanelCaseOpen);
        }
        else if (mAlarmType.equals("TN"))
        {
            mAlarmType=getResources().getString(R.string.ThermostatOn);
        }
        else if (mAlarmType.equals("TR"))
        {
            mAlarmType=getResources().getString(R.string.PanelCaseClosed);
        }
        else if (mAlarmType.equals("TS"))
        {
            mAlarmType=getResources().getString(R.string.AutoTest);
        }
        else if (mAlarmType.equals("TY"))
        {
            mAlarmType=getResources().getString(R.string.TamperRestoral);
        }
        else if (mAlarmType.equals("TZ"))
        {
            mAlarmType=getResources().getString(R.string.Tamper);
        }
        else if (mAlarmType.equals("UA"))
        {
            mAlarmType=getResources().getString(R.string.TechnicalAlarm);
        }
        else if (mAlarmType.equals("UR"))
        {
            mAlarmType=getResources().getString(R.string.TechnicalRestoral);
        }
        else if (mAlarmType.equals("WA"))
        {
            mAlarmType=getResources().getString(R.string.WaterAlarm);
        }
        else if (mAlarmType.equals("WR"))
        {
            mAlarmType=getResources().getString(R.string.WaterRestoral);
        }
        else if (mAlarmType.equals("XR"))
        {
            mAlarmType=getResources().getString(R.string.SensorBateryOK);
        }
        else if (mAlarmType.equals("XT"))
        {
            mAlarmType=getResources().getString(R.string.SensorBateryChk);
        }
        else if (mAlarmType.equals("YC"))
        {
        	mAlarmType=getResources().getString(R.string.CommunicationsFail);
        }
        else if (mAlarmType.equals("YK"))
        {
        	mAlarmType=getResources().getString(R.string.CommunicationsRestoral);
        }
        else if (mAlarmType.equals("YL"))
        {
        	mAlarmType=getResources().getString(R.string.BatteryCheck);
        }
        else if (mAlarmType.equals("YR"))
        {
            mAlarmType=getResources().getString(R.string.PanelBatryOK);
        }
        else if (mAlarmType.equals("YT"))
        {
            mAlarmType=getResources().getString(R.string.PanelBatryChk);
        }

        // The result is a resource string or the original text; it is never null for a non-null
        // input.
        return mAlarmType;
	}



	/**
	 * Pull-to-refresh path. It fetches on a worker thread, then rebuilds the list, closes the
	 * refresh header and re-enables the buttons on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<HistoryElement>> {
		@Override
		protected List<HistoryElement> doInBackground(Void... params) {
			
		// Connectivity is checked again here. Without a network nothing is fetched, but
		// onPostExecute still rebuilds from data already held.
		if(isNetworkAvailable())
		{
			try {

				// Reset before fetching, as resumeActivity does before building the screen.
				FactoryClass.WhichSubscriptionID=0;
				HistoryList mtempHistoryList = mFactory.getHistoryList(true,"");
				
				if(mtempHistoryList!=null)
				{
					// Written from the worker thread; onPostExecute reads it on the UI thread
					// after doInBackground returns.
					mHistoryList=mtempHistoryList;
				}


			} catch (Exception e) {

				// On failure the toast goes through the handler, but onPostExecute still runs,
				// rebuilds from the previous data and closes the header.
				mMessage.sendEmptyMessage(99);


			}

		}

		
		// Returns the current mDisplayList, not a rebuilt list. onPostExecute passes it only to
		// super and rebuilds the list itself.
		return mDisplayList;
		}

		@Override
		protected void onPostExecute(List<HistoryElement> result) {
			// Same order as message 0: build mDisplayList first, then rebind the adapter that
			// reads it.
			loadDisplayList();
			loadListView();
			
			((PullToRefreshList) getListView()).onRefreshComplete();
			
			/*
			 * enable buttons once server has refreshed the data
			 */
			enableButtons();
			super.onPostExecute(result);
		}


	}
	/**
	 * Any non-null active NetworkInfo counts as available; its connection state is not examined.
	 */
	private boolean isNetworkAvailable() {
	
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetworkInfo!=null)
		{
			return true;	
		}
		
		return false;
	    
	}

}
