/*
 * Month calendar built in code: a header with previous and next arrows around a year/month title,
 * a row of seven week-day labels, and a seven-column grid of days. All parts share one Calendar
 * field set to the first day of the shown month; changeMonth moves it and redraws, and the inner
 * adapter derives cell count, blank cells and each Day from it. Tapping a day cell hands the Day
 * to the listener set through setOnDayClickListener.
 */
package com.briveno.android.calendars;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.android.R;
import com.briveno.android.views.CustomGridView;

import java.util.Calendar;

/**
 * A month calendar: title with previous/next month, the week-day row and a grid of days.
 */
public class ExtendedCalendarView extends LinearLayout {

	public interface OnDayClickListener {
		void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
	}

	/** First day of the month shown. */
	private final Calendar month = Calendar.getInstance();
	private final TextView titleView;
	private final DayAdapter adapter = new DayAdapter();
	private OnDayClickListener dayClickListener;

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Pinned to day 1 so DAY_OF_WEEK gives the weekday of the 1st, which the adapter uses for
		// leading blanks.
		month.set(Calendar.DAY_OF_MONTH, 1);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		// Weights 1:3:1 give the title three fifths of the header width.
		TextView previousView = headerText(context, "<", 1);
		titleView = headerText(context, "", 3);
		TextView nextView = headerText(context, ">", 1);
		header.addView(previousView);
		header.addView(titleView);
		header.addView(nextView);
		addView(header);
		previousView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		nextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});

		LinearLayout weekRow = new LinearLayout(context);
		// The string is read one character per day, Sunday first to match the grid offset, so it
		// needs at least seven characters.
		String weekDays = context.getString(R.string.calendar_week_days);
		for (int i = 0; i < 7; i++) {
			TextView weekDayView = (TextView) inflater.inflate(R.layout.day_of_week, weekRow, false);
			weekDayView.setText(weekDays.substring(i, i + 1));
			weekRow.addView(weekDayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(weekRow);

		// Expanded, so all weeks show whatever the parent's height spec.
		CustomGridView gridView = new CustomGridView(context);
		gridView.setNumColumns(7);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Blank leading cells are disabled through isEnabled, so only real days reach
				// here; a listener must have been set before the first tap.
				dayClickListener.onDayClicked(parent, view, position, id, adapter.getItem(position));
			}
		});
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Adding zero months just fills the title and grid for the current month.
		changeMonth(0);
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		this.dayClickListener = listener;
	}

	private TextView headerText(Context context, String text, float weight) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// 10 dp turned into pixels; density 2.0 gives 20 px top and bottom.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(0, padding, 0, padding);
		textView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return textView;
	}

	private void changeMonth(int amount) {
		// Calendar rolls the year: December plus one gives January of the next year, and the title
		// shows month + 1.
		month.add(Calendar.MONTH, amount);
		titleView.setText(getContext().getString(R.string.calendar_month_title,
				month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
		adapter.notifyDataSetChanged();
	}

	private class DayAdapter extends BaseAdapter {

		/** Blank cells before the 1st, Sunday first. */
		private int offset() {
			// A month whose 1st is a Wednesday gives DAY_OF_WEEK 4 minus SUNDAY 1, so three blank
			// cells.
			return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		@Override
		public int getCount() {
			// Blanks plus days: three blanks and 31 days give 34 cells.
			return offset() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Day getItem(int position) {
			// With offset 3, position 0 yields day -2 and so null, and position 3 yields day 1.
			int day = position - offset() + 1;
			return day < 1 ? null : new Day(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= offset();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.day_view, parent, false);
			}
			TextView dayView = (TextView) convertView.findViewById(R.id.calendar_day_textview);
			Day day = getItem(position);
			// Today is recomputed for every cell, so the highlight follows the device date
			// whenever the grid redraws.
			Calendar today = Calendar.getInstance();
			boolean isToday = day != null && day.getYear() == today.get(Calendar.YEAR)
					&& day.getMonth() == today.get(Calendar.MONTH) && day.getDay() == today.get(Calendar.DAY_OF_MONTH);
			dayView.setText(day == null ? "" : String.valueOf(day.getDay()));
			dayView.setTextColor(isToday ? Color.WHITE : Color.DKGRAY);
			// Today gets an orange background with white text; other cells stay transparent with
			// dark gray text.
			dayView.setBackgroundColor(isToday ? 0xFFFF7F00 : Color.TRANSPARENT);
			return convertView;
		}
	}
}
