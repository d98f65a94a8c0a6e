package com.vellavo.tw.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.util.BkUtil;

/**
 * Search over every kind at once: one keyword box with its history, and a pager of the result
 * lists (活动, 亲子, 演出, 值得买, 值得看). Each keyword goes out as a SearchEvent, which every
 * result list answers with its own search.
 */
public class SearchActivity extends ActivityBase {

	public static void show(Context context) {
		context.startActivity(new Intent(context, SearchActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// After recreation the fragment manager restores the existing fragment.
		if (savedInstanceState == null)
			setSingleFragment(new SearchFragment());
	}

	public static class SearchFragment extends FragmentBase {

		@ViewInject(R.id.etFun) EditText etFun;
		@ViewInject(R.id.rg_kind) RadioGroup rg_kind;
		@ViewInject(R.id.viewpager_search) ViewPager viewpager_search;
		@ViewInject(R.id.llHistory) View llHistory;
		@ViewInject(R.id.listview) ListView listview;

		/**
		 * Radio button ids in page order.
		 */
		static final int[] TABS = {R.id.rb_fun, R.id.rb_qinzi, R.id.rb_yanchu, R.id.rb_goods, R.id.rb_look};

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		FragmentPagerAdapter adapter;

		/**
		 * This screen keeps its keywords in SearchHistory's default (fun) list.
		 */
		SearchHistory history;
		ArrayAdapter<String> listadapter;

		/**
		 * The last keyword posted; searching it again posts nothing.
		 */
		String lastKeyword = "";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.search_all_fragment);
			ViewUtils.inject(this, rootView);

			history = new SearchHistory(getActivity());
			setAdapter();
			init();
			return rootView;
		}

		private void init() {
			etFun.setHint("搜索活动、亲子、演出、好货、专题");
			llHistory.setVisibility(history.getHistory(SearchHistory.FunHistoryType).size() == 0 ? View.GONE : View.VISIBLE);

			fragments.add(new SearchFunFragment());
			fragments.add(new SearchFuwuListFragment());
			fragments.add(new SearchYanchuListFragment());
			fragments.add(new SearchWorthbuyListFragment());
			fragments.add(new SearchWorthlookFragment());

			adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
				@Override
				public int getCount() {
					return fragments.size();
				}

				@Override
				public Fragment getItem(int position) {
					return fragments.get(position);
				}
			};
			// Every page must exist (and so be registered for SearchEvent) before a keyword is
			// posted, so none is left out of the pager's offscreen range.
			viewpager_search.setOffscreenPageLimit(fragments.size() - 1);
			viewpager_search.setAdapter(adapter);

			rg_kind.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					for (int i = 0; i < TABS.length; i++) {
						if (TABS[i] == checkedId)
							viewpager_search.setCurrentItem(i);
					}
				}
			});
			viewpager_search.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					rg_kind.check(TABS[position]);
				}
			});

			etFun.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The IME send action, or an Enter key event (event is null for IME actions).
					if (actionId == EditorInfo.IME_ACTION_SEND
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						search();
						return true;
					}
					return false;
				}
			});
		}

		private void setAdapter() {
			listadapter = new ArrayAdapter<String>(getActivity(), R.layout.fuwu_search_cell, R.id.tvSearch,
					history.getHistory(SearchHistory.FunHistoryType));
			listview.setAdapter(listadapter);

			// The footer clears the history and closes the panel.
			View footer = View.inflate(getActivity(), R.layout.search_footer_clear, null);
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					history.clearHistory_fun();
					listadapter.notifyDataSetChanged();
					llHistory.setVisibility(View.GONE);
				}
			});
			listview.addFooterView(footer);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					etFun.setText(history.getHistory(SearchHistory.FunHistoryType).get(position));
					search();
				}
			});
		}

		@Override
		@OnClick(R.id.imgBack)
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}

		@OnClick(R.id.tvSearch)
		public void onSearchClicked(View v) {
			search();
		}

		/**
		 * Tapping the box opens the history panel when there is history to show.
		 */
		@OnClick(R.id.etFun)
		public void onEditboxClicked(View v) {
			if (history.getHistory(SearchHistory.FunHistoryType).size() == 0)
				return;
			llHistory.setVisibility(View.VISIBLE);
		}

		/**
		 * Empty input only shows a toast. A repeated keyword only closes the panel and keyboard. A
		 * new keyword goes to the top of the history and is posted as a SearchEvent.
		 */
		public void search() {
			String keyword = etFun.getText().toString();
			if (keyword.equals("")) {
				BkUtil.showToast(getActivity(), "请输入您要搜索的关键字");
				return;
			}
			hideInput();
			llHistory.setVisibility(View.GONE);
			if (keyword.equals(lastKeyword))
				return;
			history.addHistory_fun(keyword);
			listadapter.notifyDataSetChanged();
			lastKeyword = keyword;
			EventBus.getDefault().post(new Event.SearchEvent(keyword));
		}

		/**
		 * Clears the box's focus and hides the soft keyboard.
		 */
		public void hideInput() {
			etFun.clearFocus();
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(etFun.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
