/*
 * Subclass of the slider library's ViewPagerEx that adds no behaviour of its own, only the
 * constructors for code and XML inflation.
 */
package com.vellavo.tw.view.mview;

import android.content.Context;
import android.util.AttributeSet;

import com.daimajia.slider.library.Tricks.ViewPagerEx;

public class ViewPagerLoadSingle extends ViewPagerEx {
    public ViewPagerLoadSingle(Context context) {
        super(context);
    }

    public ViewPagerLoadSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
