/*
 * Shows a pull-to-refresh, load-more list of activities fetched through
 * MyProtocol.startGetHuodongList, sorted by a filter (0 or 1) and optionally limited to one day.
 * The three startGet overloads narrow down to the String form: a millisecond date is formatted to
 * a day string, and the no-argument-date form takes its date from FunHomeFragment.oldLong. Refresh
 * replaces the list and LoadMore appends to it, with paging tracked by the Rpc.Pager from the last
 * successful reply. Event-bus handlers reload the list when the filter, account, city or date
 * changes, and they update the location that both the request coordinates and the cells use.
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

public class FunSaleFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener,RefreshLayoutT.OnLoadListener
{
    @ViewInject(click = "onTitleClicked", id = R.id.title_tv)
    TextView title_tv;
    @ViewInject(id=R.id.swipe_container)
    private RefreshLayout_ListView swipe_container;
    @ViewInject(id=R.id.listView)
    ListView listView;
    Rpc.Pager pager;
    BaseAdapter adapter;
    TextView textViewAddress;
    public int filter = 0;
    BDLocation location;
    double lat = 0;
    double lng = 0;
    ArrayList<Huodong> huodongs = new ArrayList<>();
    @ViewInject(click = "onZongheClicked", id=R.id.tv_filter_zonghe)
    View tv_filter_zonghe;
    @ViewInject(click = "onJuliClicked", id=R.id.tv_filter_juli)
    View tv_filter_juli;
    BaiduLoc loc = new BaiduLoc();
    /**
     * Every instance starts with an arguments bundle holding "b" = false.
     */
    public FunSaleFragment() {
        Bundle b = new Bundle();
        b.putBoolean("b", false);
        setArguments(b);
    }

    boolean flag = false;
    public FunSaleFragment setFlag(Boolean b) {
    	flag = b;
    	return this;
    }
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.setRootView(R.layout.fun_fragment);
        // An intent extra "flag" overrides the value from setFlag; without the extra, that value
        // is kept.
        flag = getActivity().getIntent().getBooleanExtra("flag", flag);
        FinalActivity.initInjectedView(this, rootView);

        swipe_container.setListView(listView);
        
        init();
        
        // Without a location fix, location is requested too; the list loads at once either way.
        if(location==null)
        	MyApplication.startLoc(getActivity(), rpc);
        startGet(Rpc.RequestMode.Refresh);
        
        return rootView;
    }

    void init() {

        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.huodong_cell, null);
                    convertView.setTag(new FunCellHolder(convertView));
                }
                final FunCellHolder holder = (FunCellHolder) convertView.getTag();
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

        this.listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The click position counts list headers, so the header count is subtracted to
            	// index huodongs.
            	huodongs.get(position-listView.getHeaderViewsCount()).gotoDetail(getActivity());
            }
        });

        // Marks the tab for the current filter value without sending a request.
        setFilterSelect(filter);
    }
    
    private void setFilterSelect(int n) {
    	filter = n;
    	switch (n) {
		case 0:
	    	tv_filter_zonghe.setSelected(true);
	    	tv_filter_juli.setSelected(false);
			break;
		default:
	    	tv_filter_zonghe.setSelected(false);
	    	tv_filter_juli.setSelected(true);
			break;
		}
    }
    private void selectFirst() {
        setListViewPos(0);
        adapter.notifyDataSetChanged();
    }
    private void setListViewPos(int pos) {
        // Smooth scrolling is used from API level 8 (FROYO); older versions jump straight to the
        // row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            listView.smoothScrollToPosition(pos);
        } else {
            listView.setSelection(pos);
        }
    }

    void startGet(Rpc.RequestMode mode, long date) {
    	// Sends the day only. For example, 2 March 2021 becomes "2021-03-02"; 0 (no date) sends "".
    	startGet(mode, date == 0 ? "" : BkDateUtil.date2String(date, "yyyy-MM-dd"));
    }
    /**
     * When a date is stored, the request always runs as Refresh, whatever mode was passed in.
     */
    void startGet(Rpc.RequestMode mode) {
    	if(FunHomeFragment.oldLong ==0)
    		startGet(mode,"");
    	else
    		startGet(Rpc.RequestMode.Refresh, FunHomeFragment.oldLong);
    }
    void startGet(Rpc.RequestMode refreshmode, String date) {
    	
        // LoadMore with no earlier page or no pages left sends nothing and marks the footer as
        // fully loaded.
        if (refreshmode == Rpc.RequestMode.LoadMore && (pager==null || !pager.hasMore())) {
            swipe_container.completeLoadAll();
            return;
        }

        final int pageNum = computeRequestPageIndex(refreshmode, pager);

        // Registered users send a kid id; everyone else sends 0.
        final long userid = app().isRegistered() ? accountuser().getAnyKidId() : 0;
        
        // Without a fix, lat and lng keep their previous values, which start at 0.
        if(location!=null){
    		lat = location.getLatitude();
    		lng = location.getLongitude();
    	}
        showWaiting();
        MyProtocol.startGetHuodongList(getActivity(), rpc, userid, MyProtocol.HuodongListType.normal,date, "1", ""+filter, lat, lng, pageNum , null, new MyProtocol.GetHuodongListRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result, ArrayList<Huodong> list, Rpc.Pager p) {
            	// The waiting indicator and the refresh or load spinners are stopped on success
            	// and on failure alike.
            	hideWaiting();
            	swipe_container.stopRefreshingLoading();
                if (result.isSucceed()) {
                    if (refreshmode == Rpc.RequestMode.Refresh) {
                    	huodongs.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // The pager is replaced only on success, so a failed LoadMore retries the same
                    // page next time.
                    pager = p;
                    huodongs.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    showError(result);
                }
            }
        });
        
    
    }
    @Override
    public void onRefresh() {
    	refresh();
    }
    
    @Override
    public void onLoad() {
    	// Goes through the long overload, so LoadMore is kept even when a date is set.
    	startGet(Rpc.RequestMode.LoadMore,FunHomeFragment.oldLong);
    }

    @Override
    public void onBackClicked(View v) {
        super.onBackClicked(v);
    }

    /**
     * Clears the rows at once so stale items are not shown while the request runs, then reloads
     * with the shared date.
     */
    public void refresh() {
    	huodongs.clear();
        adapter.notifyDataSetChanged();
        
        startGet(Rpc.RequestMode.Refresh,FunHomeFragment.oldLong);
    }
    long date = 0;
    /**
     * Unlike refresh(), this uses the given date instead of the shared one and stores it in the
     * date field.
     */
    public void refresh(long date) {
    	huodongs.clear();
        adapter.notifyDataSetChanged();
        
        this.date = date;
        startGet(Rpc.RequestMode.Refresh,date);
    }

    
    public void onTitleClicked(View view) {
        selectFirst();
    }

    @Override
    public void onDestroyView() {
    	// onDestroyView and onDestroy both stop the locator; setting it to null makes the second
    	// call skip it.
    	if(loc!=null)
    		loc.stop();
    	loc = null;
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
    	if(loc!=null)
    		loc.stop();
    	loc = null;
        super.onDestroy();
    }
    public void onEventMainThread(Event.LocationChangedEvent event) {
    	// Cells are redrawn with the new location, and the next request sends its coordinates.
    	location = event.location;
    	adapter.notifyDataSetChanged();
    }
    public void onEventMainThread(Event.FilterChangedEvent event){
    	refresh();
    }
    public void onEventMainThread(Event.AccountChangedEvent event){
    	refresh();
    }
    public void onEventMainThread(Event.CityChangedEvent event) {
    	refresh();
    }
    public void onEventMainThread(Event.DateChangedEvent event) {
    	refresh(event.date);
    }
    
    public void onZongheClicked(View view) {
    	// Tapping the filter that is already selected does nothing, so the list is not reloaded.
    	if (filter != 0) {
    		setFilterSelect(0);
    		refresh();
		}
    }
    public void onJuliClicked(View view) {
    	if (filter != 1) {
    		setFilterSelect(1);
    		refresh();
		}
    }
    public void onFilterClicked(View view) {
    }
    
}
