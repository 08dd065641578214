/*
 * Runs the screen for one selected camera. It fetches the camera list on a worker thread, rebuilds
 * the layout, and shows the device's recording history in a list. From there the user can start a
 * recording, open a live RTSP stream or play a listed recording. Worker threads make the network
 * calls through FactoryClass and report back only by posting numbered messages to mMessage,
 * mPlayerHandler or the adapter's mHRecordList, whose callbacks run on the main thread that
 * created them. Three self-rescheduling tick loops drive timing: a 100 ms refresh loop that
 * reloads the screen, a 100 ms recording timeline, and a 30 ms loop that renews the stream
 * timestamp; each is paused by moving its counter to a stop value. Static FactoryClass flags such
 * as IsHomeFlag, mHelpFlag and mCameraBackFlag are shared with other screens and decide in
 * onPause, onResume and the click handlers whether to reload, just restart a timer, or finish.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.obnonia.homecontrol.R;
import be.obnonia.homecontrol.VideoPlayer;

import com.obnonia.model.ActiveAlarms;
import com.obnonia.model.CameraElements;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.InitStream;
import com.obnonia.model.StreamingStatus;
import com.obnonia.model.TimeAndToken;
import com.obnonia.model.UserDetails;
import com.obnonia.model.ViewHistoryList;
import com.obnonia.model.initiateRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-up runs in this order: loadOnceinActivity fetches the cameras and message 100 calls
 * loadActivity, which re-inflates the layout and calls resumeActivity and initActivity.
 * initActivity posts message 0 or 1, and message 0 leads to message 3, which builds the list
 * adapter. The adapter's load result posts message 2, which enables the buttons and starts the
 * refresh loop. Every view field is looked up again on each loadActivity, because setContentView
 * replaces the whole view tree.
 */
public class CameraScrn extends BaseListActivity {
	TextView mtvCameraview, mmainHeader, mtvCameraHdr,mtvCameraName,
			 mtvSettings,   mtvStreamingStatus,
			mtvRecentRecordings;
	Button mbtnRecord, mbtnLiveView, mbtnInfo;
	Context mContext;
	ViewHistoryAdaptor mViewHistoryAdaptor;
	FactoryClass mFactory;
	/**
	 * timeline shows recording progress from 0 to 300; mProgressBar4 is the busy indicator shown
	 * while a start request is pending.
	 */
	ProgressBar mProgressBar4, timeline = null;
	/**
	 * Filled by lodaLiveViewV2 from the start-stream reply and the streaming status call; both
	 * counts are zeroed before each request, so a failed status call does not leave an old camera
	 * count behind.
	 */
	int mSecondsSinceLastStartStreamCmd = 0, mNoOfCamerasStreaming = 0;
	public boolean mBandwidthSufficient = false;
	/**
	 * mCleanList at 10 makes the adapter's getCount report zero rows; messages 1 and 4 set it and
	 * message 0 clears it. mHelpFlag is 1 while a recording timeline runs, and onPause and the
	 * info button read it.
	 */
	int mBackFlag = 0, mControlFlag = 0, mCleanList = 0, mErrorFlag = 0,mHelpFlag = 0;
	RelativeLayout mrvSpinnerLayout,mlayout1;
	LinearLayout mLayoutRedBorder;
	/**
	 * mResumeFlag is 0 until the first onResume, which only sets it to 10, so later resumes reload
	 * the screen while the first does not repeat the load already begun by loadOnceinActivity.
	 * GlobalPostion holds the last row position rendered by getView.
	 */
	int GlobalPostion, mResumeFlag;
	WebView mWebView;
	/**
	 * POPUPVIEW has its own value 4, so a result from the alarm popup does not go through the
	 * player's RTSPSTREAM branch of onActivityResult.
	 */
	int mSeekDuration,LIVESTREAM = 1,RECORDEDVIDEO = 2,RTSPSTREAM=3,mDonothingAfterLivestream = 0,POPUPVIEW = 4,
			CameraDeviceSeq = 0,mSecondsToLastPoll = 0,mPrivacyEnabled = 0,mEnterResumeFirstTime = 0,mRefreshCount = 0,mwaitPlayvideoCount = 0, ToastCount = 0;
	Thread mThreadUpdate, mThreadWait,mThreadwaittoLoad;
	TimeAndToken mTimeAndToken;
	StreamingStatus mStreamingStatus;
	initiateRecord mInitiateRecord;
	/**
	 * Tick counter of the timestamp loop in mPlayerHandler, static so every instance shares it: 1
	 * to 299 while counting, 300 triggers updateTimeStamp, 305 asks the loop to stop, and 306 or 0
	 * means it rests and may be restarted by message 61.
	 */
	public static int mWaitCount = 0;
	/**
	 * misLoading stays true until message 2, message 99 or an adapter failure clears it; while it
	 * is true, Back is consumed without finishing. mIsPlayvideo marks that the next onPause comes
	 * from launching the player.
	 */
	boolean misLoading = true,mNoserviceFlag = false,mIsListViewLoaded = false,mISDeviceAPiOver = false,mIsPlayvideo = false;
	ViewHistoryList mViewHistoryList;
	Handler mMessage,mPlayerHandler;
    /**
     * Stream parameters written by the start-stream workers and read on the main thread by
     * messages 60 and 61; mVideoUrl keeps the last URL written by CreatevStreamFile.
     */
    String mAuthTocken, mSSAddrress,mStreamName,mTimeStamp,misForceStartStream = "0",mProcessorName,mVideoUrl = "";
    InitStream mInitStream;
    ActiveAlarms mActiveAlarms;
    /**
     * Camera list fetched by loadOnceinActivity; initActivity searches it for the entry whose
     * DeviceSeq matches CameraDeviceSeq.
     */
    public List<CameraElements> mCameraElmtListSelect;
	UserDetails mUserDetails;
	
	public List<InitStream> mLiveStreamList;
	/**
	 * Bytes received from the launching intent under imageByte and forwarded to the video player
	 * in playVideo.
	 */
	byte[] mImageBytes ;
	LayerDrawable progressLayerDrawable;
	
