/*
 * Shows a newest-first history of alarm events in a pull-to-refresh list, and also a second mode
 * that lists alarm devices; the static FactoryClass.mHistoryBackFlag picks the mode, 0 for events
 * and 1 for devices. Loading runs on a plain thread, or on an AsyncTask when the user pulls to
 * refresh, and stores the fetched HistoryList in mHistoryList. It then reaches the main thread
 * through the mMessage handler, which rebuilds mDisplayList, creates a new adapter, enables the
 * buttons and hides the spinner. Two toggle buttons filter events by ServiceID "1" and "3" through
 * static FactoryClass flags, and other screens read and set these flags too, which steers
 * onResume, the back key and row clicks. Rows that have pictures open MediaPlayerView, and event
 * texts pass through getLocalisedString before display.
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
import android.view.View.OnClickListener;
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
 *
 * Functionality: Purpose of this screen is to display the list of all the
 * alarms that were triggered and triggered some events
 *
 */
public class MonitorHistoryScrn extends BaseListActivity {
	/**
	 * This activity, kept for toasts, typefaces and intents created inside anonymous listeners,
	 * where this would refer to the listener.
	 */
	Context mContext;
	FactoryClass mFactory;
	/**
	 * Last history returned by a fetch. It is replaced only when a fetch returns non-null, so a
	 * failed or empty fetch leaves the earlier data shown.
	 */
	HistoryList mHistoryList;
	/**
	 * Header and label views; initActivity fills some of them and the device-mode branch of
	 * resumeActivity fills the others.
	 */
	TextView mhistoryHeader, mEventHistory, mtvSelectMedia, mtvCameraChangeHdr, mtvShow;
	/**
	 * They hold the views from the most recent initActivity.
	 */
	Button mbtnSecurity, mbtnVideo, mbtnInfo;
	TextView mtvRefresh;
	/**
	 * mrvSpinnerLayout is the loading overlay; it stays visible from resumeActivity until message
	 * 0 finishes a rebuild or message 98 or 99 arrives.
	 */
	RelativeLayout mrlvButtons, mrvSpinnerLayout;
	/**
	 * Filtered and sorted view of mHistoryList that loadDisplayList rebuilds; the adapter draws
	 * from it by position and row clicks read it at position - 1.
	 */
	public List<HistoryElement> mDisplayList;
	HistoryAdaptor mHistoryAdaptor;
	AlarmDevices mAlarmDevices;
	Button mwhitecolor;
	/**
	 * Main-thread handler: 0 rebuilds the list from held data, 1 re-runs resumeActivity, 98 and 99
	 * hide the spinner and show an error toast.
	 */
	Handler mMessage;
	/**
	 * mResumeFlag starts at 0 and the first onResume sets it to 10, so only later resumes reload;
	 * mErrorFlag is set to 10 by a failed fetch and read once by the next message 0.
	 */
	int mResumeFlag, mErrorFlag = 0;
	String mEventSeq;
	/**
	 * Sent as the "Mode" extra to MediaPlayerView, both from event rows and from device rows.
	 */
	private static final int HISTORY_MODE = 1;

	/**
	 * requestWindowFeature must run before any content view is set, and resumeActivity sets one,
	 * so the order of the first three steps matters.
	 */
	@SuppressLint("NewApi")
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default uncaught exception handler, not only the handler for
		// this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		try {
			// Forces event mode so resumeActivity inflates the history layout instead of the
			// device layout.
			FactoryClass.mHistoryBackFlag = 0;
			mContext = this;

			// Must run before the refresh listener is attached, because getListView is cast to
			// PullToRefreshList and that list comes from the layout this call sets.
			resumeActivity();

