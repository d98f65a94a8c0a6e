/*
 * Hosts the activity search screen: the activity holds one SearchFragment, which shows the saved
 * search history, recommended tags and categories, and a pager whose only page is a
 * SearchFunFragment. Typing a keyword, pressing send, tapping the search icon, a history row, a
 * tag or a category all end in search(). search() saves the keyword to history, hides the keyboard
 * and the history and tag panels, and posts a SearchEvent on the default EventBus. The results
 * page has a handler for that event, so the two fragments share no fields.
 */
package com.vellavo.tw.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

public class SearchFunActivity extends ActivityBase {

	/**
	 * Needs only a Context, so any screen can open search without building the intent itself.
	 */
	public static void show(Context c) {
		c.startActivity(new Intent(c, SearchFunActivity.class));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// When state is restored the fragment manager brings the old fragment back, so adding
		// another here would stack two copies.
		if (savedInstanceState == null)
			setSingleFragment(new SearchFragment());
	}

	public static class SearchFragment extends FragmentBase {

		@ViewInject(R.id.etFun) EditText etFun;
		@ViewInject(R.id.viewpager_fun) ViewPager viewpager_fun;
		@ViewInject(R.id.llHis) View llHis;
		@ViewInject(R.id.listview) ListView listview;
		@ViewInject(R.id.llHistory) View llHistory;
		/**
		 * Filled by init() with a single page; the pager adapter reads this list for both its
		 * count and its pages.
		 */
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		FragmentPagerAdapter adapter;

		SearchHistory history;
		ArrayAdapter<String> listadapter;
		@ViewInject(R.id.tvClear) TextView tvClear;

		@ViewInject(R.id.ll_class) View ll_class;
		@ViewInject(R.id.ll_tag) View ll_tag;
		@ViewInject(R.id.ll_tag_class) View ll_tag_class;
		@ViewInject(R.id.fl_tags) FlowLayout fl_tags;
		@ViewInject(R.id.fl_class) FlowLayout fl_class;
		/**
		 * Start as empty lists, so if the recommendation call fails, updateUi() still sees empty
		 * data and hides the panel.
		 */
		ArrayList<Category> mCategories=new ArrayList<Category>();
		ArrayList<Tag> mTags=new ArrayList<Tag>();

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.fuwu_search_home_fragment);
			// Views must be injected before the history and adapter setup below, since every step
			// after this touches them.
			ViewUtils.inject(this, rootView);

			// Created before setAdapter() and init(), which both read the history.
			history=new SearchHistory(getActivity());
			setAdapter();
			init();

