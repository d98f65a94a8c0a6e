/*
 * Lists services (Fuwu) that match a keyword, shown as one page of results with no load-more.
 * Nothing loads until a SearchEvent arrives or the user pulls to refresh; both fetch page one with
 * the stored keyword. An empty result shows a no-data view, and a tap on it opens the add-service
 * screen with that keyword. Location events feed the adapter its distance reference point.
 */
package com.vellavo.tw.ui.search;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.adapter.FuwuAdapter;
import com.vellavo.tw.ui.fuwu.AddFuwu1Activity;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

import org.json.JSONArray;

public class SearchFuwuListFragment extends FragmentBase implements
PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener{

	@ViewInject(id = R.id.swipe_container)private RefreshLayout_ListView swipe_container;
	@ViewInject(id = R.id.listView)ListView listView;
	FuwuAdapter adapter;
	ArrayList<Fuwu> fuwus = new ArrayList<Fuwu>();
	/**
	 * The afinal click attribute sends taps on the no-data view to onAddFuwuClicked.
	 */
	@ViewInject(id = R.id.ll_none_data, click = "onAddFuwuClicked") private View ll_none_data;

	Rpc.Pager pager;
	/**
	 * Both are 0.0 until the first location event, and init() copies those values into the
	 * adapter.
	 */
	double center_lat;
	double center_lng;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.search_fuwu_list_fragment);
		FinalActivity.initInjectedView(this, rootView);
		swipe_container.setListView(listView);
		swipe_container.setOnLoadListener(this);
		swipe_container.setOnRefreshListener(this);

		init();
		MyApplication.startLoc(getActivity(), rpc);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	void init(){
		// The adapter reads this fragment's list through getFuwus(), so changes to fuwus show
		// after notifyDataSetChanged.
		adapter = new FuwuAdapter() {
			@Override
			public ArrayList<Fuwu> getFuwus() {
				return fuwus;
			}
		};
		adapter.mlat = center_lat;
		adapter.mlng = center_lng;
		adapter.context = getActivity();
		adapter.rpc = rpc;

		swipe_container.addFooter();

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {

				// Subtracts header rows so the click position indexes fuwus.
				int realPos=pos-listView.getHeaderViewsCount();
				Fuwu fuwu = fuwus.get(realPos);
				FuwuDetailActivity.show(getActivity(),fuwu.id);
			}

		});

	}

	private void setListViewPos(int pos) {
		if (Build.VERSION.SDK_INT >= 8) {
			listView.smoothScrollToPosition(pos);
		} else {
			listView.setSelection(pos);
		}
	}

	String keyword;

	void startGet(final Rpc.RequestMode refreshmode, String keyword) {
		// 搜索结果只有一页，不再加载更多
		if (refreshmode == Rpc.RequestMode.LoadMore) {
			swipe_container.completeLoadAll();
			return;
		}

		// Load-more returns earlier, so this always computes the index for a Refresh.
		int request_page = computeRequestPageIndex(refreshmode, pager);

		showWaiting();

		MyProtocol.startSearchFuwu(getActivity(), rpc, keyword, request_page,
				null, new MyProtocol.GetSearchResultListener<Fuwu>() {

			@Override
			public ArrayList<Fuwu> getArray(JSONArray arr) {
				return MyProtocol.rows2fuwus(arr);
			}

			@Override
			public void onRpcResult(Rpc.RpcResult result,
					ArrayList<Fuwu> fuwus, Rpc.Pager pager) {
				swipe_container.stopRefreshingLoading();
				hideWaiting();
				if (result.isSucceed()) {

					// Only an empty refresh swaps in the no-data view.
					if(refreshmode == Rpc.RequestMode.Refresh && fuwus.size()==0) {
						ll_none_data.setVisibility(View.VISIBLE);
						swipe_container.setVisibility(View.GONE);
					}
					else{
						ll_none_data.setVisibility(View.GONE);
						swipe_container.setVisibility(View.VISIBLE);

						if (refreshmode == Rpc.RequestMode.Refresh) {
							SearchFuwuListFragment.this.fuwus.clear();
							adapter.notifyDataSetChanged();
						}
						SearchFuwuListFragment.this.fuwus.addAll(fuwus);
						adapter.notifyDataSetChanged();

						// Every successful load marks the footer done, so the list never asks for
						// a second page.
						swipe_container.completeLoadAll();
					}

				} else {
					showError(result);
				}
			}
		});

	}

	@Override
	public void onBackClicked(View v) {
		super.onBackClicked(v);
	}

	public void onTitleClicked(View v){
		setListViewPos(0);
	}
	BDLocation location;

	/**
	 * The event's location is stored, then passed on to refresh the adapter's coordinates.
	 */
	public void onEventMainThread(Event.LocationChangedEvent e) {
		this.location=e.location;
		onLocationChanged(location);
	}

	public void onEventMainThread(Event.FilterChangedEvent e) {
		onRefresh();
	}

	/**
	 * Copies the new coordinates into the adapter fields and redraws, so the rows use the latest
	 * point.
	 */
	private void onLocationChanged(BDLocation location2) {

		// 更新现在的本地经纬度
		center_lat = location2.getLatitude();
		center_lng = location2.getLongitude();
		adapter.mlat = center_lat;
		adapter.mlng = center_lng;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoad() {
		startGet(Rpc.RequestMode.LoadMore, keyword);
	}
	@Override
	public void onRefresh() {
		// keyword stays null until the first SearchEvent, so a refresh before then sends a null
		// keyword.
		startGet(Rpc.RequestMode.Refresh, keyword);
	}

	/**
	 * Stores the keyword for later refreshes and the add-service screen, then reloads page one.
	 */
	public void onEventMainThread(Event.SearchEvent e) {
		this.keyword=e.str;
		startGet(Rpc.RequestMode.Refresh, e.str);
	}

	public void onAddFuwuClicked(View v) {
		// Only registered users can continue; checkRegistered decides that.
		if (checkRegistered()) {
			AddFuwu1Activity.show(getActivity(), keyword, true);
		}
	}
}
