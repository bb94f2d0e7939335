package com.briveno.android.views.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Tells whether a text is a real date in a given pattern.
 */
public class JudgeDate {

	/** Strict: "2015-02-30", "2015-6-1x" and "" are not dates in "yyyy-MM-dd". */
	public static boolean isDate(String value, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(value, position) != null && position.getIndex() == value.length();
	}
}
