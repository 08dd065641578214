/*
 * Shows a monitoring support screen. On create, and on each later resume, it starts two worker
 * threads that use the FactoryClass singleton: one fetches the account and then the risk address
 * keyed by the account's ZipDefNo, the other fetches the booking list. Each thread stores its
 * result in a field and posts a message to a main-thread Handler: 0 fills the risk address, 1 sets
 * the monitoring status, and 99 hides the spinner and shows a connectivity toast. The static
 * mErrorFlag is reset before both threads start and shared between them, so a reported failure
 * stops later success messages from updating the UI.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.Accounts;
import com.obnonia.model.AlineRiskAddress;
import com.obnonia.model.AllBookingList;
import com.obnonia.model.FactoryClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SecuritasInfoScreen extends BaseActivity{
	
	TextView mmainHeader, mtvHdrMonitoringSupport, mtvHdrRiskAddress, mtvHdrMonitorStatus,
	mtvRiskAddress, mtvMonitorStatus, mtvInfoText, mtvSettings;
	
	/**
	 * Set by the handler when each fetch succeeds; the spinner is hidden in the handler only when
	 * both are true.
	 */
	boolean isAccountApiCompleted = false,isAllBookingApiCompleted = false, isMonitoringActive = false;
	Accounts mAccounts;
	FactoryClass mFactory;
	AlineRiskAddress mAlineRiskAddress;
	AllBookingList mAllBookingList;
	Handler mMessage;
	Context mContext; 
	/**
	 * Stays 0 until the first onResume and is 10 afterwards, which makes every later resume reload
	 * data.
	 */
	int mResumeFlag = 0;
	ProgressBar mprogressbarSpinner;
	String Risk_Adress = "", Risk_City ="", Risk_Country = "", Risk_ZipCode =  "";
	/**
	 * Static, so it is shared by both worker threads and the handler; 0 means no failure in the
	 * current load, 10 means one was reported.
	 */
	static int mErrorFlag = 0;
	
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
			// Must come before setContentView, which Android requires for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
			setContentView(R.layout.securitas_support_screen);
			try{
			mContext = this;
		
			// Handler for UI Thread, Based on the what value executing the further Task
			mMessage = new Handler(new Handler.Callback(){
				@Override
				public boolean handleMessage(Message msg) {
					
						if(msg.what == 0){
							
							// If a failure was already reported, the success message is ignored
							// and the completed flag stays false, leaving the spinner to the 99
							// path.
							if (mErrorFlag == 0){
							isAccountApiCompleted = true;
						    loadRiskAddress();
							}

							if (isAccountApiCompleted && isAllBookingApiCompleted)
							mprogressbarSpinner.setVisibility(ProgressBar.GONE);
						}
						if(msg.what == 1){
							
							if (mErrorFlag == 0){
								isAllBookingApiCompleted = true;
							    loadMonitoringStatus();
							}
							
							if (isAccountApiCompleted && isAllBookingApiCompleted)
							mprogressbarSpinner.setVisibility(ProgressBar.GONE);
						}
						
						else if (msg.what == 99){
							mprogressbarSpinner.setVisibility(ProgressBar.GONE);
							UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), 
									mContext);
						}
						
					// Returning false lets the Handler's own handleMessage run as well.
					return false;
				}
			});
			resumeActivity();	
			}catch(Exception e){	
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), 
						mContext);
			}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (FactoryClass.IsHomeFlag){
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean bRet = false;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// Cleared before finishing, unlike onPause, which finishes while leaving the flag set.
			FactoryClass.IsHomeFlag = false;
			finish();
			bRet = true;
		}else {
			bRet = super.onKeyDown(keycode, e);
		}
		return bRet;
	}

	// Resuming the Activity Initalize the UI and load the data from Server 
	private void resumeActivity() {
		// Widgets are bound before loading because the handler writes into them.
		initActivity();
		loadFromServer();
	}

	// Initialize the UI Controls
	private void initActivity() {
		
		// Reference to UI Widgets
		mmainHeader = (TextView)findViewById(R.id.mainHeader);
		mtvHdrMonitoringSupport = (TextView) findViewById(R.id.tvHdrMonitoringSupport);
		mtvHdrRiskAddress = (TextView) findViewById(R.id.tvHdrRiskAddress);
		mtvRiskAddress = (TextView) findViewById(R.id.tvRiskAddress);
		mtvHdrMonitorStatus = (TextView) findViewById(R.id.tvHdrMonitorStatus);
		mtvMonitorStatus = (TextView) findViewById(R.id.tvMonitorStatus);
		mtvInfoText = (TextView) findViewById(R.id.tvInfoText);
		mprogressbarSpinner = (ProgressBar) findViewById(R.id.progressbarSpinner);
		mprogressbarSpinner.setVisibility(ProgressBar.VISIBLE);
		
		mtvSettings = (TextView) findViewById(R.id.txt_settings);
		mtvSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentSettings = new Intent(getApplicationContext(), SettingsScrn.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentSettings);
			}
		});
	
	}


	// Passing the action to back end and Get the data from Back end Factory 
	// Account Factory
	//Aline Factory
	private void loadFromServer() {
		// load the Customer Information info from factory
		mErrorFlag = 0;
		// mErrorFlag has just been reset; this thread runs in parallel with the bookings thread
		// started at the end of this method.
		Thread tAccounts = new Thread() {
			@Override
			public void run() {
				try{
					isAccountApiCompleted = false;
					mFactory = FactoryClass.getInstance();
					if (mFactory != null) {
						try{
							if (mFactory != null) {
								Accounts tempAccounts = mFactory.getAccount(true);
								if (tempAccounts != null) {
									mAccounts = tempAccounts;

									AlineRiskAddress tempAlineRiskAddress = null;
									// Only a ZipDefNo that is non-null, non-empty and not the text
									// "null" triggers the risk address fetch; otherwise the
									// address stays null and the failure branch below runs.
									if (mAccounts.ZipDefNo != "" && mAccounts.ZipDefNo != null && 
											mAccounts.ZipDefNo != "null" && !mAccounts.ZipDefNo.equals("null") &&
											!mAccounts.ZipDefNo.equals("") && !mAccounts.ZipDefNo.equals(null)){
										tempAlineRiskAddress = mFactory.getAline(true, mAccounts.ZipDefNo);
									}
									
									if(tempAlineRiskAddress != null)
									{
										mAlineRiskAddress = tempAlineRiskAddress; 
										// Message 0 is posted only after both the account and the
										// risk address are stored in fields.
										mMessage.sendEmptyMessage(0);
									}
									
									else
									{
										mErrorFlag = 10;
										mMessage.sendEmptyMessage(99);
									}
								}
																
								else {
									mErrorFlag = 10;
									mMessage.sendEmptyMessage(99);
								}
							
							}
						}catch(Exception e){
							mErrorFlag = 10;
							mMessage.sendEmptyMessage(99);
						}
					}
				} catch(Exception ex){
					mErrorFlag = 10;
					mMessage.sendEmptyMessage(99);
				}
			}
		};
		tAccounts.start();
		
		// Started right after the accounts thread, so both fetches run concurrently and their
		// messages may arrive in either order.
		MonitoringStatus();
	}
	
	// All Booking factory
	private void MonitoringStatus() {
		// load the booking list from factory; loadFromServer has reset mErrorFlag before either
		// thread started, so a failure already reported by tAccounts is kept.
		Thread tBookings = new Thread() {
			@Override
			public void run() {
				try{
					isAllBookingApiCompleted = false;
					mFactory = FactoryClass.getInstance();
					if (mFactory != null) {
							AllBookingList tempAllBookingList = mFactory.getAllBookingList(true, true);
							if (tempAllBookingList != null) {
							  mAllBookingList = tempAllBookingList;
							} else {
								// A null list posts 99 and then still posts 1 below, which the
								// handler ignores because mErrorFlag is now 10.
								mErrorFlag = 10;
								mMessage.sendEmptyMessage(99);
							}
							
							mMessage.sendEmptyMessage(1);
						}
						
				} catch(Exception e){
					mErrorFlag = 10;
					mMessage.sendEmptyMessage(99);
				}			
			}
		};
		tBookings.start();
	}
	
	// Load the data to UI Controls
	protected void loadRiskAddress() {
		// Hides the spinner as soon as the address is shown, without waiting for the booking
		// fetch.
		mprogressbarSpinner.setVisibility(ProgressBar.INVISIBLE);
		try{
			if (mAccounts != null) {
				String riskAdd = null;

				if(mAlineRiskAddress != null && mAlineRiskAddress.alineElements.size() > 0){
					// If any field of the first element is the text "null", the account's SiteName
					// is shown instead of a composed address.
					if (mAlineRiskAddress.alineElements.get(0).Address1.equals("null") || 
							mAlineRiskAddress.alineElements.get(0).City.equals("null")
						|| mAlineRiskAddress.alineElements.get(0).Country.equals("null")
						|| mAlineRiskAddress.alineElements.get(0).ZipCode.equals("null")				
							)	{
						riskAdd = mAccounts.SiteName;
					}
						else {
							riskAdd = mAlineRiskAddress.alineElements.get(0).Address1+"|"+mAlineRiskAddress.alineElements.get(0).City
									+"|"+ mAlineRiskAddress.alineElements.get(0).Country+"|"+ mAlineRiskAddress.alineElements.get(0).ZipCode;
						}
											
				}
				
				String splittedString = "";
				
				// Pieces joined with "|" are shown one per line; for example "Main
				// St|Town|BE|1000" becomes four lines.
				for (String retval: riskAdd.split("\\|"))
			    {
					if (splittedString.length() > 0 )
					{
						splittedString = splittedString + "\n" + retval;
					}
					else
					{  
						splittedString = retval;
					}
			    }
				mtvRiskAddress.setText(splittedString);
			}
		} catch (Exception ex) {
			// Any exception while filling the address is reported through the same 99 path as a
			// fetch failure.
			mErrorFlag = 10;
			mMessage.sendEmptyMessage(99);
		}
	}
	
	protected void loadMonitoringStatus() {
		mtvMonitorStatus.setText(getResources().getString(R.string.CurrentlyMonitoredSecuritas));
		mtvMonitorStatus.setTextColor(getResources().getColor(R.drawable.ForestGreen)); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A flag that is already true on entry finishes the screen; otherwise it is set here, so a
		// later onPause finishes the screen unless the back key cleared the flag.
		if (FactoryClass.IsHomeFlag){
			finish();
		}
		else {
			FactoryClass.IsHomeFlag = true;
			mFactory = FactoryClass.getInstance();
			if ( (AlarmScrn.mbtnRefreshFlag == 3 || mFactory == null) ) {
				finish();
			}
			else {
				// The first resume follows onCreate, which has already started loading, so only
				// later resumes reload.
				if (mResumeFlag == 10) {
					resumeActivity();
				}
				else 
					mResumeFlag = 10;
			}
		}
	}
	
	private boolean isWithinRange(String StartDate,String EndDate) throws ParseException 
	{
		// Today is formatted and then parsed with the same pattern to drop the time of day, so all
		// three dates compare by calendar day only.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		    String pattern = "dd/MM/yyyy";

		    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		    String datenow = sdf.format(new Date());
		
	    Date CurrentDate=formatter.parse(datenow);
		Date Start=formatter.parse(StartDate);
		Calendar c = Calendar.getInstance(); 
		c.setTime(Start); 
		Start = c.getTime();
		
		Date End=formatter.parse(EndDate);
		Calendar c1 = Calendar.getInstance(); 
		c1.setTime(End); 
		End = c1.getTime();
		
	    // Date.compareTo yields -1, 0 or 1, so the product is 1 only when both dates lie on the
	    // same side of today. For example, a start before today and an end after it give -1 * 1 =
	    // -1, which is in range; a start equal to today gives 0, which is also in range.
	    int val = (Start.compareTo(CurrentDate) * End.compareTo(CurrentDate));
	    
	    return val != 1;
	}
	
	public String getdateStringFromJson(String timestamp){
       
		Calendar c = new GregorianCalendar();

        // The milliseconds are turned into a calendar date in the Europe/London zone, not the
        // device zone.
        TimeZone cetTime = TimeZone.getTimeZone("Europe/London");

        c.setTimeZone(cetTime);
        c.setTimeInMillis(extractTimeStamp(timestamp));
        // Output is day/month/year with a trailing space; Calendar.MONTH is zero-based, hence the
        // +1.
        return String.format("%02d/%02d/%04d ", c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
         
    }
 
    public Long extractTimeStamp(String json){
       
   	 // Takes the text between "(" and ")" and drops anything from "+" on; for example
   	 // "(1500+0100)" yields 1500. A missing parenthesis or non-numeric text throws.
   	 long millis = Long.valueOf(json.substring(json.indexOf("(") + 1,  json.indexOf(")")).split("\\+")[0]);
   	 return millis;
   	  
	}

}
