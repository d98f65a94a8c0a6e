package myutil.util;

import com.vellavo.tw.util.TwUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. All times are epoch milliseconds in the default time zone.
 */
public class BkDateUtil {

	public static String date2String(long time) {
		return date2String(time, "yyyy-MM-dd");
	}

	/**
	 * pattern is a SimpleDateFormat pattern, e.g. "yyyy.MM.dd" or "yyyy年M月d日".
	 */
	public static String date2String(long time, String pattern) {
		return date2String(new Date(time), pattern);
	}

	public static String date2String(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * True when both times fall on the same calendar day.
	 */
	public static boolean isOneDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The same relative Chinese form as the coin list ("刚刚", "5分钟前", "昨天 09:30", "3月7日").
	 */
	public static String getDateLikeCoin(long time) {
		return TwUtil.getDateToChi(time);
	}

	/**
	 * A countdown as hours:minutes:seconds, e.g. 3725000 ms gives "01:02:05". Hours are not
	 * wrapped at 24.
	 */
	public static String time2hms(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Age today of someone born at birthday, in whole years and months, put into format, which
	 * takes the two numbers in that order: ("%d岁%d个月") gives e.g. "3岁5个月". A month counts
	 * once its day of month is reached.
	 */
	public static String date2MonthString(long birthday, String format) {
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(birthday);
		Calendar now = Calendar.getInstance();
		int months = (now.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12
				+ now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
		if (now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		return String.format(format, months / 12, months % 12);
	}

	/**
	 * The day packed as the number yyyyMMdd, month 1-based: (2015, 3, 7) gives 20150307, so
	 * numeric order is date order.
	 */
	public static int generateDateDayMillisecond(int year, int month, int day) {
		return year * 10000 + month * 100 + day;
	}
}
