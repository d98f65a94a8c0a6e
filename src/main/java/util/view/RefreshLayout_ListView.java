/*
 * Specialises RefreshLayoutT for a ListView, using mListViewFooter as a load-more row whose
 * progress bar and text show the loading state. setHasMore adds or removes that footer. setLoading
 * switches between the loading and pull-up prompts. completeLoadAll stops both refreshing and
 * loading and leaves an end-of-list message.
 */
package util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.myutil.R;

public class RefreshLayout_ListView extends RefreshLayoutT<ListView> {



	public RefreshLayout_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooter() {
		if (mListView == null) getListView();
		setLoading(false);
		// setLoading(false) first resets the footer to its idle prompt. Passing false as
		// isSelectable keeps the footer row from being selectable.
		mListView.addFooterView(mListViewFooter, null, false); 
	}

	public void removeFooter() {
		if (mListView != null && mListViewFooter != null) {
			mListView.removeFooterView(mListViewFooter);
		}
	}

	public void enableFooter(boolean b) {
		if (b) {
			// Enabling reads mListView directly, so it must already be set. The count check
			// prevents the footer from being added twice.
			if (mListView.getFooterViewsCount() == 0) {
				addFooter();
			}
		} else {
			removeFooter();
		}
	}

	public void setHasMore(boolean hasMore) {
		enableFooter(hasMore);
	}

	public RefreshLayout_ListView(Context context) {
		super(context);
	}
	
	



	@Override
	public void setLoading(boolean b) {
		isLoading = b;
		ProgressBar pb = (ProgressBar) mListViewFooter.findViewById(R.id.pull_to_refresh_load_progress);
		TextView tv = (TextView) mListViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);

		if (isLoading) {
			pb.setVisibility(VISIBLE);
			tv.setText("加载中...");
		} else {
			pb.setVisibility(INVISIBLE);
			tv.setText("上拉加载更多");
			
			// Clearing mYDown and mLastY when loading ends resets the positions kept by
			// RefreshLayoutT.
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
		
		TextView tv = (TextView) mListViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
		// This runs after setLoading(false), which would otherwise leave the pull-up prompt
		// showing.
		tv.setText("已经到最后了哦");
	}

}