	 @SuppressLint("NewApi")
	@Override
	 public void onCreate(Bundle savedInstanceState) { 
		 // Android requires window features to be requested before any content is set, so this
		 // call comes before setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 setContentView(R.layout.camerascreen);    
		 super.onCreate(savedInstanceState);
		 // Installs ExceptionHandler as the process-wide default for uncaught exceptions on
		 // threads without their own handler, which covers the worker threads started by this
		 // screen.
		 Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(CameraScrn.this));
		 mContext = this; 
		 mRefreshCount = 0;
		 mWaitCount= 0;
		 mDonothingAfterLivestream=0;
		 mResumeFlag=0;
		 mHelpFlag = 0;
		 FactoryClass.mHelpFlag = 0;
		 // Processor description text built by getInfo, later searched by
		 // checkFlashandStartStream.
		 mProcessorName=getInfo();
		 FactoryClass.mCameraBackFlag = 0; // mCameraBackFlag is use for not updating any textview & List as  mCleanList = 10; 
		 // initActivity uses this sequence number to pick this camera's entry from the fetched
		 // list.
		 CameraDeviceSeq=FactoryClass.WhichDeviceSeq;
		// The launching intent must carry an extras bundle, because the byte array is read from it
		// without a null check.
		mImageBytes = getIntent().getExtras().getByteArray("imageByte");
		 // Ticks every 30 ms; after 300 ticks the stream timestamp is refreshed.
		 mPlayerHandler=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) { 
				// Message 0 comes from updateTimeStamp's worker once its server call ends; it
				// restarts counting by posting tick 1.
				if(msg.what==0)
				{
					mPlayerHandler.sendEmptyMessage(1);
				}
				else if (msg.what == 1) {
                    // Counting phase: each tick schedules the next one through WaitForUpdate about
                    // 30 ms later, so a full cycle of 300 ticks lasts roughly 9 seconds before the
                    // timestamp is renewed.
                    if (mWaitCount < 300) {
                        mWaitCount++;
                        WaitForUpdate();
                    }
                    else if(mWaitCount ==300)
                    {
                    	// The counter resets before the network call, and updateTimeStamp's worker
                    	// posts 0 afterwards, which re-enters the loop at tick 1.
                    	mWaitCount = 0;
                    	updateTimeStamp();
                    } else if (mWaitCount == 305){
                         // 305 is set by onPause or by a returning player. Turning it into 306
                         // without scheduling another tick ends the loop, and message 61 restarts
                         // it only from 306 or 0.
                         mWaitCount = 306;
                    }
				}
				return false;
			}
		});
		 // Main dispatcher for worker results and timer ticks; each what value below is one step
		 // of the loading, refresh, recording or streaming flows.
		 mMessage=new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) { 
					// Posted when the camera list has been fetched, and reached again through
					// loadActivity when a refresh cycle wants a full reload.
					if(msg.what==100)
					{
						loadActivity();
					}
					else if(msg.what==0)
					{
						try{
						// Camera list is non-empty. The empty-list mark is cleared so getCount can
						// show rows again, the no-service layer is hidden, and message 3 builds
						// the list. A failure in these view calls falls back to message 99.
						mCleanList=0;
							
						mlayout1.setVisibility(View.INVISIBLE);
						mbtnInfo.setEnabled(true);
						mMessage.sendEmptyMessage(3);
						}catch(Exception e){
							mMessage.sendEmptyMessage(99);
						}
					}
					else if(msg.what==1)
					{	CameraDeviceSeq=0;FactoryClass.WhichDeviceSeq = CameraDeviceSeq; FactoryClass.cameraName = "";
						// Empty or missing camera list: the selection is reset to sequence 0 with
						// a blank name, mCleanList 10 keeps the list empty, and controls stay
						// disabled. An alert explains that no camera exists, and its Close button
						// calls layoutaction.
						mtvRecentRecordings.setText(getResources().getString(R.string.NoRecordings));
						
						
						mCleanList=10;
						disableControls();
						loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.WhenNoCamera));
						mProgressBar4.setVisibility(View.INVISIBLE);
						mrvSpinnerLayout.setVisibility(View.GONE);
						overridePendingTransition(R.anim.splashfadeout, R.anim.mainfadein);
					}
					
					else if(msg.what==2)
					{
						// List and camera data are both ready, and clearing misLoading lets Back
						// finish the screen. The buttons are enabled first and then given a gray
						// background when viewing is not permitted, privacy is on, or the last
						// poll is over 60 seconds old. The click handlers check the same three
						// conditions and only show a toast in those cases.
						misLoading = false;
						enableActions();
						mProgressBar4.setVisibility(View.INVISIBLE);
						mrvSpinnerLayout.setVisibility(View.GONE);
						mProgressBar4.setVisibility(View.INVISIBLE);
						if (FactoryClass.mIsPermittedToViewCameras) {
							if(mPrivacyEnabled == 1){
								mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.camerabackgroundgray));
								mbtnLiveView.setBackgroundDrawable(
										getResources().getDrawable(R.drawable.camerabackgroundgray));
							}else if(mSecondsToLastPoll > 60){
								mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.camerabackgroundgray));
								mbtnLiveView.setBackgroundDrawable(
										getResources().getDrawable(R.drawable.camerabackgroundgray));
							}else{
								mbtnLiveView.setEnabled(true);
								mbtnRecord.setEnabled(true);
							}
						} else {
							mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.camerabackgroundgray));
							mbtnLiveView.setBackgroundDrawable(
									getResources().getDrawable(R.drawable.camerabackgroundgray));
						}
						// Starts the refresh loop only when it is idle (0) or stopped (246), so a
						// repeated message 2 does not start a second loop while one is counting.
						if(mRefreshCount == 0 || mRefreshCount ==246){
							mRefreshCount = 0;
							waitSecForRfresh();
						}
					}
					 
					else if(msg.what==3)
					{
						
						// Set before loadListView so that the adapter's load result, arriving
						// later, posts message 2.
						mISDeviceAPiOver = true;
						loadListView();
						updateLabels();
						
					}
					else if(msg.what==4)
					{
						// No view subscription (ViewSubID 0): the same reset as message 1, but the
						// alert tells the user the viewing service is missing.
						CameraDeviceSeq=0;FactoryClass.WhichDeviceSeq = 0; FactoryClass.cameraName = "";
						mtvRecentRecordings.setText(getResources().getString(R.string.NoRecordings));
						
						
						mCleanList=10;
						disableControls();
						loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.NoViewService));
						mProgressBar4.setVisibility(View.INVISIBLE);
						mrvSpinnerLayout.setVisibility(View.GONE);
						
					}else if(msg.what==5)
					{
						// Result of the active-alarm fetch in initActivity; the popup appears only
						// when at least one alarm is reported.
						if(mActiveAlarms !=null && mActiveAlarms.AlarmLength > 0){
							popup();
						}
					}else if(msg.what==6)
					{
						// Refresh loop tick, posted every 100 ms by waitSecForRfresh. Below 230
						// the counter rises and the next tick is scheduled. At 230, about 23
						// seconds in, the counter resets and the whole screen reloads, which
						// restarts the loop through message 2. 245 is the stop request set by
						// onPause, lodaLiveViewV2 and recordClick; it becomes 246 without a new
						// tick, and 246 is left alone until message 2 or onResume restarts
						// counting.
						if(mRefreshCount != 245){
							if(mRefreshCount < 230){
								mRefreshCount++;
								waitSecForRfresh();
							}else if(mRefreshCount == 230){
								mRefreshCount = 0;
								
								loadActivity();
							}
						}else if(mRefreshCount == 245){
							mRefreshCount = 246;
						}
					}
					else if(msg.what==7)
					{
						// Rebuilds the adapter, which fetches the history list again.
						loadListView();
					}
					else if(msg.what==98)
					{
						// The camera list could not be fetched in loadOnceinActivity; only a toast
						// is shown, and the screen is not built.
						UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),mContext);
					}
					
					else if(msg.what==99)
					{
						UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),mContext);	
						// General failure path: loading is treated as finished so Back works, and
						// the spinners and streaming text are hidden.
						misLoading = false;
						mtvStreamingStatus.setVisibility(View.INVISIBLE);
						mProgressBar4.setVisibility(View.INVISIBLE);
						mrvSpinnerLayout.setVisibility(View.GONE);
						
						overridePendingTransition(R.anim.splashfadeout, R.anim.mainfadein);
					}
					else if(msg.what==59)
					{
						// Shows a toast only; no state changes.
						UIControls.showToast(getResources().getString(R.string.ReqstCantProcss),mContext);	
					}
					else if (msg.what == 17) {
							// Recording could not be started. mSeekDuration 301 sends the next
							// timeline tick into its finishing branch without reloading the list;
							// that branch hides the timeline, restores the Record button and
							// re-enables actions. The alert text depends on
							// FactoryClass.isPanelOffline.
							mHelpFlag = 0;
							mSeekDuration = 301;
							timeline.setVisibility(View.INVISIBLE);
							mProgressBar4.setVisibility(View.INVISIBLE);
							if(FactoryClass.isPanelOffline){
								loadAlertMessage(getResources().getString(R.string.PanelIsOffline), getResources().getString(R.string.ReqstCantProcss));
							}else{
							loadAlertMessage(getResources().getString(R.string.RecordFailed), getResources().getString(R.string.RecordCantInit));
							}
					}else if (msg.what == 10) {
						// Recording request accepted; only the busy indicator is hidden, and the
						// timeline keeps running to its end.
						mProgressBar4.setVisibility(View.INVISIBLE);
					}else if(msg.what==30)
					{
						 // Recording timeline tick, posted 100 ms apart by seektimeLine, so 300
						 // ticks show about 30 seconds of progress. Reaching exactly 300 means the
						 // run completed, so the list is reloaded to show the new recording and
						 // the refresh loop restarts. A value above 300 is set only to stop the
						 // run, so it skips that step and just resets the button and timeline.
						 if (mSeekDuration < 300) {
	                            mHelpFlag = 1;
	                            mSeekDuration++;
	                            seektimeLine(mSeekDuration, 300);
	                        } else {
	                            if (mSeekDuration == 300) {
	                               loadListView();
	                               mRefreshCount = 0;
	                               waitSecForRfresh();
	                            }
	                            timeline.setVisibility(View.INVISIBLE);
	                            mbtnRecord.setText(getResources().getString(R.string.Record));
	                            mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
	                            enableActions();
	                            mHelpFlag = 0;
	                        }
						 
					}else if(msg.what==60)
					{
						 // Start reply from loadLiveView: the stream parameters go to LiveStream,
						 // whose result arrives with request code LIVESTREAM.
						 mProgressBar4.setVisibility(View.INVISIBLE);
						 enableActions();
						 Intent intent = new Intent(mContext,LiveStream.class);
						 intent.putExtra("AuthTocken", mAuthTocken);
						 intent.putExtra("SSAddrress", mSSAddrress);
						 intent.putExtra("StreamName", mStreamName);
						 startActivityForResult(intent,LIVESTREAM);
					}else if(msg.what==61)
					{
						// Start reply from lodaLiveViewV2. When bandwidth is reported insufficient
						// and other cameras already stream, the count is shown, using the singular
						// text for exactly one camera and the plural text otherwise.
						if (!mBandwidthSufficient && mNoOfCamerasStreaming > 0) {
							if (mNoOfCamerasStreaming == 1) {
								mtvStreamingStatus.setText(getResources().getString(R.string.Therearecurrently) 
										+ " " + mNoOfCamerasStreaming + " "
										+ getResources().getString(R.string.StreamingStatus));
							} else {
								mtvStreamingStatus.setText(getResources().getString(R.string.Therearecurrently)  
										+ " "
										+ mNoOfCamerasStreaming
										+ " "
										+ getResources().getString(R.string.StreamingStatusMore));
							}
							mrvSpinnerLayout.setVisibility(View.VISIBLE);
						} 
						// The RTSP address uses port 1935 and a path of live/ plus the stream name
						// and .sdp. Its query repeats name.sdp and then adds the timestamp and
						// auth token, all joined by &. It is written to the file that playVideo
						// hands to the player.
						CreatevStreamFile("rtsp://" + mSSAddrress
								+ ":1935/live/" + mStreamName
								+ ".sdp?" + mStreamName + ".sdp&"
								+ mTimeStamp + "&"
								+ mAuthTocken);
						
						// A start command more than 10 seconds old means the stream is taken as
						// already running, so playback begins at once; otherwise the 90-tick wait
						// loop of message 62 delays it.
						if(mSecondsSinceLastStartStreamCmd > 10){
						
							playVideo();
							mrvSpinnerLayout.setVisibility(View.INVISIBLE);
							enableActions();
						}else{
							// The wait counter is reset only when it is idle (0) or finished
							// (100).
							if(mwaitPlayvideoCount == 0 || mwaitPlayvideoCount == 100){
								mwaitPlayvideoCount = 0;
								
							}
							waittoplayVideo();
						}
						// Restarts the 30 ms timestamp loop if it is resting or was stopped, so
						// the time and token keep being renewed while the stream plays.
						if(mWaitCount == 306 || mWaitCount == 0){
                        	mWaitCount =0;
                        	updateTimeStamp();
                        }
					}else if(msg.what==62)
					{
						// Wait tick from waittoplayVideo. After 90 ticks the counter becomes 100
						// and message 70 plays the stream. 99, set by onPause while waiting,
						// becomes 100 with no playback and no further tick.
						if(mwaitPlayvideoCount < 90){
							 mwaitPlayvideoCount++;
							 waittoplayVideo();
						}else if(mwaitPlayvideoCount == 90){
							mwaitPlayvideoCount = 100;
							mMessage.sendEmptyMessage(70);
						}else if(mwaitPlayvideoCount == 99){
							mwaitPlayvideoCount = 100;
						}
						
					}
					else if(msg.what==69)
					{
						// Stream start failed or returned nothing usable; the controls come back
						// and a toast is shown.
						mtvStreamingStatus.setText("");
						mrvSpinnerLayout.setVisibility(View.INVISIBLE);
						enableActions();
						UIControls.showToast(getResources().getString(R.string.ReqstCantProcss),mContext);
					}
					else if(msg.what==70)
					{
						// End of the wait loop: the player starts and the waiting UI is cleared.
						playVideo();
						mtvStreamingStatus.setText("");
						mrvSpinnerLayout.setVisibility(View.INVISIBLE);
						enableActions();
					}
					return false;
				}
				// Starts one worker that sleeps for a delay based on
				// mSecondsSinceLastStartStreamCmd and then posts 62. Message 62 calls this method
				// again, which forms the wait loop.
				private void waittoplayVideo() {
					
					     mThreadwaittoLoad = new Thread() {

			                public void run() {

			                    try {

			                        // wait must hold the monitor of the object it is called on,
			                        // here the thread object itself. Nothing in this class
			                        // notifies it, so the call simply times out.
			                        synchronized (this) {
			                            // Delay per tick is (9 - mSecondsSinceLastStartStreamCmd)
			                            // * 10 ms. For example, 4 seconds since the last start
			                            // gives 50 ms per tick, about 4.5 s over 90 ticks. At 9 or 10
			                            // seconds the delay is 1 ms, as wait(0) would never end.
			                            wait(Math.max(1, (9- mSecondsSinceLastStartStreamCmd) * 10));
			                        }
			                    } catch (InterruptedException ex) {
			                    }

			                   // Posted even when the wait is interrupted, so an interrupt does
			                   // not stall the loop.
			                   mMessage.sendEmptyMessage(62);

			                }

			           
			            };

			            mThreadwaittoLoad.start();
					
				}
			});
		 // Starts the camera list fetch; the layout is rebuilt only when its result arrives as
		 // message 100.
		 loadOnceinActivity();
	 }
	/**
	 * Shown only when an active alarm exists. Its request code is POPUPVIEW.
	 */
	private void popup() {
		// Splits the alarm's timestamp into separate date and time strings and translates the type
		// through getLocalisedString before launching the dialog activity.
		if(mActiveAlarms !=null && mActiveAlarms.AlarmLength > 0){
			Intent intent = new Intent(mContext, CustomDialogClass.class);
			intent.putExtra("malertDate", FactoryClass.getdateFromTSSpace(mActiveAlarms.EventDateTime));
			intent.putExtra("malertTime", FactoryClass.getTimefromStamp(mActiveAlarms.EventDateTime));
			intent.putExtra("malertType", getLocalisedString(mActiveAlarms.AlarmType).toString());
			intent.putExtra("malermNo", mActiveAlarms.AlarmNo);
			startActivityForResult(intent, POPUPVIEW);
		}
	}
	/**
	 * Renews the stream timestamp on a worker thread. Whether the call succeeds or throws, message
	 * 0 is posted so the timestamp loop continues.
	 */
	private void updateTimeStamp() {
		mThreadUpdate = new Thread() {
            public void run() {

                try {
					FactoryClass.getInstance().updateTimeStamp(true,mStreamName);
				} catch (Exception e) { }
				mPlayerHandler.sendEmptyMessage(0);

			}
		};

		mThreadUpdate.start();

	}
	
	
	/**
	 * One tick of the timestamp loop: a new thread is created per tick, sleeps 30 ms and posts
	 * tick 1.
	 */
	protected void WaitForUpdate() {
		mThreadWait = new Thread() {
           public void run() {

               try {

                   synchronized (this) {
                       wait(30);
                   }
               } catch (InterruptedException ex) {
               }

               mPlayerHandler.sendEmptyMessage(1);

           }

       };

       mThreadWait.start();
	
		
	}
	/**
	 * Fetches the camera list for the view subscription. The subscription id is set before the
	 * call, the list is stored for initActivity, and 100 or 98 reports success or failure.
	 */
	private void loadOnceinActivity() {
		mLiveStreamList = new ArrayList<InitStream>();
		Thread tGetCameraList = new Thread() {
			public void run() {
				try {
					FactoryClass.WhichSubscriptionID=FactoryClass.ViewSubID;
					mCameraElmtListSelect = FactoryClass.getInstance().getCameraList(true).mCameraElementListSelect;
					
					mMessage.sendEmptyMessage(100);
				} catch (Exception e) {
					mMessage.sendEmptyMessage(98);

				}

			}
		};

		tGetCameraList.start();
	}
	/**
	 * Launches the stream player with the URL file: devices below API 21 use VideoPlayer, others
	 * MediaPlayer_Last. mIsPlayvideo makes the following onPause leave the timestamp loop running,
	 * and clearing IsHomeFlag keeps onPause from finishing this screen. The result returns with
	 * RTSPSTREAM.
	 */
	protected void playVideo() {
		File file =  new File(
				getFilesDir() + File.separator + "MyFile.vstream");
		
			String filename = file.getPath();
			FactoryClass.IsHomeFlag=false;
			Intent intent = null;
			if(Build.VERSION.SDK_INT<21){
				intent=new Intent(CameraScrn.this, VideoPlayer.class);
			}
			else{
				intent=new Intent(CameraScrn.this, MediaPlayer_Last.class);
			}
			intent.putExtra("macaddress",  mStreamName);
			intent.putExtra("videofilename", filename);
			intent.putExtra("imageByte", mImageBytes);
			intent.putExtra("From", 2);
			intent.putExtra("VideoUrl", mVideoUrl);
			mIsPlayvideo =  true;
			startActivityForResult(intent, RTSPSTREAM);
	
	}
	/**
	 * Overwrites MyFile.vstream in the app's files directory with the single URL and remembers it
	 * in mVideoUrl; any write failure finishes the activity.
	 */
	private void CreatevStreamFile(String videoUrl) {
		try {
			mVideoUrl = videoUrl;
			BufferedWriter out = new BufferedWriter(

					new FileWriter(new File(getFilesDir()
							+ File.separator + "MyFile.vstream")));

			out.write(videoUrl);

			out.close();

		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Stops the timer loops by moving each counting value to its stop value; the loop's next tick
	 * then turns it into a resting value without scheduling more ticks.
	 */
	@Override
     protected void onPause() {
          super.onPause();
          // A pause caused by playVideo only clears the mark, so the timestamp keeps being renewed
          // while the player is in front.
          if(mIsPlayvideo){
        	  mIsPlayvideo = false;
          }else{
	          if(mWaitCount > 0 && mWaitCount < 300){
	        	  mWaitCount = 305;
	          }
          }
          // A pending playback wait is cancelled: 99 makes message 62 end the wait without
          // starting the player.
          if(mwaitPlayvideoCount >0 && mwaitPlayvideoCount <90){
        	  mwaitPlayvideoCount = 99;
          }
          // A counting refresh loop is told to stop with 245.
          if(mRefreshCount > 0 && mRefreshCount < 246){
        	  mRefreshCount = 245;
          }
          // The recording timeline keeps running when a recording is active (mHelpFlag 1) or the
          // shared flag is 1 or 10; otherwise 301 ends it at the next tick.
          if(FactoryClass.mHelpFlag != 1 && FactoryClass.mHelpFlag != 10 && mHelpFlag != 1){
        	  mSeekDuration = 301;
          }
          
          // IsHomeFlag still true means the pause did not come from a launch that clears it, such
          // as playVideo, a list item or Back, so the screen finishes.
          if(FactoryClass.IsHomeFlag){
              finish();
          }
        
     }
	/**
	 * A resume with IsHomeFlag still true finishes at once. Otherwise the flag is set, so the next
	 * onPause finishes the screen unless a child launch clears it first. AlarmScrn.mbtnRefreshFlag
	 * 3 also finishes it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(FactoryClass.IsHomeFlag){
			
			finish();
			
		}else{
			FactoryClass.IsHomeFlag = true;
			mFactory=FactoryClass.getInstance();
			if(AlarmScrn.mbtnRefreshFlag != 3  && mFactory!=null){
				// Set by onActivityResult, which Android calls before onResume. After a child
				// activity only the refresh loop restarts, and only when no recording timeline
				// runs, that is when mSeekDuration is 0 or above 300.
				if(mDonothingAfterLivestream==1){
					if(mSeekDuration>300 || mSeekDuration==0){
						mRefreshCount=0;
						waitSecForRfresh();
					}
					mDonothingAfterLivestream=0;
				}else{
				
					// Return from the info screen started by mbtnInfo: the same restart rule
					// applies, and the disabled info button is enabled again.
					if(FactoryClass.mHelpFlag == 1 || FactoryClass.mHelpFlag == 10  ||  mHelpFlag == 1){
						
							if(mSeekDuration>300 || mSeekDuration==0){
								
								mRefreshCount = 0;
								waitSecForRfresh();
							}
							mbtnInfo.setEnabled(true);
							FactoryClass.mHelpFlag = 0;
					
					}else if(FactoryClass.mSpinnerFlag == 10){
						FactoryClass.mSpinnerFlag = 0;
					}
					else{
					// The first resume after onCreate only sets the flag, because
					// loadOnceinActivity already triggers the load; later plain resumes rebuild
					// the screen.
					if(mResumeFlag==10){
						
						loadActivity();
				} else{
					
					mResumeFlag=10;
				}
				}
			
				}
			}
			else{
				finish();
			}
		}
	}
	 
	/**
	 * Every request code handled here sets mDonothingAfterLivestream, so the onResume that follows
	 * only restarts the refresh loop instead of reloading. The player result also stops the
	 * timestamp loop, and FactoryClass.mPLayerfinshVlue 3 adds a communications toast. Result
	 * codes and data are not read.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            	if(requestCode==LIVESTREAM){
            		mDonothingAfterLivestream=1;
            		
            	}else if(requestCode==RECORDEDVIDEO || requestCode==POPUPVIEW){
            		
            		mDonothingAfterLivestream=1;
            	}else if(requestCode==RTSPSTREAM){
            		if(mWaitCount > 0 && mWaitCount < 300){
	            		mWaitCount = 305;
	            	}
            		mDonothingAfterLivestream=1;
            		if(FactoryClass.mPLayerfinshVlue == 3){
            			UIControls.showToast(getResources().getString(R.string.CommunicationsFail), mContext);
            		}
            		
            	}
            
	}
	/**
      * Load the activity UI.
      */
	 private void loadActivity() {
			
 			// Runs only while FactoryClass.mCameraBackFlag is 0. The layout is inflated again, so
 			// every view reference must be fetched anew. The spinner is looked up first so it
 			// shows during resumeActivity, which rebinds all other views and listeners.
 			FactoryClass.ManualMainActivityAccess=0;
 			if(FactoryClass.mCameraBackFlag == 0 ){
 		
				FactoryClass.WhichSubscriptionID=11;
		 		setContentView(R.layout.camerascreen);
		 		mrvSpinnerLayout=(RelativeLayout)findViewById(R.id.LayoutSpinner);
 		
				mrvSpinnerLayout.setVisibility(View.VISIBLE);
				resumeActivity();
 			} 
			 
		 }
	/*
	 * Refresh live timeline
	 */
	protected void seektimeLine(int progress, int endPosition)
    {
        // Sets the bar to progress and, after 100 ms on a new thread, posts message 30, whose
        // handler advances mSeekDuration and calls back here.
        timeline.setProgress(progress);

        Thread ti = new Thread() {

            public void run() {

                try {
                    synchronized (this) {
                        wait(100);
                    }
                    mMessage.sendEmptyMessage(30);
                } catch (Exception e) {
                	seektimeLine(0,300);
                	mMessage.sendEmptyMessage(99);
                }

            }
        };

        ti.start();
    }
	
	/*
	 * Alert message
	 */
	
	protected void loadAlertMessage(String Title,String Message) {
		// Builds a dialog whose Close button runs layoutaction before dismissing, and
		// setCancelable(false) overrides the earlier true. Fonts are applied after show because
		// the dialog's title, message and button views exist only then. The title and message
		// views are found by the platform's internal id names.
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		
		builder.setPositiveButton(getResources().getString(R.string.Close), new
			
			DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				layoutaction();
					dialog.dismiss();
				}
				
			});	
			
			final AlertDialog alert = builder.create();
			alert.show();
			Typeface Regular = UIControls.getTypeface(mContext,"fonts/ProximusRegular.otf");
			Typeface Bold = UIControls.getTypeface(mContext,"fonts/ProximusBold.otf");
			((TextView)alert.findViewById(Resources.getSystem().
					getIdentifier("message", "id", "android"))) .setTypeface(Regular);
			((TextView)alert.findViewById(Resources.getSystem().
					getIdentifier("alertTitle", "id", "android"))) .setTypeface(Bold);
			
			Button Yes = (Button) alert.findViewById(android.R.id.button1);
			Yes.setTypeface(Regular);
			
 
		
	}
