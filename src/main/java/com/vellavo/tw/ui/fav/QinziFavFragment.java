/*
 * Shows the user's collected services (Fuwu) in a pull-to-refresh list that loads more pages at
 * the footer. onCreateView injects the views, init wires the adapter and listeners, and then a
 * Refresh request starts. Pull-down goes through refresh() and reaching the footer goes through
 * onLoad; both end in startGet. Only startGet's callback fills fuwus, stores the pager and toggles
 * the empty placeholder. The adapter reads fuwus live through getFuwus, so every change to that
 * list is followed by notifyDataSetChanged.
 */
package com.vellavo.tw.ui.fav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.adapter.FuwuAdapter;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

//亲子
public class QinziFavFragment extends FragmentBase implements
        PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
    @ViewInject(id = R.id.swipe_container)
    private RefreshLayout_ListView swipe_container;
    @ViewInject(id = R.id.listView)
    ListView listView;
    @ViewInject(id=R.id.tv_none_data)
    TextView tv_none_data;
    @ViewInject(id=R.id.ll_none_data)
    View ll_none_data;

    /**
     * Anonymous subclass built in init; it returns this fragment's fuwus list rather than keeping
     * a copy.
     */
    FuwuAdapter adapter;
    BDLocation location;
    /**
     * Paging state from the last successful response. It is null until then, and startGet checks
     * it before any LoadMore.
     */
    Rpc.Pager pager;
    /**
     * Copied from location at each startGet; both stay 0 until a LocationChangedEvent has arrived.
     */
    double lat = 0;
    double lng = 0;
    ArrayList<Fuwu> fuwus = new ArrayList<>();
    BaiduLoc loc = new BaiduLoc();
    boolean flag = false;
    /**
     * The argument bundle is set in the constructor because Android accepts setArguments only
     * before the fragment is attached, and the arguments stay with the fragment when it is
     * recreated.
     */
    public QinziFavFragment(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("b",false);
        this.setArguments(bundle);
    }
    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public QinziFavFragment setFlag(Boolean flag) {
        this.flag = flag;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.list_fragment_with_none_page);
        FinalActivity.initInjectedView(this, rootView);

        // The list view is handed to the container before init adds the footer and registers the
        // listeners.
        swipe_container.setListView(listView);
        init();
        startGet(Rpc.RequestMode.Refresh);

        return rootView;
    }

    void init() {
        adapter = new FuwuAdapter() {
            @Override
            public ArrayList<Fuwu> getFuwus() {
                return fuwus;
            }
        };
        adapter.context = getActivity();
        adapter.rpc = rpc;

        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);
        swipe_container.addFooter();


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views first, so with one header the row at
                // position 1 is fuwus index 0.
                Fuwu clickFuwu = fuwus.get(position - listView.getHeaderViewsCount());
                FuwuDetailActivity.show(getActivity(), clickFuwu.id);
            }
        });
    }


    /**
     * A LoadMore with no pager yet, or with a pager reporting no more pages, marks the footer as
     * fully loaded and sends no request.
     */
    void startGet(Rpc.RequestMode refreshmode) {
        if (refreshmode == Rpc.RequestMode.LoadMore) {
            if (pager == null || !pager.hasMore()) {
                swipe_container.completeLoadAll();
                return;
            }
        }
        int reqPage = computeRequestPageIndex(refreshmode, pager);

        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        showWaiting();
        MyProtocol.startGetFuwuCollected(getActivity(), rpc, reqPage, null, new MyProtocol.GetFuwuListRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr, ArrayList<Fuwu> temp, Rpc.Pager temppager) {
                // The waiting indicator and the refresh and load spinners stop before the result
                // is checked, so they also end on failure.
                hideWaiting();
                swipe_container.stopRefreshingLoading();
                if (rr.isSucceed()) {
                    // The list is cleared again here for the first Refresh from onCreateView,
                    // which does not pass through refresh().
                    if (refreshmode == Rpc.RequestMode.Refresh) {
                        fuwus.clear();
                        adapter.notifyDataSetChanged();
                    }
                    pager = temppager;
                    fuwus.addAll(temp);
                    adapter.notifyDataSetChanged();
                    // The placeholder changes only after a success; a failed request leaves it as
                    // it was.
                    if (fuwus.isEmpty()) {
                        showNonePage();
                    } else {
                        hideNonePage();
                    }
                } else {
                    // A failed refresh drops the pager, since refresh() has already cleared the
                    // list; a failed LoadMore keeps the list and pager as they were.
                    if (refreshmode == Rpc.RequestMode.Refresh) {
                        pager = null;
                    }
                    showError(rr);
                }
            }
        });
    }

    private void hideNonePage() {
        ll_none_data.setVisibility(View.GONE);
    }

    private void showNonePage() {
        ll_none_data.setVisibility(View.VISIBLE);
        tv_none_data.setText("您目前还没有收藏的场所");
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
    public void onBackClicked(View view) {
        super.onBackClicked(view);
    }

    /**
     * Clears the rows at once so old favorites disappear while the request is out; the callback
     * then fills the list again.
     */
    public void refresh() {
        fuwus.clear();
        adapter.notifyDataSetChanged();
        startGet(Rpc.RequestMode.Refresh);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Keeps the position for the next startGet, pushes it into the adapter and redraws the visible
     * rows with it.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Event.LocationChangedEvent event) {
        location = event.location;
        adapter.center = location;
        adapter.mlat = location.getLatitude();
        adapter.mlng = location.getLongitude();
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Event.FilterChangedEvent event) {
        // Filter changes and account changes both end in a full reload from the first page.
        onRefresh();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Event.AccountChangedEvent event) {
        refresh();
    }

}
