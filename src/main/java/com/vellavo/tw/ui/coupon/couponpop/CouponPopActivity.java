/*
 * Shows one coupon on its own page and lets the user claim it. The static show method puts the
 * CouponImpl into the launching Intent under "tpl". The activity hosts a single CouponPopFragment,
 * which reads the coupon back from that extra and fills the cell through CouponCellHolder. The
 * save button then takes one of three paths: it claims a free coupon at once, asks for
 * confirmation before spending coins, or shows a shortage alert. Once a claim request is sent, the
 * page closes when the server replies, whether the claim worked or not.
 */
package com.vellavo.tw.ui.coupon.couponpop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Coupon;
import com.vellavo.tw.model.CouponImpl;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.coin.CoinAlert;
import com.vellavo.tw.util.TwUtil;

import myutil.util.BkDateUtil;

import renneren.com.o2o.base.Rpc;

public class CouponPopActivity extends ActivityBase {
    /**
     * The fragment reads the coupon back with getSerializableExtra under the same "tpl" key, so
     * both sides must keep that key in step.
     */
    public static void show(Context context, CouponImpl map) {
        Intent intent = new Intent(context, CouponPopActivity.class);
        intent.putExtra("tpl", map);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();
        // The fragment is created only on a fresh start; when savedInstanceState is present, the
        // fragment restored by the system is used and no second one is added.
        if (savedInstanceState == null) setSingleFragment(new CouponPopFragment());
    }

    public static class CouponPopFragment extends FragmentBase {
        /**
         * This is the cell container found in the root layout; it is handed to CouponCellHolder,
         * which looks up the cell's own views inside it.
         */
        @ViewInject(R.id.ll_coupon_center_cell_back)
        LinearLayout ll_coupon_center_cell_back;

        CouponImpl cp;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            setRootView(R.layout.coupon_pop);
            ViewUtils.inject(this, rootView);
            // cp is shared by setCoupon and both click handlers, so it is read before setCoupon
            // runs and before any button can be pressed.
            cp = (CouponImpl) getActivity().getIntent().getSerializableExtra("tpl");
            setCoupon();
            return rootView;
        }

        private void setCoupon() {
            // Each call builds a new holder, which injects its views from the container and binds
            // price, validity dates and button text in one pass.
            new CouponCellHolder(ll_coupon_center_cell_back).setView(cp);
        }

        @Override
        @OnClick(R.id.btn_back)
        public void onBackClicked(View btn) {
            super.onBackClicked(btn);
        }

        @OnClick(R.id.tv_save)
        public void onGetClicked(View btn) {
            // A free coupon (coin_price 0 or less) always counts as affordable. A priced coupon
            // needs coin_count at least equal to the price: a price of 50 with 30 coins fails, and
            // with 50 coins it passes.
            boolean isEnough = cp.coin_price > 0 ? (cp.coin_price <= account().coin_count) : true;
            if (!isEnough) {showAlertNotEnough(cp); return;}
            // A free coupon is claimed without a dialog, and a priced one goes through the
            // confirmation dialog first.
            if (cp.coin_price <= 0) getCoupon(cp);
            else showAlert(cp);
        }

        /**
         * Both the dialog's negative button and the claim callback close the page through this
         * method.
         */
        public void finishThis() {
            getActivity().finish();
        }

