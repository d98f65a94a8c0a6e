/*
 * Shows the user's coupon list, with pull-to-refresh and paged load-more. CouponCenterFragment
 * keeps the loaded rows in mCoupons and the last Pager from the server. startGet requests a page,
 * replaces the rows on Refresh or appends them on LoadMore, and switches between the list and an
 * empty-state view. Tapping a row either sends a use request for "jinbi" coupons or opens the
 * detail page, and each row's delete button removes the coupon on the server and then from the
 * local list. The onEventMainThread handlers for coupon and location changes reload the list with
 * a Refresh.
 */
package com.vellavo.tw.ui.coupon.mine;

import android.content.Context;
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
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.util.TwUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.BkDateUtil;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import renneren.com.o2o.base.Rpc;

public class CouponCenterMineActivity extends ActivityBase {
    public static void show(Context context) {
        Intent intent = new Intent(context, CouponCenterMineActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();
        if (savedInstanceState == null) setSingleFragment(new CouponCenterFragment());
    }

    public static class CouponCenterFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {
        /**
         * This wrapper owns the pull and load-more gestures; listView is attached to it in
         * onCreateView.
         */
        @ViewInject(R.id.rllv_mine_coupon_list) RefreshLayout_ListView rllv_mine_coupon_list;
        @ViewInject(R.id.listView) ListView listView;
        @ViewInject(R.id.ll_title) View ll_title;
        @ViewInject(R.id.ll_none_data) View ll_none_data;
        BaseAdapter adapter;
        /**
         * Holds the pager from the last successful response, or null before any response. A
         * LoadMore goes out only when it is set and reports more pages.
         */
        Rpc.Pager pager;
        /**
         * This list backs the adapter; positions in getView and onItemClick are indices into it.
         */
        ArrayList<Coupon> mCoupons = new ArrayList<Coupon>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            setRootView(R.layout.coupon_mine_center);
            ViewUtils.inject(this, rootView);
            // The list and both listeners are wired before init, because init starts the first
            // Refresh and its callback calls stopRefreshingLoading on this wrapper.
            rllv_mine_coupon_list.setListView(listView);
            rllv_mine_coupon_list.setOnRefreshListener(this);
            rllv_mine_coupon_list.setOnLoadListener(this);
            init();
            return rootView;
        }

        private void init() {
            adapter = new BaseAdapter() {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // A row view is inflated and given a holder only when there is no view to
                    // recycle; recycled views reuse the holder stored in their tag.
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.coupon_mine_center_cell, null);
                        CouponCellHolder h = new CouponCellHolder(convertView);
                        convertView.setTag(h);
                    }
                    CouponCellHolder h = (CouponCellHolder) convertView.getTag();
                    h.setView(mCoupons.get(position));
                    // The listener is set again on every bind because a recycled row may now show
                    // another position. The coupon is looked up from mCoupons only when the button
                    // is pressed.
                    h.buttonDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete(mCoupons.get(position), position);
                        }
                    });
                    return convertView;
                }

                @Override
                public int getCount() {
                    return mCoupons.size();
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
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Coupon c = mCoupons.get(position);

                    // A "jinbi" coupon is used in place instead of opening a detail page. With use
                    // 0, it shows a toast and stops; otherwise it sends the use request behind a
                    // waiting indicator. On success it posts CouponChangedEvent, whose handler
                    // below reloads the list.
                    if ("jinbi".equals(c.type)) {
                        if (c.use == 0) {
                            showToast("童玩币没有详情页");
                            return;
                        }
                        showWaiting();
                        MyProtocol.startUseCoupon(getActivity(), rpc, c.id, null,
                                new MyProtocol.CouponGetRpcResultListener() {

                                    @Override
                                    public void onRpcResult(Rpc.RpcResult result, Coupon coupon) {
                                        hideWaiting();
                                        if (result.isSucceed()) {
                                            EventBus.getDefault().post(new Event.CouponChangedEvent());
                                        } else showError(result);

                                    }
                                });
                        return;
                    }

                    // Every other type opens the detail page, passing only the coupon id.
                    CouponDetailMineActivity.show(getActivity(), mCoupons.get(position).id);
                }
            });
            // The first load is a Refresh, so the list starts empty and is filled from the
            // response.
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * The row is removed locally by the coupon captured at tap time, and only after the server
         * confirms. The list is not reloaded.
         */
        private void delete(final Coupon c, final int position) {
            MyProtocol.startDelCoupon(getActivity(), rpc, c.id, null, new MyProtocol.CouponDelRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, Coupon coupon) {
                    if (result.isSucceed()) {
                        showToast("删除成功");
                        // Because c is a Coupon, this calls remove(Object), not remove(int), so
                        // the captured coupon is removed even if the rows have shifted since the
                        // tap.
                        mCoupons.remove(c);
                        adapter.notifyDataSetChanged();
                        // UnreadChangedEvent is posted only after a successful delete, once the
                        // row is gone from the adapter.
                        EventBus.getDefault().post(new Event.UnreadChangedEvent());
                    } else showError(result);
                }
            });
        }

        private void startGet(final Rpc.RequestMode mode) {
            int pageIndex = computeRequestPageIndex(mode, pager);
            // If a LoadMore has no pager yet, or the pager reports no more pages, the widget is
            // told that everything has loaded and no request is sent. A Refresh always goes out.
            if (Rpc.RequestMode.LoadMore == mode && (pager == null || !pager.hasMore())) {
                rllv_mine_coupon_list.completeLoadAll(); return;
            }
            showWaiting();
            MyProtocol.startGetMineCouponList(getActivity(), rpc, pageIndex, null,
                    new MyProtocol.MineCouponListRpcResultListener() {

                        @Override
                        public void onRpcResult(Rpc.RpcResult result, ArrayList<Coupon> coupons, Rpc.Pager pager) {
                            hideWaiting();
                            // Both the waiting indicator and the widget's refresh or load spinner
                            // stop whether or not the call succeeded.
                            rllv_mine_coupon_list.stopRefreshingLoading();
                            if (result.isSucceed()) {
                                // This check uses the pager just received, but mCoupons still
                                // holds the rows from before this response, since the clear and
                                // append come afterwards.
                                updateNoContent(mode, pager, rllv_mine_coupon_list, ll_none_data);
                                // The qualified name is needed because the callback's pager
                                // parameter hides the field.
                                CouponCenterFragment.this.pager = pager;
                                // A Refresh replaces all rows, and a LoadMore appends the new page
                                // to the existing ones.
                                if (mode == Rpc.RequestMode.Refresh) mCoupons.clear();
                                mCoupons.addAll(coupons);
                                adapter.notifyDataSetChanged();
                            } else showError(result);
                        }
                    });
        }

        private void updateNoContent(Rpc.RequestMode mode, Rpc.Pager pager,
                                     View content, View no_content) {
            // The empty view shows in three cases: a Refresh returned no pager, the pager reports
            // totalCount 0, or there is no pager and the list held no rows before this response.
            // For example, a LoadMore whose pager has totalCount 12 keeps the list visible.
            if (
                    (mode == Rpc.RequestMode.Refresh && pager == null)
                            ||
                            (pager != null && pager.totalCount == 0)
                            ||
                            (pager == null && mCoupons.size() == 0)
                    ) showNonePage(content, no_content);
            else hideNonePage(content, no_content);
        }

        /**
         * Hides the list wrapper and shows the empty-state view; hideNonePage below does the
         * reverse.
         */
        private void showNonePage(View content, View no_content) {
            content.setVisibility(View.GONE);
            no_content.setVisibility(View.VISIBLE);
        }

        private void hideNonePage(View content, View no_content) {
            content.setVisibility(View.VISIBLE);
            no_content.setVisibility(View.GONE);
        }


        @Override
        @OnClick(R.id.btn_back)
        public void onBackClicked(View btn) {
            super.onBackClicked(btn);
        }

        @Override
        public void onLoad() {
            // The widget calls this when the user scrolls to the end; the request may be skipped
            // by the guard in startGet.
            startGet(Rpc.RequestMode.LoadMore);
        }

        @Override
        public void onRefresh() {
            // A pull gesture reloads the list, and the old rows are cleared once the response
            // succeeds.
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * Any coupon change, including the one posted by a row tap above, reloads the list with a
         * Refresh.
         */
        public void onEventMainThread(Event.CouponChangedEvent event) {
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * A location change also triggers a full Refresh of the list.
         */
        public void onEventMainThread(Event.LocationChangedEvent event) {
            startGet(Rpc.RequestMode.Refresh);
        }

        /**
         * Binds a Coupon into a list row. Unlike the pop-up cell, it sets a background based on
         * cp.use, shows the server's state_text on the button, and has a delete button whose
         * listener the adapter sets.
         */
        public class CouponCellHolder {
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

            @ViewInject(R.id.buttonDelete) TextView buttonDelete;

            /**
             * Annotated views are found under the row view v; the adapter builds one holder per
             * inflated row and keeps it in the row's tag.
             */
            public CouponCellHolder(View v) {
                ViewUtils.inject(this, v);
            }

            public void setView(Coupon cp) {
                setHoleBackground(cp);

                setPrice(cp);
                setTime(cp);
                setButton(cp);
            }

            private void setHoleBackground(Coupon cp) {
                // A use value of exactly 1 picks the coupon_red background; any other value picks
                // coupon_huise.
                if (cp.use == 1)
                    ll_coupon_center_cell_back.setBackgroundResource(R.mipmap.coupon_red);
                else
                    ll_coupon_center_cell_back.setBackgroundResource(R.mipmap.coupon_huise);
            }

            private void setButton(Coupon cp) {
                // The server's state_text is shown as it is; there is no coin-price or free text
                // here.
                tv_coupon_center_cell_cost.setText(cp.state_text);
            }

            private void setTime(Coupon cp) {
                StringBuilder sb = new StringBuilder();
                sb.append("有效期");
                sb.append(BkDateUtil.date2String(cp.start_time, "yyyy.MM.dd"));
                sb.append("-");
                sb.append(BkDateUtil.date2String(cp.end_time, "yyyy.MM.dd"));
                tv_coupon_cell_exp.setText(sb);
            }

            /**
             * Rows are recycled, so all three layouts are hidden first; otherwise a row that last
             * showed another type would keep that layout visible alongside the new one.
             */
            private void setPrice(Coupon cp) {
                ll_coupon_center_cell_data_1.setVisibility(View.GONE);
                ll_coupon_center_cell_data_2.setVisibility(View.GONE);
                ll_coupon_center_cell_data_3.setVisibility(View.GONE);

                switch (cp.type) {
                    case "jinbi":
                        ll_coupon_center_cell_data_1.setVisibility(View.VISIBLE);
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
