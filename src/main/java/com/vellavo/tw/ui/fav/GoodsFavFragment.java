/*
 * Lists the user's collected goods in a paged pull-to-refresh view and opens the goods detail
 * screen on tap. The flow matches the activity list: onCreateView inflates and injects the views,
 * init sets up the adapter and listeners, and then a Refresh request runs. startGet chooses a page
 * from the request mode and the stored Pager. Its callback then resets or extends goodses, the
 * list behind the adapter, and shows the empty panel when nothing is left. Event handlers redraw
 * on location updates and reload after filter or account changes.
 */
package com.vellavo.tw.ui.fav;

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

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class GoodsFavFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

	@ViewInject(id = R.id.ll_none_data)
	View ll_none_data;
	@ViewInject(id = R.id.tv_none_data)
	TextView tv_none_data;
	@ViewInject(id = R.id.swipe_container)
	private RefreshLayout_ListView swipe_container;
	@ViewInject(id = R.id.listView)
	ListView listView;
	BaseAdapter adapter;
	double lat = 0, lng = 0;
	ArrayList<Goods> goodses = new ArrayList<Goods>();
	/**
	 * Holds the Pager from the most recent successful response. While it is null, LoadMore
	 * requests are refused.
	 */
	Rpc.Pager pager;
	/**
	 * Written only by the location event. Goods cells are bound without it, so it only feeds the
	 * lat and lng copied when a request starts.
	 */
	BDLocation location;
	BaiduLoc loc = new BaiduLoc();

	/**
	 * A public no-argument constructor lets the framework recreate the fragment, and the bundle
	 * set here survives that recreation.
	 */
	public GoodsFavFragment() {
		Bundle args = new Bundle();
		args.putBoolean("b",false);
		setArguments(args);//Fragment的自带方法setArguments()
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.list_fragment_with_none_page);
		// Injection needs rootView in place, so setRootView runs first. init creates the adapter
		// that the request callback later notifies, so it must run before startGet.
		FinalActivity.initInjectedView(this, rootView);
		swipe_container.setListView(listView);
		init();
		startGet(Rpc.RequestMode.Refresh);
		return rootView;
	}

	void init() {

		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = View.inflate(getActivity(), R.layout.goods_cell, null);
					convertView.setTag(new GoodsCellHolder(convertView));
				}
				GoodsCellHolder holder = (GoodsCellHolder) convertView.getTag();
				holder.setView(goodses.get(position));
				return convertView;
			}

			@Override
			public int getCount() {
				return goodses.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
		};

		swipe_container.setOnRefreshListener(this);
		swipe_container.setOnLoadListener(this);
		swipe_container.addFooter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions include any header rows, so the header count is subtracted before
				// indexing goodses: with two headers, position 2 is goodses[0]. Only the goods id
				// is passed on to the detail screen.
				Goods goods = goodses.get(position - listView.getHeaderViewsCount());
				GoodsDetailActivity.show(getActivity(), goods.id);
			}
		});
	}


	void startGet(final Rpc.RequestMode refreshmode) {

		// Without a pager, or when the pager reports no further page, the footer is set to its
		// all-loaded state and no request is sent.
		if (refreshmode == Rpc.RequestMode.LoadMore && (pager == null || !pager.hasMore())) {
			swipe_container.completeLoadAll();
			return;
		}

		int pagen = computeRequestPageIndex(refreshmode, pager);
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}

		showWaiting();
		MyProtocol.startGetGoodsCollected(getActivity(), rpc, pagen, null, new MyProtocol.GetGoodsListRpcResultListener() {

			@Override
			public void onRpcResult(final Rpc.RpcResult result, final ArrayList<Goods> hs, Rpc.Pager pg) {
				// The waiting indicator and the pull or load animation stop on success and failure
				// alike; on failure, goodses stays unchanged.
				hideWaiting();
				swipe_container.stopRefreshingLoading();
				if (result.isSucceed()) {
					// Only a Refresh response discards the current rows before adding the new
					// page; LoadMore keeps them.
					if (refreshmode == Rpc.RequestMode.Refresh) {
						goodses.clear();
						adapter.notifyDataSetChanged();
					}

					pager = pg;
					goodses.addAll(hs);
					adapter.notifyDataSetChanged();

					// The check covers the accumulated list, so the panel appears only when no
					// goods are held at all.
					if (goodses.isEmpty())
						showNonePage();
					else
						hideNonePage();
				} else {
					showError(result);
				}
			}
		});
	}


	private void hideNonePage() {
		ll_none_data.setVisibility(View.GONE);
	}

	private void showNonePage() {
		ll_none_data.setVisibility(View.VISIBLE);
		tv_none_data.setText("您目前还没有收藏值得买的信息");
	}


	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoad() {
		startGet(Rpc.RequestMode.LoadMore);
	}

	@Override
	public void onBackClicked(View v) {
		super.onBackClicked(v);
	}


	/**
	 * Clearing first empties the screen immediately, before the Refresh response arrives.
	 */
	public void refresh() {
		goodses.clear();
		adapter.notifyDataSetChanged();
		startGet(Rpc.RequestMode.Refresh);
	}


	public GoodsFavFragment setFlag(Boolean flag) {
		this.flag = flag;
		return this;
	}

	boolean flag = false;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Storing the location and notifying the adapter sends no request; rows are only rebound.
	 */
	public void onEventMainThread(Event.LocationChangedEvent event) {
		this.location = event.location;
		adapter.notifyDataSetChanged();
	}

	public void onEventMainThread(Event.FilterChangedEvent e) {
		onRefresh();

	}

	public void onEventMainThread(Event.AccountChangedEvent e) {
		refresh();
	}
}
