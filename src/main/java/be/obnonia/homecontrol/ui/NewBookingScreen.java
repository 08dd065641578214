/*
 * Android screen for creating a new monitoring booking or editing an existing one, with both dates
 * chosen in a separate CalendarView activity and kept as dd/MM/yyyy strings. onCreate reads the
 * edit extras, binds the views, keeps the buttons disabled and fetches the full booking list on a
 * worker thread. Worker threads report back through the mMessage Handler using codes 0 (list
 * loaded), 1 (booking saved) and 99 (failure). Confirm checks the dates against today, against
 * each other and against the fetched list before a create or edit call runs on another thread. The
 * static FactoryClass.IsHomeFlag is set to true in onResume and cleared before every deliberate
 * navigation, so onPause and onResume finish this screen when it is left any other way.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.AllBookingList;
import com.obnonia.model.FactoryClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class NewBookingScreen extends BaseActivity {
	
	Button mbtnCancel;
	Button mbtnConfirm;
	EditText mtxtStartDate;
	EditText mtxtEndDate;
	TextView mtvStartDate;
	TextView mtvEndDate;
	TextView mtvSettings,mtvBookingHdr;
	/**
	 * Overlay shown while a server call runs; the handler hides it on success and on failure.
	 */
	RelativeLayout mrvSpinnerLayout;
	TextView mmainHeader;
	/**
	 * Values sent as the WhichDate extra so the calendar result can be routed back to the right
	 * field.
	 */
	static final int STARTDATE = 0;
 	static final int ENDDATE = 1;
 	/**
 	 * Status returned by the create or edit call; only 200 or 201 count as success.
 	 */
 	int resposecode=0;
 	/**
 	 * For edits these come from the intent extras; for new bookings StartDate defaults to today
 	 * and EndDate stays null until loadEndDate or a calendar result sets it.
 	 */
 	String StartDate="",EndDate="";
 	/**
 	 * Static, so it is shared by every instance; reset to 0 before each server call and set to 10
 	 * on any failure, after which message 0 no longer re-enables the buttons.
 	 */
 	static int mErrorFlag=0;
 	Context mContext;
	/**
	 * Id of the booking being edited (0 when absent); overlapsWithExisting skips the list entry
	 * with this id.
	 */
	int BookingId;
	/**
	 * Created in onCreate on the main thread, so its callback runs there and may touch views,
	 * while the worker threads only send message codes.
	 */
	Handler mMessage;
	/**
	 * Stays null until a fetch returns a non-null list; while null, the overlap check finds
	 * nothing.
	 */
	AllBookingList mAllBookingList;
	FactoryClass mFactory;
	/**
	 * isclick stops a second calendar launch; it is cleared when the calendar opens and set again
	 * in onActivityResult and onResume.
	 */
	boolean isEdit=false,isclick=true;
	boolean isEndDateEntered=false;//To enbl/disbl confrim btn
	
	/**
	 * The extras are read before super.onCreate; resumeActivity later relies on StartDate and
	 * isEdit holding them.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before setContentView, which runs further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		Intent intentBookingList = getIntent();
		StartDate=intentBookingList.getStringExtra("startDateToEdit");
		EndDate=intentBookingList.getStringExtra("endDateToEdit");
		BookingId=intentBookingList.getIntExtra("BookingIdToEdit", 0);
		isEdit=intentBookingList.getBooleanExtra("EditFlag", false);
	
		super.onCreate(savedInstanceState);
		
		// Set the default uncaught exception handler.
		Thread.setDefaultUncaughtExceptionHandler(
				new ExceptionHandler(this));

	
		setContentView(R.layout.new_booking_screen);
		mContext=this;

		try {
			mMessage = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					// List loaded: the spinner is hidden and both buttons are enabled only when no
					// failure was flagged; Confirm still ignores clicks until isEndDateEntered is
					// set.
					if (msg.what == 0) {
						if (mErrorFlag == 0) {
							mrvSpinnerLayout.setVisibility(RelativeLayout.INVISIBLE);
							enableControls();
						}
					} else if (msg.what == 1) { // after booking saved, back to the list, which loads it again
						// Clearing the shared flag before finishing matches the back key and
						// Cancel exits.
						FactoryClass.IsHomeFlag = false;
						finish();
						loadFromServer();
						mtxtStartDate.setText("");
						mtxtEndDate.setText("");
						enableControls();
						mrvSpinnerLayout.setVisibility(RelativeLayout.INVISIBLE);
					} else if (msg.what == 99) {
						mrvSpinnerLayout.setVisibility(RelativeLayout.INVISIBLE);
						UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
					}
					// Returning false lets the Handler's own handleMessage run as well.
					return false;
				}
			});
			resumeActivity();
		} catch (Exception exp) {
			UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
		}

	}
	/**
	 * The flag is still true only when the screen was left without the calendar, back key or
	 * Cancel paths clearing it, so the screen closes itself.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (FactoryClass.IsHomeFlag == true){
			finish();
		 }
	}
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean bRet;
		// Back is consumed here: the flag is cleared so onPause does not react, then the screen
		// finishes.
		if (keycode == KeyEvent.KEYCODE_BACK) { //back button
			FactoryClass.IsHomeFlag = false;
			finish();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keycode, e);
		}
		return bRet;
	}

	/**
	 * Views must be bound first because disableControls and loadStartDate use them. The list fetch
	 * runs asynchronously, so the overlap check sees it only once message 0 arrives. In edit mode
	 * a booking whose start is today or earlier gets a locked, grey start field. A null or
	 * unparseable StartDate throws, which the catch turns into the connectivity toast.
	 */
	private void resumeActivity() {
		try{
			initActivity();
			disableControls();
			loadFromServer();
			loadStartDate();
			if(isEdit){
				mtvBookingHdr.setText(getResources().getString(R.string.EditMonitoringbooking));
				if(IsDateisSameorBefore(StartDate)){
					mtxtStartDate.setClickable(false);
					mtxtStartDate.setEnabled(false);
					mtxtStartDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.lightgray));
				}
			}else{
				mtvBookingHdr.setText(getResources().getString(R.string.NewMonitoringbooking));
				mtxtStartDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.edttxt_rect_border));
				mtxtStartDate.setClickable(true);
				mtxtStartDate.setEnabled(true);
			}
		}
		catch (Exception e)
		{
			UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
		}

	}
	private void loadStartDate() {
		
		// Edit mode shows the dates passed in; a new booking defaults StartDate to today and fills
		// the field only when it is still empty.
		if(isEdit){
			mtxtStartDate.setText(StartDate);
			mtxtEndDate.setText(EndDate);
		}else{
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			StartDate = df.format(c.getTime());
			if(mtxtStartDate.getText().toString().equals(""))
				mtxtStartDate.setText(StartDate);
		}
	}

	

	/**
	 * Binds the views, starts Confirm disabled and grey, shows the spinner, hides the keyboard and
	 * wires every click listener.
	 */
	private void initActivity() {

		mtvBookingHdr=(TextView)findViewById(R.id.tvHdrBooking);
		mtvStartDate=(TextView)findViewById(R.id.tvStartDate);
		mtvEndDate=(TextView)findViewById(R.id.tvEndDate);
		mmainHeader=(TextView)findViewById(R.id.mainHeader);
		mtxtStartDate=(EditText)findViewById(R.id.txtStartDate);
		mtxtEndDate=(EditText)findViewById(R.id.txtEndDate);
		mbtnCancel=(Button)findViewById(R.id.btnCancel);
		mbtnConfirm=(Button)findViewById(R.id.btnConfirm);
		mtvSettings = (TextView) findViewById(R.id.txt_settings);
		mtvSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Settings screen
				Intent intentSettings = new Intent(getApplicationContext(), SettingsScrn.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentSettings);
			}
		});
	
		// Confirm stays disabled and grey until onActivityResult receives a date.
		mbtnConfirm.setClickable(false);
		mbtnConfirm.setEnabled(false);
		mbtnConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.lightgray));
		mrvSpinnerLayout=(RelativeLayout)findViewById(R.id.LayoutSpinner);
		mrvSpinnerLayout.setVisibility(RelativeLayout.VISIBLE);
		// The keyboard is hidden because the date fields act as buttons that open the calendar
		// rather than as text inputs.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mtxtStartDate.getWindowToken(), 0);
		im.hideSoftInputFromWindow(mtxtEndDate.getWindowToken(), 0);
		mtxtStartDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the calendar on the current start date with request code 1. The flag is
				// cleared first so onPause does not finish this screen while the calendar is on
				// top.
				if(isclick){
					
				Intent intent=new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("WhichDate", STARTDATE);
				FactoryClass.IsHomeFlag=false;
				intent.putExtra("selecteddate", StartDate);
				isclick=false;
				intent.setClass(mContext, CalendarView.class);
				startActivityForResult(intent, 1);
			}
			}
		});

		mtxtEndDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(isclick){
					// loadEndDate runs first so an empty end field opens the calendar on the start
					// date.
					loadEndDate();
					Intent intent=new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("WhichDate", ENDDATE);
					intent.putExtra("selecteddate", EndDate);
					FactoryClass.IsHomeFlag=false;
					isclick=false;
					intent.setClass(mContext, CalendarView.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		mbtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FactoryClass.IsHomeFlag=false;
				finish();

			}
				});

		mbtnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(isEndDateEntered){
				
				// Re-read from the fields, because calendar results and the edit extras both write
				// there.
				StartDate=mtxtStartDate.getText().toString();
				EndDate=mtxtEndDate.getText().toString();
				// Both dates must be non-empty; otherwise the PleaseEnterValidDate toast is shown.
				if(StartDate!="" && StartDate!=null && !StartDate.equals("") && !StartDate.equals(null) && EndDate!="" && EndDate!=null && !EndDate.equals("") && !EndDate.equals(null)){
					// Edit path: the end must not be before the start, the end must be today or
					// later, and there must be no overlap with any other booking; only then does
					// editBooking run. Both date failures show the same StartDateNotAfterEndDate
					// toast.
					if(isEdit==true){
						try {

							if(CompareDates(StartDate,EndDate)){
								if(isGreaterThanCurrentDate(EndDate)){
									if(overlapsWithExisting(StartDate,EndDate)==false){

									editBooking();

								}
								else{
									UIControls.showToast(getResources().getString(R.string.BookingsMustNotOverlap), mContext);
								}
								}else{

								UIControls.showToast(getResources().getString(R.string.StartDateNotAfterEndDate), mContext);
							}
							}
							else{
								UIControls.showToast(getResources().getString(R.string.StartDateNotAfterEndDate), mContext);
							}
						} catch (Exception e) {
							// A parse failure in any check is reported like a network failure,
							// through message 99.
							mErrorFlag = 10;
							mMessage.sendEmptyMessage(99);
						}

					}

					else{
						// New-booking path, in order: the end is on or after the start, the start
						// is not before today, the end is less than one year after the start, and
						// there is no overlap. A booking starting today asks for confirmation
						// first; otherwise createBooking runs.
						try {

							if(CompareDates(StartDate,EndDate)){

							if(CompareDate(StartDate)){

								UIControls.showToast(getResources().getString(R.string.StartDateNotAfterEndDate), mContext);
							}
							else{
							// For a start on the 10th of a month, an end on the 10th of that month
							// one year later returns true and is rejected, while the 9th passes.
							if(getDiffYears(StartDate, EndDate)){
								UIControls.showToast(getResources().getString(R.string.TheNewBookingFallWithInTwelveMonths), mContext);
								
								}else{
									
								if(overlapsWithExisting(StartDate,EndDate)==true){
									
								UIControls.showToast(getResources().getString(R.string.BookingsMustNotOverlap), mContext);
								}
								else{
								if(isSameToday(StartDate)){
									loadAlertMessage(getResources().getString(R.string.CreateBookingToday),getResources().getString(R.string.ConfirmCreateBookingToday));

								}else{	
									
									createBooking();
									}
									}
								}
								}
							}else{
								UIControls.showToast(getResources().getString(R.string.StartDateNotAfterEndDate), mContext);
							}
						} catch (Exception e) {
							mErrorFlag = 10;
							mMessage.sendEmptyMessage(99);
						}
					}
				}
				else{
					UIControls.showToast(getResources().getString(R.string.PleaseEnterValidDate), mContext);
				}
				}

			}
		}); 
	}

	
	/**
	 * Shows the spinner, disables both buttons and resets the status and error flag before the
	 * call, which runs on its own thread. It reads the StartDate and EndDate fields that Confirm
	 * just set, and its outcome reaches the handler as message 1 or 99.
	 */
	protected void editBooking() {
		mrvSpinnerLayout.setVisibility(RelativeLayout.VISIBLE);
		disableControls();
		resposecode = 0;
		mErrorFlag = 0;
			Thread tEdit;
			tEdit = new Thread() {
				public void run() {

					try {
						resposecode=FactoryClass.getInstance().editNewBooking(true, StartDate, EndDate,BookingId);
						if (resposecode == 200 || resposecode == 201) {
							mMessage.sendEmptyMessage(1);
						} else {
							mErrorFlag = 10;
							mMessage.sendEmptyMessage(99);
						}

					} catch (Exception e) {
						mErrorFlag = 10;
						mMessage.sendEmptyMessage(99);
					}
				}
			};
			tEdit.start();
		}
	/**
	 * When the end field is empty, EndDate becomes StartDate after a parse and format round trip.
	 * Parse errors are swallowed and EndDate is left unchanged.
	 */
	@SuppressLint("SimpleDateFormat") protected void loadEndDate() {
			try{
		   Calendar _calendar = Calendar.getInstance(Locale.getDefault());
		   SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		    _calendar.setTime(df.parse(StartDate));
		    if(mtxtEndDate.getText().toString().equals(""))
		    EndDate= df.format(_calendar.getTime());
		}catch(Exception e){}
		}
	/**
	 * Same flow as editBooking, but it sends no booking id.
	 */
	protected void createBooking() {
		mrvSpinnerLayout.setVisibility(RelativeLayout.VISIBLE);
		disableControls();
		resposecode = 0;
		mErrorFlag = 0;
			Thread tCreate;
			tCreate = new Thread() {
				public void run() {
				
						try {
							resposecode=FactoryClass.getInstance().createNewBooking(true, StartDate, EndDate);
							if (resposecode == 200 || resposecode == 201) {
								mMessage.sendEmptyMessage(1);
							} else {
								mErrorFlag = 10;
								mMessage.sendEmptyMessage(99);
							}
			
						} catch (Exception e) {
							mErrorFlag = 10;
							mMessage.sendEmptyMessage(99);
						}
					}
			};
			tCreate.start();
		}
	/**
	 * Fetches every booking on a worker thread. mAllBookingList is replaced only on a non-null
	 * result, followed by message 0; a null result or an exception sets the error flag and sends
	 * 99.
	 */
	private void loadFromServer()

	{
		mErrorFlag=0;
		Thread tBookings = new Thread() {
		public void run() {
			try {
				// code runs in a thread
				mFactory= FactoryClass.getInstance();
				if (mFactory != null) {
				try {

					if(mFactory!=null)
					{
						AllBookingList tempAllBookingList = mFactory.getAllBookingList(
								true, true);
						if (tempAllBookingList != null) {							
								mAllBookingList = tempAllBookingList;
								mMessage.sendEmptyMessage(0);
						} else {
							mErrorFlag = 10;
							mMessage.sendEmptyMessage(99);
						}
					}
				} catch (Exception e) {
					mErrorFlag = 10;
					mMessage.sendEmptyMessage(99);
				}
				}
			} catch (Exception e) {
				mErrorFlag = 10;
				mMessage.sendEmptyMessage(99);
			}
			
			}
		};
		tBookings.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A true flag at resume means the screen was left and returned to without a deliberate
		// navigation, so it closes. Otherwise the flag is set, the calendar guard is re-armed, and
		// the screen also closes when AlarmScrn.mbtnRefreshFlag is 3 or no factory instance
		// exists.
		if (FactoryClass.IsHomeFlag == true){
			finish();
		}else{
		FactoryClass.IsHomeFlag = true;
		isclick=true;
		mFactory= FactoryClass.getInstance();
		if(AlarmScrn.mbtnRefreshFlag == 3){
			finish();
		}
		else if(mFactory==null){
			finish();
		}
	  }
	
	}

	/**
	 * Only enabled and clickable states change; the button backgrounds are left as they are.
	 */
	public void disableControls() {

		mbtnCancel.setClickable(false);
		mbtnConfirm.setClickable(false);
		mbtnCancel.setEnabled(false);
		mbtnConfirm.setEnabled(false);
	}


	public void enableControls() {
		
		mbtnCancel.setClickable(true);
		mbtnConfirm.setClickable(true);
		mbtnCancel.setEnabled(true);
		mbtnConfirm.setEnabled(true);
	}
