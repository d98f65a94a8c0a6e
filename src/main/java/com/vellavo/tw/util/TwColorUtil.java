package com.vellavo.tw.util;

import android.view.View;

/**
 * Fades a navbar in as a scroll view scrolls.
 */
public class TwColorUtil {
    /**
     * Alpha 0..255 for scroll position y. The fade runs over 1/k of the distance that can be
     * scrolled (contentHeight - viewHeight), but never over more than 1/k of the view's own
     * height. For example, content 3000, view 1000 and k 2 give 255 once y reaches 500.
     */
    public static int getAlpha(int y, int contentHeight, int viewHeight, int k) {
        int range = Math.min(contentHeight - viewHeight, viewHeight) / k;
        if (y >= range) {
            return 255;
        }
        if (y <= 0) {
            return 0;
        }
        return y * 255 / range;
    }

    /**
     * Sets the view's background to rgb (e.g. 0xffffff) with the alpha from getAlpha(.., 2).
     */
    public static void setBackGroundColorAlpha(View view, int y, int contentHeight, int viewHeight, int rgb) {
        int alpha = getAlpha(y, contentHeight, viewHeight, 2);
        view.setBackgroundColor((alpha << 24) | (rgb & 0x00ffffff));
    }
}
