/*
 * Reads app settings from the manifest meta-data into static fields. load fetches the
 * ApplicationInfo with its meta-data and fills the environment name, the per-environment RPC
 * hosts, the social platform keys and the channel. RPC_HOST and the isX checks then decide by the
 * environment name. Until load runs, the fields keep their initial values.
 */
package com.o2o.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class O2oConfigBase {
	public static String _RPC_ENV = "";

	public static String _RPC_HOST_DEV = "";
	public static String _RPC_HOST_TEST = "";
	public static String _RPC_HOST_PREV = "";
	public static String _RPC_HOST_PROD = "";
	public static String _RPC_HOST_PROD2 = "";
	
	public static boolean _DEBUGGABLE = false;	
	public static String QQ_APP_ID = "", QQ_APP_KEY = "";
	public  static String Weixin_APP_ID = "", Weixin_APP_KEY = "";
	public  static String Weibo_APP_ID = "", Weibo_APP_KEY = "";
	
	public static String UMENG_CHANNEL = "";

	public static ApplicationInfo appInfo;

	public static void load(Context c) {
		try {

			appInfo = c.getPackageManager().getApplicationInfo(
					c.getPackageName(), PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (appInfo != null) {
			_DEBUGGABLE = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			// Read directly rather than through get, so a numeric value is not converted here.
			_RPC_ENV = appInfo.metaData.getString("rpc_env");

			_RPC_HOST_DEV = get("rpc_host_dev");			
			_RPC_HOST_TEST = get("rpc_host_test");
			_RPC_HOST_PREV = get("rpc_host_prev");
			_RPC_HOST_PROD = get("rpc_host_prod");
			_RPC_HOST_PROD2 = get("rpc_host_prod2");
			
			QQ_APP_ID = get("qq_app_id");
			QQ_APP_KEY = get("qq_app_key");
			
			Weixin_APP_ID = get("weixin_app_id");
			Weixin_APP_KEY = get("weixin_app_key");
			
			Weibo_APP_ID = get("weibo_app_id");
			Weibo_APP_KEY = get("weibo_app_key");
			
			UMENG_CHANNEL = get("UMENG_CHANNEL");
		}
	}

	public static String RPC_HOST() {
		// Maps prod, prev, test and dev to their hosts, and any other environment name gives an
		// empty host.
		return _RPC_ENV.equals("prod") ? _RPC_HOST_PROD : (_RPC_ENV
				.equals("prev") ? _RPC_HOST_PREV : (_RPC_ENV.equals("test") ? _RPC_HOST_TEST
				: (_RPC_ENV.equals("dev") ? _RPC_HOST_DEV : "")));
	}

	public static boolean isProd() {
		return _RPC_ENV.equals("prod");
	}

	public static boolean isPrev() {
		return _RPC_ENV.equals("prev");
	}

	public static boolean isTest() {
		return _RPC_ENV.equals("test");
	}

	public static boolean isDev() {
		return _RPC_ENV.equals("dev");
	}

	/**
	 * Tries the key as a string, then as a long, then as an int, because manifest meta-data stores
	 * numeric-looking values as numbers. For example, a value of 12345 comes back as "12345". A
	 * numeric zero is treated as missing and gives an empty string.
	 */
	public static String get(String key) {
		String s;
		if (appInfo != null) {
			s = appInfo.metaData.getString(key);
			if (s == null) {

				long t = appInfo.metaData.getLong(key, 0);

				if (t != 0) {
					s = String.valueOf(t);
				} else {

					int i = appInfo.metaData.getInt(key, 0);
					if (i != 0) {
						s = String.valueOf(i);
					}
				}
			}
			if (s != null) {
				return s;
			}
		}
		
		return "";
	}
	
	
	public static int getInt(String key) {
		return appInfo != null ? appInfo.metaData.getInt(key, 0) : 0;
	}
	
	public static double getDouble(String key) {
		String s = get(key);
		if (s.length() == 0 && appInfo != null) {
			// Falls back to a float lookup when get found nothing, as with a value of 1.5 stored
			// as a float. A missing key then yields "0.0", which parses to 0.0.
			s = String.valueOf(appInfo.metaData.getFloat(key, 0f));
		}
		return s.length() > 0 ? Double.parseDouble(s) : 0.0;
	}
}
