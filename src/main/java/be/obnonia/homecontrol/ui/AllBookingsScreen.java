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
import android.widget.ProgressBar;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.AllBookingElement;
import com.obnonia.model.AllBookingList;
import com.obnonia.model.FactoryClass;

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
 * This Class displays all the active bookings corresponding to a logged in user.
 *
 */

public class AllBookingsScreen extends BaseListActivity 
{
	/**
	 * Views and state for the active-bookings list. The list is fetched on a worker thread and
	 * drawn on the UI thread through mMessage.
	 */
	TextView   											mtvRescentRecordings, mmainHeader;
	TextView               								mtvSettings;
	AllBookingList  								 	mAllBookingList;
	/**
	 * Static, so it is shared by every instance of this screen. It is set to 10 when a delete
	 * fails and reset to 0 before each delete starts.
	 */
	static int  								 		mErrorFlag = 0;
	ProgressBar  										mprogressbarSpinner;
	FactoryClass            							mFactory;
	Context             								mContext;
	Handler              								mMessage;
	String												BookingID = "";
	int 												GlobalPostion = 0, resposecode =0;
	/**
	 * Stays 0 until the first onResume. onCreate has already started a load, so only later resumes
	 * reload the list.
	 */
	int 												 mResumeFlag = 0;
	public List<AllBookingElement> 						mActiveBookings;
	SecuritasBookingAdapter								mAdapter;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookings);								//setting active bookings xml
		mContext = this;
		initActivity();													//initializing view objects
		// Handler codes: 0 means the fetch finished or a delete failed and the list is drawn, 3
		// means a delete succeeded and the list must be fetched again, and 99 means the request
		// failed. The Handler is built on the UI thread, so these branches run there.
		mMessage = new Handler(new Handler.Callback() 					//anonymous definition of handler
		{
			@Override
			public boolean handleMessage(Message msg) 
			{
				if(msg.what == 0)										//when server response is success 0
				{
					mprogressbarSpinner.setVisibility(View.INVISIBLE);
					loadActiveBookings();								//loading all active bookings
					loadListView();
					mAdapter.notifyDataSetChanged();					//refreshing list
				}
				// After a successful delete, the whole list is fetched again from the server
				// instead of relying only on the local removal.
				if(msg.what == 3)
				{
					resumeActivity();
				}								
				else if (msg.what == 99)
				{
					mprogressbarSpinner.setVisibility(View.INVISIBLE);
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
				return false;
			}
		});
		resumeActivity();												//resuming procedure 
	}
	protected void resumeActivity()
	{
		loadAllBookingList();											//loading booking list asynchronously
	}

	@Override 															//On pause listner 
	protected void onPause() 
	{
		super.onPause();
		// onResume sets the shared flag to true, so any pause finishes this screen unless the flag
		// has been cleared since then.
		if(FactoryClass.IsHomeFlag == true)								//checking Grand Parent Activity is on paused or not
		{
			finish();													//terminating the activity
		}
	}

	@Override 															//On key down listner
	public boolean onKeyDown(int keycode, KeyEvent e) 
	{
		if (keycode == KeyEvent.KEYCODE_BACK) 
		{
			// Back is the only path here that clears the shared flag before leaving.
			FactoryClass.IsHomeFlag = false;
			finish();													//terminating the activity
			return true;
		}
		return super.onKeyDown(keycode, e);
	}

	private void initActivity()
	{
		mtvRescentRecordings     =(TextView) findViewById(R.id.tvRescentRecordings);
		mmainHeader 			 =(TextView) findViewById(R.id.mainHeader);
		mprogressbarSpinner  = (ProgressBar)findViewById(R.id.progressbarSpinner);
		mtvSettings = (TextView)findViewById(R.id.txt_settings);
		mprogressbarSpinner.setVisibility(View.VISIBLE);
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
	}

	/*
	 * This method will send a request to the server to fetch
	 * the details of all bookings against a user
	 */
	public void loadAllBookingList()
	{
		mprogressbarSpinner.setVisibility(View.VISIBLE);
		// The network call must stay off the UI thread. Results come back only through mMessage.
		Thread tBookings = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					mFactory = FactoryClass.getInstance();	//getting factory instance
					if(mFactory != null)
					{
						AllBookingList tempAllBookingList = mFactory.getAllBookingList(true, true);	//getting All bookings
						// A null result counts as a connectivity failure. Message 0 is still sent
						// afterwards, so the list is redrawn from the previously loaded data.
						if(tempAllBookingList != null)			//response came successfully
						{
							// Written on the worker thread and read on the UI thread in
							// loadActiveBookings.
							mAllBookingList = tempAllBookingList;
						}
						else
							mMessage.sendEmptyMessage(99);		//connectivity failure
						mMessage.sendEmptyMessage(0);			//calling handler for removing spinner
					}
				}
				catch(Exception e)
				{
					e.getMessage();
					mMessage.sendEmptyMessage(99);				//connectivity failure
				}
			}
		};
		tBookings.start();		//Starting thread
	}

	/*
	 * This method loops through the list of all bookings and extracts the active booking alone
	 * and places it in a fresh list of Active bookings
	 */
	protected void loadActiveBookings()
	{
		try
		{
			// A fresh list is made first, so if an exception is swallowed below, the screen shows
			// only the bookings collected up to that point.
			mActiveBookings = new ArrayList<AllBookingElement>();				//instantiating Array list
			if((mAllBookingList != null) && (mAllBookingList.allbooking != null))
			{
				if(mAllBookingList.allbooking.size() > 0) 						//checking size of Booking List
				{
					String ListEndDate;	
					for(int i=0;i<mAllBookingList.allbooking.size();i++)		//loping through All booking List
					{
						// Activity is decided by the end day, so a booking stays listed through
						// the whole of its last day.
						ListEndDate = getdateStringFromJson(mAllBookingList.allbooking.get(i).EndDate);	//getting End Date from JSon
						if(CompareDate(ListEndDate))					//comparing End Date with current Date
						{
							mActiveBookings.add(mAllBookingList.allbooking.get(i));	//Appending entry in Active booking List
						}
					}

					// Orders by start day only, because getDate drops the time of day.
					Collections.sort(mActiveBookings, new Comparator<AllBookingElement>() //sorting in Ascending order based on Start Date
							{
						@Override
						public int compare(AllBookingElement object1,
								AllBookingElement object2) {
							Date one = null;
							Date two = null;
							try {
								one = getDate(object1.StartDate);
							} catch (Exception e) {
							}
							try {
								two = getDate(object2.StartDate);
							} catch (Exception e) {
							}
							// A start date that fails to parse sorts last.
							if (one == null || two == null)
								return (one == null ? 1 : 0) - (two == null ? 1 : 0);
							return one.compareTo(two);
						}
							});
				}
			}
			else
				return;
		}
		catch (Exception e) 
		{
			
		}
	}

	@Override
	protected void onResume() //On resume listner
	{
		super.onResume();
		
		// If the shared flag is already set when this screen resumes, the screen finishes.
		// Otherwise it sets the flag itself.
		if(FactoryClass.IsHomeFlag == true)
		{
			finish();
		}
		else
		{
			FactoryClass.IsHomeFlag = true;
			mFactory = FactoryClass.getInstance();
			// This screen also closes when AlarmScrn.mbtnRefreshFlag is 3 or no factory instance
			// exists.
			if((AlarmScrn.mbtnRefreshFlag ==3) || (mFactory == null))
			{
				finish();
			}
			else
			{
				// Later resumes reload the list, for example after coming back from the edit
				// screen.
				if(mResumeFlag ==10)
				{
					resumeActivity();
				}
				else
				{
					mResumeFlag = 10;
				}
			}
		}
	}

	private void loadListView()
	{
		// A new adapter is created on every load and reads mActiveBookings directly.
		mAdapter = new SecuritasBookingAdapter(this);
		setListAdapter(mAdapter);
	}

	/*
	 * This adapter helps to display details Active bookings list
	 * Extends Base Adapter
	 */

	public class SecuritasBookingAdapter extends BaseAdapter
	{
		Context             mContext;
		public SecuritasBookingAdapter(Context main){
			mContext = main;
		}
		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			int noOfRows = 0;
			if((mActiveBookings != null) && (mActiveBookings.size() > 0))		//checking if active booking is null
			{
				if(mActiveBookings.size() > 0)									//checking size of Active booking
				{
					noOfRows = mActiveBookings.size();
				}	
			}
			return noOfRows;
		}

		@Override
		public Object getItem(int position) {
			return mActiveBookings.get(position);				//returns the Active booking at the given position
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// A new row is inflated on every call and convertView is not reused.
			View view = View.inflate(mContext, R.layout.bookingrw, null);		//Assigining Layout
			// Records the position of the row being built. The delete listener below copies it
			// while this same call is running.
			GlobalPostion = position;
			TextView mtvDate = (TextView) view.findViewById(R.id.tvDate);
			TextView mtvEndDate = (TextView) view.findViewById(R.id.tvEndDate);
			TextView mtvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
			TextView mtvEndDateTime = (TextView) view.findViewById(R.id.tvEndDateTime);
			Button  mDelete = (Button) view.findViewById(R.id.tvDelete);
			Button  mEdit = (Button) view.findViewById(R.id.tvEdit);
			Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
			mtvDate.setTypeface(Regular);
			mtvEndDate.setTypeface(Regular);
			mtvDateTime.setTypeface(Regular);
			mtvEndDateTime.setTypeface(Regular);
			mDelete.setTypeface(Regular);
			mEdit.setTypeface(Regular);
			
			// Both values stay false if a date fails to parse, and then the delete button is
			// shown.
			boolean isstart = false, isend = false;
					
			try {
				isstart = curentbooking(getdateStringFromJson(mActiveBookings.get(position).StartDate));
				
				isend = curentbooking(getdateStringFromJson(mActiveBookings.get(position).EndDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
		// Delete is offered only when both the start day and the end day are after today. Bookings
		// that have begun, or that begin today, can only be edited.
		if((isstart == false) && (isend == false))				//comparing Booking date with current date 
			mDelete.setVisibility(View.VISIBLE);			//if booking is yet to come activating delete button
		else
			mDelete.setVisibility(View.INVISIBLE);			//else making delete button invisible
		
		mtvDate.setText(getdateStringFromJson(mActiveBookings.get(position).StartDate));
		mtvEndDate.setText(getdateStringFromJson(mActiveBookings.get(position).EndDate));

		mDelete.setOnClickListener(new View.OnClickListener()						//activating delete button listener
		{
			int localPosition = GlobalPostion;
			@Override
			public void onClick(View v) 
			{
				// Kept in a field so deleteBookingEntry can read it on its worker thread.
				BookingID = mActiveBookings.get(localPosition).BookingID.toString();
				loadAlertMessage(getResources().getString(R.string.Delete),getResources().getString(R.string.WantToDelete), localPosition);
			}
		});

		mEdit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(AllBookingsScreen.this, NewBookingScreen.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				// The edit screen receives dd/MM/yyyy strings, each ending in a space, along with
				// the raw booking id.
				i.putExtra("startDateToEdit",getdateStringFromJson(mActiveBookings.get(position).StartDate));				
				i.putExtra("endDateToEdit",getdateStringFromJson(mActiveBookings.get(position).EndDate));
				i.putExtra("BookingIdToEdit",mActiveBookings.get(position).BookingID);
				i.putExtra("EditFlag",true);
				startActivity(i);
			}
		});

		return view;
		}

		/*
		 * Shows a confirmation dialog before deleting the selected booking
		 * @param Title dialog title
		 * @param message dialog message
		 */
		protected void loadAlertMessage(String Title, String message, final int position)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);	//Creating Alert message
			builder.setCancelable(true);
			// Set Dialog Title
			builder.setTitle(Title);
			builder.setMessage(message);
			builder.setInverseBackgroundForced(true);
			// This later call overrides the earlier setCancelable(true), so the dialog closes only
			// through its buttons.
			builder.setCancelable(false);									//non cancelable message

			// Yes Button definition
			builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The delete request runs on its own thread. The row is removed locally at
					// once; a failed delete draws the list as last fetched again (message 0).
					deleteBookingEntry();									//calling delete Booking entry
					mActiveBookings.remove(position);					//removing booking from active booking
					notifyDataSetChanged();						//refreshing list
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener()	//cancel button
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			//Showing alert box
			AlertDialog alert = builder.create();
			alert.show();
			Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
			Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
			// Styles the dialog's built-in message and title views, found by their framework id
			// names. This must run after show(), because the views exist only then.
			TextView textView = (TextView) alert.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			textView.setTypeface(Regular);
			textView = (TextView) alert.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
			textView.setTypeface(Bold);
			Button Yes = (Button) alert.findViewById(android.R.id.button1);
			Yes.setTypeface(Regular);
		}							

		protected void deleteBookingEntry()
		{
			mprogressbarSpinner.setVisibility(View.VISIBLE);
			// Both are reset before the worker thread starts, so an old result cannot carry over.
			resposecode = 0;
			mErrorFlag = 0;
			Thread deleteThread = new Thread() 
			{
				@Override
				public void run() 
				{
					try 
					{
						
						resposecode = FactoryClass.getInstance().deleteBookingStatus(true,BookingID);	//calling delete booking
						// Only HTTP 200 and 201 count as success.
						if((resposecode ==200) ||  (resposecode ==201))
							{
								mMessage.sendEmptyMessage(3);										//calling handler
							}
						else
						{
							mErrorFlag = 10;		
							mMessage.sendEmptyMessage(99);											//Conectivity failure
							mMessage.sendEmptyMessage(0);											//redrawing the list as last fetched
						}
					} 
					catch (Exception e)
					{
						mErrorFlag = 10;
						mMessage.sendEmptyMessage(99);												//Conectivity failure
						mMessage.sendEmptyMessage(0);												//redrawing the list as last fetched
					}
				}
			};
			deleteThread.start();																	//Starting thread
		}						
	}