/**
 * The same dialog as loadAlertMessage, without the fonts and without layoutaction; Close only
 * dismisses.
 */
protected void loadAlert(String Title, String Message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		
		builder.setPositiveButton(getResources().getString(R.string.Close), new
			
			DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				
					dialog.dismiss();
				}
				
			});	
			
			final AlertDialog alert = builder.create();
			alert.show();
		
	}
	/**
	 * Runs after a no-camera or no-service alert: shows the covering layout, disables info, and
	 * sets mNoserviceFlag so Back finishes even while loading.
	 */
	protected void layoutaction() {
		mNoserviceFlag = true;
		mlayout1.setVisibility(View.VISIBLE);
		mbtnInfo.setEnabled(false);
	}
	/*
	 * Enable action for recording an liveview.
	 */
	protected void enableActions() {
		
		// Clickable is restored together with enabled, because disableControls turns both off.
		mbtnRecord.setEnabled(true);
		mbtnLiveView.setEnabled(true);
		
		mbtnRecord.setClickable(true);
		mbtnLiveView.setClickable(true);
		
		
	}
	/*
	 * Recording and live view options disable till response obtain.
	 */
	 protected void disableControls() {
		 // Besides turning both buttons off, refreshes the camera name and sets mControlFlag to
		 // 10.
		 mtvCameraName.setText(FactoryClass.cameraName);
		 mbtnRecord.setEnabled(false);
		 mbtnLiveView.setEnabled(false);
		 mbtnRecord.setClickable(false);
		 mbtnLiveView.setClickable(false);
		 mControlFlag = 10;
		
		
	}
	/*
	 * Camera Name Update.
	 */
	 protected void updateLabels() {
		 mtvCameraName.setText(FactoryClass.cameraName);
	}
	/**
      * Initialize the UI and resume the activity.
      */
	 private void resumeActivity() {
			
		 // initActivity must run first, because the listeners below attach to the views it looks
		 // up.
		 initActivity();
		/**
          * Camera i button is clicking.
          */
		mbtnInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// During a recording (mHelpFlag 1) the shared flag becomes 10, otherwise 1;
				// onResume and onPause read it to keep the timeline and skip the reload. The
				// button stays disabled until onResume enables it again.
				if (mbtnInfo.isEnabled() == true) {
					if(mHelpFlag==0){
					FactoryClass.mHelpFlag = 1;
					}
					
					if(mHelpFlag==1){
					FactoryClass.mHelpFlag = 10;
					}
					mbtnInfo.setEnabled(false);
					Intent intent = new Intent(mContext,
								HCameraSrn.class);
				startActivity(intent);
				}

			}
		});
		/**
         * Live view option is clicking.
         */
	mbtnLiveView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
							// Requires viewing permission, privacy off and a last poll within 60
							// seconds; a failed check shows a toast. misForceStartStream is sent
							// to initStream as 0.
							if (FactoryClass.mIsPermittedToViewCameras) {
								if(mPrivacyEnabled == 1){
									UIControls.showToast(getResources().getString(R.string.PrivacyStatusEnabled),mContext);
								}else if(mSecondsToLastPoll > 60){
									UIControls.showToast(getResources().getString(R.string.CameraCannotCommunicating),mContext);
								}else{
									misForceStartStream = "0";
									lodaLiveViewV2();
								}
							} else {
								UIControls.showToast(getResources().getString(R.string.CannotInitiateRecording),mContext);
							}
						
					
			}
			catch(Exception e){
				mMessage.sendEmptyMessage(99);
			}
			}
		});
		/**
        * Record option is clicking.
        */
		
   mbtnRecord.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Applies the same three checks as the live view button before recordClick.
				if (FactoryClass.mIsPermittedToViewCameras) {
					if(mPrivacyEnabled == 1){
						UIControls.showToast(getResources().getString(R.string.PrivacyStatusEnabled),mContext);
					}else if(mSecondsToLastPoll > 60){
						UIControls.showToast(getResources().getString(R.string.CameraCannotCommunicating),mContext);
					}else{
			
				recordClick();
					}
				} else {
					UIControls.showToast(getResources().getString(R.string.CannotInitiateRecording),mContext);
				}

			}
		});

	}
	protected void lodaLiveViewV2() {
	  	
	  	// A counting refresh loop is asked to stop, so the screen is not reloaded during stream
	  	// setup. The stream fields are cleared first, so a failed reply leaves empty values rather
	  	// than those of an earlier stream.
	  	if(mRefreshCount > 0 && mRefreshCount < 246){
      	  mRefreshCount = 245;
        }
	  	mrvSpinnerLayout.setVisibility(View.VISIBLE);
	  	disableControls();
		 mSSAddrress="";
	 	 mStreamName="";
	 	 mAuthTocken = "";
	 	 mTimeStamp = "";
	 	 mSecondsSinceLastStartStreamCmd = 0;
	 	 mNoOfCamerasStreaming = 0;
	 	// The worker runs the start command, then fetches time and token, then streaming status.
	 	// Any exception, including one from a null start reply, reports 69; otherwise it reports
	 	// 61.
	 	Thread tinitstream = new Thread() {
			public void run() {
				try {
					
					mInitStream = FactoryClass.getInstance().initStream("startV2",FactoryClass.WhichDeviceSeq,misForceStartStream);
					mSSAddrress = mInitStream.StreamingServerAddress;
	  				mStreamName = mInitStream.StreamName;
	  				
	  				mSecondsSinceLastStartStreamCmd = mInitStream.SecondsSinceLastStartStreamCmd;
	  				mTimeAndToken = FactoryClass.getInstance().getTimeAndToken(true,FactoryClass.WhichDeviceSeq);
	  				
					
	  				// Without a time-and-token reply, the auth token and timestamp stay empty
	  				// strings in the stream URL.
	  				if(mTimeAndToken!=null){
	  					mAuthTocken = mTimeAndToken.AuthToken;
	  					mTimeStamp = mTimeAndToken.TimeStamp;
	  				}
	  				getStreamingStatus();
	  				mMessage.sendEmptyMessage(61);

				} catch (Exception e) {
					mMessage.sendEmptyMessage(69);

				}

			}
		};

		tinitstream.start();
	  }
	protected void getStreamingStatus() {
			try {
				
				// Runs on the caller's thread, here the start-stream worker. A failure or null
				// reply leaves the counts as lodaLiveViewV2 cleared them and mBandwidthSufficient
				// at its previous value.
				mStreamingStatus = FactoryClass.getInstance().streaminStatus(true);
				if(mStreamingStatus != null){
					mNoOfCamerasStreaming = mStreamingStatus.NoOfCamerasStreaming; 
					mBandwidthSufficient = mStreamingStatus.BandwidthSufficient;
				}
			} catch (Exception e) {

			}
		}
	protected void checkFlashandStartStream() {
		// Looks for an ARMv6 processor in the getInfo text, matched in two spellings; such devices
		// get an alert naming the model, the Android release and ARMv6. Otherwise the live view
		// starts if isFlashInstalled finds the package, and if not the user is offered an install.
		if(mProcessorName != null){
		if(mProcessorName.contains("ARMv6") || mProcessorName.contains("armv6")){
			loadAlert(getResources().getString(R.string.InstallFlashPlayer), 
					getResources().getString(R.string.LiveStreamingIsNotSupported) + getDeviceModel()
					+"-" + android.os.Build.VERSION.RELEASE + "-ARMv6. " + getResources().getString(R.string.NeedFlashSupportDevice));
		}else{
			if (isFlashInstalled(mContext)) {
				loadLiveView();
			}
			else{
				installFlashPlayer(getResources().getString(R.string.InstallFlashPlayer), 
						getResources().getString(R.string.DoYouWantToInstallFlashPlayer));
			}
		}
		}
	}
	protected void loadLiveView() {
		// Older start path: initStream("start") supplies the auth token with the address and name,
		// which message 60 passes to LiveStream. A null reply or an exception reports 69.
		mProgressBar4.setVisibility(View.VISIBLE);
		disableControls();
		Thread ti = new Thread() {
			public void run() {
				try {
					
					mInitStream = FactoryClass.getInstance().initStream("start");
					if(mInitStream != null){
						mAuthTocken = mInitStream.AuthToken;
						mSSAddrress = mInitStream.StreamingServerAddress;
					mStreamName = mInitStream.StreamName;
					mMessage.sendEmptyMessage(60);
					}
					else{
						mMessage.sendEmptyMessage(69);
					}
				} catch (Exception e) {
					mMessage.sendEmptyMessage(69);

				}

			}
		};

		ti.start();

	}
	private String getDeviceModel() {
		    // When the model already begins with the manufacturer text, only the model is used;
		    // otherwise both are joined with a space, so manufacturer acme and model X1 give Acme
		    // X1. An exception returns an empty string.
		    String result = "";
			try {
				String manufacturer = Build.MANUFACTURER;
				String model = Build.MODEL;
				if (model.startsWith(manufacturer)) {
				    result = capitalize(model);
				} else {
				    result = capitalize(manufacturer) + " " + model;
				}
			} catch (Exception e) {
				
			}
			return result;
	}
	private String capitalize(String s) {
	    // Only the first character changes: x1 becomes X1, and text already starting in upper case
	    // is returned as is. Null or empty input gives an empty string.
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}

	protected void recordClick() {
		
		 // Stops a counting refresh loop, then starts the 300-tick timeline at once, before the
		 // server answers. It marks the recording in mHelpFlag and FactoryClass.mHelpFlag 10 so
		 // onPause keeps the timeline. The worker reports 10 when initiateRecording succeeds, and
		 // 17 when the call returns null, sets nullflag or throws; 17 stops the timeline.
		 if(mRefreshCount > 0 && mRefreshCount < 246){
       	  mRefreshCount = 245;
         }
		disableControls();
		mHelpFlag = 1;
		timeline.setVisibility(View.VISIBLE);
		mbtnRecord.setText(getResources().getString(R.string.recording));
		timeline.setProgress(0);
		timeline.setMax(300);
		mSeekDuration = 0;
		seektimeLine(mSeekDuration, 300);
		FactoryClass.mHelpFlag = 10;

		Thread ti = new Thread() {

			public void run() {

				try {
					mInitiateRecord = FactoryClass.getInstance().initiateRecording(true,FactoryClass.WhichDeviceSeq);
					if (mInitiateRecord != null) {
						if (mInitiateRecord.nullflag) {
							mMessage.sendEmptyMessage(17);

						} else {
							
							
							mMessage.sendEmptyMessage(10);
						}
					}else{
						mMessage.sendEmptyMessage(17);
					}
				} catch (Exception e) {
					mMessage.sendEmptyMessage(17);

				}

			}
		};

		ti.start();

	}


	/*
	 * Recording list show in listview
	 */
	private void loadListView() {
		// Each call creates a fresh adapter, whose constructor starts its own fetch, and replaces
		// the list's adapter.
		mViewHistoryAdaptor = new ViewHistoryAdaptor(this);
		this.setListAdapter(mViewHistoryAdaptor);
												

	}

	/**
      * Initialize the UI elements.
      */
	private void initActivity() {
		// Looks up every view in the freshly inflated layout; this must happen before any message
		// handler touches them.
		mmainHeader = (TextView) findViewById(R.id.tvsecurity);
		mtvCameraview = (TextView) findViewById(R.id.tvCameraview);
		mtvCameraHdr = (TextView) findViewById(R.id.tvCameraHdr);
		
		
		mbtnRecord = (Button) findViewById(R.id.btnRecord);
		mbtnLiveView = (Button) findViewById(R.id.btnView);
		
		mbtnInfo = (Button) findViewById(R.id.btnInfo);
		mtvCameraName = (TextView) findViewById(R.id.tvCameraName);
		
		
		mtvSettings = (TextView) findViewById(R.id.txt_settings);
		
		mProgressBar4 = (ProgressBar) findViewById(R.id.progressbar4);
		mProgressBar4.setVisibility(View.INVISIBLE);
		mtvStreamingStatus = (TextView) findViewById(R.id.tvStreamingStatus);
		timeline = (ProgressBar) findViewById(R.id.timeline);
		mtvRecentRecordings = (TextView) findViewById(R.id.tvRescentRecordings);
		mLayoutRedBorder = (LinearLayout) findViewById(R.id.LayoutIncident);
		timeline.setVisibility(View.INVISIBLE);
		mlayout1=(RelativeLayout)findViewById(R.id.layout1);
		mlayout1.setVisibility(View.INVISIBLE);
		 
		Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		mmainHeader.setTypeface(Bold);
		mtvCameraHdr.setTypeface(Bold);
		mbtnRecord.setTypeface(Bold);
		mbtnLiveView.setTypeface(Bold);
		mbtnInfo.setTypeface(Regular);
		mtvCameraName.setTypeface(Bold);
		
		mtvSettings.setTypeface(Regular);
		mtvStreamingStatus.setTypeface(Regular);
		mtvRecentRecordings.setTypeface(Bold);
		
		
		mtvSettings.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intentSettings= new Intent(getApplicationContext(), SettingsScrn.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentSettings);
				
			}});
		
		// Controls start disabled and are enabled by message 2 after the list loads.
		disableControls();
		// A view subscription id of 0 ends setup here with message 4.
		if (FactoryClass.ViewSubID == 0) {
			mMessage.sendEmptyMessage(4);
		} else {
			// Alarms are fetched only for an account with the camera service and neither the
			// security nor the care service. A non-null result goes to message 5, which shows the
			// popup.
			if(LoginScreen.mCameraService && !LoginScreen.mSecurityService && !LoginScreen.mCareService){
				Thread t3 = new Thread() {

					public void run() {
						try {
							ActiveAlarms tempActiveAlarms = FactoryClass.getInstance().getActiveAlarm(true,0);
							if(tempActiveAlarms !=null){
								mActiveAlarms = tempActiveAlarms;
								mMessage.sendEmptyMessage(5);
							}else{
								mMessage.sendEmptyMessage(99);
							}
							
						} catch(Exception e) {
							mMessage.sendEmptyMessage(99);
						}
					}

				};

				t3.start(); 
			}
			
			mISDeviceAPiOver = false;
			
				try {
					
					
					// Picks the first entry whose DeviceSeq equals CameraDeviceSeq and copies its
					// poll age, privacy flag and position name; if none matches, these fields keep
					// their earlier values. A non-empty list continues with message 0, and an
					// empty or null list with message 1.
					if(mCameraElmtListSelect!=null)
					{
						if(mCameraElmtListSelect.size() > 0 ){
							for(int i = 0 ; i < mCameraElmtListSelect.size() ; i++){
								if (mCameraElmtListSelect.get(i).DeviceSeq == CameraDeviceSeq) {
									mSecondsToLastPoll = mCameraElmtListSelect.get(i).SecondsToLastPoll;
									mPrivacyEnabled = mCameraElmtListSelect.get(i).PrivacyEnabled;
									FactoryClass.cameraName = mCameraElmtListSelect.get(i).DevicePosition;
								break;} 
							}
							mMessage.sendEmptyMessage(0);
						}else{
							
							mMessage.sendEmptyMessage(1);
						}
					
					
					}
					else
					{
						
						mMessage.sendEmptyMessage(1);
					}
					
						
				} catch (Exception e) {
					
					mMessage.sendEmptyMessage(99);
				}
			 
			
		}

	}
	/*
	  * Refresh tick every 100 ms; the screen is reloaded once the refresh counter reaches its limit.
	  */
	protected void waitSecForRfresh() {
		// Posts tick 6 after 100 ms. If the wait throws, 99 is posted and the tick is still sent,
		// so the loop continues.
		Thread waitThread = new Thread() {
            public void run() {
            	try {

                    synchronized (this) {
                        wait(100);
                    }
                } catch (Exception ex) {
                	 
                	mMessage.sendEmptyMessage(99);
                	 
                }
            	mMessage.sendEmptyMessage(6);
		
            }

	   };

        waitThread.start();
}
	/**
     * Perform action when the Back button is pressed.
     */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {

		// Back is consumed in every case, and IsHomeFlag is cleared first so onPause does not
		// finish the screen on its own. The screen finishes only when loading is over or the
		// no-service layout was shown, and mSeekDuration 301 stops a running timeline. Other keys
		// get the default handling.
		switch (keycode) {
	    case KeyEvent.KEYCODE_BACK:
	     	FactoryClass.IsHomeFlag=false;
	     	if (FactoryClass.mCameraBackFlag == 0) {
	     		if (!misLoading) {
	     			mSeekDuration = 301;
				finish();
	     			}
	     		if (mNoserviceFlag) {
	     			finish();
	     		}
	    	} 

			
			return true;
	    }
		return super.onKeyDown(keycode, e);
	}
	/*
	  * To maintain each recording play and list.
	  */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Acts only when mCameraBackFlag is 0 and viewing is permitted. The row position is passed
		// to MediaPlayerView, and LIVESTREAM is reused as the request code, so the return only
		// restarts the refresh loop.
		try{
		if (FactoryClass.mCameraBackFlag == 0) {
		if (FactoryClass.mIsPermittedToViewCameras) {
			FactoryClass.IsHomeFlag=false;
		Intent intent = new Intent(mContext,
				MediaPlayerView.class);
		intent.putExtra("position", position);
		startActivityForResult(intent, LIVESTREAM);
		} else {
			UIControls.showToast(getResources().getString(R.string.CannotPlayVideo),mContext);
		}
		}
		}
		catch(Exception e){
			 
        	mMessage.sendEmptyMessage(99);
		}
		super.onListItemClick(l, v, position, id);
	}

	  /*
	   * Adopter class for fill the list.
	   */
	public class ViewHistoryAdaptor extends BaseAdapter {
		Context mContextAdapter;
		FactoryClass mFactory;
		
		/**
		 * The fetch starts in the constructor on a worker thread, so until message 0 arrives the
		 * adapter reports whatever mViewHistoryList the activity already holds. Nothing is fetched
		 * while mCameraBackFlag is not 0.
		 */
		public ViewHistoryAdaptor(CameraScrn camera) {
			mContextAdapter = camera;
			 mFactory = FactoryClass.getInstance();
			 if (FactoryClass.mCameraBackFlag == 0) {
			 
			 Thread t = new Thread() {
				public void run() {
					ViewHistoryList mtempViewHistoryList = null;
					try {
						mtempViewHistoryList = mFactory.getViewHistoryList(true);
					} catch (Exception e) {
						
					  	mHRecordList.sendEmptyMessage(99);
			
					}
					// Message 0 takes the list to the UI thread: the adapter's data changes there,
					// with notifyDataSetChanged, never under a ListView that is laying out.
					mHRecordList.obtainMessage(0, mtempViewHistoryList).sendToTarget();

				}
			};

			 t.start();
			
		
			 }
		}
		Handler mHRecordList = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// A null result, sent after a failure, keeps the previous list. Message 2 is
				// posted only once the camera data path has set mISDeviceAPiOver, so controls are
				// enabled only when both parts are ready.
				if(msg.what==0){
					if (msg.obj != null) {
						mViewHistoryList = (ViewHistoryList) msg.obj;
					}
					mIsListViewLoaded = true;
					if(mISDeviceAPiOver){
						mMessage.sendEmptyMessage(2);
					}
				notifyDataSetChanged();
				}else if(msg.what==99){
					// A failure also posts 0 afterwards, so this toast is followed by the normal
					// list refresh.
					misLoading = false;
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),mContext);
				}
				return false;
			}
		});

		/**
                               * This method renders list items of the recording list UI
                               * 
                               */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, replacing convertView, and its texts come from
			// mViewHistoryList at the same position, with time and date both taken from ImageDate.
			// The image labels are hidden without viewing permission. Any exception shows a toast
			// and returns the row as far as it was built.
			GlobalPostion = position;
			
			try {
				if (FactoryClass.mCameraBackFlag == 0) {
					
					convertView = View.inflate(mContext,
							R.layout.camerahistoryrw, null);
					TextView mtvRecordTime = (TextView) convertView
							.findViewById(R.id.tvRecordTime);
					TextView mtvRecordDate = (TextView) convertView
							.findViewById(R.id.tvRecordDate);
					TextView mtvCameraName = (TextView) convertView
							.findViewById(R.id.tvCameraName);
					TextView mtvDateTime = (TextView) convertView
							.findViewById(R.id.tvDateTime);
					TextView mtvon = (TextView) convertView
							.findViewById(R.id.tvon);
					TextView mtvCameraHd = (TextView) convertView
							.findViewById(R.id.tvCameraHd);
					TextView mtvImage = (TextView) convertView
							.findViewById(R.id.tvImage);
					TextView mtvNext = (TextView) convertView
							.findViewById(R.id.tvNextImage);
					Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
					mtvRecordTime.setTypeface(Regular);
					mtvRecordDate.setTypeface(Regular);
					mtvCameraName.setTypeface(Regular);
					mtvDateTime.setTypeface(Regular);
					mtvon.setTypeface(Regular);
					mtvCameraHd.setTypeface(Regular);
					mtvImage.setTypeface(Regular);
					mtvNext.setTypeface(Regular);
					if (!FactoryClass.mIsPermittedToViewCameras) {
						mtvImage.setVisibility(View.GONE);
						mtvNext.setVisibility(View.GONE);
					} else {
						mtvImage.setVisibility(View.VISIBLE);
						mtvNext.setVisibility(View.VISIBLE);
					}
						mtvCameraName.setText(mViewHistoryList.mViewHistoryList.get(position).DevicePosition);
						mtvRecordTime.setText(FactoryClass.getTimefromStamp(mViewHistoryList.mViewHistoryList.get(position).ImageDate));
						mtvRecordDate.setText(FactoryClass.getdateFromTS(mViewHistoryList.mViewHistoryList.get(position).ImageDate));
					
				}

			} catch (Exception e) {
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),mContext);
			}
			return convertView;
		}


		@Override
		public int getCount() {
			// Besides returning the count, sets the section header to the recent-recordings or
			// no-recordings text. Rows are reported only when mCleanList is not 10,
			// mCameraBackFlag is 0 and the list is non-empty: a list of three entries gives 3,
			// while a null or empty list gives 0 with the no-recordings text.
			if(mCleanList != 10 && FactoryClass.mCameraBackFlag == 0){
				if (mViewHistoryList != null) {
					if (mViewHistoryList.mViewHistoryList.size() > 0) {
						mtvRecentRecordings.setText(getResources().getString(R.string.RecentRecordings));
					return mViewHistoryList.mViewHistoryList.size();
					}else{
						mtvRecentRecordings.setText(getResources().getString(R.string.NoRecordings));
					}
				}else{
					mtvRecentRecordings.setText(getResources().getString(R.string.NoRecordings));
				}
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return position;

		}
	}
	public boolean isFlashInstalled(Context context) {
        // getApplicationInfo throws NameNotFoundException for an absent package; that leaves ai
        // null, and the method returns false.
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo("com.adobe.flashplayer", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null != ai;
    }
	private void installFlashPlayer(String Title,String Message) {
		// Yes opens an installer download through ACTION_VIEW, choosing one of two builds by
		// whether the SDK level is at least 14; No only dismisses.
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		
		builder.setPositiveButton(getResources().getString(R.string.Yes), new
			
			DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					if (android.os.Build.VERSION.SDK_INT >= 14){
				    	
				    	Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.115.27/install_flash_player_ics.apk"));
						startActivity(intent);
				   	 
				     }else{
				    	Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.111.24/install_flash_player_pre_ics.apk"));
						startActivity(intent);
				     }
				  
				
					 dialog.dismiss();
				}
				
			});
			
			builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) {
			    	 dialog.dismiss();
			     }
			});
			final AlertDialog alert = builder.create();
			alert.show();
			
			
		
		
	}
	private String getInfo() {
		// The result starts with the ABI line, followed by every line of /proc/cpuinfo when that
		// file exists. An IOException prints its trace, and the text collected so far is returned.
		final StringBuffer sb = new StringBuffer();
		sb.append("abi: ").append(Build.CPU_ABI).append("\n");

		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File(
						"/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					sb.append(aLine + "\n");
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	public CharSequence getLocalisedString(String mAlarmType) {
		// Compares exact, case-sensitive text in order; the first match replaces the text with a
		// string resource, and an unknown type is returned unchanged. mAlarmType must not be null,
		// because equals is called on it. Full event names and two-letter codes lead to the same
		// resources; for example, Fire Alarm and FA both give R.string.FireAlarm.
		if (mAlarmType.equals("Alarm")) {
			mAlarmType = getResources().getString(R.string.Alarm);
		} else if (mAlarmType.equals("Alarm ON Home")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		} else if (mAlarmType.equals("Alarm ON Home")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		}else if (mAlarmType.equals("Alarm on Home")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		}  else if (mAlarmType.equals("Bypass")) {
			mAlarmType = getResources().getString(R.string.ZoneBypass);
		} else if (mAlarmType.equals("Unlocked")) {
			mAlarmType = getResources().getString(R.string.Unlocked);
		} else if (mAlarmType.equals("Locked")) {
			mAlarmType = getResources().getString(R.string.Locked);
		}else if (mAlarmType.equals("Burglary Restoral")) {
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);
		}else if (mAlarmType.equals("Burglary Unbypass")) {
			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
		}else if (mAlarmType.equals("Burglary Verified")) {
			mAlarmType = getResources().getString(R.string.BurglaryVerified);
		}else if (mAlarmType.equals("Check Sensor")) {
			mAlarmType = getResources().getString(R.string.CheckSensor);
		}else if (mAlarmType.equals("Camera Disabled")) {
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);
		}else if (mAlarmType.equals("CO2 Alarm")) {
			mAlarmType = getResources().getString(R.string.CO2Alarm);
		}else if (mAlarmType.equals("CO2 Restore")) {
			mAlarmType = getResources().getString(R.string.CO2Restore);
		}else if (mAlarmType.equals("Alert - Alarm Off")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		}else if (mAlarmType.equals("Alert - Alarm On")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		}else if (mAlarmType.equals("Fire Alarm Restore")) {
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);  
		}else if (mAlarmType.equals("Holdup Alarm")) {
			mAlarmType = getResources().getString(R.string.HoldupAlarm);
		}
		else if (mAlarmType.equals("Inactivity Alarm")) {
			mAlarmType = getResources().getString(R.string.InactivityAlarm);
		}else if (mAlarmType.equals("Motion Detected")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		}else if (mAlarmType.equals("Local Program")) {
			mAlarmType = getResources().getString(R.string.LocalProgram);
		}	else if (mAlarmType.equals("Phone Line Restoral")) {
			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
		}else if (mAlarmType.equals("Local Program Success")) {
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		}	else if (mAlarmType.equals("Phone Line Trouble")) {
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		}
		else if (mAlarmType.equals("Local Programming Ended")) {
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
		}else if (mAlarmType.equals("Monitoring Disabled")) {
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);
		}else if (mAlarmType.equals("Motion Detected")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		}else if (mAlarmType.equals("No Motion Detected")) {
			mAlarmType = getResources().getString(R.string.MotionNotDetected);
		}else if (mAlarmType.equals("Alarm Not On")) {
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);
		}else if (mAlarmType.equals("Alarm Not Off")) {
			mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
		}
		else if (mAlarmType.equals("Help Alarm")) {
			mAlarmType = getResources().getString(R.string.HlpAlarm);
		}	
		else if (mAlarmType.equals("Automatic Test")) {
			mAlarmType = getResources().getString(R.string.AutomaticTest);
		}	
		else if (mAlarmType.equals("Manual Test")) {
			mAlarmType = getResources().getString(R.string.ManualTest);
		}else if (mAlarmType.equals("System Failure")) {
			mAlarmType = getResources().getString(R.string.SystemFailure);
		}	
		else if (mAlarmType.equals("Device Not Opened")) {
			mAlarmType = getResources().getString(R.string.DeviceNotOpened);
		}
		else if (mAlarmType.equals("Thermostat On")) {
			mAlarmType = getResources().getString(R.string.ThermostatOn);
		}	else if (mAlarmType.equals("Tamper Restoral")) {
			mAlarmType = getResources().getString(R.string.TamperRestoral);
		}else if (mAlarmType.equals("Tamper")) {
			mAlarmType = getResources().getString(R.string.Tamper);
		}	else if (mAlarmType.equals("Technical Alarm")) {
			mAlarmType = getResources().getString(R.string.TechnicalAlarm);
		}	else if (mAlarmType.equals("Technical Restoral")) {
			mAlarmType = getResources().getString(R.string.TechnicalRestoral);
		}	else if (mAlarmType.equals("Communications Problem")) {    
			mAlarmType = getResources().getString(R.string.CommunicationsFail);
		}
		else if (mAlarmType.equals("Communications Restoral")) {
			mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
		}
		else if (mAlarmType.equals("Battery Check")) {
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		}
		else if (mAlarmType.equals("Alarm OFF")) {
			mAlarmType = getResources().getString(R.string.AlarmOFF);
		}
		else if (mAlarmType.equals("Alarm ON")) {
			mAlarmType = getResources().getString(R.string.AlarmON);
		}
		else if (mAlarmType.equals("No Location")) {
			mAlarmType = getResources().getString(R.string.NoLocation);
		}
		else if (mAlarmType.equals("Door Contact")) {
			mAlarmType = getResources().getString(R.string.DoorContact);
		}
		else if (mAlarmType.equals("Contact Response")) {  
			mAlarmType = getResources().getString(R.string.ContactResponse);
		}
		else if (mAlarmType.equals("Auto Test")) {
			mAlarmType = getResources().getString(R.string.AutoTest);
		}else if (mAlarmType.equals("Broadband Restored")) {
			mAlarmType = getResources().getString(R.string.BroadbandRestored);
		}	else if (mAlarmType.equals("Power Restored")) {
			mAlarmType = getResources().getString(R.string.PowerRestored);
		}
		else if (mAlarmType.equals("Power Failure")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		}
		else if (mAlarmType.equals("Burglar Cancel")) {
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		}
		else if (mAlarmType.equals("Signal Blocked")) {
			mAlarmType = getResources().getString(R.string.SignalBlockd);
		}
		else if (mAlarmType.equals("Check Sensor")) {
			mAlarmType = getResources().getString(R.string.AlarmOn);
		}
		else if (mAlarmType.equals("Alarm ON")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		}
		else if (mAlarmType.equals("Fire Alarm")) {
			mAlarmType = getResources().getString(R.string.FireAlarm);
		}
		else if (mAlarmType.equals("Broadband Failure")) {
			mAlarmType = getResources().getString(R.string.BroadBndFailr);
		}
		else if (mAlarmType.equals("Interference")) {
			mAlarmType = getResources().getString(R.string.Interference);
		}
		else if (mAlarmType.equals("Contact Test")) {
			mAlarmType = getResources().getString(R.string.ContactTest);
		}
		else if (mAlarmType.equals("Medical Alarm")) {
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		}
		else if (mAlarmType.equals("Interference Stopped")) {
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);
		}
		else if (mAlarmType.equals("Alarm OFF")) {
			mAlarmType = getResources().getString(R.string.AlarmOffH);
		}
		else if (mAlarmType.equals("Emergency Alarm")) {
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
		}
		else if (mAlarmType.equals("Panel Test")) {
			mAlarmType = getResources().getString(R.string.PanelTest);
		}
		else if (mAlarmType.equals("Signal Restored")) {
			mAlarmType = getResources().getString(R.string.SignalRstrd);
		}else if (mAlarmType.equals("Sensor Check Restoral")) {
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);
		}
		else if (mAlarmType.equals("Sensor Check Failure")) {
			mAlarmType = getResources().getString(R.string.SensrChkFlre);
		}
		else if (mAlarmType.equals("Panel Case Open")) {
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		}
		else if (mAlarmType.equals("Water Alarm")) {
			mAlarmType = getResources().getString(R.string.WaterAlarm);
		}
		else if (mAlarmType.equals("Water Restoral")) {
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		}
		else if (mAlarmType.equals("Sensor Battery OK")) {
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		}	else if (mAlarmType.equals("Sensor Battery Check")) {
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		}	else if (mAlarmType.equals("Panel Battery OK")) {
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		}		else if (mAlarmType.equals("Panel Battery Check")) {
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		}
		else if (mAlarmType.equals("Closed")) {
			mAlarmType = getResources().getString(R.string.Closed);
		}
			else if (mAlarmType.equals("Manual record")) {
			mAlarmType = getResources().getString(R.string.Manualrecord);
		}
		else if (mAlarmType.equals("Open")) {
			mAlarmType = getResources().getString(R.string.Open);
		}
		else if (mAlarmType.equals("Motion Capture")) {
			mAlarmType = getResources().getString(R.string.MotionCapture);
		}else if (mAlarmType.equals("Manual Capture")) {
			mAlarmType = getResources().getString(R.string.ManualCapture);
		}
		else if (mAlarmType.equals("Burgular") || mAlarmType.equals("Burglar Alarm")||
				mAlarmType.equals("Burglar")|| mAlarmType.equals("Burgular Alarm")) {
			mAlarmType = getResources().getString(R.string.Burgular);

		}// Short event codes
		else if (mAlarmType.equals("*A")) {
		mAlarmType = getResources().getString(R.string.Alarm);
		}
		else if (mAlarmType.equals("AH")) {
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
		}
		else if (mAlarmType.equals("BV")) {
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
		// Returned as a CharSequence; popup calls toString on it before putting it in the intent.
		return mAlarmType;

	}
}
