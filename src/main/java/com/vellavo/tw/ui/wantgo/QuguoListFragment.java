/*
 * Lists Wantgo records for the account's kid in a pull-to-refresh list below a header.
 * onCreateView injects the views and adds the header, and init wires up the adapter, listeners and
 * footer before startGet loads in Refresh mode. Each startGet shows a waiting indicator and
 * requests one page. Its callback clears the list on refresh, appends the results and stores
 * pager. onLoad uses pager to decide whether to request more, a GrowValueChangedEvent triggers a
 * reload, and tapping a row opens its service's detail.
 */
package com.vellavo.tw.ui.wantgo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.model.Wantgo;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class QuguoListFragment extends FragmentBase implements
        PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

    ArrayList<Wantgo> wantgos = new ArrayList<>();
    BaseAdapter adapter;
    @ViewInject(id = R.id.swipe_container)
    private RefreshLayout_ListView swipe_container;

    @ViewInject(id = R.id.listView)
    ListView listView;

    Kid kid;
    View addFuwuView;
    View headerView;
    Rpc.Pager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.wantgo_quguo_list_fragment);

        kid = (Kid) (getActivity().getIntent().getSerializableExtra("kid"));
        FinalActivity.initInjectedView(this, rootView);

        swipe_container.setListView(listView);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.wantgo_quguo_list_header, null);
        // This header stays selectable, so its taps reach the item listener, which filters them
        // out.
        listView.addHeaderView(headerView);

        init();
        startGet(Rpc.RequestMode.Refresh);
        return rootView;
    }


    void init(){
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return wantgos.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView == null){
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.wantgo_quguo_cell, null);
                    convertView.setTag(new QuguoCellHolder(convertView));
                }
                ((QuguoCellHolder)convertView.getTag()).setWantgo(wantgos.get(position));
                return convertView;
            }
        };

        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);
        swipe_container.addFooter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header taps are ignored; other positions drop the header count, so with one
                // header position 1 is wantgos index 0.
                if(position < listView.getHeaderViewsCount()){
                    return;
                }
                int idx = position-listView.getHeaderViewsCount();
                FuwuDetailActivity.show(getActivity(), wantgos.get(idx).fuwu.id);
            }
        });
    }

    void startGet(Rpc.RequestMode refreshmode) {
        int requestPageIndex = computeRequestPageIndex(refreshmode, pager);
        // The list is requested for the account's kid on every call.
        long kidId = accountuser().getAnyKidId();

        // Shown for each request and hidden first in the callback, whatever the result.
        showWaiting();
        MyProtocol.startGetQuguolist(getActivity(), rpc, kidId, requestPageIndex, null, new MyProtocol.GetWantgolistRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result, final ArrayList<Wantgo> newwantgos, Rpc.Pager pg) {

                hideWaiting();
                swipe_container.stopRefreshingLoading();

                if (result.isSucceed()) {
                    // Clearing comes before the emptiness check, so an empty refresh leaves the
                    // list empty instead of showing the old rows.
                    if (refreshmode == Rpc.RequestMode.Refresh) {
                        wantgos.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // A null or empty page ends loading and keeps the previous pager.
                    if (newwantgos == null || newwantgos.size() == 0) {
                        swipe_container.completeLoadAll();
                        return;
                    }
                    pager = pg;
                    wantgos.addAll(newwantgos);
                    adapter.notifyDataSetChanged();
                } else {
                    showError(result);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        startGet(Rpc.RequestMode.Refresh);
    }

    @Override
    public void onLoad() {
        // Checks whether the pages loaded so far already cover totalCount: with pageIndex 1,
        // pageSize 10 and totalCount 20, 2*10 >= 20 disables the footer and sends nothing. While
        // pager is null a load is attempted.
        if (pager != null &&  (1 + pager.pageIndex) * pager.pageSize >= pager.totalCount) {
            swipe_container.enableFooter(false);
        } else {
            startGet(Rpc.RequestMode.LoadMore);
        }
    }
    /**
     * Reloads in Refresh mode when a GrowValueChangedEvent is delivered, replacing the list
     * instead of appending.
     */
    public void onEventMainThread(Event.GrowValueChangedEvent event){
        startGet(Rpc.RequestMode.Refresh);
    }

}
