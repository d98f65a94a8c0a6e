/*
 * Shows the user's collected activities in a paged pull-to-refresh list and opens an item's detail
 * page on tap. onCreateView builds the view, init wires the adapter and listeners, and then a
 * Refresh request starts. startGet requests a page chosen from the request mode and the last
 * Pager. Its callback replaces or appends to huodongs, which backs the adapter, and toggles the
 * empty-state panel. Event handlers rebind rows when the location changes and reload on filter or
 * account changes.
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
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.protocol.MyProtocol;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class FunFavFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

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
	ArrayList<Huodong> huodongs = new ArrayList<Huodong>();
	/**
	 * Pager from the last successful response. It stays null until then, which makes LoadMore stop
	 * without sending a request.
	 */
	Rpc.Pager pager;
	/**
	 * Set only by the location event; until that event arrives, cells are bound with null.
	 */
	BDLocation location;
	BaiduLoc loc = new BaiduLoc();

	/**
	 * The framework recreates fragments through a public no-argument constructor, and the
	 * arguments bundle set here is kept across that recreation.
	 */
	public FunFavFragment() {
		Bundle args = new Bundle();
		args.putBoolean("b",false);
		setArguments(args);//Fragment的自带方法setArguments()
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.list_fragment_with_none_page);
		// setRootView must come before injection, which looks up the annotated IDs under rootView.
		// init must come before startGet so the callback finds a non-null adapter.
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
					convertView = View.inflate(getActivity(), R.layout.huodong_cell, null);
					convertView.setTag(new FavFunCellHolder(convertView));
				}
				FavFunCellHolder holder = (FavFunCellHolder) convertView.getTag();
				holder.setHuodong(huodongs.get(position), location);
				return convertView;
			}

			@Override
			public int getCount() {
				return huodongs.size();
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

				// The list's position counts header views, so subtracting them gives the data
				// index: with one header, position 3 maps to huodongs[2].
				Huodong huodong = huodongs.get(position - listView.getHeaderViewsCount());
				huodong.gotoDetail(getActivity());
			}
		});
	}


	void startGet(final Rpc.RequestMode refreshmode) {

		// When there is no pager or no further page, LoadMore only marks the footer as fully
		// loaded.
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
		MyProtocol.startGetHuodongCollected(getActivity(), rpc, pagen, null, new MyProtocol.GetHuodongListRpcResultListener() {

			@Override
			public void onRpcResult(final Rpc.RpcResult result, final ArrayList<Huodong> hs, Rpc.Pager pg) {
				// Both indicators stop whatever the outcome. A failure leaves the list as it was
				// and only reports the error.
				hideWaiting();
				swipe_container.stopRefreshingLoading();
				if (result.isSucceed()) {
					// A Refresh response replaces the list, while a LoadMore response appends to
					// it.
					if (refreshmode == Rpc.RequestMode.Refresh) {
						huodongs.clear();
						adapter.notifyDataSetChanged();
					}

					pager = pg;
					huodongs.addAll(hs);
					adapter.notifyDataSetChanged();

					// The empty panel depends on the whole list, so an empty later page does not
					// bring it up.
					if (huodongs.isEmpty())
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
		tv_none_data.setText("您目前还没有收藏任何活动");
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
	 * The list is emptied before the request, so old rows vanish at once even if the request then
	 * fails.
	 */
	public void refresh() {
		huodongs.clear();
		adapter.notifyDataSetChanged();
		startGet(Rpc.RequestMode.Refresh);
	}


	public FunFavFragment setFlag(Boolean flag) {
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
	 * A location change fetches nothing. Redrawing rebinds the visible rows so their distance text
	 * uses the new location.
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
