/*
 * Keeps a window of adapter views that covers the visible part of a horizontal strip, and rebuilds
 * that window on every layout pass. Touches go through a GestureDetector, which moves mNextX on a
 * drag or starts mScroller on a fling and then requests a layout. onLayout clamps mNextX, adds
 * children on the right and on the left until the window is covered, drops children that fell
 * outside it, and places the rest end to end. Dropped views are queued by view type in mRecycled
 * and handed back to the adapter as convertView. A data change sets mDataChanged for the next
 * layout to act on, while an invalidation or a new adapter clears everything through reset.
 */
package com.vellavo.tw.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 横向滚动的列表: lays the adapter's views out left to right, scrolls and flings horizontally,
 * recycles views that leave the screen, and reports taps through OnItemClickListener.
 * Positions are x values along the strip of all items laid end to end.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Adapter position of the first child. */
    private int mFirstPosition;
    /** Strip x of the first child's left edge. */
    private int mFirstLeft;
    /** Strip x of the last child's right edge. */
    private int mLastRight;
    /** Strip x wanted at the left padding edge; clamped to 0..mMaxX at layout. */
    private int mNextX;
    /** Largest scroll; unknown (MAX_VALUE) until the last item has been measured. */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Set by the data observer; the next onLayout rebuilds all children from the new data and
     * clears it.
     */
    private boolean mDataChanged;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Scrap views indexed by adapter view type, each a queue that recycle fills and obtainView
     * drains; the list grows on demand up to the highest type seen.
     */
    private final List<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();
    private final Rect mHitRect = new Rect();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only flags the change, so the scroll position is kept; onInvalidated instead goes
            // through reset and returns to 0.
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted after a layout while a fling is still running, so layouts keep repeating, each taking
     * the scroller's current x, until the fling finishes.
     */
    private final Runnable mRequestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling so that the finger takes over from the
                // current position.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left, which raises mNextX and moves
                // the content left; onLayout clamps the value later.
                mNextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Until the last item has been measured, the far bound is only Integer.MAX_VALUE /
                // 2, and clamp in onLayout stops the fling at the real end once it is known. The
                // velocity is negated because a rightward swipe must lower x.
                int max = mMaxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : mMaxX;
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, max, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Children sit in adapter order starting at mFirstPosition, so index i is position
                // mFirstPosition + i; hit rects use this view's coordinates, as the event does.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(mHitRect);
                    if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches from the old adapter so that its later changes no longer reach this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept; items are only tapped.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // No selection is kept; items are only tapped.
    }

    /**
     * Drops all children and scrap views without recycling them, resets every position field, and
     * sets mMaxX back to unknown.
     */
    private void reset() {
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mRecycled.clear();
        mFirstPosition = 0;
        mFirstLeft = 0;
        mLastRight = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mDataChanged = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first so their own presses still work, and then every event also
        // feeds the gesture detector that drives scrolling; the event counts as handled if either
        // took it.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Without an exact height, the first item sets the height. It is measured at its
        // LayoutParams size, or unspecified, then padding is added and AT_MOST caps the result: a
        // 120px item with 10px top and bottom padding gives 140, cut to 100 under AT_MOST 100.
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View child = obtainView(0);
            LayoutParams params = child.getLayoutParams();
            int wSpec = params != null && params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int hSpec = params != null && params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(wSpec, hSpec);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            // The measured item goes to the scrap queue so that a later layout can reuse it as
            // convertView.
            recycle(0, child);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // Starts over from position 0 with the end unknown again; fillRight below then rebuilds
        // from item 0 out to the kept x.
        if (mDataChanged) {
            // Rebuild every child from the new data, keeping the scroll position.
            int keepX = mNextX;
            removeAllChildren();
            mRecycled.clear();
            mFirstPosition = 0;
            mFirstLeft = 0;
            mLastRight = 0;
            mMaxX = Integer.MAX_VALUE;
            mNextX = keepX;
            mDataChanged = false;
        }
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = mAdapter.getCount();
        // With no items, mMaxX becomes 0, so clamp pins x to 0.
        if (count == 0) {
            removeAllChildren();
            mFirstPosition = 0;
            mFirstLeft = 0;
            mLastRight = 0;
            mMaxX = 0;
        }

        // The code clamps, fills right, then clamps again, because fillRight may reach the last
        // item and set mMaxX for the first time. Example: five 100px items, a content width of 250
        // and mNextX 400 on the first layout. clamp keeps 400, fillRight adds all five to reach
        // 650 and sets mMaxX to 500 - 250 = 250, and the second clamp brings x to 250.
        int x = clamp(mNextX);
        fillRight(x + contentWidth, count);
        x = clamp(x);
        fillLeft(x);
        removeInvisible(x, x + contentWidth);

        // Strip x becomes screen x by subtracting x. In the five-item example, x 250 leaves items
        // 2 to 4 with mFirstLeft 200, so the first of them starts 50px left of the padding edge.
        int childLeft = getPaddingLeft() + mFirstLeft - x;
        int childTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(childLeft, childTop, childLeft + w, childTop + child.getMeasuredHeight());
            childLeft += w;
        }
        // Stores the clamped value so that the next drag starts from a reachable position.
        mNextX = x;

        if (!mScroller.isFinished()) {
            post(mRequestLayoutRunnable);
        }
    }

    private int clamp(int x) {
        // Reaching either end also stops a fling.
        if (x > mMaxX) {
            x = mMaxX;
            mScroller.forceFinished(true);
        }
        if (x < 0) {
            x = 0;
            mScroller.forceFinished(true);
        }
        return x;
    }

    private void fillRight(int rightLimit, int count) {
        // next is the adapter position after the last child. mLastRight grows by each new child's
        // width until it reaches rightLimit or the items run out.
        int next = mFirstPosition + getChildCount();
        while (mLastRight < rightLimit && next < count) {
            View child = obtainView(next);
            addAndMeasureChild(child, -1);
            mLastRight += child.getMeasuredWidth();
            // The end of the strip is known only once the last item has been measured; a strip
            // narrower than the content gives mMaxX 0, so nothing scrolls.
            if (next == count - 1) {
                int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                mMaxX = Math.max(0, mLastRight - contentWidth);
            }
            next++;
        }
    }

    private void fillLeft(int leftLimit) {
        // Prepends earlier items at child index 0 and moves mFirstLeft left by each width, until
        // the first child starts at or before leftLimit.
        while (mFirstLeft > leftLimit && mFirstPosition > 0) {
            View child = obtainView(mFirstPosition - 1);
            addAndMeasureChild(child, 0);
            mFirstPosition--;
            mFirstLeft -= child.getMeasuredWidth();
        }
    }

    /**
     * Always keeps at least one child. The first loop drops children whose right edge is at or
     * before leftLimit, and the second drops children whose left edge (mLastRight minus the width)
     * is at or after rightLimit. Each is recycled under its own adapter position so that its view
     * type is right.
     */
    private void removeInvisible(int leftLimit, int rightLimit) {
        while (getChildCount() > 1) {
            View child = getChildAt(0);
            int w = child.getMeasuredWidth();
            if (mFirstLeft + w > leftLimit) {
                break;
            }
            removeViewInLayout(child);
            recycle(mFirstPosition, child);
            mFirstPosition++;
            mFirstLeft += w;
        }
        while (getChildCount() > 1) {
            int last = getChildCount() - 1;
            View child = getChildAt(last);
            int w = child.getMeasuredWidth();
            if (mLastRight - w < rightLimit) {
                break;
            }
            removeViewInLayout(child);
            recycle(mFirstPosition + last, child);
            mLastRight -= w;
        }
    }

    private void removeAllChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            recycle(mFirstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convertView = null;
        // A type with no queue yet gets a null convertView, so the adapter creates a new view.
        if (type >= 0 && type < mRecycled.size()) {
            convertView = mRecycled.get(type).poll();
        }
        return mAdapter.getView(position, convertView, this);
    }

    private void recycle(int position, View view) {
        // A position past the current count, as after the data shrank, cannot be asked for a type,
        // so its view is dropped; negative types, such as Adapter.IGNORE_ITEM_VIEW_TYPE, are never
        // queued.
        if (mAdapter == null || position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        while (mRecycled.size() <= type) {
            mRecycled.add(new LinkedList<View>());
        }
        mRecycled.get(type).offer(view);
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // viewPos -1 appends after the last child and 0 inserts before the first, matching
        // fillRight and fillLeft.
        addViewInLayout(child, viewPos, params, true);
        // An exact px height is used as is, MATCH_PARENT gets the full inner height exactly, and
        // anything else may take up to the inner height. Example: a 120px view with 10px padding
        // at top and bottom gives 100.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int hSpec;
        if (params.height >= 0) {
            hSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        // The width is the item's exact size, or otherwise unspecified, so each item picks its own
        // width along the strip.
        int wSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(wSpec, hSpec);
    }
}
