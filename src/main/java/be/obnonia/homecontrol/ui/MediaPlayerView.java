/*
 * Plays a remote video full screen, with a fallback that downloads the video and plays it locally.
 * onCreate reads the intent extras and looks up the URL on a worker thread through the factory's
 * getVideoApi. It then posts codes to mMessage, whose callbacks run on the main thread:
 * proceedPlayer installs the player listeners and starts streaming. A playback error leads to
 * processDownLoad, and if the user accepts, DownLoadAndPlay copies the stream to external storage
 * and reports through mSecondTry, which either plays the local file or shows a failure alert.
 * misLoading, shared by all these paths, decides whether the back key may close the screen.
 */
package be.obnonia.homecontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.FactoryClass;
import com.obnonia.model.VideoApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Its own onPrepared is empty; proceedPlayer registers a separate listener on videoView.
 */
public class MediaPlayerView extends Activity implements OnPreparedListener {

	int mScreenWidth, mScreenHeight;
	AlertDialog alertDialog;
	Context mContext;
	/**
	 * Stays true until streaming starts, the downloaded file plays, or a failure is reported;
	 * while true, the back key does not finish the activity.
	 */
	boolean misLoading = true;
	private File mediaFile;
	Handler mSecondTry, mMessage;
	/**
	 * Static, so both dialogs are shared by every instance; mDialog is created in proceedPlayer
	 * and mSecondDialog in DownLoadAndPlay.
	 */
	static ProgressDialog mDialog, mSecondDialog;
	VideoApi mVideoApi;
	String url, mImageNo, mDeviceSeq;
	VideoView videoView;
	MediaController mMediaController;
	int positionVideo, modeOfVideo;
	FactoryClass mFactory;
	/**
	 * Any other "Mode" value starts no lookup thread, so nothing ever loads.
	 */
	private static final int VIDEO_MODE = 0,HISTORY_MODE = 1;

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The home flag is cleared on every back press, but the activity finishes only once
		// loading is over; returning false reports the key as not handled.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			FactoryClass.IsHomeFlag = false;
			if (!misLoading) {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread, including the worker threads started
		// below.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FactoryClass.mMediaFlag = 1;
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mediaplayer);
		videoView = (VideoView) findViewById(R.id.VideoView);
		mContext = this;
		Intent intent = getIntent();

