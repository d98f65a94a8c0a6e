/*
 * Draws a pie chart: a light grey disc, the largest circle that fits inside the padding, with each
 * slice given to setDate filled over it in one pink colour, in list order.
 */
package com.vellavo.tw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 饼图: a light grey disc with each PieHelper drawn on it as a filled slice.
 */
public class PieView extends View {

    private static final int BACKGROUND_COLOR = Color.parseColor("#EEEEEE");
    private static final int SLICE_COLOR = Color.parseColor("#FF6D8C");

    private final ArrayList<PieHelper> helpers = new ArrayList<PieHelper>();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(BACKGROUND_COLOR);
        slicePaint.setStyle(Paint.Style.FILL);
        slicePaint.setColor(SLICE_COLOR);
    }

    /**
     * Replaces the slices and redraws.
     */
    public void setDate(ArrayList<PieHelper> data) {
        // The slices are copied, so later edits to the caller's list show only after another
        // setDate; null leaves the chart with no slices.
        helpers.clear();
        if (data != null) {
            helpers.addAll(data);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The diameter is the smaller inner side, and the circle is centred along the other side:
        // a 300x200 inner area with no padding gives d 200 at left 50, top 0. A zero or negative
        // side draws nothing.
        float d = Math.min(w, h);
        if (d <= 0) {
            return;
        }
        float left = getPaddingLeft() + (w - d) / 2f;
        float top = getPaddingTop() + (h - d) / 2f;
        oval.set(left, top, left + d, top + d);
        canvas.drawOval(oval, backgroundPaint);
        for (PieHelper helper : helpers) {
            // useCenter true draws each slice as a wedge to the centre, and overlapping slices
            // paint over each other in the same colour.
            canvas.drawArc(oval, helper.getStartDegree(), helper.getSweep(), true, slicePaint);
        }
    }
}
