package com.vellavo.tw.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像: an image clipped to the largest circle centred in its bounds, as CircleImageView draws
 * it; its callers set the bitmap themselves.
 */
public class CircularImage extends CircleImageView {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
