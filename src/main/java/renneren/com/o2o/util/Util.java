/*
 * Static helpers that hand pixel conversion and screen width to BkUtil, and write an exception to
 * the error log under the tag o2o.
 */
package renneren.com.o2o.util;

import android.content.Context;
import android.util.Log;

import myutil.util.BkUtil;

public class Util {
    public static int dip2px(Context context, int dp) {
        return BkUtil.dip2px(context, dp);
    }

    /**
     * Width of the display in pixels.
     */
    public static int getScreenWidth(Context context) {
        return BkUtil.getScreenWidth(context);
    }

    public static void log(Exception e) {
        Log.e("o2o", String.valueOf(e), e);
    }
}
