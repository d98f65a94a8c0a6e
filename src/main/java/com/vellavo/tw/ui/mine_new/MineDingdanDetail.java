/*
 * Shows one order's detail screen. The activity hosts a single fragment, which fetches the order
 * by the id passed in the intent and lays out a header (id, status, payment countdown), one row
 * per item and a footer (activity info, totals, notes, action buttons). Tapping pay opens a
 * full-screen popup that gets a charge from the server and starts the payment activity.
 * Cancelling, refunding, paying or the countdown running out each lead to a refetch, which rebinds
 * header, rows and footer. The fragment's order, order_id, timer and pop fields are shared between
 * these callbacks.
 */
package com.vellavo.tw.ui.mine_new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.model.Item;
import com.vellavo.tw.model.Order;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.umeng.UMengUtil;
import com.vellavo.tw.view.HttpImageView;
import com.unionpay.UPPayAssistEx;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import myutil.util.BkDateUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.Rpc.RpcResult;

public class MineDingdanDetail extends ActivityBase {

	/**
	 * Starts the detail screen; flag true asks the fragment to open the payment popup once the
	 * order has loaded, if it is still unpaid. A null order starts the screen with no order_id
	 * extra.
	 */
	public static void show(Context context,Order order,boolean flag) {
		Intent itt = new Intent(context, MineDingdanDetail.class);
		itt.putExtra("flag", flag);
		if (null != order) {
			itt.putExtra("order_id", order.order_id);
		}
		context.startActivity(itt);
	}

	/**
	 * Same as above without the flag extra, so the fragment reads flag as false and no popup opens
	 * on its own.
	 */
	public static void show(Context context,Order order) {
		Intent itt = new Intent(context, MineDingdanDetail.class);
		if (null != order) {
			itt.putExtra("order_id", order.order_id);
		}
		context.startActivity(itt);
	}

