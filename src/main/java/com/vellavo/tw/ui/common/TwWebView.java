/*
 * A WebView whose three constructors each call init once the superclass is built, so JavaScript is
 * on whether the view is made in code or inflated from a layout.
 */
package com.vellavo.tw.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView: JavaScript is on.
 */
public class TwWebView extends WebView {

    public TwWebView(Context context) {
        super(context);
        init();
    }

    public TwWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
    }
}
