/*
 * Checks the static helpers in Util, DateUtil, EmojiFilter and DataCleanUtil as plain JVM tests.
 * They cover date conversions and comparisons, display time formats, and phone, email and cookie
 * parsing. They also cover the nickname character check and cache size and cleanup on a temporary
 * directory. Relative dates go through day(), so the checks hold on any run date in the default
 * time zone.
 */
package com.briveno.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilTest {

	/**
	 * Formats today plus offset days as yyyy-MM-dd in the default time zone, the form the helpers
	 * compare against.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Order prices, booking checks and request params rest on these date conversions. */
	@Test
	public void dateRules() {
		assertEquals("2015-06-01", Util.getDateValue(20150601, "-"));
		// An input of 0 gives today's date.
		assertEquals(day(0), Util.getDateValue(0, "-"));
		assertEquals("20150601", Util.getDateValue("2015-06-01"));
		// Text that isn't a date gives "0".
		assertEquals("0", Util.getDateValue("待定"));
		// The count includes both ends. February 2015 has 28 days, so Feb 27, Feb 28 and Mar 1
		// make 3.
		assertEquals(3, Util.getDay("2015-02-27", "2015-03-01"));
		// Equal dates count as in order. A later first date, or a non-date first argument, gives
		// false.
		assertTrue(Util.judgeTime("2015-06-01", "2015-06-01"));
		assertFalse(Util.judgeTime("2015-06-02", "2015-06-01"));
		assertFalse(Util.judgeTime("待定", "2015-06-01"));
		// Today counts and yesterday doesn't.
		assertTrue(Util.greaterThanToday(day(0)));
		assertFalse(Util.greaterThanToday(day(-1)));
	}

	/** IM times may come in seconds or milliseconds; server date-times are shown without seconds. */
	@Test
	public void displayTimes() {
		long now = System.currentTimeMillis();
		String hm = new SimpleDateFormat("HH:mm").format(new Date(now));
		assertEquals(hm, Util.timeTransform(now));
		// A value in seconds is read as the same instant, so both calls give today's HH:mm.
		assertEquals(hm, Util.timeTransform(now / 1000));
		// In the deprecated Date constructor, year 115 is 1900 + 115 = 2015 and month 5 is June,
		// since months count from 0. A past day shows both date and time.
		assertEquals("2015-06-01 08:30", Util.timeTransform(new Date(115, 5, 1, 8, 30).getTime()));
		assertEquals("2015-06-01 08:30", DateUtil.dateTransform("2015-06-01 08:30:15"));
		// Text that doesn't parse passes through unchanged, and null becomes an empty string.
		assertEquals("昨天", DateUtil.dateTransform("昨天"));
		assertEquals("", DateUtil.dateTransform(null));
	}

	@Test
	public void accountChecks() {
		assertTrue(Util.isMobileNO("13800138000"));
		// Ten digits are rejected; the 11-digit number passes.
		assertFalse(Util.isMobileNO("1380013800"));
		assertTrue(Util.isEmail("a.b@mail.example.com"));
		assertFalse(Util.isEmail("a.b@"));
		// Only the value of the first name=value pair is returned, without the attributes after
		// it.
		assertEquals("abc123", Util.getAuthTokenFormCookie("sid=abc123; Path=/; HttpOnly"));
	}

	/** RegisterActivity keeps a nickname character when containsEmoji returns true. */
	@Test
	public void nicknameCharacters() {
		assertTrue(EmojiFilter.containsEmoji("中"));
		// A lone high surrogate, half of an emoji's pair, gives false, while a CJK character gives
		// true.
		assertFalse(EmojiFilter.containsEmoji(String.valueOf("😀".charAt(0))));
	}

	/** Settings shows any size in bytes as 0.0MB and resets the label only when cleaning succeeds. */
	@Test
	public void cacheSizeAndClean() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "sub/a").toPath(), new byte[100]);
		// The 100 bytes sit in a subfolder, so the size counts nested files.
		assertTrue(DataCleanUtil.getCacheSize(dir).contains("Byte"));
		Files.write(new File(dir, "b").toPath(), new byte[3 * 1024 * 1024]);
		// The folder now holds 3 × 1024 × 1024 + 100 = 3,145,828 bytes. Divided by 1024 twice that
		// is about 3.0001, shown with two decimals as 3.00MB.
		assertEquals("3.00MB", DataCleanUtil.getCacheSize(dir));
		// Cleaning empties the folder, subfolders included, but keeps the folder itself.
		assertTrue(DataCleanUtil.cleanCustomCache(dir.getPath()));
		assertTrue(dir.exists());
		assertEquals(0, dir.list().length);
	}
}
