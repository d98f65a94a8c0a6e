/*
 * Lets a user pick a date and package quantities for an activity order, then passes the filled
 * DingdanBean on to DingdanQueren. The host activity only places DingdanBaomingFragment. The
 * fragment reads the order and a "tag" flag from the intent and loads days and SKUs through
 * MyProtocol. If tag is set, it opens date selection once, right after the first successful load.
 * A chosen date goes through setRet, which finds the matching HuodongDay, clears totals and the
 * order's selection, and lists that day's SKUs. Each row's Holder edits counts and updates running
 * money and coin totals through setTotal, and onQuedingClicked checks everything before moving on.
 */
package com.vellavo.tw.ui.dingdan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.calendarselector.lib.CalendarUtils;
import com.vellavo.tw.calendarselector.lib.DateTimeUtils;
import com.vellavo.tw.calendarselector.lib.SelectCalendarActivity;
import com.vellavo.tw.model.Address;
import com.vellavo.tw.model.HuodongDay;
import com.vellavo.tw.model.HuodongSku;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.mine_new.VerifyPhoneActivity;
import com.vellavo.tw.ui.setting.AddressActivity;
import com.vellavo.tw.util.RemarkDialogUtils;
import com.vellavo.tw.util.TwUtil;

import java.util.ArrayList;
import java.util.Calendar;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.BkDateUtil;
import myutil.util.BkUtil;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class DingdanBaoming extends ActivityBase {
    /**
     * Starts the screen with the order as the serializable extra "dingdan" and "tag" set to true,
     * so the fragment goes straight to date selection after its first load.
     */
    public static void show(Context context, DingdanBean dingdan) {
        Intent intent = new Intent(context, DingdanBaoming.class);
        intent.putExtra("dingdan", dingdan);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tag", true);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // The fragment is added only on a fresh start; after a restore the system reattaches the
        // saved fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new DingdanBaomingFragment());
        }
    }

    public static class DingdanBaomingFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {

        /**
         * Set from the intent and cleared after the first successful load, so the automatic date
         * prompt happens at most once.
         */
        boolean tag = false;
        private ArrayList<HuodongDay> mDays = new ArrayList<>();
        /**
         * Ids of the SKUs offered on the chosen day; these are the adapter's rows, and findSku
         * maps each one to an entry in dingdan.skus.
         */
        private ArrayList<Integer> skus = new ArrayList<>();
        /**
         * The day matching the chosen date. It stays null until find succeeds, and
         * onQuedingClicked refuses to continue while it is null.
         */
        HuodongDay mDay = null;
        BaseAdapter adapter = null;
        /**
         * Running totals changed only by deltas in Holder.setTotal and reset to zero by clearUi.
         */
        double totalMoney = 0;
        int totalCoin = 0;
        Calendar c;
        DingdanBean dingdan = null;
        /**
         * Last chosen date in milliseconds, sent to the calendar as its preselected value.
         */
        long selected = 0;
        @ViewInject(id = R.id.listView, click = "")
        ListView listView;
        @ViewInject(id = R.id.swipe_container, click = "")
        private RefreshLayout_ListView swipe_container;
        View headerView;
        View footerView;
        FooterHolder footerHolder;
        @ViewInject(id = R.id.tv_goumai_total_money, click = "")
        TextView tv_goumai_total_money;
        @ViewInject(id = R.id.tv_goumai_total_coin, click = "")
        TextView tv_goumai_total_coin;
        @ViewInject(id = R.id.iv_baoming_queding, click = "onQuedingClicked")
        TextView iv_baoming_queding;
        @ViewInject(id = R.id.navbarLeftImageView, click = "onBackClicked")
        View backImage;
        @ViewInject(id = R.id.tv_right, click = "onRightClicked")
        View tv_right;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.huodong_goumai_fragment);
            FinalActivity.initInjectedView(this, rootView);
            // The order must be present: startGet and most handlers dereference dingdan without a
            // null check.
            dingdan = (DingdanBean) this.getActivity().getIntent().getSerializableExtra("dingdan");
            tag = getActivity().getIntent().getBooleanExtra("tag", false);
            headerView = View.inflate(getActivity(), R.layout.huodong_goumai_fragment_header, null);
            footerView = View.inflate(getActivity(), R.layout.huodong_goumai_fragment_foot, null);
            footerHolder = new FooterHolder(footerView);
            // The right-hand navbar item is hidden, and its click handler does nothing.
            tv_right.setVisibility(View.INVISIBLE);
            swipe_container.setListView(listView);
            swipe_container.setOnRefreshListener(this);
            swipe_container.setOnLoadListener(this);
            // Header and footer are attached here, before updateUi first sets the adapter.
            listView.addHeaderView(headerView);
            listView.addFooterView(footerView);
            init();
            return rootView;
        }


        private void init() {
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * Asks for days and SKUs using dingdan.id when it is non-zero and the activity's own id
         * otherwise; on success it replaces mDays and the order's SKU list before the UI is
         * rebuilt.
         */
        private void startGet(Rpc.RequestMode rm) {
            showWaiting();
            MyProtocol.startGetHuodongSkus(getActivity(), rpc, dingdan.id != 0 ? dingdan.id : dingdan.huodong.id, null, new MyProtocol.GetHuodongSkusListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult ret, ArrayList<HuodongDay> days, ArrayList<HuodongSku> hskus) {
                    hideWaiting();
                    swipe_container.stopRefreshingLoading();
                    if (ret.isSucceed()) {
                        mDays = days;
                        dingdan.skus = hskus;
                        updateUi();
                        // The tag is cleared before calling onDateClicked(true), so later reloads
                        // never reopen the picker; the true argument lets a single available day
                        // be picked without the calendar.
                        if (tag) {
                            tag = false;
                            onDateClicked(true);
                        }
                    } else {
                        showError(ret);
                    }
                }
            });
        }

        /**
         * Run whenever a new date is applied, because quantities picked for another day no longer
         * count; the footer is refreshed with the cleared state.
         */
        private void clearUi() {
            totalMoney = 0;
            totalCoin = 0;
            tv_goumai_total_money.setText("¥" + TwUtil.formatMoney(totalMoney));
            tv_goumai_total_coin.setText("0币");
            footerHolder.setFooterView();
        }

        private void updateUi() {
            setHeaderView();
            if (adapter == null) {
                getAdapter();
            }
            listView.setAdapter(adapter);
            footerHolder.setFooterView();
        }

        /**
         * Each getView call inflates a fresh cell and a new Holder instead of reusing convertView,
         * so a row's state always comes from sku.num on the shared HuodongSku.
         */
        private void getAdapter() {
            adapter = new BaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View myConvertView = View.inflate(getActivity(), R.layout.huodong_baoming_selecthuodong_cell, null);
                    Holder holder = new Holder();
                    holder.setView(myConvertView, findSku(position));
                    return myConvertView;
                }

                // Position gives an id from skus, which is matched against dingdan.skus by a
                // linear scan; if no SKU matches, a toast is shown and null is returned.
                private HuodongSku findSku(int position) {
                    int id = skus.get(position);
                    for (HuodongSku sku : dingdan.skus) {
                        if (sku.id == id) {
                            return sku;
                        }
                    }
                    BkUtil.showToast(getActivity(), "no sku to return");
                    return null;
                }

                @Override
                public int getCount() {
                    return skus.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return position - 1;
                }
            };
        }


        private void clearDingdan() {
            dingdan.clearBaoming();
        }

        /**
         * With no argument the default sold-out-style pattern is used, otherwise the first pattern
         * given; either way it is formatted with dingdan.date by BkDateUtil.date2String.
         */
        private String getText(String... ts) {
            String s = ts == null || ts.length == 0 ? "yyyy年MM月dd日活动剩余名额已不足，请选择其他日期" : ts[0];
            return BkDateUtil.date2String(dingdan.date, s);
        }

        /**
         * The three header views are looked up once and cached in the fields below. The phone
         * field is refilled from the account on every call, and the date click listener is set
         * each time.
         */
        private void setHeaderView() {
            if (et_baoming_phoneNo == null) {
                et_baoming_phoneNo = (TextView) headerView.findViewById(R.id.et_baoming_phoneNo);
                tv_goumai_date = (TextView) headerView.findViewById(R.id.tv_goumai_date);
                tv_num = (TextView) headerView.findViewById(R.id.tv_num);
            }
            et_baoming_phoneNo.setText(account().user.phone + "");
            tv_goumai_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDateClicked();
                }
            });
        }

        /**
         * Collects the time of every loaded day in the same order as mDays.
         */
        private long[] getLongArray() {
            long[] ret = new long[mDays.size()];
            for (int i = 0; i < mDays.size(); i++)
                ret[i] = mDays.get(i).time;
            return ret;
        }

        TextView et_baoming_phoneNo = null;
        TextView tv_goumai_date = null;
        TextView tv_num = null;


        /**
         * Binds the footer views by annotation; its click names point to onAddressClicked and
         * onRemarkClicked in this holder.
         */
        public class FooterHolder {
            @ViewInject(id = R.id.ll_address, click = "")
            View ll_address;
            @ViewInject(id = R.id.ll_address_detail, click = "onAddressClicked")
            View ll_address_detail;
            @ViewInject(id = R.id.tv_name, click = "")
            TextView tv_name;
            @ViewInject(id = R.id.tv_phone, click = "")
            TextView tv_phone;
            @ViewInject(id = R.id.tv_address, click = "")
            TextView tv_address;
            @ViewInject(id = R.id.tv_select_address, click = "onAddressClicked")
            View tv_select_address;
            @ViewInject(id = R.id.tv_goumai_beizhu, click = "onRemarkClicked")
            TextView tv_goumai_beizhu;

            public FooterHolder(View view) {
                FinalActivity.initInjectedView(this, view);
            }

            /**
             * The address area has three states. It is hidden when the order needs no address,
             * shows the chosen recipient when one is set, and otherwise shows only the "select
             * address" prompt. The remark hint is changed only when the activity requires a
             * remark, using its own prompt when it has one.
             */
            public void setFooterView() {
                tv_goumai_beizhu.setText(dingdan.remark);
                if (dingdan.isNeedAddress()) {
                    if (dingdan.address != null) {
                        ll_address.setVisibility(View.VISIBLE);
                        ll_address_detail.setVisibility(View.VISIBLE);
                        tv_name.setText(dingdan.address.truename);
                        tv_phone.setText(dingdan.address.phone);
                        tv_address.setText(dingdan.address.address_text);
                        tv_select_address.setVisibility(View.GONE);
                    } else {
                        ll_address.setVisibility(View.VISIBLE);
                        tv_select_address.setVisibility(View.VISIBLE);
                        ll_address_detail.setVisibility(View.GONE);
                    }
                } else {
                    ll_address.setVisibility(View.GONE);
                }

                if (dingdan.huodong.need_order_remark == 0)
                    return;
                if (TextUtils.isEmpty(dingdan.huodong.need_order_remark_prompt))
                    tv_goumai_beizhu.setHint("请填写必要的备注");
                else
                    tv_goumai_beizhu.setHint(dingdan.huodong.need_order_remark_prompt);
            }

            /**
             * The result comes back to onActivityResult under request code 2467, which stores the
             * address and redraws the footer.
             */
            public void onAddressClicked(View view) {
                Intent intent = new Intent(getActivity(), AddressActivity.class);
                intent.putExtra(AddressActivity.ADDRESS_RESULT_FLAG, AddressActivity.ADDRESS_GET_RESULT);
                startActivityForResult(intent, 2467);
            }

            public void onRemarkClicked(View view) {
                // Focus is taken from the phone field before the dialog opens; the callback writes
                // the text both to the view and to the order.
                et_baoming_phoneNo.clearFocus();
                RemarkDialogUtils.showRemarkDialogs(getActivity(), view, new RemarkDialogUtils.RemarkListener() {
                    @Override
                    public void setRemark(View view, String t) {
                        tv_goumai_beizhu.setText(t);
                        dingdan.remark = t;
                    }
                });
            }
        }

        @Override
        public void onBackClicked(View view) {
            super.onBackClicked(view);
        }

        long orderInfo;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 1357) {
                if (resultCode == Activity.RESULT_OK) {
                    orderInfo = data.getLongExtra("order_day", 0);
                    setRet(orderInfo);
                    return;
                }
            }
            if (requestCode == 2467) {
                if (resultCode == Activity.RESULT_OK) {
                    dingdan.address = (Address) data.getSerializableExtra("result_address");
                    footerHolder.setFooterView();
                    return;
                }
            }
        }

        /**
         * Shows the date, stores it on the order and as the calendar preselection, then rebuilds
         * the SKU list for that day.
         */
        private void setRet(long begin) {
            tv_goumai_date.setText(DateTimeUtils.getStringOfDate(begin, "y-m-d    D"));
            dingdan.date = begin;
            selected = begin;
            setListView(dingdan.date);
        }

        /**
         * A zero date is ignored. find runs first because it sets mDay, then totals and the
         * order's selection are cleared. If no day matched, the method stops before touching
         * tv_num. Remaining places are stock minus sold, so stock 20 and sold 18 shows 2; zero or
         * less also raises a toast built from getText.
         */
        private void setListView(long t) {
            if (t == 0)
                return;
            skus = find(t);
            clearUi();
            clearDingdan();
            if (mDay == null)
                return;
            tv_num.setText(String.format("(剩余名额%d个)", mDay.stock - mDay.sold));
            adapter.notifyDataSetChanged();
            if (mDay.stock - mDay.sold <= 0) {
                BkUtil.showToast(getActivity(), getText("yyyy年MM月dd日活动已售罄，请选择其他日期"));
            }
        }

        /**
         * Both times go through CalendarUtils.getDay, so any time within the same day matches.
         * mDay is set as a side effect, and null is returned when no day matches.
         */
        private ArrayList<Integer> find(long date) {
            long day = CalendarUtils.getDay(date);
            for (HuodongDay hDay : mDays) {
                long t = CalendarUtils.getDay(hDay.time);
                if (t == day) {
                    mDay = hDay;
                    return hDay.sku_ids;
                }
            }
            return null;
        }


        @Override
        public void onRefresh() {
            swipe_container.stopRefreshingLoading();
        }

        @Override
        public void onLoad() {

        }

        /**
         * Checks run in a fixed order: a date is chosen; the count fits the places left; the phone
         * format is valid; the phone is verified (phone_c equal to 1), otherwise
         * VerifyPhoneActivity opens; an address is set if needed; a required remark is filled; at
         * least one SKU has a count. Only then is the confirmation screen shown and this one
         * finished.
         */
        public void onQuedingClicked(View view) {
            if (mDay == null) {
                showToast("请选择日期");
                return;
            }
            if (!checkNum()) {
                showToast(getText());
                return;
            }
            if (!TwUtil.isPhone(et_baoming_phoneNo.getText())) {
                showToast("请输入正确的手机号码");
                return;
            }
            // The contact is saved before the verification step, so it stays on the order even
            // when the user is sent to verify the phone.
            dingdan.contact = et_baoming_phoneNo.getText().toString().trim();
            if (account().user.phone_c != 1) {
                VerifyPhoneActivity.show(getActivity());
                return;
            }
            if (!dingdan.isNeedAddress()) {
                // When no address is needed, any earlier one is dropped so it is not carried into
                // confirmation.
                dingdan.address = null;
            } else if (dingdan.address == null) {
                showToast("请选择收件人信息");
                return;
            }

            if (dingdan.huodong.need_order_remark != 0 && TextUtils.isEmpty(footerHolder.tv_goumai_beizhu.getText())) {
                if (TextUtils.isEmpty(dingdan.huodong.need_order_remark_prompt)) {
                    showToast("请填写必要的备注");
                } else {
                    showToast(dingdan.huodong.need_order_remark_prompt);
                }
                return;
            }


            if (!hasChecked()) {
                showToast("请选择套餐");
                return;
            }
            DingdanQueren.show(getActivity(), dingdan);
            getActivity().finish();
        }

        /**
         * Adds counts over every SKU of the order and compares the sum with the day's remaining
         * places; counts 2 and 1 against stock 5 and sold 3 give 3 > 2, which fails.
         */
        private boolean checkNum() {
            int num = 0;
            for (HuodongSku sku : dingdan.skus) {
                num += sku.num;
            }
            return (num <= (mDay.stock - mDay.sold));
        }

        private boolean hasChecked() {
            for (HuodongSku sku : dingdan.skus) {
                if (sku.num > 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * An empty day list only shows a toast. With a true argument and exactly one day, that day
         * is applied directly. Otherwise the calendar opens from the first day's time to the last
         * day's time plus 86,400,000 ms (one day), so the last day can be chosen, with every day's
         * time passed as selectable.
         */
        private void onDateClicked(boolean... b) {
            if (mDays == null || mDays.size() == 0) {
                showToast("该活动暂无可选套餐");
                return;
            }
            if (b != null && b.length != 0) {
                if (b[0] && mDays != null && mDays.size() == 1) {
                    setRet(mDays.get(0).time);
                    return;
                }
            }

            showWaiting();
            long[] canSelected = new long[mDays.size()];
            for (int i = 0; i < canSelected.length; i++) {
                canSelected[i] = mDays.get(i).time;
            }
            long begin = mDays.get(0).time;
            long end = mDays.get(mDays.size() - 1).time + 24 * 60 * 60 * 1000;
            Intent intent = new Intent(getActivity(), SelectCalendarActivity.class);
            intent.putExtra("begin", begin);
            intent.putExtra("end", end);
            intent.putExtra("canSelected", canSelected);
            intent.putExtra("selected", selected);
            intent.putExtra("cell", 0);
            hideWaiting();
            startActivityForResult(intent, 1357);
        }

        public void onRightClicked(View view) {


        }


        /**
         * Per-row state: num is the count shown in the row and flag says whether the row is
         * selected; both start from sku.num in setView.
         */
        private class Holder {
            public int num = 0;
            public boolean flag = false;
            @ViewInject(id = R.id.iv_huodong_baoming_cell_zt)
            ImageView iv_huodong_baoming_cell_zt;
            @ViewInject(id = R.id.tv_huodong_baoming_cell_name)
            TextView tv_huodong_baoming_cell_name;
            @ViewInject(id = R.id.tv_huodong_baoming_cell_des)
            TextView tv_huodong_baoming_cell_des;
            @ViewInject(id = R.id.tv_huodong_baoming_cell_money)
            TextView tv_huodong_baoming_cell_money;
            @ViewInject(id = R.id.tv_huodong_baoming_cell_coin)
            TextView tv_huodong_baoming_cell_coin;
            @ViewInject(id = R.id.iv_huodong_baoming_cell_sub)
            ImageView iv_huodong_baoming_cell_sub;
            @ViewInject(id = R.id.tv_huodong_baoming_cell_num)
            TextView tv_huodong_baoming_cell_num;
            @ViewInject(id = R.id.iv_huodong_baoming_cell_add)
            ImageView iv_huodong_baoming_cell_add;
            @ViewInject(id = R.id.tv_huodong_baoming_cell_left)
            TextView tv_huodong_baoming_cell_left;

            /**
             * A positive sku.num starts the row selected and red with that count; zero starts it
             * gray and unselected with a count of 0.
             */
            public void setView(View myConvertView, final HuodongSku sku) {
                FinalActivity.initInjectedView(this, myConvertView);
                iv_huodong_baoming_cell_zt.setImageResource(R.mipmap.huiquan);
                tv_huodong_baoming_cell_name.setText(sku.title);
                tv_huodong_baoming_cell_des.setText(sku.desc);
                tv_huodong_baoming_cell_money.setText("¥" + TwUtil.formatMoney(sku.money_price));
                tv_huodong_baoming_cell_coin.setText(sku.coin_price + "币");
                tv_huodong_baoming_cell_num.setText("" + sku.num);
                if (sku.num > 0) {
                    setColorRed();
                    flag = true;
                    num = sku.num;
                } else {
                    setColorGray();
                    flag = false;
                    num = 0;
                }
                // The count never drops below 1 through this button, and totals change only when
                // the row is selected; a count of 3 becomes 2 and setTotal(sku, 3, 2) takes one
                // unit's price off.
                iv_huodong_baoming_cell_sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (num > 1) {
                            num--;
                            if (flag) {
                                setTotal(sku, num + 1, num);
                            }
                        }
                        tv_huodong_baoming_cell_num.setText("" + num);
                    }
                });
                // An unselected row restarts from 0. The count can grow only while it is below the
                // day's remaining places and at least one place is left after the counts of all
                // SKUs. On the first press of an unselected row it is marked selected and
                // setTotal(sku, 0, 0) records it, then the count goes to 1 and one unit's price is
                // added.
                iv_huodong_baoming_cell_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!flag) {
                            num = 0;
                        }
                        if (num < (mDay.stock - mDay.sold)) {
                            if (1 <= ((mDay.stock - mDay.sold) -
                                    getTotalNum(dingdan))) {
                                if (!flag) {
                                    setColorRed();
                                    flag = flag ^ true;
                                    setTotal(sku, 0, num);
                                }
                                num++;
                                setTotal(sku, num - 1, num);
                            } else {
                                BkUtil.showToast(getActivity(), getText());
                            }
                        } else {
                            BkUtil.showToast(getActivity(), getText());
                        }
                        tv_huodong_baoming_cell_num.setText("" + num);
                    }
                });
                // Toggles selection. Selecting is refused when the row's count exceeds the places
                // left after all SKUs' counts, or when no place is left; a zero count becomes 1.
                // Deselecting sets sku.num to 0 and removes the whole count from the totals, so a
                // count of 2 at price 30 takes 60 off totalMoney.
                iv_huodong_baoming_cell_zt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pre_num = 0;
                        int total = mDay.stock - mDay.sold;
                        if (!flag) {//即将设置为选中
                            if (num > (total - getTotalNum(dingdan))) {
                                BkUtil.showToast(getActivity(), getText());
                                return;
                            }
                            if (((total - getTotalNum(dingdan)) <= 0)) {
                                BkUtil.showToast(getActivity(), getText());
                                return;
                            }
                        }
                        flag = flag ^ true;
                        if (flag) {//即将设置为选中
                            if (num > (total) || total <= 0 || total < 1
                                    || total - num < 0) {
                                BkUtil.showToast(getActivity(), getText());
                                return;
                            }
                            if (num > (total - getTotalNum(dingdan))) {
                                BkUtil.showToast(getActivity(), getText());
                                return;
                            }
                            pre_num = 0;
                            if (num == 0) {
                                num = 1;
                            }
                            tv_huodong_baoming_cell_num.setText("" + num);
                            sku.num = num;
                            setColorRed();
                        } else {
                            tv_huodong_baoming_cell_num.setText("" + 0);
                            pre_num = num;
                            sku.num = 0;
                            num = 0;
                            setColorGray();
                        }
                        setTotal(sku, pre_num, num);
                        iv_huodong_baoming_cell_zt.setImageResource(flag ? R.mipmap.redquan : R.mipmap.huiquan);
                    }
                });
            }

            private void setColorRed() {
                iv_huodong_baoming_cell_zt.setImageResource(R.mipmap.redquan);
                tv_huodong_baoming_cell_money.setTextColor(
                        getResources()
                                .getColor(R.color.new_pink_1));
                tv_huodong_baoming_cell_coin.setTextColor(getResources()
                        .getColor(R.color.new_pink_1));
            }

            private void setColorGray() {
                iv_huodong_baoming_cell_zt.setImageResource(R.mipmap.huiquan);
                tv_huodong_baoming_cell_money.setTextColor(
                        getResources()
                                .getColor(R.color.new_gray_3));
                tv_huodong_baoming_cell_coin.setTextColor(getResources()
                        .getColor(R.color.new_gray_3));
            }

            /**
             * Totals change by the difference between the new and previous count, so going from 2
             * to 3 at price 10 adds 10 and from 3 to 0 subtracts 30. The new count and totals are
             * then written to the order, and the footer is refreshed.
             */
            private void setTotal(HuodongSku sku, int pre_num, int num) {
                totalMoney += (num - pre_num) * sku.money_price;
                totalCoin += (num - pre_num) * sku.coin_price;
                tv_goumai_total_money.setText("¥" + TwUtil.formatMoney(totalMoney));
                tv_goumai_total_coin.setText(totalCoin + "币");
                dingdan.setSku(sku, num);
                dingdan.total_coin = totalCoin;
                dingdan.total_rmb = totalMoney;
                footerHolder.setFooterView();
            }

            /**
             * Counts units across every SKU of the order, not just this row, so the checks above
             * compare the order-wide total with the day's remaining places.
             */
            private int getTotalNum(DingdanBean dingdan) {
                int num = 0;
                for (HuodongSku sku : dingdan.skus) {
                    num += sku.num;
                }
                return num;
            }
        }
    }

}
