/*
 * Shows goods search results in a pull-to-refresh list. A term arrives through an
 * Event.SearchEvent, is kept in str, and starts a Refresh request via
 * MyProtocol.startSearchWorthbuy; the callback replaces goodses with the returned rows and
 * notifies the adapter. Pull-to-refresh and filter-change events repeat the stored term, while
 * load-more sends no request and only marks loading as complete. When the result counts as empty,
 * a footer row is attached to the list rather than hiding it. Tapping a row opens the goods detail
 * screen by the goods id.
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

import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Goods;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.worthbuy.GoodsCellHolder;
import com.vellavo.tw.ui.worthbuy.GoodsDetailActivity;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

import org.json.JSONArray;

public class SearchWorthbuyListFragment extends FragmentBase
		implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

	@ViewInject(id = R.id.swipe_container)
	private RefreshLayout_ListView swipe_container;

	@ViewInject(id = R.id.listView)
	ListView listView;
	/**
	 * Backing list for the adapter; getCount and getView read it directly, so every change is
	 * followed by notifyDataSetChanged.
	 */
	ArrayList<Goods> goodses = new ArrayList<>();

	/**
	 * Pager from the last successful response, fed to computeRequestPageIndex and to the
	 * empty-state check.
	 */
	Rpc.Pager pager;
	private View ll_none_data;

	/**
	 * Last search term; null until the first SearchEvent, so a pull-to-refresh before any search
	 * passes null to startSearchWorthbuy.
	 */
	String str;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		setRootView(R.layout.search_fuwu_list_fragment);
		FinalActivity.initInjectedView(this, rootView);
		swipe_container.setListView(listView);
		swipe_container.setOnLoadListener(this);
		swipe_container.setOnRefreshListener(this);
		// init uses the injected listView, so it has to run after initInjectedView.
		init();
		MyApplication.startLoc(getActivity(), rpc);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	void init() {
		// Inflated once so showNonePage and hideNonePage add and remove the same footer instance.
		ll_none_data = View.inflate(getActivity(), R.layout.footer_none_data, null);
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A holder is created only for a newly inflated cell and kept in its tag, so
				// recycled cells just rebind.
				if (convertView == null) {
					convertView = View.inflate(getActivity(), R.layout.goods_cell, null);
					convertView.setTag(new GoodsCellHolder(convertView));
				}

				((GoodsCellHolder) convertView.getTag()).setView(goodses.get(position));
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// Item ids and items are not used; the click handler indexes goodses itself.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return goodses.size();
			}

		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header rows, so they are shifted to index goodses; with one
				// header, position 3 maps to goodses index 2.
				int index = position - listView.getHeaderViewsCount();
				// The empty-results footer row has no goods behind it.
				if (index >= goodses.size()) {
					return;
				}
				Goods g = goodses.get(index);
				GoodsDetailActivity.show(getActivity(), g.id);
			}
		});
	}

	BaseAdapter adapter;

	void startGet(Rpc.RequestMode refreshmode, String ss) {
		// Load-more never requests another page here; it only tells the layout that loading is
		// finished.
		if (refreshmode == Rpc.RequestMode.LoadMore) {
			swipe_container.completeLoadAll();
			return;
		}
		final Rpc.RequestMode rm = refreshmode;
		int page_index = computeRequestPageIndex(refreshmode, pager);

		showWaiting();

		MyProtocol.startSearchWorthbuy(getActivity(), rpc, ss, page_index, null,
				new MyProtocol.GetSearchResultListener<Goods>() {

					@Override
					public void onRpcResult(Rpc.RpcResult result, ArrayList<Goods> rows, Rpc.Pager pager) {
						// Spinners are stopped before the result is checked, so they also stop on
						// failure.
						swipe_container.stopRefreshingLoading();
						hideWaiting();
						if (result.isSucceed()) {
							// Runs before the new rows are added, so its goodses.size() test sees
							// the previous list.
							updateNoContent(rm, pager, swipe_container, ll_none_data);
							// Refresh replaces the old rows; any other mode appends to them.
							if (rm == Rpc.RequestMode.Refresh) {
								goodses.clear();
								adapter.notifyDataSetChanged();
							}
							SearchWorthbuyListFragment.this.pager = pager;

							goodses.addAll(rows);
							adapter.notifyDataSetChanged();
						} else {
							showError(result);
						}

					}

					@Override
					public ArrayList getArray(JSONArray jsonArray) {
						return MyProtocol.rows2goodses(jsonArray);
					}
				});
	}

	private void updateNoContent(Rpc.RequestMode mode, Rpc.Pager pager, View swipe_container, View ll_none_data) {
		// Empty when a Refresh came back with no pager, the server reports totalCount 0, or there
		// is no pager and nothing loaded; a Refresh with totalCount 5 hides the footer.
		if ((mode == Rpc.RequestMode.Refresh && pager == null)
				|| (pager != null && pager.totalCount == 0) || (pager == null && goodses.size() == 0))
			showNonePage(ll_none_data);
		else
			hideNonePage(ll_none_data);
	}

	private void showNonePage(View ll_none_data) {
		// Removing first keeps the footer from being added twice when consecutive results are
		// empty.
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(ll_none_data);
		}
		listView.addFooterView(ll_none_data);
		TextView tv_filter = (TextView) ll_none_data.findViewById(R.id.tv_filter);
		tv_filter.setText(getFilterText());
	}

	private void hideNonePage(View ll_none_data) {
		listView.removeFooterView(ll_none_data);
	}

	@Override
	public void onBackClicked(View v) {
		super.onBackClicked(v);
	}

	public void onTitleClicked(View v) {
		setListViewPos(0);
	}

	private void setListViewPos(int idx) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			listView.smoothScrollToPosition(idx);
		} else {
			listView.setSelection(idx);
		}
	}

	/**
	 * A filter change reruns the stored search term as a Refresh.
	 */
	public void onEventMainThread(Event.FilterChangedEvent event) {
		onRefresh();
	}

	@Override
	public void onRefresh() {
		startGet(Rpc.RequestMode.Refresh, str);

	}

	public void onEventMainThread(Event.SearchEvent event) {
		// Stored so later refresh and load-more calls reuse this term.
		str = event.str;
		startGet(Rpc.RequestMode.Refresh, event.str);
	}

	@Override
	public void onLoad() {
		startGet(Rpc.RequestMode.LoadMore, str);

	}

}
