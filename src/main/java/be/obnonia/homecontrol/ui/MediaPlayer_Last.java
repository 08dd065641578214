/*
 * Plays one stream in a VideoView with a thumbnail on top. onCreate resets the shared failure
 * value, shows the thumbnail and installs the prepared and error listeners. Only then does it set
 * the URI, which starts preparation. When the stream is prepared the thumbnail is hidden and
 * playback starts; an error records 3 and closes the screen.
 */
package be.obnonia.homecontrol.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.VideoView;

import be.obnonia.homecontrol.R;

import com.obnonia.model.FactoryClass;

/**
 * Live view player, started for result by CameraScrn. It plays the RTSP stream of the "VideoUrl"
 * extra and shows the "imageByte" thumbnail until playback starts. FactoryClass.mPLayerfinshVlue
 * is 0 while it runs and 3 when playback fails, which CameraScrn reports on return.
 */
public class MediaPlayer_Last extends Activity {

	VideoView mVideoView;
	ImageView mThumbnail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediaplayer_21);
		// Reset on every start, so a failure from an earlier run is not reported again.
		FactoryClass.mPLayerfinshVlue = 0;
		mVideoView = (VideoView) findViewById(R.id.surface);
		mThumbnail = (ImageView) findViewById(R.id.rvthumbnail);
		byte[] imageByte = getIntent().getByteArrayExtra("imageByte");
		if (imageByte != null) {
			// decodeByteArray returns null for bytes that are not an image, which leaves the view
			// empty.
			mThumbnail.setImageBitmap(BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length));
		}
		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mThumbnail.setVisibility(View.GONE);
				mVideoView.start();
			}
		});
		mVideoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				FactoryClass.mPLayerfinshVlue = 3;
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		// Set last, so both listeners are in place before preparation can report.
		mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("VideoUrl")));
	}
}
