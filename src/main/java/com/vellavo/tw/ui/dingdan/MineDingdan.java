/*
 * Shows the signed-in user's order list in a full-screen activity that holds one fragment. The
 * fragment fetches pages of orders through MyProtocol into a shared list, using Refresh mode to
 * start over and LoadMore mode to append the next page. A BaseAdapter binds each order to a
 * recycled row through DingdanCellHolder, which picks a status badge, a price text and an optional
 * reason line. Order-change events replace the matching entry in the list in place, and tapping a
 * row or its action button opens the detail screen.
 */
package com.vellavo.tw.ui.dingdan;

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
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.HttpImageView;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.BkDateUtil;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

//我的订单
public class MineDingdan extends ActivityBase {
	/**
	 * Starts this screen from any Context with no extras, so the fragment loads everything itself.
	 */
	public static void show(Context cxt) {
		Intent intent = new Intent(cxt, MineDingdan.class);
		cxt.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentViewDefault();
		// On recreation the framework restores the fragment it saved, so a new one is set only on
		// a fresh start to avoid adding a second fragment.
		if (savedInstanceState == null) {
			this.setSingleFragment(new MineDingdanFragment());
		}
	}

	public static class MineDingdanFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener,
			RefreshLayoutT.OnLoadListener {

		@ViewInject(id = R.id.rllv_mine_dingdan_list)
		RefreshLayout_ListView rllv_mine_dingdan_list;

		@ViewInject(id = R.id.ll_none_data)
		View ll_none_data;

		@ViewInject(id = R.id.listView)
		ListView listView;

		@ViewInject(click = "onRightClicked", id = R.id.tv_right)
		View tv_right;
		@ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
		View backImage;

		/**
		 * The single list behind the adapter. Fetch callbacks fill it, the event handlers patch
		 * it, and each change is followed by notifyDataSetChanged.
		 */
		ArrayList<Order> mOrders = new ArrayList<Order>();
		BaseAdapter adapter;
		/**
		 * Holds the pager from the last successful response. It stays null until the first one
		 * arrives, and while it is null LoadMore sends no request.
		 */
		Rpc.Pager pager;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			super.onCreateView(inflater, container, savedInstanceState);
			this.setRootView(R.layout.mine_dingdan_fragment);
			// Injection has to follow setRootView because it looks the views up inside rootView;
			// before it, every injected field below is null.
			FinalActivity.initInjectedView(this, rootView);

			// Links the refresh layout to the list, so a pull-down calls onRefresh and reaching
			// the bottom calls onLoad.
			rllv_mine_dingdan_list.setListView(listView);
			rllv_mine_dingdan_list.setOnRefreshListener(this);
			rllv_mine_dingdan_list.setOnLoadListener(this);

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
				public View getView(int position, View view, ViewGroup parent) {
					// A holder is created only when a row is first inflated and is kept in its
					// tag; recycled rows skip the view lookups and are just rebound.
					if (view == null) {
						view = View.inflate(getActivity(), R.layout.mine_dingdan_cell, null);
						DingdanCellHolder holder = new DingdanCellHolder(view);
						view.setTag(holder);
					}
					DingdanCellHolder holder = (DingdanCellHolder) view.getTag();
					holder.setView(MineDingdanFragment.this.mOrders.get(position));

					return view;
				}

			};

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> aview, View view, int position, long id) {

					// The position indexes mOrders directly, since no header views are added to
					// this list.
					Order order = MineDingdanFragment.this.mOrders.get(position);
					MineDingdanDetail.show(getActivity(), order);
				}
			});

			// The first load uses Refresh so it starts from the first page and sets the pager.
			startGet(Rpc.RequestMode.Refresh);
		}

		private void startGet(final Rpc.RequestMode refresh) {
			// When there is no pager or no further page, LoadMore ends the loading state and
			// returns without a network call.
			if (refresh == Rpc.RequestMode.LoadMore) {
				if (pager == null || pager.hasMore() == false) {
					rllv_mine_dingdan_list.completeLoadAll();
					return;
				}
			}
			int index = this.computeRequestPageIndex(refresh, pager);
			this.showWaiting();
			MyProtocol.startGetOrderList(getActivity(), rpc, index, null, new MyProtocol.GetOrderListListener() {

				@Override
				public void onRpcResult(Rpc.RpcResult r, ArrayList<Order> orders, Rpc.Pager p) {

					// The waiting indicator and the refresh and load spinners are cleared on both
					// success and failure.
					hideWaiting();
					rllv_mine_dingdan_list.stopRefreshingLoading();
					if (r.isSucceed()) {
						// Runs before the pager is replaced, so it sees the new pager p but still
						// the rows shown before this response.
						updateNoContent(refresh, p, rllv_mine_dingdan_list, ll_none_data);

						MineDingdanFragment.this.pager = p;
						// Refresh replaces the rows and LoadMore appends them after the existing
						// ones.
						if (refresh == Rpc.RequestMode.Refresh) {
							mOrders.clear();
							adapter.notifyDataSetChanged();
						}
						mOrders.addAll(orders);
						adapter.notifyDataSetChanged();
					} else {
						showError(r);
					}
				}
			});
		}

		private void updateNoContent(Rpc.RequestMode refresh, Rpc.Pager p, View lv, View nodata) {
			// Shows the empty page for a Refresh with no pager, for any pager whose totalCount is
			// 0, or when there is no pager and no rows. For example, a LoadMore that returns p ==
			// null while 20 orders are shown keeps the list visible.
			if ((refresh == Rpc.RequestMode.Refresh && p == null) || (p != null && p.totalCount == 0) || (p == null && mOrders.size() == 0)) {
				showNonePage(lv, nodata);
			} else {
				hideNonePage(lv, nodata);
			}

		}
		
		  private void showNonePage(View lv, View nodata) {
		        lv.setVisibility(View.GONE);
		        nodata.setVisibility(View.VISIBLE);
		    }

		    private void hideNonePage(View lv, View nodata) {
		        lv.setVisibility(View.VISIBLE);
		        nodata.setVisibility(View.GONE);
		    }


		public void onRightClicked(View view) {

		}

		@Override
		public void onBackClicked(View view) {

			super.onBackClicked(view);
		}

		@Override
		public void onLoad() {

			this.startGet(Rpc.RequestMode.LoadMore);
		}

		@Override
		public void onRefresh() {

			this.startGet(Rpc.RequestMode.Refresh);
		}

		public class DingdanCellHolder {
			@ViewInject(id = R.id.tv_mine_dingdan_dingdanId)
			TextView tv_mine_dingdan_dingdanId;

			@ViewInject(id = R.id.iv_mine_dingdan_zt)
			ImageView iv_mine_dingdan_zt;

			@ViewInject(id = R.id.hiv_mine_dingdan_img)
			HttpImageView hiv_mine_dingdan_img;

			@ViewInject(id = R.id.tv_mine_dingdan_name)
			TextView tv_mine_dingdan_named;

			@ViewInject(id = R.id.tv_mine_dingdan_time)
			TextView tv_mine_dingdan_time;

			@ViewInject(id = R.id.tv_mine_dingdan_detail)
			TextView tv_mine_dingdan_detail;

			@ViewInject(id = R.id.ll_mine_dingdan_detail)
			View ll_mine_dingdan_detail;

			@ViewInject(id = R.id.tv_mine_dingdan_money)
			TextView tv_mine_dingdan_money;

			@ViewInject(id = R.id.tll_mine_dingdan_money)
			View tll_mine_dingdan_money;

			@ViewInject(id = R.id.tv_mine_dingdan_money_dianping, click = "onDianpingClicked")
			TextView tv_mine_dingdan_money_dianping;

			Order order;
			/**
			 * getResourceId rewrites this on every bind, so its value always belongs to the order
			 * currently bound.
			 */
			boolean showReason = false;

			public DingdanCellHolder(View view) {
				super();
				FinalActivity.initInjectedView(this, view);

			}

			public void setView(final Order order) {
				this.order = order;

				tv_mine_dingdan_dingdanId.setText(order.order_id);

				// This call must come before the showReason check further down, because it sets
				// that flag for this order.
				int resid = getResourceId(order);
				if (resid != 0) {
					iv_mine_dingdan_zt.setVisibility(View.VISIBLE);
					iv_mine_dingdan_zt.setImageResource(resid);
				} else {
					iv_mine_dingdan_zt.setVisibility(View.INVISIBLE);
				}

				// The URL is cleared first so a recycled row does not keep the previous order's
				// image when this order has none.
				hiv_mine_dingdan_img.setUrl(null);
				if (order != null && order.img != null) {
					hiv_mine_dingdan_img.setUrl(order.img.s());
				}
				tv_mine_dingdan_money.setText(getPriceStr(order.total_money, order.total_coin));
				// A pay_opt of 1 labels the button to pay; any other value labels it as order
				// details.
				if (order.pay_opt == 1) {
					tv_mine_dingdan_money_dianping.setText("去支付");
				} else {
					tv_mine_dingdan_money_dianping.setText("订单详情");
				}

				tv_mine_dingdan_named.setText(order.title);
				tv_mine_dingdan_time.setText(BkDateUtil.date2String(order.use_date));

				if (showReason) {
					ll_mine_dingdan_detail.setVisibility(View.VISIBLE);
					tv_mine_dingdan_detail.setText(order.reason);
				} else {
					ll_mine_dingdan_detail.setVisibility(View.GONE);
				}

			}

			/**
			 * Builds a price from cash and coins and leaves out any part that is not positive. For
			 * example, money 12.5 and coin 3 gives the formatted cash after "¥", then "+3币"; money
			 * 0 and coin 5 gives "5币"; when both are zero or negative it returns the fixed
			 * "¥0+0币".
			 */
			private String getPriceStr(double money, int coin) {

				StringBuilder strb = new StringBuilder("");
				if (money > 0) {
					strb.append("¥" + TwUtil.formatMoney(money));
				}

				if (money > 0 && coin > 0) {
					strb.append("+");
				}

				if (coin > 0) {
					strb.append(coin + "币");
				}

				if (money <= 0 && coin <= 0) {
					return "¥0+0币";
				}
				return strb.toString();
			}

			// Maps the order status to its badge icon; unknown statuses get 0 and hide the reason
			private int getResourceId(final Order order) {
				int resid = 0;
				// The flag is reset before the switch so a row bound to an earlier order cannot
				// carry its true value over.
				showReason = false;
				switch (order.status) {
				case "state_cancel":// 已取消
					resid = R.mipmap.state_quxiao;
					showReason = false;
					break;
				case "state_create":
					resid = R.mipmap.state_daiqueren;
					showReason = false;
					break;
				// Only state_fail and state_decline set showReason to true, so only these statuses
				// show order.reason.
				case "state_fail":// 报名失败
					resid = R.mipmap.state_baomingshibai;
					showReason = true;
					break;
				case "state_apply":
					resid = R.mipmap.state_chenggong;
					showReason = false;
					break;
				case "state_confirm":
					resid = R.mipmap.state_daizhifu;
					showReason = false;
					break;
				case "state_paying":
					resid = R.mipmap.state_daizhifu;
					showReason = false;
					break;
				case "state_paid":
					resid = R.mipmap.state_yijingfu;
					showReason = false;
					break;
				case "state_refunding":// 退款中
					resid = R.mipmap.state_tuikuan_1;
					showReason = false;
					break;
				case "state_decline":// 退款失败
					resid = R.mipmap.state_tuikuanshibai;
					showReason = true;
					break;
				case "state_approve":
					resid = R.mipmap.state_approve;
					showReason = false;
					break;
				case "state_refused":
					resid = R.mipmap.state_yijieshu;
					showReason = false;
					break;
				case "state_refunded":// 退款成功，已结束
					resid = R.mipmap.state_yijieshu;
					showReason = false;
					break;
				case "state_finish":
					resid = R.mipmap.state_finish;
					showReason = false;
					break;
				case "state_refundexe":
					resid = R.mipmap.state_approve;
					showReason = false;
					break;
				}

				return resid;
			}

			/**
			 * A pay_opt of 0 opens the plain detail screen, and any other value passes true as the
			 * extra argument.
			 */
			public void onDianpingClicked(View view) {
				if (order.pay_opt == 0) {
					MineDingdanDetail.show(getActivity(), order);
				} else {
					MineDingdanDetail.show(getActivity(), order, true);
				}
			}
		}

		/**
		 * Replaces the first order whose trimmed order_id matches the event's order with the
		 * event's copy, then redraws. Null list entries are skipped, and the handler does nothing
		 * if the event carries no order.
		 */
		public void onEventMainThread(Event.DingdanChangedEvent event) {
			Order thi = event.thisOrder;
			if (mOrders == null)
				return;
			if (thi == null)
				return;
			for (int i = 0; i < mOrders.size(); i++) {
				Order o = mOrders.get(i);
				if (o == null)
					continue;
				// Trimming both ids lets ids that differ only in surrounding whitespace still
				// match.
				if (o.order_id.trim().equals(thi.order_id.trim())) {
					mOrders.set(i, thi);
					adapter.notifyDataSetChanged();
					break;
				}
			}

		}

		/**
		 * Applies the same in-place replacement for DingdanEvent, so both event types refresh one
		 * row from the order they carry.
		 */
		public void onEventMainThread(Event.DingdanEvent event) {
			Order thi = event.thisOrder;
			if (mOrders == null)
				return;
			if (thi == null)
				return;
			for (int i = 0; i < mOrders.size(); i++) {
				Order o = mOrders.get(i);
				if (o == null)
					continue;
				if (o.order_id.trim().equals(thi.order_id.trim())) {
					mOrders.set(i, thi);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
