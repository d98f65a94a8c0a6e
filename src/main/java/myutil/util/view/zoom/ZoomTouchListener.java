package myutil.util.view.zoom;

import android.view.View;

/**
 * A touch listener that drives a ZoomControl.
 */
public interface ZoomTouchListener extends View.OnTouchListener {
    void setZoomControl(ZoomControl zoomControl);
}
