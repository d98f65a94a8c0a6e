/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and load-more. The
 * activity only hosts one fragment. The fragment asks MyProtocol for a page of orders and adds the
 * results to mOrders, which backs the list adapter. It keeps the returned pager so the next
 * request can work out its page index. Order events posted elsewhere replace the matching row in
 * place. Each row is bound through a holder that picks a status icon, and that same step decides
 * whether the reason line is shown.
 */
package com.vellavo.tw.ui.mine_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Order;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.view.HttpImageView;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.BkDateUtil;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class MineDingdan extends ActivityBase {
    /**
     * Starts the order list screen from any context, with no extras.
     */
    public static void show(Context mActivity) {
        Intent itt = new Intent(mActivity, MineDingdan.class);
        mActivity.startActivity(itt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // The fragment is added only on first creation, so a recreated activity does not put a
        // second list fragment over the one restored from saved state.
        if (savedInstanceState == null) {
            setSingleFragment(new MineDingdanFragment());
        }
    }

    /**
     * Owns the order list, its paging state and its loading callbacks; the refresh layout calls
     * onRefresh and onLoad on it.
     */
    public static class MineDingdanFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

        @ViewInject(id = R.id.rllv_mine_dingdan_list)
        RefreshLayout_ListView rllv_mine_dingdan_list;
        @ViewInject(id = R.id.ll_none_data)
        View ll_none_data;
        @ViewInject(id = R.id.listView)
        ListView listView;
        BaseAdapter adapter;

        /**
         * Paging info from the last successful reply that held orders. It is null until then, and
         * computeRequestPageIndex reads it to choose the next page.
         */
        Rpc.Pager pager;
        /**
         * Backing data for the adapter and the item clicks. A refresh clears it, a load-more
         * appends to it, and order events replace single entries.
         */
        ArrayList<Order> mOrders = new ArrayList<>();

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        View backImage;
        @ViewInject(click = "onRightClicked", id = R.id.tv_right)
        View tv_right;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.mine_dingdan_fragment);
            // Injection must run after setRootView so the annotated fields are bound before the
            // listener wiring below uses them.
            FinalActivity.initInjectedView(this, rootView);

            rllv_mine_dingdan_list.setListView(listView);
            rllv_mine_dingdan_list.setOnRefreshListener(this);
            rllv_mine_dingdan_list.setOnLoadListener(this);

            // init runs after injection because it uses listView and starts the first request.
            init();
            return rootView;
        }

        private void init() {
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return mOrders.size();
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
                    // Rows are recycled: a holder is made once per inflated view, stored in its
                    // tag, and rebound on every reuse.
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.mine_dingdan_cell, null);
                        DingdanCellHolder holder = new DingdanCellHolder(convertView);
                        convertView.setTag(holder);
                    }
                    DingdanCellHolder holder = (DingdanCellHolder) convertView.getTag();
                    holder.setView(mOrders.get(position));
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map one to one onto mOrders because the adapter makes exactly one
                    // row per order.
                    Order order = mOrders.get(position);
                    MineDingdanDetail.show(getActivity(), order);
                }
            });
            // The first load uses Refresh mode, so the list starts empty and the page index comes
            // from a null pager.
            startGet(Rpc.RequestMode.Refresh);
        }


        /**
         * Requests one page in the given mode and merges the result into mOrders. The same path
         * serves the first load, pull-to-refresh and load-more.
         */
        private void startGet(final Rpc.RequestMode refresh) {
            int pi = computeRequestPageIndex(refresh, pager);

            showWaiting();
            MyProtocol.startGetOrderList(getActivity(), rpc, pi, null, new MyProtocol.GetOrderListListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rr, ArrayList<Order> orders, Rpc.Pager apager) {
                    hideWaiting();
                    // Both indicators are stopped before the result is checked, so a failed
                    // request also ends the spinner.
                    rllv_mine_dingdan_list.stopRefreshingLoading();
                    if (rr.isSucceed()) {
                        // 无内容情况
                        updateNoContent(refresh, apager, rllv_mine_dingdan_list, ll_none_data);

                        // An empty or null page leaves pager unchanged and tells the layout that
                        // everything is loaded, which stops further load-more calls.
                        if (orders != null && orders.size() != 0) {
                            pager = apager;
                            // Refresh replaces the whole list; LoadMore appends to the end of it.
                            if (refresh == Rpc.RequestMode.Refresh) {
                                mOrders.clear();
                            }
                            mOrders.addAll(orders);
                            adapter.notifyDataSetChanged();
                        } else {
                            rllv_mine_dingdan_list.completeLoadAll();
                        }
                    } else {
                        showError(rr);
                    }
                }
            });
        }

        /**
         * Chooses the empty page or the list. The empty page is shown for a refresh with no pager,
         * for a pager with totalCount 0, or when there is no pager and nothing is loaded. Example:
         * a LoadMore reply with no pager while 20 orders are loaded keeps the list visible. A
         * pager with totalCount 5 always shows the list.
         */
        final void updateNoContent(Rpc.RequestMode refresh, Rpc.Pager apager,
                                   View rllv_mine_dingdan_list, View ll_none_data) {
            if ((refresh == Rpc.RequestMode.Refresh && apager == null)
                    || (apager != null && apager.totalCount == 0)
                    || (apager == null && mOrders.size() == 0)) {
                showNonePage(rllv_mine_dingdan_list, ll_none_data);
            } else {
                hideNonePage(rllv_mine_dingdan_list, ll_none_data);
            }
        }

        /**
         * Swaps visibility so exactly one of the list and the empty view is visible.
         */
        private void showNonePage(View rllv_mine_dingdan_list, View ll_none_data) {
            rllv_mine_dingdan_list.setVisibility(View.GONE);
            ll_none_data.setVisibility(View.VISIBLE);
        }
        private void hideNonePage(View rllv_mine_dingdan_list, View ll_none_data) {
            rllv_mine_dingdan_list.setVisibility(View.VISIBLE);
            ll_none_data.setVisibility(View.GONE);
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }
        public void onRightClicked(View v) {

        }


        @Override
        public void onLoad() {
            startGet(Rpc.RequestMode.LoadMore);
        }

        @Override
        public void onRefresh() {
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * Replaces the first loaded order whose trimmed order_id matches the event's order, then
         * redraws. Null entries are skipped, and if nothing matches, nothing changes.
         */
        public void onEventMainThread(Event.DingdanChangedEvent ev) {
            Order order = ev.thisOrder;

            if (mOrders == null || order == null) {
                return;
            }
            for (int i = 0; i < mOrders.size(); i++) {
                if (mOrders.get(i) == null) {
                    continue;
                }
                // Trimming lets ids match even when they differ only by surrounding whitespace.
                // Both ids must be non-null.
                if (mOrders.get(i).order_id.trim().equals(order.order_id.trim())) {
                    mOrders.set(i, order);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Does the same in-place replacement as the handler above, for the other event type.
         */
        public void onEventMainThread(Event.DingdanEvent ev) {
            Order order = ev.thisOrder;
            if (mOrders == null || order == null) {
                return;
            }

            for (int i = 0; i < mOrders.size(); i++) {
                if (mOrders.get(i) == null) {
                    continue;
                }
                if (mOrders.get(i).order_id.trim().equals(order.order_id.trim())) {
                    mOrders.set(i, order);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }



        /**
         * Holds one row's injected views and binds an Order to them. The holder is inner, so its
         * click handler can reach getActivity().
         */
        public class DingdanCellHolder {
            @ViewInject(id = R.id.tv_mine_dingdan_dingdanId)
            TextView tv_mine_dingdan_dingdanId;
            @ViewInject(id = R.id.iv_mine_dingdan_zt)
            ImageView iv_mine_dingdan_zt;
            @ViewInject(id = R.id.hiv_mine_dingdan_img)
            HttpImageView hiv_mine_dingdan_img;
            @ViewInject(id = R.id.tv_mine_dingdan_money)
            TextView tv_mine_dingdan_money;
            @ViewInject(id = R.id.tll_mine_dingdan_money)
            View tll_mine_dingdan_money;
            @ViewInject(click = "onDianpingClicked", id = R.id.tv_mine_dingdan_money_dianping)
            TextView tv_mine_dingdan_money_dianping;
            @ViewInject(id = R.id.tv_mine_dingdan_name)
            TextView tv_mine_dingdan_named;
            @ViewInject(id = R.id.tv_mine_dingdan_time)
            TextView tv_mine_dingdan_time;
            @ViewInject(id = R.id.tv_mine_dingdan_detail)
            TextView tv_mine_dingdan_detail;
            @ViewInject(id = R.id.ll_mine_dingdan_detail)
            View ll_mine_dingdan_detail;

            /**
             * The order last bound to this row; the button click handler reads it.
             */
            Order order;

            public DingdanCellHolder(View v) {
                FinalActivity.initInjectedView(this, v);
            }

            public void setView(Order dingdan) {
                order = dingdan;

                tv_mine_dingdan_dingdanId.setText(dingdan.order_id);

                // getResourceId also sets showReason, so it must run before the showReason check
                // further down.
                int id =  getResourceId(dingdan);
                if (id != 0) {
                    iv_mine_dingdan_zt.setVisibility(View.VISIBLE);
                    iv_mine_dingdan_zt.setImageResource(id);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so rows without a status
                    // icon keep the same layout.
                    iv_mine_dingdan_zt.setVisibility(View.INVISIBLE);
                }

                // Clearing first stops a recycled row from keeping the previous order's image when
                // this order has no img.
                hiv_mine_dingdan_img.setUrl(null);
                if (dingdan != null && dingdan.img != null) {
                    hiv_mine_dingdan_img.setUrl(dingdan.img.s());
                }
                tv_mine_dingdan_money.setText(getPriceStr(dingdan.total_money, dingdan.total_coin));

                // The button label depends only on whether pay_opt equals 1.
                if (dingdan.pay_opt == 1) {
                    tv_mine_dingdan_money_dianping.setText("去支付");
                } else {
                    tv_mine_dingdan_money_dianping.setText("订单详情");
                }
                tv_mine_dingdan_named.setText(dingdan.title);

                tv_mine_dingdan_time.setText(BkDateUtil.date2String(dingdan.use_date));

                if (showReason) {
                    ll_mine_dingdan_detail.setVisibility(View.VISIBLE);
                    tv_mine_dingdan_detail.setText(dingdan.reason);
                } else {
                    ll_mine_dingdan_detail.setVisibility(View.GONE);
                }
            }

            /**
             * Builds the price text from money and coins. Example: p=12.5 and c=3 give
             * "¥12.50+3币". p=0 and c=5 give "5币". If both are zero or below, a fixed zero-price
             * text is returned instead of an empty string.
             */
            private String getPriceStr(double p, int c) {
                StringBuilder sb = new StringBuilder("");
                if (p > 0) {
                    sb.append(String.format("¥%.2f", p));
                }
                if (p > 0 && c > 0) {
                    sb.append("+");
                }
                if (c > 0)
                    sb.append(c + "币");
                if (p <= 0 && c <= 0)
                    return "¥0.00+0币";
                return sb.toString();
            }

            /**
             * A per-row flag that getResourceId writes and setView reads right after, so it always
             * reflects the order currently bound.
             */
            boolean showReason = false;
            private int getResourceId(Order dingdan) {
                // Switching on a String throws NullPointerException when status is null, so every
                // order must have a status.
                switch (dingdan.status) {
                    case "state_create":
                        showReason = false;
                        return R.drawable.daiqueren;
                    case "state_confirm":
                        showReason = false;
                        return R.drawable.daizhifu;
                    case "state_paying":
                        showReason = false;
                        return R.drawable.daizhifu;
                    case "state_apply":
                        showReason = false;
                        return R.drawable.chenggong;
                    case "state_approve":
                    case "state_refundexe":
                        showReason = false;
                        return R.drawable.state_approve;
                    case "state_cancel":
                        showReason = false;
                        return R.drawable.quxiao;
                    case "state_paid":
                        showReason = false;
                        return R.drawable.yijingfu;
                    case "state_refunding":
                        showReason = false;
                        return R.drawable.tuikuan_1;
                    case "state_refused":
                        showReason = false;
                        return R.drawable.yijieshu;
                    case "state_refunded":
                        showReason = false;
                        return R.drawable.yijieshu;
                    case "state_decline":
                        // Only the decline and fail states turn on the reason line; every other
                        // branch turns it off.
                        showReason = true;
                        return R.drawable.state_decline;
                    case "state_fail":
                        showReason = true;
                        return R.drawable.state_fail;
                    case "state_finish":
                        showReason = false;
                        return R.drawable.yijieshu;
                }
                // An unknown status returns 0, which makes setView hide the icon; the reason line
                // is also turned off.
                showReason = false;
                return 0;
            }


            /**
             * When pay_opt is 0 this opens the plain detail screen. Any other value opens the
             * detail screen with the extra true argument.
             */
            public void onDianpingClicked(View v) {
                if (order.pay_opt == 0) {
                    MineDingdanDetail.show(getActivity(), order);
                } else {
                    //去支付
                    MineDingdanDetail.show(getActivity(), order, true);
                }
            }

        }
    }
}
