package renneren.com.o2o.util;

import android.content.Context;
import android.util.Log;

public class Util {
    public static int dip2px(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Width of the display in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void log(Exception e) {
        Log.e("o2o", String.valueOf(e), e);
    }
}
