/*
 * Immutable year, month and day of month; month follows Calendar's zero-based numbering.
 */
package com.briveno.android.calendars;

/**
 * 日历中的一天，month从0开始
 */
public class Day {
	private final int year;
	private final int month;
	private final int day;

	public Day(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
