/*
 * Opens a search screen tied to the QinziHistoryType history and hosts a fragment that drives it.
 * The fragment switches between two panels above a one-page ViewPager: recommended tags and
 * categories fetched through MyProtocol, and the stored keyword history. Both panels are hidden
 * once a search runs. Typing and pressing Enter or Send, tapping the search button, a history row
 * or a tag or category chip all end in search(). That method records the keyword, hides the
 * keyboard and panels, and posts an Event.SearchEvent on the default EventBus. The history list
 * view wraps SearchHistory's live list, so each change is followed by notifyDataSetChanged.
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

import org.apmem.tools.layouts.FlowLayout;

import renneren.com.o2o.base.Rpc;

public class SearchQinziActivity extends ActivityBase {

	public static void show(Context context) {
		Intent intent = new Intent(context, SearchQinziActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// A recreated activity keeps the fragment restored from its saved state instead of adding
		// a new one.
		if (savedInstanceState == null) {
			setSingleFragment(new SearchFragment());
		}
	}

	public static class SearchFragment extends FragmentBase {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.fuwu_search_home_fragment);
			// Injection must come first because the calls after it read the annotated view fields.
			// history is built before setAdapter and init, which both read it, and startGet runs
			// last since its callback updates these views.
			ViewUtils.inject(this, rootView);
			history = new SearchHistory(getActivity());
			setAdapter();
			init();
			startGet();
			return rootView;
		}

		private void startGet() {
			MyProtocol.startGetFuwuRecomm(getActivity(), rpc, null, new MyProtocol.GetRecommRpcListener() {
				@Override
				public void onRpcResult(Rpc.RpcResult result, ArrayList<Category> categories, ArrayList<Tag> tags) {
					// On failure the lists keep their earlier values, empty at first, and updateUi
					// still runs and hides the tag and category panel. On success the callback's
					// lists replace them and may be null, which updateUi and both setters check.
					if (result.isSucceed()) {
						mCategories = categories;
						mTags = tags;
					} else {
						showError(result);
					}
					updateUi();
				}
			});
		}
		
		FragmentPagerAdapter adapter;
		@ViewInject(R.id.etFun)
		EditText etFun;
		@ViewInject(R.id.listview)
		ListView listview;
		@ViewInject(R.id.viewpager_fun)
		ViewPager viewpager_fun;
		@ViewInject(R.id.tvClear)
		TextView tvClear;

		@ViewInject(R.id.llHis)
		View llHis;
		@ViewInject(R.id.ll_tag_class)
		View ll_tag_class;
		@ViewInject(R.id.ll_tag)
		View ll_tag;
		@ViewInject(R.id.ll_class)
		View ll_class;
		@ViewInject(R.id.llHistory)
		View llHistory;
		
		@ViewInject(R.id.fl_tags)
		FlowLayout fl_tags;
		@ViewInject(R.id.fl_class)
		FlowLayout fl_class;
		
		ArrayAdapter<String> listadapter;
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		
		ArrayList<Category> mCategories = new ArrayList<Category>();
		ArrayList<Tag> mTags = new ArrayList<Tag> ();

		private void updateUi() {
			// Tags and categories take the place of the history panel when either list has items.
			// Both lists start empty here, until startGet loads them from /Fuwu/recomm.
			if((mTags!=null&&mTags.size()>0)||(mCategories!=null&&mCategories.size()>0)){
				llHistory.setVisibility(View.GONE);
				ll_tag_class.setVisibility(View.VISIBLE);
				// When only one list has items, its setter shows its row and the other setter
				// hides its own empty row.
				setTags(mTags, fl_tags);
				setCategories(mCategories,fl_class);
			}
			else{
				ll_tag_class.setVisibility(View.GONE);
			}
		}

		/**
		 * Walks the list backwards and inserts each chip at index 0, so the layout ends up in list
		 * order: for [A, B, C] it holds [C], then [B, C], then [A, B, C]. removeAllViews first
		 * keeps repeated calls from duplicating chips.
		 */
		public void setTags(final ArrayList<Tag> tags, FlowLayout flowlayout){
			if(tags == null||tags.size() == 0){
				ll_tag.setVisibility(View.GONE);
				return;
			}
			ll_tag.setVisibility(View.VISIBLE);
			flowlayout.removeAllViews();
			FragmentActivity activity = getActivity();
			for ( int i = tags.size()-1; i>=0 ; i--) {
				View view = View.inflate(activity, R.layout.search_tag, null);
				TextView tvtag = (TextView) view.findViewById(R.id.tv_tag);
				tvtag.setText(tags.get(i).title);
				// Copied to a final local so each listener keeps its own index; a tap then runs
				// the same search path as typing the title.
				final int n = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search(tags.get(n).title);
					}
				});
				flowlayout.addView(view,0);
			}
		}
		
		/**
		 * Builds the chips the same way as setTags, but with category titles and the class layout;
		 * the parameter named tags holds categories.
		 */
		public void setCategories(final ArrayList<Category> tags, FlowLayout flowlayout){
			if(tags == null||tags.size() == 0){
				ll_class.setVisibility(View.GONE);
				return;
			}
			ll_class.setVisibility(View.VISIBLE);
			flowlayout.removeAllViews();
			FragmentActivity activity = getActivity();
			for ( int i = tags.size()-1; i>=0 ; i--) {
				View view = View.inflate(activity, R.layout.search_class, null);
				TextView tvtag = (TextView) view.findViewById(R.id.tv_class);
				tvtag.setText(tags.get(i).title);
				final int n = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search(tags.get(n).title);
					}
				});
				flowlayout.addView(view,0);
			}
		}
		
		/**
		 * Puts the keyword in the edit box first, because search() reads its text from there.
		 */
		private void search(final String key){
			etFun.setText(key);
			search();
		}
		
		int old = 0;
		private void init() {
			etFun.setHint("亲子地图搜索");
			setHisClearVisibility();
			fragments = new ArrayList<Fragment>();
			// The pager holds exactly one page, and getItem hands out the instances built here.
			fragments.add(new SearchFuwuListFragment());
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
			etFun.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// An IME Send action can arrive with a null event, while a hardware Enter
					// arrives as a key event. Returning true consumes either, so the default
					// editor action does not run as well.
					if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						search();
						return true;
					}
					return false;
				}

			});
		}

		private void setHisClearVisibility() {
			// Hides both the history header and the list when the qinzi history is empty, and
			// shows both otherwise.
			if (history.getHistory(SearchHistory.QinziHistoryType).size() == 0) {
				llHis.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
			} else {
				llHis.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
			}
		}

		SearchHistory history;

		private void setAdapter() {

			// The adapter wraps the shared history list, not a copy, so adds and clears made
			// through SearchHistory appear after notifyDataSetChanged.
			listadapter = new ArrayAdapter<String>(getActivity(), R.layout.fuwu_search_cell, R.id.tvSearch,
					history.getHistory(SearchHistory.QinziHistoryType));
			listview.setAdapter(listadapter);
			View footer = View.inflate(getActivity(), R.layout.search_footer_clear, null);
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the shared list in place, refreshes the list view, then hides the now
					// empty header and list.
					history.clearHistory_qinzi();
					listadapter.notifyDataSetChanged();
					setHisClearVisibility();
				}

			});
			listview.addFooterView(footer);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Only a footer is added, so position indexes the history list directly; the
					// chosen keyword goes through search() like typed text.
					etFun.setText(history.getHistory(SearchHistory.QinziHistoryType).get(position));
					search();
				}
			});
		}

		@Override
		@OnClick(R.id.ivBack)
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}

		@OnClick(R.id.tvSearch)
		public void onSearchClicked(View v) {
			search();
		}

		@OnClick(R.id.etFun)
		public void onEditboxClicked(View v) {
			// With no history there is nothing to show, so the tag and category panel stays as it
			// was.
			if (history.getHistory(SearchHistory.QinziHistoryType).size() == 0)
				return;
			llHistory.setVisibility(View.VISIBLE);
			ll_tag_class.setVisibility(View.GONE);
			setHisClearVisibility();
		}

		/**
		 * Last keyword submitted; search() compares the input against it to skip repeats.
		 */
		String s = "";

		public void search() {
			String temp = etFun.getText().toString();
			// Empty input only shows a toast. Input equal to the last search hides the keyboard
			// and panels, but it neither records history nor posts an event again. Example: "a"
			// posts, "a" again only hides, "b" posts, and then "a" posts again.
			if (temp.equals(s) || temp.equals("")) {
				if (temp.equals("")) {
					BkUtil.showToast(getActivity(), "请输入您要搜索的关键字");
					return;
				}
				hideInput();
				llHistory.setVisibility(View.GONE);
				ll_tag_class.setVisibility(View.GONE);
				listadapter.notifyDataSetChanged();
				return;
			}
			// Moves the keyword to the front of the qinzi history and stores it before the list
			// view refreshes.
			history.addHistory_qinzi(temp);
			listadapter.notifyDataSetChanged();
			s = temp;
			hideInput();
			llHistory.setVisibility(View.GONE);
			ll_tag_class.setVisibility(View.GONE);
			// The keyword reaches subscribers on the default EventBus; this fragment does nothing
			// further with the results.
			Event.SearchEvent event = new Event.SearchEvent(temp);
			EventBus.getDefault().post(event);
		}

		public void hideInput() {
			// Clears focus before hiding the soft keyboard, using the edit box's window token.
			etFun.clearFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etFun.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}
}
