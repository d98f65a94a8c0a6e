/*
 * Specialises RefreshLayoutT for a StaggeredGridView. Its load-more footer shows loading only by
 * becoming visible or gone, not through text. setHasMore adds or removes the footer, and
 * stopRefreshingOrLoading and stopRefreshingLoading both end refreshing and loading the same way.
 */
package util.view;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.StaggeredGridView;

public class RefreshLayout_StaggeredGridView extends RefreshLayoutT<StaggeredGridView> {
	
 



	public RefreshLayout_StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void stopRefreshingOrLoading() {
		setRefreshing(false);
		setLoading(false);
	}

	public void addFooter() {
		if (mListView == null) getListView();
		// The footer is added hidden and becomes visible only when setLoading(true) runs.
		mListViewFooter.setVisibility(GONE);
		mListView.addFooterView(mListViewFooter, null, false); 
	}

	public void removeFooter() {
		if (mListView != null && mListViewFooter != null) {
			mListView.removeFooterView(mListViewFooter);
		}
	}

	public void enableFooter(boolean b) {
		if (b) {
			// Enabling reads mListView directly, so it must already be set. The check avoids
			// adding a second footer.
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

	public RefreshLayout_StaggeredGridView(Context context) {
		// Passes a null AttributeSet to the two-argument base constructor.
		super(context, null);
	}
	
	



	@Override
	public void setLoading(boolean b) {
		isLoading = b;

		if (isLoading) {
			mListViewFooter.setVisibility(VISIBLE);
		} else {
			mListViewFooter.setVisibility(GONE);
			 
			// Ending a load also clears mYDown and mLastY held by RefreshLayoutT.
			mYDown = 0;
			mLastY = 0;
		}
	}

	public void stopRefreshingLoading() {
		setRefreshing(false);
		setLoading(false);
	}


}
