/*
 * Shows the user's coin balance and a pageable history of coin records, and lets the user check in
 * for coins. The activity hosts one CoinListFragment. When its view is created, it binds views,
 * adds a header holding the balance and check-in panels, installs the adapter, then requests the
 * first page and the balance summary. Each list response either replaces or extends the shared
 * coins list and stores the pager, which updateHasMore reads to switch load-more on or off. A
 * check-in puts the returned record at the front of the list and then requests the summary again,
 * so the counts and panel visibility follow the server.
 */
package com.vellavo.tw.ui.coin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Coin;
import com.vellavo.tw.protocol.MyProtocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

//兑换记录
public class CoinListActivity2 extends ActivityBase{

    /**
     * Starts the history screen without the flag extra, so the fragment reads flag as false and
     * its earn-coins button opens a new earn screen.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, CoinListActivity2.class));
    }
    /**
     * With true, the fragment's earn-coins button closes this screen instead of opening another
     * earn screen. The earn screen uses this overload so the two screens can link to each other
     * without piling up.
     */
    public static void show(Context context,boolean f) {
       Intent i= new Intent(context, CoinListActivity2.class);
        i.putExtra("flag",f);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // Adds the fragment only on first creation, since on restore the fragment manager brings
        // back the one it saved.
        if (savedInstanceState == null) {
            setSingleFragment(new CoinListFragment());
        }


    }

    public static class CoinListFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
        @ViewInject(id = R.id.swipe_coin_container)
        RefreshLayout_ListView lv_coin_container;
        @ViewInject(click = "onBackClicked", id = R.id.btnBack)
        ImageButton btnBack;

        @ViewInject(id = R.id.tvQiandaoTom_n)
        TextView tvQiandaoTom;
        @ViewInject(id = R.id.tvQiandaoToday_n)
        TextView tvQiandaoToday;
        @ViewInject(id = R.id.tvZhuanbi,click = "onZhuanbiClick")
        TextView tvZhuanbi;
        @ViewInject(id=R.id.tvQiandaoToday, click = "onQiandaoClick")
        RelativeLayout rlQiandaoToday;
        @ViewInject(id=R.id.tvQiandaoTom)
        RelativeLayout rlQiandaoTom;
        @ViewInject(id = R.id.lvCoinMingxi)
        ListView listView;
        @ViewInject(id = R.id.tvLeftBi)
        TextView tvLeftBi;

        /**
         * Balance, today's and tomorrow's amounts from the coin-info call, and can_qd, where 0
         * means check-in is unavailable. All stay 0 until that call succeeds.
         */
        int count, count_tod, count_tom, can_qd;

        /**
         * Paging info from the last successful list response. While it is null, a load-more
         * request ends at once without asking the server.
         */
        Rpc.Pager pager;
        /**
         * Backing list for the adapter: refresh clears it, load-more appends to it, and a check-in
         * inserts at index 0.
         */
        ArrayList<Coin> coins = new ArrayList<>();

