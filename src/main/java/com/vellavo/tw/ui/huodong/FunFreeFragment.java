/*
 * Lists coupons from MyProtocol.startGetFreeList in a pull-to-refresh ListView with load-more
 * paging. Requests are sorted by the filter value and can be limited to one day. Date mode is read
 * from the hosting activity's "b" extra; in that mode the day comes from the shared static
 * FunHomeFragment.oldLong, and otherwise an empty date is sent. A successful Refresh replaces
 * couponImpls, while LoadMore appends rows as long as the last pager reports more. The
 * onEventMainThread handlers reload on account, filter and date changes, and the calendar button
 * lets the user pick a new day.
 */
package com.vellavo.tw.ui.huodong;

import android.app.Activity;
import android.content.Intent;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.calendarselector.lib.SelectCalendarActivity;
import com.vellavo.tw.model.CouponImpl;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;

import java.util.ArrayList;
import java.util.Calendar;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.BkDateUtil;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.Rpc.Pager;
import renneren.com.o2o.base.Rpc.RequestMode;
import renneren.com.o2o.base.Rpc.RpcResult;

public class FunFreeFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
    @ViewInject(id = R.id.listView)
    ListView listView;
    Calendar c;
    @ViewInject(id = R.id.swipe_container)
    private RefreshLayout_ListView swipe_container;

    @ViewInject(id = R.id.fuwulisttitle_tv)
    private TextView fuwulisttitle_tv;


    @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
    View back;
    TextView textViewAddress;
    @ViewInject(click = "onTitleClicked", id = R.id.title_tv)
    TextView title_tv;
    @ViewInject(click = "onZongheClicked", id = R.id.tv_filter_zonghe)
    View tv_filter_zonghe;
    @ViewInject(click = "onJuliClicked", id = R.id.tv_filter_juli)
    View tv_filter_juli;

    @ViewInject(click = "onRiliClicked", id = R.id.vRight)
    TextView vRight;

    /**
     * 0 selects tv_filter_zonghe and any other value selects tv_filter_juli. The value is sent to
     * the server as text, for example "1".
     */
    public int filter = 0;
    BDLocation location;
    /**
     * lat and lng keep their previous values, starting at 0, whenever location is null at request
     * time.
     */
    double lat = 0;
    double lng = 0;
    /**
     * Holds the pager from the last successful reply. It is null until the first one arrives,
     * which makes any earlier LoadMore stop immediately.
     */
    Rpc.Pager pager;
    BaseAdapter adapter;
    ArrayList<CouponImpl> couponImpls = new ArrayList<CouponImpl>();
    BaiduLoc loc = new BaiduLoc();

    boolean flag = false;
    long orderInfo;
    public FunFreeFragment setFlag(Boolean b) {
        this.flag = b;
        return this;
    }

    boolean dateMode = false;
    /**
     * onCreateView takes dateMode from the activity's intent, not from this "b" argument.
     */
    public FunFreeFragment() {
        Bundle b = new Bundle();
        b.putBoolean("b", false);
        setArguments(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.fun_free_fragment);
        // The views must be injected before setListView and init use them.
        FinalActivity.initInjectedView(this, rootView);
        swipe_container.setListView(listView);
        dateMode = getActivity().getIntent().getBooleanExtra("b",false);
        init();
        // Starts from the app-wide last location; later updates arrive through
        // LocationChangedEvent.
        location = MyApplication.location;
        if(dateMode) fuwulisttitle_tv.setText(BkDateUtil.date2String(FunHomeFragment.oldLong, "M/d"));
        startGet(Rpc.RequestMode.Refresh);
        return rootView;
    }

    void init(){

        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View arg1, ViewGroup arg2) {
                // A holder is created and stored in the tag only for a newly inflated row;
                // recycled rows reuse their holder.
                if (arg1 == null) {
                    arg1 = View.inflate(getActivity(), R.layout.fun_free_cell, null);
                    FunFreeCellHolder h = new FunFreeCellHolder(arg1);
                    arg1.setTag(h);
                }
                FunFreeCellHolder h = (FunFreeCellHolder) arg1.getTag();
                CouponImpl impl = couponImpls.get(position);
                // The current location is passed on every bind so the distance text follows the
                // latest LocationChangedEvent.
                h.setImpl(impl, location);
                return arg1;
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
                return couponImpls.size();
            }
        };
        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);
        swipe_container.addFooter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views. With one header, position 1 maps to
                // couponImpls index 0.
                int p =  position - listView.getHeaderViewsCount();
                CouponImpl cpi = couponImpls.get(p);
                 // A coupon with both fuwu and huodong opens the fuwu detail, which is the same
                 // precedence the cell uses.
                 if(cpi.fuwu != null){
                    FuwuDetailActivity.show(getActivity(), cpi.fuwu.id);
                }
                else if (cpi.huodong !=null){
                    cpi.huodong.gotoDetail(getActivity());
                }
            }
        });
        setFilterSelect(filter);
    }
    private void setFilterSelect(int filter) {
        this.filter = filter;
        // Any nonzero filter marks the juli view as selected and the zonghe view as not selected.
        if(this.filter != 0) {
            tv_filter_zonghe.setSelected(false);
            tv_filter_juli.setSelected(true);
        }else{
            tv_filter_zonghe.setSelected(true);
            tv_filter_juli.setSelected(false);
        }
    }
    /**
     * 滚动listview至顶
     */
    private void selectFirst() {
        setListViewPos(0);
        adapter.notifyDataSetChanged();
    }
    /** 设置listviewl滑动 */
    private void setListViewPos(int pos) {
        // API level 8 and above scroll smoothly, and older versions jump straight to the position.
        if (Build.VERSION.SDK_INT >= 8) {
            listView.smoothScrollToPosition(pos);
        } else {
            listView.setSelection(pos);
        }
    }


    /**
     * The day is formatted as yyyy-MM-dd; 0 (no day) sends "", which the String overload treats
     * as no day filter.
     */
    void startGet(RequestMode refreshmode,long date){
        startGet(refreshmode,date == 0 ? "" : BkDateUtil.date2String(date,"yyyy-MM-dd"));
    }
    /**
     * In date mode the requested mode is replaced by Refresh, so this overload reloads from the
     * first page there regardless of the mode passed in.
     */
    void startGet(RequestMode refreshmode){
        if(!dateMode){
            startGet(refreshmode,"");
        }else{
            startGet(RequestMode.Refresh,FunHomeFragment.oldLong);
        }
    }
    void startGet(final RequestMode refreshmode,String date) {
        // A LoadMore with no pager, or with no more pages, only marks the footer as fully loaded
        // and sends no request.
        if (refreshmode == RequestMode.LoadMore) {
            if (this.pager == null || (this.pager.hasMore() == false)) {
                swipe_container.completeLoadAll();
                return ;
            }
        }
        int page = computeRequestPageIndex(refreshmode, this.pager);
        // Without a location the previous lat and lng, initially 0, are sent.
        if (this.location != null) {
            lat = this.location.getLatitude();
            lng = this.location.getLongitude();
        }
        // The waiting indicator is hidden in the callback on both success and failure.
        this.showWaiting();
        MyProtocol.startGetFreeList(getActivity(), this.rpc,date, page,
                -1, filter+"",lat, lng, null,
                new MyProtocol.GetFreeListRpcResultListener() {
                    @Override
                    public void onRpcResult(RpcResult rpcr,
                                            ArrayList<CouponImpl> rets, Pager p) {
                        hideWaiting();
                        swipe_container.stopRefreshingLoading();
                        if (rpcr.isSucceed()) {
                            // In Refresh mode the old rows are dropped here, and only after a
                            // successful reply; LoadMore appends to the existing rows.
                            if (refreshmode == RequestMode.Refresh) {
                                couponImpls.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // The new pager decides whether the next onLoad fetches another page.
                            pager = p;
                            couponImpls.addAll(rets);
                            adapter.notifyDataSetChanged();
                        } else {
                            // On failure couponImpls and the pager are left unchanged.
                            showError(rpcr);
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
        // Outside date mode 0 is passed, which the long overload turns into an empty date.
        startGet(RequestMode.LoadMore, dateMode ? FunHomeFragment.oldLong : 0);
    }

    @Override
    public void onBackClicked(View view) {
        // The shared day is cleared before leaving, so other readers of FunHomeFragment.oldLong
        // see no day.
        FunHomeFragment.oldLong = 0;
        super.onBackClicked(view);
    }

    public void refresh() {
        // The list is emptied immediately, so it stays empty if the request fails.
        couponImpls.clear();
        adapter.notifyDataSetChanged();
        if(dateMode) {
            startGet(RequestMode.Refresh, FunHomeFragment.oldLong);
        }else{
            startGet(RequestMode.Refresh,"");
        }
    }
    /**
     * The date argument is used only in date mode; otherwise the list reloads with no day.
     */
    public void refresh(long date) {
        couponImpls.clear();
        adapter.notifyDataSetChanged();
        if(dateMode){
            startGet(RequestMode.Refresh,date);
        }else{
            startGet(RequestMode.Refresh,"");
        }
    }
    public void onTitleClicked(View v) {
        selectFirst();
    }
    @Override
    public void onDestroyView() {
        // loc is stopped and nulled in both onDestroyView and onDestroy; the null check makes
        // whichever runs second do nothing.
        if(loc != null){
            loc.stop();
            loc = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(loc != null){
            loc.stop();
            loc = null;
        }
        super.onDestroy();
    }

    public void onEventMainThread(Event.AccountChangedEvent e) {
        refresh();
    }

    public void onEventMainThread(Event.LocationChangedEvent e) {
        // This only redraws rows so the distances use the new location. The lat and lng sent to
        // the server change on the next request.
        location = e.location;
        adapter.notifyDataSetChanged();
    }
    public void onEventMainThread(Event.FilterChangedEvent e) {
        refresh();
    }

    public void onEventMainThread(Event.DateChangedEvent e){
        // Date events are ignored outside date mode.
        if(dateMode) {
            refresh(e.date);
        }
    }
    public void onFilterClicked(View v){


    }

    public void onZongheClicked(View v){
        // Tapping the already selected filter does nothing; a change updates the selection and
        // reloads.
        if(filter != 0) {
            setFilterSelect(0);
            refresh();
        }
    }
    public void onJuliClicked(View v) {
        if(filter != 1) {
            setFilterSelect(1);
            refresh();
        }
    }
    /**
     * 点击日历按钮
     */
    @OnClick(R.id.vRight)
    public void onRiliClicked(View v) {
        long oldDate = System.currentTimeMillis();
        Intent i = new Intent(getActivity(), SelectCalendarActivity.class);
        i.putExtra("begin", oldDate);
        // Only the last factor is long: 180*24*3600 = 15,552,000 fits in an int, and multiplying
        // by 1000l gives 15,552,000,000 ms.
        i.putExtra("end", oldDate + 180 * 24 * 3600 * 1000l);// 最大允许预定180天之后
        i.putExtra("canSelected", (long[]) null);
        i.putExtra("selected",
                dateMode ? FunHomeFragment.oldLong : System.currentTimeMillis());
        startActivityForResult(i, 1357);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1357 matches the request code used in onRiliClicked.
        if (requestCode == 1357 && resultCode == Activity.RESULT_OK) {
            // A missing "order_day" gives 0.
            orderInfo = data.getLongExtra("order_day", 0);
            FunHomeFragment.oldLong = orderInfo;
            // The day is stored in FunHomeFragment.oldLong first. Outside date mode a new
            // date-mode FunFreeActivity opens for that day; in date mode this list reloads and the
            // title shows the day as M/d, for example 3/7.
            if(!dateMode){
                FunFreeActivity.show(getActivity(), true);
            }else{
                refresh();
                fuwulisttitle_tv.setText(BkDateUtil.date2String(orderInfo, "M/d"));
            }

        }
    }
}
