/*
 * Loads a stream player web page in a WebView, built from the intent's extras and the screen size,
 * and lets that page show its video fullscreen. onCreate URL-encodes the extras, takes the shorter
 * screen side, records the launch orientation, sets up the WebView and then calls loadUri, which
 * picks one of four player sizes and loads the page. The inner chrome client keeps fullscreen
 * state in the activity's own fields (mCustomView, mCustomViewCallback, mFullscreenContainer,
 * mOriginalOrientation). Showing a custom view fills these fields and hiding it clears them. So
 * onPause and onBackPressed can create a fresh client and still hide the view that is showing.
 */
package be.obnonia.homecontrol.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import be.obnonia.homecontrol.R;

import com.obnonia.model.InitStream;

@SuppressLint("SetJavaScriptEnabled")
public class LiveStream extends Activity {
	WebView mWebView;
	ProgressBar mProgressBar4;
	Context mContext;
	Handler mMessage;
	int mErrorFlag = 0;
	String mSSAddrress, mAuthTocken, mStreamName, mOsVersion;
	/**
	 * Non-null only while a page view is shown fullscreen; the lifecycle methods and the chrome
	 * client test it to tell fullscreen from normal display.
	 */
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Requested orientation saved when fullscreen starts and put back by onHideCustomView.
	 */
	private int mOriginalOrientation;
	private FrameLayout mFullscreenContainer;
	private View mContentView;

	/**
	 * Shorter display side in pixels; loadUri compares it with 400, 480 and 800.
	 */
	int screenWidth = 0;

	/**
	 * Holds the launch orientation until the first fullscreen show replaces it with
	 * ORIENTATION_LANDSCAPE + 1, which matches neither constant, so the orientation lock is
	 * applied once only.
	 */
	int mLaunchOrientation = 0;
	InitStream mInitStream;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, encoded for the URL's query. A missing extra stays
		// null and is concatenated into the URL as the text "null".
		Intent intent = getIntent();
		mAuthTocken = Uri.encode(intent.getStringExtra("AuthTocken"));
		mSSAddrress = Uri.encode(intent.getStringExtra("SSAddrress"));
		mStreamName = Uri.encode(intent.getStringExtra("StreamName"));

		// A window feature must be requested before content is added, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread in the process, again each time this
		// activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				LiveStream.this));
		mOsVersion = android.os.Build.VERSION.RELEASE;
		mContext = this;
		setContentView(R.layout.livestream);
		mProgressBar4 = (ProgressBar) findViewById(R.id.progressbar4);
		mWebView = (WebView) findViewById(R.id.WVwvHistory);
		mContentView = findViewById(android.R.id.content);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		// Use the shorter screen side to choose the player size
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		screenWidth = width;
		// For example, 1080x1920 in portrait and 1920x1080 in landscape both give screenWidth
		// 1080.
		if (width > height) {
			screenWidth = height;
		}

		// An undefined or square orientation counts as portrait.
		if (Configuration.ORIENTATION_PORTRAIT == getResources()
				.getConfiguration().orientation) {
			mLaunchOrientation = Configuration.ORIENTATION_PORTRAIT;
		} else if (Configuration.ORIENTATION_LANDSCAPE == getResources()
				.getConfiguration().orientation) {
			mLaunchOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			mLaunchOrientation = Configuration.ORIENTATION_PORTRAIT;
		}

		if (android.os.Build.VERSION.SDK_INT > 11) {
			mWebView.setScrollY(mWebView.getContentHeight());
		}