@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the calendar. The flag and the click guard are reset whatever the
		// result code, but the fields change only on RESULT_OK, with a missing WhichDate treated
		// as the start date.
		if (requestCode == 1) {
			
			FactoryClass.IsHomeFlag = false;
			isclick=true;
			if (resultCode == Activity.RESULT_OK) {
				String result=data.getStringExtra("result");
				int whichDate=data.getIntExtra("WhichDate", STARTDATE);
				if(whichDate==STARTDATE){
					mtxtStartDate.setText(result);
					StartDate=result;
					// A new start date enables Confirm only in edit mode, where the end date is
					// already filled; a new booking needs an end date to be picked.
					if(isEdit==true && mtxtStartDate.getText().toString().length()>0){
						isEndDateEntered=true;
						mbtnConfirm.setClickable(true);
						mbtnConfirm.setEnabled(true);
						mbtnConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_btn));
					}
				}else if(whichDate==ENDDATE){
					mtxtEndDate.setText(result);
					EndDate=result;
					if(mtxtEndDate.getText().toString().length()>0){
						isEndDateEntered=true;
						mbtnConfirm.setClickable(true);
						mbtnConfirm.setEnabled(true);
						mbtnConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_btn));
					}
				}
			}
		}
	}
	/**
	 * Returns true only when the date is strictly before today. Today is formatted and parsed
	 * again to drop the time of day, so both sides are midnight values; the Calendar round trip
	 * leaves the parsed date unchanged.
	 */
	public boolean CompareDate(String date) throws ParseException {
		Boolean  isBeforeToday=false;

       SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	   Date datetime = formatter.parse(date);			     			    
	   Calendar c = Calendar.getInstance();
	   c.setTime(datetime);
	   datetime = c.getTime();
	   
	   //Current Date
	   String pattern = "dd/MM/yyyy";
	   String datenow = new SimpleDateFormat(pattern).format(new java.util.Date());
	   Date CurrentDate = formatter.parse(datenow);

			if (CurrentDate.compareTo(datetime) > 0) {
				isBeforeToday= true;
			} else if (CurrentDate.compareTo(datetime) < 0) {
				isBeforeToday= false;
			} else if (CurrentDate.compareTo(datetime) == 0) {
				isBeforeToday= false;
			}else {
				isBeforeToday= false;
			}
		return isBeforeToday;
		}
	
	//To check if date is same of before
	public boolean IsDateisSameorBefore(String date) throws ParseException {
		// Same comparison as CompareDate, except that a date equal to today also returns true.
		Boolean  isTodayOrEarlier=false;

       SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	   Date datetime = formatter.parse(date);			     			    
	   Calendar c = Calendar.getInstance();
	   c.setTime(datetime);
	   datetime = c.getTime();
	   
	   //Current Date
	   String pattern = "dd/MM/yyyy";
	   String datenow = new SimpleDateFormat(pattern).format(new java.util.Date());
	   Date CurrentDate = formatter.parse(datenow);

			if (CurrentDate.compareTo(datetime) > 0) {
				isTodayOrEarlier= true;
			} else if (CurrentDate.compareTo(datetime) < 0) {
				isTodayOrEarlier= false;
			} else if (CurrentDate.compareTo(datetime) == 0) {
				isTodayOrEarlier= true;
			}else {
				isTodayOrEarlier= false;
			}
		return isTodayOrEarlier;
		}
	//Date is today
	public boolean isSameToday(String date) throws ParseException{
		
		// True only when the parsed date equals today's midnight; used to ask for confirmation
		// before creating a booking that starts today.
		Boolean  isToday=false;

       SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	   Date datetime = formatter.parse(date);			     			    
	   Calendar c = Calendar.getInstance();
	   c.setTime(datetime);
	   datetime = c.getTime();
	   
	   //Current Date
	   String pattern = "dd/MM/yyyy";
	   String datenow = new SimpleDateFormat(pattern).format(new java.util.Date());
	   Date CurrentDate = formatter.parse(datenow);
	  

			if (CurrentDate.compareTo(datetime) > 0) {
				isToday= false;
			} else if (CurrentDate.compareTo(datetime) < 0) {
				isToday= false;
			} else if (CurrentDate.compareTo(datetime) == 0) {
				isToday= true;
			}else {
				isToday= false;
			}
		return isToday;
		
	}

	public boolean CompareDates(String StartDate,String EndDate) throws ParseException {
		// True when the end is on or after the start, so a booking lasting a single day is
		// accepted.
		Boolean  isDateGreater=false;

       SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	   Date Start = formatter.parse(StartDate);			     			    
	   Calendar c = Calendar.getInstance();
	   c.setTime(Start);
	   Start = c.getTime();
	   
	   SimpleDateFormat formatt = new SimpleDateFormat("dd/MM/yyyy");
	   Date End = formatt.parse(EndDate);			     			    
	   Calendar c1 = Calendar.getInstance();
	   c1.setTime(End);
	   End = c1.getTime();

			if (End.compareTo(Start) > 0) {
				isDateGreater= true;
			} else if (End.compareTo(Start) < 0) {
				isDateGreater= false;
			} else if (End.compareTo(Start) == 0) {
				isDateGreater= true;
			}else {
				isDateGreater= false;
			}
		return isDateGreater;
	
	}
	protected boolean getDiffYears(String StartDate,String EndDate) throws ParseException
	{
		  SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		   Date Start = formatter.parse(StartDate);			     			    
		   Calendar cStartDate = Calendar.getInstance();
		   cStartDate.setTime(Start);
		   cStartDate.getTime();
		   
		   SimpleDateFormat formatt = new SimpleDateFormat("dd/MM/yyyy");
		   Date End = formatt.parse(EndDate);	
		   Calendar cEndDate = Calendar.getInstance();
		   cEndDate.setTime(End);
		   cEndDate.getTime();
	    // cTemp is the same object as cStartDate, so adding one year moves the start calendar
	    // itself. The method returns false only when the end falls strictly before start plus one
	    // year.
	    Calendar cTemp = cStartDate;

	    	cTemp.add(Calendar.YEAR, 1);
	    	
		    if(cEndDate.compareTo(cTemp) < 0) {
		        return false;
		    }
		    return true;
	}
	@SuppressLint("NewApi")
	public boolean overlapsWithExisting(String StartDate,String EndDate)
	{
		// The new range overlaps an existing one unless it starts after that booking ends or ends
		// before it starts. Sharing a boundary day counts as an overlap, for example an existing
		// booking on days 1 to 5 and a new one on days 5 to 8. The loop stops at the first
		// overlap.
		boolean isOverlapping=false;
		if(isEdit){
		try
		{
		 SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		 formatter.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		 Date early = formatter.parse(StartDate);
		 Date late = formatter.parse(EndDate);

		if ((mAllBookingList != null && mAllBookingList.allbooking != null) && mAllBookingList.allbooking.size() > 0) {
			for (int i = 0; i < mAllBookingList.allbooking.size(); i++) {
				// BookingID is compared with equals against the boxed int, so the booking being
				// edited is not checked against itself.
				if(mAllBookingList.allbooking.get(i).BookingID.equals(BookingId)){
		    
			}
			    else{
			    
					Date ListStartDate = getDate(mAllBookingList.allbooking.get(i).StartDate);
					Date ListEndDate = getDate(mAllBookingList.allbooking.get(i).EndDate);
					
					 if ((early.after(ListEndDate) ||  (late.before(ListStartDate))))
					 {
						 isOverlapping= false;
					   
					 }
					 else
					 {
						 isOverlapping=true;
						 break;
					 }
			      }
			  }
			}
		}
		catch(Exception ex)
		{
			// On a parse error the failure message is sent and the method returns false, since any
			// earlier true would already have ended the loop.
			mMessage.sendEmptyMessage(99);
		}
		}else{
			// New bookings are checked against every entry in the list; with no list or an empty
			// list the result is false.
			try {
				 SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				 formatter.setTimeZone(TimeZone.getTimeZone("Europe/London"));
				 Date early = formatter.parse(StartDate);
				 Date late = formatter.parse(EndDate);

				if ((mAllBookingList != null && mAllBookingList.allbooking != null) && mAllBookingList.allbooking.size() > 0) {

					for (int i = 0; i < mAllBookingList.allbooking.size(); i++) {

				
						Date ListStartDate = getDate(mAllBookingList.allbooking.get(i).StartDate);
						Date ListEndDate = getDate(mAllBookingList.allbooking.get(i).EndDate);
						
						 if ((early.after(ListEndDate) ||  (late.before(ListStartDate))))
						 {
							 isOverlapping= false;
						   
						 }
						 else
						 {
							 isOverlapping= true;
							 break;
						 }
				    }
				}
			}
		   catch(Exception ex)
			{
			
				mMessage.sendEmptyMessage(99);
			}	
		}
		return isOverlapping;
	}
	/**
	 * True when the date is today or later, using the same midnight comparison as CompareDate.
	 */
	protected boolean isGreaterThanCurrentDate(String date) throws ParseException {
		Boolean  isDateGreater=false;

       SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	   Date datetime = formatter.parse(date);			     			    
	   Calendar c = Calendar.getInstance();
	   c.setTime(datetime);
	   datetime = c.getTime();
	   
	   //Current Date
	   String pattern = "dd/MM/yyyy";
	   String datenow = new SimpleDateFormat(pattern).format(new java.util.Date());
	   Date CurrentDate = formatter.parse(datenow);
	    
			if (datetime.compareTo(CurrentDate) > 0) {
				isDateGreater= true;
			} else if (datetime.compareTo(CurrentDate) < 0) {
				isDateGreater= false;
			} else if (datetime.compareTo(CurrentDate) == 0) {
				isDateGreater= true;
			}else {
				isDateGreater= false;
			}
		return isDateGreater;
	}
	/**
	 * Turns a server timestamp into midnight of its calendar day in the Europe/London zone. That
	 * is the same zone the overlap check uses to parse the user's dates, so both sides of the
	 * comparison line up. The trailing space in the formatted string is ignored because parse does
	 * not need to consume the whole text.
	 */
	public Date getDate(String timestamp) throws ParseException {

		Calendar c = new GregorianCalendar();
		TimeZone cetTime = TimeZone.getTimeZone("Europe/London");
		c.setTimeZone(cetTime);
		c.setTimeInMillis(extractTimeStamp(timestamp));

		String dateString = String.format("%02d/%02d/%04d ", c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));

		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		formatter.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		return formatter.parse(dateString);
	}
	public Long extractTimeStamp(String json) {
		// Parses the text between the first "(" and the first ")" as milliseconds, cutting it at
		// the first "+"; for example "x(1500+0100)" gives 1500. Text without both parentheses
		// throws.
		long millis = Long.valueOf((json.substring(json.indexOf("(") + 1, json.indexOf(")")).split("\\+")[0]));
		return millis;
	}
	protected void loadAlertMessage(String Title, String Message) {

		// Yes creates the booking and No only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setInverseBackgroundForced(true);
		// The later call wins, so the dialog cannot be closed with back or an outside tap.
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				createBooking();
				
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
          
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		// The fonts are applied after show() because the dialog's views are looked up only once it
		// is shown.
		alert.show();
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		// The platform's message and title views are found by their resource names in the android
		// package.
		TextView messageText = (TextView) alert.findViewById(Resources.getSystem().getIdentifier(
				"message", "id", "android"));
		messageText.setTypeface(Regular);
		TextView titleText = (TextView) alert.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id",
				"android"));
		titleText.setTypeface(Bold);
		Button Yes = (Button) alert.findViewById(android.R.id.button1);
		Yes.setTypeface(Regular);
	}
}
