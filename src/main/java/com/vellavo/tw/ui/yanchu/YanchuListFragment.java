/*
 * Shows a paged list of Yanchu items near a point, with an address header row, pull-to-refresh and
 * load-more at the bottom. Coordinates and address come from the launching intent, and startGet
 * sends them to MyProtocol.startGetYanchuList. Its callback either replaces (Refresh) or extends
 * (LoadMore) the shared yanchus list and keeps the returned pager for the next page. The anonymous
 * adapter reads yanchus directly, so each change is followed by notifyDataSetChanged. Location
 * events update the header and redraw cells with the new location, and filter events restart from
 * the first page.
 */
package com.vellavo.tw.ui.yanchu;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Yanchu;
import com.vellavo.tw.protocol.MyProtocol;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class YanchuListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

    ArrayList<Yanchu> yanchus = new ArrayList<>();
    /**
     * Paging state from the last successful response; it is null until one arrives, and a LoadMore
     * with a null pager ends without a request.
     */
    Rpc.Pager pager;
    /**
     * Set from the intent only when both coordinates are non-zero, and later replaced by location
     * events; cells receive it on each bind, and the request callback writes the header address
     * only while it is non-null.
     */
    BDLocation location;

    BaiduLoc loc = new BaiduLoc();

    @ViewInject(id = R.id.listView)
    ListView listView;
    BaseAdapter adapter;

    @ViewInject(id = R.id.swipe_container)
    private RefreshLayout_ListView swipe_container;

    @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
    ImageView navbarLeftImageView;

    @ViewInject(id = R.id.title_tv, click = "onTitleClicked")
    TextView title_tv;
    TextView textViewAddress;

    /**
     * Read once from the intent and sent with every request, defaulting to 0 when the extras are
     * absent; location events change location but never these, so requests keep the intent's
     * coordinates.
     */
    double lat, lng;
    String address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view must exist before initInjectedView, which binds the @ViewInject fields
        // from it; setLocation runs first so lat and lng are set before the first startGet.
        setRootView(R.layout.yanchu_list_fragment);
        setLocation();
        FinalActivity.initInjectedView(this, rootView);
        // The header is added before init calls setAdapter, as older Android versions require; the
        // list then keeps it as row 0, which the click handler subtracts.
        View header = View.inflate(getActivity(), R.layout.yanchu_list_header, null);
        textViewAddress = (TextView) header.findViewById(R.id.textViewAddress);
        // Not selectable, so a tap on the address line opens no show.
        listView.addHeaderView(header, null, false);
        swipe_container.setListView(listView);
        init();
        startGet(Rpc.RequestMode.Refresh);
        MyApplication.startLoc(getActivity(), rpc);

        return rootView;
    }

    private void setLocation() {
        lat = getActivity().getIntent().getDoubleExtra("lat", 0);
        lng = getActivity().getIntent().getDoubleExtra("lng", 0);
        address = getActivity().getIntent().getStringExtra("address");
        // Either coordinate being exactly 0 counts as missing, so no location is made and the
        // header address waits for a location event.
        if (lat != 0 && lng != 0) {
            location = new BDLocation();
            location.setLatitude(lat);
            location.setLongitude(lng);
        }
    }

    void init() {

        // getItem and getItemId return placeholders; the click handler indexes yanchus itself
        // instead.
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return yanchus.size();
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
                if (convertView == null) {
                    convertView = View.inflate(getActivity(),
                            R.layout.yanchu_cell, null);
                    // The holder is kept in the tag so recycled rows skip the inflate and reuse
                    // it.
                    convertView.setTag(new YanchuCellHolder(convertView));
                }
                YanchuCellHolder holder = (YanchuCellHolder) convertView.getTag();
                holder.setYanchu(yanchus.get(position), location, getActivity());

                return convertView;
            }
        };

        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);
        swipe_container.addFooter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position counts the header row, so with one header the first item arrives as 1
                // and maps to yanchus index 0.
                Yanchu yanchu = yanchus.get(position - listView.getHeaderViewsCount());
                YanchuDetailActivity.show(getActivity(), yanchu.id);
            }
        });
    }

    /**
     * Position 0 is the header row, so this scrolls back to the top of the list.
     */
    private void selectFirst() {
        setListViewPos(0);
        adapter.notifyDataSetChanged();
    }

    private void setListViewPos(int pos) {
        // smoothScrollToPosition exists from API 8, and older devices jump with setSelection.
        if (Build.VERSION.SDK_INT >= 8) {
            listView.smoothScrollToPosition(pos);
        } else {
            listView.setSelection(pos);
        }
    }

    void startGet(final Rpc.RequestMode refreshmode) {
        // Load-more without a pager, or after the last page, only marks the list as fully loaded
        // and sends nothing.
        if (refreshmode == Rpc.RequestMode.LoadMore && (pager == null || !pager.hasMore())) {
            swipe_container.completeLoadAll();
            return;
        }

        int pageNum = computeRequestPageIndex(refreshmode, pager);
        long kidId = 0;
        // Unregistered users send kidId 0.
        if (app().isRegistered())
            kidId = accountuser().getAnyKidId();
        showWaiting();
        MyProtocol.startGetYanchuList(getActivity(), rpc, kidId, lat, lng, "distance", pageNum, null, new MyProtocol.GetYanchuListRpcResultListener() {

            @Override
            public void onRpcResult(Rpc.RpcResult rpcResult, ArrayList<Yanchu> yanchuList, Rpc.Pager pager) {
                // The refresh indicator and the waiting spinner stop on both success and failure.
                swipe_container.stopRefreshingLoading();
                hideWaiting();
                if (rpcResult.isSucceed()) {
                    YanchuListFragment.this.pager = pager;
                    // Refresh swaps the whole list and LoadMore appends, so 20 items plus a
                    // 10-item page gives 30.
                    if (refreshmode == Rpc.RequestMode.Refresh) {
                        yanchus.clear();
                    }
                    yanchus.addAll(yanchuList);
                    if (location != null) {
                        textViewAddress.setText(address);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure, items and pager stay as they were.
                    showError(rpcResult);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // loc is cleared after stopping so onDestroy, which checks for null, does not stop it a
        // second time.
        if (loc != null) {
            loc.stop();
            loc = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        startGet(Rpc.RequestMode.Refresh);
    }

    @Override
    public void onLoad() {
        startGet(Rpc.RequestMode.LoadMore);
    }

    public void onFilterClicked(View view) {
    }

    @Override
    public void onBackClicked(View view) {
        super.onBackClicked(view);
    }

    public void refresh() {
        startGet(Rpc.RequestMode.Refresh);
    }

    public void onTitleClicked(View view) {
        selectFirst();
    }

    @Override
    public void onDestroy() {
        if (loc != null)
            loc.stop();
        super.onDestroy();
    }

    public void onEventMainThread(Event.LocationChangedEvent event) {
        location = event.location;
        // An address from the intent wins; the event's address is used only when none was given.
        if(StringUtil.isEmpty(address)) {
            address = location.getAddrStr();
        }
        textViewAddress.setText(address);
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.FilterChangedEvent event) {
        // A filter change restarts from the first page through a Refresh.
        refresh();
    }
}
