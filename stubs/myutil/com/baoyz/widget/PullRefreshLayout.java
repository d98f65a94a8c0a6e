/*
 * Stand-in for the copy of baoyz's PullRefreshLayout widget (not served by any registry), written
 * from the app's callers: a ViewGroup hosting one scrolling child (a list). A downward drag while
 * the child is at its top pulls the child down and shows a refresh indicator drawn in code above
 * it; releasing past the trigger distance keeps the indicator spinning and calls
 * OnRefreshListener.onRefresh(). setRefreshing(boolean) shows/hides the indicator without calling
 * the listener.
 *
 * The layout adds no child of its own: its children are exactly the ones put in it (the hosted
 * list is child 0). onMeasure, onLayout, onInterceptTouchEvent, onTouchEvent and
 * canChildScrollUp() are overridable; dispatchTouchEvent is View's.
 */
package myutil.com.baoyz.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int INVALID_POINTER = -1;
    /** The content follows the finger at half its speed. */
    private static final float DRAG_RATE = 0.5f;
    private static final int SETTLE_DURATION = 200;

    private final int mTouchSlop;
    /** Pulling the content this far down (px) and releasing starts a refresh. */
    private final int mTriggerDistance;
    private final int mMaxDragDistance;
    /** Where the content rests while refreshing. */
    private final int mRefreshOffset;
    private final float mIndicatorRadius;

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private int mActivePointerId = INVALID_POINTER;
    private float mInitialDownY;
    private float mInitialMotionY;
    /** How far the children are currently pushed below their resting place. */
    private int mCurrentOffset;
    private ValueAnimator mSettleAnimator;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (64 * density);
        mMaxDragDistance = (int) (120 * density);
        mRefreshOffset = (int) (56 * density);
        mIndicatorRadius = 11 * density;

        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(3 * density);
        mTrackPaint.setColor(0xFFE0E0E0);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(0xFF888888);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * true holds the content down with a spinning indicator above it, false puts it back. Neither
     * calls the listener.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) return;
        mRefreshing = refreshing;
        cancelSettle();
        setOffset(refreshing ? mRefreshOffset : 0);
    }

    /**
     * Whether the hosted child (child 0) can still scroll towards its top; while it can, a
     * downward drag scrolls it instead of pulling to refresh.
     */
    protected boolean canChildScrollUp() {
        if (getChildCount() == 0) return false;
        View target = getChildAt(0);
        if (target instanceof AbsListView) {
            AbsListView list = (AbsListView) target;
            return list.getChildCount() > 0
                    && (list.getFirstVisiblePosition() > 0
                    || list.getChildAt(0).getTop() < list.getPaddingTop());
        }
        return target.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mCurrentOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(left, top, left + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getChildCount() == 0 || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId == INVALID_POINTER) return false;
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) return false;
                startDragIfNeeded(ev.getY(index));
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || (!mIsBeingDragged && canChildScrollUp())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty area).
                cancelSettle();
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) return false;
                float y = ev.getY(index);
                if (!mIsBeingDragged) {
                    startDragIfNeeded(y);
                    if (!mIsBeingDragged) break;
                }
                int offset = (int) ((y - mInitialMotionY) * DRAG_RATE);
                setOffset(Math.max(0, Math.min(offset, mMaxDragDistance)));
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The new finger takes over where the content is now.
                int index = ev.getActionIndex();
                mActivePointerId = ev.getPointerId(index);
                mInitialMotionY = ev.getY(index) - mCurrentOffset / DRAG_RATE;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean trigger = mIsBeingDragged
                        && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && mCurrentOffset >= mTriggerDistance;
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                if (trigger) {
                    mRefreshing = true;
                    settleTo(mRefreshOffset);
                    if (mListener != null) mListener.onRefresh();
                } else {
                    settleTo(0);
                }
                return false;
            }
        }
        return true;
    }

    private void startDragIfNeeded(float y) {
        if (!mIsBeingDragged && y - mInitialDownY > mTouchSlop) {
            cancelSettle();
            mIsBeingDragged = true;
            mInitialMotionY = mInitialDownY + mTouchSlop;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) == mActivePointerId) {
            int newIndex = index == 0 ? 1 : 0;
            mActivePointerId = ev.getPointerId(newIndex);
            mInitialMotionY = ev.getY(newIndex) - mCurrentOffset / DRAG_RATE;
        }
    }

    /** Moves every child so that it sits offset px below its resting place. */
    private void setOffset(int offset) {
        int delta = offset - mCurrentOffset;
        mCurrentOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void settleTo(int target) {
        cancelSettle();
        if (mCurrentOffset == target) return;
        mSettleAnimator = ValueAnimator.ofInt(mCurrentOffset, target);
        mSettleAnimator.setDuration(SETTLE_DURATION);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSettleAnimator = null;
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

    @Override
    protected void onDetachedFromWindow() {
        cancelSettle();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mCurrentOffset <= 0) return;
        // The indicator sits in the middle of the gap the pulled-down content leaves at the top.
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + mCurrentOffset / 2f;
        float radius = Math.min(mIndicatorRadius, mCurrentOffset / 2f - mTrackPaint.getStrokeWidth());
        if (radius <= 0) return;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(mArcRect, mTrackPaint);
        if (mRefreshing) {
            // A fixed arc turning once a second for as long as the refresh lasts.
            float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(mArcRect, angle, 270f, false, mArcPaint);
            postInvalidateOnAnimation();
        } else {
            // While pulling, the arc grows with the distance and closes at the trigger point.
            float progress = Math.min(1f, mCurrentOffset / (float) mTriggerDistance);
            canvas.drawArc(mArcRect, -90f + mCurrentOffset, 330f * progress, false, mArcPaint);
        }
    }
}
