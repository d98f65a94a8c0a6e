package com.vellavo.tw.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import renneren.com.o2o.util.PhoneUtil;

/**
 * App-wide helpers: logging, money and distance text, dates in Chinese, phone checks.
 */
public class TwUtil {
    private static final String TAG = "tw";
    private static final String TAG_PROTOCOL = "protocol";

    public static void log_e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log_e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log_e(Throwable tr) {
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void log_d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log_protocol(String msg) {
        Log.d(TAG_PROTOCOL, String.valueOf(msg));
    }

    /**
     * Two decimals at most, trailing zeros dropped: 12.0 gives "12", 12.50 gives "12.5",
     * 12.345 gives "12.35". The caller adds "¥" or "元".
     */
    public static String formatMoney(double money) {
        String s = String.format(Locale.US, "%.2f", money);
        if (s.indexOf('.') >= 0) {
            while (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    /**
     * fmt is a String.format pattern with one floating-point field, e.g. "¥%.2f".
     */
    public static String formatMoney(double money, String fmt) {
        return String.format(Locale.US, fmt, money);
    }

    /**
     * Prices equal to the cent.
     */
    public static boolean isSamePrice(double p1, double p2) {
        return Math.abs(p1 - p2) < 0.005;
    }

    /**
     * Time of a record as shown in lists: "刚刚" under a minute, "N分钟前" under an hour, "N小时前"
     * today, "昨天 HH:mm" yesterday, "M月d日" earlier this year, else "yyyy年M月d日".
     */
    public static String getDateToChi(long time) {
        long now = System.currentTimeMillis();
        long delta = now - time;
        Calendar cNow = Calendar.getInstance();
        cNow.setTimeInMillis(now);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

        boolean sameDay = cNow.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && cNow.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
        if (sameDay && delta >= 0) {
            if (delta < 60 * 1000L) {
                return "刚刚";
            }
            if (delta < 3600 * 1000L) {
                return (delta / (60 * 1000L)) + "分钟前";
            }
            return (delta / (3600 * 1000L)) + "小时前";
        }

        Calendar yesterday = (Calendar) cNow.clone();
        yesterday.add(Calendar.DATE, -1);
        if (yesterday.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        }
        if (cNow.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(time));
        }
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(time));
    }

    /**
     * Distance from the current fix to the point: "850m" under a kilometre, else "1.2km".
     * No fix yet (loc null) gives "".
     */
    public static String setLength(BDLocation loc, double lat, double lng) {
        if (loc == null) {
            return "";
        }
        double meters = DistanceUtil.getDistance(new LatLng(loc.getLatitude(), loc.getLongitude()),
                new LatLng(lat, lng));
        if (meters < 1000) {
            return ((int) meters) + "m";
        }
        return String.format(Locale.US, "%.1fkm", meters / 1000);
    }

    /**
     * A mainland mobile number, surrounding blanks ignored.
     */
    public static boolean isPhone(CharSequence phone) {
        return PhoneUtil.isMobilePhone(phone.toString().trim());
    }

    public static boolean checkPhoneNumber(String phone) {
        return isPhone(phone);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
