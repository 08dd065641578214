/*
 * Loads an account's risk address, the panel's test status and the list of bookings on three
 * background threads, then shows the address, a technical status, a monitoring status and up to
 * three upcoming bookings. Each worker thread posts a numbered message to one Handler created on
 * the main thread, and that Handler fills the matching views. In messages 0, 1 and 2 it hides the
 * spinner and re-enables the controls only once all three completion flags are set. Deleting a
 * booking runs on its own thread and, on success, posts a message that reruns the whole load.
 * Dates arrive as "/Date(millis+offset)/" strings and are turned into dd/MM/yyyy day strings, so
 * bookings are compared with today at day precision.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.Accounts;
import com.obnonia.model.AlineRiskAddress;
import com.obnonia.model.AllBookingElement;
import com.obnonia.model.AllBookingList;
import com.obnonia.model.AuditElements;
import com.obnonia.model.Audits;
import com.obnonia.model.DeviceSeq;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.GetSecuritasTestStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Extends BaseListActivity, so the booking rows are shown through setListAdapter and the buttons
 * are locked together with getListView.
 */
public class SecuritasScreen extends BaseListActivity {
	
	SecuritasListAdapter mAdapter ;
	Context mContext;
	/**
	 * Set to 10 by any failing worker or view loader, and reset to 0 at the start of each of the
	 * three requests. While it is not 0, messages 0, 1 and 2 neither set their completion flag nor
	 * fill their views. Because it is static, every instance of this screen shares the value.
	 */
	static int mErrorFlag= 0;
	
    /**
     * Filled from the test-status response. Message 4 reads it to choose between opening the
     * booking screen and showing an alert.
     */
    Boolean hasSuccessfulTest;
    /**
     * Set to true before each test-status request, then replaced by the response's TestStatus.
     * loadTechnicalStatus shows Valid only when it is false.
     */
    Boolean testStatus;
    /**
     * Id of the booking picked for deletion. A row's delete button stores it, and the delete
     * thread reads it after the user confirms.
     */
    String BookingID;
    
    /**
     * Built in onCreate on the main thread, so its callback runs there. The worker threads only
     * send it empty messages and never touch views themselves.
     */
    Handler mMessage;
    
    Accounts mAccounts;
    AlineRiskAddress mAlineRiskAddress ;
    Audits mAudits ;
    AllBookingList mAllBookingList ;
    public List<AuditElements> mTotalList ;
    /**
     * Bookings whose end day is today or later, sorted by start day. It is rebuilt on each message
     * 2 and read by the adapter, which shows at most the first three.
     */
    public List<AllBookingElement> mActiveBookings ;
    DeviceSeq mDeviceSeq ;
    GetSecuritasTestStatus mGetSecuritasTestStatus ;
    FactoryClass mFactory ;
    /**
     * Each flag is cleared when its request starts and set by that request's success message. The
     * spinner hides only when all three are true.
     */
    boolean isAuditApiCompleted = false ; 
    boolean isAccountApiCompleted = false ;
    boolean isAllBookingApiCompleted = false ;
    
    String Securitas_New_Test_Success ="634";
    String Securitas_New_Test_Failure ="635";
    /**
     * Status code returned by the delete call. Only 200 or 201 count as success.
     */
    int resposecode = 0 ; 
    boolean isMonitoringActive = false ;
    
    
    //Layout objects
    Button mBtnAllBooking ;
    Button mbtnNewBooking ;
    TextView mtvCameraHdr ;
    TextView mtvRAddress ;
    TextView mtvRAddressDetails ;
    TextView mtvMStatus ;
    TextView mtvMStatusDetails ;
    TextView mtvTStatus ;
    TextView mtvTStatusDetails ;
    TextView mtvRescentRecordings ;
    TextView mmainHeader ;
    RelativeLayout mrvSpinnerLayout ;
    TextView mtvSettings;    
    /**
     * Position of the row most recently built by getView. Each delete listener copies it when the
     * listener is created.
     */
    int GlobalPostion ;
    /**
     * Stays 0 until the first onResume and is 10 afterwards. onResume reloads only when it is
     * already 10, so the resume that follows onCreate, which has just loaded, does not start a
     * second load.
     */
    int mResumeFlag = 0 ;
    
    @Override
    @SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
		// Installs an ExceptionHandler for this screen as the default handler for uncaught
		// exceptions on every thread, including the worker threads started below.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SecuritasScreen.this));
		setContentView(R.layout.securitasscreen);
		
