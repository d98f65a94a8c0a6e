package myutil.util;

public class BkStringUtil {
	/**
	 * null and "" are empty.
	 */
	public static boolean isEmpty(String str) {
		return BkUtil.isEmpty(str);
	}
}
