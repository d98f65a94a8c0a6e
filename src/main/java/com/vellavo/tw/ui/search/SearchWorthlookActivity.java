/*
 * Hosts the search screen for look items: the activity installs one SearchFragment, which owns the
 * search box, a history list, recommended tag and category chips, and a ViewPager holding a
 * SearchWorthlookFragment. On creation the fragment loads history from SearchHistory under
 * "search_history_look", then requests recommendations; a non-empty result shows the chip panel
 * and hides the history panel. Tapping a chip or history row fills the box and calls search(),
 * which records the term, hides the keyboard and both panels, and posts an Event.SearchEvent
 * through EventBus for the result list to run. Submitting the same term twice in a row posts
 * nothing the second time.
 */
package com.vellavo.tw.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Category;
import com.vellavo.tw.model.Tag;
import com.vellavo.tw.protocol.MyProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;

import org.apmem.tools.layouts.FlowLayout;

public class SearchWorthlookActivity extends ActivityBase {

	/**
	 * Starts this screen from any Context.
	 */
	public static void show(Context c) {
		Intent uii = new Intent(c, SearchWorthlookActivity.class);
		c.startActivity(uii);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// A fresh fragment is added only when there is no saved state to restore one from.
		if (savedInstanceState == null) {
			setSingleFragment(new SearchFragment());
		}
	}

	public static class SearchFragment extends FragmentBase {

		@ViewInject(R.id.etFun)
		EditText etFun;
		@ViewInject(R.id.tvClear)
		TextView tvClear;

		@ViewInject(R.id.listview)
		ListView listview;
		@ViewInject(R.id.viewpager_fun)
		ViewPager viewpager_fun;
		@ViewInject(R.id.llHistory)
		View llHistory;
		@ViewInject(R.id.llHis)
		View llHis;
		@ViewInject(R.id.fl_tags)
		FlowLayout fl_tags;
		@ViewInject(R.id.fl_class)
		FlowLayout fl_class;
		@ViewInject(R.id.ll_tag_class)
		View ll_tag_class;
		@ViewInject(R.id.ll_tag)
		View ll_tag;
		@ViewInject(R.id.ll_class)
		View ll_class;

		FragmentPagerAdapter adapter;

