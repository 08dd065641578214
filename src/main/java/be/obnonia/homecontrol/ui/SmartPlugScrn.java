/*
 * Lists a property's smart plugs and lets the user switch each one on or off. Worker threads fetch
 * the zones and write mPropertyZones, then post numbered messages to a Handler built in onCreate
 * on the main thread. That Handler updates the list, the spinner and the alerts. Two
 * self-rescheduling timer chains run through the same Handler. One is a refresh loop that reloads
 * the list about every 15 s. The other is a panel loop that, after a switch request, reloads the
 * zones and checks whether the plug reached the state asked for, stopping after seven checks.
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
import android.widget.ToggleButton;

import be.obnonia.homecontrol.R;

import com.obnonia.model.FactoryClass;
import com.obnonia.model.PropertyZones;
import com.obnonia.model.SetSmartPlugState;

@SuppressLint("ResourceAsColor")
public class SmartPlugScrn extends BaseListActivity {
	
	/**
	 * Created in onCreate on the main thread, so messages posted by the worker threads are handled
	 * there, where views may be touched.
	 */
	Handler mMessage;
	Button mbtnInfo;
	RelativeLayout mrvSpinnerLayout;
	ToggleButton mbtnSmartPlug;
	TextView mSmartPlugHdr,mMainHdr;
	PropertyZones mPropertyZones;
	Context mContext;
	SetSmartPlugState mSetSmartPlugState;
	/**
	 * Row index passed to the latest getView call; each row's click listener copies it when the
	 * row is built.
	 */
	int GlobalPostion;
	/**
	 * The refresh counter runs 0 to 150 and the panel counter 0 to 100. 155 and 105 ask a running
	 * chain to stop, and 156 and 106 mark it stopped. A new chain may start only at 0 or at the
	 * stopped value.
	 */
	int mrefreshCount,mPanelRefreshCount = 0;
	SmartAdaptor mSmartAdaptor;
	boolean RespondClick = true;
	FactoryClass mFactory;
	/**
	 * Status code of the latest switch request, set on its worker thread; 200 or 201 counts as
	 * success.
	 */
	int resposecode =0;
	/**
	 * Position is the row of the pending switch request; mPanelRefreshTimes counts the zone
	 * reloads made since that request was accepted.
	 */
	int Position = 0,mPanelRefreshTimes = 0;
	/* 6 = switching off, 7 = switching on */
	int CURRENT_PANEL_MODE = 8;
	int mRefreshCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Set as the default handler for uncaught exceptions on every thread of the process,
		// including the workers started here.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.smartplugscreen);
		mrefreshCount = 0;
		mContext = this;
		mMessage = new Handler(new Handler.Callback() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					loadListView();
					mrvSpinnerLayout.setVisibility(View.GONE);
					// Start the refresh loop only if it is idle or stopped. Calling WaitForRefresh
					// while a chain is ticking would run two chains on one counter and halve the
					// reload period.
					if(mrefreshCount==0 || mrefreshCount==156){
						mrefreshCount = 0;
						WaitForRefresh();}
				}
				
				if (msg.what==1) {
					// A switch request was accepted. Reset the check count and start the panel
					// loop, which after 100 ticks of about 30 ms reloads the zones and posts 18.
					mPanelRefreshTimes=0;
					if(mPanelRefreshCount==0 || mPanelRefreshCount==106){
						mPanelRefreshCount=0;
						WaitForPanelRefresh();}
				}else if(msg.what==10){
					// One tick about every 100 ms. At 150 ticks (about 15 s) the zones are
					// reloaded, which starts a new loop. 155 is a stop request: the next tick
					// turns it into 156 and the chain ends without rescheduling. A closed screen's
					// chain ends too: onPause skips the stop request at 0, when a reload in flight
					// may start the chain after the screen has gone.
					if(isFinishing()) mrefreshCount=156;
					if(mrefreshCount<150){ mrefreshCount++; WaitForRefresh(); }
					else if(mrefreshCount==150){mrefreshCount = 0;ResumeActivity();}
					else if (mrefreshCount==155) mrefreshCount=156;
				}else if(msg.what==11){
					// Same scheme as the refresh loop with a limit of 100: 105 becomes 106 and
					// ends the chain.
					if(mPanelRefreshCount<100){ mPanelRefreshCount++; WaitForPanelRefresh(); }
					else if(mPanelRefreshCount==100){mPanelRefreshCount = 0;loadPanelAfter10sec();}
					else if (mPanelRefreshCount==105) mPanelRefreshCount=106;
				}else if(msg.what==18){
					// Each panel reload lands here and the plug at Position is compared with the
					// state CURRENT_PANEL_MODE asked for. For example, after switching off (mode
					// 6), a PowerStatus of "false" ends the wait at once. Otherwise counts 1 to 6
					// schedule another reload, and at the seventh the row shows what the plug
					// reports.
					mPanelRefreshTimes++;
					if (CURRENT_PANEL_MODE==6) {
						if (mPropertyZones != null) {
							if (mPropertyZones.Zones.size()>0) {
								if (mPropertyZones.Zones.get(Position).PowerStatus.equals("false")) {
									((ToggleButton)getRowView(Position).findViewById(R.id.btnSmartPlug)).setChecked(false);
							    	((TextView)getRowView(Position).findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.lightGray));
									mrvSpinnerLayout.setVisibility(View.GONE);
									if(mPropertyZones != null && mPropertyZones.Zones.size()>0){
						    	 		// Only rows on screen have child views; these were
						    	 		// disabled when the request was sent.
						    	 		for (int i = 0; i < getListView().getChildCount(); i++) {
						    	 			getListView().getChildAt(i).findViewById(R.id.btnSmartPlug).setEnabled(true);
										}}
									// A rebuilt list draws every row from the stored toggles, with
									// new, enabled buttons.
									loadListView();
									
									if(mrefreshCount==0 || mrefreshCount==156){
										mrefreshCount = 0;
										WaitForRefresh();
									}
								}else{
									// Seventh reload without the asked state: the row follows
									// PowerStatus and the buttons are enabled again.
									// LocalToggleStatus is not changed here and the list is not
									// rebuilt.
									if (mPanelRefreshTimes==7) {
										mPanelRefreshTimes=0;
										if (mPropertyZones != null) {
											if (mPropertyZones.Zones.get(Position).PowerStatus.equals("true")) {
								    			((ToggleButton)getRowView(Position).findViewById(R.id.btnSmartPlug)).setChecked(true);
								    	    	((TextView)getRowView(Position).findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.black));
											}else{
												((ToggleButton)getRowView(Position).findViewById(R.id.btnSmartPlug)).setChecked(false);
												((TextView)getRowView(Position).findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.lightGray));
											}
										}
										if(mPropertyZones != null && mPropertyZones.Zones.size()>0){
							    	 		for (int i = 0; i < getListView().getChildCount(); i++) {
							    	 			getListView().getChildAt(i).findViewById(R.id.btnSmartPlug).setEnabled(true);
											}}
										mrvSpinnerLayout.setVisibility(View.GONE);
										if(mrefreshCount==0 || mrefreshCount==156){
											mrefreshCount = 0;
											WaitForRefresh();
										}
									}else{
										// Not there yet: restart the panel loop from 0 for another
										// reload.
										mPanelRefreshCount = 0;
										WaitForPanelRefresh();
									}
								}
							}else{
								// No zones to check, so the wait ends through message 99, which
								// hides the spinner and shows the connectivity toast.
								mMessage.sendEmptyMessage(99);
							}
						}
					}else if (CURRENT_PANEL_MODE==7) {
						if (mPropertyZones != null) {
							if(mPropertyZones.Zones.size()>0){
								if (mPropertyZones.Zones.get(Position).PowerStatus.equals("true")) {
									((ToggleButton)getRowView(Position).findViewById(R.id.btnSmartPlug)).setChecked(true);
							    	((TextView)getRowView(Position).findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.black));
									mrvSpinnerLayout.setVisibility(View.GONE);
									if(mPropertyZones != null && mPropertyZones.Zones.size()>0){
						    	 		for (int i = 0; i < getListView().getChildCount(); i++) {
						    	 			getListView().getChildAt(i).findViewById(R.id.btnSmartPlug).setEnabled(true);
										}}
									loadListView();
									
									if(mrefreshCount==0 || mrefreshCount==156){
										mrefreshCount = 0;
										WaitForRefresh();
									}
								}else{
									
									if (mPanelRefreshTimes==7) {
										mPanelRefreshTimes=0;
										if (mPropertyZones != null) {
											if (mPropertyZones.Zones.get(Position).PowerStatus.equals("true")) {
								    			((ToggleButton)getRowView(Position).findViewById(R.id.btnSmartPlug)).setChecked(true);
								    	    	((TextView)getRowView(Position).findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.black));
											}else{
												((ToggleButton)getRowView(Position).findViewById(R.id.btnSmartPlug)).setChecked(false);
												((TextView)getRowView(Position).findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.lightGray));
											}
										}
										if(mPropertyZones != null && mPropertyZones.Zones.size()>0){
							    	 		for (int i = 0; i < getListView().getChildCount(); i++) {
							    	 			getListView().getChildAt(i).findViewById(R.id.btnSmartPlug).setEnabled(true);
											}}
										mrvSpinnerLayout.setVisibility(View.GONE);
										if(mrefreshCount==0 || mrefreshCount==156){
											mrefreshCount = 0;
											WaitForRefresh();
										}
									}else{
										mPanelRefreshCount = 0;
										WaitForPanelRefresh();
									}
								}
							}else{
								mMessage.sendEmptyMessage(99);
							}
						}
					}else{
						// The initial mode 8 means no request was sent, so the reply is treated as
						// a failure.
						mMessage.sendEmptyMessage(99);
					}
				}
				/* Request Validation Failure */
				if (msg.what==59) {
					mrvSpinnerLayout.setVisibility(View.GONE);
					loadAlertMessage(getResources().getString(R.string.InformationAlert),getResources().getString(R.string.ReqstCantProcss));
					if(mrefreshCount==0 || mrefreshCount==156){
						mrefreshCount = 0;
						WaitForRefresh();
					}
				} else if(msg.what==69){
					// The stored toggle, switched when the request was sent, goes back to the plug's
					// state, and the rows are drawn again from it with their buttons enabled.
					mPropertyZones.Zones.get(Position).setLocalToggleStatus(mPropertyZones.Zones.get(Position).PowerStatus);
					loadListView();
					mrvSpinnerLayout.setVisibility(View.GONE);
					loadAlertMessage(getResources().getString(R.string.InformationAlert),getResources().getString(R.string.ReqstCantProcss));
					if(mrefreshCount==0 || mrefreshCount==156){
						mrefreshCount = 0;
						WaitForRefresh();
					}			
				}else if(msg.what==99){
					// Hides the spinner and reports the failure as a toast; neither timer chain is
					// restarted here.
					RespondClick=true;
					mrvSpinnerLayout.setVisibility(View.GONE);
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
				
			return false;}});}
	
	/**
	 * Rebinds the header and info button, then fetches the zones in the background.
	 */
	private void ResumeActivity() {
		initActivity();
		loadFromServer();
	}
	private void loadFromServer() {
		// The spinner stays visible until message 0 arrives from the worker.
		mrvSpinnerLayout = (RelativeLayout)findViewById(R.id.LayoutSpinner);
		mrvSpinnerLayout.setVisibility(View.VISIBLE);
		Thread SmartUpdate = new Thread(){
			@Override
			public void run() {
				try{
					 mFactory = FactoryClass.getInstance();
					 PropertyZones mtempPropertyZones = mFactory.getPropertyZones(true, FactoryClass.PanelDeviceSeqId, true);
					 	 // A null result keeps the list already shown.
					 	 if(mtempPropertyZones != null){mPropertyZones = mtempPropertyZones;}
					 // Message 0 rebuilds the list, hides the spinner and starts the refresh loop
					 // if none is running. It follows a failure too, so a failed reload does not
					 // end the refresh loop.
					 mMessage.sendEmptyMessage(0);
				}catch(Exception e){mMessage.sendEmptyMessage(99);mMessage.sendEmptyMessage(0);}
			}};
		SmartUpdate.start();}
	
	private void initActivity(){
		mSmartPlugHdr = (TextView)findViewById(R.id.tvSmartPlug);
		mbtnInfo = (Button)findViewById(R.id.btnInfo);
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		mSmartPlugHdr.setTypeface(Bold);
		mbtnInfo.setTypeface(Regular);
		mbtnInfo.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The help flag tells onResume to re-enable the info button and restart the
				// refresh loop instead of reloading everything.
				FactoryClass.mHelpFlag = 1;
				mbtnInfo.setEnabled(false);
				// Ask a running refresh loop to stop while the help screen is shown.
				if(mrefreshCount>0 && mrefreshCount<156){mrefreshCount=155;}
				Intent intent = new Intent(mContext, HSmartPlugScrn.class);
				
				startActivity(intent);	
				
			}});}
	
	protected void WaitForRefresh() {
		Thread t = new Thread() {
		@Override
		public void run() {
			try {
				// wait() needs the monitor of the object it is called on, here the thread itself.
				// Nothing notifies it, so it acts as a 100 ms sleep.
				synchronized (this) {
					wait(100);
				}
			} catch (InterruptedException e) {
				mMessage.sendEmptyMessage(99);
			}
			// Posted after an interrupt too, so the chain keeps ticking.
			mMessage.sendEmptyMessage(10);
		}};
		t.start();}
	
	@Override
	protected void onResume() {
		super.onResume();
		// IsHomeFlag is static state in FactoryClass. It is set here on each visible return and
		// cleared by the back key. Whenever it is found set on resume or pause, the screen
		// finishes.
		if(FactoryClass.IsHomeFlag)finish();
		else{
			FactoryClass.IsHomeFlag = true;
			// Clear a panel stop request or stopped marker left by onPause, so message 1 can start
			// the panel loop again.
			if(mPanelRefreshCount == 106||mPanelRefreshCount == 105){mPanelRefreshCount=0;}
			if(FactoryClass.mHelpFlag == 1){
				mbtnInfo.setEnabled(true);
				FactoryClass.mHelpFlag = 0;
				if(mrefreshCount==0 || mrefreshCount==156){
					mrefreshCount = 0;
					WaitForRefresh();
				}
			}else{ResumeActivity();}
		}}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a ticking chain gets the stop request.
		if(mrefreshCount>0 && mrefreshCount<156){mrefreshCount=155;}
		// Set without a check; if no panel chain was running, onResume turns 105 back to 0.
		mPanelRefreshCount = 105;
		if(FactoryClass.IsHomeFlag)finish();	
		}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = false;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// Cleared first so onPause, which follows finish(), does not finish the screen a
			// second time.
			FactoryClass.IsHomeFlag = false;
			finish();handled = true;
		} else {handled = super.onKeyDown(keycode, event);}
		return handled;}

	/* A ListView holds views only for the rows on screen, the first of them at its first visible position */
	private View getRowView(int position) {
		// For example, with rows 10 to 15 on screen, position 12 maps to child 2. For a row off
		// screen, getChildAt returns null.
		return getListView().getChildAt(position - getListView().getFirstVisiblePosition());
	}

	private void loadListView() {
		// A new adapter makes the ListView rebuild every row from mPropertyZones.
		mSmartAdaptor = new SmartAdaptor(this);
		setListAdapter(mSmartAdaptor);
	}

	public class SmartAdaptor extends BaseAdapter {
		public SmartAdaptor(SmartPlugScrn plug) {
			// Sets the activity's mContext field; the adapter keeps no state of its own.
			mContext = plug;}
		
		@Override
		public int getCount() {return ((mPropertyZones != null
				&& mPropertyZones.Zones.size() != 0) ? mPropertyZones.Zones
						.size() : 0);}

		@Override
		public Object getItem(int position) {return null;}

		@Override
		public long getItemId(int position) {return position;}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GlobalPostion = position;
			View view;
			// A new row is inflated on every call; convertView is not reused.
			view = View.inflate(mContext, R.layout.smartplugraw, null);
			TextView mtvName = (TextView) view.findViewById(R.id.tvName);
			TextView mtvLocation = (TextView) view.findViewById(R.id.tvLocation);
			// Activity field, left pointing at the toggle of the last row built.
			mbtnSmartPlug = (ToggleButton) view.findViewById(R.id.btnSmartPlug);
			Typeface Light = UIControls.getTypeface(mContext, "fonts/ProximusLight.otf");
			mtvName.setTypeface(Light);
			mtvLocation.setTypeface(Light);
			if (mPropertyZones != null && mPropertyZones.Zones.size() > 0) {
				mtvName.setText(mPropertyZones.Zones.get(position).PropertyZoneDescription);
				mtvLocation.setText(mPropertyZones.Zones.get(position).RoomName);
				// With no room name, the location line is hidden and the name gets margins of 30
				// px on the left and top.
				if(mtvLocation.getText().equals("")){mtvLocation.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) mtvName.getLayoutParams();
					params.setMargins(30, 30, 0, 0);
					mtvName.setLayoutParams(params);
				}
				// The row shows the stored toggle rather than PowerStatus, so a switch in progress
				// appears at once; off rows are drawn gray.
				if (mPropertyZones.Zones.get(position).LocalToggleStatus.equals("true")) {
					mbtnSmartPlug.setChecked(true);
					mtvName.setTypeface(Light);
					mtvLocation.setTypeface(Light);
				} else {
					mbtnSmartPlug.setChecked(false);
					mtvName.setTextColor(getResources().getColor(R.color.lightGray));
					mtvLocation.setTextColor(getResources().getColor(R.color.lightGray));
				}}
			mbtnSmartPlug.setOnClickListener(new View.OnClickListener() {
				// The initializer runs when the listener is created, so it keeps this row's index
				// after GlobalPostion moves on.
				private int localPosition = GlobalPostion;
				@Override
				public void onClick(View v) {
					// A ToggleButton flips itself when tapped. With the panel offline, the button
					// is set back to the stored toggle and no request is sent.
					if(FactoryClass.isPanelOffline){
						loadAlertMessage(getResources().getString(R.string.PanelIsOffline),getResources().getString(R.string.ReqstCantProcss));
						if (mPropertyZones.Zones.get(localPosition).LocalToggleStatus.equals("true")) {
							mPropertyZones.Zones.get(localPosition).setLocalToggleStatus("true");
							((ToggleButton)getRowView(localPosition).findViewById(R.id.btnSmartPlug)).setChecked(true);
						}else{mPropertyZones.Zones.get(localPosition).setLocalToggleStatus("false");
							((ToggleButton)getRowView(localPosition).findViewById(R.id.btnSmartPlug)).setChecked(false);
						}
					}else{if(mPropertyZones.Zones.get(position).SmartPlugStatus){
						// Stopping the refresh loop keeps a periodic reload from rebuilding the
						// rows with enabled buttons while the request is pending.
						mrvSpinnerLayout.setVisibility(View.VISIBLE);
						if(mrefreshCount>0 && mrefreshCount<156){mrefreshCount=155;}

						if(mPropertyZones != null && mPropertyZones.Zones.size()>0){
			    	 		for (int i = 0; i < getListView().getChildCount(); i++){
			    	 			// With every visible toggle disabled, only one request is pending
			    	 			// at a time. Message 18 or a rebuilt list enables them again.
			    	 			getListView().getChildAt(i).findViewById(R.id.btnSmartPlug).setEnabled(false);
							}}
						
						// The stored toggle is flipped before the request. A row that was on asks
						// for value "0" in mode 6, and a row that was off asks for "1" in mode 7.
						Position = localPosition;String ChanelValue;
						if (mPropertyZones.Zones.get(localPosition).LocalToggleStatus.equals("true")) {
							CURRENT_PANEL_MODE = 6;
							ChanelValue = "0";
							mPropertyZones.Zones.get(localPosition).setLocalToggleStatus("false");
						}else{
							CURRENT_PANEL_MODE = 7;
							ChanelValue = "1";
							mPropertyZones.Zones.get(localPosition).setLocalToggleStatus("true");
						}
						final String s = ChanelValue;
					Thread t2 = new Thread(){
						@Override
						public void run() {
						try {
							resposecode = FactoryClass.getInstance().SetSmartPlugState(true,"1",mPropertyZones.Zones.get(localPosition).PropertyZoneNo, s);
							// Delays the reply by 2 s, so the panel checks start no sooner than
							// that after the request.
							synchronized (this) {wait(2000); }
							if(resposecode == 200 || resposecode == 201){mMessage.sendEmptyMessage(1);//Device/Panel status has been updated successfully
							}else{mMessage.sendEmptyMessage(69);}//Device/Panel status has not been updated successfully
							} catch (Exception e) {mMessage.sendEmptyMessage(69);
							} }};
					t2.start();
						
				}else{
					// The plug is unreachable, so the stored status is left unchanged, the button
					// is reset to it and an alert is shown.
					if (mPropertyZones.Zones.get(localPosition).LocalToggleStatus.equals("true")) {
						mPropertyZones.Zones.get(localPosition).setLocalToggleStatus("true");
					}else{mPropertyZones.Zones.get(localPosition).setLocalToggleStatus("false");}
					((ToggleButton)v).setChecked(mPropertyZones.Zones.get(localPosition).LocalToggleStatus.equals("true"));
						loadAlertMessage(getResources().getString(R.string.InformationAlert),getResources().getString(R.string.SmartPlugIsOffline));}}}});
		
		return view;}}
	
	/* Shows an alert message with a single Close button */
	@SuppressLint("NewApi") protected void loadAlertMessage(String Title, String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton( getResources().getString(R.string.Close), new DialogInterface.OnClickListener() {	@Override
		public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }});
		AlertDialog alert = builder.create();
		alert.show();
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		Typeface Bold = UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
		// The system ids are looked up after show(), when the dialog's views exist, so the fonts
		// reach the message, the title and the Close button.
		TextView messageText = (TextView)alert.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
		messageText.setTypeface(Regular);
		int titleId = Resources.getSystem().getIdentifier("alertTitle", "id", "android");
		TextView title = (TextView) alert.findViewById(titleId);
		title.setTypeface(Bold);
		Button Yes = (Button) alert.findViewById(android.R.id.button1);
		Yes.setTypeface(Regular);	
		}
	protected void WaitForPanelRefresh() {
		// Same single-shot timer as WaitForRefresh, with a 30 ms wait and tick message 11.
		Thread t = new Thread() {
			@Override
			public void run() {try {synchronized (this) {wait(30);} }
			catch (InterruptedException e) {mMessage.sendEmptyMessage(99);}
				mMessage.sendEmptyMessage(11);
			}};
			t.start();}
		protected void loadPanelAfter10sec() {
			// Reloads the zones on a worker thread and posts 18 so the main thread can check the
			// pending switch.
			Thread panelUpdate = new Thread(){
				@Override
				public void run() {
					try {
						mFactory = FactoryClass.getInstance();
						PropertyZones mtempPropertyZones = mFactory.getPropertyZones(true, FactoryClass.PanelDeviceSeqId, true);
						     if(mtempPropertyZones != null){mPropertyZones = mtempPropertyZones;}
					} catch (Exception e) {mMessage.sendEmptyMessage(99);}
					// Posted after a failure too, so the check still runs against the previous
					// zones.
					mMessage.sendEmptyMessage(18);
				}};
				panelUpdate.start();}}
