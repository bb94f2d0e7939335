/*
 * Sets up a year, month and day date picker from three WheelView widgets found in a layout view.
 * initDateTimePicker must run after screenheight is set. It gives each wheel its adapter before
 * its current item, because WheelView.setCurrentItem does nothing while a wheel has no items. A
 * shared listener on the year and month wheels calls updateDays, so the day wheel's range always
 * matches the chosen month. getTime turns the three item indexes back into a date string.
 */
package com.briveno.android.views.time;

import android.view.View;

import com.briveno.android.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels of a date picker layout; the day wheel follows the month's length.
 */
public class WheelMain {

	/**
	 * Item index 0 of the year wheel is this year, so a year is always START_YEAR plus that index.
	 */
	private static final int START_YEAR = 1900;

	private final View view;
	private WheelView wv_year, wv_month, wv_day;
	/** Screen height in pixels; the wheels' text size follows it. */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/** month is 0-based, as Calendar.MONTH. */
	public void initDateTimePicker(int year, int month, int day) {
		// The range runs up to this year, or to the given year if that is later, so the given year
		// always has an item.
		int endYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), year);
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		// Integer division comes first: a height of 1920 gives 1920 / 100 = 19, times 3 = 57
		// pixels.
		int textSize = screenheight / 100 * 3;
		wv_year.setTextSize(textSize);
		wv_month.setTextSize(textSize);
		wv_day.setTextSize(textSize);
		wv_year.setLabel(view.getContext().getString(R.string.wheel_year));
		wv_month.setLabel(view.getContext().getString(R.string.wheel_month));
		wv_day.setLabel(view.getContext().getString(R.string.wheel_day));

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, endYear));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		// The month wheel shows 1..12, while its item index is the 0-based Calendar month, so
		// index 0 displays "01".
		wv_month.setCurrentItem(month);
		wv_day.setCyclic(true);
		// The day adapter must exist before the day can be set; it is built from the year and
		// month just chosen.
		updateDays();
		wv_day.setCurrentItem(day - 1);

		// The listeners are added only after the starting values are set, so setting those values
		// does not trigger updateDays.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	/** Gives the day wheel as many days as the chosen month has, keeping the day within it. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Clearing the calendar resets the fields that set() does not touch before the month
		// length is read.
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		// For example, February 2016 gives 29 and February 2015 gives 28.
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = wv_day.getCurrentItem();
		wv_day.setAdapter(new NumericWheelAdapter(1, days));
		// The old day is clamped into the new month: the 31st (index 30) moved into February 2015
		// becomes index 27, which is the 28th.
		wv_day.setCurrentItem(Math.min(current, days - 1));
	}

	/** The chosen date as "yyyy-MM-dd". */
	public String getTime() {
		// Item indexes are turned back into values: year index 116 gives 2016, and month index 1
		// with day index 0 gives "2016-02-01".
		return String.format(Locale.US, "%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}

	private static class NumericWheelAdapter implements WheelAdapter {
		private final int minValue, maxValue;

		NumericWheelAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public String getItem(int index) {
			return String.format(Locale.US, "%02d", minValue + index);
		}

		@Override
		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		@Override
		public int getMaximumLength() {
			// Never below 2, because getItem pads with %02d.
			return Math.max(2, String.valueOf(maxValue).length());
		}
	}
}