	/**
	 * Takes the id directly; a null id is simply not put into the intent.
	 */
	public static void show(Context context,String order_id) {
		Intent itt = new Intent(context, MineDingdanDetail.class);
		if(order_id!=null){
			itt.putExtra("order_id", order_id);
		}
		context.startActivity(itt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();

		// After a restore the fragment manager brings the fragment back itself, so a new one is
		// added only on a fresh start.
		if (null == savedInstanceState) {
			setSingleFragment(new MineDingdanDetailFragment());
			// 设置本Activity为单一Fragment模式
		}
	}

	/**
	 * Everything is driven by order: getCount, the header, the footer and the bottom bar all read
	 * it, and each successful RPC replaces it and triggers a rebind.
	 */
	public static class MineDingdanDetailFragment extends FragmentBase {
		@ViewInject(id = R.id.listView)
		ListView listView;
		/**
		 * Public so the refund listener inside FooterHolder can call notifyDataSetChanged after
		 * replacing order.
		 */
		public BaseAdapter adapter;
		View header;
		View footer;
		public ArrayList<Item> items = new ArrayList<Item>();
		/**
		 * When true, initView opens the payment popup once for an unpaid order, then clears it.
		 */
		public boolean flag = false;
		// 返回按钮 Bar
		@ViewInject(id = R.id.navbarLeftImageView, click = "onBackClicked")
		View backImage;
		@ViewInject(id = R.id.ll_mine_dingdan_wait_huodong)
		LinearLayout ll_mine_dingdan_wait_huodong;
		@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_fukuan, click = "onFukuanClicked")
		TextView tv_mine_dingdan_wait_huodong_fukuan;
		@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_more, click = "onMoreClicked")
		View tv_mine_dingdan_wait_huodong_more;
		@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_cancle, click = "onCancelClicked")
		TextView tv_mine_dingdan_wait_huodong_cancle;
		@ViewInject(id = R.id.tv_right, click = "onRightClicked")
		View tv_right;
		
		/**
		 * Sent to every order RPC; it comes from the intent and is replaced by the id in each
		 * order the server returns.
		 */
		public String order_id;
		public Order order;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.mine_dingdan_detail_fragment);
			FinalActivity.initInjectedView(this, rootView);
			// The intent's flag is read only while the field is false; a field that is already
			// true is reset to false instead.
			if (!flag){
				flag = getActivity().getIntent().getBooleanExtra("flag", false);
			}else{
				flag = false;
			}
			order_id = getActivity().getIntent().getStringExtra("order_id");
			// The adapter, header and footer must exist before the fetch, because the fetch
			// callback rebinds them through initView.
			setAdapter();
			init();
			return rootView;
		}

		private void init() {
			startGet(Rpc.RequestMode.Refresh);
		}

		/** 先选用内部类的方show出Item **/
		private void setAdapter() {
			// The adapter keeps no list of its own: rows are read from order.items, so order must
			// be replaced before notifyDataSetChanged.
			adapter = new BaseAdapter() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Each call inflates a new row and ignores convertView; the ViewHolder lint
					// warning is suppressed for that.
					@SuppressLint("ViewHolder")
					View view = View.inflate(getActivity(),
							R.layout.mine_dingdan_detail_cell, null);
					DetailCellHolder holder = new DetailCellHolder(view);
					holder.setView(order, position);// position 为item的对应的数组下标
					return view;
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
					// No order yet (before the first fetch returns) means zero rows, so only
					// header and footer show.
					return order == null ? 0 : order.items.size();
				}
			};
			// Both the header and the footer are only inflated at this point, since order is still
			// null and nothing is bound.
			listView.addHeaderView(getHeadView());
			listView.setAdapter(adapter);
			listView.addFooterView(getFooter());
		}

		/**
		 * Inflates the footer once and reuses it; each later call rebinds it to the current order
		 * through a new FooterHolder.
		 */
		private View getFooter() {
			if (footer == null) {
				footer = View.inflate(getActivity(),
						R.layout.mine_dingdan_detail_fragment_footer, null);
			}
			FooterHolder holder = new FooterHolder(footer);
			if (order != null) {
				holder.setView(order);
			}
			return footer;
		}

		/**
		 * Same pattern as getFooter: one inflated header, rebound on each call once order is set.
		 */
		private View getHeadView() {
			if (header == null)
				header = View.inflate(getActivity(),
						R.layout.mine_dingdan_detail_fragment_header, null);
			HeaderHolder holder = new HeaderHolder(header);
			if (null != order) {
				holder.setHeader(order);
			}
			return header;
		}

		public class HeaderHolder {
			@ViewInject(id = R.id.tv_mine_dingdan_wait_id)
			TextView tv_id;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_zt)
			TextView tv_zt;
			@ViewInject(id = R.id.ll_mine_dingdan_wait_left)
			View ll_mine_dingdan_wait_left;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_left)
			TextView tv_mine_dingdan_wait_left;

			public HeaderHolder(View v) {
				FinalActivity.initInjectedView(this, v);
			}

			/**
			 * Shows id and status text; when pay_opt is positive the countdown row appears and a
			 * new timer runs for pay_expire milliseconds, ticking each second, e.g. 90000 gives 90
			 * ticks ending in onFinish.
			 */
			private void setHeader(Order order) {
				tv_id.setText(order.order_id);
				tv_zt.setText(order.msg);
				if (order.pay_opt > 0)// 说明是待付款，启动计时器
				{
					ll_mine_dingdan_wait_left.setVisibility(View.VISIBLE);
					// Only one timer may write to the label, so any earlier countdown is stopped
					// before a fresh one is started on each rebind.
					if(timer!=null){
						timer .cancel();
                    }
                    timer = new MyTimer(order.pay_expire, 1000, tv_mine_dingdan_wait_left);
					timer.start();
				} else {
					ll_mine_dingdan_wait_left.setVisibility(View.GONE);
				}
			}

		}
		public class FooterHolder {
			@ViewInject(id = R.id.zhuyi_ll)
			View zhuyi_ll;
			@ViewInject(id = R.id.quxiao_ll)
			View quxiao_ll;
			@ViewInject(id = R.id.total_coin)
			TextView total_coin;
			@ViewInject(id = R.id.total_money)
			TextView total_money;
			@ViewInject(id = R.id.webViewquxiao)
			WebView webViewquxiao;
			@ViewInject(id = R.id.webViewzhuyi)
			WebView webViewzhuyi;
			@ViewInject(id = R.id.ll_mine_dingdan_zhifu)
			View ll_mine_dingdan_zhifu;
			@ViewInject(id = R.id.ll_refuse)
			View ll_refuse;
			@ViewInject(id = R.id.tv_refused_reason)
			TextView tv_refused_reason;

			@ViewInject(id = R.id.tv_remark)
			TextView tv_remark;

			@ViewInject(id = R.id.ll_mine_dingdan_wait_huodong_tuikuan)
			TextView ll_mine_dingdan_wait_huodong_tuikuan;
			@ViewInject(id = R.id.ll_mine_dingdan_wait_huodong_detail)
			TextView ll_mine_dingdan_wait_huodong_detail;
			/**
			 * One web client instance is shared by the notes web view and the refund-policy web
			 * view.
			 */
			TwWebClient webClient = new TwWebClient();
			
			@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_name)
			TextView tv_mine_dingdan_wait_huodong_name;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_site)
			TextView tv_mine_dingdan_wait_huodong_site;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_lianxi)
			TextView tv_mine_dingdan_wait_huodong_lianxi;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_phone)
			TextView tv_mine_dingdan_wait_huodong_phone;
			@ViewInject(id = R.id.tv_mine_dingdan_wait_huodong_detail)
			TextView tv_mine_dingdan_wait_huodong_detail;
			@ViewInject(id = R.id.ll_lost, click = "onMoreClicked")
			View ll_lost;

			@ViewInject(id = R.id.tv_lost_more)
			TextView tv_lost_more;
			@ViewInject(id = R.id.tv_lost_reason)
			TextView tv_lost_reason;
			
			@ViewInject(id = R.id.tv_refund)
			TextView tv_refund;
			
			public FooterHolder(View v) {
				FinalActivity.initInjectedView(this, v);
			}

			public void setView(final Order mOrder) {
				// Activity details come from the first item, so the order must have at least one
				// item.
				final Huodong mhuodong = mOrder.items.get(0).huodong;
				//活动信息
				setHuodong(mOrder, mhuodong);
				//金额信息
				setMoney(mOrder);
				//退款拒绝
				if(mOrder!=null&&mOrder.show_reason==1)
				{
					ll_refuse.setVisibility(View.VISIBLE);
					tv_refused_reason.setText(mOrder.reason);
				}else
				{
					ll_refuse.setVisibility(View.GONE);
				}
				// The first matching case picks the footer layout: payable or refundable orders,
				// then cancelled, then refused, and any other status also falls back to the pay
				// layout.
				if(mOrder.pay_opt ==1||mOrder.refund_opt==1)
				{
					setPayView(mOrder, mhuodong);
				}else if(mOrder.status.equals("state_cancel"))//已经取消订单
				{
					setCancelView(mOrder, mhuodong);
				}else if(mOrder.status.equals("state_refused"))//已被拒绝
				{
					setRefusedView(mOrder, mhuodong);
				}else
				{
					setPayView(mOrder, mhuodong);;
				}
				// Runs after the layout choice, so for a failed order the more button set to
				// visible here wins over setPayView hiding it.
				if(mOrder.status.equals("state_fail"))
				{
					setFail(mOrder, mhuodong);
				}
				//备注
				tv_remark.setText(mOrder.remark);
			}
			/** 失败状态，显示"更多"按钮 **/
			private void setFail(Order mOrder, Huodong mhuodong) {
				tv_mine_dingdan_wait_huodong_more.setVisibility(View.VISIBLE);
			}
			/** 金额 **/
			private void setMoney(Order mOrder) {
				total_coin.setText(mOrder.total_coin+"童玩儿币");
				// Two decimals, e.g. total_money 58.5 shows as 58.50元.
				total_money.setText(String.format("%.2f元", mOrder.total_money));
			}
			/** 订单取消 **/
			private void setCancelView(Order mOrder, Huodong mhuodong) {
				// Cancelled orders hide the payment section and the bottom pay bar and show the
				// lost row, which leads back to the main screen.
				ll_mine_dingdan_zhifu.setVisibility(View.GONE);
				ll_lost.setVisibility(View.VISIBLE);
				tv_mine_dingdan_wait_huodong_more.setVisibility(View.GONE);
				ll_mine_dingdan_wait_huodong.setVisibility(View.GONE);
			}
			/** 已被拒绝 **/
			private void setRefusedView(Order mOrder, Huodong mhuodong) {
				ll_mine_dingdan_zhifu.setVisibility(View.GONE);
				ll_lost.setVisibility(View.GONE);
				tv_mine_dingdan_wait_huodong_more.setVisibility(View.VISIBLE);
				ll_mine_dingdan_wait_huodong.setVisibility(View.GONE);
			}
			/** 待付款 **/
			private void setPayView(final Order mOrder,Huodong mhuodong) {
				// The notes and refund-policy panels are only ever made visible here, and only
				// when the activity has that HTML.
				tv_mine_dingdan_wait_huodong_more.setVisibility(View.GONE);
				ll_mine_dingdan_zhifu.setVisibility(View.VISIBLE);
				ll_lost.setVisibility(View.GONE);
				webViewzhuyi.setWebViewClient(webClient);
				webViewquxiao.setWebViewClient(webClient);
				//注意事项
				if(null!=mhuodong&&null!=mhuodong.zhuyi)
				{
					webViewzhuyi.loadDataWithBaseURL(null,mhuodong.zhuyi, "text/html", "UTF-8", null);		
					zhuyi_ll.setVisibility(View.VISIBLE);
				}
				//取消订单 退款须知
				if(null!=mhuodong&&null!=mhuodong.refund)
				{
					quxiao_ll.setVisibility(View.VISIBLE);
					webViewquxiao.loadDataWithBaseURL(null, mhuodong.refund,"text/html",  "UTF-8", null);		
				}
				// tv_refund serves as both refund and cancel button: it first shows "申请退款" when
				// refund_opt is 1, then the status checks below may relabel it and rebind its
				// click.
				if(mOrder.refund_opt==1||mOrder.cancel_opt==1)//可以有按钮
				{
					if(mOrder.refund_opt==1)
					{
						//申请退款
						tv_refund.setVisibility(View.VISIBLE);
						tv_refund.setText("申请退款");
						tv_refund.setOnClickListener(refundListener());
					}else {
						tv_refund.setVisibility(View.VISIBLE);
						// 不能申请退款但可以取消
						tv_refund.setVisibility(View.GONE);
					}
				}else
				{
					tv_refund.setVisibility(View.GONE);
				}
				
				if(mOrder.status!=null ){
					// A state_apply or state_create status makes the button "取消订单", going through
					// the same confirmation dialog as the bottom bar's cancel button.
					if (mOrder.status.trim().equals("state_apply")) {
						//已申请退款
						tv_refund.setVisibility(View.VISIBLE);
						tv_refund.setText("取消订单");
						tv_refund.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								onCancelClicked(v,"");
							}
						});
					}
					
					// A failed order hides the notes and policy panels even if they were just
					// shown above.
					if (mOrder.status.trim().equals("state_fail")) {
						zhuyi_ll.setVisibility(View.GONE);
						quxiao_ll.setVisibility(View.GONE);
					}
					if (mOrder.status.trim().equals("state_create")) {
						// 新订单
						tv_refund.setVisibility(View.VISIBLE);
						tv_refund.setText("取消订单");
						tv_refund.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								onCancelClicked(v,"");
							}
						});
					}
				}
			}
			/** 退款 **/
			private OnClickListener refundListener() {
				return new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The refund request goes out only after the user confirms; the negative
						// button just closes the dialog.
						new AlertDialog.Builder(getActivity())
						.setMessage("您确定要申请退款吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								refundOrder();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					}
					final void refundOrder() {

						showWaiting();

						// Uses the fragment's order_id field, not mOrder, so it acts on whatever
						// order is current when confirmed.
						MyProtocol.startRefundOrder(getActivity(), rpc, order_id, null,
								new MyProtocol.OrderAddRpcResultListener() {

									@Override
									public void onRpcResult(RpcResult rr,
											Order aorder) {
										hideWaiting();
										if (rr.isSucceed()) {
											// The server's returned order replaces the local one
											// before the list is notified, and the posted change
											// event lets listeners, this fragment included if it
											// is subscribed, refetch.
											order = aorder;
											order_id = aorder.order_id;
											adapter.notifyDataSetChanged();

											EventBus.getDefault().post(
													new Event.DingdanChangedEvent(order));
											showToast("已申请退款");
										} else {
											showError(rr);
										}
									}
								});
					}
				};
			}
			/** 设置活动信息 **/
			private void setHuodong(final Order mOrder,final Huodong mhuodong) {
				tv_mine_dingdan_wait_huodong_name.setText(mOrder.title);
				tv_mine_dingdan_wait_huodong_site.setText(mhuodong.address);
				tv_mine_dingdan_wait_huodong_lianxi.setText(mhuodong.contact);
				tv_mine_dingdan_wait_huodong_phone.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and leaves
						// placing the call to the user.
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mhuodong.phone));
                        getActivity().startActivity(intent);
					}
				});
			
				tv_mine_dingdan_wait_huodong_detail.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Logs where the detail view was opened from before opening the activity
						// page by its id.
						UMengUtil.onEvent(getActivity(), "view_huodong_detail", "from", "orderdetail");
						HuodongDetailActivity.show(getActivity(), mhuodong.id);
					}
				});
			}
			/**
			 * Bound to the lost row through its click attribute; posts the event and then opens
			 * the main screen.
			 */
			public void onMoreClicked(View v) {
				EventBus.getDefault().post(Event.CheckChangedEvent.fun);
				MainActivity.show(getActivity());
			}

		}

		public class DetailCellHolder {
			// 商品名称
			@ViewInject(id = R.id.tv_mine_dingdan_wait_name)
			TextView tv_mine_dingdan_wait_name;
			// 商品数量
			@ViewInject(id = R.id.tv_mine_dingdan_wait_name_num)
			TextView tv_mine_dingdan_wait_name_num;
			// 商品金额以及虚拟币
			@ViewInject(id = R.id.tv_mine_dingdan_wait_money)
			TextView tv_mine_dingdan_wait_money;
			// 玩耍时间
			@ViewInject(id = R.id.tv_mine_dingdan_wait_time)
			TextView tv_mine_dingdan_wait_time;
			// 内容
			@ViewInject(id = R.id.tv_mine_dingdan_wait_content)
			TextView tv_mine_dingdan_wait_content;
			// 商品图片
			@ViewInject(id = R.id.hiv)
			HttpImageView hiv;

			public DetailCellHolder(View v) {
				FinalActivity.initInjectedView(this, v);
			}

			/**
			 * position is the index into order.items, since getCount returns that list's size.
			 */
			public void setView(Order order, int position) {
				Item item = order.items.get(position);
				// The image is set only when the item, its activity and its image are all present;
				// otherwise the row keeps its layout default.
				if (item != null && null != item.huodong && null != item.huodong.img)
					hiv.setUrl(item.huodong.img.s());
				tv_mine_dingdan_wait_name.setText(item.title);
				String price = getPriceStr(item);// 拼出的金额以及金额
				tv_mine_dingdan_wait_money.setText(price);
				tv_mine_dingdan_wait_time
						.setText(BkDateUtil.date2String(item.use_date,
								"yyyy-MM-dd"));
				tv_mine_dingdan_wait_name_num.setText("数量：" + item.count);
				tv_mine_dingdan_wait_content.setText(item.desc);
			}

			/** 拼出的金额以及 童玩儿币 **/
			private String getPriceStr(Item item) {
				// Money and coins are joined with "+" only when both are positive: 12.5 and 30
				// give "12.50元+30币", 0 and 5 give "5币", and both zero or negative give the fixed
				// "0.00元+0币".
				StringBuilder sb = new StringBuilder("");
				if (item.money_price > 0)
					sb.append(String.format(Locale.getDefault(), "%.2f",
							item.money_price)
							+ "元");
				if (item.money_price > 0 && item.coin_price > 0)
					sb.append("+");
				if (item.coin_price > 0)
					sb.append(item.coin_price + "币");
				if (item.money_price <= 0 && item.coin_price <= 0)
					return "0.00元+0币";
				else
					return sb.toString();
			}
		}

		@Override
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}

		/** 获取订单信息 **/
		private void startGet(Rpc.RequestMode refresh) {
			// The waiting indicator is hidden in the callback whether or not the call succeeds.
			showWaiting();
			MyProtocol.startGetOrder(getActivity(), rpc, order_id, null,
					new MyProtocol.GetOrderListener() {

						@Override
						public void onRpcResult(Rpc.RpcResult rr, Order aorder) {
							hideWaiting();
							// A successful reply with a null order changes nothing; on error the
							// failure is shown and the old order stays on screen.
							if (rr.isSucceed()) {
								if (aorder != null) {
									order = aorder;
									initView();
									// 发送事件到订单列表以刷新数据
									EventBus.getDefault().post(
											new Event.DingdanEvent(order));
								}
							} else
								showError(rr);
						}
					});
		}

		/**
		 * Rebinds footer and header from the new order, refreshes the item rows, then sets the
		 * bottom bar; order must be non-null here.
		 */
		final void initView() {
			getFooter();
			getHeadView();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
            }
			// The auto popup appears once: both the field and the intent extra are cleared, so a
			// recreated view that re-reads the intent will not open it again.
			if (flag && order.pay_opt == 1)// 待付款
			{
				showPop(tv_mine_dingdan_wait_huodong_fukuan, order);
				flag = false;
				getActivity().getIntent().removeExtra("flag");
			}
			// The bottom bar with pay and cancel buttons only shows for pay_opt 1, and then the
			// more button is hidden.
			if(order.pay_opt ==1)
			{
				ll_mine_dingdan_wait_huodong.setVisibility(View.VISIBLE);
				tv_mine_dingdan_wait_huodong_more.setVisibility(View.GONE);
			}else
			{
				ll_mine_dingdan_wait_huodong.setVisibility(View.GONE);
			}
		}

		/**
		 * Kept as a field so the close button, the payment result and the expired timer can all
		 * dismiss the current popup.
		 */
		PopupWindow pop = null;

		/** 显示付款界面 **/
		private void showPop(View v, final Order mOrder) {
			View view = View.inflate(getActivity(),
					R.layout.mine_dingdan_queren_pop, null);

			// Each call makes a new full-screen popup and overwrites pop.
			pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// 微信支付
			view.findViewById(R.id.wxpay).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Asks the server for a charge on the "wx" channel for this order and
							// hands it to the payment entry activity; the reply comes back through
							// onActivityResult under REQUEST_CODE_PAYMENT.
							MyProtocol.startGetCharge(getActivity(), rpc,
									mOrder.order_id, "wx", null,
									new MyProtocol.GetChargeRpcResultListener() {

										@Override
										public void onRpcResult(RpcResult rr,
												String charge) {
											if (rr.isSucceed()) {
												Intent intent = new Intent();
												String packageName = getActivity()
														.getPackageName();
												ComponentName componentName = new ComponentName(
														packageName,
														packageName
																+ ".wxapi.WXPayEntryActivity");
												intent.setComponent(componentName);
												intent.putExtra(
														"com.pingplusplus.android.PaymentActivity.CHARGE",
														charge);
												startActivityForResult(intent,
														REQUEST_CODE_PAYMENT);

											} else {
												showError(rr);
											}
										}
									});
						}
					});
			// 支付宝支付
			view.findViewById(R.id.alipay).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Same flow as the button above with the "alipay" channel, using the
							// same target activity and extra key.
							MyProtocol.startGetCharge(getActivity(), rpc,
									mOrder.order_id, "alipay", null,
									new MyProtocol.GetChargeRpcResultListener() {

										@Override
										public void onRpcResult(RpcResult rr,
												String charge) {
											if (rr.isSucceed()) {
												Intent intent = new Intent();
												String packageName = getActivity()
														.getPackageName();
												ComponentName componentName = new ComponentName(
														packageName,
														packageName
																+ ".wxapi.WXPayEntryActivity");
												intent.setComponent(componentName);
												intent.putExtra(
														"com.pingplusplus.android.PaymentActivity.CHARGE",
														charge);
												startActivityForResult(intent,
														REQUEST_CODE_PAYMENT);

											} else {
												showError(rr);
											}
										}
									});
						}
					});
			// 退出
			view.findViewById(R.id.out).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});
			Point outSize = new Point();
			// The screen size is read into outSize, but the popup below already fills the window
			// through MATCH_PARENT.
			getActivity().getWindowManager().getDefaultDisplay()
					.getSize(outSize);
			pop.setBackgroundDrawable(new ColorDrawable(0xffffff));
			pop.setOutsideTouchable(true);
			pop.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

		}

		/**
		 * Request code the payment activity is started with; onActivityResult only handles results
		 * carrying it.
		 */
		public static final int REQUEST_CODE_PAYMENT = 1234;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			if (requestCode == REQUEST_CODE_PAYMENT) {
				if (resultCode == Activity.RESULT_OK) {
					// The payment activity reports its outcome as a pay_result string in the
					// extras.
					String result = data.getExtras().getString("pay_result");
					switch (result) {
					case "success":
						showToast("付款成功");
						// On success the server is told the order is paid; the popup is closed and
						// a change event is posted so listeners refresh.
						MyProtocol.startSetPaySuccess(getActivity(), rpc, order.order_id, null, new MyProtocol.PaySuccessRpcResultListener() {
							
							@Override
							public void onRpcResult(RpcResult rr, Order aorder) {
								hideWaiting();
								pop.dismiss();
								EventBus.getDefault().post(new Event.DingdanChangedEvent(aorder));
							}
						});
						break;
					case "cancel":
						showToast("取消付款");
						break;
					case "fail":
						showToast("付款失败");
						break;
					case "invalid":
						// 未安装银联支付插件
						UPPayAssistEx.installUPPayPlugin(getActivity());
						break;
					default:
						break;
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(getActivity(), "取消付款", Toast.LENGTH_SHORT)
							.show();
				} else if (resultCode == 2) {
					// 支付错误
					Toast.makeText(getActivity(),
							"An invalid Credential was submitted.",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
		
		/**
		 * Click target for the bottom bar's cancel button; it forwards with an empty reason.
		 */
		public void onCancelClicked(View v) {
			onCancelClicked(v,"");
		}
		
		/**
		 * Cancelling needs confirmation; only the positive button calls cancelOrder, and the
		 * reason argument does not reach the request.
		 */
		public void onCancelClicked(View v, final String reason) {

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
		 * Mirrors refundOrder: on success the returned order and its id replace the fields, rows
		 * refresh, and a change event is posted; on failure the error is shown and nothing
		 * changes.
		 */
		final void cancelOrder() {

			showWaiting();

			MyProtocol.startCancleOrder(getActivity(), rpc, order_id, null,
					new MyProtocol.OrderAddRpcResultListener() {

						@Override
						public void onRpcResult(RpcResult rr, Order aorder) {
							hideWaiting();
							if (rr.isSucceed()) {
								order = aorder;
								order_id = aorder.order_id;
								adapter.notifyDataSetChanged();

								EventBus.getDefault().post(
										new Event.DingdanChangedEvent(order));
							} else {
								showError(rr);
							}
						}
					});
		}

		/**
		 * Opens the payment popup for the current order; the bottom bar is only visible when
		 * pay_opt is 1.
		 */
		public void onFukuanClicked(View v) {
			showPop(v, order);
		}

		public void onMoreClicked(View v) {
			EventBus.getDefault().post(Event.CheckChangedEvent.fun);
			MainActivity.show(getActivity());
		}

		/**
		 * Any order change posted on the bus, including this fragment's own cancel, refund and
		 * payment, refetches the order, which restarts the countdown if still payable.
		 */
		public void onEventMainThread(Event.DingdanChangedEvent ev) {
			startGet(Rpc.RequestMode.Refresh);
		}

		/**
		 * Set only by setHeader, so non-null means this order has shown a payment countdown at
		 * least once.
		 */
		private MyTimer timer = null;

		@Override
		public void onResume() {
			super.onResume();
			// Only screens that had a countdown refetch on resume, because onPause stopped that
			// timer and the refetch is what restarts it.
			if (timer != null) {
				startGet(Rpc.RequestMode.Refresh);
			}
		}

		@Override
		public void onPause() {

			// A running CountDownTimer outlives the screen; without this it would keep writing to
			// views and calling startGet. onResume refetches the order, and setHeader then starts
			// a fresh countdown.
			if (timer != null) {
				timer.cancel();
			}
			super.onPause();
		}

		@Override
		public void onStop() {

			// Stopped again here as well; cancelling an already stopped CountDownTimer has no
			// further effect.
			if (timer != null) {
				timer.cancel();
			}
			super.onStop();
		}

		/**
		 * Writes the remaining time into the header label each tick; at zero it marks the order
		 * expired and refetches so the footer and bottom bar match the new status.
		 */
		class MyTimer extends CountDownTimer {
			TextView tv_mine_dingdan_wait_left;

			public MyTimer(long millisInFuture, long countDownInterval,
					TextView v) {
				super(millisInFuture, countDownInterval);
				tv_mine_dingdan_wait_left = v;
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Re-enables the label on each tick, since onFinish disables it and the same label
				// is reused by the next timer.
				tv_mine_dingdan_wait_left.setEnabled(true);
				tv_mine_dingdan_wait_left.setText(BkDateUtil.time2hms(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				tv_mine_dingdan_wait_left.setText("已失效");
				tv_mine_dingdan_wait_left.setEnabled(false);
				// An open payment popup is closed once the payment window has run out.
				if (pop != null) {
					pop.dismiss();
				}
				startGet(Rpc.RequestMode.Refresh);

			}
		}
	}
}