		// 1: streaming failed, 2: start streaming, 99: no video available, 10: video URL received
		mMessage = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Sent by proceedPlayer's error listener when streaming fails, so the user is
				// offered the download instead.
				if (msg.what == 1) {
					mDialog.dismiss();
					processDownLoad();
				} else if (msg.what == 2) {

					misLoading = false;

					// Setting the URI starts asynchronous preparation; the prepared listener from
					// proceedPlayer then dismisses mDialog and starts playback.
					videoView.setVideoURI(Uri.parse(url));
					videoView.setMediaController(mMediaController);
					videoView.requestFocus();

				} else if (msg.what == 99) {
					misLoading = false;
					UIControls.showToast(
							getResources().getString(R.string.CheckConnection),
							mContext);
					finish();
				} else if (msg.what == 10) {
					proceedPlayer();
				}
				return false;
			}
		});

		positionVideo = intent.getIntExtra("position", 0);
		modeOfVideo = intent.getIntExtra("Mode", VIDEO_MODE);
		if(modeOfVideo == VIDEO_MODE) {
		mFactory = FactoryClass.getInstance();
		Thread t = new Thread() {
			public void run() {
				try {
					// A null result and any exception are both treated as "no video" (99), which
					// shows a toast and closes the screen.
					mVideoApi = mFactory.getVideoApi(true, positionVideo);
					if (mVideoApi != null) {
						url = mVideoApi.mURL;
						mMessage.sendEmptyMessage(10);
					} else
						mMessage.sendEmptyMessage(99);
				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
				}
			}
		};
		t.start();
		}else if(modeOfVideo == HISTORY_MODE) {
			// History mode needs the intent extras to be present.
			mImageNo = intent.getExtras().getString("ImageNo");
			mDeviceSeq = intent.getExtras().getString("DeviceSeq");
			mFactory = FactoryClass.getInstance();
			Thread t = new Thread() {
				public void run() {
					try {
						mVideoApi = mFactory.getVideoApi(true, positionVideo,mImageNo,mDeviceSeq);
						if (mVideoApi != null) {
							url = mVideoApi.mURL;
							mMessage.sendEmptyMessage(10);
						} else
							mMessage.sendEmptyMessage(99);
					} catch (Exception e) {
						url = "";
						mMessage.sendEmptyMessage(99);
					}
				}
			};
			t.start();		
		}
	}

	protected void proceedPlayer() {

		mMediaController = new MediaController(this);
		// Shown before the listener thread runs; both the prepared and error listeners dismiss it.
		mDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.LoadingPleaseWait));
		Typeface Regular = UIControls.getTypeface(mContext,
				"fonts/ProximusRegular.otf");
		((TextView) mDialog.findViewById(Resources.getSystem().getIdentifier(
				"message", "id", "android"))).setTypeface(Regular);
		((TextView) mDialog.findViewById(Resources.getSystem().getIdentifier(
				"alertTitle", "id", "android"))).setTypeface(Regular);
		mDialog.setCancelable(true);

		// Listeners are set before message 2 is posted, so they are already in place when
		// setVideoURI begins preparing on the main thread.
		Thread t = new Thread() {
			public void run() {

				OnPreparedListener prepared = new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mDialog.dismiss();
						mp.start();
					}
				};
				videoView.setOnPreparedListener(prepared);

				videoView.setOnErrorListener(new OnErrorListener() {

					// Returning true marks the error as handled, so VideoView shows none of its
					// own error UI, and message 1 moves the flow on to the download offer.
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.stop();
						mp.reset();
						mDialog.dismiss();				
						mMessage.sendEmptyMessage(1);
						return true;
					}
				});

				try {
					mMessage.sendEmptyMessage(2);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	protected void processDownLoad() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		alertDialog = builder.create();
		alertDialog.setTitle(getResources().getString(R.string.Unsupportedstream));
		alertDialog
				.setMessage(getResources().getString(R.string.WantToTryDownloadingAndPlayThisVideo));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Download",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						DownLoadAndPlay(url);
						alertDialog.dismiss();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						alertDialog.dismiss();
						finish();
					}
				});
		// The dialog's child views exist only after show(), so the typeface lookups below depend
		// on this order.
		alertDialog.show();
		Typeface Regular = UIControls.getTypeface(mContext,
				"fonts/ProximusRegular.otf");
		Typeface Bold = UIControls.getTypeface(mContext,
				"fonts/ProximusBold.otf");
		((TextView) alertDialog.findViewById(Resources.getSystem()
				.getIdentifier("message", "id", "android")))
				.setTypeface(Regular);
		((TextView) alertDialog.findViewById(Resources.getSystem()
				.getIdentifier("alertTitle", "id", "android")))
				.setTypeface(Bold);
		// button1 is the positive ("Download") button.
		Button Yes = (Button) alertDialog.findViewById(android.R.id.button1);
		Yes.setTypeface(Regular);
	}

	protected void DownLoadAndPlay(String VideoUrl) {
		try {
			mSecondDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.DownloadingPleasewait));
			Typeface Regular = UIControls.getTypeface(mContext,
					"fonts/ProximusRegular.otf");
			((TextView) mSecondDialog.findViewById(Resources.getSystem()
					.getIdentifier("message", "id", "android")))
					.setTypeface(Regular);
			((TextView) mSecondDialog.findViewById(Resources.getSystem()
					.getIdentifier("alertTitle", "id", "android")))
					.setTypeface(Regular);
			mSecondDialog.setCancelable(true);
			// Replaces the streaming error listener, so a local file that fails to play also ends
			// in the unsupported-video alert through mSecondTry.
			videoView.setOnErrorListener(new OnErrorListener() {

				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.stop();
					mp.reset();
					
					mSecondTry.sendEmptyMessage(1);
					return true;
				}

				
			});
			// The thread downloads from the url field, which processDownLoad also passes in as
			// VideoUrl; it is started only after mSecondTry is assigned below.
			Thread t = new Thread() {
				public void run() {

					HttpURLConnection con = null;
					InputStream is = null;
					FileOutputStream fos = null;
					try {
					URL u = new URL(
							url);
					con = (HttpURLConnection) u.openConnection();
					is = con.getInputStream();
					
					// Fixed name in the storage root, so each download overwrites the previous
					// file.
					mediaFile = new File(
							Environment.getExternalStorageDirectory(),
							"/mediafile.3gp");
					fos = new FileOutputStream(mediaFile);
					// Copies in 16 KiB chunks until read returns zero or -1; for example, 40000
					// bytes arrive as 16384, 16384 and 7232, and then -1 ends the loop.
					byte[] buf = new byte[16384];
					do {
						int numread = is.read(buf);
						if (numread <= 0) {
							break;
						}
						fos.write(buf, 0, numread);
					} while (true);
						fos.flush();
						fos.close();
					// Success (0) is posted only after the whole file is written and closed; any
					// failure along the way posts 1 instead.
					mSecondTry.sendEmptyMessage(0);
					} catch (Exception e) {
						mSecondTry.sendEmptyMessage(1);
						e.printStackTrace();
					} finally {
						// Release runs on every path, and close errors are ignored so they cannot
						// replace the result already posted.
						try {
							if (fos != null) fos.close();
							if (is != null) is.close();
						} catch (Exception e) {
						}
						if (con != null) con.disconnect();
					}

				}

			};
			// 0: download finished, 1: download or playback failed
			mSecondTry = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// Both progress dialogs are dismissed first, whatever the outcome.
					mSecondDialog.dismiss();
					if (mDialog.isShowing())
						mDialog.dismiss();
					if (msg.what == 0) {
						// Rebuilds the same path the download thread wrote to.
						String path = Environment
								.getExternalStorageDirectory()
								+ "/mediafile.3gp";
						videoView.setVideoPath(path);
						videoView.setMediaController(mMediaController);
						videoView.requestFocus();
						// VideoView delays the start request until the local file is prepared.
						videoView.start();
						mMediaController.show();
						if (mSecondDialog.isShowing())
							mSecondDialog.dismiss();
						if (mDialog.isShowing())
							mDialog.dismiss();
						misLoading = false;
					} else if (msg.what == 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MediaPlayerView.this);
						builder.setCancelable(true);
						builder.setMessage(getResources().getString(R.string.VideoNotSupporting));

						builder.setInverseBackgroundForced(true);

						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
						// Lets the back key close the screen while the alert is showing.
						misLoading = false;
						AlertDialog alert = builder.create();
						alert.show();

					} 

					return false;
				}
			});
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The activity is never registered as a listener in this class, so this callback has no
	 * effect.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	protected void onDestroy() {
		try {
		  // Exceptions from stopping or finishing are ignored so super.onDestroy always runs.
		  videoView.stopPlayback();
			finish();
		} catch (Exception e) {}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		try {
			  // Leaving the screen stops the video and finishes the activity, so coming back means
			  // starting it again and reloading the video.
			  videoView.stopPlayback();
			finish();
		} catch (Exception e) {
		}		
		super.onPause();
		
	}
}
