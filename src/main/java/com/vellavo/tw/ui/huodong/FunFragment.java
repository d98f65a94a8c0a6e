/*
 * Shows a pull-to-refresh, paged list of activities. onCreateView injects the views, builds the
 * adapter over huodongs, asks for the first page and starts location. Every fetch ends in
 * startGet(mode, String), which sends the kid id, date, filter and last coordinates to
 * MyProtocol.startGetHuodongList; on success a Refresh replaces the list, a LoadMore appends to
 * it, and the returned pager decides whether more pages exist. Pull-to-refresh, the two sort
 * buttons and the onEventMainThread handlers all lead into the refresh overloads, which clear the
 * list and reload the first page.
 */
package com.vellavo.tw.ui.huodong;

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

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.BkDateUtil;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class FunFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

    @ViewInject(id = R.id.ll_none_data)
    View ll_none_data;
    @ViewInject(id = R.id.tv_none_data)
    TextView tv_none_data;

    @ViewInject(id = R.id.title_tv,click="onTitleClicked")
    TextView title_tv;
    @ViewInject(id = R.id.listView)
    ListView listView;

    @ViewInject(id = R.id.tv_filter)
    TextView tv_filter;

    @ViewInject(id = R.id.tv_filter_juli,click="onJuliClicked")
    View tv_filter_juli;
    @ViewInject(id = R.id.tv_filter_zonghe,click="onZongheClicked")
    View tv_filter_zonghe;
    @ViewInject(id = R.id.swipe_container)
    private RefreshLayout_ListView swipe_container;

    BaseAdapter adapter;
    /**
     * Last pager from a successful response; it is null until one arrives, and LoadMore is refused
     * while it is null or reports no more pages.
     */
    Rpc.Pager pager;
    /**
     * Set only by LocationChangedEvent; startGet copies its coordinates into lat and lng, which
     * keep the last known values and are 0 before any fix.
     */
    BDLocation location;
    /**
     * 0 selects the zonghe button and 1 selects juli; the value is sent to the server as its
     * decimal text.
     */
    public int filter = 0;
    double lat = 0;
    double lng = 0;
    ArrayList<Huodong> huodongs = new ArrayList<>();

    BaiduLoc loc = new BaiduLoc();

    public FunFragment() {
        Bundle b = new Bundle();
        b.putBoolean("b", false);
        setArguments(b);
    }
    long date = 0;
    /**
     * When true, item clicks pass an extra source tag to gotoDetail; setFlag returns this so it
     * can be chained after construction.
     */
    boolean flag = false;
    public FunFragment setFlag(Boolean f)
    {
        flag = f;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.fun_spec_fragment);
        FinalActivity.initInjectedView(this, rootView);
        swipe_container.setListView(listView);

        init();

        // The first request can run before any location has arrived, in which case lat and lng are
        // still 0.
        startGet(Rpc.RequestMode.Refresh);
        MyApplication.startLoc(getActivity(), rpc);

        return rootView;
    }

    void init() {
        adapter = new BaseAdapter() {


            @Override
            public View getView(final int position, View convertView, ViewGroup arg2) {
                FunCellHolder holder = null;
                // A new row is inflated and given its holder once; a recycled row reuses the
                // holder stored in its tag.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.huodong_cell, null);
                    holder = new FunCellHolder(convertView);
                    convertView.setTag(holder);
                }
                holder = (FunCellHolder) convertView.getTag();
                holder.setHuodong(huodongs.get(position), location);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int i) {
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header views shift list positions, so their count is subtracted before indexing
                // huodongs.
                Huodong data = huodongs.get(i - listView.getHeaderViewsCount());
                                if(flag) {
                    data.gotoDetail(getActivity(),"day_huodonglist");
                }else
                    data.gotoDetail(getActivity());
            }
        });
        // Applies the starting filter so one of the two buttons shows as selected before any
        // click.
        setFilterSelect(filter);
    }



    private void setFilterSelect(int filter) {
        this.filter = filter;
        // Any non-zero value counts as juli.
        if (filter != 0) {
            tv_filter_zonghe.setSelected(false);
            tv_filter_juli.setSelected(true);
        } else {
            tv_filter_zonghe.setSelected(true);
            tv_filter_juli.setSelected(false);
        }


    }

    private void selectFirst() {
        setListViewPos(0);
        adapter.notifyDataSetChanged();
    }

    private void setListViewPos(int pos) {
        // smoothScrollToPosition exists from API level 8; older devices jump straight to the row
        // with setSelection.
        if (Build.VERSION.SDK_INT >= 8) {
            listView.smoothScrollToPosition(pos);
        } else {
            listView.setSelection(pos);
        }
    }

    void startGet(final Rpc.RequestMode refreshmode,long date) {
        // The date goes to the server as "yyyy-MM-dd"; 0 (no date chosen) sends "".
        String time = date == 0 ? "" : BkDateUtil.date2String(date,"yyyy-MM-dd");
        startGet(refreshmode,time);
    }

    /**
     * If FunHomeFragment.oldLong holds a date, the request is forced into Refresh mode with that
     * date; otherwise the given mode is used with an empty date.
     */
    void startGet(final Rpc.RequestMode refreshmode) {
        if(FunHomeFragment.oldLong==0)
            startGet(refreshmode,"");
        else
            startGet(Rpc.RequestMode.Refresh,FunHomeFragment.oldLong);
    }



    void startGet(final Rpc.RequestMode refreshmode,String date) {
        // A LoadMore with no pager or no further pages only marks the footer as fully loaded and
        // sends no request.
        if (refreshmode == Rpc.RequestMode.LoadMore && (pager == null || !pager.hasMore())) {
            swipe_container.completeLoadAll();
            return;
        }
        int pageIndex = computeRequestPageIndex(refreshmode, pager);
        long kidID = 0;
        // Unregistered users send a kid id of 0.
        if (app().isRegistered())
            kidID=accountuser().getAnyKidId();

        if(location!=null)
        {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

        showWaiting();
        
        MyProtocol.startGetHuodongList(getActivity(), rpc, kidID,
                MyProtocol.HuodongListType.normal, date, "0",filter+"",lat , lng, pageIndex,null, new MyProtocol.GetHuodongListRpcResultListener() {
					
					@Override
					public void onRpcResult(Rpc.RpcResult rpcResult,
							ArrayList<Huodong> data, Rpc.Pager pager) {
						hideWaiting();
						swipe_container.stopRefreshingLoading();
		                if (rpcResult.isSucceed()) {

		                	// The empty-page check runs before the list is changed, so its row
		                	// count still reflects the rows from before this response.
		                	updateNoContent(refreshmode, pager,swipe_container, ll_none_data);

		                    // Refresh replaces the rows; LoadMore adds the new page after the
		                    // existing ones.
		                    if(refreshmode== Rpc. RequestMode.Refresh){
		                        huodongs.clear();
		                        adapter.notifyDataSetChanged();
		                    }
		                    FunFragment.this.pager = pager;
		                    
		                    huodongs.addAll(data);
		                    
		                    adapter.notifyDataSetChanged();

		                } else {
		                    showError(rpcResult);
		                }
					}
				});

    }

    private void updateNoContent(Rpc.RequestMode refreshmode, Rpc.Pager pager,View s,View n) {

        // The empty page shows for a Refresh with no pager, for a pager whose totalCount is 0, or
        // when there is no pager and no rows. Example: a response whose pager has totalCount 12
        // hides it.
        if ((refreshmode== Rpc. RequestMode.Refresh && pager== null)
        		||
        	 (pager != null && pager.totalCount == 0) || (pager == null && huodongs.size() == 0)) {
             showNonePage(s,n);
        } else {
            hideNonePage(s,n);
        }


    }

    private void showNonePage(View s,View n) {
        s.setVisibility(View.GONE);
        n.setVisibility(View.VISIBLE);

        // The empty page also repeats the current filter text from getFilterText.
        tv_filter.setText(getFilterText());
    }

    private void hideNonePage(View s,View n){
        s.setVisibility(View.VISIBLE);
        n.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoad() {
        // Passes oldLong as the date; when it is 0, the long overload sends an empty date.
        startGet(Rpc.RequestMode.LoadMore,FunHomeFragment.oldLong);
    }

    @Override
    public void onBackClicked(View v) {
        super.onBackClicked(v);
    }

    /**
     * Clearing first leaves the list empty while the request is in flight, and a failed request
     * leaves it empty.
     */
    public void refresh(){
        huodongs.clear();
        adapter.notifyDataSetChanged();
        startGet(Rpc.RequestMode.Refresh,FunHomeFragment.oldLong);
    }

    /**
     * Uses the given date instead of oldLong, unlike refresh().
     */
    public void refresh(long date){
        huodongs.clear();
        adapter.notifyDataSetChanged();
        this.date = date;
        startGet(Rpc.RequestMode.Refresh,date);
    }

    public void onTitleClicked(View v)
    {
        selectFirst();
    }

    @Override
    public void onDestroyView() {
        // Whichever teardown method runs first stops loc and nulls it, and the null check keeps
        // the second one from calling stop again.
        if (loc!=null) {
            loc.stop();
            loc = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (loc!=null) {
            loc.stop();
            loc = null;
        }
        super.onDestroy();
    }

    public void onEventMainThread(Event.LocationChangedEvent eventarg) {

        // Only redraws the rows with new distances; the new coordinates reach the server on the
        // next startGet.
        location = eventarg.location;
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.FilterChangedEvent eventarg) {
        refresh();
    }

    public void onEventMainThread(Event.AccountChangedEvent eventarg) {
        refresh();
    }

    public void onEventMainThread(Event.CityChangedEvent eventarg) {
        refresh();
    }

    public void onEventMainThread(Event.DateChangedEvent eventarg) {
        refresh(eventarg.date);
    }

    public void onZongheClicked(View v) {
        // Clicking the button that is already active does nothing; a change reloads from the first
        // page.
        if (filter != 0) {
            setFilterSelect(0);
            refresh();
        }
    }

    public void onJuliClicked(View v) {
        if (filter != 1) {
            setFilterSelect(1);
            refresh();
        }

    }

    public void onEventMainThread(Event.CheckChangedEvent arg) {
        // Only the worthgo value triggers a reload.
        if (arg == Event.CheckChangedEvent.worthgo) refresh();
    }


}