/**
 * input format is Date(1457173200000+0200) 
 * returns the day of the time stamp (in London time) as a Date
*/ 
public Date getDate(String timestamp) throws ParseException {		
		// Converts the timestamp to its calendar day in London and returns that day's London
		// midnight.
		Calendar c = new GregorianCalendar();
		TimeZone cetTime =  TimeZone.getTimeZone("Europe/London");
		c.setTimeZone(cetTime);
		c.setTimeInMillis(extractTimeStamp(timestamp));
		// The trailing space is ignored when parse reads the string.
		@SuppressLint("DefaultLocale") String dateString = String.format("%02d/%02d/%04d ", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		formatter.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		return formatter.parse(dateString);
	}
/*
 * This method returns true when the given dd/MM/yyyy date is today or later
 */
public boolean CompareDate(String date) throws ParseException
				{								
					
		Boolean isDateGreater = false;

		//formatting the dates to same format
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		// The string is parsed in the device time zone, the same zone used for today below, so the
		// comparison is day against day.
		Date datetime = formatter.parse(date);

		//Setting the date to the Calendar
		Calendar c = Calendar.getInstance();
		c.setTime(datetime);

		//Getting the Date from the Calendar
		datetime= c.getTime();
		String pattern = "dd/MM/yyyy";
		// Formatting and then re-parsing today cuts the current time down to midnight.
		String datenow = new SimpleDateFormat(pattern).format(new Date());
		Date CurrentDate = formatter.parse(datenow);

		// A date equal to today counts as today or later.
		if (datetime.compareTo(CurrentDate) > 0)
			isDateGreater = true;
		else if (datetime.compareTo(CurrentDate) < 0)
			isDateGreater = false;
		else if (datetime.compareTo(CurrentDate) == 0)
			isDateGreater = true;

		return isDateGreater;
				}
/*
 * 
 * This method will convert the given time stamp to a dd/MM/yyyy date string (London time)
 * Here Argument is in string
 */

		
		public String getdateStringFromJson(String timestamp)
		{
			Calendar c = new GregorianCalendar();
			TimeZone cetTime =  TimeZone.getTimeZone("Europe/London");
			c.setTimeZone(cetTime);
			c.setTimeInMillis(extractTimeStamp(timestamp));
			// The result is dd/MM/yyyy followed by one space.
			@SuppressLint("DefaultLocale") String dateString = String.format("%02d/%02d/%04d ", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
			return dateString;
		}
/*
 * This method will extract long from string and returns so
 */
		public Long extractTimeStamp(String json)
		{
			// The input must hold '(' before ')'. Anything from '+' onward is dropped, so
			// "Date(1457173200000+0200)" gives 1457173200000. Text that is not a number makes
			// Long.valueOf throw.
			long millis = Long.valueOf(json.substring(json.indexOf("(") + 1, json.indexOf(")")).split("\\+")[0]);
			return millis;
		}

/*
 * This method returns true when the given dd/MM/yyyy date is today or earlier
 */
public boolean curentbooking(String date) throws ParseException
{
	
	Boolean isTodayOrEarlier = false;

	//formatting the dates to same format
	SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	Date datetime = formatter.parse(date);

	//Setting the date to the Calendar
	Calendar c = Calendar.getInstance();
	c.setTime(datetime);

	//Getting the Date from the Calendar
	datetime= c.getTime();
	String pattern = "dd/MM/yyyy";
	String datenow = new SimpleDateFormat(pattern).format(new Date());
	Date CurrentDate = formatter.parse(datenow);
	
	// The result is true when the day is today or earlier; a later day gives false.
	if (datetime.compareTo(CurrentDate) > 0)
	{
		isTodayOrEarlier = false;
	}
	else if (datetime.compareTo(CurrentDate) < 0)
		isTodayOrEarlier = true;
	else if (datetime.compareTo(CurrentDate) == 0)
		isTodayOrEarlier = true;

	return isTodayOrEarlier;
}
}
