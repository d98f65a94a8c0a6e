package myutil.util.view.zoom;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

/**
 * Changes a ZoomState: zoom about a point, pan, and fling. Positions and distances given to it are
 * fractions of the view's size. Zoom stays within 1..MAX_ZOOM. Pan is free while the image is
 * inside the view; past the image's edge a pan moves only PAN_OUTSIDE_RESISTANCE as far, and a
 * fling (also startFling(0, 0) on release) springs it back inside. The edge listener hears when
 * the pan reaches or leaves an edge on each axis.
 */
public class ZoomControl implements Observer {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 16f;
    private static final float PAN_OUTSIDE_RESISTANCE = 0.4f;
    private static final float REST_VELOCITY_TOLERANCE = 0.01f;
    private static final float REST_POSITION_TOLERANCE = 0.005f;
    private static final float EDGE_TOLERANCE = 0.0001f;
    private static final int FRAME_DELAY = 16;

    private final ZoomState mState = new ZoomState();
    private AspectRatio mAspectQuotient;
    private final FallBackSpring mPanDynamicsX = new FallBackSpring();
    private final FallBackSpring mPanDynamicsY = new FallBackSpring();
    private float mPanMinX = 0.5f;
    private float mPanMaxX = 0.5f;
    private float mPanMinY = 0.5f;
    private float mPanMaxY = 0.5f;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OnPanEdgeListener mEdgeListener;
    private Boolean mAtEdgeX;
    private Boolean mAtEdgeY;

    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            mPanDynamicsX.update(now);
            mPanDynamicsY.update(now);
            boolean atRest = mPanDynamicsX.isAtRest(REST_VELOCITY_TOLERANCE, REST_POSITION_TOLERANCE)
                    && mPanDynamicsY.isAtRest(REST_VELOCITY_TOLERANCE, REST_POSITION_TOLERANCE);
            float panX = mPanDynamicsX.getPosition();
            float panY = mPanDynamicsY.getPosition();
            if (atRest) {
                panX = Math.max(mPanMinX, Math.min(mPanMaxX, panX));
                panY = Math.max(mPanMinY, Math.min(mPanMaxY, panY));
            } else {
                mHandler.postDelayed(this, FRAME_DELAY);
            }
            mState.setPanX(panX);
            mState.setPanY(panY);
            mState.notifyObservers();
            notifyEdges();
        }
    };

    public ZoomControl(OnPanEdgeListener listener) {
        mEdgeListener = listener;
        mPanDynamicsX.setFriction(3f);
        mPanDynamicsY.setFriction(3f);
        mPanDynamicsX.setSpring(50f, 1f);
        mPanDynamicsY.setSpring(50f, 1f);
    }

    public ZoomState getZoomState() {
        return mState;
    }

    /**
     * The pan limits follow this aspect quotient whenever its observers are notified.
     */
    public void setAspectQuotient(AspectRatio aspectQuotient) {
        if (mAspectQuotient != null) {
            mAspectQuotient.deleteObserver(this);
        }
        mAspectQuotient = aspectQuotient;
        mAspectQuotient.addObserver(this);
        updatePanLimits();
    }

    private float aspectQuotient() {
        if (mAspectQuotient == null || mAspectQuotient.get() <= 0) {
            return 1f;
        }
        return mAspectQuotient.get();
    }

    /**
     * Multiplies the zoom by f, keeping the image point at view fraction (x, y) in place.
     */
    public void zoom(float f, float x, float y) {
        float aq = aspectQuotient();
        float prevZoomX = mState.getZoomX(aq);
        float prevZoomY = mState.getZoomY(aq);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mState.getZoom() * f));
        mState.setZoom(zoom);
        float newZoomX = mState.getZoomX(aq);
        float newZoomY = mState.getZoomY(aq);
        mState.setPanX(mState.getPanX() + (x - 0.5f) * (1f / prevZoomX - 1f / newZoomX));
        mState.setPanY(mState.getPanY() + (y - 0.5f) * (1f / prevZoomY - 1f / newZoomY));
        updatePanLimits();
        mState.notifyObservers();
        notifyEdges();
    }

    /**
     * Moves the view centre over the image by (dx, dy) view fractions.
     */
    public void pan(float dx, float dy) {
        float aq = aspectQuotient();
        dx /= mState.getZoomX(aq);
        dy /= mState.getZoomY(aq);
        float panX = mState.getPanX();
        float panY = mState.getPanY();
        if ((panX > mPanMaxX && dx > 0) || (panX < mPanMinX && dx < 0)) {
            dx *= PAN_OUTSIDE_RESISTANCE;
        }
        if ((panY > mPanMaxY && dy > 0) || (panY < mPanMinY && dy < 0)) {
            dy *= PAN_OUTSIDE_RESISTANCE;
        }
        mState.setPanX(panX + dx);
        mState.setPanY(panY + dy);
        mState.notifyObservers();
        notifyEdges();
    }

    /**
     * Lets the pan run on at (vx, vy) view fractions per second, slowing by friction and springing
     * back inside the limits.
     */
    public void startFling(float vx, float vy) {
        float aq = aspectQuotient();
        vx /= mState.getZoomX(aq);
        vy /= mState.getZoomY(aq);
        long now = SystemClock.uptimeMillis();
        mPanDynamicsX.setState(mState.getPanX(), vx, now);
        mPanDynamicsY.setState(mState.getPanY(), vy, now);
        mPanDynamicsX.setMinPosition(mPanMinX);
        mPanDynamicsX.setMaxPosition(mPanMaxX);
        mPanDynamicsY.setMinPosition(mPanMinY);
        mPanDynamicsY.setMaxPosition(mPanMaxY);
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.post(mUpdateRunnable);
    }

    public void stopFling() {
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    /**
     * The view centre may move over the image only as far as keeps the image covering the view;
     * on an axis where the image is no larger than the view the pan stays at 0.5.
     */
    private void updatePanLimits() {
        float aq = aspectQuotient();
        float halfX = maxPanDelta(mState.getZoomX(aq));
        float halfY = maxPanDelta(mState.getZoomY(aq));
        mPanMinX = 0.5f - halfX;
        mPanMaxX = 0.5f + halfX;
        mPanMinY = 0.5f - halfY;
        mPanMaxY = 0.5f + halfY;
    }

    private static float maxPanDelta(float zoom) {
        return Math.max(0f, 0.5f - 0.5f / zoom);
    }

    private void notifyEdges() {
        if (mEdgeListener == null) {
            return;
        }
        float panX = mState.getPanX();
        float panY = mState.getPanY();
        boolean atEdgeX = panX <= mPanMinX + EDGE_TOLERANCE || panX >= mPanMaxX - EDGE_TOLERANCE;
        boolean atEdgeY = panY <= mPanMinY + EDGE_TOLERANCE || panY >= mPanMaxY - EDGE_TOLERANCE;
        if (mAtEdgeX == null || mAtEdgeX != atEdgeX) {
            mAtEdgeX = atEdgeX;
            mEdgeListener.onPanEdgeX(atEdgeX);
        }
        if (mAtEdgeY == null || mAtEdgeY != atEdgeY) {
            mAtEdgeY = atEdgeY;
            mEdgeListener.onPanEdgeY(atEdgeY);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        updatePanLimits();
        mState.notifyObservers();
    }
}
