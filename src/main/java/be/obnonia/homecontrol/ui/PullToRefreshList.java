/*
 * ListView whose header row holds a pull indicator driven from onTouchEvent. A touch that starts
 * while the header row is on screen records mDownY. Moving down shows the indicator with pull or
 * release text, and lifting past mPullDistance sets mRefreshing and calls the listener. While
 * mRefreshing is set, no new pull is tracked until onRefreshComplete.
 */
package be.obnonia.homecontrol.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

/**
 * A list whose first row is a refresh header, at rest hidden: pulling the list down past the
 * header and letting go calls the listener once, and the header shows that it refreshes until
 * onRefreshComplete.
 */
public class PullToRefreshList extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	// One switch for every list: the screens turn pulling off while they rebuild.
	private static boolean mRefreshEnabled = true;

	private final View mHeader;
	private final TextView mText;
	private final View mSpinner;
	private final int mPullDistance;
	private OnRefreshListener mOnRefreshListener;
	/**
	 * -1 when the current touch did not start with the list at its top, which turns the pull off
	 * for the whole gesture.
	 */
	private float mDownY = -1;
	private boolean mRefreshing;

	public PullToRefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeader = header.findViewById(R.id.header);
		mText = (TextView) header.findViewById(R.id.text);
		mSpinner = header.findViewById(R.id.spinner);
		// 60 dp in pixels, e.g. 120 at density 2.
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		addHeaderView(header);
		// Starts at rest with the inner view hidden; the header row itself always stays in the
		// list.
		onRefreshComplete();
	}

	public static void enableRefreshView() {
		mRefreshEnabled = true;
	}

	public static void disableRefreshView() {
		mRefreshEnabled = false;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Returns the header to rest.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A first visible position of 0 means the header row is the top row on screen.
			mDownY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward movement counts. mRefreshEnabled is read on every event, so turning it
			// off mid-gesture stops the pull.
			if (mDownY >= 0 && mRefreshEnabled && !mRefreshing && event.getY() > mDownY) {
				mHeader.setVisibility(View.VISIBLE);
				mSpinner.setVisibility(View.GONE);
				mText.setText(event.getY() - mDownY > mPullDistance ? R.string.ptr_release_to_refresh
						: R.string.ptr_pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && mRefreshEnabled && !mRefreshing && event.getY() - mDownY > mPullDistance) {
				mRefreshing = true;
				mSpinner.setVisibility(View.VISIBLE);
				mText.setText(R.string.ptr_refreshing);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else if (!mRefreshing) {
				// A short pull hides the indicator again; during a refresh the indicator stays.
				mHeader.setVisibility(View.GONE);
			}
			mDownY = -1;
			break;
		}
		// Always passed on, so the list still scrolls under the pull.
		return super.onTouchEvent(event);
	}
}
