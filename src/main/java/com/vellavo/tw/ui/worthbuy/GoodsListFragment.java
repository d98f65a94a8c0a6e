/*
 * Shows a pull-to-refresh, paged list of goods, optionally filtered by a tag passed in the
 * fragment arguments. onCreateView injects the views, wires the refresh layout's refresh and
 * load-more callbacks to this fragment, installs the adapter and starts a first refresh. startGet
 * is the single fetch path: refresh, load-more and every event handler call it. Its result
 * callback replaces or appends to the shared goodses list, stores the returned pager and switches
 * between the list and the empty-data panel. The adapter reads goodses directly, so each change to
 * that list is followed by notifyDataSetChanged.
 */
package com.vellavo.tw.ui.worthbuy;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Goods;
import com.vellavo.tw.protocol.MyProtocol;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class GoodsListFragment extends FragmentBase implements
		PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
	Goods.Tag mTag;
	@ViewInject(R.id.rllv_mine_good_list)
	RefreshLayout_ListView rllv_mine_good_list;
	@ViewInject(R.id.listView)
	ListView listView;
	@ViewInject(R.id.ll_none_data)
	View ll_none_data;
	@ViewInject(R.id.tv_none_data)
	TextView tv_none_data;
	@ViewInject(R.id.tv_filter)
	TextView tv_filter;

	BaseAdapter adapter;
	/**
	 * Shared by the adapter and the click listener; only startGet's callback changes it.
	 */
	ArrayList<Goods> goodses = new ArrayList<Goods>();
	/**
	 * Last pager returned by the server; it stays null until the first successful reply.
	 */
	Rpc.Pager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.goods_fragment);
        // Without arguments or a "tag" (the main screen's worthbuy tab), mTag stays null and the
        // list is not filtered.
        if (getArguments() != null)
            mTag = (Goods.Tag) getArguments().getSerializable("tag");
		// Injection must come before the refresh layout is wired below, because the annotated
		// fields are null until then.
		ViewUtils.inject(this, rootView);
		rllv_mine_good_list.setListView(listView);
		rllv_mine_good_list.setOnRefreshListener(this);
		rllv_mine_good_list.setOnLoadListener(this);
		// The adapter is set before the first request, so the callback's notifyDataSetChanged
		// calls always have an adapter.
		init();
		startGet(Rpc.RequestMode.Refresh);
		return rootView;
	}

	private void startGet(final Rpc.RequestMode refresh) {
		// A load-more with no pager yet, or with no further pages, returns early, so no request is
		// sent and no waiting dialog is shown.
		if (refresh == Rpc.RequestMode.LoadMore) {
			if (pager == null || !pager.hasMore()) {
				return;
			}
		}
		int  pi = super.computeRequestPageIndex(refresh, pager);
        String tag="";
        if(mTag!=null)tag=mTag.title;
        showWaiting();
        // The "全部" (all) tag means no tag filter
        if("全部".equals(tag))
            tag="";
		MyProtocol.startGetGoodsList(getActivity(), rpc,
				0,"", tag, pi,null,
				new MyProtocol.GetGoodsListRpcResultListener() {
					@Override
					public void onRpcResult(Rpc.RpcResult rr,
							ArrayList<Goods> agoodses, Rpc.Pager apager) {
						hideWaiting();
						// Both spinners are stopped whether the request succeeded or failed.
						rllv_mine_good_list.stopRefreshingLoading();
						if (rr.isSucceed()) {
							// Runs before goodses is cleared or appended, so its size check sees
							// the previous contents.
							updateNoContent(refresh,apager,rllv_mine_good_list,ll_none_data);
							// A refresh drops the old items before the new page is added; a
							// load-more keeps them and appends.
							if (refresh == Rpc.RequestMode.Refresh) {
								goodses.clear();
								adapter.notifyDataSetChanged();
							}
							pager = apager;
							goodses.addAll(agoodses);
							adapter.notifyDataSetChanged();
							// Once the pager is missing or reports no more pages, the layout is
							// told that all items are loaded.
							if (pager == null || !pager.hasMore()) {
								rllv_mine_good_list.completeLoadAll();
							}
						} else {
							showError(rr);
						}
					}
				});
	}

	private void updateNoContent(Rpc.RequestMode refresh, Rpc.Pager pager, View rllv_mine_dingdan_list, View ll_none_data) {
		// Shows the empty panel when a refresh gets no pager, when the server reports a totalCount
		// of 0, or when there is no pager and no items so far. For example, a load-more that
		// returns a null pager while 20 items are listed keeps the list visible.
		if((refresh == Rpc.RequestMode.Refresh && pager == null) || (pager != null && pager.totalCount == 0) || (pager==null && goodses.size()==0 )){
            showNonePage(rllv_mine_dingdan_list,ll_none_data);
		}
		else{
            hideNonePage(rllv_mine_dingdan_list,ll_none_data);
		}
	}
    private void showNonePage(View rllv_mine_dingdan_list, View ll_none_data) {
        rllv_mine_dingdan_list.setVisibility(View.GONE);
        ll_none_data.setVisibility(View.VISIBLE);
        tv_filter.setText(getFilterText());
    }
    private void hideNonePage(View rllv_mine_dingdan_list, View ll_none_data) {
        rllv_mine_dingdan_list.setVisibility(View.VISIBLE);
        ll_none_data.setVisibility(View.GONE);
    }
	private void init() {
		setAdapter();
	}

	private void refresh() {
		startGet(Rpc.RequestMode.Refresh);
	}

	private void setAdapter() {
		adapter = new GoodsAdapter(getActivity()) {
			@Override
			public ArrayList<Goods> getGoodses() {
				return goodses;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes goodses directly, matching the adapter's rows.
				GoodsDetailActivity.show(getActivity(), goodses.get(position).id);
			}
		});
	}

	@Override
	public void onLoad() {
		startGet(Rpc.RequestMode.LoadMore);

	}

	@Override
	public void onRefresh() {
		refresh();
	}

	public void onEventMainThread(Event.NewCommentChangedEvent ev) {
		// These three handlers post a refresh from the first page onto the current thread's looper
		// with a 300 ms delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startGet(Rpc.RequestMode.Refresh);
			}
		}, 300);
	}

	public void onEventMainThread(Event.GoodsLikeChangedEvent ev) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startGet(Rpc.RequestMode.Refresh);
			}
		}, 300);
	}

	public void onEventMainThread(Event.AccountSettingChangedEvent ev) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startGet(Rpc.RequestMode.Refresh);
			}
		}, 300);
	}

    /**
     * Filter changes trigger a refresh at once, without the delay.
     */
    public void onEventMainThread(Event.FilterChangedEvent ev) {
        startGet(Rpc.RequestMode.Refresh);
    }
    public void onEventMainThread(Event.CheckChangedEvent ev) {
        // Only the worthbuy value of this event triggers a refresh; other values are ignored.
        if(ev==Event.CheckChangedEvent.worthbuy){
            startGet(Rpc.RequestMode.Refresh);
        }
    }
}
