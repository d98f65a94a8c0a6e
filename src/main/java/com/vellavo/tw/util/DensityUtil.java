/*
 * Passes a dp value and Context to BkUtil.dip2px and returns its result.
 */
package com.vellavo.tw.util;

import android.content.Context;

import myutil.util.BkUtil;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        return BkUtil.dip2px(context, dpValue);
    }
}
