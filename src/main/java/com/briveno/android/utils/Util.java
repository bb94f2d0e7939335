package com.briveno.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.briveno.android.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 通用工具方法
 */
public class Util {
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static void toastMessage(Context context, String message, int duration) {
		new ContextToast(context).show(message, duration);
	}

	/**
	 * 今天的日期 yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return format("yyyy-MM-dd", new Date());
	}

	/**
	 * 整数日期 yyyyMMdd 转为用 separator 分隔的文字，0 表示今天
	 */
	public static String getDateValue(int date, String separator) {
		if (date == 0) {
			return format("yyyy" + separator + "MM" + separator + "dd", new Date());
		}
		return String.format(Locale.US, "%04d%s%02d%s%02d", date / 10000, separator, date / 100 % 100, separator,
				date % 100);
	}

	/**
	 * yyyy-MM-dd 转为 yyyyMMdd，不是日期时返回 "0"（未设置）
	 */
	public static String getDateValue(String date) {
		Date d = parse(date);
		return d == null ? "0" : format("yyyyMMdd", d);
	}

	/**
	 * 两个 yyyy-MM-dd 日期之间的天数，首尾两天都算
	 */
	public static int getDay(String startTime, String endTime) {
		Date start = parse(startTime);
		Date end = parse(endTime);
		if (start == null || end == null) {
			return 0;
		}
		return (int) Math.round((end.getTime() - start.getTime()) / 86400000.0) + 1;
	}

	/**
	 * 开始日期不晚于结束日期时返回true
	 */
	public static boolean judgeTime(String startTime, String endTime) {
		Date start = parse(startTime);
		Date end = parse(endTime);
		return start != null && end != null && !start.after(end);
	}

	/**
	 * 日期是今天或以后时返回true
	 */
	public static boolean greaterThanToday(String date) {
		Date d = parse(date);
		return d != null && !d.before(parse(getCurrentDate()));
	}

	/**
	 * 消息时间：今天的只显示时分；秒或毫秒均可
	 */
	public static String timeTransform(long time) {
		if (time < 1000000000000L) {
			time *= 1000;
		}
		Date date = new Date(time);
		if (format("yyyy-MM-dd", date).equals(getCurrentDate())) {
			return format("HH:mm", date);
		}
		return format("yyyy-MM-dd HH:mm", date);
	}

	/**
	 * 性别代码 b 男、g 女、其他保密
	 */
	public static String getSexValue(Context context, String gender) {
		if ("b".equals(gender)) {
			return context.getString(R.string.male);
		} else if ("g".equals(gender)) {
			return context.getString(R.string.female);
		}
		return "保密";
	}

	public static int dip2px(Context context, float dpValue) {
		return dip2px(context.getResources(), dpValue);
	}

	public static int dip2px(Resources resources, float dpValue) {
		return (int) (dpValue * resources.getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Resources resources, int dp) {
		return dip2px(resources, dp);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static double div(double v1, double v2, int scale) {
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
				.isEmpty();
	}

	public static void forcedToHideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 设备标识（ANDROID_ID），不会返回null
	 */
	public static String getDeviceInfo(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * 当前应用的版本名
	 */
	public static String getVersionOther(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 当前年月 yyyy-MM
	 */
	public static String getSystemDataYM(Context context) {
		return format("yyyy-MM", new Date());
	}

	/**
	 * Cookie "name=token; ..." 中第一个值
	 */
	public static String getAuthTokenFormCookie(String cookie) {
		String pair = cookie.split(";")[0];
		return pair.substring(pair.indexOf('=') + 1).trim();
	}

	public static int getJsonCode(JSONObject json, String key) {
		return json.optInt(key, 0);
	}

	public static String getJsonMessage(JSONObject json, String key) {
		return json.optString(key, "");
	}

	public static boolean isStringEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		sdf.setLenient(false);
		try {
			return sdf.parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
