package com.briveno.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 服务器时间转为显示用的 yyyy-MM-dd HH:mm
 */
public class DateUtil {
	private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss" };

	/**
	 * 无法识别的格式原样返回，null 返回空串
	 */
	public static String dateTransform(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		for (String pattern : PATTERNS) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
						.format(new SimpleDateFormat(pattern, Locale.CHINA).parse(dateTime));
			} catch (ParseException e) {
			}
		}
		return dateTime;
	}
}
