/*
 * Stand-in for the copy of etsy AndroidStaggeredGrid's StaggeredGridView (not served), written from
 * the app's callers: a scrolling grid of two columns in which every item keeps its own height; each
 * item goes, in adapter order, to the column that is shortest so far. Footer views
 * (addFooterView/removeFooterView/getFooterViewsCount) sit under the grid, as in a ListView.
 *
 * It is a ListView (so it scrolls, hosts footers and reports scroll position like one) whose single
 * row holds all the adapter's item views laid out in columns; the row is rebuilt, reusing the item
 * views it already has, whenever the adapter reports a change.
 */
package myutil.com.etsy.android.grid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class StaggeredGridView extends ListView {

    private static final int COLUMN_COUNT = 2;

    private ListAdapter mItemAdapter;
    private final ColumnsPanel mPanel;
    private final RowAdapter mRowAdapter = new RowAdapter();
    private boolean mPanelDirty = true;
    /** View types of the panel's children, by position, so that a view is reused only for its type. */
    private final ArrayList<Integer> mItemTypes = new ArrayList<Integer>();

    private final DataSetObserver mItemObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPanelDirty = true;
            mRowAdapter.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mPanelDirty = true;
            mRowAdapter.notifyDataSetInvalidated();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPanel = new ColumnsPanel(context);
        // Columns are separated by nothing, and neither is the grid from its footers.
        setDivider(null);
        setDividerHeight(0);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mItemAdapter != null) mItemAdapter.unregisterDataSetObserver(mItemObserver);
        mItemAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mItemObserver);
        mPanelDirty = true;
        super.setAdapter(adapter == null ? null : mRowAdapter);
    }

    /** Puts every item view of the adapter into the panel, reusing the views it held before. */
    private void rebuildPanel() {
        ArrayList<View> old = new ArrayList<View>();
        for (int i = 0; i < mPanel.getChildCount(); i++) old.add(mPanel.getChildAt(i));
        ArrayList<Integer> oldTypes = new ArrayList<Integer>(mItemTypes);
        mPanel.removeAllViews();
        mItemTypes.clear();
        int count = mItemAdapter == null ? 0 : mItemAdapter.getCount();
        for (int i = 0; i < count; i++) {
            int type = mItemAdapter.getItemViewType(i);
            View convert = null;
            if (i < old.size() && type != Adapter.IGNORE_ITEM_VIEW_TYPE && oldTypes.get(i) == type) {
                convert = old.get(i);
            }
            View item = mItemAdapter.getView(i, convert, mPanel);
            mPanel.addView(item);
            mItemTypes.add(type);
        }
    }

    /** The ListView's one row: the whole grid (nothing when the item adapter is empty). */
    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItemAdapter != null && mItemAdapter.getCount() > 0 ? 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /** The row itself is not a tappable list item; the items inside handle their own touches. */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mPanelDirty) {
                mPanelDirty = false;
                rebuildPanel();
            }
            return mPanel;
        }
    }

    /** Lays its children out in COLUMN_COUNT equal columns, each child under the shortest column. */
    private static class ColumnsPanel extends ViewGroup {
        private int[] mLefts = new int[0];
        private int[] mTops = new int[0];

        ColumnsPanel(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
            int[] columnHeights = new int[COLUMN_COUNT];
            int count = getChildCount();
            mLefts = new int[count];
            mTops = new int[count];
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = Math.max(0, columnWidth - lp.leftMargin - lp.rightMargin);
                int heightSpec = lp.height >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightSpec);

                int column = 0;
                for (int c = 1; c < COLUMN_COUNT; c++) {
                    if (columnHeights[c] < columnHeights[column]) column = c;
                }
                mLefts[i] = getPaddingLeft() + column * columnWidth + lp.leftMargin;
                mTops[i] = getPaddingTop() + columnHeights[column] + lp.topMargin;
                columnHeights[column] += lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            }
            int height = 0;
            for (int h : columnHeights) height = Math.max(height, h);
            setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount() && i < mLefts.length; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(),
                        mTops[i] + child.getMeasuredHeight());
            }
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        public LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new MarginLayoutParams(getContext(), attrs);
        }

        @Override
        protected LayoutParams generateLayoutParams(LayoutParams p) {
            return p instanceof MarginLayoutParams
                    ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
        }

        @Override
        protected boolean checkLayoutParams(LayoutParams p) {
            return p instanceof MarginLayoutParams;
        }
    }
}