		ArrayList<Fragment> fragments = new ArrayList<>();
		ArrayAdapter<String> listadapter;
		SearchHistory sh;
		int old = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.fuwu_search_home_fragment);
			// Views must be injected first, because setAdapter and init touch them.
			ViewUtils.inject(SearchFragment.this, rootView);
			// Created before setAdapter and init, which both read the saved history.
			sh = new SearchHistory(getActivity());
			setAdapter();
			init();
			startGet();
			return rootView;
		}

		private void startGet() {
			MyProtocol.startGetZhuantiRecomm(getActivity(), rpc, null, new MyProtocol.GetRecommRpcListener() {

				@Override
				public void onRpcResult(Rpc.RpcResult result, ArrayList<Category> categories, ArrayList<Tag> tags) {
					// On failure the lists keep their previous contents (initially empty) and
					// updateUi still runs, so the panel reflects whatever was last loaded.
					if (result.isSucceed()) {
						SearchFragment.this.mCategories = categories;
						SearchFragment.this.mTags = tags;
					} else {
						showError(result);
					}
					updateUi();
				}
			});
		}

		private void updateUi() {
			// The chip panel appears if either list has entries; when both are empty it is hidden
			// and the history panel is left as it was.
			if ((mTags != null && mTags.size() > 0) || (mCategories != null && mCategories.size() > 0)) {
				llHistory.setVisibility(View.GONE);
				ll_tag_class.setVisibility(View.VISIBLE);
			} else {
				ll_tag_class.setVisibility(View.GONE);
				return;
			}

			setTags(mTags, fl_tags);
			setCategories(mCategories, fl_class);

		}

		ArrayList<Category> mCategories = new ArrayList<>();

		ArrayList<Tag> mTags = new ArrayList<>();

		/**
		 * Tags are walked from last to first and each chip is inserted at index 0, so the final
		 * order matches the list: for [A, B, C] the layout goes C, then B C, then A B C.
		 */
		public void setTags(final ArrayList<Tag> tags, FlowLayout fl) {
			if (tags == null || tags.size() == 0) {
				ll_tag.setVisibility(View.GONE);
				return;
			} else {
				ll_tag.setVisibility(View.VISIBLE);
			}

			// Clears chips from an earlier call so repeated updates don't stack them.
			fl.removeAllViews();
			FragmentActivity activity = getActivity();
			for (int i = tags.size() - 1; i >= 0; i--) {
				View view = View.inflate(activity, R.layout.search_tag, null);
				TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
				tv_tag.setText(tags.get(i).title);
				// Final copy of the loop index so the click listener can read it.
				final int n = i;
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						search(tags.get(n).title);
					}
				});
				fl.addView(view, 0);
			}
		}

		/**
		 * The box is filled first because search() reads its text.
		 */
		private void search(String title) {
			etFun.setText(title);
			search();

		}

		/**
		 * Same scheme as setTags, using the category layout and toggling ll_class.
		 */
		public void setCategories(final ArrayList<Category> tags, FlowLayout fl) {
			if (tags == null || tags.size() == 0) {
				ll_class.setVisibility(View.GONE);
				return;
			} else {
				ll_class.setVisibility(View.VISIBLE);
			}

			fl.removeAllViews();
			FragmentActivity activity = getActivity();
			for (int i = tags.size() - 1; i >= 0; i--) {
				View view = View.inflate(activity, R.layout.search_class, null);
				TextView tv_tag = (TextView) view.findViewById(R.id.tv_class);
				tv_tag.setText(tags.get(i).title);
				final int n = i;
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						search(tags.get(n).title);
					}
				});
				fl.addView(view, 0);
			}
		}

		private void init() {
			setHisClearVisibility();
			fragments = new ArrayList<>();

			// The pager holds a single page, the result list that receives SearchEvents.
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

			viewpager_fun.setAdapter(adapter);
		}

		private void setHisClearVisibility() {
			// The panel holding the history list is hidden when no history is stored.
			ArrayList<String> his = sh.getHistory("search_history_look");

			if (his.size() == 0)
				llHis.setVisibility(View.GONE);
			else
				llHis.setVisibility(View.VISIBLE);
		}

		private void setAdapter() {

			// Rows come from the history list returned at this moment, shown in the tvSearch view
			// of each cell.
			listadapter = new ArrayAdapter<String>(getActivity(), R.layout.fuwu_search_cell, R.id.tvSearch,
					sh.getHistory("search_history_look"));
			listview.setAdapter(listadapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The term is re-read from SearchHistory by the clicked position rather than
					// taken from the adapter.
					etFun.setText(sh.getHistory("search_history_look").get(position));
					search();
				}
			});
		}

		@Override
		@OnClick(R.id.title_back_iv)
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}

		@OnClick(R.id.tvSearch)
		public void onSearchClicked(View v) {
			search();
		}

		@OnClick(R.id.etFun)
		public void onEditboxClicked(View v) {
			// With no history there is nothing to show, so the panels stay as they are.
			if (sh.getHistory("search_history_look").size() == 0)
				return;

			llHistory.setVisibility(View.VISIBLE);
			ll_tag_class.setVisibility(View.GONE);
			setHisClearVisibility();
		}

		/**
		 * Last term posted as a search; starts empty so the first non-empty term always goes
		 * through.
		 */
		String s = "";

		public void search() {
			String str = etFun.getText().toString();
			// Empty input only shows a toast; a repeat of the last term just closes the keyboard
			// and panels without posting again, so searching "tea" twice sends one event.
			if (str.equals(s) || str.equals("")) {
				if (str.equals(""))
					BkUtil.showToast(getActivity(), "请输入您要搜索的关键字");
				else {
					hideInput();
					llHistory.setVisibility(View.GONE);
					ll_tag_class.setVisibility(View.GONE);
					listadapter.notifyDataSetChanged();
				}
				return;
			}
			// The term is saved to history before the event is posted, and the list is told to
			// redraw.
			sh.addHistory_look(str);
			listadapter.notifyDataSetChanged();

			s = str;
			hideInput();
			llHistory.setVisibility(View.GONE);
			ll_tag_class.setVisibility(View.GONE);
			// Delivered to subscribers with an onEventMainThread(Event.SearchEvent) method, such
			// as SearchWorthlookFragment, which start the request.
			EventBus.getDefault().post(new Event.SearchEvent(str));

		}

		public void hideInput() {
			// Focus is cleared, then the keyboard is dismissed using the box's window token.
			etFun.clearFocus();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etFun.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
}
