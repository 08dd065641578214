/*
 * Shows the alarm event history as a pull-to-refresh list, newest first, and opens media for
 * entries that have pictures. A worker thread (or an AsyncTask on pull-to-refresh) fetches the
 * history into mHistoryList. Handler message 0 then copies it into mDisplayList, sorts it and
 * rebuilds the adapter on the UI thread, while messages 98 and 99 show error toasts. The static
 * FactoryClass.mHistoryBackFlag switches the screen between the history layout (0) and a device
 * list layout (1), and the adapter, list clicks and the back key all branch on it. Lifecycle
 * methods read and reset further shared static FactoryClass flags, so the order in which those
 * flags are set matters.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * One activity serves two modes chosen by FactoryClass.mHistoryBackFlag. Each switch between them
 * calls setContentView again, so view fields point at whichever layout was set last.
 */
public class ViewHistoryScrn extends BaseListActivity {

	/**
	 * Set to this activity in resumeActivity, before initActivity and the toasts use it.
	 */
	Context mContext;
	Button mbtnInfo;
	TextView mEventHistory;
	/**
	 * Starts at 0. The first onResume that matches no FactoryClass flag only sets it to 10, so the
	 * list is rebuilt from onResume only from the following resume on.
	 */
	int mResumeFlag;
	/**
	 * Loading overlay, shown when the history layout is built and hidden once a load finishes or
	 * fails.
	 */
	RelativeLayout mrvSpinnerLayout;
	String mEventSeq;
	/**
	 * Main-thread handler that the loader thread and GetDataTask post result codes to. It is
	 * assigned in onCreate after resumeActivity has already queued the loader.
	 */
	Handler mMessage;
	/**
	 * Sent as the "Mode" extra to MediaPlayerView from both list modes.
	 */
	private static final int HISTORY_MODE = 1;
	/**
	 * Last history fetched. A fetch that returns null leaves the previous value in place.
	 */
	HistoryList mHistoryList;
	FactoryClass mFactory;
	/**
	 * Sorted copy of mHistoryList.history that the adapter and list clicks index into. It is
	 * replaced on each loadDisplayList call.
	 */
	public List<HistoryElement> mDisplayList;
	HistoryAdaptor mHistoryAdaptor;
	/**
	 * Source of rows in device mode (mHistoryBackFlag 1). The adapter treats null as zero rows.
	 */
	AlarmDevices mAlarmDevices;
	TextView mtvCameraChangeHdr;
	TextView mtvSelectMedia;
	TextView mtvSettings;
	/**
	 * Set to 10 by the loader thread on a failed fetch and cleared by the next message 0.
	 */
	int mErrorFlag = 0;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, and resumeActivity
		// sets one later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Installs a process-wide default handler for uncaught exceptions on any thread.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		try {
			// Forces history mode, so resumeActivity builds the history layout and starts a fetch.
			FactoryClass.mHistoryBackFlag = 0;
			// The loader is only posted here, not run, so the handler assigned below exists before
			// it reports.
			resumeActivity();
			((PullToRefreshList) getListView())
					.setOnRefreshListener(new PullToRefreshList.OnRefreshListener() {
						
						// Pull-to-refresh only starts a fetch when a network is reported. Without
						// one, the refresh header is closed here.
						public void onRefresh() {
							if (isNetworkAvailable())
								new GetDataTask().execute();
							else
								((PullToRefreshList) getListView()).onRefreshComplete();
						}
					});
			// Codes: 0 rebuilds the list after a fetch, 1 re-runs resumeActivity, 98 shows the
			// "request can't be processed" toast and 99 the connectivity toast. Other codes are
			// ignored. Returning false lets Handler's own handleMessage run too, and the base
			// version does nothing.
			mMessage = new Handler(new Handler.Callback() {
				
				public boolean handleMessage(Message msg) {
					if (msg.what == 0) {
						// The loader sets mErrorFlag to 10 before sending 99 and then 0, so after
						// a failed fetch this 0 does not rebuild the list and sets the flag back.
						if (mErrorFlag == 0) {
							try {
								loadDisplayList();
								loadListView();
								enableButtons();
								mrvSpinnerLayout.setVisibility(View.GONE);
							} catch (Exception e) {
								// Any failure while rebuilding falls back to the connectivity
								// toast path, which also hides the spinner.
								mMessage.sendEmptyMessage(99);
							}
						} else
							mErrorFlag = 0;
					} else if (msg.what == 1) {
						// Rebuilds whichever layout the current mHistoryBackFlag selects; in
						// history mode this also starts a new fetch.
						resumeActivity();
						enableButtons();
					} else if (msg.what == 98) {
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(getResources().getString(
								R.string.ReqstCantProcss), mContext);
					} else if (msg.what == 99) {
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(getResources().getString(
								R.string.ConnectivityFailed), mContext);
					}
					// The message is only reported as unhandled; the switch above has already
					// acted on it.
					return false;
				}
			});
		} catch (Exception e) {
			// Reached if setup throws before the handler exists; the spinner is hidden and the
			// failure toast shown directly.
			mrvSpinnerLayout.setVisibility(View.GONE);
			UIControls.showToast(
					getResources().getString(R.string.ConnectivityFailed),
					mContext);
		}
	}

	
	protected void onPause() {
		super.onPause();
		// While the flag is true, any pause ends the screen. onKeyDown clears it first, so a back
		// press finishes the screen only once.
		if(FactoryClass.IsHomeFlag) {
			finish();
		}
	}

	protected void onResume() {
		super.onResume();
		// A resume with the flag still true ends the screen; otherwise the flag is armed for the
		// next onPause.
		if (FactoryClass.IsHomeFlag) {
			finish();
		} else {
			FactoryClass.IsHomeFlag = true;
			mFactory = FactoryClass.getInstance();
			// Without the shared factory instance no history can be fetched, so the screen closes.
			if (mFactory == null)
				finish();
			else {
				// Only the first matching flag in this chain is consumed per resume. A set
				// mMediaFlag with no list built yet falls through to the later checks.
				if ((FactoryClass.mMediaFlag == 1) && (mDisplayList != null)) {
					FactoryClass.mMediaFlag = 0;
				}

				else if (FactoryClass.mHelpFlag == 1) {
					// Undoes the disable done by the Info button click, now that the help screen
					// has returned.
					mbtnInfo.setEnabled(true);
					FactoryClass.mHelpFlag = 0;
				} else if (FactoryClass.mSpinnerFlag == 10) {
					// Clears the spinner flag only; nothing is reloaded on this resume.
					FactoryClass.mSpinnerFlag = 0;
				}

				else if (mResumeFlag == 10) {
					// Later resumes redo the same security-flag setup as resumeActivity when
					// mHppButtonFlag is 0, or just clear mHppButtonFlag.
					FactoryClass.mHistoryBackFlag = 0;
					if (FactoryClass.mHppButtonFlag == 0) {
						FactoryClass.mHCareFlag = 0;
						FactoryClass.mHSecurityFlag = 1;
						FactoryClass.mHVideoFlag = 0;
					} else
						FactoryClass.mHppButtonFlag = 0;
					// Rebuilds the list from the already fetched mHistoryList without a new
					// network call.
					mMessage.sendEmptyMessage(0);
				} else
					mResumeFlag = 10;
			}
		}
	}

	/**
	 * Rebuilds mDisplayList from mHistoryList on the UI thread and turns pull-to-refresh on only
	 * when there is at least one entry. A null mHistoryList gives an empty list with refresh off;
	 * a null history inside it throws and is reported through message 99.
	 */
	protected void loadDisplayList() {
		try {
			// A fresh list each time, so entries from an earlier load never pile up.
			mDisplayList = new ArrayList<HistoryElement>();
			// Refresh is switched off first and turned back on below only if the copy is
			// non-empty.
			PullToRefreshList.disableRefreshView();
			if (mHistoryList != null) {
				if (mHistoryList.history.size() > 0) {
					// Copies the references one by one so that sorting reorders mDisplayList and
					// leaves mHistoryList.history in fetch order.
					for (int i = 0; i < mHistoryList.history.size(); i++) {
						mDisplayList.add(mHistoryList.history.get(i));
					}
					/* Sorting the list elements based on the date */
					Collections.sort(mDisplayList, new Comparator<HistoryElement>() {
						
						// Sorts in descending time order. With timestamps 100 and 250,
						// compare(100, 250) is positive, so the 250 entry comes first.
						public int compare(HistoryElement object1,
								HistoryElement object2) {
							return Long.compare(FactoryClass
									.extractTimeStamp(object2.EventDateTime), FactoryClass
									.extractTimeStamp(object1.EventDateTime));
						}
					});
				}
			}
			// With three entries copied, refresh is enabled; with zero it stays disabled.
			if (mDisplayList != null) {
				if (mDisplayList.size() > 0) {
					PullToRefreshList.enableRefreshView();
				} else
					PullToRefreshList.disableRefreshView();
			} else
				PullToRefreshList.disableRefreshView();
		} catch (Exception e) {
			// Sorting or copying errors go to the connectivity toast path.
			mMessage.sendEmptyMessage(99);
		}
	}

	/**
	 * Builds the screen for the current mode. Mode 0 sets the history layout, shows the spinner,
	 * binds its views and starts a fetch. Mode 1 sets the device layout and attaches an adapter
	 * over mAlarmDevices. The two checks are not exclusive, but branch 0 leaves the flag at 0, so
	 * only one runs per call.
	 */
	private void resumeActivity() {
		// Both shared values are reset on every rebuild, whichever mode follows.
		FactoryClass.ManualMainActivityAccess = 0;
		FactoryClass.WhichSubscriptionID = 0;
		// Must be set before initActivity and the typeface lookups that take mContext.
		mContext = this;
		if (FactoryClass.mHistoryBackFlag == 0) {
			// mHppButtonFlag is 1 only after a back press from device mode. In that case the three
			// H flags keep their values and the marker is cleared; otherwise security is selected
			// and care and video are cleared.
			if (FactoryClass.mHppButtonFlag == 0) {
				FactoryClass.mHCareFlag = 0;
				FactoryClass.mHSecurityFlag = 1;
				FactoryClass.mHVideoFlag = 0;
			} else
				FactoryClass.mHppButtonFlag = 0;
			// Replaces the whole view tree, so the Info button and text views must be looked up
			// again, which initActivity does.
			setContentView(R.layout.viewhistoryscreen);
			mrvSpinnerLayout = (RelativeLayout) findViewById(R.id.LayoutSpinner);
			mrvSpinnerLayout.setVisibility(View.VISIBLE);
			initActivity();
			loadHistoryList();
		}
		// Device mode reuses the shared list view but needs no fetch, only an adapter over
		// mAlarmDevices.
		if (FactoryClass.mHistoryBackFlag == 1) {
			setContentView(R.layout.pircameraselect);
			mtvCameraChangeHdr = (TextView) findViewById(R.id.cameraChangeHdr);
			mtvSelectMedia = (TextView) findViewById(R.id.tvSelectMedia);
			loadListView();
		}
	}

	/**
	 * Fetches the history on a new thread and always ends by sending message 0, even after a
	 * failure. On failure it first sets mErrorFlag to 10 and sends 99, so the handler shows the
	 * toast and the following 0 only clears the flag. Each call, including the settings-text
	 * refresh, starts another thread.
	 */
	private void loadHistoryList() {
		mFactory = FactoryClass.getInstance();
		Thread loader = new Thread() {
			public void run() {
				try {
					// Blocking call, which is why it runs off the UI thread; mHistoryList is read
					// on the UI thread only after message 0 arrives.
					HistoryList mtempHistoryList = mFactory.getHistoryList(
							true, "");
					// A null result keeps the previous history, so the following message 0 redraws
					// the old entries.
					if (mtempHistoryList != null)
						mHistoryList = mtempHistoryList;
				} catch (Exception e) {
					mErrorFlag = 10;
					mMessage.sendEmptyMessage(99);
				}
				mMessage.sendEmptyMessage(0);
			}
		};
		// Started from the message queue, so onCreate has made mMessage before it reports.
		new Handler().post(loader::start);
	}

	/**
	 * Binds the history layout's views, applies the regular typeface and wires the refresh and
	 * help actions. The Info button stays disabled until a load completes and enableButtons runs.
	 */
	private void initActivity() {
		mbtnInfo = (Button) findViewById(R.id.btnInfo);
		mEventHistory = (TextView) findViewById(R.id.tvEventHistory);
		mtvSettings = (TextView) findViewById(R.id.txt_settings);
		UIControls.getTypeface(mContext,
				"fonts/ProximusBold.otf");
		UIControls.getTypeface(mContext,
				"fonts/ProximusLight.otf");
		Typeface Regular = UIControls.getTypeface(mContext,
				"fonts/ProximusRegular.otf");
		mbtnInfo.setTypeface(Regular);
		mEventHistory.setTypeface(Regular);
		mtvSettings.setTypeface(Regular);
		// Tapping the settings text starts another fetch, which ends in message 0 and rebuilds the
		// list.
		mtvSettings.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				UIControls.showToast(
						getResources().getString(R.string.RefreshingList),
						mContext);
				loadHistoryList();
			}
		});
		disableButtons();
		// The button is disabled before the help screen opens, and onResume re-enables it when it
		// sees mHelpFlag set to 1.
		mbtnInfo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				FactoryClass.mHelpFlag = 1;
				mbtnInfo.setEnabled(false);
				Intent intent = new Intent(mContext, HHistorySrn.class);
				startActivity(intent);
			}
		});
	}

	
	/**
	 * In history mode, row 0 is skipped and row n maps to mDisplayList entry n - 1; tapping row 3
	 * opens entry 2. Only entries whose HasPictures is the string "true" open media, and only with
	 * camera permission. In device mode the row index is used directly. Errors show the
	 * connectivity toast, and the base handler runs in every case.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			if (FactoryClass.mHistoryBackFlag == 0) {
				if (position > 0) {
					// A null HasPictures throws here and lands in the outer catch as the
					// connectivity toast.
					if (mDisplayList.get(position - 1).HasPictures
							.equals("true")) {
						if (FactoryClass.mIsPermittedToViewCameras) {
							try {
								Intent intent = new Intent(mContext,
										MediaPlayerView.class);
								// The extras give MediaPlayerView the entry index, mode 1 and the
								// device and image values of the tapped entry.
								intent.putExtra("position", position - 1);
								intent.putExtra("Mode", HISTORY_MODE);
								intent.putExtra("DeviceSeq",
										mDisplayList.get(position - 1).DeviceSeq);
								intent.putExtra("ImageNo",
										mDisplayList.get(position - 1).ImageNo);
								startActivity(intent);
							} catch (Exception e) {
								Log.d("ListClick", e.getMessage());
							}
						} else {
							UIControls.showToast(
									getResources().getString(
											R.string.CannotPlayVideo), mContext);
						}
					}
				}

			} else if (FactoryClass.mHistoryBackFlag == 1) {
				// No offset here: row 0 opens the first device.
				loadCorrespondingMedia(position);
			}
		} catch (Exception e) {
			UIControls.showToast(
					getResources().getString(R.string.ConnectivityFailed),
					mContext);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Opens MediaPlayerView for a device row with the same extra keys as history mode, filling
	 * DeviceSeq from DeviceID and ImageNo from RecordedImageNo. An index past the device list
	 * throws to the caller's catch.
	 */
	private void loadCorrespondingMedia(int position) {
		Intent intent = new Intent(mContext, MediaPlayerView.class);
		intent.putExtra("position", position);
		intent.putExtra("Mode", HISTORY_MODE);
		intent.putExtra("DeviceSeq",
				mAlarmDevices.alarmDeviceListList.get(position).DeviceID);
		intent.putExtra("ImageNo",
				mAlarmDevices.alarmDeviceListList.get(position).RecordedImageNo);
		startActivity(intent);
	}

	/**
	 * True whenever the system reports any active network, whatever its connection state.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * A new adapter is set each time, so the list reads the current mode and data again from
	 * scratch.
	 */
	private void loadListView() {
		mHistoryAdaptor = new HistoryAdaptor(this);
		setListAdapter(mHistoryAdaptor);
	}

	/**
	 * Adapter that reads the outer activity's fields directly instead of holding its own data. Row
	 * count and layout follow FactoryClass.mHistoryBackFlag as it stands at the time of each call.
	 */
	public class HistoryAdaptor extends BaseAdapter {
		
		Context mContext;

		public HistoryAdaptor(Context context) {
			mContext = context;
		}

		public int getCount() {
			int listCount = 0;
			// A null or empty display list counts as zero rows. In device mode, so does a null
			// mAlarmDevices or device list.
			if (FactoryClass.mHistoryBackFlag == 0)
				listCount = (mDisplayList == null || mDisplayList.size() <= 0) ? 0
						: mDisplayList.size();
			else {
				listCount = (mAlarmDevices == null || mAlarmDevices.alarmDeviceListList == null) ? 0
						: mAlarmDevices.alarmDeviceListList.size();
			}
			return listCount;
		}

		/**
		 * Rows are built from the outer lists by position, so items and ids are not served through
		 * the adapter.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView. In history mode the row
		 * shows the zone or user text, the localised description, the date and time, and the video
		 * marker. In device mode it shows DevicePosition. On any error a toast is shown and the
		 * row as built so far is returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (FactoryClass.mHistoryBackFlag == 0) {
					convertView = View.inflate(mContext, R.layout.historyraw,
							null);				
					TextView mtxtAlarmZone = (TextView) convertView
							.findViewById(R.id.txtHistoryPos);
					TextView mtxtDescrption = (TextView) convertView
							.findViewById(R.id.txtHistoryAlamType);
					TextView mtxtDateNTime = (TextView) convertView
							.findViewById(R.id.txtHistoryTime);
					TextView mtvVideo = (TextView) convertView
							.findViewById(R.id.txtHistoryVideo);

					TextView mtvRightArrow = (TextView) convertView
							.findViewById(R.id.tvNextImage);

					Typeface Regular = UIControls.getTypeface(mContext,
							"fonts/ProximusRegular.otf");
					mtxtAlarmZone.setTypeface(Regular);
					mtxtDescrption.setTypeface(Regular);
					mtxtDateNTime.setTypeface(Regular);
					mtvVideo.setTypeface(Regular);

					// The user's own text replaces the zone only when the zone is "No Location",
					// the event is not "Auto Test", and the user text is neither empty nor the
					// literal "null". Zone "No Location" with event "Alarm" and user text "Anna"
					// shows "Anna"; with user text "" the localised zone is shown.
					if (mDisplayList.get(position).AlarmZoneDescription
							.equals("No Location")
							&& !mDisplayList.get(position).SiaDescription
									.equals("Auto Test")
							&& !mDisplayList.get(position).AlarmUserDescription
									.equals("null")
							&& !mDisplayList.get(position).AlarmUserDescription
									.equals("")) {
						mtxtAlarmZone
								.setText(mDisplayList.get(position).AlarmUserDescription);
					} else {
						mtxtAlarmZone
								.setText(getLocalisedString(mDisplayList.get(
										position).AlarmZoneDescription));
					}
					mtxtDescrption
							.setText(getLocalisedString(mDisplayList.get(
									position).SiaDescription));
					// Built as date + " " + the localised "at" word + " " + time, both taken from
					// EventDateTime.
					mtxtDateNTime.setText(
							FactoryClass.getdateFromTS(mDisplayList
									.get(position).EventDateTime)

									+ " "
									+ getResources().getString(R.string.at)
									+ " "
									+ FactoryClass.getTimefromStamp(mDisplayList
											.get(position).EventDateTime));
					// The video label and arrow show only for entries with pictures when cameras
					// are permitted. Without permission only the label is hidden and the arrow
					// keeps its layout default.
					if (FactoryClass.mIsPermittedToViewCameras) {
						if (mDisplayList.get(position).HasPictures.equals("true")) {
							mtvVideo.setVisibility(View.VISIBLE);
							mtvRightArrow.setVisibility(View.VISIBLE);
						} else {
							mtvVideo.setVisibility(View.GONE);
							mtvRightArrow.setVisibility(View.GONE);
						}
					} else
						mtvVideo.setVisibility(View.GONE);
				} else if (FactoryClass.mHistoryBackFlag == 1) {
					convertView = View.inflate(mContext, R.layout.pirchangeraw,
							null);
					TextView tvcameraName = (TextView) convertView
							.findViewById(R.id.txtPropertyName);
					Typeface Regular = UIControls.getTypeface(mContext,
							"fonts/ProximusRegular.otf");
					tvcameraName.setTypeface(Regular);
					tvcameraName
							.setText(mAlarmDevices.alarmDeviceListList.get(
									position).DevicePosition);	
				}
			} catch (Exception e) {
				// A row that fails shows the connectivity toast each time the list draws it.
				UIControls.showToast(
						getResources().getString(R.string.ConnectivityFailed),
						mContext);
			}
			return convertView;
		}
	}

	/**
	 * Pull-to-refresh fetch. The network call runs in doInBackground and the list is rebuilt in
	 * onPostExecute on the UI thread.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<HistoryElement>> {

		/**
		 * Refetches only with a network, and returns mDisplayList as it stood before, which
		 * onPostExecute does not use. A failure sends 99 but leaves mErrorFlag alone, so the
		 * rebuild still runs over the previous history.
		 */
		protected List<HistoryElement> doInBackground(Void... params) {
			if (isNetworkAvailable()) {
				try {
					// Resets the shared value before fetching, as resumeActivity does.
					FactoryClass.WhichSubscriptionID = 0;
					HistoryList mtempHistoryList = mFactory.getHistoryList(
							true, "");
					if (mtempHistoryList != null)
						mHistoryList = mtempHistoryList;
				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
				}
				return mDisplayList;
			}
			return mDisplayList;
		}

		/**
		 * Runs whether or not the fetch succeeded; it rebuilds, closes the refresh header and
		 * re-enables the Info button.
		 */
		protected void onPostExecute(List<HistoryElement> result) {
			loadDisplayList();
			loadListView();
			((PullToRefreshList) getListView()).onRefreshComplete();
			enableButtons();
			super.onPostExecute(result);
		}
	}

	
	/**
	 * Back is always consumed. In device mode it returns to history mode, sets mHppButtonFlag so
	 * resumeActivity keeps the H flags, and starts a new fetch. In history mode it finishes the
	 * screen. Any other flag value is swallowed with no action.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean bRet;
			// Cleared before finishing so the onPause that follows does not call finish again.
			FactoryClass.IsHomeFlag = false;
			// The order matters: mHppButtonFlag and mHistoryBackFlag must both be set before
			// resumeActivity reads them.
			if (FactoryClass.mHistoryBackFlag == 1) {
				FactoryClass.mHppButtonFlag = 1;
				FactoryClass.mHistoryBackFlag = 0;
				resumeActivity();
				bRet = true;
			} else if (FactoryClass.mHistoryBackFlag == 0) {
				finish();
				bRet = true;
			} else {
				bRet = true;
			}
			return bRet;

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * It acts on the Info button of the most recent initActivity.
	 */
	public void disableButtons() {

		mbtnInfo.setEnabled(false);
		mbtnInfo.setClickable(false);
	}

	/**
	 * Called after each completed load or refresh, and when message 1 is handled.
	 */
	public void enableButtons() {

		mbtnInfo.setEnabled(true);
		mbtnInfo.setClickable(true);
	}

	/**
	 * Maps an event or zone string to a localised string through one equals chain where the first
	 * match wins; unmatched input is returned unchanged. "Burglar Alarm" gives R.string.Burgular,
	 * while "Garage" comes back as "Garage". A null argument throws at the first equals.
	 */
	public CharSequence getLocalisedString(String mAlarmType) {
		if (mAlarmType.equals("Alarm")) {
			mAlarmType = getResources().getString(R.string.Alarm);
		} else if (mAlarmType.equals("Alarm ON Home")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		} else if (mAlarmType.equals("Alarm on Home")) {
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
		} else if ((mAlarmType.equals("Alert - Alarm Off"))) {
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		} else if (mAlarmType.equals("Alert - Alarm On")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		} else if (mAlarmType.equals("Fire Alarm Restore")) {
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		} else if ((mAlarmType.equals("Holdup Alarm"))) {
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
		} else if (mAlarmType.equals("Motion Detected")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		} else if (mAlarmType.equals("No Motion Detected")) {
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
		} else if (mAlarmType.equals("System Failure")) {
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
		} else if (mAlarmType.equals("Closed")) {
			mAlarmType = getResources().getString(R.string.Closed);
		} else if (mAlarmType.equals("Manual record")) {
			mAlarmType = getResources().getString(R.string.Manualrecord);
		} else if (mAlarmType.equals("Open")) {
			mAlarmType = getResources().getString(R.string.Open);
		} else if (mAlarmType.equals("Motion Capture")) {
			mAlarmType = getResources().getString(R.string.MotionCapture);
		} else if (mAlarmType.equals("Manual Capture")) {
			mAlarmType = getResources().getString(R.string.ManualCapture);
		} 
		
		else if (mAlarmType.equals("Burgular" ) || mAlarmType.equals("Burglar Alarm" ) 
				|| mAlarmType.equals("Burglar" ) || mAlarmType.equals("Burgular Alarm" ) ){
			// Four spellings share one resource, so any of them yields the same text.
			mAlarmType = getResources().getString(R.string.Burgular);

		}
		
		
		  else if (mAlarmType.equals("*A")) { mAlarmType =
		  getResources().getString(R.string.Alarm); } else if
		  (mAlarmType.equals("AH")) { mAlarmType =
		  getResources().getString(R.string.AlarmONHome); } else if
		  (mAlarmType.equals("AR")) { mAlarmType =
		  getResources().getString(R.string.PowerRestored); } else if
		  (mAlarmType.equals("AT")) { mAlarmType =
		  getResources().getString(R.string.PowerFailure); } else if
		  (mAlarmType.equals("BA")) { mAlarmType =
		  getResources().getString(R.string.Burgular); } else if
		  (mAlarmType.equals("BB")) { mAlarmType =
		  getResources().getString(R.string.ZoneBypass);} else if
		  (mAlarmType.equals("BC")) {
		  // Two-character codes in this part of the chain map onto the same resources as the
		  // spelled-out names above. "BC", like "Burglar Cancel", yields R.string.BurglarCancel.
		  mAlarmType=getResources().getString(R.string.BurglarCancel);
		  }else if(mAlarmType.equals("BD")){
		  mAlarmType=getResources().getString(R.string.Unlocked);
		  }else if(mAlarmType.equals("BE")){
		  mAlarmType=getResources().getString(R.string.Locked);
		  }else if(mAlarmType.equals("BR")){
		 mAlarmType=getResources().getString(R.string.BurglaryRestoral); }
		  else if (mAlarmType.equals("BT")) { mAlarmType =
		  getResources().getString(R.string.SignalBlockd); } else if
		  (mAlarmType.equals("BU")) { mAlarmType =
		  getResources().getString(R.string.BurglaryUnbypass); } else if
		  (mAlarmType.equals("BV")) { mAlarmType =
		  getResources().getString(R.string.BurglaryVerified); } else if
		  (mAlarmType.equals("BZ")) { mAlarmType =
		  getResources().getString
		  (R.string.CheckSensor);}else if(mAlarmType.equals("CB")){
		  mAlarmType=getResources().getString(R.string.AlarmON);}else if
		  (mAlarmType.equals("CD")) { mAlarmType =
		  getResources().getString(R.string.MotionDetectionOff);}else if
		  (mAlarmType.equals("CL")) { mAlarmType =
		  getResources().getString(R.string.AlarmON); } else if
		  (mAlarmType.equals("CO")) { mAlarmType =
		  getResources().getString(R.string.CO2Alarm);}else if
		  (mAlarmType.equals("CU")) { mAlarmType =
		  getResources().getString(R.string.CO2Restore); } else if
		  (mAlarmType.equals("DE")) { mAlarmType =
		  getResources().getString(R.string.AlertAlarmOff); } else if
		  (mAlarmType.equals("DG")) { mAlarmType =
		  getResources().getString(R.string.AlertAlarmArmed); } else if
		  (mAlarmType.equals("DN")) { mAlarmType =
		  getResources().getString
		  (R.string.Closed); } else if (mAlarmType.equals("DO")) {
		  mAlarmType = getResources().getString(R.string.Open); } else if
		  (mAlarmType.equals("EN")) { mAlarmType =
		  getResources().getString(R.string.ContactResponse); } else if
		  (mAlarmType.equals("FA")) { mAlarmType =
		  getResources().getString(R.string.FireAlarm); } else if
		  (mAlarmType.equals("FH")) { mAlarmType =
		  getResources().getString(R.string.FireAlarmRestore); } else if
		  (mAlarmType.equals("HA")) { mAlarmType =
		  getResources().getString(R.string.HoldupAlarm); } else if
		  (mAlarmType.equals("IF")) { mAlarmType =
		  getResources().getString(R.string.Interference); } else if
		  (mAlarmType.equals("IN")) { mAlarmType =
		  getResources().getString(R.string.InactivityAlarm); } else if
		  (mAlarmType.equals("IS")) { mAlarmType =
		  getResources().getString(R.string.MotionCapture); } else if
		  (mAlarmType.equals("IT")) { mAlarmType =
		  getResources().getString(R.string.ContactTest); } else if
		  (mAlarmType.equals("LB")) { mAlarmType =
		  getResources().getString(R.string.LocalProgram); } else if
		  (mAlarmType.equals("LR")) { mAlarmType =
		  getResources().getString(R.string.PhoneLineRestoral); } else if
		  (mAlarmType.equals("LS")) { mAlarmType =
		  getResources().getString(R.string.LocalProgramSuccess); } else if
		  (mAlarmType.equals("LT")) { mAlarmType =
		  getResources().getString(R.string.PhoneLineTrouble); } else if
		  (mAlarmType.equals("LX")) { mAlarmType =
		  getResources().getString(R.string.LocalProgrammingEnded); } else if
		  (mAlarmType.equals("MA")) { mAlarmType =
		  getResources().getString(R.string.MedicalAlarm); } else if
		  (mAlarmType.equals("MD")) { mAlarmType =
		  getResources().getString(R.string.MonitoringDisabled); } else if
		  (mAlarmType.equals("ME")) { mAlarmType =
		  getResources().getString(R.string.MotionDetected); } else if
		  (mAlarmType.equals("MN")) { mAlarmType =
		  getResources().getString(R.string.MotionNotDetected); } else if
		  (mAlarmType.equals("ND")) { mAlarmType =
		  getResources().getString(R.string.AlarmNotArmed); } else if
		  (mAlarmType.equals("NG")) { mAlarmType =
		  getResources().getString(R.string.AlarmNotDisarmed); } else if
		  (mAlarmType.equals("NI")) { mAlarmType =
		  getResources().getString(R.string.IntrfrnceStped); } else if
		  (mAlarmType.equals("OP")) { mAlarmType =
		  getResources().getString(R.string.AlarmOFF); } else if
		  (mAlarmType.equals("PA")) { mAlarmType =
		  getResources().getString(R.string.EmrgncyAlarm); } else if
		  (mAlarmType.equals("QA")) { mAlarmType =
		  getResources().getString(R.string.HlpAlarm); } else if
		  (mAlarmType.equals("RP")) { mAlarmType =
		  getResources().getString(R.string.AutomaticTest); } else if
		  (mAlarmType.equals("RX")) { mAlarmType =
		  getResources().getString(R.string.ManualTest); } else if
		  (mAlarmType.equals("SD")) { mAlarmType =
		  getResources().getString(R.string.MotionDetected); } else if
		  (mAlarmType.equals("SF")) { mAlarmType =
		  getResources().getString(R.string.SystemFailure); } else if
		  (mAlarmType.equals("SK")) { mAlarmType =
		  getResources().getString(R.string.SensrChkRstoral); } else if
		  (mAlarmType.equals("SN")) { mAlarmType =
		  getResources().getString(R.string.DeviceNotOpened); } else if
		  (mAlarmType.equals("SP")) { mAlarmType =
		  getResources().getString(R.string.SensrChkFlre); } else if
		  (mAlarmType.equals("TA")) { mAlarmType =
		  getResources().getString(R.string.PanelCaseOpen); } else if
		  (mAlarmType.equals("TN")) { mAlarmType =
		  getResources().getString(R.string.ThermostatOn); } else if
		  (mAlarmType.equals("TR")) { mAlarmType =
		  getResources().getString(R.string.PanelCaseClosed); } else if
		  (mAlarmType.equals("TS")) { mAlarmType =
		  getResources().getString(R.string.AutoTest); } else if
		  (mAlarmType.equals("TY")) { mAlarmType =
		  getResources().getString(R.string.TamperRestoral); } else if
		  (mAlarmType.equals("TZ")) { mAlarmType =
		  getResources().getString(R.string.Tamper); } else if
		  (mAlarmType.equals("UA")) { mAlarmType =
		  getResources().getString(R.string.TechnicalAlarm); } else if
		  (mAlarmType.equals("UR")) { mAlarmType =
		  getResources().getString(R.string.TechnicalRestoral); } else if
		  (mAlarmType.equals("WA")) { mAlarmType =
		  getResources().getString(R.string.WaterAlarm); } else if
		  (mAlarmType.equals("WR")) { mAlarmType =
		  getResources().getString(R.string.WaterRestoral); } else if
		  (mAlarmType.equals("XR")) { mAlarmType =
		  getResources().getString(R.string.SensorBateryOK); } else if
		  (mAlarmType.equals("XT")) { mAlarmType =
		  getResources().getString(R.string.SensorBateryChk); } else if
		  (mAlarmType.equals("YC")) { mAlarmType =
		  getResources().getString(R.string.CommunicationsFail); } else if
		  (mAlarmType.equals("YK")) { mAlarmType =
		  getResources().getString(R.string.CommunicationsRestoral); } else if
		  (mAlarmType.equals("YL")) { mAlarmType =
		  getResources().getString(R.string.BatteryCheck); } else if
		  (mAlarmType.equals("YR")) { mAlarmType =
		  getResources().getString(R.string.PanelBatryOK); } else if
		  (mAlarmType.equals("YT")) { mAlarmType =
		  getResources().getString(R.string.PanelBatryChk);} 
		 
		// Either a resource string from a matching branch or the original argument.
		return mAlarmType;
	}

}
