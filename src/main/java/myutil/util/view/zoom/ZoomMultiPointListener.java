package myutil.util.view.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns raw touch events into ZoomControl calls. One finger pans once it has moved past the system
 * touch slop. Two fingers zoom around the midpoint recorded when the second finger landed. Lifting
 * after a pan starts a fling from the tracked velocity. Positions and velocities are divided by
 * the view's size, so ZoomControl receives fractions of the view. setZoomControl must be called
 * before the first event, because ACTION_DOWN already calls stopFling on it.
 */
public class ZoomMultiPointListener implements ZoomTouchListener {
            
            /**
             * Minimum distance a single finger must travel from its down point before panning
             * starts.
             */
            private final int mScaledTouchSlop;
            private final int mScaledMaximumFlingVelocity;
            private float mDownX;
            private float mDownY;
            private float mX;
            private float mY;
            /**
             * Current coordinates of pointers 0 and 1; mX1/mY1 are refreshed only when two or more
             * pointers are present, so otherwise they keep older values.
             */
            private float mX0;
            private float mY0;
            private float mX1;
            private float mY1;            
            /**
             * Finger spread at the previous zoom step, first set on ACTION_POINTER_DOWN.
             */
            private float mLastDis;
            private VelocityTracker mVelocityTracker;
            private Mode mMode = Mode.UNDEFINED;
            /**
             * The zoom centre is captured only on ACTION_POINTER_DOWN, so it stays fixed while the
             * fingers move.
             */
            public float mLastCenterX;
            public float mLastCenterY;
            private ZoomControl mZoomControl;
            
            public ZoomMultiPointListener(Context context) {
                mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                mScaledMaximumFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
            }
            
            @Override
            public void setZoomControl(ZoomControl zoomControl) {
                mZoomControl = zoomControl;
            }
            
            @Override
            public boolean onTouch(View view, MotionEvent me) {
                final int pointerCnt = me.getPointerCount();
                final int action = (me.getAction());
                mX0 = me.getX(0);
                mY0 = me.getY(0);
                if (pointerCnt > 1) {
                    mX1 = me.getX(1);
                    mY1 = me.getY(1);
                }
                            
                // One tracker is obtained per gesture; it is recycled and nulled on ACTION_UP and
                // in the default branch, and recreated lazily here.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(me);
                
                // Masking removes the pointer index bits, so a second finger's ACTION_POINTER_DOWN
                // matches its case.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mZoomControl.stopFling();
                        mDownX = mX0;
                        mDownY = mY0;
                        mX = mDownX;
                        mY = mDownY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (pointerCnt >= 2) {
                            mMode = Mode.ZOOM;
                        }
                        
                        if (mMode == Mode.ZOOM) {
                            float deltaX = mX0 - mX1;
                            float deltaY = mY0 - mY1;
                            float nowLastDis = (float) Math.sqrt(
                                    deltaX * deltaX + deltaY * deltaY);
                            float ds = (float) Math.sqrt(
                                    view.getWidth() * view.getWidth() + 
                                    view.getHeight() * view.getHeight());
                            // ds is the view diagonal. A 500 by 500 view gives ds about
                            // 707; fingers spreading 100 px gives 1 + 100 / 707 * 2.2, about 1.31.
                            float zoomFactor = 1 - (mLastDis - nowLastDis) / ds * 2.2f;
                            // The focal point is passed as a fraction of the view, e.g. a centre
                            // at x = 250 in a 500 px wide view gives 0.5.
                            mZoomControl.zoom(
                                    zoomFactor, 
                                    mLastCenterX / (float) view.getWidth(), 
                                    mLastCenterY / (float) view.getHeight());
                            mLastDis = nowLastDis;
                        } else if (mMode == Mode.PAN) { //继续平移
                            // compute distance moved since last pan
                            float deltaX = (mX0 - mX) / (float) view.getWidth();
                            float deltaY = (mY0 - mY) / (float) view.getHeight();
                            mZoomControl.pan(-deltaX, -deltaY);
                        } else {//计算是否可以第一次平移
                            // Slop is measured from the original down point, not from the previous
                            // move.
                            float deltaX = mDownX - mX0;
                            float deltaY = mDownY - mY0;
                            float deltaS = (float) Math.sqrt(
                                    deltaX * deltaX + deltaY * deltaY);
                            if (deltaS >= mScaledTouchSlop) {
                                mMode = Mode.PAN;
                            }
                        }
                        
                        // The last position is updated on every move, including before panning
                        // starts, so the first PAN step measures only from the previous event.
                        mX = mX0;
                        mY = mY0;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Seeds the spread and midpoint for the first ZOOM step; pointer 1's
                        // coordinates are current here because the event carries two or more
                        // pointers.
                        float deltaX = mX0 - mX1;
                        float deltaY = mY0 - mY1;
                        mLastDis = (float) Math.sqrt(
                                deltaX * deltaX + deltaY * deltaY);
                        mLastCenterX = (mX0 + mX1) / 2.0f;
                        mLastCenterY = (mY0 + mY1) / 2.0f;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mMode == Mode.PAN) {
                            // Velocity comes in px per second, capped at the system maximum; 1000
                            // px/s in a 500 px wide view becomes -2 view widths per second.
                            mVelocityTracker.computeCurrentVelocity(
                                    1000, mScaledMaximumFlingVelocity); 
                            // fling velocity relative to the view size
                            mZoomControl.startFling(
                                    -mVelocityTracker.getXVelocity() / 
                                    (float) view.getWidth(),
                                    -mVelocityTracker.getYVelocity() / 
                                    (float) view.getHeight());
                        } else {
                            // A zoom or a tap that never passed the slop ends with a zero fling.
                            mZoomControl.startFling(0, 0);
                        }
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                        mMode = Mode.UNDEFINED;
                        break;
                    // ACTION_POINTER_UP and ACTION_CANCEL land here, ending the mode; a remaining
                    // finger must pass the slop again before it pans.
                    default:
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                        mMode = Mode.UNDEFINED;
                        break;
                }
                
                // Every event is consumed, so the view keeps receiving the whole gesture.
                return true;
            }
}
