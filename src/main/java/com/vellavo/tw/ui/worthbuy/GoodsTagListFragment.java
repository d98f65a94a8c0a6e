/*
 * Lists goods that match a tag title, with pull-to-refresh and load-more paging. Every request
 * goes through startGet, which asks for one page using the tag title as keyword. The callback
 * either replaces (Refresh) or extends (LoadMore) goodses, stores the returned pager for the next
 * load-more, and switches between the list and an empty-data panel. The adapter reads goodses
 * directly, so each change to it is followed by notifyDataSetChanged. Several bus events trigger a
 * fresh Refresh.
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

public class GoodsTagListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener{
    @ViewInject(R.id.tv_filter)
    TextView tv_filter;
    @ViewInject(R.id.ll_none_data)
    View ll_none_data;
    @ViewInject(R.id.tv_none_data)
    TextView tv_none_data;
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.rllv_mine_good_list)
    RefreshLayout_ListView rllv_mine_good_list;
    /**
     * Created in setAdapter. getGoodses hands back the goodses field itself, so the adapter always
     * sees the current list.
     */
    BaseAdapter adapter;
    /**
     * Paging state from the last successful response. It is null until one arrives, and load-more
     * requests are dropped while it is null.
     */
    Rpc.Pager pager;
    ArrayList<Goods> goodses = new ArrayList<>();
    Goods.Tag mTag;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.goods_fragment);
        // Tag comes from the arguments set by GoodsHomeFragment.getFragment. If it is null,
        // startGet sends an empty keyword.
        mTag=(Goods.Tag)getArguments().getSerializable("tag");
        ViewUtils.inject(this, rootView);
        rllv_mine_good_list.setListView(listView);
        rllv_mine_good_list.setOnRefreshListener(this);
        rllv_mine_good_list.setOnLoadListener(this);
        // The adapter must exist before the first request, because the callback calls
        // notifyDataSetChanged on it.
        init();
        startGet(Rpc.RequestMode.Refresh);
        return rootView;
    }

    private void startGet(final Rpc.RequestMode refresh) {
        // Load-more is dropped when no page has loaded yet or the last pager reported no further
        // pages.
        if (refresh == Rpc.RequestMode.LoadMore) {
            if (pager == null || !pager.hasMore()) {
                return;
            }
        }
        int next=computeRequestPageIndex(refresh,pager);

        String keyword=mTag!=null?mTag.title:"";
        showWaiting();
        // The "全部" (all) tag is sent as an empty keyword, so it applies no title filter.
        if("全部".equals(keyword)) keyword="";
        // The other filter arguments are fixed (0, empty string, null); only the keyword and the
        // page index vary between calls.
        MyProtocol.startGetGoodsList(getActivity(),rpc,0,"",keyword,next,null,new MyProtocol.GetGoodsListRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rpcResult, ArrayList<Goods> goodses, Rpc.Pager pager) {
                hideWaiting();
                // Stops the refresh and load indicators on both success and failure so the
                // gestures can be used again.
                rllv_mine_good_list.stopRefreshingLoading();
                if (rpcResult.isSucceed()) {
                    // Runs before the list is cleared or extended, so its size check sees the
                    // items held before this response.
                    updateNoContent(refresh, pager, rllv_mine_good_list,ll_none_data);
                    // On Refresh the old items are dropped first, and the adapter is told at once
                    // that the list is empty before new rows arrive.
                    if (refresh == Rpc.RequestMode.Refresh) {
                        GoodsTagListFragment.this.goodses.clear();
                        adapter.notifyDataSetChanged();
                    }
                    GoodsTagListFragment.this.pager = pager;
                    GoodsTagListFragment.this.goodses.addAll(goodses);
                    adapter.notifyDataSetChanged();

                    // With no further pages, the load-more footer is marked complete, matching the
                    // early return in startGet.
                    if(GoodsTagListFragment.this.pager==null||!GoodsTagListFragment.this.pager.hasMore()) {
                        rllv_mine_good_list.completeLoadAll();
                    }
                } else {
                    showError(rpcResult);
                }

            }
        });

    }
    /**
     * By Java precedence the test is (Refresh and no pager) or (a pager with totalCount 0) or (no
     * pager and no items held). Example: a LoadMore reply with a null pager while 20 items are
     * shown hides the panel; a Refresh reply with a null pager shows it even if items are held.
     */
    private void updateNoContent(final Rpc.RequestMode refresh_action, Rpc.Pager pager, View contentView, View ll_none_data) {
        if(refresh_action== Rpc.RequestMode.Refresh&&pager==null||pager!=null&&pager.totalCount==0||(pager==null&&goodses.size()==0)){
            showNonePage(contentView, ll_none_data);
        }else{
            hideNonePage(contentView, ll_none_data);
        }
    }
    private void showNonePage(View contentView, View ll_none_data) {
        contentView.setVisibility(View.GONE);
        ll_none_data.setVisibility(View.VISIBLE);
        tv_filter.setText(getFilterText());
    }

    private void hideNonePage(View contentView,View ll_none_data) {
        contentView.setVisibility(View.VISIBLE);
        ll_none_data.setVisibility(View.GONE);
    }

    private void init() {
        setAdapter();


    }
    private void refresh(){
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
        // Item clicks index goodses with the clicked position, which lines up because the adapter
        // shows this same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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

    /**
     * Reloads the first page after a 300 ms delay. new Handler() binds to the looper of the thread
     * running this method.
     */
    public void onEventMainThread(Event.NewCommentChangedEvent event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startGet(Rpc.RequestMode.Refresh);
            }
        }, 300);
    }
    /**
     * Same delayed reload as for comment changes.
     */
    public void onEventMainThread(Event.GoodsLikeChangedEvent event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startGet(Rpc.RequestMode.Refresh);
            }
        }, 300);
    }
    /**
     * Same delayed reload as for comment changes.
     */
    public void onEventMainThread(Event.AccountSettingChangedEvent event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startGet(Rpc.RequestMode.Refresh);
            }
        }, 300);
    }

    /**
     * Filter changes reload at once, without a delay.
     */
    public void onEventMainThread(Event.FilterChangedEvent event) {
        startGet(Rpc.RequestMode.Refresh);
    }
    public void onEventMainThread(Event.CheckChangedEvent event) {
        // Only the worthbuy value of this event reloads; any other value, or null, is ignored.
        if(event!=null && event == Event.CheckChangedEvent.worthbuy) {
            startGet(Rpc.RequestMode.Refresh);
        }
    }
}
