/*
 * Lists look items returned by a search in a pull-to-refresh list with a load-more footer. On view
 * creation it runs a Refresh with an empty term; later terms arrive through Event.SearchEvent and
 * are kept in str so refresh, load-more and filter-change events repeat them. Each request goes
 * through MyProtocol.startSearchWorthlook; the callback saves the pager, switches between the list
 * and a separate empty-state view, and replaces or appends rows in huodongs, which the adapter
 * reads. Load-more only sends a request while the last pager reports more pages. The loc object is
 * stopped when the view or fragment is destroyed.
 */
package com.vellavo.tw.ui.search;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Worthlook;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.worthlook.WorthlookDetailActivity;
import com.vellavo.tw.ui.worthlook.WorthlookListFragment;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

import org.json.JSONArray;

public class SearchWorthlookFragment extends FragmentBase
		implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

	@ViewInject(click = "onTitleClicked", id = R.id.title_tv)
	TextView title_tv;
	@ViewInject(id = R.id.swipe_container)
	private RefreshLayout_ListView swipe_container;

	@ViewInject(id = R.id.listView)
	ListView listView;
	BDLocation location;

	ArrayList<Worthlook> huodongs = new ArrayList<>();
	/**
	 * Stopped and set to null on teardown; the null checks let onDestroyView and onDestroy both
	 * run without stopping it twice.
	 */
	BaiduLoc loc = new BaiduLoc();

	Rpc.Pager pager;
	@ViewInject(id = R.id.header)
	private View header;
	@ViewInject(id = R.id.ll_none_data)
	private View ll_none_data;
	/**
	 * Starts as an empty string, so a refresh before any SearchEvent searches for "".
	 */
	private String str = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		setRootView(R.layout.fun_spec_fragment);
		FinalActivity.initInjectedView(this, rootView);
		swipe_container.setListView(listView);
		// The header from this layout is not used on the search screen.
		header.setVisibility(View.GONE);
		init();
		// Initial load, always a Refresh with an empty term.
		startGet(Rpc.RequestMode.Refresh);
		MyApplication.startLoc(getActivity(), rpc);

		return rootView;
	}

	BaseAdapter adapter;

	void init() {
		// The adapter reads rows through getWorthlooks, which returns huodongs itself, so it
		// always sees the current list.
		adapter = new WorthlookListFragment.WorthlookAdapter(getActivity()) {
			@Override
			public ArrayList<Worthlook> getWorthlooks() {
				return huodongs;
			}

		};

		swipe_container.setOnRefreshListener(this);
		swipe_container.setOnLoadListener(this);
		// Adds the footer used for load-more.
		swipe_container.addFooter();

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header rows, so they are shifted before indexing huodongs.
				Worthlook h = huodongs.get(position - listView.getHeaderViewsCount());
				WorthlookDetailActivity.show(getActivity(), h,"search");
			}
		});
	}

	/**
	 * Scrolls to the top and redraws the rows; triggered by tapping the title.
	 */
	private void selectFirst() {
		setListViewPos(0);

		adapter.notifyDataSetChanged();

	}

	private void setListViewPos(int idx) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// 2.2以上使用平滑滚动
			listView.smoothScrollToPosition(idx);
		} else {
			listView.setSelection(idx);
		}
	}

	/**
	 * This overload always requests a Refresh with an empty term, whatever mode is passed.
	 */
	void startGet(Rpc.RequestMode refreshmode) {
		startGet(Rpc.RequestMode.Refresh, "");
	}

	void startGet(Rpc.RequestMode refreshmode, String ss) {
		if (refreshmode == Rpc.RequestMode.LoadMore) {
			// Load-more requests a page only when the last pager says more exist; with no pager
			// yet, or on the last page, it just ends the loading state.
			if (this.pager == null || !this.pager.hasMore()) {
				swipe_container.completeLoadAll();
				return;
			}
		}
		final Rpc.RequestMode rm = refreshmode;
		int page_index = computeRequestPageIndex(refreshmode, pager);

		showWaiting();

		MyProtocol.startSearchWorthlook(getActivity(), rpc, ss, page_index, null,
				new MyProtocol.GetSearchResultListener<Worthlook>() {

					@Override
					public void onRpcResult(Rpc.RpcResult result, ArrayList<Worthlook> rows, Rpc.Pager pager) {
						hideWaiting();
						swipe_container.stopRefreshingLoading();
						if (result.isSucceed()) {
							// Saved before updateNoContent so the next load-more sees the new page
							// state even when the list is empty.
							SearchWorthlookFragment.this.pager = pager;
							updateNoContent(rm, pager, swipe_container, ll_none_data);
							if (rm == Rpc.RequestMode.Refresh) {
								// Refresh replaces the old rows; load-more appends to them.
								huodongs.clear();
								adapter.notifyDataSetChanged();
							}
							huodongs.addAll(rows);
							adapter.notifyDataSetChanged();

						} else {
							showError(result);
						}
					}

					@Override
					public ArrayList<Worthlook> getArray(JSONArray jsonArray) {
						// Rows are parsed by rows2zhuantis.
						return MyProtocol.rows2zhuantis(jsonArray);
					}
				});
	}

	private void updateNoContent(Rpc.RequestMode mode, Rpc.Pager pager, View swipe_container, View ll_none_data) {
		// Empty when a Refresh came back without a pager, the server reports totalCount 0, or
		// there is no pager and no rows; a load-more returning totalCount 12 keeps the list
		// visible.
		if ((mode == Rpc.RequestMode.Refresh && pager == null)
				|| (pager != null && pager.totalCount == 0) || (pager == null && huodongs.size() == 0))
			showNonePage(swipe_container, ll_none_data);
		else
			hideNonePage(swipe_container, ll_none_data);
	}

	private void showNonePage(View swipe_container, View ll_none_data) {
		// Unlike a footer, this swaps whole views: the list is hidden and the empty-state view
		// shown.
		swipe_container.setVisibility(View.GONE);
		ll_none_data.setVisibility(View.VISIBLE);
	}

	private void hideNonePage(View swipe_container, View ll_none_data) {
		swipe_container.setVisibility(View.VISIBLE);
		ll_none_data.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		startGet(Rpc.RequestMode.Refresh, str);

	}

	@Override
	public void onLoad() {
		startGet(Rpc.RequestMode.LoadMore, str);
	}

	@Override
	public void onBackClicked(View v) {
		super.onBackClicked(v);
	}

	public void onTitleClicked(View v) {
		selectFirst();
	}

	@Override
	public void onDestroyView() {
		if (loc != null) {
			loc.stop();
			loc = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (loc != null) {
			loc.stop();
			loc = null;
		}
		super.onDestroy();
	}

	public void onEventMainThread(Event.LocationChangedEvent event) {
		this.location = event.location;
		// Stores the new location and redraws the rows.
		adapter.notifyDataSetChanged();
	}

	public void onEventMainThread(Event.FilterChangedEvent event) {
		onRefresh();
	}

	public void onEventMainThread(Event.SearchEvent event) {
		// Stored so later refresh and load-more calls reuse this term.
		str = event.str;
		startGet(Rpc.RequestMode.Refresh, event.str);
		
	}
}
