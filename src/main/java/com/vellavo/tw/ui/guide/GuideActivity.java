package com.vellavo.tw.ui.guide;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Holds MyPageAdapter, the pager adapter the detail screens use for their album pages. No guide
 * screen is started anywhere, so this class is not an activity.
 */
public class GuideActivity {

	/**
	 * Shows ready-made views as pages, one view per page, in list order.
	 */
	public static class MyPageAdapter extends PagerAdapter {

		private List<View> views;

		public MyPageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
