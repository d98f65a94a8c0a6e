/*
 * A ListView-backed version of RefreshLayoutT that manages a load-more footer (mListViewFooter) at
 * the bottom of the list. The footer is added or removed through setHasMore/enableFooter.
 * setLoading switches its progress bar and Chinese tip text between "loading" and "pull up to load
 * more". completeLoadAll replaces the tip with an "all loaded" message.
 */
package myutil.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellavo.tw.R;

/**
 * <pre>Note:
 * <pre>--------------------
 * <pre>1.此控件依赖于ListView,使用时，应该使用这一个子类
 */
public class RefreshLayout_ListView extends RefreshLayoutT<ListView> {

    public RefreshLayout_ListView(Context context) {
        super(context);
    }

    public RefreshLayout_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooter() {
        // mListView may still be unset here, so getListView is called first, before addFooterView
        // needs it.
        if (mListView == null) getListView();
        // Putting the footer into its idle state (progress hidden, pull-up tip) before adding it
        // means it never first appears showing stale loading text.
        setLoading(false);
        mListView.addFooterView(mListViewFooter, null, false);
    }

    public void removeFooter() {
        if (mListView != null && mListViewFooter != null) mListView
                .removeFooterView(mListViewFooter);
    }

    public void enableFooter(boolean isEnable) {
        if (isEnable) {
            // The guard counts every footer on the list, not only this one, so a second call with
            // true adds nothing.
            if (mListView.getFooterViewsCount() == 0) addFooter();
        } else {
            removeFooter();
        }
    }

    public void setHasMore(boolean hasMore) {
        enableFooter(hasMore);
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        ProgressBar progressBar = (ProgressBar) mListViewFooter
                .findViewById(R.id.pull_to_refresh_load_progress);
        progressBar.setVisibility(View.VISIBLE);
        TextView tip = (TextView) mListViewFooter
                .findViewById(R.id.pull_to_refresh_loadmore_text);
        if (this.isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            tip.setText("加载中...");
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            tip.setText("上拉加载更多");
            // Clearing the touch tracking values inherited from RefreshLayoutT makes the next
            // pull-up gesture start from zero.
            mYDown = 0;
            mLastY = 0;
        }
    }

    public void stopRefreshingLoading() {
        setRefreshing(false);
        setLoading(false);
    }

    public void completeLoadAll() {
        setRefreshing(false);
        setLoading(false);
        // setLoading(false) must run first: it sets the idle tip and makes the progress INVISIBLE,
        // and the lines below then override both with the end message and GONE.
        TextView tip = (TextView) mListViewFooter
                .findViewById(R.id.pull_to_refresh_loadmore_text);
        mListViewFooter.findViewById(R.id.pull_to_refresh_load_progress)
                .setVisibility(View.GONE);
        tip.setText("已经到最后了哦");
    }

}
