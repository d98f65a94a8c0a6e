package com.vellavo.tw.util;

import android.content.res.Resources;

/**
 * dp to pixels with the screen density, without a Context.
 */
public class PixelUtils {
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