        private void showAlertNotEnough(CouponImpl cp) {
            // Only the alert is shown; the page stays open, so the user can still go back.
            CoinAlert.showAlert(getActivity(), "童玩儿币不足，无法兑换");
        }
        private void showAlert(final CouponImpl cp) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("您要兑换该优惠券吗？");
            // The dialog can't be dismissed by tapping outside it, so the user must choose a
            // button; choosing the negative button closes the whole page.
            builder.setCancelable(false);
            builder.setMessage("需要花费" + cp.coin_price + "个童玩儿币");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getCoupon(cp);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishThis();
                }
            });
            builder.show();
        }

        /**
         * The request sends only cp.id. On a reply, success shows a toast and failure goes to
         * showError, and in both cases the page then finishes.
         */
        private void getCoupon(CouponImpl cp) {
            MyProtocol.startGetCoupon(getActivity(), rpc, cp.id, null,
                    new MyProtocol.CouponGetRpcResultListener() {

                        @Override
                        public void onRpcResult(Rpc.RpcResult result, Coupon coupon) {
                            if (result.isSucceed()) {
                                showToast("恭喜您领取成功,可在我的优惠中查看优惠券相关信息");
                            } else showError(result);
                            finishThis();
                        }
                    });

        }

        /**
         * Binds a CouponImpl into the coupon cell. The annotated views are injected in the
         * constructor, so setView can be called straight after the holder is built.
         */
        public class CouponCellHolder {
            View v;
            public CouponCellHolder(View v) {
                this.v = v;
                ViewUtils.inject(this, v);
            }


            @ViewInject(R.id.ll_coupon_center_cell_back) View ll_coupon_center_cell_back;

            @ViewInject(R.id.ll_coupon_center_cell_data_1) View ll_coupon_center_cell_data_1;
            @ViewInject(R.id.ll_coupon_center_cell_data_2) View ll_coupon_center_cell_data_2;
            @ViewInject(R.id.ll_coupon_center_cell_data_2_in) View ll_coupon_center_cell_data_2_in;
            @ViewInject(R.id.ll_coupon_center_cell_data_3) View ll_coupon_center_cell_data_3;

            @ViewInject(R.id.tv_coupon_center_cell_num) TextView tv_coupon_center_cell_num;
            @ViewInject(R.id.tv_coupon_center_cell_text) TextView tv_coupon_center_cell_text;

            @ViewInject(R.id.tv_coupon_center_cell_num_2) TextView tv_coupon_center_cell_num_2;
            @ViewInject(R.id.tv_coupon_center_cell_detail_2) TextView tv_coupon_center_cell_detail_2;

            @ViewInject(R.id.tv_coupon_center_cell_text_2) TextView tv_coupon_center_cell_text_2;

            @ViewInject(R.id.tv_coupon_center_cell_text_3) TextView tv_coupon_center_cell_text_3;
            @ViewInject(R.id.tv_coupon_center_cell_text_name_3) TextView tv_coupon_center_cell_text_name_3;

            @ViewInject(R.id.tv_coupon_cell_exp) TextView tv_coupon_cell_exp;
            @ViewInject(R.id.tv_coupon_center_cell_cost) TextView tv_coupon_center_cell_cost;

            public void setView(CouponImpl cp) {
                setPrice(cp);
                setTime(cp);
                setButton(cp);
            }

            /**
             * The button text takes two lines. With coin_price 20, the first line is "20币"
             * followed by the exchange label; with a price of zero or less, the free-claim labels
             * are used instead.
             */
            private void setButton(CouponImpl cp) {
                StringBuilder sb = new StringBuilder();
                if (cp.coin_price > 0) {
                    sb.append(cp.coin_price + "币\n");
                    sb.append("兑 换");
                }
                else {
                    sb.append("免 费\n");
                    sb.append("领 取");
                }
                tv_coupon_center_cell_cost.setText(sb);
            }

            private void setTime(CouponImpl cp) {
                StringBuilder sb = new StringBuilder();
                sb.append("有效期");
                // Both dates are formatted as yyyy.MM.dd and joined by a dash after the validity
                // prefix.
                sb.append(BkDateUtil.date2String(cp.start_time, "yyyy.MM.dd"));
                sb.append("-");
                sb.append(BkDateUtil.date2String(cp.end_time, "yyyy.MM.dd"));
                tv_coupon_cell_exp.setText(sb);
            }

            private void setPrice(CouponImpl cp) {
                // All three layouts are hidden first so that only the one matching cp.type
                // appears. A type other than the three cases leaves every one of them hidden.
                ll_coupon_center_cell_data_1.setVisibility(View.GONE);
                ll_coupon_center_cell_data_2.setVisibility(View.GONE);
                ll_coupon_center_cell_data_3.setVisibility(View.GONE);

                switch (cp.type) {
                    case "jinbi":
                        ll_coupon_center_cell_data_1.setVisibility(View.VISIBLE);
                        // Concatenating with the empty string turns the numeric coin_convert into
                        // its decimal text.
                        tv_coupon_center_cell_num.setText("" + cp.coin_convert);
                        break;
                    case "tiyan":
                        ll_coupon_center_cell_data_3.setVisibility(View.VISIBLE);
                        tv_coupon_center_cell_text_name_3.setText(cp.title);
                        break;
                    case "zhekou":
                        ll_coupon_center_cell_data_2.setVisibility(View.VISIBLE);
                        tv_coupon_center_cell_num_2.setText(TwUtil.formatMoney(cp.deduction));
                        tv_coupon_center_cell_detail_2.setText(cp.title);
                        break;
                }
            }
        }
    }
}
