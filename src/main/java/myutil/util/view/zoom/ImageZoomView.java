package myutil.util.view.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * An ImageView that draws its image zoomed and panned as its ZoomState says: zoom 1 fits the
 * whole image in the view, and the image point (panX, panY) is drawn at the view's centre. Without
 * a ZoomState it draws the image fitted and centred. getAspectQuotient follows the image's and
 * the view's shapes, for a ZoomControl's pan limits.
 */
public class ImageZoomView extends ImageView implements Observer {

    private final AspectRatio mAspectQuotient = new AspectRatio();
    private ZoomState mState;

    public ImageZoomView(Context context) {
        super(context);
    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setZoomState(ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        if (mState != null) {
            mState.addObserver(this);
        }
        invalidate();
    }

    public AspectRatio getAspectQuotient() {
        return mAspectQuotient;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also reached from ImageView's constructor, before this class's fields exist.
        if (mAspectQuotient != null) {
            updateAspectQuotient();
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateAspectQuotient();
    }

    private void updateAspectQuotient() {
        Drawable drawable = getDrawable();
        int iw = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int ih = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (iw <= 0 || ih <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), iw, ih);
        mAspectQuotient.notifyObservers();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int iw = drawable.getIntrinsicWidth();
        int ih = drawable.getIntrinsicHeight();
        int vw = getWidth();
        int vh = getHeight();
        if (iw <= 0 || ih <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        float zoom = mState == null ? 1f : mState.getZoom();
        float panX = mState == null ? 0.5f : mState.getPanX();
        float panY = mState == null ? 0.5f : mState.getPanY();
        float aspectQuotient = ((float) iw / ih) / ((float) vw / vh);
        // Shown image width over view width, then pixels of view per pixel of image.
        float zoomX = zoom * Math.min(1f, aspectQuotient);
        float scale = zoomX * vw / iw;

        canvas.save();
        canvas.translate(vw / 2f, vh / 2f);
        canvas.scale(scale, scale);
        canvas.translate(-panX * iw, -panY * ih);
        drawable.setBounds(0, 0, iw, ih);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
}
