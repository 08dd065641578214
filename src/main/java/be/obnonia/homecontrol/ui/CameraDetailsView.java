/*
 * Lists up to four cameras with thumbnails and opens the live view of the one tapped. A background
 * thread fetches the camera list and then the thumbnail list. It downloads each matching image
 * into mImageBytes and mBitMapList by slot index and posts message 0. The Handler, built on the UI
 * thread, then runs showCameras, which fills the slots. Slot i of every array belongs to the i-th
 * camera of mCameraElmtListSelect. The screen follows the IsHomeFlag rule of BaseActivity, so it
 * closes when the user leaves the app.
 */
package be.obnonia.homecontrol.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.BitMapList;
import com.obnonia.model.CameraElements;
import com.obnonia.model.CameraThumnails;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.ThumbNailElement;
import com.obnonia.model.ThumbnailApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Camera overview: the property's cameras (up to four) with their thumbnails. Tapping one selects
 * it (FactoryClass.WhichDeviceSeq) and opens CameraScrn with the thumbnail's bytes.
 */
public class CameraDetailsView extends BaseActivity {

	Context mContext;
	Handler mMessage;
	List<CameraElements> mCameraElmtListSelect;
	/**
	 * Indexed like the camera list; a slot stays null when its camera has no thumbnail or the
	 * loader stopped before reaching it.
	 */
	byte[][] mImageBytes = new byte[4][];
	BitMapList[] mBitMapList = new BitMapList[4];
	/**
	 * The three id arrays match the four slots of the layout by index.
	 */
	int[] mSlotIds = { R.id.rlCamera1, R.id.rlCamera2, R.id.rlCamera3, R.id.rlCamera4 };
	int[] mNameIds = { R.id.tvCamera1, R.id.tvCamera2, R.id.tvCamera3, R.id.tvCamera4 };
	int[] mThumbIds = { R.id.imgThumb1, R.id.imgThumb2, R.id.imgThumb3, R.id.imgThumb4 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Process-wide: from here on, uncaught exceptions on any thread, the loader below
		// included, go to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.cameradetailsview);
		mContext = this;
		((TextView) findViewById(R.id.tvCameraview)).setTypeface(UIControls.getTypeface(mContext, "fonts/ProximusBold.otf"));
		// 0: cameras and thumbnails loaded, 99: the camera list failed.
		mMessage = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					showCameras();
				} else if (msg.what == 99) {
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
				// Returning false lets the Handler's own handleMessage run as well; it does
				// nothing here.
				return false;
			}
		});
		loadCameras();
	}

	/**
	 * A camera without a thumbnail is shown without a picture and opens CameraScrn with no bytes.
	 */
	private void loadCameras() {
		Thread t = new Thread() {
			public void run() {
				try {
					// Written on this thread and read by showCameras only after message 0, which
					// is posted after this write.
					mCameraElmtListSelect = FactoryClass.getInstance().getCameraList(true).mCameraElementListSelect;
				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
					return;
				}
				try {
					for (CameraElements camera : mCameraElmtListSelect) {
						// Built for every camera, not only the first four, before the thumbnail
						// list is read.
						new CameraThumnails(FactoryClass.getInstance(), camera.DeviceSeq);
					}
					List<ThumbNailElement> thumbNail = new ThumbnailApi(FactoryClass.getInstance()).thumbNail;
					// Only the first four cameras get thumbnails, matching the four slots of the
					// arrays.
					for (int i = 0; i < mCameraElmtListSelect.size() && i < 4; i++) {
						for (ThumbNailElement thumb : thumbNail) {
							// Matched by MAC address with case ignored. The inner loop does not
							// stop at a match, so when two thumbnails share a camera's address the
							// later one wins.
							if (thumb.CameraMACAddress.equalsIgnoreCase(mCameraElmtListSelect.get(i).MACAddress)) {
								mImageBytes[i] = download(thumb.ThumbnailImagePath);
								mBitMapList[i] = new BitMapList(BitmapFactory.decodeByteArray(mImageBytes[i], 0, mImageBytes[i].length));
							}
						}
					}
				} catch (Exception e) {
				}
				// Sent even after a thumbnail failure, so the cameras appear with whatever
				// thumbnails loaded before it.
				mMessage.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	private byte[] download(String path) throws Exception {
		// Goes through serverUrl, so the homecontrol.server property reroutes image downloads too.
		InputStream in = new URL(FactoryClass.serverUrl(path)).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[16384];
		try {
			// Copies the stream in 16 KB chunks until it ends; the finally closes the stream even
			// when a read throws.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private void showCameras() {
		Typeface Regular = UIControls.getTypeface(mContext, "fonts/ProximusRegular.otf");
		// Uses the same bound of four as the loader, so a fifth camera is never shown.
		for (int i = 0; i < mCameraElmtListSelect.size() && i < 4; i++) {
			View slot = findViewById(mSlotIds[i]);
			TextView name = (TextView) findViewById(mNameIds[i]);
			name.setTypeface(Regular);
			name.setText(mCameraElmtListSelect.get(i).DevicePosition);
			if (mBitMapList[i] != null) {
				((ImageView) findViewById(mThumbIds[i])).setImageBitmap(mBitMapList[i].bm);
			}
			// Copied to a final local so each slot's listener keeps its own index.
			final int position = i;
			slot.setVisibility(View.VISIBLE);
			slot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selected camera travels in this shared field, and the thumbnail bytes
					// travel in the intent.
					FactoryClass.WhichDeviceSeq = mCameraElmtListSelect.get(position).DeviceSeq;
					Intent intent = new Intent(mContext, CameraScrn.class);
					intent.putExtra("imageByte", mImageBytes[position]);
					// startActivity ends in BaseActivity's startActivityForResult, which clears
					// IsHomeFlag, so the pause that follows keeps this screen.
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * A screen that resumes with IsHomeFlag already set closes itself. Otherwise it sets the flag,
	 * so its next pause closes it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (FactoryClass.IsHomeFlag) {
			finish();
		} else {
			FactoryClass.IsHomeFlag = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Still set only when nothing has cleared it since onResume, as when the user leaves the
		// app. Launching a screen from here or pressing Back clears it first.
		if (FactoryClass.IsHomeFlag) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// Cleared so that the screen below resumes with the flag unset and stays; left set,
			// that screen would close as well.
			FactoryClass.IsHomeFlag = false;
			finish();
			return true;
		}
		return super.onKeyDown(keycode, event);
	}
}