		// Below API 14 no chrome client is set, so the page cannot take over the screen.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			mWebView.setWebChromeClient(new FullscreenableChromeClient(this));
		}
		mWebView.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error stops the load; the page is not shown.
				handler.cancel();
			}
		});
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Move events are consumed, so the page cannot be scrolled or dragged; other actions
		// return false and reach the WebView as usual.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (android.os.Build.VERSION.SDK_INT > 11) {
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				} else {
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			}
		});
		mErrorFlag = 0;
		loadUri();
	}

	private void loadUri() {
		if (mErrorFlag == 0) {
			String baseurl = "https://livestream.example/android/default.aspx?";
			// Player and page height by short side: up to 400 gives 240x160, up to 480 gives
			// 320x230, up to 800 gives 340x250, above 800 gives 550x320; e.g. 720 pixels loads
			// playerWidth=340. Each branch sends the same extras, language code and OS release.
			if (screenWidth <= 400) {
				String url = baseurl + "SSA=" + mSSAddrress
						+ "&" + "AT=" + mAuthTocken + "&" + "SN=" + mStreamName
						+ "&" + "playerWidth=" + 240 + "&" + "playerHeight="
						+ 160 + "&" + "pageHeight=" + 160 + "&" + "language="
						+ getResources().getString(R.string.LanguageCode)
						+ "&" + "AV=" + mOsVersion;
				mWebView.loadUrl(url);
			} else if (screenWidth <= 480) {
				String url = baseurl + "SSA=" + mSSAddrress
						+ "&" + "AT=" + mAuthTocken + "&" + "SN=" + mStreamName
						+ "&" + "playerWidth=" + 320 + "&" + "playerHeight="
						+ 230 + "&" + "pageHeight=" + 230 + "&" + "language="
						+ getResources().getString(R.string.LanguageCode)
						+ "&" + "AV=" + mOsVersion;
				mWebView.loadUrl(url);
			} else if (screenWidth > 480 && screenWidth <= 800) {
				String url = baseurl + "SSA=" + mSSAddrress
						+ "&" + "AT=" + mAuthTocken + "&" + "SN=" + mStreamName
						+ "&" + "playerWidth=" + 340 + "&" + "playerHeight="
						+ 250 + "&" + "pageHeight=" + 250 + "&" + "language="
						+ getResources().getString(R.string.LanguageCode)
						+ "&" + "AV=" + mOsVersion;
				mWebView.loadUrl(url);
			} else if (screenWidth > 800) {
				String url = baseurl + "SSA=" + mSSAddrress
						+ "&" + "AT=" + mAuthTocken + "&" + "SN=" + mStreamName
						+ "&" + "playerWidth=" + 550 + "&" + "playerHeight="
						+ 320 + "&" + "pageHeight=" + 320 + "&" + "language="
						+ getResources().getString(R.string.LanguageCode)
						+ "&" + "AV=" + mOsVersion;
				mWebView.loadUrl(url);
			}

		}
		// The bar is hidden as soon as the load is requested, not when the page finishes.
		mProgressBar4.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent evt) {
		return super.onKeyDown(keycode, evt);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A new client is enough because the fullscreen state lives in the activity's fields;
		// hiding also restores the saved orientation.
		if (mCustomView != null) {
			new FullscreenableChromeClient(this).onHideCustomView();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Tells the WebView its custom view is gone and clears mCustomView, so later checks treat
		// the activity as not fullscreen.
		if (mCustomView != null) {
			if (mCustomViewCallback != null) {
				mCustomViewCallback.onCustomViewHidden();
			}
			mCustomView = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves fullscreen first; only a second press closes the activity.
		if (mCustomView != null) {
			new FullscreenableChromeClient(this).onHideCustomView();
		} else {
			finish();
		}
	}

	public class FullscreenableChromeClient extends WebChromeClient {
		protected Activity mActivity = null;
		/**
		 * Fill-parent params, used both for the video view inside the holder and for the holder
		 * inside the decor view.
		 */
		private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		public FullscreenableChromeClient(Activity activity) {
			this.mActivity = activity;

		}

		// A current WebView calls only this overload.
		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			onShowCustomView(view, mActivity.getRequestedOrientation(), callback);
		}

		@SuppressLint("NewApi")
		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				WebChromeClient.CustomViewCallback callback) {
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				// A second show while one is active is refused by reporting the new view hidden at
				// once.
				if (mCustomView != null) {

					callback.onCustomViewHidden();
					return;
				}

				// Saved before the orientation lock below changes it.
				mOriginalOrientation = mActivity.getRequestedOrientation();
				FrameLayout decor = (FrameLayout) mActivity.getWindow()
						.getDecorView();
				mFullscreenContainer = new FullscreenHolder(mActivity);
				mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
				// The holder goes into the window's decor view on top of the normal content, which
				// stays in place underneath.
				decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
				mCustomView = view;
				setFullscreen(true);
				mCustomViewCallback = callback;

				// Lock to the launch orientation the first time fullscreen is shown
				if (Configuration.ORIENTATION_PORTRAIT == mLaunchOrientation) {
					mLaunchOrientation = Configuration.ORIENTATION_LANDSCAPE + 1;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (Configuration.ORIENTATION_LANDSCAPE == mLaunchOrientation) {
					mLaunchOrientation = Configuration.ORIENTATION_LANDSCAPE + 1;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					// Reached on every show after the first, leaving rotation to the user.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}

				super.onShowCustomView(view, requestedOrientation, callback);
			}
		}

		@Override
		public void onHideCustomView() {
			// Returns early when nothing is shown, so repeated hide calls from onPause or back do
			// nothing.
			if (mCustomView == null) {
				return;
			}
			// Runs while mCustomView is still set, so setFullscreen clears system UI flags on the
			// custom view rather than the content view.
			setFullscreen(false);
			FrameLayout decor = (FrameLayout) mActivity.getWindow()
					.getDecorView();
			decor.removeView(mFullscreenContainer);
			mFullscreenContainer = null;
			mCustomView = null;
			mCustomViewCallback.onCustomViewHidden();
			mActivity.setRequestedOrientation(mOriginalOrientation);

		}

		@SuppressLint("NewApi")
		private void setFullscreen(boolean enabled) {
			Window win = mActivity.getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			// Only FLAG_FULLSCREEN is toggled; the OR and AND-NOT masks keep every other window
			// flag.
			final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (enabled) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
				if (mCustomView != null) {
					mCustomView.setSystemUiVisibility(0);
				} else {
					mContentView.setSystemUiVisibility(0);
				}
			}
			// Changed attributes take effect only once written back to the window.
			win.setAttributes(winParams);
		}

		private class FullscreenHolder extends FrameLayout {

			public FullscreenHolder(Context ctx) {
				super(ctx);
				setBackgroundColor(ctx.getResources().getColor(
						android.R.color.black));
			}

			@Override
			public boolean onTouchEvent(MotionEvent evt) {
				// Consumes touches that reach the holder itself, so they do not fall through to
				// the page beneath.
				return true;
			}
		}
	}

}
