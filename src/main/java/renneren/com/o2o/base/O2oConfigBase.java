/*
 * Reads build settings from the application's manifest meta-data into static fields and derives
 * server URLs from them. load must run before the getters return anything useful. It caches the
 * ApplicationInfo, sets the debuggable flag, reads rpc_env and the four environment hosts, and
 * picks _RPC_HOST_DEFAULT from the env. RPC_HOST prefers the first entry of _RPC_HOSTS over that
 * default, and the API helpers append /api.php when the host does not already end with it. get
 * falls back from string to long to int meta-data and returns an empty string when it finds
 * nothing.
 */
package renneren.com.o2o.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class O2oConfigBase {


    public static ApplicationInfo appInfo;
    public static String _RPC_ENV = "";
    public static String _RPC_HOST_DEV = "";
    public static String _RPC_HOST_TEST = "";
    public static String _RPC_HOST_PREV = "";
    public static String _RPC_HOST_PROD = "";

    /**
     * When this list is not empty, its first element takes precedence over _RPC_HOST_DEFAULT in
     * RPC_HOST.
     */
    public static ArrayList<String> _RPC_HOSTS = new ArrayList<String>();

    public static String _RPC_HOST_DEFAULT = "";


    // 是否调试状态
    public static boolean _DEBUGGABLE = false;

    public static void load(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            // True when the manifest marks the app as debuggable.
            _DEBUGGABLE = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            _RPC_ENV = appInfo.metaData.getString("rpc_env");
            _RPC_HOST_DEV = get("rpc_host_dev");
            _RPC_HOST_TEST = get("rpc_host_test");
            _RPC_HOST_PREV = get("rpc_host_prev");
            _RPC_HOST_PROD = get("rpc_host_prod");
            // Each env picks its own host. Any other value leaves _RPC_HOST_DEFAULT as it was.
            if (_RPC_ENV.equals("prod")) {
                _RPC_HOST_DEFAULT = _RPC_HOST_PROD;
            } else if (_RPC_ENV.equals("test")) {
                _RPC_HOST_DEFAULT = _RPC_HOST_TEST;
            } else if (_RPC_ENV.equals("prev")) {
                _RPC_HOST_DEFAULT = _RPC_HOST_PREV;
            } else if (_RPC_ENV.equals("dev")) {
                _RPC_HOST_DEFAULT = _RPC_HOST_DEV;
            }
            QQ_APP_ID = get("qq_app_id");
            QQ_APP_KEY = get("qq_app_key");
            Weixin_APP_ID = get("weixin_app_id");
            Weixin_APP_KEY = get("weixin_app_key");
            Weibo_APP_ID = get("weibo_app_id");
            Weibo_APP_KEY = get("weibo_app_key");

            UMENG_CHANNEL = get("UMENG_CHANNEL");
        }
    }

    public static String RPC_HOST_DEFAULT() {
        return _RPC_HOST_DEFAULT;
    }

    public static String RPC_HOST() {
        if (_RPC_HOSTS.size() > 0) {
            // Only index 0 is read; later entries are never used here.
            return _RPC_HOSTS.get(0);
        }
        return _RPC_HOST_DEFAULT;
    }

    public static String RPC_API() {
        // For example, host h gives h/api.php, while h/api.php is returned unchanged.
        if (RPC_HOST().endsWith("/api.php")) {
            return RPC_HOST();
        }
        return RPC_HOST() + "/api.php";
    }
    public static String CAPTCHA_REFRESH_URL() {
        // The current time plus a random number makes the URL differ on every call.
        String url = RPC_API() + "/Captcha/refresh?_seed=" + String.valueOf(System.currentTimeMillis()) + String.valueOf(Math.random());
        return url;
    }

    /**
     * Same as RPC_API, but ignores _RPC_HOSTS and always builds from the env host.
     */
    public static String RPC_API_DEFAULT() {
        if (RPC_HOST_DEFAULT().endsWith("/api.php")) {
            return RPC_HOST_DEFAULT();
        }
        return RPC_HOST_DEFAULT() + "/api.php";
    }


    /**
     * These compare against rpc_env, so all four return false for any value other than the four
     * named ones.
     */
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


    public static String get(String name) {

        if (appInfo != null) {
            // Meta-data values written as numbers are stored as long or int, so getString returns
            // null for them.
            String val = appInfo.metaData.getString(name);
            if (val == null) {
                long vall = appInfo.metaData.getLong(name, 0);
                // Zero can't be told apart from a missing key, so a key set to 0 yields an empty
                // string; a value of 12345 stored as int misses getLong, which returns its
                // default, and comes back as "12345" from getInt.
                if (vall != 0) {
                    val = String.valueOf(vall);
                } else {
                    int vali = appInfo.metaData.getInt(name, 0);
                    if (vali != 0) {
                        val = String.valueOf(vali);
                    }
                }
            }
            if (val != null) {
                return val;
            }
        }
        return "";
    }

    public static int getInt(String name) {
        if (appInfo != null) {
            // Gives 0 for a missing key, or when load has not found appInfo.
            return appInfo.metaData.getInt(name, 0);
        }
        return 0;
    }

    public static double getDouble(String name) {
        String val = get(name);
        if (val.length() > 0) {
            // Any non-empty value that is not a number makes parseDouble throw
            // NumberFormatException.
            return Double.parseDouble(val);
        }
        return 0.0;
    }



    /**
     * Filled by load from meta-data; they stay empty until load runs, and stay empty when a key is
     * absent.
     */
    public static String QQ_APP_ID = "";
    public static String QQ_APP_KEY = "";
    public static String Weixin_APP_ID = "";
    public static String Weixin_APP_KEY  = "";
    public static String Weibo_APP_ID = "";
    public static String Weibo_APP_KEY  = "";

    public static String UMENG_CHANNEL  = "";
}
