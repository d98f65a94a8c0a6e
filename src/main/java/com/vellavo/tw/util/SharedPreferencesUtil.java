package com.vellavo.tw.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellavo.tw.base.MyApplication;

/**
 * App settings in the private "tw_settings" preferences file, reached through the application
 * context, so no caller passes a Context. A missing key reads as 0, "" or false.
 */
public class SharedPreferencesUtil {
    private static final String FILE = "tw_settings";
    private static final String KEY_LAST_USERNAME = "last_username";
    private static final String KEY_LAST_PASSWORD = "last_password";
    private static final String KEY_YINSI_DONE = "yinsi_done";

    private static SharedPreferences sp() {
        return MyApplication.context().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void setString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public static String getLastUsername() {
        return getString(KEY_LAST_USERNAME);
    }

    public static void setLastUsername(String username) {
        setString(KEY_LAST_USERNAME, username);
    }

    public static String getLastPassword() {
        return getString(KEY_LAST_PASSWORD);
    }

    public static void setLastPassword(String password) {
        setString(KEY_LAST_PASSWORD, password);
    }

    /**
     * True once the user has agreed to the privacy statement.
     */
    public static boolean getYinsiDone() {
        return sp().getBoolean(KEY_YINSI_DONE, false);
    }

    public static void setYinsiDone() {
        sp().edit().putBoolean(KEY_YINSI_DONE, true).commit();
    }
}
