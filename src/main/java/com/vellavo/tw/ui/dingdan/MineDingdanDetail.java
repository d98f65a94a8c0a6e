/*
 * Shows a single order's details. The activity hosts one fragment, which reads order_id and an
 * optional "flag" from the launching Intent, fetches the order and draws it in a ListView: a
 * header with the id, status and payment countdown, one row per item, and a footer with activity,
 * money, address and refund/cancel controls. startGet is the central refresh: it stores the
 * fetched order and calls initView, which rebinds the header, footer and rows. Creation, timer
 * expiry and DingdanChangedEvent all call startGet. Cancel and refund go through a confirmation
 * dialog and an RPC. Payment goes through a popup that hands a server-built request to WeChat.
 */
package com.vellavo.tw.ui.dingdan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.model.Item;
import com.vellavo.tw.model.Order;
import com.vellavo.tw.model.Shop;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.map.MapUserActivity;
import com.vellavo.tw.util.TwUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import myutil.util.BkDateUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class MineDingdanDetail extends ActivityBase {
	/**
	 * showPay is stored as the "flag" extra, so the fragment opens the payment popup after the
	 * order loads if its pay_opt is 1. A null order starts the screen without an order_id.
	 */
	public static void show(Context ctx, Order order, boolean showPay) {
		Intent itt = new Intent(ctx, MineDingdanDetail.class);
		itt.putExtra("flag", showPay);
		if(order != null)itt.putExtra("order_id", order.order_id);
		ctx.startActivity(itt) ;
	}
	/**
	 * No "flag" extra is put, so the fragment reads false and never opens the popup on its own.
	 */
	public static void show(Context ctx, Order order) {
		Intent itt = new Intent(ctx, MineDingdanDetail.class);
		if(order != null)itt.putExtra("order_id", order.order_id);
		ctx.startActivity(itt) ;
	}
	public static void show(Context ctx, String order_id) {
		Intent itt = new Intent(ctx, MineDingdanDetail.class);
		// A null id is left out of the Intent, so getStringExtra in the fragment returns null and
		// the fetch is made with a null id.
		if(order_id != null)itt.putExtra("order_id", order_id);
		ctx.startActivity(itt) ;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		setContentViewDefault();
		// The fragment is added only on first creation, because after recreation from saved state
		// the framework restores the fragments it already had.
		if(savedInstanceState == null) 
			setSingleFragment( new MineDingdanDetailFragment()) ;
	}
	
	public static class MineDingdanDetailFragment extends FragmentBase{
		@ViewInject(id = R.id.listView)
		ListView listView;
		
		/**
		 * The adapter's count comes from order.items, so the list is empty until the first
		 * successful fetch sets order.
		 */
		public BaseAdapter adapter;
		/**
		 * The header and footer are inflated once and kept. getHeadView and getFooter build a
		 * fresh holder on every call and rebind it to the current order.
		 */
		View header;
		View footer;
		public ArrayList<Item> items = new ArrayList<Item>();
		public Order order;
		public String order_id;
		public class HeaderHolder{
			@ViewInject(id = R.id.tv_mine_dingdan_wait_left)
			TextView tv_mine_dingdan_wait_left;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_id)
			TextView tv_id;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_zt)
			TextView tv_zt;
			@ViewInject(id = R.id.ll_mine_dingdan_wait_left)
			View ll_mine_dingdan_wait_left;
			public HeaderHolder(View view) {
				FinalActivity.initInjectedView(this, view);
			}
			/**
			 * A pay_opt above zero shows the countdown, with pay_expire used as milliseconds left.
			 * The old timer is cancelled first so that two timers never write to the same
			 * TextView. pay_opt 2 shows the countdown here, while initView shows the action bar
			 * only for pay_opt 1.
			 */
			private void setHeader(Order order){
				tv_id.setText(order.order_id);
				tv_zt.setText(order.msg);
				
				if(order.pay_opt > 0){
					ll_mine_dingdan_wait_left.setVisibility(View.VISIBLE);
					if(timer != null)timer.cancel();
					timer =new MyTimer(order.pay_expire, 1000, tv_mine_dingdan_wait_left);
					timer.start();
				}else{
					ll_mine_dingdan_wait_left.setVisibility(View.GONE);
				}
			}
		}
		/**
		 * Binding is skipped while order is null, so the first call from setAdapter attaches an
		 * empty footer that initView fills in later.
		 */
		private View getFooter(){
			if(footer == null)footer = View.inflate(getActivity(), R.layout.mine_dingdan_detail_fragment_footer, null);
			FooterHolder holder = new FooterHolder(footer);
			if(order != null)holder.setView(order);
			return footer;
		}
		private View getHeadView(){
			if(header == null)header = View.inflate(getActivity(), R.layout.mine_dingdan_detail_fragment_header, null);
			HeaderHolder holder = new HeaderHolder(header);
			if(order != null)holder.setHeader(order);
			return header;
		}
		@ViewInject(id=R.id.ll_mine_dingdan_wait_huodong)
		LinearLayout ll_mine_dingdan_wait_huodong;
		@ViewInject(click="onCancelClicked" ,id=R.id.tv_mine_dingdan_wait_huodong_cancle)
		TextView tv_mine_dingdan_wait_huodong_cancle;
		@ViewInject(click="onFukuanClicked" , id=R.id.tv_mine_dingdan_wait_huodong_fukuan)
		TextView tv_mine_dingdan_wait_huodong_fukuan;
		@ViewInject(click="onMoreClicked" ,id=R.id.tv_mine_dingdan_wait_huodong_more)
		View tv_mine_dingdan_wait_huodong_more;
		/**
		 * When true, the payment popup opens after a fetch that returns pay_opt 1. onCreateView
		 * sets it from the Intent.
		 */
		public boolean flag = false;
		/**
		 * Keeps a wall-clock end time next to the CountDownTimer so that onResume can start a new
		 * timer for just the time left after pause or stop cancelled this one.
		 */
		class MyTimer extends CountDownTimer{
			TextView tv_mine_dingdan_wait_left;
			long endAt;
			boolean finished = false;
			public MyTimer(long millisInFuture, long countDownInterval,TextView tv_mine_dingdan_wait_left) {
				super(millisInFuture, countDownInterval);
				this.tv_mine_dingdan_wait_left = tv_mine_dingdan_wait_left;
				// For example, a timer made at 1,000,000 ms with 60,000 ms gets endAt 1,060,000.
				this.endAt = System.currentTimeMillis() + millisInFuture;
			}

			@Override
			public void onTick(long millisUntilFinished) {
				tv_mine_dingdan_wait_left.setEnabled(true);
				tv_mine_dingdan_wait_left.setText(BkDateUtil.time2hms(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				// The finished mark stops onResume from restarting a countdown that has already
				// run out.
				finished = true;
				tv_mine_dingdan_wait_left.setText("已失效");
				tv_mine_dingdan_wait_left.setEnabled(false);
				// When payment time runs out, any open payment popup is closed and the order is
				// fetched again so the screen shows the new state.
				if(pop != null){
					pop.dismiss();
				}
				startGet(Rpc.RequestMode.Refresh);
			}
			
		}
		private MyTimer timer = null;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.mine_dingdan_detail_fragment);
			FinalActivity.initInjectedView(this, rootView);
			// On the first view creation the flag comes from the Intent. If it is already true
			// when the view is built again on the same instance, it is reset, so the popup is not
			// opened a second time.
			if(!flag){
				flag = getActivity().getIntent().getBooleanExtra("flag", false);
			}else{
				flag = false;
			}
			order_id = getActivity().getIntent().getStringExtra("order_id");
			// setAdapter must run before init: the fetch callback calls initView, which rebinds
			// views and notifies the adapter that setAdapter creates.
			setAdapter();
			init();
			return rootView;
		}
		
		private void init() {
			startGet(Rpc.RequestMode.Refresh);
		}

		@ViewInject(click="onBackClicked" , id=R.id.navbarLeftImageView)
		View backImage;
		@ViewInject(click="onRightClicked" , id = R.id.tv_right)
		View tv_right;
		private void setAdapter() {
			adapter = new BaseAdapter(){
				@Override
				public int getCount() {
					// getItem returns null and getItemId returns 0, so rows are bound by position
					// alone through getView.
					return order == null ? 0 : order.items.size() ;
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
				public View getView(final int position, View convertView, ViewGroup parent) {
					// A new row is inflated on every call and convertView is not reused.
					View view = View.inflate(getActivity(), R.layout.mine_dingdan_queren_cell, null);
					new DetailCellHolder(view).setView(order, position);
					return view;
				}
			};
			// ListView wraps the adapter with the header and footer, so the position passed to
			// getView counts only item rows and indexes order.items directly.
			listView.addHeaderView(getHeadView());
			listView.setAdapter(adapter);
			listView.addFooterView(getFooter());
		}

		@Override
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}
		
		/**
		 * Shows the waiting indicator and requests the order by order_id. If the request succeeds
		 * but returns a null order, the current view is left as it was. On success with an order,
		 * the order is stored, the view is rebuilt and a DingdanEvent is posted.
		 */
		private void startGet(Rpc.RequestMode requestMode) {
			showWaiting();
			MyProtocol.startGetOrder(getActivity(), rpc, order_id, null, new MyProtocol.GetOrderListener() {
				public void onRpcResult(final Rpc.RpcResult result, Order order) {
					hideWaiting();
					if (result.isSucceed()) {
						if (order == null)
							return;
						MineDingdanDetailFragment.this.order = order;
						initView();
						EventBus.getDefault().post(new Event.DingdanEvent(MineDingdanDetailFragment.this.order));
					} else {
						showError(result);
					}
				}
			});
		}
		/**
		 * The return values of getFooter and getHeadView are ignored. They are called only to
		 * rebind the views already attached to the list.
		 */
		private void initView(){
			getFooter();
			getHeadView();
			if(adapter != null)adapter.notifyDataSetChanged();
			if(flag && order.pay_opt == 1)showPop(tv_mine_dingdan_wait_huodong_fukuan, order);
			// The fragment-level action bar appears only for pay_opt 1, and its "more" link is
			// hidden there. Other values hide the whole bar.
			if(order.pay_opt == 1){
				ll_mine_dingdan_wait_huodong.setVisibility(View.VISIBLE);
				tv_mine_dingdan_wait_huodong_more.setVisibility(View.GONE);
			}else{
				ll_mine_dingdan_wait_huodong.setVisibility(View.GONE);
			}
		}

		public class DetailCellHolder{
			@ViewInject(id = R.id.tv_mine_dingdan_queren_name)
			TextView tv_mine_dingdan_queren_name ;
			@ViewInject(id = R.id.tv_mine_dingdan_queren_detail)
			TextView tv_mine_dingdan_queren_detail ;
			@ViewInject(id = R.id.tv_rmb)
			TextView tv_rmb;
			@ViewInject(id = R.id.tv_twb)
			TextView tv_twb;
			@ViewInject(id = R.id.tv_number)
			TextView tv_number;
			public DetailCellHolder(View view) {
				FinalActivity.initInjectedView(this, view);
			}
			/**
			 * The row at position takes its item from order.items. It shows the money price
			 * formatted with the ¥%.2f pattern, the coin price and the count.
			 */
			public void setView(Order order , int position) {
				Item item = order.items.get(position);
				tv_mine_dingdan_queren_name.setText(item.title);
				tv_mine_dingdan_queren_detail.setText(item.desc);
				tv_rmb.setText(TwUtil.formatMoney(item.money_price, "¥%.2f"));
				tv_twb.setText(item.coin_price+"币");
				tv_number.setText("X " +item.count);
				
			}
		}
		/**
		 * Binds views inside the footer only. tv_rmb and tv_twb share ids with the row layout but
		 * are looked up in the footer view.
		 */
		public class FooterHolder{
			@ViewInject(id = R.id.ll_mine_dingdan_wait_huodong_lianxi)
			View ll_mine_dingdan_wait_huodong_lianxi;
			@ViewInject(id = R.id.ll_mine_dingdan_wait_huodong_site_img)
			View ll_mine_dingdan_wait_huodong_site_img;
			@ViewInject(id=R.id.ll_mine_dingdan_remark)
			View ll_mine_dingdan_remark;
			@ViewInject(id=R.id.tv_mine_dingdan_wait_huodong_name)
			TextView tv_mine_dingdan_wait_huodong_name;
			@ViewInject(id=R.id.tv_mine_dingdan_wait_huodong_time)
			TextView tv_mine_dingdan_wait_huodong_time;
			@ViewInject(id=R.id.tv_mine_dingdan_wait_huodong_site)
			TextView tv_mine_dingdan_wait_huodong_site;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_lianxi)
			TextView tv_mine_dingdan_wait_huodong_lianxi;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_phone)
			TextView tv_mine_dingdan_wait_huodong_phone;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_detail)
			TextView tv_mine_dingdan_wait_huodong_detail;
			@ViewInject(id = R.id.iv_mine_dingdan_wait_huodong_site_img)
			View iv_mine_dingdan_wait_huodong_site_img;
			//邮费、
			@ViewInject(id=R.id.ll_post_cost)
			View ll_post_cost ;
			@ViewInject(id = R.id.tv_rmb)
			TextView tv_rmb ;
			@ViewInject(id = R.id.tv_twb)
			TextView tv_twb ;
			@ViewInject(id = R.id.tv_cost)
			TextView tv_postcost ;
			@ViewInject(id = R.id.tv_num)
			TextView tv_num ;
			@ViewInject(id = R.id.total_coin)
			TextView total_coin ;
			@ViewInject(id = R.id.total_money)
			TextView total_money ;
			@ViewInject(id = R.id.ll_mine_dingdan_zhifu)
			View ll_mine_dingdan_zhifu ;
			// 收货地址
			@ViewInject(id = R.id.ll_address)
			View ll_address ;
			@ViewInject(id = R.id.tv_name)
			TextView tv_name;
			@ViewInject(id = R.id.tv_phone)
			TextView tv_phone ;
			@ViewInject(id = R.id.tv_address)
			TextView tv_address ;
			@ViewInject(id = R.id.tv_remark)
			TextView tv_remark ;
			
			//拒绝原因
			@ViewInject(id=R.id.ll_refuse)
			View ll_refuse ;
			@ViewInject(id=R.id.tv_refused_reason)
			TextView tv_refused_reason ;
			//活动失效
			@ViewInject(click="onMoreClicked", id=R.id.ll_lost)
			View ll_lost ;

			@ViewInject(id = R.id.tv_lost_more)
			TextView tv_lost_more ;
			
			@ViewInject(id = R.id.tv_lost_reason)
			TextView tv_lost_reason ;
			
			@ViewInject(id = R.id.cjsm_ll)
			View cjsm_ll;
			@ViewInject(id = R.id.webViewcjsm)
			WebView webViewcjsm;
			@ViewInject(id = R.id.quxiao_ll)
			View quxiao_ll ;
			@ViewInject(id = R.id.tv_refund)
			TextView tv_refund;
			@ViewInject(id = R.id.webViewquxiao)
			WebView webViewquxiao;
			
			TwWebClient webClient = new TwWebClient();
			
			public FooterHolder(View view) {
				FinalActivity.initInjectedView(this, view);
			}

			public void setView(Order order) {
				// The first item's activity feeds every activity section of the footer, so the
				// order must have at least one item.
				final Huodong mhuodong = order.items.get(0).huodong ;
				setHuodong(order, mhuodong);
				setMoney(order);	
				
				if (order!= null && order.show_reason==1) {
					ll_refuse.setVisibility(View.VISIBLE);
					tv_refused_reason.setText(order.reason);
				} else {
					ll_refuse.setVisibility(View.GONE);
				}
				// Precedence: a pay or refund option wins first. Then a status of state_cancel or
				// state_refused picks its view, and every other case gets the pay view. The status
				// checks require a non-null status when neither option is 1.
				if (order.pay_opt == 1 || order.refund_opt == 1) {
					setPayView(order, mhuodong);
				} else if (order.status.equals("state_cancel")) {
					setCancelView(order, mhuodong);
				} else if (order.status.equals("state_refused")) {
					setRefusedView(order, mhuodong);
				} else {
					setPayView(order, mhuodong);
				}
				// state_fail is applied on top of whichever branch ran above, and shows the "more"
				// link again.
				if (order.status.equals("state_fail")) {
					setFail(order, mhuodong);
				}
				if (StringUtil.isEmpty(order.remark)) {
					ll_mine_dingdan_remark.setVisibility(View.GONE);
				} else {
					ll_mine_dingdan_remark.setVisibility(View.VISIBLE);
					tv_remark.setText(order.remark);
				}
				// The declaration text is HTML and is loaded with a null base URL. Its section is
				// hidden when the text is empty.
				if (StringUtil.isEmpty(mhuodong.declare)) {
					cjsm_ll.setVisibility(View.GONE);
				} else {
					webViewcjsm.loadDataWithBaseURL(null, mhuodong.declare,
							"text/html", "UTF-8", null);
					cjsm_ll.setVisibility(View.VISIBLE);
				}
				setQuxiao(order, mhuodong);
			}
				/**
				 * Runs after the status branch, so its rules for tv_refund decide the final
				 * result. The payment and cancellation sections are always shown, and the refund
				 * HTML is loaded only when the activity has it.
				 */
				private void setQuxiao(Order order,
						Huodong mhuodong) {
					ll_mine_dingdan_zhifu.setVisibility(View.VISIBLE);
					quxiao_ll.setVisibility(View.VISIBLE);
					webViewquxiao.setWebViewClient(webClient);
					if(mhuodong!=null&&mhuodong.refund!=null){
						webViewquxiao.loadDataWithBaseURL(null, mhuodong.refund, "text/html", "UTF-8",null);
					}

					// refund_opt 1 turns tv_refund into a refund button with a confirmation
					// dialog. With only cancel_opt, or with neither option, the button ends up
					// hidden unless the status check below shows it again.
					if(order.refund_opt==1||order.cancel_opt==1){
						if (order.refund_opt == 1) {
							tv_refund.setVisibility(View.VISIBLE);
							tv_refund.setText("申请退款");
							tv_refund.setOnClickListener(refundListener());
						} 
						else {
							tv_refund.setVisibility(View.VISIBLE);
							tv_refund.setVisibility(View.GONE);
						} 
					}else{
						tv_refund.setVisibility(View.GONE);
					}
					if(order.status!=null){
						
						// For state_create or state_apply the button is shown again, keeping
						// whatever text and listener were set last: the refund action if
						// refund_opt is 1, otherwise the cancel action from setPayView. The status
						// is trimmed first, so surrounding spaces don't change the match.
						if (order.status.trim().equals("state_create")||order.status.trim().equals("state_apply")) {
							tv_refund.setVisibility(View.VISIBLE);
						}
					}
				}
				private void setFail(Order order, Huodong mhuodong) {
					tv_mine_dingdan_wait_huodong_more.setVisibility(View.VISIBLE);
				}
				/**
				 * Totals are always shown. With a delivery address, the goods amount is the total
				 * minus postage: for example, total_money 58 and postage 8 give 50. Without an
				 * address, the postage and address blocks are hidden.
				 */
				private void setMoney(Order order) {
			
					total_coin.setText(order.total_coin+"童玩儿币");
					
					total_money.setText(TwUtil.formatMoney(order.total_money , "¥%.2f"));
					
					if (order.address != null) {
						ll_post_cost.setVisibility(View.VISIBLE);
						tv_rmb.setText("¥"+TwUtil.formatMoney(order.total_money - order.postage));
						
						tv_twb.setText(order.total_coin+"童玩儿币");
						tv_postcost.setText("¥"+TwUtil.formatMoney(order.postage));
						tv_num.setText(order.parcel_count + "个快件");
						ll_address.setVisibility(View.VISIBLE);
						tv_name.setText(order.address.truename);
						tv_phone.setText(order.address.phone);
						tv_address.setText(order.address.address_text);
					} else {
						ll_post_cost.setVisibility(View.GONE);
						ll_address.setVisibility(View.GONE);
					}
				}
				/**
				 * A cancelled order shows the expired block, whose click goes to onMoreClicked,
				 * and hides both the "more" link and the fragment-level action bar.
				 */
				private void setCancelView(Order order, Huodong mhuodong) {
					ll_lost.setVisibility(View.VISIBLE);
					tv_mine_dingdan_wait_huodong_more.setVisibility(View.GONE);
					ll_mine_dingdan_wait_huodong.setVisibility(View.GONE);
				}
				private void setRefusedView(Order order, Huodong mhuodong) {
					ll_lost.setVisibility(View.GONE);
					tv_mine_dingdan_wait_huodong_more.setVisibility(View.VISIBLE); 
					ll_mine_dingdan_wait_huodong.setVisibility(View.GONE);
				}
				/**
				 * For the state_apply and state_create statuses, tv_refund becomes a "cancel
				 * order" button that opens the same confirmation as the action bar's cancel.
				 */
				private void setPayView(Order order, Huodong mhuodong) {
					tv_mine_dingdan_wait_huodong_more.setVisibility(View.GONE); 
					ll_lost.setVisibility(View.GONE);
					webViewcjsm.setWebViewClient(webClient);
					
					if(order.status!=null){
						
						if (order.status.trim().equals("state_apply")) {
							tv_refund.setVisibility(View.VISIBLE);
							tv_refund.setText("取消订单");
							tv_refund.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									onCancelClicked(v, "");
									
								}
							});
						}
						
						order.status.trim().equals("state_fail");
						
						if (order.status.trim().equals("state_create")) {
							tv_refund.setVisibility(View.VISIBLE);
							tv_refund.setText("取消订单");
							tv_refund.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onCancelClicked(v, "");
								}
							});
						} 
					}
				}
				/**
				 * Tapping opens a confirmation dialog. Only the positive button sends the refund;
				 * the negative button does nothing beyond closing the dialog.
				 */
				private View.OnClickListener refundListener() {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(getActivity())
									.setMessage("您确定要申请退款吗？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													refundOrder();
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
												}
											}).show();
						}
						// On success, the server's order and id replace the stored ones. Only the
						// item list is notified here; the DingdanChangedEvent it posts reaches
						// onEventMainThread, which fetches again and rebinds everything.
						private void refundOrder() {
							showWaiting();
							MyProtocol.startRefundOrder(getActivity(), rpc, order_id, null,
									new MyProtocol.OrderAddRpcResultListener() {
										@Override
										public void onRpcResult(Rpc.RpcResult result, Order order) {
											hideWaiting();
											if (result.isSucceed()) {
												MineDingdanDetailFragment.this.order = order;
												MineDingdanDetailFragment.this.order_id = order.order_id;
												adapter.notifyDataSetChanged();
												EventBus.getDefault().post(new Event.DingdanChangedEvent(order));
												showToast("已申请退款");
											} else {
												showError(result);
											}
										}
									});
						}
					};
				}
				private void setHuodong(Order order,final Huodong mhuodong) {
					tv_mine_dingdan_wait_huodong_name.setText(order.title);
					tv_mine_dingdan_wait_huodong_time.setText(BkDateUtil.date2String(order.getTime(), "yyyy-MM-dd"));
					tv_mine_dingdan_wait_huodong_site.setText(mhuodong.address);
						//判断有无经纬度 显示图标
				if (mhuodong.lat != 0 && mhuodong.lng != 0) {
					ll_mine_dingdan_wait_huodong_site_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A display address equal to the multiple-address marker makes the tap
							// do nothing, since there is no single shop to put on the map.
							if ("多个地址".equals(mhuodong.getDisplayAddress())) {
								return;
							}
							Shop shop = mhuodong.getShop();
							MapUserActivity.show(getActivity(), shop);
						}
					});
					iv_mine_dingdan_wait_huodong_site_img.setVisibility(View.VISIBLE);
				} else {
					iv_mine_dingdan_wait_huodong_site_img.setVisibility(View.GONE);
				}
				
				if (StringUtil.isEmpty(mhuodong.getDisplayAddress())) {
					ll_mine_dingdan_wait_huodong_site_img.setVisibility(View.GONE);;
				} else {
					ll_mine_dingdan_wait_huodong_site_img.setVisibility(View.VISIBLE);;
				}
					
					//判断是否有联系人
					if (StringUtil.isEmpty(mhuodong.contact)) {
						ll_mine_dingdan_wait_huodong_lianxi.setVisibility(View.GONE);;
					} else {

						tv_mine_dingdan_wait_huodong_lianxi.setText(mhuodong.contact);
						ll_mine_dingdan_wait_huodong_lianxi.setVisibility(View.VISIBLE);;
							
					}
					tv_mine_dingdan_wait_huodong_phone.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_DIAL only fills in the dialer with the activity's phone
								// number and does not place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mhuodong.phone));
								getActivity().startActivity(intent);
							}
					});
					tv_mine_dingdan_wait_huodong_detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mhuodong.gotoDetail(getActivity(), "orderdetail") ;
						}
					});
				}
			/**
			 * ll_lost's injected click handler is looked up on this holder, so the holder passes
			 * the click on to the fragment's method of the same name.
			 */
			public void onMoreClicked(View v) {
				MineDingdanDetailFragment.this.onMoreClicked(v);
			}
		} ;

		/**
		 * Starts a new timer for the time left until endAt. For example, with endAt 1,060,000 and
		 * a resume at 1,045,000 the new timer runs 15,000 ms. Math.max clamps a deadline that has
		 * already passed to zero, so the timer finishes at once and fetches the order again.
		 */
		@Override
		public void onResume() {
			super.onResume();
			if(timer != null && !timer.finished){
				timer.cancel();
				long left = Math.max(timer.endAt - System.currentTimeMillis(), 0);
				timer = new MyTimer(left, 1000, timer.tv_mine_dingdan_wait_left);
				timer.start();
			}
		}
		@Override
		public void onPause() {
			// Cancelling does not set finished, so onResume will start the countdown again from
			// endAt.
			if(timer != null)timer.cancel();
			super.onPause();
		}
		@Override
		public void onStop() {
			if(timer != null)timer.cancel();
			super.onStop();
		}
		public void onCancelClicked(View view) {
			onCancelClicked(view, "");
		}
		/**
		 * Shows a confirmation dialog. Only the positive button calls cancelOrder.
		 */
		public void onCancelClicked(View view , String reason) {
			new AlertDialog.Builder(getActivity())
			.setMessage("您确定要取消订单吗？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							cancelOrder();
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).show();
		}
		/**
		 * Same flow as the refund: the server's order replaces the stored one and
		 * DingdanChangedEvent is posted, which leads to a full refresh through onEventMainThread.
		 */
		private void cancelOrder() {
			showWaiting();
			MyProtocol.startCancleOrder(getActivity(), rpc, order_id, null,
					new MyProtocol.OrderAddRpcResultListener() {
						@Override
						public void onRpcResult(Rpc.RpcResult result, Order order) {
							hideWaiting();
							if (result.isSucceed()) {
								MineDingdanDetailFragment.this.order = order;
								MineDingdanDetailFragment.this.order_id = order.order_id;
								adapter.notifyDataSetChanged();
								EventBus.getDefault().post(new Event.DingdanChangedEvent(order));
							} else {
								showError(result);
							}
						}
					});
		}
		public void onFukuanClicked(View view){
			showPop(view , order);
		}
		/**
		 * Posts the check-changed event and then opens the main screen.
		 */
		public void onMoreClicked(View view) {
			EventBus.getDefault().post(Event.CheckChangedEvent.fun);
			MainActivity.show(getActivity());
		}
		
		public static final int REQUEST_CODE_PAYMENT = 1234;
		PopupWindow pop = null;
		/**
		 * Each call inflates a new full-screen popup and stores it in pop, which timer expiry and
		 * payment later close. Setting a background drawable together with setOutsideTouchable
		 * lets a touch outside the popup close it.
		 */
		private void showPop(View home, Order order){
			View payView = View.inflate(getActivity(), R.layout.mine_dingdan_queren_pop, null);
			pop = new PopupWindow(payView , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
					
			payView.findViewById(R.id.wxpay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					start_wxpay();
				}
			});
			payView.findViewById(R.id.alipay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			payView.findViewById(R.id.out).setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// The "out" view closes the popup without starting a payment.
					pop.dismiss();
				}
			});
			Point size = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(size);
			pop.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
			pop.setOutsideTouchable(true);
			pop.showAtLocation(home, Gravity.NO_GRAVITY, 0, 0);
		}
		
		/**
		 * Asks the server for WeChat payment parameters for this order. The app id is registered,
		 * and a PayReq is filled from the returned map's keys and sent to WeChat, with the order
		 * id carried in extData. The popup is then closed and the activity finishes.
		 */
		void start_wxpay(){
			MyProtocol.startPayV2(getActivity(), rpc, order.order_id, "wx", null, new MyProtocol.StartPayV2RpcResultListener() {
				@Override
				public void onRpcResult(Rpc.RpcResult result, Map<String, String> webPayInfo) {
					if (result.isSucceed()) {
						IWXAPI api = WXAPIFactory.createWXAPI(
								getActivity(), webPayInfo.get("appid"));
						api.registerApp(webPayInfo.get("appid"));
						PayReq req = new PayReq();
						req.appId = webPayInfo.get("appid");
						req.partnerId = webPayInfo.get("partnerid");
						req.prepayId = webPayInfo.get("prepayid");
						req.nonceStr = webPayInfo.get("noncestr");
						req.timeStamp = webPayInfo.get("timestamp");
						req.packageValue = webPayInfo.get("package") ;
						req.sign = webPayInfo.get("sign");
						req.extData = order.order_id;
						api.sendReq(req);
						if(pop != null)pop.dismiss();
						getActivity().finish();
					} else {
						showError(result);
					}
				}
			});
		}
		/**
		 * For errCode 1 the result string is mapped to a code: success 0, fail 1, cancel 2,
		 * invalid 3, anything else -1. Only codes 0 to 2 show a toast. Code 0 also reports the
		 * payment to the server and, when the server answers, closes the popup and posts
		 * DingdanChangedEvent. Any other errCode is shown as a cancelled payment.
		 */
		void onPayResult(int errCode , String result){
			if(errCode == 1){
				int res = 0 ;
                switch (result) {
                case "success":
                	res = 0 ;
                    break;
                case "cancel":
                    res = 2;
                    break;
                case "fail":
                	res = 1 ;
                    break;
                case "invalid":
                	res = 3 ;
                    break;
                default:
                	res = -1 ;
                    break;
                }
                switch (res) {
				case 0:
					showToast("付款成功");
					MyProtocol.startSetPaySuccess(getActivity(), rpc, order.order_id, null, new MyProtocol.PaySuccessRpcResultListener() {
						@Override
						public void onRpcResult(Rpc.RpcResult result, Order order) {
							hideWaiting();
							pop.dismiss();
							EventBus.getDefault().post(new Event.DingdanChangedEvent(order));
						}
					});
					break;
				case 1:
					showToast("付款失败");
					break;
				case 2:
					showToast("取消付款");
					break;
				}
			}else{
				Toast.makeText(getActivity(), "取消付款", 0).show();
			}
		}
		
		/**
		 * Every DingdanChangedEvent fetches the order again, including the ones this fragment
		 * posts itself after a cancel or refund.
		 */
		public void onEventMainThread(Event.DingdanChangedEvent event) {
			startGet(Rpc.RequestMode.Refresh);
		}
	}
}
