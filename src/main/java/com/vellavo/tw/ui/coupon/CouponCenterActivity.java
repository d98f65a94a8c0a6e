/*
 * Shows a pageable, pull-to-refresh list of coupons fetched for a given type and id, and lets the
 * user claim them. The activity only hosts CouponCenterFragment, which reads the "type" and "id"
 * extras passed to show() and requests pages through MyProtocol. Each reply either replaces or
 * extends mCouponImpls, and the adapter redraws from that list. Each row is bound by a
 * CouponCellHolder. Its claim button walks a chain: registration check, coin check, confirmation
 * dialog, then a claim request, optionally followed by a use request.
 */
package com.vellavo.tw.ui.coupon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.vellavo.tw.ui.coin.ZhuanbiActivity;
import com.vellavo.tw.ui.coupon.mine.CouponUseSucceedActivity;
import com.vellavo.tw.util.TwUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.BkDateUtil;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class CouponCenterActivity extends ActivityBase {

    /**
     * Packs the two extras that CouponCenterFragment.onCreateView reads back; the fragment takes 0
     * as the id when the extra is absent.
     */
    public static void show(Context context, String type, long id) {
        Intent intent = new Intent(context, CouponCenterActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewDefault();
        // After recreation the framework restores the fragment already attached, so adding one
        // only on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new CouponCenterFragment());
        }
    }

    public static class CouponCenterFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

        @ViewInject(R.id.ll_none_data)
        View ll_none_data;
        @ViewInject(R.id.listView)
        ListView listView;

        @ViewInject(R.id.rllv_coupon_list)
        RefreshLayout_ListView rllv_coupon_list;

        /**
         * Paging state from the last non-empty reply; stays null until one arrives and is handed
         * to computeRequestPageIndex to pick the next page.
         */
        Rpc.Pager pager;
        /**
         * Backing list for the adapter; only startGet's callback changes it, clearing it on
         * Refresh and appending on LoadMore.
         */
        ArrayList<CouponImpl> mCouponImpls = new ArrayList<>();

        BaseAdapter adapter;

        String type;
        long id;
        @ViewInject(R.id.ll_title)
        View ll_title;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            this.setRootView(R.layout.coupon_center);
            ViewUtils.inject(this, rootView);
            // The extras come from the host activity's intent, so this fragment depends on being
            // started through show().
            type = getActivity().getIntent().getStringExtra("type");
            id = getActivity().getIntent().getLongExtra("id", 0L);
            init();
            return rootView;
        }


        /**
         * Injection in onCreateView must run first, since every view field used here is null until
         * then; the first Refresh request is issued at the end.
         */
        private void init() {
            rllv_coupon_list.setListView(listView);
            rllv_coupon_list.setOnRefreshListener(this);
            rllv_coupon_list.setOnLoadListener(this);
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // The row count follows mCouponImpls directly, so notifyDataSetChanged must be
                    // called after each change to that list.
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

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows are recycled, so each new view gets its holder once in the tag and
                    // later calls only rebind it; setView must therefore reset every view it
                    // touches.
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.coupon_center_cell, null);
                        convertView.setTag(new CouponCellHolder(convertView));
                    }
                    CouponCellHolder holder = (CouponCellHolder) convertView.getTag();
                    holder.setView(mCouponImpls.get(position));
                    return convertView;
                }
            };
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * The page index is computed before the call from the mode and the current pager, so a
         * LoadMore continues from the last stored reply.
         */
        private void startGet(final Rpc.RequestMode mode) {
            int _pageIndex = computeRequestPageIndex(mode, pager);
            showWaiting();
            MyProtocol.startGetCouponImplList(getActivity(), rpc, type,id, _pageIndex, null
                    , new MyProtocol.CouponImplListRpcResultListener() {
                        @Override
                        public void onRpcResult(final Rpc.RpcResult rpcResult, final ArrayList<CouponImpl> couponImpls, final Rpc.Pager _pager) {
                            hideWaiting();
                            // Waiting and refresh indicators are stopped first, so they end on
                            // every outcome, including failure.
                            rllv_coupon_list.stopRefreshingLoading();
                            if (!rpcResult.isSucceed()) {
                                showError(rpcResult);
                                return;
                            }
                            // Runs before the empty-result check, so an empty reply still switches
                            // to the empty view where updateNoContent requires it.
                            updateNoContent(mode, _pager, rllv_coupon_list, ll_none_data);
                            // An empty page marks loading as finished and returns early, so the
                            // pager and the list keep their earlier contents.
                            if (couponImpls == null || couponImpls.size() == 0) {
                                rllv_coupon_list.completeLoadAll();
                                return;
                            }
                            pager = _pager;
                            // Refresh replaces the list and LoadMore appends to it; for example, a
                            // refresh returning 10 items followed by a load returning 10 gives 20
                            // rows.
                            if (mode == Rpc.RequestMode.Refresh) {
                                mCouponImpls.clear();
                            }
                            mCouponImpls.addAll(couponImpls);
                            adapter.notifyDataSetChanged();
                        }
                    }
            );
        }

        /**
         * Because && binds tighter than ||, the empty view shows in three cases: a Refresh with no
         * pager, any pager whose totalCount is 0, or no pager while the list is still empty. For
         * example, a LoadMore with no pager and 5 items already listed keeps the list visible.
         */
        private void updateNoContent(Rpc.RequestMode mode, Rpc.Pager _pager, View rllv_coupon_list, View ll_none_data) {
            if (mode == Rpc.RequestMode.Refresh && _pager == null
                    || _pager != null && _pager.totalCount == 0
                    || _pager == null && mCouponImpls.size() == 0) {
                showNonePage(rllv_coupon_list, ll_none_data);
            } else {
                hideNonePage(rllv_coupon_list, ll_none_data);
            }
        }

        /**
         * The parameters shadow the fields of the same name, so callers choose which pair of views
         * to toggle.
         */
        private void showNonePage(View rllv_coupon_list, View ll_none_data) {
            rllv_coupon_list.setVisibility(View.GONE);
            ll_none_data.setVisibility(View.VISIBLE);
        }

        private void hideNonePage(View rllv_coupon_list, View ll_none_data) {
            rllv_coupon_list.setVisibility(View.VISIBLE);
            ll_none_data.setVisibility(View.GONE);
        }

        @Override
        @OnClick(R.id.iv_back)
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        /**
         * Holds one row's injected views and binds a CouponImpl into them; a recycled row gets a
         * new CouponImpl through setView.
         */
        public class CouponCellHolder {
            @ViewInject(R.id.tv_coupon_center_cell_cost)
            TextView tv_coupon_center_cell_cost;
            @ViewInject(R.id.tv_coupon_center_cell_last)
            TextView tv_coupon_center_cell_last;

            @ViewInject(R.id.tv_coupon_center_cell_num)
            TextView tv_coupon_center_cell_num;
            @ViewInject(R.id.tv_coupon_center_cell_text)
            TextView tv_coupon_center_cell_text;
            @ViewInject(R.id.ll_coupon_center_cell_data_1)
            View ll_coupon_center_cell_data_1;

            @ViewInject(R.id.tv_coupon_center_cell_text_2)
            TextView tv_coupon_center_cell_text_2;
            @ViewInject(R.id.tv_coupon_center_cell_num_2)
            TextView tv_coupon_center_cell_num_2;
            @ViewInject(R.id.tv_coupon_center_cell_detail_2)
            TextView tv_coupon_center_cell_detail_2;

            @ViewInject(R.id.ll_coupon_center_cell_data_2)
            View ll_coupon_center_cell_data_2;
            @ViewInject(R.id.ll_coupon_center_cell_data_2_in)
            View ll_coupon_center_cell_data_2_in;


            @ViewInject(R.id.tv_coupon_center_cell_text_name_3)
            TextView tv_coupon_center_cell_text_name_3;
            @ViewInject(R.id.tv_coupon_center_cell_text_3)
            TextView tv_coupon_center_cell_text_3;
            @ViewInject(R.id.ll_coupon_center_cell_data_3)
            View ll_coupon_center_cell_data_3;

            @ViewInject(R.id.tv_coupon_cell_exp)
            TextView tv_coupon_cell_exp;
            @ViewInject(R.id.ll_coupon_center_cell_back)
            View ll_coupon_center_cell_back;

            View itemView;

            public CouponCellHolder(View itemView) {
                this.itemView = itemView;
                ViewUtils.inject(this, itemView);
            }

            /**
             * Each call re-sets the background, the visible panel, texts and listeners, so nothing
             * from a recycled row's previous item carries over.
             */
            public void setView(final CouponImpl impl) {

                setHoleBackground(impl);
                setPrice(impl);
                setTime(impl);
                setButton(impl);
                setLeft(impl);
                setListener(impl);

            }

            /**
             * A click on the whole row opens the detail screen only for "zhekou" and "tiyan"; null
             * types, "jinbi" and any other value do nothing.
             */
            private void setListener(final CouponImpl impl) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (impl == null || impl.type == null){
                            return;
                        }
                        switch (impl.type) {
                            case "jinbi":
                                break;
                            case "zhekou":
                            case "tiyan":
                                CouponDetailActivity.show(getActivity(),impl.id);
                                break;
                        }
                    }
                });
            }

            private void setLeft(CouponImpl impl) {
                // remain is shown as plain text by concatenating it with an empty string.
                tv_coupon_center_cell_last.setText(impl.remain + "");
            }

            /**
             * The label has three states, checked in this order: remain of 0 gives the sold-out
             * text regardless of price, a positive coin_price gives the price with the exchange
             * text, and anything else gives the free-claim text.
             */
            private void setButton(final CouponImpl impl) {
                StringBuilder sb = new StringBuilder();
                if (impl.remain == 0) {
                    sb.append("已领完");
                } else if (impl.coin_price > 0) {
                    sb.append(impl.coin_price + "币\n");
                    sb.append("兑 换");
                } else {
                    sb.append("免 费\n");
                    sb.append("领 取");
                }
                tv_coupon_center_cell_cost.setText(sb);
                tv_coupon_center_cell_cost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unregistered users stop here, before any coin test or dialog.
                        if (!checkRegistered()) {
                            return;
                        }
                        boolean enoughCoin = true;
                        if (impl.coin_price > 0) {
                            // With no account the balance counts as 0, so any positive price
                            // fails; for example, a price of 50 against a balance of 30 sets
                            // enoughCoin to false.
                            enoughCoin = impl.coin_price <= (account() == null ? 0 : account().coin_count);
                        }
                        // The branch order matters: a sold-out coupon opens its detail even when
                        // coins are short, and a free coupon skips the coin comparison because
                        // enoughCoin stays true for a price of 0 or less.
                        if (impl.remain == 0) {
                            CouponDetailActivity.show(getActivity(),impl.id);
                        } else if (!enoughCoin) {
                            CoinAlert.showAlert(getActivity());
                        } else if (impl.coin_price <= 0) {
                            showAlertFree(impl);
                        } else {
                            showAlert(impl);
                        }
                    }
                });
            }

            /**
             * The free-claim dialog offers three outcomes: claim only, claim and then use, or do
             * nothing; setCancelable(false) blocks dismissing it without choosing one.
             */
            private void showAlertFree(final CouponImpl impl) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("您要领取该张优惠券吗？");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCoupon(impl);
                    }
                }).setNeutralButton("领取并预约", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCouponAndUse(impl);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

            /**
             * The paid variant shows the price in the message and sends both positive choices
             * through a balance re-check before any request.
             */
            private void showAlert(final CouponImpl impl) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("您要兑换该优惠券吗？");
                builder.setCancelable(false);
                builder.setMessage("需要花费" + impl.coin_price + "个童玩儿币");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkCoin(impl);
                    }
                }).setNeutralButton("领取并预约", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkCoinAndUse(impl);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

            /**
             * Repeats the balance test when the user confirms and only then runs the claim-and-use
             * chain; unlike the button handler, it reads account() without a null fallback.
             */
            private void checkCoinAndUse(final CouponImpl impl) {
                boolean enoughCoin = true;
                if (impl.coin_price > 0) {
                    enoughCoin = impl.coin_price <= account().coin_count;
                }
                if (!enoughCoin) {
                    showAlertNotEnough(impl);
                    return;
                }
                //领取并使用
                getCouponAndUse(impl);
            }

            /**
             * The only button leads to the coin-earning screen; the dialog cannot be cancelled any
             * other way.
             */
            private void showAlertNotEnough(final CouponImpl impl) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setMessage("童玩儿币不足，无法兑换");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 去赚币
                        ZhuanbiActivity.show(getActivity());
                    }
                });
                builder.show();
            }

            /**
             * The same balance gate as checkCoinAndUse, but it ends in a claim without a use.
             */
            private void checkCoin(final CouponImpl impl) {
                boolean enoughCoin = true;
                if (impl.coin_price > 0) {
                    enoughCoin = impl.coin_price <= account().coin_count;
                }
                if (!enoughCoin) {
                    showAlertNotEnough(impl);
                    return;
                }
                //领取
                getCoupon(impl);
            }

            /**
             * Two requests run in sequence: the use request goes out only after the claim
             * succeeds, and it takes the id of the returned Coupon rather than impl.id. The
             * success screen opens only when both succeed; a failure at either step shows that
             * step's error.
             */
            private void getCouponAndUse(CouponImpl impl) {
                MyProtocol.startGetCoupon(getActivity(), rpc, impl.id, null, new MyProtocol.CouponGetRpcResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult rpcResult, Coupon coupon) {
                        if (rpcResult.isSucceed()) {
                            // Posted right after the claim succeeds, so subscribers learn of the
                            // coin change even if the following use request fails.
                            EventBus.getDefault().post(new Event.CoinChangedEvent());
                            MyProtocol.startUseCoupon(getActivity(), rpc, coupon.id, null, new MyProtocol.CouponGetRpcResultListener() {
                                @Override
                                public void onRpcResult(Rpc.RpcResult rpcResult, Coupon coupon) {
                                    if (rpcResult.isSucceed()) {
                                        CouponUseSucceedActivity.show(getActivity());
                                    } else {
                                        showError(rpcResult);
                                    }
                                }
                            });
                        } else {
                            showError(rpcResult);
                        }
                    }
                });
            }

            private void getCoupon(CouponImpl impl) {
                MyProtocol.startGetCoupon(getActivity(), rpc, impl.id, null, new MyProtocol.CouponGetRpcResultListener() {
                    @Override
                    public void onRpcResult(Rpc.RpcResult rpcResult, Coupon coupon) {
                        if (rpcResult.isSucceed()) {
                            // Subscribers are told the coin balance may have changed, since a paid
                            // claim spends coins, and then the success toast is shown.
                            EventBus.getDefault().post(new Event.CoinChangedEvent());
                            showToast("恭喜您领取成功,可在我的优惠中查看优惠券相关信息");
                        } else {
                            showError(rpcResult);
                        }
                    }
                });
            }

            /**
             * Produces the prefix text followed by the start and end dates joined by a hyphen,
             * each formatted as year, month and day separated by dots.
             */
            private void setTime(CouponImpl impl) {
                StringBuilder sb = new StringBuilder("有效期");
                sb.append(BkDateUtil.date2String(impl.start_time, "yyyy.MM.dd")).append("-").append(BkDateUtil.date2String(impl.end_time, "yyyy.MM.dd"));
                tv_coupon_cell_exp.setText(sb);
            }

            /**
             * All three panels are hidden first, so a recycled row shows at most one, and none
             * when the type is null or not one of the three known values.
             */
            private void setPrice(CouponImpl impl) {
                ll_coupon_center_cell_data_1.setVisibility(View.GONE);
                ll_coupon_center_cell_data_2.setVisibility(View.GONE);
                ll_coupon_center_cell_data_3.setVisibility(View.GONE);
                if (impl.type == null) {
                    return;
                }
                switch (impl.type) {
                    case "jinbi":
                        ll_coupon_center_cell_data_1.setVisibility(View.VISIBLE);
                        // The "jinbi" panel shows coin_convert, the "tiyan" panel shows the title,
                        // and the "zhekou" panel shows deduction formatted by TwUtil.formatMoney
                        // along with the title.
                        tv_coupon_center_cell_num.setText(impl.coin_convert + "");
                        break;
                    case "tiyan":
                        ll_coupon_center_cell_data_3.setVisibility(View.VISIBLE);
                        tv_coupon_center_cell_text_name_3.setText(impl.title);
                        break;
                    case "zhekou":
                        ll_coupon_center_cell_data_2.setVisibility(View.VISIBLE);
                        tv_coupon_center_cell_num_2.setText(TwUtil.formatMoney(impl.deduction));
                        tv_coupon_center_cell_detail_2.setText(impl.title);

                        break;
                }
            }

            private void setHoleBackground(CouponImpl impl) {
                // Only a get value of exactly 1 selects coupon_red; any other value selects
                // coupon_huise.
                if (impl.get == 1) {
                    ll_coupon_center_cell_back.setBackgroundResource(R.mipmap.coupon_red);
                } else {
                    ll_coupon_center_cell_back.setBackgroundResource(R.mipmap.coupon_huise);
                }
            }
        }

        /**
         * Called by RefreshLayout_ListView when the list needs its next page; the reply appends to
         * mCouponImpls.
         */
        @Override
        public void onLoad() {
            startGet(Rpc.RequestMode.LoadMore);
        }

        /**
         * Called on pull-to-refresh; the reply replaces mCouponImpls and may switch to the empty
         * view.
         */
        @Override
        public void onRefresh() {
            startGet(Rpc.RequestMode.Refresh);
        }
    }
}