			((PullToRefreshList) getListView()).setOnRefreshListener(new PullToRefreshList.OnRefreshListener() {

				// Called by the list when the user pulls down to refresh.
				public void onRefresh() {
					// Starts the refresh task only when a network is present; otherwise the
					// header is closed.
					if (isNetworkAvailable())
						new GetDataTask().execute();
					else
						((PullToRefreshList) getListView()).onRefreshComplete();
				}
			});
			// Created after resumeActivity has started the loader; the loader thread is only
			// started from a posted runnable, so this field is set before the thread sends
			// anything.
			mMessage = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(final Message msg) {

					if (msg.what == 0) {
						// A failed load sets mErrorFlag to 10, so the 0 sent after it leaves the
						// list and spinner as they are and sets the flag back.
						if (mErrorFlag == 0) {
							try {
								loadDisplayList();
								loadListView();
								enableButtons();
								mrvSpinnerLayout.setVisibility(View.GONE);
							} catch (Exception e) {
								// A failure while rebuilding, for example a null field in an
								// element, ends as the connectivity toast and the spinner is
								// hidden.
								mMessage.sendEmptyMessage(99);
							}
						} else
							mErrorFlag = 0;
					} else if (msg.what == 1) {
						// Rebuilds the whole screen for the current mode; in event mode this also
						// starts a new fetch.
						resumeActivity();
						enableButtons();
					} else if (msg.what == 98) {
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(getResources().getString(R.string.ReqstCantProcss), mContext);
					} else if (msg.what == 99) {
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
					}

					// Returning false lets the Handler run its own handleMessage as well; a plain
					// Handler does nothing there.
					return false;
				}
			});
		} catch (Exception e) {
			// Any failure during setup shows the same connectivity toast that message 99 shows.
			mrvSpinnerLayout.setVisibility(View.GONE);
			UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The screen finishes on pause whenever the shared IsHomeFlag is true; onResume sets it to
		// true and only onKeyDown clears it in this class.
		if (FactoryClass.IsHomeFlag) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Seeing the flag already true on resume means the screen should not stay; otherwise the
		// flag is claimed for this visit.
		if (FactoryClass.IsHomeFlag) {
			finish();
		} else {
			FactoryClass.IsHomeFlag = true;
			mFactory = FactoryClass.getInstance();
			if (mFactory == null) {
				finish();
			} else {
				// Exactly one case runs per resume. A return from the media viewer with a list
				// already built keeps that list. A return from help re-enables the info button
				// that its click disabled. A spinner flag of 10 is only cleared. Any other resume
				// may reload.
				if ((FactoryClass.mMediaFlag == 1) && (mDisplayList != null)) {
					FactoryClass.mMediaFlag = 0;
				} else if (FactoryClass.mHelpFlag == 1) {
					mbtnInfo.setEnabled(true);
					FactoryClass.mHelpFlag = 0;
				} else if (FactoryClass.mSpinnerFlag == 10) {
					FactoryClass.mSpinnerFlag = 0;
				} else {
					// The first resume right after onCreate only sets the flag, because onCreate
					// has already started a fetch. Later resumes reset the filters to security
					// only, unless mHppButtonFlag asks to keep them, redraw the buttons and post
					// 0.
					if (mResumeFlag == 10) {
						FactoryClass.mHistoryBackFlag = 0;
						if (FactoryClass.mHppButtonFlag == 0) {
							FactoryClass.mHCareFlag = 0;
							FactoryClass.mHSecurityFlag = 1;
							FactoryClass.mHVideoFlag = 0;
						} else {
							FactoryClass.mHppButtonFlag = 0;
						}

						loadButtonStates();
						// Message 0 only refilters the mHistoryList already held; it does not
						// fetch again.
						mMessage.sendEmptyMessage(0);
					} else {
						mResumeFlag = 10;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds mDisplayList from mHistoryList. When mHistoryList is null the list stays empty and
	 * the refresh view stays disabled. With both filter flags at 0 the result is also empty.
	 */
	protected void loadDisplayList() {
		try {
			mDisplayList = new ArrayList<HistoryElement>();
			// Disabled first and re-enabled below only when at least one event passes the filters.
			PullToRefreshList.disableRefreshView();
			if (mHistoryList != null) {
				if (mHistoryList.history.size() > 0) {

					// First pass adds security events (ServiceID "1") and the second adds video
					// events ("3"), each only while its flag is 1. A null ServiceID throws and is
					// caught below as message 99.
					for (int i = 0; i < mHistoryList.history.size(); i++) {
						if (FactoryClass.mHSecurityFlag == 1) {
							if (mHistoryList.history.get(i).ServiceID.equals("1")) {
								mDisplayList.add(mHistoryList.history.get(i));
							}

						}

					}
					for (int i = 0; i < mHistoryList.history.size(); i++) {

						if (FactoryClass.mHVideoFlag == 1) {
							if (mHistoryList.history.get(i).ServiceID.equals("3")) {
								mDisplayList.add(mHistoryList.history.get(i));
							}
						}
					}

					// Sorts newest first: object2's time is compared with object1's, so a later
					// object2 goes before object1. With object1 at 100 and object2 at 200 the
					// result is positive, so object2 is placed ahead.
					Collections.sort(mDisplayList, new Comparator<HistoryElement>() {
						public int compare(final HistoryElement object1, final HistoryElement object2) {
							return Long.compare(FactoryClass.extractTimeStamp(object2.EventDateTime), FactoryClass
									.extractTimeStamp(object1.EventDateTime));
						}
					});

				}
				// For example, 5 events that are all ServiceID "1", seen with only the video
				// filter on, give 0 rows and the refresh view stays disabled.
				if (mDisplayList != null) {
					if (mDisplayList.size() > 0) {
						PullToRefreshList.enableRefreshView();
					} else {
						PullToRefreshList.disableRefreshView();
					}
				} else {
					PullToRefreshList.disableRefreshView();
				}
			}
		} catch (Exception e) {
			// Failures post 99 instead of throwing; mDisplayList keeps whatever was added before
			// the failure.
			mMessage.sendEmptyMessage(99);
		}

	}

	/**
	 * Builds the screen for the current mode and resets two shared FactoryClass values each time
	 * it runs. Event mode inflates a fresh layout, so every view field is looked up again by
	 * initActivity.
	 */
	private void resumeActivity() {

		FactoryClass.ManualMainActivityAccess = 0;
		FactoryClass.WhichSubscriptionID = 0;
		mContext = this;

		// Filters go back to security only, video off, unless mHppButtonFlag is 1. The back key in
		// device mode sets that flag, so its choices survive, and the flag is cleared here after
		// one use.
		if (FactoryClass.mHistoryBackFlag == 0) {
			if (FactoryClass.mHppButtonFlag == 0) {
				FactoryClass.mHCareFlag = 0;
				FactoryClass.mHSecurityFlag = 1;
				FactoryClass.mHVideoFlag = 0;
			} else {
				FactoryClass.mHppButtonFlag = 0;
			}
			setContentView(R.layout.monitorhistoryscreen);
			mrvSpinnerLayout = (RelativeLayout) findViewById(R.id.LayoutSpinner);
			// Shown until the handler hides it after a rebuild or an error message.
			mrvSpinnerLayout.setVisibility(View.VISIBLE);
			// Must come before the fetch, because the handler's message 0 calls enableButtons on
			// the buttons found here.
			initActivity();
			loadHistoryList();
		}
		// Device mode needs mAlarmDevices already set. While it is null the adapter counts no
		// rows, so getView and loadCorrespondingMedia, which read it without a check, are not
		// reached.
		if (FactoryClass.mHistoryBackFlag == 1) {
			// Device mode shows the device selection layout, and its rows come from mAlarmDevices
			// through the same adapter class.
			setContentView(R.layout.pircameraselect);

			mtvCameraChangeHdr = (TextView) findViewById(R.id.cameraChangeHdr);
			mtvSelectMedia = (TextView) findViewById(R.id.tvSelectMedia);
			// The Bold and Light typefaces are loaded but only Regular is applied here.
			final Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
			final Typeface Light = UIControls.getTypeface(mContext, "fonts/ProximusLight.otf");
			final Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
			mtvCameraChangeHdr.setTypeface(Regular);
			mtvSelectMedia.setTypeface(Regular);

			// The new adapter counts device rows, because mHistoryBackFlag is 1 here.
			loadListView();

		}
	}

	/**
	 * Fetches the history off the main thread with getHistoryList(true, ""). It keeps the result
	 * only when it is non-null, then always posts message 0.
	 */
	private void loadHistoryList() {
		mFactory = FactoryClass.getInstance();
		// The fetch may block, so it runs on its own thread; mHistoryList is written from that
		// thread and read later on the main thread.
		final Thread loader = new Thread() {
			@Override
			public void run() {

				try {
					final HistoryList mtempHistoryList = mFactory.getHistoryList(true, "");
					if (mtempHistoryList != null) {
						mHistoryList = mtempHistoryList;
					}
				} catch (Exception e) {
					// Messages from one thread are handled in the order sent, so the toast from 99
					// is shown and then the 0 below only clears this flag without rebuilding.
					mErrorFlag = 10;
					mMessage.sendEmptyMessage(99);
				}

				// Sent after success, after a null result and after a failure alike; the handler's
				// mErrorFlag check tells these cases apart.
				mMessage.sendEmptyMessage(0);
			}
		};
		// Started from the message queue, so onCreate has made mMessage before it reports.
		new Handler().post(loader::start);

	}

	/**
	 * Looks up the event-mode views in the current layout, applies the typefaces and wires the
	 * click listeners. It leaves the filter buttons disabled until the first load completes.
	 */
	private void initActivity() {

		mbtnSecurity = (Button) findViewById(R.id.btnMycontrol);
		mbtnVideo = (Button) findViewById(R.id.btnmyView);
		mbtnInfo = (Button) findViewById(R.id.btnInfo);
		mhistoryHeader = (TextView) findViewById(R.id.historyHeader);
		mrlvButtons = (RelativeLayout) findViewById(R.id.rlvButtons);
		mEventHistory = (TextView) findViewById(R.id.tvEventHistory);
		mtvRefresh = (TextView) findViewById(R.id.txt_settings);
		final Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		final Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		mbtnSecurity.setTypeface(Regular);
		mbtnVideo.setTypeface(Regular);
		mbtnInfo.setTypeface(Regular);
		mEventHistory.setTypeface(Bold);
		mtvRefresh.setTypeface(Regular);

		// A tap starts a new background fetch with a toast; the view is disabled by disableButtons
		// until a load finishes.
		mtvRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				UIControls.showToast(getResources().getString(R.string.RefreshingList), mContext);
				loadHistoryList();
			}
		});
		// Re-enabled only by the handler's message 0 or by GetDataTask, so filters cannot be
		// toggled before data exists.
		disableButtons();

		// Setting mHelpFlag makes the next onResume re-enable this button; disabling it here
		// blocks a second tap while the help screen opens.
		mbtnInfo.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				FactoryClass.mHelpFlag = 1;
				mbtnInfo.setEnabled(false);
				final Intent intent = new Intent(mContext, HHistorySrn.class);
				startActivity(intent);
			}
		});

		// Draws the filter flags as set by resumeActivity or onResume.
		loadButtonStates();

		// Toggles the security filter between 0 and 1, redraws both buttons and posts 0. Message 0
		// refilters the held history with no network call.
		mbtnSecurity.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				try {
					if (FactoryClass.mHSecurityFlag == 1) {
						FactoryClass.mHSecurityFlag = 0;
					} else {
						FactoryClass.mHSecurityFlag = 1;
					}
					loadButtonStates();
					mMessage.sendEmptyMessage(0);
				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
				}

			}
		});

		// Same toggle for the video filter, which selects ServiceID "3" events.
		mbtnVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				try {
					if (FactoryClass.mHVideoFlag == 1) {
						FactoryClass.mHVideoFlag = 0;
					} else {
						FactoryClass.mHVideoFlag = 1;
					}
					loadButtonStates();
					mMessage.sendEmptyMessage(0);

				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
				}

			}

		});

	}

	/**
	 * Draws the two filter buttons from the shared flags. With security 1 and video 0 the security
	 * button gets left_round_blue with white text and the video button gets right_rounded_white
	 * with coloured text. With both at 1 the video button ends with right_round_blue, because the
	 * video check below runs after this branch.
	 */
	private void loadButtonStates() {
		try {
			// Defaults come first, because the security side has cases only for 0 and 1 and any
			// other value keeps these drawables.
			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_border_blue));
			mbtnVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_border_blue));

			if ((FactoryClass.mHSecurityFlag == 1) && (FactoryClass.mHVideoFlag == 1)) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_border_blue));
				mbtnSecurity.setTextColor(getResources().getColor(R.color.white));
				mbtnVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_border_blue));
				mbtnVideo.setTextColor(getResources().getColor(R.color.white));

			} else if (FactoryClass.mHSecurityFlag == 1) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_round_blue));
				mbtnSecurity.setTextColor(getResources().getColor(R.color.white));
			} else if (FactoryClass.mHSecurityFlag == 0) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_rounded_white));
				mbtnSecurity.setTextColor(getResources().getColor(R.color.proximuscolor));

			}

			if (FactoryClass.mHVideoFlag == 1) {
				mbtnVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_round_blue));
				mbtnVideo.setTextColor(getResources().getColor(R.color.white));
			} else {
				mbtnVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_rounded_white));
				mbtnVideo.setTextColor(getResources().getColor(R.color.proximuscolor));
			}

		} catch (Exception e) {
			mMessage.sendEmptyMessage(99);
		}
	}

	/**
	 * In event mode, row 0 is skipped and other rows map to mDisplayList[position - 1], so a tap
	 * on position 3 opens element 2. Only elements whose HasPictures is "true" react, and without
	 * camera permission they show a toast instead. Device mode passes the position unchanged.
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {

		try {
			if (FactoryClass.mHistoryBackFlag == 0) {
				if (position > 0) {
					if (mDisplayList.get(position - 1).HasPictures.equals("true")) {

						if (FactoryClass.mIsPermittedToViewCameras == true) {

							try {
								final Intent intent = new Intent(mContext, MediaPlayerView.class);
								// The viewer gets the list index, the mode and the element's
								// DeviceSeq and ImageNo under the same keys used for device rows.
								intent.putExtra("position", position - 1);
								intent.putExtra("Mode", HISTORY_MODE);
								intent.putExtra("DeviceSeq", mDisplayList.get(position - 1).DeviceSeq);
								intent.putExtra("ImageNo", mDisplayList.get(position - 1).ImageNo);
								startActivity(intent);

							} catch (Exception e) {
								Log.d("ListClick", e.getMessage());
							}
						} else {
							UIControls.showToast(getResources().getString(R.string.CannotPlayVideo), mContext);
						}
					}
				}
			} else if (FactoryClass.mHistoryBackFlag == 1) {
				loadCorrespondingMedia(position);
			}
		} catch (Exception e) {
			UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
		}
		// The base handling runs after ours, in every mode and even after a caught failure.
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Opens MediaPlayerView for device row position. DeviceSeq is filled from DeviceID and ImageNo
	 * from RecordedImageNo, so the viewer reads the same keys in both modes.
	 */
	private void loadCorrespondingMedia(final int position) {

		final Intent intent = new Intent(mContext, MediaPlayerView.class);

		intent.putExtra("position", position);
		intent.putExtra("Mode", HISTORY_MODE);
		intent.putExtra("DeviceSeq", mAlarmDevices.alarmDeviceListList.get(position).DeviceID);
		intent.putExtra("ImageNo", mAlarmDevices.alarmDeviceListList.get(position).RecordedImageNo);

		startActivity(intent);

	}

	/**
	 * Returns true when the ConnectivityManager reports an active network, and false when it
	 * reports none.
	 */
	private boolean isNetworkAvailable() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * A new adapter is set each time, so the list redraws from the current mDisplayList or device
	 * list and from the mode in force now.
	 */
	private void loadListView() {
		mHistoryAdaptor = new HistoryAdaptor(this);

		setListAdapter(mHistoryAdaptor);

	}

	/**
	 * Adapter that reads the outer activity's lists and the shared mode flag directly, so the data
	 * it draws is whatever those fields hold at draw time.
	 */
	public class HistoryAdaptor extends BaseAdapter {
		/**
		 * This is the Adapter for the Listview which accepts the Context
		 * of the parent activity.
		 *
		 */
		Context mContext;

		/**
		 * Keeps the given context in the adapter's own mContext, which hides the activity's field
		 * of the same name inside this class.
		 */
		public HistoryAdaptor(final Context context) {

			mContext = context;
		}

		@Override
		public int getCount() {

			int retval = 0;

			// Mode 0 counts filtered events, with 0 when the list is null or empty. Any other mode
			// counts alarm devices, with 0 while mAlarmDevices is null.
			if (FactoryClass.mHistoryBackFlag == 0) {

				if ((mDisplayList != null) && (mDisplayList.size() > 0)) {
					retval = mDisplayList.size();
				}

			} else {
				if (mAlarmDevices != null && mAlarmDevices.alarmDeviceListList != null)
					retval = mAlarmDevices.alarmDeviceListList.size();
			}
			return retval;
		}

		/**
		 * Rows are looked up by position in the outer lists, so item objects and ids are not used.
		 */
		@Override
		public Object getItem(final int position) {

			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		/**
		 * Inflates a new row on every call and does not reuse convertView.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			try {

				if (FactoryClass.mHistoryBackFlag == 0) {
					convertView = View.inflate(mContext, R.layout.historyraw, null);

					final TextView mtxtAlarmZone = (TextView) convertView.findViewById(R.id.txtHistoryPos);
					final TextView mtxtDescrption = (TextView) convertView.findViewById(R.id.txtHistoryAlamType);
					final TextView mtxtDateNTime = (TextView) convertView.findViewById(R.id.txtHistoryTime);
					final TextView mtvVideo = (TextView) convertView.findViewById(R.id.txtHistoryVideo);
					final TextView mtvRightArrow = (TextView) convertView.findViewById(R.id.tvNextImage);

					final Typeface Bold = UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
					final Typeface Light = UIControls.getTypeface(mContext, "fonts/ProximusLight.otf");
					final Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");

					mtxtAlarmZone.setTypeface(Bold);
					mtxtDescrption.setTypeface(Regular);
					mtxtDateNTime.setTypeface(Light);
					mtvVideo.setTypeface(Regular);

					// The raw user description replaces the zone only when the zone is "No
					// Location", the type is not "Auto Test", and the user text is neither the
					// string "null" nor empty. For example, zone "No Location", type "Alarm" and
					// user text "Front" shows "Front"; any other zone is shown localised.
					if ((mDisplayList.get(position).AlarmZoneDescription.equals("No Location")
							&& (!mDisplayList.get(position).SiaDescription.equals("Auto Test") && (!mDisplayList
									.get(position).AlarmUserDescription.equals("null") && !mDisplayList.get(position).AlarmUserDescription
									.equals(""))))) {

						mtxtAlarmZone.setText(mDisplayList.get(position).AlarmUserDescription);

					} else {

						mtxtAlarmZone.setText(getLocalisedString(mDisplayList.get(position).AlarmZoneDescription));
					}
					mtxtDescrption.setText(getLocalisedString(mDisplayList.get(position).SiaDescription));

					// Builds text such as "<date> at <time>", with "at" taken from resources; both
					// parts come from the same EventDateTime through FactoryClass helpers.
					mtxtDateNTime.setText(FactoryClass.getdateFromTS(mDisplayList.get(position).EventDateTime) + " "
							+ getResources().getString(R.string.at) + " "
							+ FactoryClass.getTimefromStamp(mDisplayList.get(position).EventDateTime));

					// The video label and arrow follow the same two conditions that make a row
					// clickable in onListItemClick.
					if (FactoryClass.mIsPermittedToViewCameras == true) {
						if (mDisplayList.get(position).HasPictures.equals("true")) {
							mtvVideo.setVisibility(View.VISIBLE);
							mtvRightArrow.setVisibility(View.VISIBLE);
						} else {
							mtvVideo.setVisibility(View.GONE);
							mtvRightArrow.setVisibility(View.GONE);
						}
					} else {
						mtvVideo.setVisibility(View.GONE);
						mtvRightArrow.setVisibility(View.GONE);
					}

				} else if (FactoryClass.mHistoryBackFlag == 1) {

					// Device rows show only each device's DevicePosition.
					convertView = View.inflate(mContext, R.layout.pirchangeraw, null);
					final TextView tvcameraName = (TextView) convertView.findViewById(R.id.txtPropertyName);

					final Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
					tvcameraName.setTypeface(Regular);

					tvcameraName.setText(mAlarmDevices.alarmDeviceListList.get(position).DevicePosition);

				}
			} catch (Exception e) {
				// On failure a toast is shown and the method returns whatever convertView holds at
				// that point.
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);

			}

			return convertView;
		}
	}

	/**
	 * Back consumes the key in both modes and clears IsHomeFlag. From device mode it keeps the
	 * filters through mHppButtonFlag and rebuilds event mode, which starts a new fetch; from event
	 * mode it finishes the screen.
	 */
	@Override
	public boolean onKeyDown(final int keycode, final KeyEvent event) {

		if (keycode == KeyEvent.KEYCODE_BACK) {
			FactoryClass.IsHomeFlag = false;
			if (FactoryClass.mHistoryBackFlag == 1) {
				FactoryClass.mHppButtonFlag = 1;
				FactoryClass.mHistoryBackFlag = 0;
				resumeActivity();
			}

			else if (FactoryClass.mHistoryBackFlag == 0) {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keycode, event);
		}
	}

	/**
	 * Filter buttons are disabled and made unclickable. The info button is only made unclickable
	 * and stays enabled, and the refresh text is disabled.
	 */
	public void disableButtons() {

		mbtnSecurity.setEnabled(false);
		mbtnVideo.setEnabled(false);

		mbtnSecurity.setClickable(false);
		mbtnVideo.setClickable(false);

		mbtnInfo.setClickable(false);
		mtvRefresh.setEnabled(false);

	}

	/**
	 * Reverses each change made by disableButtons, button by button.
	 */
	public void enableButtons() {

		mbtnSecurity.setEnabled(true);
		mbtnVideo.setEnabled(true);

		mbtnSecurity.setClickable(true);
		mbtnVideo.setClickable(true);

		mbtnInfo.setClickable(true);
		mtvRefresh.setEnabled(true);
	}

	// This function either returns original OR
	// returns localised identity of AlarmType for
	// showing in TextView.
	public CharSequence getLocalisedString(String mAlarmType) {

		// Each test compares the whole string exactly, in order, and the first match decides the
		// result. "Tamper" maps to R.string.Tamper, while "Tamper Restoral" only matches its own
		// test. Text that matches no test is returned unchanged, and null input throws.
		if (mAlarmType.equals("Alarm"))
			mAlarmType = getResources().getString(R.string.Alarm);

		else if (mAlarmType.equals("Alarm ON Home"))
			mAlarmType = getResources().getString(R.string.AlarmONHome);

		else if (mAlarmType.equals("Alarm on Home"))
			mAlarmType = getResources().getString(R.string.AlarmONHome);

		else if (mAlarmType.equals("Bypass"))
			mAlarmType = getResources().getString(R.string.ZoneBypass);

		else if (mAlarmType.equals("Unlocked"))
			mAlarmType = getResources().getString(R.string.Unlocked);

		else if (mAlarmType.equals("Locked"))
			mAlarmType = getResources().getString(R.string.Locked);

		else if (mAlarmType.equals("Burglary Restoral"))
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);

		else if (mAlarmType.equals("Burglary Unbypass")) {

			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
		}

		else if (mAlarmType.equals("Burglary Verified"))
			mAlarmType = getResources().getString(R.string.BurglaryVerified);

		else if (mAlarmType.equals("Check Sensor"))
			mAlarmType = getResources().getString(R.string.CheckSensor);

		else if (mAlarmType.equals("Camera Disabled"))
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);

		else if (mAlarmType.equals("CO2 Alarm"))
			mAlarmType = getResources().getString(R.string.CO2Alarm);

		else if (mAlarmType.equals("CO2 Restore"))
			mAlarmType = getResources().getString(R.string.CO2Restore);

		else if (mAlarmType.equals("Alert - Alarm Off"))
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);

		else if (mAlarmType.equals("Alert - Alarm On"))
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);

		else if (mAlarmType.equals("Fire Alarm Restore"))
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);

		else if (mAlarmType.equals("Holdup Alarm"))
			mAlarmType = getResources().getString(R.string.HoldupAlarm);

		else if (mAlarmType.equals("Inactivity Alarm"))
			mAlarmType = getResources().getString(R.string.InactivityAlarm);

		else if (mAlarmType.equals("Motion Detected"))
			mAlarmType = getResources().getString(R.string.MotionDetected);

		else if (mAlarmType.equals("Local Program")) {
			mAlarmType = getResources().getString(R.string.LocalProgram);
		}

		else if (mAlarmType.equals("Phone Line Restoral")) {

			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);

		} else if (mAlarmType.equals("Local Program Success")) {
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		}

		else if (mAlarmType.equals("Phone Line Trouble"))
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		else if (mAlarmType.equals("Local Programming Ended"))
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);

		else if (mAlarmType.equals("Monitoring Disabled"))
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);

		else if (mAlarmType.equals("Motion Detected"))
			mAlarmType = getResources().getString(R.string.MotionDetected);

		else if (mAlarmType.equals("No Motion Detected"))
			mAlarmType = getResources().getString(R.string.MotionNotDetected);

		else if (mAlarmType.equals("Alarm Not On"))
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);

		else if (mAlarmType.equals("Alarm Not Off")) {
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
		}

		else if (mAlarmType.equals("System Failure")) {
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
		}

		else if (mAlarmType.equals("Closed")) {
			mAlarmType = getResources().getString(R.string.Closed);
		} else if (mAlarmType.equals("Manual record")) {
			mAlarmType = getResources().getString(R.string.Manualrecord);
		} else if (mAlarmType.equals("Open")) {
			mAlarmType = getResources().getString(R.string.Open);
		}

		else if (mAlarmType.equals("Motion Capture")) {
			mAlarmType = getResources().getString(R.string.MotionCapture);
		}

		else if (mAlarmType.equals("Manual Capture")) {
			mAlarmType = getResources().getString(R.string.ManualCapture);
		} else if (mAlarmType.equals("Burgular") || mAlarmType.equals("Burglar Alarm") || mAlarmType.equals("Burglar")
				|| mAlarmType.equals("Burgular Alarm")) {

			mAlarmType = getResources().getString(R.string.Burgular);

		} else if (mAlarmType.equals("*A")) {
			mAlarmType = getResources().getString(R.string.Alarm);
		} else if (mAlarmType.equals("AH")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		} else if (mAlarmType.equals("AR")) {
			mAlarmType = getResources().getString(R.string.PowerRestored);
		} else if (mAlarmType.equals("AT")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		} else if (mAlarmType.equals("BA")) {
			mAlarmType = getResources().getString(R.string.Burgular);
		} else if (mAlarmType.equals("BB")) {
			mAlarmType = getResources().getString(R.string.ZoneBypass);
		} else if (mAlarmType.equals("BC")) {
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		} else if (mAlarmType.equals("BD")) {
			mAlarmType = getResources().getString(R.string.Unlocked);
		} else if (mAlarmType.equals("BE")) {
			mAlarmType = getResources().getString(R.string.Locked);
		} else if (mAlarmType.equals("BR")) {
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);
		} else if (mAlarmType.equals("BT")) {
			mAlarmType = getResources().getString(R.string.SignalBlockd);
		} else if (mAlarmType.equals("BU")) {
			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
		} else if (mAlarmType.equals("BV")) {
			mAlarmType = getResources().getString(R.string.BurglaryVerified);
		} else if (mAlarmType.equals("BZ")) {
			mAlarmType = getResources().getString(R.string.CheckSensor);
		} else if (mAlarmType.equals("CB")) {
			mAlarmType = getResources().getString(R.string.AlarmON);
		} else if (mAlarmType.equals("CD")) {
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);
		} else if (mAlarmType.equals("CL")) {
			mAlarmType = getResources().getString(R.string.AlarmON);
		} else if (mAlarmType.equals("CO")) {
			mAlarmType = getResources().getString(R.string.CO2Alarm);
		} else if (mAlarmType.equals("CU")) {
			mAlarmType = getResources().getString(R.string.CO2Restore);
		} else if (mAlarmType.equals("DE")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		} else if (mAlarmType.equals("DG")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		} else if (mAlarmType.equals("DN")) {
			mAlarmType = getResources().getString(R.string.Closed);
		} else if (mAlarmType.equals("DO")) {
			mAlarmType = getResources().getString(R.string.Open);
		} else if (mAlarmType.equals("EN")) {
			mAlarmType = getResources().getString(R.string.ContactResponse);
		} else if (mAlarmType.equals("FA")) {
			mAlarmType = getResources().getString(R.string.FireAlarm);
		} else if (mAlarmType.equals("FH")) {
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		} else if (mAlarmType.equals("HA")) {
			mAlarmType = getResources().getString(R.string.HoldupAlarm);
		} else if (mAlarmType.equals("IF")) {
			mAlarmType = getResources().getString(R.string.Interference);
		} else if (mAlarmType.equals("IN")) {
			mAlarmType = getResources().getString(R.string.InactivityAlarm);
		} else if (mAlarmType.equals("IS")) {
			mAlarmType = getResources().getString(R.string.MotionCapture);
		} else if (mAlarmType.equals("IT")) {
			mAlarmType = getResources().getString(R.string.ContactTest);
		} else if (mAlarmType.equals("LB")) {
			mAlarmType = getResources().getString(R.string.LocalProgram);
		} else if (mAlarmType.equals("LR")) {
			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
		} else if (mAlarmType.equals("LS")) {
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		} else if (mAlarmType.equals("LT")) {
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		} else if (mAlarmType.equals("LX")) {
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
		} else if (mAlarmType.equals("MA")) {
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		} else if (mAlarmType.equals("MD")) {
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);
		} else if (mAlarmType.equals("ME")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		} else if (mAlarmType.equals("MN")) {
			mAlarmType = getResources().getString(R.string.MotionNotDetected);
		} else if (mAlarmType.equals("ND")) {
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);
		} else if (mAlarmType.equals("NG")) {
			mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
		} else if (mAlarmType.equals("NI")) {
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);
		} else if (mAlarmType.equals("OP")) {
			mAlarmType = getResources().getString(R.string.AlarmOFF);
		} else if (mAlarmType.equals("PA")) {
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
		} else if (mAlarmType.equals("QA")) {
			mAlarmType = getResources().getString(R.string.HlpAlarm);
		} else if (mAlarmType.equals("RP")) {
			mAlarmType = getResources().getString(R.string.AutomaticTest);
		} else if (mAlarmType.equals("RX")) {
			mAlarmType = getResources().getString(R.string.ManualTest);
		} else if (mAlarmType.equals("SD")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		} else if (mAlarmType.equals("SF")) {
			mAlarmType = getResources().getString(R.string.SystemFailure);
		} else if (mAlarmType.equals("SK")) {
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);
		} else if (mAlarmType.equals("SN")) {
			mAlarmType = getResources().getString(R.string.DeviceNotOpened);
		} else if (mAlarmType.equals("SP")) {
			mAlarmType = getResources().getString(R.string.SensrChkFlre);
		} else if (mAlarmType.equals("TA")) {
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		} else if (mAlarmType.equals("TN")) {
			mAlarmType = getResources().getString(R.string.ThermostatOn);
		} else if (mAlarmType.equals("TR")) {
			mAlarmType = getResources().getString(R.string.PanelCaseClosed);
		} else if (mAlarmType.equals("TS")) {
			mAlarmType = getResources().getString(R.string.AutoTest);
		} else if (mAlarmType.equals("TY")) {
			mAlarmType = getResources().getString(R.string.TamperRestoral);
		} else if (mAlarmType.equals("TZ")) {
			mAlarmType = getResources().getString(R.string.Tamper);
		} else if (mAlarmType.equals("UA")) {
			mAlarmType = getResources().getString(R.string.TechnicalAlarm);
		} else if (mAlarmType.equals("UR")) {
			mAlarmType = getResources().getString(R.string.TechnicalRestoral);
		} else if (mAlarmType.equals("WA")) {
			mAlarmType = getResources().getString(R.string.WaterAlarm);
		} else if (mAlarmType.equals("WR")) {
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		} else if (mAlarmType.equals("XR")) {
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		} else if (mAlarmType.equals("XT")) {
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		} else if (mAlarmType.equals("YC")) {
			mAlarmType = getResources().getString(R.string.CommunicationsFail);
		} else if (mAlarmType.equals("YK")) {
			mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
		} else if (mAlarmType.equals("YL")) {
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		} else if (mAlarmType.equals("YR")) {
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		} else if (mAlarmType.equals("YT")) {
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		}

		// Holds either the resource text or the original input unchanged.
		return mAlarmType;
	}

	/**
	 * Background refresh started by a pull on the list. It fetches the history again, and
	 * onPostExecute then rebuilds the list and closes the refresh header on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<HistoryElement>> {

		@Override
		protected List<HistoryElement> doInBackground(final Void... params) {
			// The network is checked again here, because it may have dropped since onRefresh
			// checked it; without a network no fetch is tried.
			if (isNetworkAvailable()) {
				try {
					// Reset before the fetch, as resumeActivity also does, so getHistoryList runs
					// with this shared value at 0.
					FactoryClass.WhichSubscriptionID = 0;
					final HistoryList mtempHistoryList = mFactory.getHistoryList(true, "");
					if (mtempHistoryList != null) {
						mHistoryList = mtempHistoryList;
					}
				} catch (Exception e) {
					// After a failure onPostExecute still runs and rebuilds from the earlier
					// mHistoryList.
					mMessage.sendEmptyMessage(99);
				}
				return mDisplayList;
			} else
				return mDisplayList;
		}

		@Override
		protected void onPostExecute(final List<HistoryElement> result) {

			// Rebuilds from mHistoryList rather than from result, so the returned list only
			// reaches super.onPostExecute.
			loadDisplayList();
			loadListView();
			// Call onRefreshComplete when the list has been refreshed.
			((PullToRefreshList) getListView()).onRefreshComplete();
			// The spinner is not touched here, since a pull to refresh does not show it.
			enableButtons();

			super.onPostExecute(result);
		}
	}

}
