package com.dalretra.sx.sdk.vshare.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the API sends them, and as the feeds show them.
 */
public class DateUtils {

	/**
	 * The one wire format of dates, used both ways.
	 */
	public static final String JSON_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static Date parseJSONDate(String s) throws ParseException {
		if (s == null) {
			throw new ParseException("null", 0);
		}
		return new SimpleDateFormat(JSON_DATE_FORMAT, Locale.US).parse(s);
	}

	public static Date parseJSONDate(String s, Date defaultDate) {
		try {
			return parseJSONDate(s);
		} catch (ParseException e) {
			return defaultDate;
		}
	}

	public static String toJSONDate(Date date) {
		if (date == null) {
			return null;
		}
		return formatDate(JSON_DATE_FORMAT, date);
	}

	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Relative time for the feeds: "刚刚", "N分钟前", "N小时前", then the date.
	 */
	public static String toBeauty(Date date) {
		if (date == null) {
			return "";
		}
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return String.format(Locale.US, "%d分钟前", seconds / 60);
		} else if (seconds < 24 * 3600) {
			return String.format(Locale.US, "%d小时前", seconds / 3600);
		}
		return formatDate("yyyy-MM-dd", date);
	}
}
