package com.vellavo.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import renneren.com.o2o.base.O2oConfigBase;

/**
 * 图形验证码: an HttpImageView that shows a new captcha image from
 * O2oConfigBase.CAPTCHA_REFRESH_URL() when it is first shown, and another one on each tap, as
 * FastLoginActivity does by hand. Screens that ask for the captcha text without loading the image
 * themselves hold this view in their layout.
 */
public class CaptchaImageView extends HttpImageView {

    private boolean loaded;

    public CaptchaImageView(Context context) {
        super(context);
        init();
    }

    public CaptchaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CaptchaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            refresh();
        }
    }

    private void refresh() {
        loaded = true;
        setUrl(O2oConfigBase.CAPTCHA_REFRESH_URL());
    }
}
