/*
 * Shows one alarm's date, time and type, taken from the launching intent, and lets the user
 * respond to it. A tap on respond starts a background thread that sends the response for the alarm
 * number and posts a result code to a Handler on the UI thread. On success the activity returns
 * RESULT_OK and closes. On failure it hides the spinner, shows a toast and allows another try.
 */
package be.obnonia.homecontrol.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.FactoryClass;

public class CustomDialogClass extends Activity implements android.view.View.OnClickListener {

	public Activity c;
	public Dialog d;
	public Button respond;
	public TextView date;
	public TextView time;
	public TextView datelist;
	public TextView timelist;
	public TextView type;
	public TextView typelist;
	int resposecode = 0;
	Handler mMessage;
	String mAlertDate, mAlertTime, mAlertType, mAlermNo;
	Context mContext;
	ProgressBar  mprogressbarSpinner;
	/**
	 * Set true when a response request starts and reset only by message 99; while true, further
	 * taps and the back key are ignored.
	 */
	Boolean misClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialoguebox);
		mContext = this;
		// Message 0 means the response was accepted, so RESULT_OK is set with an empty intent and
		// the screen closes; 99 means the request failed.
		mMessage = new Handler(new Handler.Callback() 
		{
			@Override
			public boolean handleMessage(Message msg) 
			{
				if(msg.what == 0)
				{
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}								
				else if (msg.what == 99)
				{
					mprogressbarSpinner.setVisibility(View.GONE);
					misClick = false;
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
				return false;
			}
		});

		// The extras are read before initActivity because that method copies them into the labels.
		Intent intent = getIntent();
		mAlertDate = intent.getStringExtra("malertDate");
		mAlertTime = intent.getStringExtra("malertTime");
		mAlertType = intent.getStringExtra("malertType");
		mAlermNo= intent.getStringExtra("malermNo");
		initActivity();
	}

	private void initActivity() {



		respond = (Button) findViewById(R.id.respond);
		date = (TextView) findViewById(R.id.date);
		time = (TextView) findViewById(R.id.time);
		datelist = (TextView) findViewById(R.id.datelist);
		timelist = (TextView) findViewById(R.id.timelist);
		type = (TextView) findViewById(R.id.type);
		typelist = (TextView) findViewById(R.id.typelist);
		mprogressbarSpinner  = (ProgressBar)findViewById(R.id.progressbarSpinner);
		mprogressbarSpinner.setVisibility(View.INVISIBLE);
		misClick = false;
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		respond.setTypeface(Regular);
		date.setTypeface(Regular);
		time.setTypeface(Regular);
		datelist.setTypeface(Regular);
		timelist.setTypeface(Regular);
		type.setTypeface(Regular);
		typelist.setTypeface(Regular);

		datelist.setText(mAlertDate);
		timelist.setText(mAlertTime);
		typelist.setText(mAlertType);		
		//Respond to the alert 
		respond.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The spinner shows on every tap, but only a tap while no request is pending
				// starts one.
				mprogressbarSpinner.setVisibility(View.VISIBLE);
				if(!misClick)
				{
					misClick = true;
					respondToActiveAlarm();	
				}
			}
		});
	}

	protected void respondToActiveAlarm() 
	{
		Thread RespondUpdate = new Thread()
		{
			@Override
			public void run() 
			{
				try 
				{
					resposecode = FactoryClass.getInstance().respondToAlarm(true, mAlermNo);
					// wait must hold the monitor of the object it is called on, here the thread
					// itself, so it sits inside synchronized; it pauses up to 30 seconds after the
					// call returns before the code is checked.
					synchronized (this) 
					{
						wait(30000);
					}
					// Only 200 and 201 count as success; any other code, or an exception from the
					// call, becomes message 99.
					if((resposecode ==200) ||  (resposecode ==201))
					{
						mMessage.sendEmptyMessage(0);
					}
					else
					{
						mMessage.sendEmptyMessage(99);						
					}
				}
				catch (Exception ee)
				{
					mMessage.sendEmptyMessage(99);					
				}
			}
		};
		RespondUpdate.start();
	}


	@Override
	public void onClick(View view) 
	{
	}

	@Override 
	public boolean onKeyDown(int keycode, KeyEvent e)
	{
		if (keycode == KeyEvent.KEYCODE_BACK) 
		{
			// While a request is pending, back is consumed without closing; returning true blocks
			// the default handling.
			if(!misClick)
			{
			finish();
			}
			return true;
		}		
		return super.onKeyDown(keycode, e);
	}

}
