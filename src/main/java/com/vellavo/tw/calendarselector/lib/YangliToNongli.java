package com.vellavo.tw.calendarselector.lib;

import java.util.Calendar;

/**
 * Gregorian (阳历) to Chinese lunar (农历) date, by table, for the lunar years 1900 to 2100
 * (Gregorian 1900-01-31 to 2101-01-28). The calendar shows the result under each day number.
 */
public class YangliToNongli {

	/**
	 * One entry per lunar year from 1900. Bits 0-3: the leap month (0 = none). Bits 15 down to 4:
	 * months 1 to 12, set when the month has 30 days (else 29). Bit 16: the leap month has 30
	 * days.
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520
	};

	private static final int FIRST_YEAR = 1900;

	/** Days from 1970-01-01 to 1900-01-31, which is lunar 1900-01-01. */
	private static final long BASE_EPOCH_DAY = epochDay(1900, 1, 31);

	private static final String[] MONTH_NAMES = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
			"九月", "十月", "冬月", "腊月" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** Lunar year, 1-based month and day; 0 when the date is outside the table. */
	private int year;
	private int month;
	private int day;
	private boolean leap;

	/**
	 * Reads the year, month and day fields of cal (its time of day is ignored).
	 */
	public YangliToNongli(Calendar cal) {
		long offset = epochDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH)) - BASE_EPOCH_DAY;
		if (offset < 0) {
			return;
		}
		int y = FIRST_YEAR;
		while (y < FIRST_YEAR + LUNAR_INFO.length && offset >= yearDays(y)) {
			offset -= yearDays(y);
			y++;
		}
		if (y >= FIRST_YEAR + LUNAR_INFO.length) {
			return;
		}
		int leapMonth = leapMonth(y);
		for (int m = 1; m <= 12; m++) {
			int days = monthDays(y, m);
			if (offset < days) {
				set(y, m, (int) offset + 1, false);
				return;
			}
			offset -= days;
			if (m == leapMonth) {
				days = leapDays(y);
				if (offset < days) {
					set(y, m, (int) offset + 1, true);
					return;
				}
				offset -= days;
			}
		}
	}

	private void set(int y, int m, int d, boolean isLeap) {
		year = y;
		month = m;
		day = d;
		leap = isLeap;
	}

	/**
	 * The lunar day as shown in a calendar: "初一" .. "初十", "十一" .. "十九", "二十", "廿一" ..
	 * "廿九", "三十". With showMonth, the first day of a month shows the month instead ("正月",
	 * "闰四月", "冬月", "腊月"). A date outside the table gives "".
	 */
	public String getDay(boolean showMonth) {
		if (day == 0) {
			return "";
		}
		if (showMonth && day == 1) {
			return (leap ? "闰" : "") + MONTH_NAMES[month - 1];
		}
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		return DAY_TENS[day / 10] + DIGITS[day % 10 - 1];
	}

	private static int leapMonth(int y) {
		return LUNAR_INFO[y - FIRST_YEAR] & 0xf;
	}

	private static int leapDays(int y) {
		if (leapMonth(y) == 0) {
			return 0;
		}
		return (LUNAR_INFO[y - FIRST_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int y, int m) {
		return (LUNAR_INFO[y - FIRST_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		int sum = 0;
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(y, m);
		}
		return sum + leapDays(y);
	}

	/**
	 * Days since 1970-01-01 of a proleptic Gregorian date, month 1-based.
	 */
	private static long epochDay(int y, int m, int d) {
		if (m <= 2) {
			y--;
		}
		long era = (y >= 0 ? y : y - 399) / 400;
		long yoe = y - era * 400;
		long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
		long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		return era * 146097 + doe - 719468;
	}
}
