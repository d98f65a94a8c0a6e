/*
 * Static helpers for a UI app: toasts and dialogs, dp/px conversion, screen size, string and array
 * utilities, zlib compression, MD5 hex digests, and boolean preferences. The compression methods
 * form pairs: compress pairs with decompressToBuffer and decompressToString, and
 * compressWithHeader pairs with decompressWithHeader. The header form prefixes a 4-byte length,
 * which decompressWithHeader strips before inflating. Exceptions in the compression paths go to
 * the Log overloads, whose bodies are empty, and the methods then return null or partial output.
 * The preference methods all read and write the same "qiba2" file.
 */
package myutil.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavo.tw.base.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class BkUtil {

	/**
	 * Uses the application context from MyApplication, so it can be called without an Activity.
	 */
	public static void showToast(String str) {
		Toast.makeText(MyApplication.context(), str, Toast.LENGTH_SHORT).show();
	}

	public static void setTextViewLeftDrawable(TextView tv, int resource,
			int dpSize) {
		Drawable drawable = tv.getContext().getResources()
				.getDrawable(resource);
		int size = BkUtil.dip2px(tv.getContext(), dpSize);
		// setCompoundDrawables draws with the bounds already on the drawable, so setBounds must
		// come first; the icon becomes a dpSize square.
		drawable.setBounds(0, 0, size, size);
		tv.setCompoundDrawables(drawable, null, null, null);
	}

	public static boolean optBoolean(JSONObject obj, String key) {
		// A key holding true or a nonzero integer both read as true; a missing key gives false.
		return obj.optBoolean(key) || obj.optInt(key) != 0;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5,
		// which becomes 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding.
		return (int) (pxValue / scale + 0.5f);
	}

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		// 判断Android版本
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = 0;
		// Both branches read display.getWidth(); the Point is filled but only its x is returned.
		if (Build.VERSION.SDK_INT < 13) {
			screenWidth = display.getWidth();
		} else {
			// API 13及以上设备使用该方法
			Point point = new Point();
			point.x = display.getWidth();
			point.y = display.getHeight();
			screenWidth = point.x;
		}
		return screenWidth;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context context) {
		// 判断Android版本
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenHeight = 0;
		// Both branches read display.getHeight(); the Point is filled but only its y is returned.
		if (Build.VERSION.SDK_INT < 13) {
			screenHeight = display.getHeight();
		} else {
			// API 13及以上设备使用该方法
			Point point = new Point();
			point.x = display.getWidth();
			point.y = display.getHeight();
			screenHeight = point.y;
		}
		return screenHeight;
	}

	public static String getAppVersion(Context context) {
		// An empty string is returned if the package lookup throws.
		String ver = "";
		try {
			ver = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	/**
	 * Linear scan that returns the first index whose element equals key, or -1; a null element
	 * throws because equals is called on it.
	 */
	public static int search(String[] strings, String key) {
		for (int i = 0; i < strings.length; i++) {
			if (strings[i].equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Elements are joined with commas and no escaping; an empty array gives "".
	 */
	public static String join(String[] strings) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			result.append(strings[i]);
			if (i < strings.length - 1) {
				result.append(",");
			}
		}
		return result.toString();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isFull(String str) {
		return !(str == null || str.length() == 0);
	}

	/**
	 * Output uses the zlib format of DeflaterOutputStream; finish writes the trailer before the
	 * bytes are read out. If writing fails, the bytes produced so far are still returned.
	 */
	public static byte[] compress(byte[] data) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			DeflaterOutputStream dos = new DeflaterOutputStream(os);
			dos.write(data);
			dos.finish();
			dos.flush();
			os.flush();
			dos.close();
		} catch (Exception e) {
			Log(e);
		}
		byte[] temp = os.toByteArray();
		return temp;
	}

	/**
	 * A null string or encoding failure makes this return null.
	 */
	public static byte[] compress(String string) {
		byte[] data;
		try {
			data = string.getBytes("UTF-8");
			return compress(data);
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Reads in 1024-byte chunks until read returns 0 or less; malformed input returns null.
	 */
	public static byte[] decompressToBuffer(byte[] data) {
		try {

			InputStream is = new ByteArrayInputStream(data);
			InflaterInputStream iis = new InflaterInputStream(is);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = 0;
			while (true) {
				len = iis.read(buf);
				if (len <= 0) {
					break;
				}
				bos.write(buf, 0, len);

			}
			bos.flush();
			return bos.toByteArray();
		} catch (Exception ex) {
			Log(ex);
			return null;

		}
	}

	public static String decompressToString(byte[] data) {
		String string = null;
		try {
			// If decompressToBuffer returns null, the String constructor throws and the catch
			// returns null.
			data = decompressToBuffer(data);
			string = new String(data, "UTF-8");
		} catch (Exception ex) {
			Log(ex);
			return null;
		}
		return string;
	}

	/**
	 * The header holds the UTF-8 length before compression, stored little-endian in bytes 0 to 3.
	 * Example: 300 bytes (0x12C) gives 0x2C, 0x01, 0, 0. The compressed data follows from byte 4.
	 */
	public static byte[] compressWithHeader(String string) {
		try {
			byte[] data = string.getBytes("UTF-8");
			data = compress(data);
			byte[] temp = new byte[data.length + 4];
			System.arraycopy(data, 0, temp, 4, data.length);
			int len = string.getBytes("UTF-8").length;
			temp[0] = (byte) (0xff & len);
			temp[1] = (byte) ((0xff00 & len) >> 8);
			temp[2] = (byte) ((0xff0000 & len) >> 16);
			temp[3] = (byte) ((0xff000000 & len) >> 24);
			return temp;
		} catch (Exception e) {
			Log(e);
			return null;
		}

	}

	/**
	 * The length header is skipped and never checked; data of 4 bytes or fewer returns "" without
	 * inflating.
	 */
	public static String decompressWithHeader(byte[] data) {
		if (data.length > 4) {
			byte[] temp = new byte[data.length - 4];
			System.arraycopy(data, 4, temp, 0, data.length - 4);
			return decompressToString(temp);
		} else {
			return "";
		}
	}

	public static void showToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public static void showAlert(Context context, String str) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("");
		dialog.setMessage(str);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				// The single button only dismisses the dialog.
				dialogInterface.dismiss();
			}
		});
		dialog.show();
	}

	public static boolean isExpired(long longTime, int maxDuration) {
		// The absolute difference is used, so timestamps in the future can also count as expired;
		// maxDuration is in milliseconds, and a difference exactly equal to it counts as expired.
		if (Math.abs(System.currentTimeMillis() - longTime) >= maxDuration) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Produces 32 uppercase hex characters from the bytes of s in the platform default charset.
	 * The & 0xf drops the sign-extended bits when a negative byte is shifted, so 0xAB becomes 'A'
	 * then 'B'. Returns null if the digest is unavailable.
	 */
	public final static String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void Log(String string) {
	}

	public static void Log(Exception ex) {
	}

	/**
	 * Returns A if it is non-empty, otherwise B, even when B is null or empty.
	 */
	public static final String selectString2(String A, String B) {
		if (A != null && A.length() > 0) {
			return A;
		} else {
			return B;
		}
	}

	/**
	 * Returns the first non-empty of A and B, otherwise C unchecked.
	 */
	public static final String selectString3(String A, String B, String C) {
		if (A != null && A.length() > 0) {
			return A;
		} else if (B != null && B.length() > 0) {
			return B;
		} else {
			return C;
		}
	}

	public static final double timeInterval(long from, long to) {
		// Elapsed seconds, independent of argument order: from 1500 to 0 gives 1.5.
		long delta = to - from;
		if (delta < 0) {
			delta = -delta;
		}
		return ((double) delta) / 1000;
	}

	/**
	 * Finds the process named after the package and reports whether its importance is exactly
	 * IMPORTANCE_BACKGROUND; if no process matches, it returns false.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * A null list gives an empty array.
	 */
	public static JSONArray longArray2JSONArray(ArrayList<Long> input) {// 生成JSONArray来代表数组
		JSONArray arr = new JSONArray();
		if (input != null) {
			for (Long data : input) {
				arr.put(data);
			}
		}
		return arr;
	}

	/**
	 * Keeps elements of from that to does not contain (by equals), in order, with duplicates kept;
	 * the cost is proportional to the size of from times the size of to.
	 */
	public static ArrayList arraySub(ArrayList from, ArrayList to) {
		ArrayList res = new ArrayList();
		for (Object obj : from) {
			if (!to.contains(obj)) {
				res.add(obj);
			}
		}
		return res;
	}

	/**
	 * Only the length of 11 and a leading '1' are checked, so any 11-character string starting
	 * with '1' passes.
	 */
	public static boolean isValidPhone(String phoneNumber) {
		if (isEmpty(phoneNumber)) {
			return false;
		}
		if (phoneNumber.length() != 11) {
			return false;
		}
		if (phoneNumber.trim().charAt(0) != '1') {
			return false;
		}
		return true;
	}

	public static void WriteSharedPreferences(Context context, String key,
			boolean b) {
		// commit writes synchronously before returning.
		SharedPreferences.Editor editor = context.getSharedPreferences("qiba2",
				context.MODE_PRIVATE).edit();
		editor.putBoolean(key, b);
		editor.commit();
	}

	public static boolean ReadSharedPreferencesBoolean(Context context,
			String key) {
		SharedPreferences editor = context.getSharedPreferences("qiba2",
				context.MODE_PRIVATE);
		// A missing key reads as false.
		boolean b = editor.getBoolean(key, false);
		return b;
	}

	public static void hideIME(Context context, View v) {
		// Does nothing if v is null or the input method service is unavailable; the keyboard is
		// hidden for v's window.
		if (v != null) {

			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
			}
		}
	}
}
