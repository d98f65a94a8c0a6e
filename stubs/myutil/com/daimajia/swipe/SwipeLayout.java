/*
 * Stand-in for the copy of daimajia's AndroidSwipeLayout SwipeLayout (not served), written from the
 * app's list cells: a layout whose last child (the surface) can be dragged sideways to reveal its
 * first child (the bottom view, e.g. a delete button). With ShowMode.LayDown and DragEdge.Right the
 * bottom view stays put at the right edge and the surface slides left over it, by at most the
 * bottom view's width; on release it settles open or closed, whichever is nearer.
 *
 * A tap that does not drag closes an open cell, or else is passed on as an item click of the
 * AdapterView holding the cell; a vertical drag is left to that list to scroll.
 */
package myutil.com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /** How the bottom view shows: LayDown keeps it in place under the moving surface. */
    public enum ShowMode {
        LayDown
    }

    /** The edge the bottom view sits at: Right means the surface is dragged to the left. */
    public enum DragEdge {
        Right
    }

    private static final int SETTLE_DURATION = 200;

    private final int mTouchSlop;
    /** Horizontal position of the surface relative to its closed place (0 = closed, negative = open). */
    private int mOffset;
    private float mDownX;
    private float mDownY;
    private int mOffsetAtDown;
    private boolean mDragging;
    private ValueAnimator mSettleAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** LayDown is the only mode, so there is nothing to change. */
    public void setShowMode(ShowMode mode) {
    }

    /** Right is the only edge, so there is nothing to change. */
    public void setDragEdge(DragEdge edge) {
    }

    private View getSurfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /** How far the surface may move: the bottom view's width. */
    private int getDragRange() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        if (surface == null) return;
        mOffset = Math.max(-getDragRange(), Math.min(0, mOffset));
        int innerRight = getWidth() - getPaddingRight();
        // LayDown at the Right edge: the bottom view rests against the right edge.
        bottomView.layout(innerRight - bottomView.getMeasuredWidth(), getPaddingTop(),
                innerRight, getPaddingTop() + bottomView.getMeasuredHeight());
        int surfaceLeft = getPaddingLeft() + mOffset;
        surface.layout(surfaceLeft, getPaddingTop(), surfaceLeft + surface.getMeasuredWidth(),
                getPaddingTop() + surface.getMeasuredHeight());
    }

    private void setOffset(int offset) {
        View surface = getSurfaceView();
        if (surface == null) return;
        offset = Math.max(-getDragRange(), Math.min(0, offset));
        surface.offsetLeftAndRight(offset - mOffset);
        mOffset = offset;
        invalidate();
    }

    private void settle(boolean open) {
        cancelSettle();
        int target = open ? -getDragRange() : 0;
        if (target == mOffset) return;
        mSettleAnimator = ValueAnimator.ofInt(mOffset, target);
        mSettleAnimator.setDuration(SETTLE_DURATION);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mSettleAnimator.start();
    }

    private void cancelSettle() {
        if (mSettleAnimator != null) {
            ValueAnimator animator = mSettleAnimator;
            mSettleAnimator = null;
            animator.cancel();
        }
    }

    private boolean isOpen() {
        return mOffset != 0;
    }

    /** Starts a drag once the finger has moved sideways more than the slop and more than vertically. */
    private void checkStartDrag(MotionEvent ev) {
        if (mDragging || getSurfaceView() == null) return;
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            cancelSettle();
            ViewParent parent = getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mOffsetAtDown = mOffset;
        mDragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taken so that the rest of the gesture comes here; taps are handed on at UP.
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (mDragging) setOffset(mOffsetAtDown + (int) (ev.getX() - mDownX));
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    settle(mOffset < -getDragRange() / 2);
                } else if (isOpen()) {
                    settle(false);
                } else {
                    performAdapterItemClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    settle(mOffset < -getDragRange() / 2);
                }
                return true;
        }
        return true;
    }

    /** A plain tap on a cell counts as a click on that item of the list holding it. */
    private void performAdapterItemClick() {
        ViewParent parent = getParent();
        if (!(parent instanceof AdapterView)) return;
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(this);
        if (position != AdapterView.INVALID_POSITION) {
            list.performItemClick(this, position, list.getItemIdAtPosition(position));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelSettle();
        super.onDetachedFromWindow();
    }
}
