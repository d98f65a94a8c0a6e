package myutil.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.vellavo.tw.R;

import myutil.com.baoyz.widget.PullRefreshLayout;

/**
 * <pre>Note:
 * <pre>--------------------
 * <pre>1.下拉刷新由PullRefreshLayout完成，上拉到列表底部时加载更多
 * <pre>2.到底部并且手指向上滑过一个touch slop后，setLoading(true)并回调OnLoadListener.onLoad()
 * <pre>3.mListViewFooter (R.layout.listview_footer) 由子类加到列表上
 */
public abstract class RefreshLayoutT<T extends AbsListView> extends PullRefreshLayout
        implements AbsListView.OnScrollListener {

    /**
     * 加载更多的监听器
     */
    public interface OnLoadListener {
        void onLoad();
    }

    protected T mListView;
    protected View mListViewFooter;
    protected boolean isLoading = false;
    /** Raw y of the last ACTION_DOWN, and of the latest move; 0 when no pull is tracked. */
    protected int mYDown;
    protected int mLastY;
    private final int mTouchSlop;
    private OnLoadListener mOnLoadListener;

    public RefreshLayoutT(Context context) {
        this(context, null);
    }

    public RefreshLayoutT(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
    }

    /**
     * The list: the one set by setListView, else the first list child of this layout.
     */
    @SuppressWarnings("unchecked")
    public T getListView() {
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof AbsListView) {
                    setListView((T) child);
                    break;
                }
            }
        }
        return mListView;
    }

    public void setListView(T listView) {
        mListView = listView;
        mListView.setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    /**
     * Shows or hides the loading state of the footer; false also clears mYDown and mLastY.
     */
    public abstract void setLoading(boolean loading);

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mYDown = (int) event.getRawY();
                mLastY = mYDown;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = (int) event.getRawY();
                if (canLoad()) {
                    loadData();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && canLoad()) {
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canLoad()) {
            loadData();
        }
    }

    /**
     * At the bottom, not already loading, and the finger went up by at least a touch slop.
     */
    private boolean canLoad() {
        return mOnLoadListener != null && !isLoading && isPullUp() && isBottom();
    }

    private boolean isPullUp() {
        return mYDown - mLastY >= mTouchSlop;
    }

    /**
     * The list's last item is on screen.
     */
    private boolean isBottom() {
        if (mListView == null) {
            return false;
        }
        Adapter adapter = mListView.getAdapter();
        return adapter != null && adapter.getCount() > 0
                && mListView.getLastVisiblePosition() == adapter.getCount() - 1;
    }

    private void loadData() {
        setLoading(true);
        mOnLoadListener.onLoad();
    }
}
