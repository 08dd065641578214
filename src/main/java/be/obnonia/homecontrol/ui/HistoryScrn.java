/*
 * Shows the home-control event history as a pull-to-refresh list that can be filtered by three
 * service buttons, and also serves as a camera-selection list. A background fetch fills
 * mHistoryList, and the UI-thread handler mMessage reacts to numeric codes (0 to rebuild, 98 and
 * 99 to show an error toast). loadDisplayList then filters and sorts that data into mDisplayList,
 * which HistoryAdaptor reads row by row. Static FactoryClass flags carry state across calls and
 * screens: the filter toggles, which layout is active (mHistoryBackFlag) and whether to finish on
 * pause or resume (IsHomeFlag). resumeActivity picks the layout, and it must run before any method
 * that touches the buttons or views it looks up.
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
 * One activity instance switches between two layouts; the static mHistoryBackFlag tells every
 * method which one is on screen.
 */
@SuppressLint("NewApi")
public class HistoryScrn extends BaseListActivity {
	/**
	 * Set to this activity by resumeActivity; toasts, intents and the adapter use it.
	 */
	Context mContext;
	/**
	 * The filtered, newest-first subset of mHistoryList that history rows and item clicks index
	 * into; it is rebuilt by loadDisplayList on every filter change or fetch.
	 */
	public List<HistoryElement> mDisplayList;
	/**
	 * mResumeFlag becomes 10 after the first onResume so later resumes rebuild the list.
	 * mErrorFlag is 10 from a failed background fetch until the next message 0 resets it.
	 */
	int mResumeFlag, mErrorFlag = 0;
	RelativeLayout mrvSpinnerLayout, mrlvButtons;
	/**
	 * Source of the rows in camera-select mode; the adapter treats it as empty while it or its
	 * list is null.
	 */
	AlarmDevices mAlarmDevices;
	/**
	 * Created in onCreate on the UI thread, so the worker thread and the AsyncTask can post codes
	 * 0, 98 and 99 to it and have them handled on the UI thread.
	 */
	Handler mMessage;
	Button mbtnSecurity, mbtnVideo, mbtnCare, mbtnInfo;
	TextView mhistoryHeader, mEventHistory, mtvCameraChangeHdr, mtvSelectMedia,mtvSettings;
	String mEventSeq;
	/**
	 * Last successful fetch result; a fetch that returns null leaves the previous list in place.
	 */
	HistoryList mHistoryList;
	HistoryAdaptor mHistoryAdaptor;
	TextView mtvShow;
	/**
	 * Obtained again in onResume and loadHistoryList; GetDataTask relies on one of them having set
	 * it.
	 */
	FactoryClass mFactory;
	/**
	 * Sent as the "Mode" extra so MediaPlayerView is started in history mode by both click paths.
	 */
	private static final int HISTORY_MODE = 1;

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, and resumeActivity
		// below calls setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Replaces the JVM-wide default handler, so uncaught exceptions on any thread, including
		// the fetch thread, reach ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				HistoryScrn.this));
		try {
			// Zero makes resumeActivity build the history layout, start the first fetch and reset
			// the filters to security only, unless mHppButtonFlag is set.
			FactoryClass.mHistoryBackFlag = 0;
			resumeActivity();

			// The cast requires the list view in historyscreen to be a PullToRefreshList.
			PullToRefreshList pullToRefreshListView = (PullToRefreshList) getListView();

			// Set a listener to be invoked when the list should be refreshed.
			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshList.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// Without a network, no fetch task is started and the header is closed.
							if (isNetworkAvailable()) {

								// A fresh task each time, since an AsyncTask instance can be
								// executed only once.
								new GetDataTask().execute();
							} else
								((PullToRefreshList) getListView()).onRefreshComplete();
						}
					});

			// The callback runs on the UI thread in the order messages were sent, which lets a 99
			// sent by a failed fetch be handled before the 0 that follows it.
			mMessage = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 0) {
						// The 0 that follows a failed fetch is ignored: loadHistoryList sets
						// mErrorFlag to 10 when a fetch throws, and that 0 sets it back.
						if (mErrorFlag == 0) {
							// A successful fetch or a filter change ends here: filter and sort,
							// attach a new adapter, re-enable the buttons disabled by
							// initActivity, and hide the spinner.
							try {
								loadDisplayList();
								loadListView();
								enableButtons();
								mrvSpinnerLayout
										.setVisibility(RelativeLayout.GONE);

							} catch (Exception ex) {
								// Any exception while rebuilding is reported as a connectivity
								// failure instead of crashing the handler.
								mMessage.sendEmptyMessage(99);
							}

						} else
							mErrorFlag = 0;

					} else if (msg.what == 1) {
						// Rebuilds whichever layout mHistoryBackFlag selects; in history mode this
						// also refetches the data.
						resumeActivity();
						enableButtons();
					} else if (msg.what == 98) {
						// Code 98 ends the spinner with the "request can't be processed" message,
						// while 99 below shows a connectivity failure.
						mrvSpinnerLayout.setVisibility(RelativeLayout.GONE);
						UIControls.showToast(getResources().getString(
								R.string.ReqstCantProcss), mContext);
					} else if (msg.what == 99) {
						mrvSpinnerLayout.setVisibility(RelativeLayout.GONE);
						UIControls.showToast(
								getResources().getString(
										R.string.ConnectivityFailed), mContext);
					}
					// Returning false lets the Handler also run its own handleMessage, which is
					// empty for a plain Handler.
					return false;
				}
			});

		} catch (Exception ex) {
			// Reached if setup fails after resumeActivity has found the spinner layout.
			mrvSpinnerLayout.setVisibility(RelativeLayout.GONE);
			UIControls.showToast(
					getResources().getString(R.string.ConnectivityFailed),
					mContext);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// IsHomeFlag is set by onResume and cleared only on Back, so any other pause while the
		// flag is still set closes this screen.
		if (FactoryClass.IsHomeFlag)
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Coming back with IsHomeFlag already set closes the screen. Otherwise the flag is raised
		// now so the next pause or resume can finish it.
		if (FactoryClass.IsHomeFlag) {
			finish();
		} else {
			FactoryClass.IsHomeFlag = true;
			mFactory = FactoryClass.getInstance();
			// Without the FactoryClass singleton, no fetch can be made.
			if (mFactory == null) {

				finish();
			} else {
				// Each branch clears the flag that another screen left behind. Returning from
				// media playback with a list already built leaves everything as it is.
				if (FactoryClass.mMediaFlag == 1 && mDisplayList != null) {
					FactoryClass.mMediaFlag = 0;
				} else if (FactoryClass.mHelpFlag == 1) {
					// Undoes the disabling done by the info button's click before it opened the
					// help screen.
					mbtnInfo.setEnabled(true);
					FactoryClass.mHelpFlag = 0;
				} else if (FactoryClass.mSpinnerFlag == 10) {
					FactoryClass.mSpinnerFlag = 0;
				} else {
					// Later resumes reset the filters to security only, or keep them when
					// mHppButtonFlag is set, and rebuild from the cached mHistoryList without a
					// new fetch.
					if (mResumeFlag == 10) {
						FactoryClass.mHistoryBackFlag = 0;
						if (FactoryClass.mHppButtonFlag == 0) {
							FactoryClass.mHCareFlag = 0;
							FactoryClass.mHSecurityFlag = 1;
							FactoryClass.mHVideoFlag = 0;
						} else
							FactoryClass.mHppButtonFlag = 0;

						loadButtonStates();
						// If mErrorFlag is still 10, this 0 only clears it and the list is not
						// rebuilt.
						mMessage.sendEmptyMessage(0);

					} else {
						mResumeFlag = 10;// This is to skip the onresume when
											// the application is
											// opened
					}
				}
			}
		}

	}

	/**
	 * Builds mDisplayList from the cached history using the three static filter flags, sorts it
	 * newest first, and turns pull-to-refresh on only when there is something to show.
	 */
	protected void loadDisplayList() {
		try {
			mDisplayList = new ArrayList<HistoryElement>();
			// Disabled first, so a null mHistoryList or a failed build leaves refresh off.
			PullToRefreshList.disableRefreshView();
			if (mHistoryList != null) {
				if (mHistoryList.history.size() > 0) {
					for (int i = 0; i < mHistoryList.history.size(); i++) {
						// Security admits ServiceID "1". Care admits ServiceID "9", plus ServiceID
						// "1" entries of type "OP" or "CL" when security is off, so the same entry
						// is never added twice. Example: security off, care on, entries {1,"OP"},
						// {1,"BA"}, {9,…} gives the OP entry and the 9 entry only.
						if ((FactoryClass.mHSecurityFlag == 1)
								&& mHistoryList.history.get(i).ServiceID
										.equals("1")) {
							mDisplayList.add(mHistoryList.history.get(i));
						}
						if ((FactoryClass.mHCareFlag == 1)) {
							if (mHistoryList.history.get(i).ServiceID
									.equals("9")) {
								mDisplayList.add(mHistoryList.history.get(i));
							} else if (mHistoryList.history.get(i).ServiceID
									.equals("1")
									&& (FactoryClass.mHSecurityFlag == 0)
									&& (mHistoryList.history.get(i).AlamType
											.equals("OP") || mHistoryList.history
											.get(i).AlamType.equals("CL"))) {

								mDisplayList.add(mHistoryList.history.get(i));
							}
						}
					}
					// Video entries with ServiceID "3" are appended in a second pass.
					// Collections.sort is stable, so at equal timestamps they stay after security
					// and care entries.
					for (int i = 0; i < mHistoryList.history.size(); i++) {
						if ((FactoryClass.mHVideoFlag == 1)
								&& mHistoryList.history.get(i).ServiceID
										.equals("3")) {
							mDisplayList.add(mHistoryList.history.get(i));
						}
					}

					// Newest events first
					Collections.sort(mDisplayList,
							new Comparator<HistoryElement>() {
								// The arguments are swapped to sort in descending order. For
								// stamps 100 and 200, compare(e100, e200) = Long.compare(200, 100)
								// > 0, so the 200 entry comes first.
								public int compare(HistoryElement object1,
										HistoryElement object2) {
									return Long.compare(FactoryClass
											.extractTimeStamp(object2.EventDateTime), FactoryClass
											.extractTimeStamp(object1.EventDateTime));
								}
							});
				}
				// With no filter on, the list is empty and refresh stays off.
				if (mDisplayList != null) {
					if (mDisplayList.size() > 0)
						PullToRefreshList.enableRefreshView();
					else {
						PullToRefreshList.disableRefreshView();
					}
				} else
					PullToRefreshList.disableRefreshView();

			}
		} catch (Exception ex) {
			mMessage.sendEmptyMessage(99);
		}
	}

	/**
	 * Chooses and builds the layout named by mHistoryBackFlag. Looked-up views are only valid
	 * after setContentView, so the buttons must be re-found whenever the history layout is
	 * rebuilt.
	 */
	private void resumeActivity() {
		// Both shared values are reset to 0 each time this screen builds its layout.
		FactoryClass.ManualMainActivityAccess = 0;
		FactoryClass.WhichSubscriptionID = 0;
		mContext = this;

		if (FactoryClass.mHistoryBackFlag == 0) {
			// mHppButtonFlag is a one-shot request to keep the current filters; it is consumed
			// here.
			if (FactoryClass.mHppButtonFlag == 0) {
				FactoryClass.mHCareFlag = 0;
				FactoryClass.mHSecurityFlag = 1;
				FactoryClass.mHVideoFlag = 0;
			} else {
				FactoryClass.mHppButtonFlag = 0;
			}
			setContentView(R.layout.historyscreen);
			mrvSpinnerLayout = (RelativeLayout) findViewById(R.id.LayoutSpinner);
			mrvSpinnerLayout.setVisibility(RelativeLayout.VISIBLE);
			initActivity();
			// A full refetch each time the history layout is built; the spinner stays up until the
			// handler gets code 0 or 99.
			loadHistoryList();

		}
		// Camera-select mode shows mAlarmDevices rows through the same adapter, and no fetch is
		// started.
		if (FactoryClass.mHistoryBackFlag == 1) {
			setContentView(R.layout.pircameraselect);
			mtvCameraChangeHdr = (TextView) findViewById(R.id.cameraChangeHdr);
			mtvSelectMedia = (TextView) findViewById(R.id.tvSelectMedia);
			loadListView();
		}
	}

	/**
	 * Fetches the history on a plain worker thread. It updates mHistoryList only on a non-null
	 * result and always finishes by sending 0.
	 */
	private void loadHistoryList() {
		mFactory = FactoryClass.getInstance();
		Thread loader = new Thread() {
			public void run() {
				try {
					HistoryList mtempHistoryList = mFactory
							.getHistoryList(true, "");
					if (mtempHistoryList != null) {
						mHistoryList = mtempHistoryList;
					}
				} catch (Exception ex) {
					// Marks the failure so that the 0 sent next clears the flag instead of
					// rebuilding the list; 99 shows the toast.
					mErrorFlag = 10;
					mMessage.sendEmptyMessage(99);
				}
				// Sent after both success and failure, so the handler always hears from the fetch.
				mMessage.sendEmptyMessage(0);
			}
		};
		// Started from the message queue, so onCreate has made mMessage before it reports.
		new Handler().post(loader::start);
	}

	/**
	 * Must follow setContentView(R.layout.historyscreen), because it binds views from that layout
	 * and attaches all the click listeners.
	 */
	private void initActivity() {
		mbtnSecurity = (Button) findViewById(R.id.btnMycontrol);
		mbtnVideo = (Button) findViewById(R.id.btnmyView);
		mbtnCare = (Button) findViewById(R.id.btnCare);
		mbtnInfo = (Button) findViewById(R.id.btnInfo);
		mhistoryHeader = (TextView) findViewById(R.id.historyHeader);
		mrlvButtons = (RelativeLayout)findViewById(R.id.rlvButtons);
		mEventHistory = (TextView) findViewById(R.id.tvEventHistory);
		mtvSettings = (TextView)findViewById(R.id.txt_settings);
		// The returned bold typeface is not used here; only the regular one is applied.
		UIControls.getTypeface(mContext, "fonts/ProximusBold.otf");
		Typeface Regular = UIControls.getTypeface(mContext,
				"fonts/ProximusRegular.otf");
		mbtnSecurity.setTypeface(Regular);
		mbtnVideo.setTypeface(Regular);
		mbtnCare.setTypeface(Regular);
		mbtnInfo.setTypeface(Regular);
		mbtnSecurity.setTypeface(Regular);
		mhistoryHeader.setTypeface(Regular);
		mEventHistory.setTypeface(Regular);
		if (mtvShow != null)
			mtvShow.setTypeface(Regular);
		mtvSettings.setTypeface(Regular);
		mtvSettings.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				UIControls.showToast(getResources().getString(R.string.RefreshingList), mContext);
				// A manual refetch; the buttons stay usable during it.
				loadHistoryList();
			}
		});
		// The buttons stay off until the first handled code 0 calls enableButtons.
		disableButtons();

		mbtnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mHelpFlag tells onResume to re-enable the info button on return, and disabling
				// it blocks double taps meanwhile.
				FactoryClass.mHelpFlag = 1;
				mbtnInfo.setEnabled(false);
				Intent intent = new Intent(mContext, HHistorySrn.class);
				startActivity(intent);
			}
		});

		loadButtonStates();

		mbtnSecurity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				try {
					// Each filter button toggles its static flag between 0 and 1, redraws the
					// three buttons, and rebuilds the list from cached data without touching the
					// network.
					if (FactoryClass.mHSecurityFlag == 1) {
						FactoryClass.mHSecurityFlag = 0;
					} else {
						FactoryClass.mHSecurityFlag = 1;
					}
					loadButtonStates();
					mMessage.sendEmptyMessage(0);
				} catch (Exception ex) {
					mMessage.sendEmptyMessage(99);
				}
			}
		});
		mbtnCare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				try {
					if (FactoryClass.mHCareFlag == 1) {
						FactoryClass.mHCareFlag = 0;
					} else {
						FactoryClass.mHCareFlag = 1;
					}
					loadButtonStates();

					mMessage.sendEmptyMessage(0);
				} catch (Exception ex) {
					mMessage.sendEmptyMessage(99);
				}
			}
		});

		mbtnVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				try {
					if (FactoryClass.mHVideoFlag == 1) {
						FactoryClass.mHVideoFlag = 0;
					} else {
						FactoryClass.mHVideoFlag = 1;
					}
					loadButtonStates();

					mMessage.sendEmptyMessage(0);
				} catch (Exception ex) {
					mMessage.sendEmptyMessage(99);
				}

			}
		});

	}

	/**
	 * Redraws the three filter buttons from the static flags. The security button gets the
	 * bordered blue background when it is on together with another filter, the rounded blue one
	 * when it is the only one on, and the white one when off. Care is then set from its own flag
	 * alone.
	 */
	private void loadButtonStates() {
		try {
			// Reset to the bordered blue backgrounds first, so the later branches only change what
			// differs.
			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.left_border_blue));
			mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.middle_border_blue));
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.right_border_blue));
			// Example: security and video on, care off gives a bordered blue security button, a
			// video button left bordered blue, and then a white care button from the care check
			// below.
			if ((FactoryClass.mHSecurityFlag == 1)
					&& (FactoryClass.mHVideoFlag == 1)
					&& (FactoryClass.mHCareFlag == 1)) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.left_border_blue));
				mbtnSecurity.setTextColor(getResources().getColor(R.color.white));
				mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.middle_border_blue));
				mbtnVideo.setTextColor(getResources().getColor(R.color.white));
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.right_border_blue));
				mbtnCare.setTextColor(getResources().getColor(R.color.white));
			} else if ((FactoryClass.mHSecurityFlag == 1)
					&& (FactoryClass.mHVideoFlag == 1)) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.left_border_blue));
				mbtnSecurity.setTextColor(getResources().getColor(R.color.white));
				mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.middle_border_blue));
				mbtnVideo.setTextColor(getResources().getColor(R.color.white));

			} else if ((FactoryClass.mHVideoFlag == 1)
					&& (FactoryClass.mHCareFlag == 1)) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.left_rounded_white));
				mbtnSecurity.setTextColor(getResources().getColor(R.color.proximuscolor));
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.right_border_blue));
				mbtnCare.setTextColor(getResources().getColor(R.color.white));
				mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.middle_border_blue));
				mbtnVideo.setTextColor(getResources().getColor(R.color.white));
			} else if ((FactoryClass.mHSecurityFlag == 1)
					&& (FactoryClass.mHCareFlag == 1)) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.left_border_blue));
				mbtnSecurity.setTextColor(getResources().getColor(R.color.white));
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.right_border_blue));
				mbtnCare.setTextColor(getResources().getColor(R.color.white));
			} else if (FactoryClass.mHSecurityFlag == 1) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.left_round_blue));
				mbtnSecurity.setTextColor(getResources().getColor(R.color.white));
			} else if (FactoryClass.mHSecurityFlag == 0) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.left_rounded_white));
				mbtnSecurity.setTextColor(getResources().getColor(
						R.color.proximuscolor));
			}

			// This overrides any care background set in the combination branches above.
			if (FactoryClass.mHCareFlag == 1) {
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.right_round_blue));
				mbtnCare.setTextColor(getResources().getColor(R.color.white));
			} else {
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.right_rounded_white));
				mbtnCare.setTextColor(getResources().getColor(R.color.proximuscolor));
			}

			// When video is on, it keeps the middle bordered background set above.
			if (FactoryClass.mHVideoFlag == 0) {
				mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.middle_background_white));
				mbtnVideo.setTextColor(getResources().getColor(R.color.proximuscolor));
			} else
				mbtnVideo.setTextColor(getResources().getColor(R.color.white));
		} catch (Exception ex) {
			// Drawable or colour lookup failures are shown as a connectivity toast.
			mMessage.sendEmptyMessage(99);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// In history mode position 0 is ignored and every other position is shifted down by
			// one to index mDisplayList. Only entries whose HasPictures is "true" open the media
			// player.
			if (FactoryClass.mHistoryBackFlag == 0) {
				if (position > 0) {
					if (mDisplayList.get(position - 1).HasPictures
							.equals("true")) {
						// Users without camera permission get a toast instead of the player.
						if (FactoryClass.mIsPermittedToViewCameras) {
							try {

								Intent intent = new Intent(mContext,
										MediaPlayerView.class);
								// The index passed is into mDisplayList, which MediaPlayerView
								// receives along with the device and image numbers.
								intent.putExtra("position", position - 1);
								intent.putExtra("Mode", HISTORY_MODE);
								intent.putExtra("DeviceSeq",
										mDisplayList.get(position - 1).DeviceSeq);
								intent.putExtra("ImageNo",
										mDisplayList.get(position - 1).ImageNo);
								startActivity(intent);
							} catch (Exception ex) {
								Log.d("ListClick", ex.getMessage());
							}
						} else {
							UIControls.showToast(
									getResources().getString(
											R.string.CannotPlayVideo), mContext);

						}

					}
				}
			} else if (FactoryClass.mHistoryBackFlag == 1) {
				// Camera-select positions index mAlarmDevices directly, with no shift.
				loadCorrespondingMedia(position);

			}
		} catch (Exception ex) {
			// Any failure in the click handling, such as a stale index, ends as a connectivity
			// toast.
			UIControls.showToast(
					getResources().getString(R.string.ConnectivityFailed),
					mContext);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Opens the recorded media of the chosen alarm device, passing its DeviceID and
	 * RecordedImageNo under the same extra keys the history click uses.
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

	private void loadListView() {
		// A new adapter each time; it reads mDisplayList and mAlarmDevices live, so the list
		// reflects whatever they hold when rows are drawn.
		mHistoryAdaptor = new HistoryAdaptor(HistoryScrn.this);
		setListAdapter(mHistoryAdaptor);
	}

	/**
	 * Returns true as soon as the system reports an active network entry, and false when it
	 * reports none.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Draws rows for whichever mode mHistoryBackFlag names, reading the outer activity's fields
	 * directly.
	 */
	public class HistoryAdaptor extends BaseAdapter {
		Context mContext;

		public HistoryAdaptor(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The count is 0 when mDisplayList is null or empty. In camera-select mode it comes
			// from mAlarmDevices instead, and is 0 while that is null.
			int listCount = 0;
			if (FactoryClass.mHistoryBackFlag == 0) {
				if (mDisplayList != null) {
					if (mDisplayList.size() > 0)
						listCount = mDisplayList.size();
				}
			} else {
				if (mAlarmDevices != null && mAlarmDevices.alarmDeviceListList != null) {
					listCount = mAlarmDevices.alarmDeviceListList.size();
				}
			}
			return listCount;
		}

		@Override
		public Object getItem(int position) {
			// Items are not looked up through the adapter; clicks index the outer lists by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {

				// A new row is inflated on every call; convertView is not reused.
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

					UIControls.getTypeface(mContext,
							"fonts/ProximusBold.otf");
					Typeface Regular = UIControls.getTypeface(mContext,
							"fonts/ProximusRegular.otf");
					mtxtAlarmZone.setTypeface(Regular);
					mtxtDescrption.setTypeface(Regular);
					mtxtDateNTime.setTypeface(Regular);
					mtvVideo.setTypeface(Regular);

					// A user description is shown unlocalised only when the zone is "No Location",
					// the event is not "Auto Test" and the user text is neither "null" nor empty.
					// Example: zone "No Location", SIA "Alarm", user "Front door" shows "Front
					// door"; otherwise the zone is localised.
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
					} else
						mtxtAlarmZone.setText(
								getLocalisedString(
								mDisplayList.get(position).AlarmZoneDescription));
					mtxtDescrption
							.setText(getLocalisedString(mDisplayList.get(
									position).SiaDescription));
					// Shows the event date, the localised "at" word and the time, all taken from
					// EventDateTime.
					mtxtDateNTime.setText(
							FactoryClass.getdateFromTS(mDisplayList
									.get(position).EventDateTime)
									+ " "
									+ getResources().getString(R.string.at)
									+ " "
									+ FactoryClass.getTimefromStamp(mDisplayList
											.get(position).EventDateTime));
					// The video marker appears only when the user may view cameras and the entry
					// has pictures.
					if (FactoryClass.mIsPermittedToViewCameras) {
						if (mDisplayList.get(position).HasPictures
								.equals("true"))
							mtvVideo.setVisibility(TextView.VISIBLE);
						else
							mtvVideo.setVisibility(TextView.GONE);
					} else {
						mtvVideo.setVisibility(TextView.GONE);
					}
				} else if (FactoryClass.mHistoryBackFlag == 1) {
					convertView = View.inflate(mContext,
							R.layout.pirchangeraw, null);
					TextView tvcameraName = (TextView) convertView
							.findViewById(R.id.txtPropertyName);
					Typeface Regular = UIControls.getTypeface(mContext,
							"fonts/ProximusRegular.otf");
					tvcameraName.setTypeface(Regular);
					// Camera-select rows show only the device position.
					tvcameraName
							.setText(mAlarmDevices.alarmDeviceListList.get(
									position).DevicePosition);
				}
			} catch (Exception ex) {
				// A row that fails to draw shows a toast and returns whatever view it had at that
				// point.
				UIControls.showToast(
						getResources().getString(R.string.ConnectivityFailed),
						mContext);
			}

			return convertView;
		}
	}

	/**
	 * The pull-to-refresh fetch. It refetches in the background, then rebuilds the list, closes
	 * the refresh header and re-enables the buttons on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<HistoryElement>> {

		@Override
		protected List<HistoryElement> doInBackground(Void... params) {
			// Checked again here because the network can go away between the pull and the start of
			// the task.
			if (isNetworkAvailable()) {
				try {
					FactoryClass.WhichSubscriptionID = 0;
					HistoryList mtempHistoryList = mFactory.getHistoryList(true,
							"");
					if (mtempHistoryList != null) {
						mHistoryList = mtempHistoryList;
					}
				} catch (Exception ex) {
					// Unlike loadHistoryList, no mErrorFlag is set, because onPostExecute rebuilds
					// the list directly rather than through message 0.
					mMessage.sendEmptyMessage(99);
				}
			}

			// Returns the current display list, which onPostExecute does not read.
			return mDisplayList;

		}

		@Override
		protected void onPostExecute(List<HistoryElement> result) {

			// Runs even after a failed fetch, so the list is rebuilt from the previous
			// mHistoryList.
			loadDisplayList();
			loadListView();
			((PullToRefreshList) getListView()).onRefreshComplete();
			enableButtons();
			super.onPostExecute(result);
		}

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back is always consumed; other keys go to the superclass.
		boolean bRet = true;

		if (keycode == KeyEvent.KEYCODE_BACK) {
			// Cleared so that the pause or resume caused by navigating Back does not trigger the
			// IsHomeFlag finish logic.
			FactoryClass.IsHomeFlag = false;
			// From camera select, Back returns to the history layout with the current filters kept
			// through mHppButtonFlag; resumeActivity then refetches.
			if (FactoryClass.mHistoryBackFlag == 1) {
				FactoryClass.mHppButtonFlag = 1;
				FactoryClass.mHistoryBackFlag = 0;
				resumeActivity();
			} else if (FactoryClass.mHistoryBackFlag == 0)
				finish();
		} else {
			bRet = super.onKeyDown(keycode, event);
		}
		return bRet;
	}

	/**
	 * initActivity must have looked the buttons up first.
	 */
	public void disableButtons() {
		mbtnSecurity.setEnabled(false);

		mbtnVideo.setEnabled(false);
		mbtnCare.setEnabled(false);
		mbtnSecurity.setClickable(false);
		mbtnVideo.setClickable(false);
		mbtnCare.setClickable(false);
		mbtnInfo.setClickable(false);
		mbtnInfo.setEnabled(false);
	}

	/**
	 * Reverses disableButtons; it is called after each list rebuild from the handler or the
	 * refresh task.
	 */
	public void enableButtons() {
		mbtnSecurity.setClickable(true);
		mbtnVideo.setClickable(true);
		mbtnCare.setClickable(true);
		mbtnSecurity.setEnabled(true);
		mbtnVideo.setEnabled(true);
		mbtnCare.setEnabled(true);
		mbtnInfo.setClickable(true);
		mbtnInfo.setEnabled(true);
	}

	// Maps event descriptions and SIA codes to localised strings
	public CharSequence getLocalisedString(String mAlarmType) {
		// The first matching branch wins, and a string that matches nothing is returned unchanged.
		// The argument must not be null, because equals is called on it straight away.
		if (mAlarmType.equals("Alarm")) {
			mAlarmType = getResources().getString(R.string.Alarm);
		} else if (mAlarmType.equals("Alarm ON Home")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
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
		} else if (mAlarmType.equals("Alert - Alarm Off")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		} else if (mAlarmType.equals("Alert - Alarm On")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		} else if (mAlarmType.equals("Fire Alarm Restore")) {
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		} else if (mAlarmType.equals("Holdup Alarm")) {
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
			mAlarmType = getResources().getString(
					R.string.LocalProgrammingEnded);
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
			mAlarmType = getResources().getString(
					R.string.CommunicationsRestoral);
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
		} else if (mAlarmType.equals("Burgular") || mAlarmType.equals("Burglar Alarm")
				|| mAlarmType.equals("Burglar") || mAlarmType.equals("Burgular Alarm")) {
			mAlarmType = getResources().getString(R.string.Burgular);
		}
		// SIA code translation
		else if (mAlarmType.equals("*A")) {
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
			// "OP" and "CL" are the types loadDisplayList also admits under the care filter; here
			// they read as AlarmOFF and AlarmON.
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
		
		// Returned as a CharSequence so the result can go straight into TextView.setText.
		return mAlarmType;
	}

}