        BaseAdapter adapter;
        boolean flag = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.coin_mingxi_fragment);
            // Read from the hosting activity's intent, so it is false whenever the screen was
            // opened through show(Context).
            flag = this.getActivity().getIntent().getBooleanExtra("flag",false);
            FinalActivity.initInjectedView(this, rootView);
            // Hands the inner ListView to the refresh container, so pull-to-refresh and load-more
            // act on it.
            lv_coin_container.setListView(listView);

            // Injection runs a second time over the separately inflated header, because the
            // balance and check-in views named by the annotations live there, not in the root
            // layout.
            View hv = getHeaderView(getActivity());
            FinalActivity.initInjectedView(this, hv);
            // The header is added before init calls setAdapter, which older ListView versions
            // require. Adapter indexes still start at 0 with the first record below the header.
            listView.addHeaderView(hv);

            // init must come before startGet, because the list callback calls
            // adapter.notifyDataSetChanged.
            init();
            startGet(Rpc.RequestMode.Refresh);

            updateCoinInfo(this.getActivity());
            return rootView;
        }

        private void requestRefreshInfo(){
            updateCoinInfo(this.getActivity());
        }


        /**
         * Copies the four summary fields into the header. When can_qd is 0, the check-in button is
         * hidden and the tomorrow panel shown; any other value, negatives included, shows the
         * button instead.
         */
        private void updateView2(){
            tvLeftBi.setText(count+"");
            tvQiandaoToday.setText(count_tod+"");
            tvQiandaoTom.setText(count_tom+"");

            if(can_qd==0){//不能签到

                rlQiandaoToday.setVisibility(View.GONE);
                rlQiandaoTom.setVisibility(View.VISIBLE);
            }
            else{
                rlQiandaoToday.setVisibility(View.VISIBLE);
                rlQiandaoTom.setVisibility(View.GONE);
            }
        }

        private View getHeaderView(Context context){
            return View.inflate(context, R.layout.coin_mingxi_listheader,null);
        }
        /**
         * Shows the waiting indicator and, on success, stores the new balance in both count and
         * the shared account object before redrawing the header.
         */
        private void updateCoinInfo(Context context){
            showWaiting();
            MyProtocol.startGetCoinInfo(context, rpc, null, new MyProtocol.GetCoinInfoRpcResultListener() {

                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, int total_bean, int can_signup, int total_bean_add_today, int total_bean_add_tom) {
                    hideWaiting();
                    if (rpcResult.isSucceed()) {
                        // The change event fires only when the total differs from the stored
                        // count. On the first call count is still 0, so a balance of 120 fires it
                        // (0 to 120), while a balance of 0 does not.
                        if(count!=total_bean){//有更新
                            EventBus.getDefault().post(new Event.CoinChangedEvent());
                        }
                        count = total_bean;
                        account().coin_count= count;
                        count_tod = total_bean_add_today;
                        can_qd = can_signup;
                        count_tom = total_bean_add_tom;
                        updateView2();
                    } else {
                        showError(rpcResult);
                    }
                }

            });

        }
        void init() {
            adapter = new BaseAdapter() {
                @Override
                public int getViewTypeCount() {
                    // Two view types let ListView recycle left and right cells separately, so a
                    // recycled convertView always has the layout its type expects.
                    return 2;
                }


                @Override
                public int getItemViewType(int position) {
                    // Records with count above 0 get type 0 and the left layout; zero or negative
                    // counts get type 1 and the right layout. For example, +5 goes left and -20
                    // goes right.
                    return coins.get(position).count>0 ? 0 : 1;
                }

                @Override
                public int getCount() {
                    return coins.size();
                }

                @Override
                public Object getItem(int i) {
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(int i, View convertView, ViewGroup viewGroup) {
                    // A new row stores its CoinCellHolder as the tag; a recycled row already
                    // carries one built for the same type.
                    if (convertView == null) {
                        if (getItemViewType(i) == 0) {
                            convertView = View.inflate(getActivity(),R.layout.coin_mingxi_listcell_left,null);
                            convertView.setTag(new CoinCellHolder(convertView));
                        } else {
                            convertView = View.inflate(getActivity(),R.layout.coin_mingxi_listcell_right,null);
                            convertView.setTag(new CoinCellHolder(convertView));
                        }
                    }
                    convertView.requestLayout();
                    CoinCellHolder holder = (CoinCellHolder) convertView.getTag();
                    holder.setData(coins.get(i));


                    // The bottom connector is hidden on the last row and the top connector on the
                    // first. With three records, row 0 shows only a bottom line, row 1 shows both,
                    // and row 2 shows only a top line. Both lines are set on every call because a
                    // recycled row may still hold the other state.
                    if(i==coins.size()-1){//最后一个
                        holder.setNoLine(holder.v_coin_mid_bottom);
                    }
                    else {
                        holder.setLine(holder.v_coin_mid_bottom);
                    }
                    if(i==0){
                        holder.setNoLine(holder.v_coin_mid_top);
                    }
                    else{
                        holder.setLine(holder.v_coin_mid_top);
                    }
                    return convertView;
                }
            };
            // Only the refresh listener is set here; updateHasMore attaches or removes the load
            // listener after each page.
            lv_coin_container.setOnRefreshListener(this);
            listView.setAdapter(adapter);
        }

        void startGet(final Rpc.RequestMode refreshmode) {

            // A LoadMore request with no pager yet, or with a pager that reports nothing more,
            // marks the list fully loaded and sends no request.
            if (refreshmode == Rpc.RequestMode.LoadMore) {
                if (pager == null || !pager.hasMore()) {
                    lv_coin_container.completeLoadAll();
                    return;
                }
            }

            int requestPage = computeRequestPageIndex(refreshmode, pager);

            showWaiting();
            MyProtocol.startGetCoinList(getActivity(), rpc, requestPage, null, new MyProtocol.GetCoinlistRpcResultListener() {

                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, ArrayList<Coin> collectionToUse,Rpc.Pager pg) {
                    hideWaiting();
                    // The refresh and load indicators are stopped whether the call succeeds or
                    // fails.
                    lv_coin_container.stopRefreshingLoading();

                    if (rpcResult.isSucceed()) {
                        // Refresh replaces the list and LoadMore appends to it. The new pager is
                        // stored before updateHasMore so its total is compared with the updated
                        // list size.
                        if (refreshmode == Rpc.RequestMode.Refresh) {
                            coins.clear();
                        }

                        coins.addAll(collectionToUse);
                        adapter.notifyDataSetChanged();

                        pager = pg;
                        updateHasMore();
                    } else {
                        showError(rpcResult);
                    }
                }

            });
        }

        void updateHasMore() {
            updateHasMore(false);
        }

        /**
         * Passing true discards the pager, which turns load-more off. Otherwise load-more stays on
         * while the server total exceeds the loaded count: a total of 45 with 40 loaded keeps it
         * on, and 45 of 45 turns it off.
         */
        void updateHasMore(boolean hasmore) {
            if (hasmore) {
                pager = null;
            }
            if (pager != null && pager.totalCount > coins.size()) {
                lv_coin_container.setHasMore(true);
                lv_coin_container.setOnLoadListener(this);
            } else {
                lv_coin_container.setHasMore(false);
                lv_coin_container.setOnLoadListener(null);
            }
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
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        /**
         * The check-in panel becomes unclickable before the request, so repeated taps send no
         * second request. It is made clickable again only on failure.
         */
        public void onQiandaoClick(View v){
            rlQiandaoToday.setClickable(false);

            showWaiting();
            MyProtocol.startQianDao(getActivity(),rpc, null, new MyProtocol.QianDaoRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, Coin cn) {
                    if (rpcResult.isSucceed()) {
                        hideWaiting();
                        if(cn!=null) {
                            // The returned record goes to the front, so it becomes row 0 and is
                            // drawn without a top connector.
                            coins.add(0, cn);
                        }
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new Event.CoinChangedEvent());
                    } else {
                        rlQiandaoToday.setClickable(true);
                        showError(rpcResult);
                    }
                    //更新币数和签到状态
                    requestRefreshInfo();
                }
            });

        }



        public void onZhuanbiClick(View v){
            // Together with the flag from show(Context, boolean), this stops the history and earn
            // screens from stacking: a history screen opened from the earn screen closes and
            // returns there.
            if(flag) {//如果已经在转币交易列表了，就关闭
                onBackClicked(v);
            }
            else {
                ZhuanbiActivity.show(getActivity(),true);
            }

        }

    }
}
