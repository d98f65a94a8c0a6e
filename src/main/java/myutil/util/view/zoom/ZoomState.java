package myutil.util.view.zoom;

import java.util.Observable;

/**
 * Zoom and pan of an image in a view. zoom 1 fits the whole image in the view; panX and panY are
 * the point of the image (as fractions of its width and height) shown at the view's centre, so
 * 0.5, 0.5 centres it. Setters mark the state changed; notifyObservers tells the view to redraw.
 */
public class ZoomState extends Observable {

    private float mZoom = 1f;
    private float mPanX = 0.5f;
    private float mPanY = 0.5f;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }

    /**
     * Shown image width over view width, for an image whose aspect ratio over the view's is
     * aspectQuotient (see AspectRatio).
     */
    public float getZoomX(float aspectQuotient) {
        return mZoom * Math.min(1f, aspectQuotient);
    }

    /**
     * Shown image height over view height.
     */
    public float getZoomY(float aspectQuotient) {
        return mZoom * Math.min(1f, 1f / aspectQuotient);
    }
}
