/*
 * Shows four favourites pages in a ViewPager and keeps them in step with a four-button segmented
 * control in both directions. The activity only hosts MineFavFragment. Checking a button moves the
 * pager to the matching page, and selecting a page checks the matching button. Both directions
 * rely on ids and fragments using the same index order.
 */
package com.vellavo.tw.ui.mine_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.ui.fav.FunFavFragment;
import com.vellavo.tw.ui.fav.GoodsFavFragment;
import com.vellavo.tw.ui.fav.QinziFavFragment;
import com.vellavo.tw.ui.fav.ZhuantiFavFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class MineFavActivity extends ActivityBase {

	public static void show(Context context) {
		Intent i = new Intent(context, MineFavActivity.class);
		context.startActivity(i);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		if (savedInstanceState == null) {
			setSingleFragment(new MineFavFragment());
		}
	}

	/**
	 * Creates the button-id list, the four page fragments and the pager adapter from scratch each
	 * time its view is created.
	 */
	static public class MineFavFragment extends FragmentBase {

		@Override public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.mine_fav_fragment);
			// Injection must come before init(), which uses sg and viewpager_fun at once.
			ViewUtils.inject(this, rootView);
			init();
			return rootView;
		}
		@ViewInject(R.id.viewpager_fun) ViewPager viewpager_fun;
		@ViewInject(R.id.sg) SegmentedGroup sg;
		

		/**
		 * ids.get(i) is the button for page i; both the check listener and setView depend on this
		 * pairing.
		 */
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<Fragment> fragments;
		private PagerAdapter adapter;

		private void init() {
			ids.add(R.id.rbutton11);
			ids.add(R.id.rbutton12);
			ids.add(R.id.rbutton13);
			ids.add(R.id.rbutton14);
			sg.setTintColor(getResources().getColor(R.color.pink_1));
			sg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
					// checkedId is an int, so each Integer from ids is unboxed and == compares
					// values, not references.
					if (checkedId == ids.get(0)) {
						// FUNFRAGMENT
						viewpager_fun.setCurrentItem(0);
					} else if (checkedId == ids.get(1)) {
						// QINZIFRAGMENT
						viewpager_fun.setCurrentItem(1);
					} else if (checkedId == ids.get(2)) {
						// SHOPFRAGMENT
						viewpager_fun.setCurrentItem(2);
					} else if (checkedId == ids.get(3)) {
						// ZHUANTIFRAGMENT
						viewpager_fun.setCurrentItem(3);
					}
				}
			});
			// Fragment order must match ids: index 0 pairs with rbutton11, on through index 3 with
			// rbutton14.
			fragments = new ArrayList<Fragment>();
			fragments.add(new FunFavFragment());
			fragments.add(new QinziFavFragment());
			fragments.add(new GoodsFavFragment());
			fragments.add(new ZhuantiFavFragment());
			// FragmentPagerAdapter calls getItem only for pages its child fragment manager does
			// not already hold, so existing fragments can be reused instead of these instances.
			adapter = new FragmentPagerAdapter(this.getChildFragmentManager()) {
				@Override public int getCount() {
					return fragments.size();
				}
				@Override public Fragment getItem(int position) {
					return fragments.get(position);
				}
			};
			viewpager_fun.setAdapter(adapter);
			// A limit of 3 keeps the other three pages alive beside the current one, so none of
			// the four pages is torn down while swiping.
			viewpager_fun.setOffscreenPageLimit(3);
			viewpager_fun.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override public void onPageSelected(int position) {
					setView(position);

				}
				@Override public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override public void onPageScrollStateChanged(int state) {
				}
			});
			viewpager_fun.setCurrentItem(0);
			// Checks the first button directly rather than waiting for a page-change callback; the
			// check listener then sets the pager to page 0, which it already shows.
			setView(0);
		}
		/**
		 * Any position outside 0–3 falls to the default, which sits with case 1; for example,
		 * position 5 checks rbutton12.
		 */
		private void setView(int position) {
			switch (position) {
			case 0:
				sg.check(ids.get(0));
				break;
			case 1:
			default:
				sg.check(ids.get(1));
				break;
			case 2:
				sg.check(ids.get(2));
				break;
			case 3:
				sg.check(ids.get(3));
				break;
			}
		}
		@OnClick(R.id.navbarLeftImageView) @Override public void onBackClicked(
				View v) {
			super.onBackClicked(v);
		}
	}

}
