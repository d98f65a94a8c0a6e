/*
 * Builds Sunday-first month grids: each month becomes a list of Day items, with blank NOT_ENABLE
 * cells before the 1st. The base builder sets the tomorrow, day-after, ordered and weekend state.
 * The detail overload then adds YangliToNongli text, and the marks and map overloads enable listed
 * days; each layer calls the one below it and then walks the same cells again.
 */
package com.vellavo.tw.calendarselector.lib;

import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarUtils {

	/**
	 * These hold today's date and are read again each time a month of Day items is built.
	 */
	private static int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	private static int monthOfYear = Calendar.getInstance().get(Calendar.MONTH);
	private static int curYear = Calendar.getInstance().get(Calendar.YEAR);

	/**
	 * month is a zero-based Calendar constant. For February, a year divisible by 100 but not by
	 * 400 gets 28 days, and one divisible by 400 gets 29. Any value outside JANUARY..DECEMBER
	 * throws.
	 */
	public static int getDaysInMonth(int month, int year) {
		switch (month) {
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
			return 31;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			return 30;
		case Calendar.FEBRUARY:
			// Leap
			// Year
			return (year % 4 == 0) && (year % 100 != 0 || year % 400 == 0) ? 29 : 28;
		default:
			throw new IllegalArgumentException("Invalid Month");
		}
	}

	/**
	 * Sums the lengths of the flowMonths months after the current one, skipping the current month;
	 * from January with 2 it adds February and March. Zero or a negative value gives 0.
	 */
	public static int getFlowMonthDays(int flowMonths) {
		int days = 0;
		for (int i = 0; i < flowMonths; i++) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, i + 1);
			days += getDaysInMonth(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
		}
		return days;
	}

	public static int currentMonthRemainDays() {
		Calendar cal = Calendar.getInstance();
		// Counts today as remaining: on the 28th of a 30-day month this gives 30 - 28 + 1 = 3.
		int remain = getDaysInMonth(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)) - cal.get(Calendar.DAY_OF_MONTH) + 1;
		return remain;
	}

	/**
	 * Counts the month boundaries crossed by a span of days that counts start as day 1; the year
	 * term handles December: 2 days from Dec 31 gives 12 + (0 - 11) = 1.
	 */
	public static int throughMonth(Calendar start, int days) {
		Calendar clone = (Calendar) start.clone();
		int a = clone.get(Calendar.MONTH);
		int y = clone.get(Calendar.YEAR);
		clone.add(Calendar.DATE, days - 1);
		int b = clone.get(Calendar.MONTH);
		int y2 = clone.get(Calendar.YEAR);
		return (y2 - y) * 12 + (b - a);
	}

	/**
	 * 获取一个月的日历
	 * 
	 * @param c
	 * @return
	 */
	public static String[] getDaysOfMonth(Calendar c) {
		int week;
		int length;
		int j = 0;
		Calendar clone = (Calendar) c.clone();
		clone.set(Calendar.DAY_OF_MONTH, 1);
		length = clone.getActualMaximum(Calendar.DAY_OF_MONTH);
		week = clone.get(Calendar.DAY_OF_WEEK);
		String[] days;
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so week - 1 blank cells come before the 1st; a
		// 31-day month starting on Wednesday (4) gets 34 cells.
		if (week == Calendar.SUNDAY) {
			days = new String[length + j + 0];
		} else {
			days = new String[length + j + week - Calendar.SUNDAY];
		}
		if (week > Calendar.SUNDAY) {
			for (int i = 0; i < j + week - 1; i++) {
				days[i] = "";
			}
			j += week;
		} else {
			j++;
		}
		int day = 1;
		for (int i = j - 1; i < days.length; i++) {
			days[i] = day + "";
			day++;
		}
		return days;
	}

	public static ArrayList<Day> getDaysOfMonth(Calendar c, int flowMonth, String orderDate) {
		String[] orderedArray = null;
		if (orderDate != null) {
			// orderDate is year#month#day with a one-based month. Any other number of parts marks
			// nothing as ordered; a non-numeric part among three makes Integer.valueOf throw.
			orderedArray = orderDate.split("#");
		}
		ArrayList<Day> dadys = null;
		Calendar now = Calendar.getInstance();
		// Refreshes the today fields on each build, so a long-running process does not keep the
		// date from class loading.
		dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
		monthOfYear = now.get(Calendar.MONTH);
		curYear = now.get(Calendar.YEAR);
		int week;
		int length;
		int j = 0;
		Calendar clone = (Calendar) c.clone();
		clone.set(Calendar.DAY_OF_MONTH, 1);
		length = clone.getActualMaximum(Calendar.DAY_OF_MONTH);
		week = clone.get(Calendar.DAY_OF_WEEK);
		dadys = new ArrayList<Day>();
		int len = length + (week != Calendar.SUNDAY ? week - Calendar.SUNDAY : 0);
		for (int i = 0; i < len; i++) {
			Day d = new Day("", Day.DayType.NOT_ENABLE, false);
			dadys.add(d);
		}
		if (week > Calendar.SUNDAY) {
			for (int i = 0; i < j + week - 1; i++) {
				Day d = new Day("", Day.DayType.NOT_ENABLE, false);
				dadys.set(i, d);
			}
			j += week;
		} else {
			j++;
		}
		int day = 1;
		for (int i = j - 1; i < dadys.size(); i++) {
			Day.DayType type = Day.DayType.NOT_ENABLE;
			// 设置明日和后日的type
			if (clone.get(Calendar.YEAR) == curYear && clone.get(Calendar.MONTH) == monthOfYear || day > flowMonth) {
				type = Day.DayType.NOT_ENABLE;
			} else {
			    int curDays = getDaysInMonth(monthOfYear, curYear);
			    int d = curDays - dayOfMonth;
				// d is how many days remain in this month. If d is 0, the 1st is TOMORROW and the
				// 2nd is T_D_A_T. If d is 1, only the 1st is T_D_A_T. The year may differ.
				if (d < 2 && day <= 2 && Math.abs((clone.get(Calendar.YEAR) - curYear) * 12 + clone.get(Calendar.MONTH) - monthOfYear) == 1) {
					if(d == 1 ){
						if(day == 1){//后天
							type = Day.DayType.T_D_A_T;
						}
					}else if(d == 0 ){
						if(day == 1){//明天
							type = Day.DayType.TOMORROW;
						}else if(day == 2){
							//后天
							type = Day.DayType.T_D_A_T;
						}
					}
				} 
			}
			// 判断已预定

			boolean isOrdered = orderedArray != null && orderedArray.length == 3 && Integer.valueOf(orderedArray[0]) == clone.get(Calendar.YEAR)
					&& Integer.valueOf(orderedArray[1]) == clone.get(Calendar.MONTH) + 1 && Integer.valueOf(orderedArray[2]) == day;

			if (isOrdered) {
				type = Day.DayType.ISORDERED;
			}
			// 已预定时覆盖前面设置的明天后天的type
			Day d = new Day(day + "", type, isOrdered);
			// Setting the day changes only the weekday read next; the year and month used above
			// stay those of c for every cell.
			clone.set(Calendar.DAY_OF_MONTH, day);
			d.setHoliday(isHoliday(clone.get(Calendar.DAY_OF_WEEK)));
			dadys.set(i, d);
			day++;
		}

		return dadys;
	}

	public static ArrayList<Day> getDaysOfMonth(Calendar c, int totalDays, String orderDate, boolean detail) {

		ArrayList<Day> days = getDaysOfMonth(c, totalDays, orderDate);
		// h is the number of leading blanks, so cell i holds day i + 1 - h. getFirstDay moves c to
		// the 1st, and the loop leaves it on the last day of the month.
		int h = getFirstDay(c) - 1;
		for (int i = h; i < days.size(); i++) {
			c.set(Calendar.DAY_OF_MONTH, i + 1 - h);
			String ap = new YangliToNongli(c).getDay(true);
			Day d = days.get(i);
			d.setDetail(ap);
		}
		return days;
	}

	private static int getFirstDay(Calendar c) {
		c.set(Calendar.DAY_OF_MONTH, 1);
		int firstDay = c.get(Calendar.DAY_OF_WEEK);
		return firstDay;
	}

	public static ArrayList<Day> getDaysOfMonth(Calendar c, int totalDays, String orderDate, long[] marks) {
		ArrayList<Day> days = getDaysOfMonth(c, totalDays, orderDate, true);
		int h = getFirstDay(c) - 1;
		// Days that match a mark become enabled; the others keep the state set by the layers
		// below.
		for (int i = h; i < days.size(); i++) {
			c.set(Calendar.DAY_OF_MONTH, i + 1 - h);
			int pos = findIn(marks, c);
			if (pos != -1) {
				days.get(i).setEnabled(true);
			}
		}
		return days;
	}

	/**
	 * Matched days take the map's value as detail, replacing the YangliToNongli text, and are
	 * enabled; the next overload does the same for the framework LongSparseArray.
	 */
	public static ArrayList<Day> getDaysOfMonth(Calendar c, int totalDays, String orderDate, LongSparseArray<String> map) {
		ArrayList<Day> days = getDaysOfMonth(c, totalDays, orderDate, true);
		int h = getFirstDay(c) - 1;
		for (int i = h; i < days.size(); i++) {
			c.set(Calendar.DAY_OF_MONTH, i + 1 - h);
			int pos = findIn(map, c);
			if (pos != -1) {
				days.get(i).setDetail(map.valueAt(pos));
				days.get(i).setEnabled(true);
			}
		}
		return days;
	}
	public static ArrayList<Day> getDaysOfMonth(Calendar c, int totalDays, String orderDate, android.util.LongSparseArray<String> map) {
		ArrayList<Day> days = getDaysOfMonth(c, totalDays, orderDate, true);
		int h = getFirstDay(c) - 1;
		for (int i = h; i < days.size(); i++) {
			c.set(Calendar.DAY_OF_MONTH, i + 1 - h);
			int pos = findIn(map, c);
			if (pos != -1) {
				days.get(i).setDetail(map.valueAt(pos));
				days.get(i).setEnabled(true);
			}
		}
		return days;
	}

	public static int findIn(long[] source, Calendar c) {
		// null means no marked days
		if (source == null)
			return -1;
		for (int i = 0; i < source.length; i++) {
			// Matches by calendar day, not by instant: both sides go through getDay, so any time
			// on the same day in the default time zone matches. The first match wins.
			if (getDay(source[i]) == getDay(c))
				return i;
		}
		return -1;
	}

	public static int findIn(LongSparseArray<String> source, Calendar c) {
		for (int i = 0; i < source.size(); i++) {
			if (getDay(source.keyAt(i)) == getDay(c))
				return i;
		}
		return -1;
	}
	public static int findIn(android.util.LongSparseArray<String> source, Calendar c) {
		for (int i = 0; i < source.size(); i++) {
			if (getDay(source.keyAt(i)) == getDay(c))
				return i;
		}
		return -1;
	}

	public static long getDay(Calendar c) {
		// Packs year, zero-based month and day into one number: March 15 of year Y gives Y*10000 +
		// 215. A month below 12 and a day below 32 keep the fields from overlapping.
		return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	public static long getDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	private static boolean isHoliday(int day) {
		return day == Calendar.SUNDAY || day == Calendar.SATURDAY;
	}

	

}
