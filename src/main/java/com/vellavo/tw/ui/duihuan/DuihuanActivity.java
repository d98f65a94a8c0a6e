/*
 * Shows a pull-to-refresh, paged list of coupons that can be claimed for free or bought with
 * coins, and runs the claim flow for each one. The activity only hosts DuihuanFragment. The
 * fragment loads a page through MyProtocol.startGetFreeList, sending the current filter and the
 * last known coordinates. It then replaces or extends mCouponImpls, and the adapter draws that
 * list. Each row's CouponCellHolder binds one coupon and handles its clicks. The redeem button
 * checks registration, stock and coin balance, then opens a confirmation dialog that leads to a
 * claim RPC, or a claim followed by a use RPC. Event-bus handlers record location updates and
 * reload the list when the filter changes.
 */
package com.vellavo.tw.ui.duihuan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Coupon;
import com.vellavo.tw.model.CouponImpl;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.coin.CoinAlert;
import com.vellavo.tw.ui.coupon.CouponDetailActivity;
import com.vellavo.tw.ui.coupon.mine.CouponUseSucceedActivity;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.HttpImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.BkDateUtil;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class DuihuanActivity extends ActivityBase {

    /**
     * Starts the activity with an explicit intent that carries no extras; the fragment needs no
     * input.
     */
    public static void show(Context mActivity) {
        Intent intent = new Intent(mActivity, DuihuanActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentViewDefault();

        // Adds the fragment only on first creation; after recreation the framework restores the
        // fragment that was already added, so adding it again would leave two copies.
        if (savedInstanceState == null) {
            setSingleFragment(new DuihuanFragment());
        }
    }


    /**
     * Acts as both the pull-to-refresh listener and the load-more listener, so both gestures end
     * up in startGet with different request modes.
     */
    public static class DuihuanFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
        @ViewInject(R.id.rllv_coupon_list)
        RefreshLayout_ListView rllv_coupon_list;
        @ViewInject(R.id.listView)
        ListView listView;
        @ViewInject(R.id.ll_title)
        View ll_title;
        @ViewInject(R.id.ll_none_data)
        View ll_none_data;


        /**
         * Backing list for the adapter; it is cleared only when a Refresh succeeds and extended on
         * every successful response.
         */
        ArrayList<CouponImpl> mCouponImpls = new ArrayList<>();

        /**
         * Stays null until the first successful response; after that it is replaced by each
         * successful response and checked by LoadMore.
         */
        Rpc.Pager pager;

        BaseAdapter adapter;
        BaiduLoc loc = new BaiduLoc();

        /**
         * Sent to the server as a string, so 0 goes out as "0".
         */
        public int filter = 0;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.duihuan_fragment);


            // Must run after setRootView, because the annotated view fields stay null until
            // injection finds them in rootView.
            ViewUtils.inject(this, rootView);

            rllv_coupon_list.setListView(listView);

            rllv_coupon_list.setOnRefreshListener(this);
            rllv_coupon_list.setOnLoadListener(this);


            // The adapter must exist before the first request, because the result listener calls
            // adapter.notifyDataSetChanged.
            setAdapter();
            startGet(Rpc.RequestMode.Refresh);
            return rootView;
        }

        private void setAdapter() {

            adapter = new BaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Row recycling: a holder is created only when a row is inflated and is kept
                    // in the view's tag, so recycled rows just rebind the holder to the coupon at
                    // the new position.
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.duihuan_cell, null);
                        CouponCellHolder cch = new CouponCellHolder(convertView);
                        convertView.setTag(cch);
                    }
                    CouponCellHolder cch = (CouponCellHolder) convertView.getTag();
                    cch.setView(mCouponImpls.get(position));
                    return convertView;
                }

                @Override
                public int getCount() {
                    return mCouponImpls.size();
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
            listView.setAdapter(adapter);
            rllv_coupon_list.addFooter();
        }


        void startGet(Rpc.RequestMode mode) {
            startGet(mode, "");
        }

        /**
         * Last known coordinates; they stay 0 until a location arrives and keep their previous
         * values whenever location is null.
         */
        double lat = 0;
        double lng = 0;

        void startGet(final Rpc.RequestMode mode, String name) {
            // A LoadMore with no pager yet, or with no further pages, sends no request and marks
            // the footer as all loaded.
            if (mode == Rpc.RequestMode.LoadMore && (pager == null || !pager.hasMore())) {
                rllv_coupon_list.completeLoadAll();
                return;
            }
            int pageIndex = 0;
            // The page index comes from computeRequestPageIndex, based on the mode and the current
            // pager.
            pageIndex = computeRequestPageIndex(mode, pager);

            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
            // Paired with hideWaiting at the top of the result listener, which runs on both
            // success and failure.
            showWaiting();
            MyProtocol.startGetFreeList(getActivity(), rpc, null, pageIndex, 1, filter + "", lat, lng, null, new MyProtocol.GetFreeListRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, ArrayList<CouponImpl> data, Rpc.Pager pagert) {
                    hideWaiting();
                    // Ends the refresh or load-more indicator whatever the result, so a failed
                    // request doesn't leave it spinning.
                    rllv_coupon_list.stopRefreshingLoading();
                    if (result.isSucceed()) {
                        // The pager is replaced only on success, so after a failure the next
                        // LoadMore works from the old pager.
                        pager = pagert;
                        // Refresh discards earlier pages: if three pages are loaded and a refresh
                        // succeeds, only the new first page remains.
                        if (mode == Rpc.RequestMode.Refresh) {
                            mCouponImpls.clear();
                            adapter.notifyDataSetChanged();
                        }
                        mCouponImpls.addAll(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure the list is left as it was.
                        showError(result);
                    }
                }
            });

        }

        @Override
        @OnClick(R.id.iv_back)
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        @Override
        public void onLoad() {
            startGet(Rpc.RequestMode.LoadMore);
        }

        @Override
        public void onRefresh() {
            startGet(Rpc.RequestMode.Refresh);
        }

        BDLocation location;

        /**
         * The stored location is used only by the next startGet; notifyDataSetChanged just redraws
         * the current rows.
         */
        public void onEventMainThread(Event.LocationChangedEvent event) {
            location = event.location;
            adapter.notifyDataSetChanged();
        }

        /**
         * Reloads from the first page, sending whatever value filter holds at that moment.
         */
        public void onEventMainThread(Event.FilterChangedEvent event) {
            this.onRefresh();
        }

        private void refresh() {
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * Holds the views of one row and rebinds them each time the row shows a different coupon.
         */
        class CouponCellHolder {
            @ViewInject(R.id.hiv)
            HttpImageView hiv;
            @ViewInject(R.id.tv_title)
            TextView tv_title;
            @ViewInject(R.id.tv_content)
            TextView tv_content;
            @ViewInject(R.id.tv_time)
            TextView tv_time;
            @ViewInject(R.id.btn_duihuan)
            TextView btn_duihuan;
            @ViewInject(R.id.tv_cost)
            TextView tv_cost;


            View v;

            public CouponCellHolder(View convertView) {
                v = convertView;
                ViewUtils.inject(this, convertView);
            }

            public void setView(final CouponImpl cpi) {
                hiv.setUrl(cpi.getSafeImg().s());
                tv_title.setText(cpi.getName());
                // Coupons of type "tiyan" are labelled as experience vouchers; all other types
                // show the deduction formatted as money with a cash-voucher suffix.
                String type = "tiyan".equals(cpi.type) ? "体验券" : TwUtil.formatMoney(cpi.deduction) + "元代金券";
                tv_content.setText(type);
                tv_time.setText(BkDateUtil.date2String(cpi.start_time, "yyyy.MM.dd") + "-" + BkDateUtil.date2String(cpi.end_time, "yyyy.MM.dd") + "");
                tv_cost.setText(cpi.coin_price + "童玩币");
                // Only a remain above 0 shows the active button with "兑换" (redeem); otherwise it
                // turns grey and reads "已领完" (all claimed).
                if (cpi.remain > 0) {
                    btn_duihuan.setBackgroundResource(R.mipmap.coupon_anniu_pop);
                    btn_duihuan.setText("兑换");

                } else {
                    btn_duihuan.setBackgroundResource(R.mipmap.coupon_hui);
                    btn_duihuan.setText("已领完");
                }

                // Listeners are set again on every bind, so a recycled row's clicks act on the
                // coupon it shows now and not on an earlier one.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing coupon or type does nothing, and so does "jinbi". "tiyan" and
                        // "zhekou" open the detail screen, and any other type falls through with
                        // no action.
                        if (cpi == null || cpi.type == null) {
                            return;
                        }
                        boolean isTiyan = "tiyan".equals(cpi.type);
                        boolean isZheKou = "zhekou".equals(cpi.type);
                        boolean isJinBi = "jinbi".equals(cpi.type);

                        if (isJinBi) {
                            return;
                        }
                        if (isTiyan || isZheKou) {
                            CouponDetailActivity.show(getActivity(), cpi.id);
                            return;
                        }

                    }
                });


                btn_duihuan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkRegistered()) {
                            return;
                        }

                        // The balance counts as 0 when there is no account. A price of 0 or less
                        // always passes. For example, price 50 with balance 30 gives false, and
                        // the coin alert is shown.
                        int selfBiCount = account() != null ? account().coin_count : 0;
                        boolean biCount = (cpi.coin_price > 0) ? cpi.coin_price <= selfBiCount : true;


                        // A coupon whose remain is exactly 0 opens the detail screen instead of
                        // being claimed, and this check comes before the balance check.
                        if (cpi.remain == 0) {
                            CouponDetailActivity.show(getActivity(), cpi.id);
                            return;
                        }

                        if (!biCount) {  //童玩币不足
                            CoinAlert.showAlert(getActivity());
                            return;
                        }

                        // biCount is always true here because the false case has already returned,
                        // so the branch is chosen by price alone: 0 or less gets the free dialog,
                        // anything higher gets the paid dialog.
                        if (biCount && cpi.coin_price <= 0) {
                            showAlertFree(cpi);
                        } else if (biCount) {
                            showAlert(cpi);
                        }

                    }
                });
            }


            /**
             * The dialog can't be cancelled, so the user must pick a button: confirm claims the
             * coupon, the neutral button claims it and then uses it, and cancel does nothing.
             */
            private void showAlertFree(final CouponImpl cp) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("您要领取该张优惠券吗？");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCoupon(cp);
                    }
                }).setNeutralButton("领取并预约", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCouponAndUse(cp);

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();


            }

            /**
             * Same three choices as the free dialog; the only difference is the message showing
             * the coin cost.
             */
            private void showAlert(final CouponImpl cp) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("您要兑换该优惠券吗？");
                builder.setCancelable(false);
                builder.setMessage("需要花费" + cp.coin_price + "个童玩儿币");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCoupon(cp);
                    }
                }).setNeutralButton("领取并预约", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCouponAndUse(cp);

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();


            }

            /**
             * Chains two RPCs: the use request runs only after the claim succeeds, and it takes
             * the id of the coupon returned by the claim, not the list entry's id. A failure at
             * either step shows that step's error, and the success screen opens only when both
             * succeed.
             */
            private void getCouponAndUse(CouponImpl impl) {
                MyProtocol.startGetCoupon(getActivity(), rpc, impl.id, null, new MyProtocol.CouponGetRpcResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult result, Coupon coupon) {
                        if (result.isSucceed()) {

                            // Posted as soon as the claim succeeds, before the use step, so
                            // listeners refresh the coin balance even if the use request later
                            // fails.
                            EventBus.getDefault().post(new Event.CoinChangedEvent());
                            MyProtocol.startUseCoupon(getActivity(), rpc, coupon.id, null, new MyProtocol.CouponGetRpcResultListener() {
                                @Override
                                public void onRpcResult(Rpc.RpcResult result, Coupon coupon) {
                                    if (result.isSucceed()) {
                                        CouponUseSucceedActivity.show(getActivity());
                                    } else {
                                        showError(result);
                                    }

                                }
                            });
                        } else {
                            showError(result);
                        }
                    }
                });
            }

            /**
             * Claims only; on success it posts CoinChangedEvent so balance listeners update, then
             * shows a toast telling the user where to find the coupon.
             */
            private void getCoupon(CouponImpl impl) {
                MyProtocol.startGetCoupon(getActivity(), rpc, impl.id, null, new MyProtocol.CouponGetRpcResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult result, Coupon coupon) {
                        if (result.isSucceed()) {
                            EventBus.getDefault().post(new Event.CoinChangedEvent());
                            showToast("恭喜您领取成功,可在我的优惠中查看优惠券相关信息");
                        } else {
                            showError(result);
                        }
                    }
                });
            }
        }
    }


}
