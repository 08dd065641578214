/*
 * Shows a month grid built by DayAdapter from mMonth and hands a tapped day back to the caller.
 * onCreate parses the incoming date into mSelected and derives mMonth as the first of that month.
 * It then wires the arrows, which shift mMonth by one month and call loadMonth to rebuild the
 * month label and the adapter. A tap on a day cell calls returnDate, which sets the result and
 * finishes.
 */
package be.obnonia.homecontrol.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import be.obnonia.homecontrol.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker that NewBookingScreen starts for a result. It shows one month of days, first the
 * month of "selecteddate" (dd/MM/yyyy) or of today, and returns the day picked as dd/MM/yyyy in
 * "result", with "WhichDate" (0 start, 1 end) echoed back. Back returns nothing.
 */
public class CalendarView extends Activity {

	Context mContext;
	/**
	 * Defaults to NewBookingScreen.STARTDATE when the extra is missing; it picks the header text
	 * and is returned unchanged with the result.
	 */
	int mWhichDate;
	/**
	 * The highlighted day; it stays fixed while the user moves between months.
	 */
	Calendar mSelected;
	// First day of the month shown.
	Calendar mMonth;
	TextView mtvCurrentMonth;
	GridView mCalendar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, because the platform refuses window features once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarview);
		mContext = this;

		Intent intent = getIntent();
		mWhichDate = intent.getIntExtra("WhichDate", NewBookingScreen.STARTDATE);
		mSelected = Calendar.getInstance();
		try {
			// The date may end in a space, or be empty or missing; then today is shown.
			mSelected.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(intent.getStringExtra("selecteddate")));
		} catch (Exception e) {
		}
		// A copy, so moving mMonth never changes mSelected. Day 1 keeps month steps from clamping:
		// adding a month to the 31st would land on the 30th or earlier.
		mMonth = (Calendar) mSelected.clone();
		mMonth.set(Calendar.DAY_OF_MONTH, 1);

		TextView mtvHeader = (TextView) findViewById(R.id.mainHeader);
		mtvHeader.setText(getResources().getString(mWhichDate == NewBookingScreen.ENDDATE ? R.string.SelectEndDate : R.string.SelectStartDate));
		mtvCurrentMonth = (TextView) findViewById(R.id.currentMonth);
		mCalendar = (GridView) findViewById(R.id.calendar);
		findViewById(R.id.prevMonth).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, -1);
				loadMonth();
			}
		});
		findViewById(R.id.nextMonth).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, 1);
				loadMonth();
			}
		});
		loadMonth();
	}

	private void loadMonth() {
		mtvCurrentMonth.setText(new SimpleDateFormat("MMMM yyyy").format(mMonth.getTime()));
		// A new adapter each time, because DayAdapter reads mMonth only when it is constructed.
		mCalendar.setAdapter(new DayAdapter());
	}

	// Returns the day picked in the month shown.
	private void returnDate(int day) {
		// Cloned so mMonth, and with it the grid, stays unchanged. The day always exists in that
		// month because it comes from the grid.
		Calendar picked = (Calendar) mMonth.clone();
		picked.set(Calendar.DAY_OF_MONTH, day);
		Intent data = new Intent();
		data.putExtra("result", new SimpleDateFormat("dd/MM/yyyy").format(picked.getTime()));
		data.putExtra("WhichDate", mWhichDate);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Seven weekday names, then blanks up to the weekday of the 1st, then the days of the month.
	 */
	public class DayAdapter extends BaseAdapter {

		/**
		 * Platform weekday numbers run from 1 (Sunday) to 7, and the first weekday depends on the
		 * locale.
		 */
		int mFirstDayOfWeek = mMonth.getFirstDayOfWeek();
		/**
		 * Empty cells before the 1st. With Monday (2) first and the 1st on a Wednesday (4), (4 - 2
		 * + 7) % 7 = 2. The + 7 keeps the value non-negative when the 1st is a Sunday (1): (1 - 2
		 * + 7) % 7 = 6.
		 */
		int mBlanks = (mMonth.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7;
		int mDays = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

		@Override
		public int getCount() {
			// Example: 2 blanks and a 31-day month give 7 + 2 + 31 = 40 cells.
			return 7 + mBlanks + mDays;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh cell for every position; convertView is not reused, so no text, colour or
			// listener carries over between cells.
			Button mCell = (Button) LayoutInflater.from(mContext).inflate(R.layout.calendar_day_gridcell, parent, false);
			if (position < 7) {
				// getShortWeekdays is indexed 1 to 7 and leaves index 0 empty. With Monday (2)
				// first, position 6 gives (1 + 6) % 7 + 1 = 1, which is Sunday.
				mCell.setText(new DateFormatSymbols().getShortWeekdays()[(mFirstDayOfWeek - 1 + position) % 7 + 1]);
				mCell.setEnabled(false);
			} else if (position < 7 + mBlanks) {
				mCell.setVisibility(View.INVISIBLE);
			} else {
				// Position 9 with 2 blanks gives day 9 - 7 - 2 + 1 = 1.
				final int day = position - 7 - mBlanks + 1;
				mCell.setText(String.valueOf(day));
				// Month and year must match too, so the same day number in other months stays
				// plain.
				if (day == mSelected.get(Calendar.DAY_OF_MONTH) && mMonth.get(Calendar.MONTH) == mSelected.get(Calendar.MONTH)
						&& mMonth.get(Calendar.YEAR) == mSelected.get(Calendar.YEAR)) {
					mCell.setBackgroundResource(R.color.proximuscolor);
					mCell.setTextColor(getResources().getColor(R.color.white));
				}
				mCell.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						returnDate(day);
					}
				});
			}
			return mCell;
		}
	}
}
