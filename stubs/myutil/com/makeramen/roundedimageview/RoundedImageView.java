/*
 * Stand-in for the app's modified copy of makeramen's RoundedImageView (the copy is not served):
 * extends the served com.makeramen.roundedimageview.RoundedImageView (corner radius, border, oval)
 * and adds what the app calls that the served view lacks: setUrl(String), which loads the image
 * through Universal Image Loader, and setHeightRatio(double), which makes the height follow the
 * width.
 */
package myutil.com.makeramen.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    private double mHeightRatio;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the image at url, loaded (and cached) by the application's ImageLoader with its
     * default display options. An empty or null url clears the image.
     */
    public void setUrl(String url) {
        ImageLoader.getInstance().displayImage(url, this);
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
            setMeasuredDimension(width, (int) (width * mHeightRatio));
        }
    }
}
