/*
 * Stand-in for the copy of etsy AndroidStaggeredGrid's DynamicHeightTextView (not served): a
 * TextView whose height follows its width by the ratio given to setHeightRatio(double).
 */
package myutil.com.etsy.android.grid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicHeightTextView extends TextView {

    private double mHeightRatio;

    public DynamicHeightTextView(Context context) {
        super(context);
    }

    public DynamicHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Height = measured width * ratio; 0 or less measures normally.
     */
    public void setHeightRatio(double ratio) {
        if (ratio != mHeightRatio) {
            mHeightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeightRatio > 0) {
            int width = getMeasuredWidth();
            // Measured again at the fixed size so the text is laid out (and gravity applied) in it.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (width * mHeightRatio), MeasureSpec.EXACTLY));
        }
    }
}
