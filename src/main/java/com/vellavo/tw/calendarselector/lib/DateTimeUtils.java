package com.vellavo.tw.calendarselector.lib;

import java.util.Calendar;
import java.util.Locale;

/**
 * Formats a day with a small pattern language: y is the four-digit year, m the two-digit month,
 * d the two-digit day of month, D the weekday ("周一".."周日"); every other character is copied.
 * "y-m-d" gives "2015-03-07", "y-m-d    D" gives "2015-03-07    周六".
 */
public class DateTimeUtils {

	private static final String[] WEEKDAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public static String getStringOfDate(long time, String format) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return getStringOfDate(c, format);
	}

	public static String getStringOfDate(Calendar c, String format) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < format.length(); i++) {
			char ch = format.charAt(i);
			switch (ch) {
			case 'y':
				sb.append(String.format(Locale.US, "%04d", c.get(Calendar.YEAR)));
				break;
			case 'm':
				sb.append(String.format(Locale.US, "%02d", c.get(Calendar.MONTH) + 1));
				break;
			case 'd':
				sb.append(String.format(Locale.US, "%02d", c.get(Calendar.DAY_OF_MONTH)));
				break;
			case 'D':
				sb.append(WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