			startGet();
			return rootView;
		}

		/**
		 * updateUi() runs on success and on failure. On failure the lists keep their earlier
		 * values.
		 */
		private void startGet() {
			MyProtocol.startGetHuodongRecomm(getActivity(), rpc, null, new MyProtocol.GetRecommRpcListener() {
				@Override
				public void onRpcResult(Rpc.RpcResult result, ArrayList<Category> categories,ArrayList<Tag> tags) {
					if(result.isSucceed()){
						mCategories=categories;
						mTags=tags;

					}else{
						showError(result);
					}
					updateUi();
				}
			});

		}

		private void updateUi() {
			// The panel hides only when both lists are null or empty; if just one is empty, its
			// own setter hides that half.
			if(mTags==null || mTags.size()<=0) {
				if(mCategories==null || mCategories.size()<=0) {
					ll_tag_class.setVisibility(View.GONE);
					return;
				}
			}
			// Recommendations replace the history panel once there is something to show.
			llHistory.setVisibility(View.GONE);
			ll_tag_class.setVisibility(View.VISIBLE);
			setTags(mTags, fl_tags);
			setCategories(mCategories, fl_class);
		}

		public void setTags(final ArrayList<Tag> tags, FlowLayout fl_tags) {
			if(tags==null || tags.size()==0) {
				ll_tag.setVisibility(View.GONE);
				return;
			}
			ll_tag.setVisibility(View.VISIBLE);
			fl_tags.removeAllViews();

			FragmentActivity act=getActivity();

			// Walks backwards and inserts each chip at index 0, so the shown order matches the
			// list. For [A, B, C] the layout goes [C], then [B, C], then [A, B, C].
			for (int i = tags.size()-1; i >=0; i--) {
				final View view = View.inflate(act, R.layout.search_tag, null);
				TextView tv_tag=(TextView) view.findViewById(R.id.tv_tag);
				tv_tag.setText(tags.get(i).title);

				// The index is captured, and tags.get(n) is read again when the chip is clicked.
				final int n=i;
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						search(tags.get(n).title);
					}
				});
				fl_tags.addView(view, 0);
			}
		}
		/**
		 * Same reverse-insert loop as setTags, but it fills the category layout and toggles
		 * ll_class.
		 */
		public void setCategories(final ArrayList<Category> tags, FlowLayout fl_tags) {
			if(tags==null || tags.size()==0) {
				ll_class.setVisibility(View.GONE);
				return;
			}
			ll_class.setVisibility(View.VISIBLE);
			fl_tags.removeAllViews();

			FragmentActivity act=getActivity();

			for (int i = tags.size()-1; i >=0; i--) {
				final View view = View.inflate(act, R.layout.search_class, null);
				TextView tv_tag=(TextView) view.findViewById(R.id.tv_class);
				tv_tag.setText(tags.get(i).title);

				final int n=i;
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						search(tags.get(n).title);
					}
				});
				fl_tags.addView(view, 0);
			}
		}

		/**
		 * Puts the chosen text in the box first, because search() reads the keyword from the
		 * EditText.
		 */
		private void search(String content) {
			etFun.setText(content);
			search();
		}

		/**
		 * Starts empty, so the first non-empty keyword always counts as new.
		 */
		String lastKeyword="";

		private void init() {
			etFun.setHint("活动搜索");
			setHisClearVisibility();
			fragments = new ArrayList<Fragment>();

			SearchFunFragment f1 = new SearchFunFragment();
			fragments.add(f1);

			adapter = new FragmentPagerAdapter(getChildFragmentManager())
			{
				@Override
				public int getCount() {
					return fragments.size();
				}

				@Override
				public Fragment getItem(int arg0) {
					return fragments.get(arg0);
				}};

			viewpager_fun.setAdapter(adapter);



			etFun.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Accepts the IME send action or a hardware Enter key. Returning true consumes
					// the event, so no other handler runs.
					if (actionId == EditorInfo.IME_ACTION_SEND
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						search();
						return true;
					}
					return false;					}
			});
		}

		private void setHisClearVisibility() {
			// History rows and their header show or hide together, based on how many entries are
			// stored under this key.
			if(history.getHistory("search_history_fun").size()==0){
				llHis.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
			}else{
				llHis.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
			}
		}

		private void setAdapter() {
			// Backed by the list that getHistory returns; the footer and search() call
			// notifyDataSetChanged after changing the history.
			listadapter = new ArrayAdapter<String>(getActivity(), R.layout.fuwu_search_cell, R.id.tvSearch, history.getHistory("search_history_fun"));

			listview.setAdapter(listadapter);

			View footer=View.inflate(getActivity(), R.layout.search_footer_clear, null);
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After clearing, the visibility check runs again, so the empty history list
					// is hidden.
					history.clearHistory_fun();
					listadapter.notifyDataSetChanged();
					setHisClearVisibility();

				}
			});
			listview.addFooterView(footer);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The row position indexes a fresh history list, then search() runs on that
					// text.
					etFun.setText(history.getHistory("search_history_fun").get(arg2));
					search();
				}
			});
		}

		@Override
		@OnClick(R.id.imgBack)
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}
		@OnClick(R.id.ivSearch)
		public void onSearchClicked(View v) {
			search();
		}
		@OnClick(R.id.etFun)
		public void onEditboxClicked(View v) {
			// With no history, a tap on the box leaves the tag and category panel in place.
			if(history.getHistory("search_history_fun").size()==0)return;
			llHistory.setVisibility(View.VISIBLE);
			ll_tag_class.setVisibility(View.GONE);
			setHisClearVisibility();
		}

		public void search() {

			String keyword=etFun.getText().toString();
			// A repeated keyword only closes the keyboard and panels. It is not saved again, and
			// no event is re-posted, so the results are not reloaded.
			if(keyword.equals(lastKeyword)||keyword.equals("")){
				if(keyword.equals("")){
					BkUtil.showToast(getActivity(), "请输入您要搜索的关键字");
				}else
				{
					hideInput();
					llHistory.setVisibility(View.GONE);
					ll_tag_class.setVisibility(View.GONE);
				}
			}else{
				// History is saved before lastKeyword changes, so each new keyword is added once
				// per change.
				history.addHistory_fun(keyword);
				listadapter.notifyDataSetChanged();
				lastKeyword=keyword;
				hideInput();
				llHistory.setVisibility(View.GONE);
				ll_tag_class.setVisibility(View.GONE);
				// Posting is the only link to the results page, which reloads when it handles this
				// event.
				EventBus.getDefault().post(new Event.SearchEvent(keyword));
			}
		}

		/***
		 * 清除焦点，隐藏软件盘
		 */
		public void hideInput() {
			// 清除焦点
			etFun.clearFocus();
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							etFun.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
}