		try
		{
			mContext = this;
			// 0: account loaded, 1: test status loaded, 2: bookings loaded,
			// 3: booking deleted, 4: new booking requested, 99: failure
			mMessage = new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					
					if(msg.what==0)
					{
						if (mErrorFlag==0)
						{
							isAccountApiCompleted = true ; 
							loadRiskAddress();
						}
						
						// This check is repeated in messages 0, 1 and 2 because the three requests
						// finish in any order. Only the last success to arrive finds all three
						// flags true and unlocks the screen.
						if (isAccountApiCompleted && isAuditApiCompleted && isAllBookingApiCompleted)
						{
							mrvSpinnerLayout.setVisibility(View.GONE);
							enableControls();
						}
					}
					
					if(msg.what==1)
					{
						if (mErrorFlag==0)
						{
							// getAllWalkTests sets mAlertFlag to 1 on its thread. Clearing it here
							// lets the new booking button start its own request once the initial
							// status has loaded.
							mAlertFlag=0;
							isAuditApiCompleted = true ;
							loadTechnicalStatus();
							
						}
						
						if (isAccountApiCompleted && isAuditApiCompleted && isAllBookingApiCompleted)
						{
							mrvSpinnerLayout.setVisibility(View.GONE);
							enableControls();
						}
					}
					
					if(msg.what==2)
					{
						if (mErrorFlag==0)
						{
							isAllBookingApiCompleted = true ;
							loadMonitorStatus();
							loadActiveBookings();
							loadListView();
						}
						
						if (isAccountApiCompleted && isAuditApiCompleted && isAllBookingApiCompleted)
						{
							mrvSpinnerLayout.setVisibility(View.GONE);
							enableControls();
						}
					}
					
					// After a successful delete the whole screen reloads. That shows the spinner,
					// disables the controls and reruns all three requests.
					if(msg.what==3)
					
					resumeActivity();
					
					if(msg.what==4)
					{
						// Set by the getSecuritasTestStatus thread just before it posted this
						// message.
						if (hasSuccessfulTest)
						{
							mAlertFlag=0;
							Intent i = new Intent(SecuritasScreen.this,NewBookingScreen.class);
					    	i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(i);
						}
						else
						{
							loadAlertBox(getResources().getString(R.string.InformationAlert),getResources().getString(R.string.CannotCreateBookings));
						}
					}
				
					
					else if(msg.what==99)
					{		  
						// Code 99 hides the spinner without calling enableControls. A failed
						// test-status request is over, so the new booking button works again.
						mAlertFlag=0;
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
					}
					// Returning false means Handler.handleMessage also runs. This Handler does not
					// override it, so that call does nothing.
					return false;
				}
			});
			// First load. onResume skips reloading on the resume that directly follows this,
			// because mResumeFlag is still 0 then.
			resumeActivity();
		}
		catch (Exception e) 
		{
			UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
		}
	}

	
	@Override
    protected void onPause() {
    	super.onPause();
    	// onResume sets the shared IsHomeFlag to true, so a pause while it is still true closes
    	// the screen. The back key clears it before finishing.
    	if (FactoryClass.IsHomeFlag)
		{
			finish();
		}
	}
    
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
	  	  switch(keycode) {
	  	    
	  	    case KeyEvent.KEYCODE_BACK:
	  	    	// Clears the shared flag before finishing, so the onPause that follows does not
	  	    	// call finish a second time.
	  	    	FactoryClass.IsHomeFlag = false;
	  	    	finish();
	  	return true;
	  	  }
	  	  return super.onKeyDown(keycode, event);
	}

    int mAlertFlag =0 ;
    /**
     * Shows a modal alert whose OK button clears mAlertFlag. It is used when message 4 finds no
     * successful test. The platform's own message, title and button views are then looked up by
     * their ids to apply custom fonts.
     */
    protected void loadAlertBox(String Title, String Message)
	{
		
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(true);
			builder.setTitle(Title);
			builder.setMessage(Message);
            builder.setInverseBackgroundForced(true);
			// This later call overrides setCancelable(true) above, so the dialog closes only
			// through OK.
			builder.setCancelable(false);
		    builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        	mAlertFlag=0;
		            dialog.dismiss();
		        }
		     });
		    AlertDialog alert = builder.create();
		    alert.show();
            Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
            Typeface Bold = UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
            // The dialog's views exist only after show(), which is why the fonts are applied after
            // it.
            TextView message = (TextView)alert.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            message.setTypeface(Regular);
            TextView alertTitle = (TextView)alert.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
            alertTitle.setTypeface(Bold);

            Button Yes = (Button) alert.findViewById(android.R.id.button1);
            Yes.setTypeface(Regular);
	}
    
    /**
     * The order matters. initActivity looks up the buttons that disableControls uses, and
     * loadFromServer starts the threads whose messages later call enableControls.
     */
    private void resumeActivity()
	{
    	initActivity();
    	disableControls();
		loadFromServer();
	}
	
    
    /**
     * Looks up every view, shows the spinner and wires the click listeners. It runs again on every
     * reload, and setOnClickListener replaces the earlier listeners rather than adding more.
     */
    private void initActivity()
    {	
       mBtnAllBooking = (Button)findViewById(R.id.btnAllBooking);
       mbtnNewBooking = (Button)findViewById(R.id.btnNewBooking);
       mtvCameraHdr = (TextView)findViewById(R.id.tvCameraHdr);
       mtvRAddress = (TextView)findViewById(R.id.tvRAddress);
       mtvRAddressDetails = (TextView)findViewById(R.id.tvRAddressDetails);
       mtvMStatus = (TextView)findViewById(R.id.tvMStatus);
       mtvMStatusDetails = (TextView)findViewById(R.id.tvMStatusDetails);
       mtvTStatus = (TextView)findViewById(R.id.tvTStatus);
       mtvTStatusDetails = (TextView)findViewById(R.id.tvTStatusDetails);
       mtvRescentRecordings = (TextView)findViewById(R.id.tvRescentRecordings);
       mmainHeader = (TextView)findViewById(R.id.mainHeader);
       mrvSpinnerLayout= (RelativeLayout)findViewById(R.id.LayoutSpinner);
       mrvSpinnerLayout.setVisibility(View.VISIBLE);
       mtvSettings = (TextView)findViewById(R.id.txt_settings);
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
       
       mBtnAllBooking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SecuritasScreen.this,AllBookingsScreen.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			}
		});
       
        mbtnNewBooking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mAlertFlag is 1 from the start of a test-status request until message 1, 4 or 99
				// is handled or the alert's OK is pressed. Taps in between start no second request.
				if(mAlertFlag==0)
					getSecuritasTestStatus();
								
			}
		});
       
       
    }
    
    
    
    /**
     * Fetches the panel's test status on a new thread and stores testStatus and hasSuccessfulTest.
     * It posts 4 when the response's nullflag is false, and 99 on a null response, a set nullflag
     * or any exception.
     */
    protected void getSecuritasTestStatus() 
	{
    	 Thread tTestStatus = new Thread() {  
		        public void run() {
		        	try
		        	{
		        		mAlertFlag=1;
		        		testStatus = true;
		    			// The device sequence is fetched first, then the status is requested for
		    			// FactoryClass.PanelDeviceSeqId.
		    			mDeviceSeq = FactoryClass.getInstance().getDeviceSeq(true);
		    			mGetSecuritasTestStatus = FactoryClass.getInstance().getSecuritasTestStatus(true,FactoryClass.PanelDeviceSeqId);
	    				if(mGetSecuritasTestStatus != null)
	    	    		{
	    					testStatus = mGetSecuritasTestStatus.TestStatus ;
	    					hasSuccessfulTest = mGetSecuritasTestStatus.HasSuccessfulTest;
		    				if(!mGetSecuritasTestStatus.nullflag)
		    		        	mMessage.sendEmptyMessage(4);
		    		        else
		    		        	mMessage.sendEmptyMessage(99);
	    	    			
	    	    		}
	    				else
	    				{
	    					 mMessage.sendEmptyMessage(99);
	    				}
		        	}
		        	catch (Exception e) 
		        	{
		        		mMessage.sendEmptyMessage(99);
					}  
		        }
		    };
		    
		    tTestStatus.start();
		}
	
	/**
	 * Starts the account request. getAllWalkTests then starts the test-status request and
	 * getNextThreeBookings the bookings request, so all three run in parallel.
	 */
	private void loadFromServer()
	{
		mErrorFlag =0 ;
		isAccountApiCompleted = false ;
		Thread tAccounts = new Thread() {  
	        public void run() {
	        	try
	        	{
				mFactory = FactoryClass.getInstance();
				if (mFactory!=null)
				{
					try 
					{
						if (mFactory!=null)
						{
							Accounts tempAccounts = mFactory.getAccount(true);
							if(tempAccounts != null)
					    	{
								mAccounts = tempAccounts; 
								// The address request needs the account's ZipDefNo, so it runs on
								// the same thread after the account arrives. Message 0 is sent
								// only when both results are non-null.
								AlineRiskAddress tempAlineRiskAddress = mFactory.getAline(true,mAccounts.ZipDefNo);
								if( tempAlineRiskAddress != null)
						    	{
									mAlineRiskAddress = tempAlineRiskAddress ;
									mMessage.sendEmptyMessage(0);		
						    	}
								else
				    			{
									mErrorFlag = 10;
					    			mMessage.sendEmptyMessage(99);
				    			}
								
					    	}
							else
			    			{
								mErrorFlag = 10;
				    			mMessage.sendEmptyMessage(99);
			    			}
					  }
					}
					catch (Exception e) 
					{
						mErrorFlag = 10;
		    			mMessage.sendEmptyMessage(99);
					}
				}
	        	}
	        	catch (Exception e) 
	        	{
	        		mErrorFlag = 10;
	    			mMessage.sendEmptyMessage(99);
				}  
	        }
	    };
	    tAccounts.start();
		getAllWalkTests();
	}

	
	/**
	 * Same request as getSecuritasTestStatus, but it posts 1, which fills the technical status
	 * instead of opening the booking screen.
	 */
	private void getAllWalkTests()
	{
		mErrorFlag =0 ;
		isAuditApiCompleted = false ;
		Thread tTestStatus = new Thread() {  
	        public void run() {
	        	try
	        	{
	        		// Blocks the new booking button's own request while this one runs. Message 1
	        		// or 99 clears the flag again.
	        		mAlertFlag=1;
	        		testStatus = true;
	    			mDeviceSeq = FactoryClass.getInstance().getDeviceSeq(true);
	    			mGetSecuritasTestStatus = FactoryClass.getInstance().getSecuritasTestStatus(true,FactoryClass.PanelDeviceSeqId);
    				if(mGetSecuritasTestStatus != null)
    	    		{
    					testStatus = mGetSecuritasTestStatus.TestStatus ;
    					hasSuccessfulTest = mGetSecuritasTestStatus.HasSuccessfulTest;
	    				if(!mGetSecuritasTestStatus.nullflag)
	    		        	mMessage.sendEmptyMessage(1);
	    		        else
	    		        	mMessage.sendEmptyMessage(99);
    	    			
    	    		}
    				else
    				{
    					 mMessage.sendEmptyMessage(99);
    				}
	        	}
	        	catch (Exception e) 
	        	{
	        		mMessage.sendEmptyMessage(99);
				}  
	        }
	    };
	    
	    tTestStatus.start();
	    
	    getNextThreeBookings();
	}

	
	/**
	 * Fetches the booking list on a new thread and posts 2 when it is non-null, or sets mErrorFlag
	 * and posts 99. The limit of three is applied later by the adapter's getCount, not here.
	 */
	private void getNextThreeBookings()
	{
		mErrorFlag =0 ;
		isAllBookingApiCompleted = false ;
		Thread tBookings = new Thread() {  
	        public void run() {
	        	try
	        	{
				mFactory = FactoryClass.getInstance();
				if (mFactory!=null)
				{
					try 
					{
						if (mFactory!=null)
						{
							AllBookingList tempAllBookingList = mFactory.getAllBookingList(true,true);
							if(tempAllBookingList != null)
					    	{
								mAllBookingList = tempAllBookingList ;
								mMessage.sendEmptyMessage(2);
					    	}
							else
			    			{
								mErrorFlag = 10;
				    			mMessage.sendEmptyMessage(99);
			    			}
					  }
					}
					catch (Exception e) 
					{
						mErrorFlag = 10;
		    			mMessage.sendEmptyMessage(99);
					}
				}
	        	}
	        	catch (Exception e) 
	        	{
	        		mErrorFlag = 10;
	    			mMessage.sendEmptyMessage(99);
				}  
	        }
	    };
	    tBookings.start();
	}
	
	
	/**
	 * Joins the first address element's four parts with "|" when none of them is the text "null";
	 * otherwise it uses the account's site name. Each "|" then becomes a line break. Example:
	 * "Street 1", "Town", "Land" and "1000" show as four lines. With no address elements riskAdd
	 * stays null, the split throws, and the catch reports the failure through message 99.
	 */
	protected void loadRiskAddress()
	{
		try
		{
			if(mAccounts != null)
			{
				String riskAdd = null;
				if(mAlineRiskAddress != null && mAlineRiskAddress.alineElements.size()>0)
				{
					 if(!mAlineRiskAddress.alineElements.get(0).Address1.equals("null") && !mAlineRiskAddress.alineElements.get(0).City.equals("null") &&
							 !mAlineRiskAddress.alineElements.get(0).Country.equals("null") && !mAlineRiskAddress.alineElements.get(0).ZipCode.equals("null"))
						 riskAdd = String.valueOf(mAlineRiskAddress.alineElements.get(0).Address1)+"|"+String.valueOf(mAlineRiskAddress.alineElements.get(0).City)+"|"+String.valueOf(mAlineRiskAddress.alineElements.get(0).Country)+"|"+String.valueOf(mAlineRiskAddress.alineElements.get(0).ZipCode);
					 else
						 riskAdd = mAccounts.SiteName;
				}
				String splittedString ="";
                String[] strArrayData = riskAdd.split("\\|");
                for(String retval: strArrayData)
                {
                	// Puts a newline before every part except the first, so "A|B|C" becomes
                	// "A\nB\nC" with no leading break.
                	if(splittedString.length()>0)
                		splittedString+="\n"+retval;
                	else
                		splittedString=retval;
                }
                
                mtvRAddressDetails.setText(splittedString);
			}
		}
		catch (Exception e) 
		{
			mErrorFlag = 10;
			mMessage.sendEmptyMessage(99);
		}
		
	}

	
	/**
	 * Shows Valid in green when testStatus is false, and the one-sensor-not-OK text in red when it
	 * is true.
	 */
	protected void loadTechnicalStatus()
	{
		try
		{
			if(!testStatus)
			{
				mtvTStatusDetails.setTextColor(getResources().getColor(R.drawable.ForestGreen));
				mtvTStatusDetails.setText(getResources().getString(R.string.Valid));
			}
			else
			{
				mtvTStatusDetails.setTextColor(getResources().getColor(R.drawable.red));
				mtvTStatusDetails.setText(getResources().getString(R.string.NOKOnesensor));
			}
		}
		catch (Exception e) 
		{
			mErrorFlag = 10;
			mMessage.sendEmptyMessage(99);
		}
		
	}
	
	
	/**
	 * Keeps each booking whose end day is today or later, as decided by CompareDate. It also
	 * rewrites isMonitoringActive for every booking, so the value left behind is the last
	 * booking's. An exception while reading any booking is swallowed, leaving the bookings added
	 * so far unsorted.
	 */
	protected void loadActiveBookings() {
		try 
		{
			mActiveBookings = new ArrayList<AllBookingElement>();
			if((mAllBookingList != null && mAllBookingList.allbooking != null) && mAllBookingList.allbooking.size()>0)
			{
				for (int i=0; i< mAllBookingList.allbooking.size(); i++)
				{
					// These day strings end with a space from the format in getdateStringFromJson.
					// SimpleDateFormat.parse stops after the pattern, so the comparisons ignore
					// that space.
					String ListEndDate = getdateStringFromJson(mAllBookingList.allbooking.get(i).EndDate);
					String ListStartDate = getdateStringFromJson(mAllBookingList.allbooking.get(i).StartDate);
					isMonitoringActive = isWithinRange(ListStartDate, ListEndDate);
					if (CompareDate(ListEndDate))
						mActiveBookings.add(mAllBookingList.allbooking.get(i));

				}
				
			
				// Bookings are ordered by start day only, so bookings that start on the same day
				// keep the order the server sent them in.
				Collections.sort(mActiveBookings, new Comparator<AllBookingElement>() {

				    @Override
				    public int compare(AllBookingElement object1, AllBookingElement object2)
				    { 
				        Date one = null;
				        Date two = null;
						try {
					
							// getDate gives midnight London time of the booking's day, so times
							// within the same day do not change the order.
							one = getDate(object1.StartDate);
						
							 two = getDate(object2.StartDate); 

						} catch (Exception e) {
						
						} 
				        return one.compareTo(two);
				    }

				});
				
				
			}
		} catch (Exception e) 
		{ 
			
		}
		
	}
	
	
	/**
	 * Shows the monitored text in green as soon as one booking's start-to-end day range includes
	 * today. It shows the personal-monitoring text in red when the list is null or empty, or when
	 * no booking covers today. If an exception occurs, it is swallowed and the text is left as it
	 * was.
	 */
	protected void loadMonitorStatus()
	{
		try 
		{
			if(mAllBookingList == null || mAllBookingList.allbooking == null)
			{
				mtvMStatusDetails.setText(getResources().getString(R.string.Personalmonitoring));
				mtvMStatusDetails.setTextColor(getResources().getColor(R.drawable.red));
			}
			else
			{
				if(mAllBookingList.allbooking.size()>0)
				{
					for (int i=0; i< mAllBookingList.allbooking.size(); i++)
					{
						String ListEndDate = getdateStringFromJson(mAllBookingList.allbooking.get(i).EndDate);
						String ListStartDate = getdateStringFromJson(mAllBookingList.allbooking.get(i).StartDate);
						isMonitoringActive = isWithinRange(ListStartDate, ListEndDate);
						if (isMonitoringActive)
						{
							isMonitoringActive = true ;
							break ;
						}
						else
							isMonitoringActive = false ;
					}
					
					if (isMonitoringActive)
					{
						mtvMStatusDetails.setText(getResources().getString(R.string.CurrentlyMonitoredSecuritas));
						mtvMStatusDetails.setTextColor(getResources().getColor(R.drawable.ForestGreen));
					}
					else
					{
						mtvMStatusDetails.setText(getResources().getString(R.string.Personalmonitoring));
						mtvMStatusDetails.setTextColor(getResources().getColor(R.drawable.red));
					}
				}
				else
				{
					mtvMStatusDetails.setText(getResources().getString(R.string.Personalmonitoring));
					mtvMStatusDetails.setTextColor(getResources().getColor(R.drawable.red));
				}
			}
		} 
		catch (Exception e) 
		{ 
			
		}
	}
	
	
	/**
	 * Finishes when IsHomeFlag is still true, when AlarmScrn.mbtnRefreshFlag is 3, or when no
	 * FactoryClass instance exists. Otherwise it sets IsHomeFlag and reloads, except on the first
	 * resume.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
        if (FactoryClass.IsHomeFlag)
    	{
			finish();			
		}
    	else
		{
        	FactoryClass.IsHomeFlag = true;
        	mFactory = FactoryClass.getInstance();
        	if (AlarmScrn.mbtnRefreshFlag != 3) 
        	{  
        		if(mFactory != null)
        		{
        			if (mResumeFlag==10)
						resumeActivity();
					else
						mResumeFlag = 10 ;
        		}
        		else
        		{
        			finish();
        		}
        	}
        	else
    		{
        		finish();
    		}
		}
	}

	
	/**
	 * A new adapter is set on every message 2, so the list is rebuilt from the fresh
	 * mActiveBookings.
	 */
	private void loadListView() {
		mAdapter = new SecuritasListAdapter(this);
		setListAdapter(mAdapter);
		
	}
	
	/**
	 * Builds rows straight from the outer mActiveBookings. getItem and getItemId carry no data and
	 * return null and 0.
	 */
	public class SecuritasListAdapter extends BaseAdapter
	{
		Context mContext;
		
		public SecuritasListAdapter(Context main)
		{
			this.mContext = main;
			
		}
		
		@Override
		public int getCount() {
			// Caps the list at 3. With five active bookings, only the first three by start day
			// appear. It returns 0 when there is no FactoryClass instance.
			mFactory = FactoryClass.getInstance();
			if (mFactory!=null && mActiveBookings!=null && mActiveBookings.size()>0)
			{	
				if(mActiveBookings.size()>=3)
					return 3;
				else
					return mActiveBookings.size();
			}
			else
				return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GlobalPostion = position ;
			// A new row is inflated on every call, and convertView is not reused.
			View view = View.inflate(mContext, R.layout.securitasrw, null);
			TextView mtvDate = (TextView) view.findViewById(R.id.tvDate);
			TextView mtvEndDate = (TextView) view.findViewById(R.id.tvEndDate);
			TextView mtvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
			TextView mtvEndDateTime = (TextView) view.findViewById(R.id.tvEndDateTime);
			Button mDelete = (Button) view.findViewById(R.id.tvDelete);
			Button mEdit = (Button) view.findViewById(R.id.tvEdit);	

			// Both stay false if parsing fails, which leaves the delete button visible.
			boolean isstart=false,isend=false;
			try {
				// curentbooking is true when the day is today or earlier. INVISIBLE hides the
				// button but keeps its space in the row.
				isstart = curentbooking((getdateStringFromJson(mActiveBookings.get(position).StartDate)));
				isend = curentbooking(getdateStringFromJson(mActiveBookings.get(position).EndDate));
			} catch (ParseException e) {
				e.printStackTrace();
				
			}
			
			// bookings that have already started cannot be deleted
			if(isstart || isend)
				mDelete.setVisibility(View.INVISIBLE);
			else
				mDelete.setVisibility(View.VISIBLE);
			
			mtvDate.setText(getdateStringFromJson(mActiveBookings.get(position).StartDate));
			mtvEndDate.setText(getdateStringFromJson(mActiveBookings.get(position).EndDate));
		
			mDelete.setOnClickListener(new View.OnClickListener() {
				// Captured when the listener is built, while GlobalPostion still equals this row's
				// position. It keeps that value even after other rows are built.
				int localPosition = GlobalPostion;
				@Override
				public void onClick(View v) 
				{
					BookingID = mActiveBookings.get(localPosition).BookingID.toString();
					loadAlertMessage(getResources().getString(R.string.Delete),getResources().getString(R.string.WantToDelete));
				}    
			});
			
			// Opens the booking screen in edit mode with the booking's start day, end day and id
			// as extras.
			mEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					Intent i = new Intent(SecuritasScreen.this,NewBookingScreen.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				
					i.putExtra("startDateToEdit", getdateStringFromJson(mActiveBookings.get(position).StartDate));
					i.putExtra("endDateToEdit", getdateStringFromJson(mActiveBookings.get(position).EndDate));
					i.putExtra("BookingIdToEdit", mActiveBookings.get(position).BookingID);
					i.putExtra("EditFlag", true);
					startActivity(i);
			
				}
			});
			
			
			return view;
		}
		
		/**
		 * Asks for confirmation before a delete. OK calls deleteBookingEntry and Cancel only
		 * closes the dialog. As in loadAlertBox, the later setCancelable(false) wins.
		 */
		protected void loadAlertMessage(String Title, String Message)
		{
			
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(true);
				builder.setTitle(Title);
				builder.setMessage(Message);
				builder.setCancelable(false);
                builder.setInverseBackgroundForced(true);
			    builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			        	deleteBookingEntry();
			        }
			     });
				builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
		        	         
		            public void onClick(DialogInterface dialog, int which) {
		                   dialog.dismiss();
		               }
		           });
			  	
			    AlertDialog alert = builder.create();
			    alert.show();
		}
		
		/**
		 * Shows the spinner and disables the controls, then deletes BookingID on a new thread. A
		 * 200 or 201 response posts 3, which reloads the screen, and any other code or exception
		 * posts 99.
		 */
		protected void deleteBookingEntry()
		{	
			mrvSpinnerLayout.setVisibility(View.VISIBLE);
			disableControls();
			resposecode = 0 ;
			mErrorFlag=0 ;
	    	Thread tDelete = new Thread() {  
		        public void run() {
		        	try
		        	{
						resposecode = FactoryClass.getInstance().deleteBookingStatus(true,BookingID);
						if(resposecode == 200 || resposecode == 201)
						{
							mMessage.sendEmptyMessage(3);
						}
						else
						{
							mErrorFlag = 10;
							mMessage.sendEmptyMessage(99);
						}
		        	}	
		        	catch (Exception e) 
		        	{
		        		mErrorFlag = 10;
		    			mMessage.sendEmptyMessage(99);
					}
			    }
	    	};
	    	tDelete.start();
		}
	}
	
	
	 /**
	  * Uses the button fields, so initActivity must run first.
	  */
	 public void disableControls(){
			
			this.getListView().setEnabled(false);
			this.getListView().setClickable(false);
			mBtnAllBooking.setClickable(false);
			mbtnNewBooking.setClickable(false);
			mBtnAllBooking.setEnabled(false);
			mbtnNewBooking.setEnabled(false);
		}
	    
	    /**
	     * Called only from messages 0, 1 and 2, once all three requests have succeeded.
	     */
	    public void enableControls(){
			
			this.getListView().setEnabled(true);
			this.getListView().setClickable(true);
			mBtnAllBooking.setClickable(true);
			mbtnNewBooking.setClickable(true);
			mBtnAllBooking.setEnabled(true);
			mbtnNewBooking.setEnabled(true);
		}
	 
	 // today lies in the range unless start and end are both before or both after it
	 private boolean isWithinRange(String StartDate ,String EndDate) throws ParseException
		{
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy"); 
			
			String pattern = "dd/MM/yyyy";
			String datenow =
			     new SimpleDateFormat(pattern).format(new Date());
	        
	        Date CurrentDate = formatter.parse(datenow);
			Date Start = formatter.parse(StartDate);
			Calendar c = Calendar.getInstance();
			c.setTime(Start);
			Start = c.getTime();
			Date End = formatter.parse(EndDate);
			Calendar c1 = Calendar.getInstance();
			c1.setTime(End);
			End = c1.getTime();
		
			// Dates from this formatter land at midnight, so the comparison is by day. compareTo
			// returns -1, 0 or 1, so the product is 1 only when start and end lie on the same side
			// of today. Example: start on day 1, end on day 5, today day 3 gives 1 * -1 = -1, so
			// true. If today is day 6, it gives -1 * -1 = 1, so false. If start or end is today,
			// the product is 0, so true.
			int val = Start.compareTo(CurrentDate)*End.compareTo(CurrentDate);
				
				return val==1?false:true;
		}
	    
	    /**
	     * Formats the timestamp as its London calendar day, then parses that string with a
	     * London-zone formatter. The result is midnight London time of the same day.
	     */
	    public Date getDate (String timestamp) throws ParseException
	    {
	    	 Calendar c = new GregorianCalendar( );
	    	 TimeZone cetTime = TimeZone.getTimeZone("Europe/London");
	    	 c.setTimeZone(cetTime);
	    	 c.setTimeInMillis(extractTimeStamp(timestamp));

    		 String dateString = String.format("%02d/%02d/%04d ",c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.MONTH)+1,c.get(Calendar.YEAR));
    		 SimpleDateFormat formatter = new SimpleDateFormat ( "dd/MM/yyyy"); 
    		 formatter.setTimeZone(TimeZone.getTimeZone("Europe/London"));
    		 return formatter.parse(dateString);
    		
    		     

	    }
	    
	    /**
	     * True when the given day is today or later. Both sides are parsed at midnight in the
	     * default zone, so a booking ending today still counts.
	     */
	    public boolean CompareDate(String date) throws ParseException
	    {
	    	Boolean isDateGreater=false;
	    	SimpleDateFormat formatter = new SimpleDateFormat ( "dd/MM/yyyy"); 
		    Date datetime = formatter.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(datetime);
			datetime = c.getTime();
	    	String pattern = "dd/MM/yyyy";
			String datenow =
			     new SimpleDateFormat(pattern).format(new Date());
	        
	        Date CurrentDate = formatter.parse(datenow);
	        if(datetime.compareTo(CurrentDate)>0)
		    {
		    	isDateGreater = true;
		    }
		    else if(datetime.compareTo(CurrentDate)<0)
		    {
		    	   isDateGreater = false;
		    }
		    else if(datetime.compareTo(CurrentDate)==0)
		    {
		    	isDateGreater = true;
		    }
		            
	    	return  isDateGreater;
	    }
	    
	    /**
	     * True when the given day is today or earlier, the mirror of CompareDate. For today, both
	     * methods return true.
	     */
	    public boolean curentbooking(String date) throws ParseException
	    {
	    	Boolean isTodayOrEarlier=false;
	    	SimpleDateFormat formatter = new SimpleDateFormat ( "dd/MM/yyyy"); 
		    Date datetime = formatter.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(datetime);
			datetime = c.getTime();
	    	String pattern = "dd/MM/yyyy";
			String datenow =
			     new SimpleDateFormat(pattern).format(new Date());
	        
	        Date CurrentDate = formatter.parse(datenow);
	        if(datetime.compareTo(CurrentDate)>0)
		    {
		    	isTodayOrEarlier = false;
		    }
		    else if(datetime.compareTo(CurrentDate)<0)
		    {
		    	   isTodayOrEarlier = true;
		    }
		    else if(datetime.compareTo(CurrentDate)==0)
		    {
		    	isTodayOrEarlier = true;
		    }
		            
	    	return  isTodayOrEarlier;
	    }
	    
	    /**
	     * Returns the London calendar day as dd/MM/yyyy followed by a single trailing space. Month
	     * is zero-based in Calendar, hence the +1.
	     */
	    public String getdateStringFromJson(String timestamp){
	    	
	    	
    		 Calendar c = new GregorianCalendar( );
    		 TimeZone cetTime = TimeZone.getTimeZone("Europe/London");
	    	 c.setTimeZone(cetTime);
    		 c.setTimeInMillis(extractTimeStamp(timestamp));

    		 return String.format("%02d/%02d/%04d ",c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.MONTH)+1,c.get(Calendar.YEAR));
    		
    		     
	    }
	    // reads the milliseconds out of a "/Date(millis+offset)/" value
	    public Long extractTimeStamp(String json) 
	    {
			
			  // Takes the text between the first "(" and the first ")" and keeps what comes before
			  // any "+". So "/Date(1000+0100)/" yields 1000, and the offset is dropped because
			  // callers apply the zone themselves. Text with no parentheses makes substring throw.
			  String epoch = json.substring(json.indexOf("(")+1, json.indexOf(")"));
			  long milliSeconds= Long.valueOf(epoch.split("\\+")[0]); 
			  return milliSeconds;
		}

}
