/*
 * Shows a pull-to-refresh, paged list of Huodong items under a header that displays the device's
 * current address. A one-shot Baidu location fix drives the first load. When the fix arrives, the
 * address is written into the header, location updates stop and a refresh request is sent.
 * Pull-down calls onRefresh and the list footer calls onLoad, and both go through startGet, whose
 * callback either replaces or appends to huodongs and then notifies the adapter. Account and city
 * change events also trigger a refresh, and tapping an item opens its detail screen by id.
 */
package com.vellavo.tw.ui.main;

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
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.huodong.FunCellHolder;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class HuodongHomeFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {


    @ViewInject(id = R.id.listView)
    ListView listView;

    TextView textViewAddress;

    /**
     * Backing list for the adapter; only startGet's callback fills it, and both getView and the
     * click handler read from it.
     */
    ArrayList<Huodong> huodongs=new ArrayList<Huodong>();
    BaseAdapter adapter;
    String gtag=null;
    @ViewInject(click = "onTitleClicked", id = R.id.title_tv)
    TextView title_tv;

    @ViewInject(id = R.id.swipe_container)
    private RefreshLayout_ListView swipe_container;

    /**
     * Paging state from the last non-empty response; it is passed to computeRequestPageIndex to
     * pick the next page and stays unchanged when a response has no rows.
     */
    Rpc.Pager pager;

    /**
     * Last location fix; it stays null until the first callback, and every cell receives it
     * through setHuodong.
     */
    BDLocation location;

    BaiduLoc loc=new BaiduLoc();

    public HuodongHomeFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.huodong_home_fragment);
        // The gtag extra comes from the hosting activity's intent, so it is null when that intent
        // carries no such extra.
        gtag=getActivity().getIntent().getStringExtra("gtag");
        initDefaultNavbar();
        // Injection must run after setRootView so the annotated views can be found in rootView,
        // and before listView or swipe_container are used below.
        FinalActivity.initInjectedView(this,rootView);
        View headerView=View.inflate(getActivity(), R.layout.fuwu_list_header,null);

        textViewAddress=(TextView) headerView.findViewById(R.id.textViewAddress);

        // Passing false makes the address header unselectable, but it still takes list position 0,
        // which the click handler offsets.
        listView.addHeaderView(headerView,null,false);
        swipe_container.setListView(listView);
        init();
        // onDestroyView nulls loc, so a view recreated on the same fragment instance needs a new
        // locator here.
        if(loc==null){
            loc=new BaiduLoc();
        }
        loc.start(getActivity(), new BaiduLoc.BaiduLocListener() {

            @Override
            public void onBaiduLocation(BDLocation alocation) {
                location=alocation;
                textViewAddress.setText(location.getAddrStr());
                // Stopping after the first fix makes this a one-shot lookup, so the list refreshes
                // once per view creation rather than on every location update.
                loc.stop();
                startGet(Rpc.RequestMode.Refresh);
            }
        });

        return rootView;
    }


    void init(){
        adapter=new BaseAdapter(){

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

            @Override
            public View getView(int position, View view, ViewGroup parent) {

                // Rows are recycled: a new view and FunCellHolder are made only when no old view
                // is offered; otherwise the holder stored in the tag is reused.
                if(view==null){
                    view=View.inflate(getActivity(), R.layout.huodong_cell,null);
                    FunCellHolder holder=new FunCellHolder(view);
                    view.setTag(holder);

                }

                FunCellHolder holder=(FunCellHolder)view.getTag();
                Huodong u=huodongs.get(position);
                holder.setHuodong(u,location);
                return view;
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
                // list positions include the header view
                Huodong m=huodongs.get(position-listView.getHeaderViewsCount());
                // With one header, a tap at position 1 resolves to huodongs.get(0), and the detail
                // screen opens with that item's id.
                HuodongDetailActivity.show(getActivity(), m.id);            }
        });

    }
    private void selectFirst(){
        setListViewPos(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Scrolls smoothly on API level 8 and above and jumps with setSelection on older devices;
     * position 0 is the header row.
     */
    private void setListViewPos(int pos) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
            //使用该方法需要 API level 8
            listView.smoothScrollToPosition(pos);
        }
        else{
            listView.setSelection(pos);
        }
    }

    void startGet(Rpc.RequestMode refreshmode){
        int pi=computeRequestPageIndex(refreshmode,pager);
        // Guests send kid id 0, while registered users send one of their kids' ids.
        long kid_id=0;
        if(app().isRegistered()){
            kid_id=accountuser().getAnyKidId();
        }
        MyProtocol.startGetHuodongList(getActivity(), rpc, kid_id,MyProtocol.HuodongListType.normal,"", "0", "0", 0, 0, pi, null,new MyProtocol.GetHuodongListRpcResultListener(){
            @Override
            public void onRpcResult(Rpc.RpcResult rr,ArrayList<Huodong> arr,Rpc.Pager apager) {
                // The refresh spinner or loading footer is stopped on every response, success or
                // failure, so the layout does not stay in its loading state.
                swipe_container.stopRefreshingLoading();
                if(rr.isSucceed()){
                    // A refresh clears old rows only after the new page has succeeded, so a failed
                    // refresh leaves the current list on screen.
                    if(refreshmode==Rpc.RequestMode.Refresh){
                        huodongs.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // An empty page marks the list as fully loaded; after a refresh this leaves
                    // the list empty, and pager keeps its previous value.
                    if(arr==null||arr.size()==0){
                        swipe_container.completeLoadAll();
                        return;
                    }

                    pager=apager;
                    huodongs.addAll(arr);
                    adapter.notifyDataSetChanged();
                }else{
                    showError(rr);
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
        startGet(Rpc.RequestMode.LoadMore);
    }
    @Override
    public void onBackClicked(View sender) {
        super.onBackClicked(sender);
    }


    public void onFilterClicked(View sender) {

    }

    public void refresh(){
        startGet(Rpc.RequestMode.Refresh);
    }

    public void onTitleClicked(View v) {
        selectFirst();
    }
    @Override
    public void onDestroyView() {
        if(loc!=null){
            loc.stop();
            loc=null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(loc!=null){
            loc.stop();
            loc=null;
        }
        super.onDestroy();
    }

    public void onEventMainThread(Event.AccountChangedEvent ev) {
        refresh();
    }

    public void onEventMainThread(Event.CityChangedEvent ev) {
        refresh();
    }

}
