/*
 * A StaggeredGridView-backed version of RefreshLayoutT whose load-more footer has no text and is
 * shown only while loading. addFooter attaches the footer hidden (GONE). setLoading makes it
 * VISIBLE during a load and hides it again when the load ends. setHasMore adds or removes the
 * footer as a whole.
 */
package myutil.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import myutil.com.etsy.android.grid.StaggeredGridView;

/**
 * <pre>Note:
 * <pre>--------------------
 * <pre>1.此控件依赖于StaggeredGridView,使用时，应该使用这一个子类
 */
public class RefreshLayout_StaggeredGridView extends RefreshLayoutT<StaggeredGridView> {

    public RefreshLayout_StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopRefreshingOrLoading() {
        setRefreshing(false);// 停止下拉刷新
        setLoading(false);// 停止加载更多
    }

    public void addFooter() {
        if (mListView == null) getListView();
        // The footer is attached already GONE, so it takes no space until setLoading(true) shows
        // it.
        mListViewFooter.setVisibility(View.GONE);
        mListView.addFooterView(mListViewFooter, null, false);
    }

    public void removeFooter() {
        if (mListView != null && mListViewFooter != null) mListView
                .removeFooterView(mListViewFooter);
    }

    public void enableFooter(boolean isEnable) {
        if (isEnable) {
            // Any existing footer view blocks the add, which keeps repeated calls from attaching
            // mListViewFooter twice.
            if (mListView.getFooterViewsCount() == 0) addFooter();
        } else {
            removeFooter();
        }
    }

    public void setHasMore(boolean hasMore) {
        enableFooter(hasMore);
    }

    public RefreshLayout_StaggeredGridView(Context context) {
        // Passes null attributes, so this behaves the same as the two-argument constructor with no
        // XML attributes.
        super(context, null);
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (this.isLoading) {
            mListViewFooter.setVisibility(View.VISIBLE);
        } else {
            mListViewFooter.setVisibility(View.GONE);
            // Resetting the inherited touch tracking values means a finished load does not carry
            // its old pull distance into the next gesture.
            mYDown = 0;
            mLastY = 0;
        }
    }

    public void stopRefreshingLoading() {
        setRefreshing(false);
        setLoading(false);
    }

}
