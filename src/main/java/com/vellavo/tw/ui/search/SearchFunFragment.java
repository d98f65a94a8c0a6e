/*
 * Lists activities (Huodong) that match a keyword in a pull-to-refresh list. It loads the first
 * page with an empty keyword when its view is created. Each SearchEvent stores the keyword and
 * reloads page one. Pull-down refresh, the load-more footer and FilterChangedEvent reuse the
 * stored keyword, and load-more continues through the server's pager. Location events only redraw
 * the rows with the new position.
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
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.huodong.FunCellHolder;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

import org.json.JSONArray;

public class SearchFunFragment extends FragmentBase implements
PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener{

	@net.tsz.afinal.annotation.view.ViewInject(id = R.id.swipe_container)private RefreshLayout_ListView swipe_container;
	@net.tsz.afinal.annotation.view.ViewInject(id = R.id.listView)ListView listView;
	@ViewInject(id=R.id.header) private View header;
	BaseAdapter adapter;
	ArrayList<Huodong> huodongs=new ArrayList<Huodong>();

	@net.tsz.afinal.annotation.view.ViewInject(id = R.id.ll_none_data) private View ll_none_data;

	/**
	 * Set from the last successful response; load-more reads it to decide whether another page
	 * exists.
	 */
	Rpc.Pager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.fun_spec_fragment);
		FinalActivity.initInjectedView(this, rootView);

		swipe_container.setListView(listView);
		header.setVisibility(View.GONE);
		init();
		// This overload ignores its argument and always asks for a refresh with an empty keyword.
		startGet(Rpc.RequestMode.Refresh);

		MyApplication.startLoc(getActivity(), rpc);
		return rootView;
	}

	/**
	 * Stopped and cleared in both onDestroyView and onDestroy; the null check keeps the second
	 * call from stopping it again.
	 */
	BaiduLoc loc=new BaiduLoc();

	void init(){

		adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(getActivity(), R.layout.huodong_cell, null);
					convertView.setTag(new FunCellHolder(convertView));
				}

				final FunCellHolder holder = (FunCellHolder) convertView.getTag();

				// Rows read the list by position, since getItem returns null. The latest location
				// from the location event goes to each holder.
				Huodong h=huodongs.get(position);
				holder.setHuodong(h, location);

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return huodongs.size();
			}
		};

		swipe_container.setOnRefreshListener(this);
		swipe_container.setOnLoadListener(this);
		swipe_container.addFooter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				// Subtracts header rows so the click position indexes huodongs.
				int realPos=pos-listView.getHeaderViewsCount();
				huodongs.get(realPos).gotoDetail(getActivity(), "search");
			}
		});

	}


	/**
	 * The afinal click attribute binds taps on the title to onTitleClicked by name.
	 */
	@ViewInject(click="onTitleClicked",id=R.id.title_tv)
	TextView title_tv;

	public void onTitleClicked(View view){
		selectFirst();
	}

	private void selectFirst(){
		setListViewPos(0);
		adapter.notifyDataSetChanged();
	}

	private void setListViewPos(int pos) {
		// Smooth scrolling needs API level 8, so older devices jump straight to the row.
		if (Build.VERSION.SDK_INT >= 8) {
			listView.smoothScrollToPosition(pos);
		} else {
			listView.setSelection(pos);
		}
	}

	private String keyword;

	void startGet(Rpc.RequestMode refreshmode) {
		startGet(Rpc.RequestMode.Refresh, "");
	}

	void startGet(final Rpc.RequestMode refreshmode, String keyword) {
		if (refreshmode == Rpc.RequestMode.LoadMore) {
			// Without a pager or further pages, the footer is marked finished and no request is
			// sent.
			if (pager == null || !pager.hasMore()){
				swipe_container.completeLoadAll();
				return;
			}
		}

		int request_page = computeRequestPageIndex(refreshmode, pager);

		showWaiting();

		MyProtocol.startSearchHuodong(getActivity(), rpc, keyword, request_page,
				null, new MyProtocol.GetSearchResultListener<Huodong>() {

			@Override
			public ArrayList<Huodong> getArray(JSONArray arr) {
				return MyProtocol.rows2huodongs(arr);
			}

			@Override
			public void onRpcResult(Rpc.RpcResult result,
					ArrayList<Huodong> huodongs, Rpc.Pager pager) {

				hideWaiting();
				swipe_container.stopRefreshingLoading();
				if (result.isSucceed()) {

					SearchFunFragment.this.pager = pager;
					// Runs before the list is cleared or appended, so the size check inside sees
					// the items held before this response.
					updateNoContent(refreshmode, pager, swipe_container, ll_none_data);

					if (refreshmode == Rpc.RequestMode.Refresh) {
						SearchFunFragment.this.huodongs.clear();
						adapter.notifyDataSetChanged();
					}
					SearchFunFragment.this.huodongs.addAll(huodongs);
					adapter.notifyDataSetChanged();
				} else {
					showError(result);
				}
			}
		});
	}

	/**
	 * A Refresh with no pager, a pager whose totalCount is 0, or no pager and no items all show
	 * the empty page. Any other result shows the list.
	 */
	private void updateNoContent(Rpc.RequestMode refreshmode, Rpc.Pager pager,
			View content, View none_page) {
		//无内容的三种情况
		if(refreshmode == Rpc.RequestMode.Refresh && pager==null){
			
			showNonePage(content, none_page);
		}
		else if(pager!=null && pager.totalCount==0)
		{
			
			showNonePage(content, none_page);
		}
		else if(pager==null && huodongs.size()==0)
		{
			
			showNonePage(content, none_page);
		}
		else{
			hideNonePage(content, none_page);
		}
	}

	private void showNonePage(View content, View none_page) {
		content.setVisibility(View.GONE);
		none_page.setVisibility(View.VISIBLE);
	}

	private void hideNonePage(View content, View none_page) {
		none_page.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		startGet(Rpc.RequestMode.Refresh, keyword);
	}

	@Override
	public void onLoad() {
		startGet(Rpc.RequestMode.LoadMore, keyword);
	}

	@Override
	public void onBackClicked(View v) {
		super.onBackClicked(v);
	}

	@Override
	public void onDestroyView() {
		// Also done in onDestroy, because the view can be destroyed while the fragment lives on.
		if(loc!=null){loc.stop();loc=null;}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if(loc!=null){loc.stop();loc=null;}
		super.onDestroy();
	}

	BDLocation location;

	/**
	 * Only redraws the rows; no new search is sent.
	 */
	public void onEventMainThread(Event.LocationChangedEvent e) {
		location=e.location;
		adapter.notifyDataSetChanged();
	}

	public void onEventMainThread(Event.FilterChangedEvent e) {
		onRefresh();
	}
	/**
	 * The keyword is stored, so later refreshes and load-more repeat this search.
	 */
	public void onEventMainThread(Event.SearchEvent e) {
		this.keyword=e.str;
		startGet(Rpc.RequestMode.Refresh, e.str);
	}
}
