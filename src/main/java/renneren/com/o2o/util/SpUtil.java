/*
 * Wraps the app's private SharedPreferences file named "default" with typed setters and getters.
 * Each setter writes one key and commits synchronously, ignoring commit's boolean result. Getters
 * return "" or 0 for missing keys.
 */
package renneren.com.o2o.util;

import android.content.Context;

public class SpUtil {
    public static void set(Context cx, String key, String value) {
        cx.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void set(Context cx, String key, long value) {
        cx.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static void set(Context cx, String key, int value) {
        cx.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void set(Context cx, String key, float value) {
        cx.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }

    /**
     * A double is stored as its string form because preferences have no double type, so only
     * getDouble reads it back correctly.
     */
    public static void set(Context cx, String key, double value) {
        cx.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putString(key, String.valueOf(value)).commit();
    }

    public static void remove(Context cx, String key) {
        cx.getSharedPreferences("default", Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public static String getString(Context cx, String key) {
        return cx.getSharedPreferences("default", Context.MODE_PRIVATE).getString(key, "");
    }

    public static long getLong(Context cx, String key) {
        return cx.getSharedPreferences("default", Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static int getInt(Context cx, String key) {
        return cx.getSharedPreferences("default", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static float getFloat(Context cx, String key) {
        return cx.getSharedPreferences("default", Context.MODE_PRIVATE).getFloat(key, 0);
    }

    public static double getDouble(Context cx, String key) {
        // Parses the stored string with a default of "0", which gives 0.0 for a missing key. A
        // value written by set(String) that is not numeric makes it throw NumberFormatException.
        return Double.parseDouble(cx.getSharedPreferences("default", Context.MODE_PRIVATE).getString(key, "0"));
    }

}
