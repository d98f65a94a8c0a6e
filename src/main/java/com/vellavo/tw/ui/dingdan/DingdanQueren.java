/*
 * Shows the order confirmation screen. show() passes a DingdanBean to the fragment. The fragment
 * keeps the SKUs with num > 0 in skus and turns them into ClientOrderItem entries in arr. It fills
 * a header with the date and address and a footer whose totals come from a preview RPC, and it
 * lists the SKUs. A confirm tap fetches the coin balance, creates the order once and keeps it in
 * mOrder, and then either opens the payment popup when pay_opt is 1 or opens the order detail. The
 * WeChat path fetches payment parameters and sends a PayReq, and onPayResult routes every outcome
 * to the order detail page.
 */
package com.vellavo.tw.ui.dingdan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.calendarselector.lib.DateTimeUtils;
import com.vellavo.tw.model.ClientOrderItem;
import com.vellavo.tw.model.HuodongSku;
import com.vellavo.tw.model.Order;
import com.vellavo.tw.model.Preview;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.ActivityHelper;
import com.vellavo.tw.ui.coin.CoinAlert;
import com.vellavo.tw.util.TwUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import myutil.util.BkDateUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

/**
 * 确认订单页面
 * 
 * 其中包含的内容：
 * 
 * 1. 地址（选填） : 如果没有地址则不显示地址以及有关地址的所有内容，比如快递费等参数
 * 
 * 2. sku列表（必填）:需要购买的game列表
 *
 */
public class DingdanQueren extends ActivityBase {

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the activities above
	 * it are closed and the Intent is delivered to that instance.
	 */
	public static void show(Context context, DingdanBean dingdan) {
		Intent i = new Intent(context, DingdanQueren.class);
		i.putExtra("dingdan", dingdan);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();

		if (savedInstanceState == null) {
			setSingleFragment(new DingdanBaomingFragment());
		}

	}

	public static class DingdanBaomingFragment extends FragmentBase {



		public static final int REQUEST_CODE_PAYMENT = 1234;
		/**
		 * Holds the balance from the last startGetCoinInfo call; it is compared with
		 * dingdan.total_coin.
		 */
		int coin;
		/**
		 * The same item list is sent to both the preview RPC and the order-add RPC; it is built
		 * once in onCreateView.
		 */
		ArrayList<ClientOrderItem> arr = new ArrayList<ClientOrderItem>();
		/**
		 * Stays null until startOrderAdd succeeds. Once set, later confirm taps open the payment
		 * popup instead of creating another order, and the pay calls read order_id from it.
		 */
		Order mOrder =null;

		@ViewInject(id=R.id.listView)
		ListView listView;
		
		@ViewInject(id=R.id.tv_total_last)
		TextView tv_total_last;
		@ViewInject(id=R.id.tv_total_last_twb)
		TextView tv_total_last_twb;
		@ViewInject(id=R.id.navbarLeftImageView,click="onBackClicked")
		View backImage;
		@ViewInject(id=R.id.tv_total_queding,click="onQuedingClicked")
		TextView tv_total_queding ;
		@ViewInject(id=R.id.tv_right,click="onRightClicked")
		View tv_right ;

		DingdanBean dingdan;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			super.onCreateView(inflater, container, savedInstanceState);

			setRootView(R.layout.mine_dingdan_queren_fragment);
			FinalActivity.initInjectedView(this, rootView);

			// dingdan must be read first, because prepareDingdan, setHeader and setFooter all
			// dereference it.
			dingdan = (DingdanBean) getActivity().getIntent().getSerializableExtra("dingdan");
			// skus is still null here, so prepareDingdan fills it through prepareData; init later
			// calls prepareData again, which clears and refills the same list.
			arr = prepareDingdan();
			View view_footer =View.inflate(getActivity(), R.layout.mine_dingdan_queren_footer, null);
			View view_header =View.inflate(getActivity(), R.layout.mine_dingdan_queren_header, null);
			listView.addHeaderView(view_header);
			// setFooter only starts the preview request; the footer and total text views are
			// filled later, when the RPC result arrives.
			setFooter(view_footer);
			listView.addFooterView(view_footer);
			setHeader(view_header);

			init();
			
			return rootView;
		}

		private void setHeader(View header) {
			View ll_address = header.findViewById(R.id.ll_address);
			TextView tv_name = (TextView) header.findViewById(R.id.tv_name);
			TextView tv_phone = (TextView) header.findViewById(R.id.tv_phone);
			TextView tv_address = (TextView) header.findViewById(R.id.tv_address);
			TextView tv_mine_dingdan_wait_time = (TextView) header.findViewById(R.id.tv_mine_dingdan_wait_time);
			
			tv_mine_dingdan_wait_time.setText(BkDateUtil.date2String(dingdan.date, "yyyy-MM-dd"));
			
			if (dingdan.address != null) {
				ll_address.setVisibility(View.VISIBLE);
				tv_name.setText(dingdan.address.truename);
				tv_phone.setText(dingdan.address.phone);
				tv_address.setText(dingdan.address.address_text);
			}else{
				ll_address.setVisibility(View.GONE);
			}
		}
		private void setFooter(View footer) {
			TextView tv_rmb = (TextView) footer.findViewById(R.id.tv_rmb);
			TextView tv_twb = (TextView) footer.findViewById(R.id.tv_twb);
			TextView tv_cost = (TextView) footer.findViewById(R.id.tv_cost);
			TextView tv_num = (TextView) footer.findViewById(R.id.tv_num);
			View ll_post_cost = footer.findViewById(R.id.ll_post_cost);
			
			
			// Sends 0 as the address id when the order has no address.
			long address_id = dingdan.address!=null ? dingdan.address.id : 0;
			MyProtocol.startGetOrderPreview(getActivity(), rpc, arr, dingdan.remark, dingdan.contact, address_id, null, new MyProtocol.GetOrderPreviewRpcResultListener() {
				
				@Override
				public void onRpcResult(Rpc.RpcResult rpcResult,Preview content) {
					if (rpcResult.isSucceed()) {
						// The bean's totals are overwritten with the server's figures, so the coin
						// check in onQuedingClicked uses them only after this reply. A tap that
						// comes earlier compares against the totals the bean arrived with.
						dingdan.total_rmb = content.sku_money;
						dingdan.total_coin=content.sku_coin;
						tv_rmb.setText("¥"+TwUtil.formatMoney(dingdan.total_rmb));
						tv_twb.setText(dingdan.total_coin+"童玩儿币");
						
						tv_total_last.setText("¥"+TwUtil.formatMoney(content.total_money));
						tv_total_last_twb.setText(content.total_coin+"币");
						tv_cost.setText("¥"+TwUtil.formatMoney(content.postage));
						tv_num.setText(content.parcel_count+"个快件");
					}else {
						showError(rpcResult);
					}
				}
			});
			
			// Postage and parcel rows are shown only when an address exists, matching the header's
			// address block.
			if (dingdan.address != null) {
				ll_post_cost.setVisibility(View.VISIBLE);
			}else {
				ll_post_cost.setVisibility(View.GONE);
			}
		}
		
		BaseAdapter adapter;

		private void init() {
			prepareData();
			adapter = new BaseAdapter() {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A new row view and holder are created on every call; convertView is not
					// reused.
					View view=View.inflate(getActivity(), R.layout.mine_dingdan_queren_cell, null);
					CellHolder ch = new CellHolder(view);
					ch.setView(skus.get(position));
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
					// Counts the filtered skus, not dingdan.skus, so unselected SKUs get no row.
					return skus==null?0:skus.size();
				}
			};
			listView.setAdapter(adapter);

		}
		public class CellHolder{
			@ViewInject(id=R.id.tv_mine_dingdan_queren_name)
			TextView tv_mine_dingdan_queren_name;

			@ViewInject(id=R.id.tv_mine_dingdan_queren_detail)
			TextView tv_mine_dingdan_queren_detail;
			@ViewInject(id=R.id.tv_number)
			TextView tv_number;
			@ViewInject(id=R.id.tv_rmb)
			TextView tv_rmb;
			@ViewInject(id=R.id.tv_twb)
			TextView tv_twb;
			public CellHolder(View view){
				FinalActivity.initInjectedView(this, view);
			}

			public void setView(HuodongSku sku) {
				tv_mine_dingdan_queren_name.setText(sku.title);
				tv_mine_dingdan_queren_detail.setText(sku.desc);
				tv_number.setText("X"+sku.num);
				setMoney(tv_rmb, "¥"+TwUtil.formatMoney(sku.money_price));
				// A coin price of zero or less is shown as "0币".
				setMoney(tv_twb, (sku.coin_price>0 ? sku.coin_price+"币" : "0币"));

			}
			private void setMoney(TextView tv,String s){
				tv.setText(s=="" ? "0" : s);
			}
		}

		ArrayList<HuodongSku> skus ;
		/**
		 * The existing list object is reused and refilled, so anything holding it sees the new
		 * contents. For example, if dingdan.skus holds A with num 2 and B with num 0, then skus
		 * becomes [A].
		 */
		private void prepareData() {
			if(skus==null)
				skus = new ArrayList<HuodongSku>();
			else
				skus.clear();
			for (HuodongSku sku : dingdan.skus) {
				if(sku.num>0) skus.add(sku); //挑选出发生了下单行为的sku
			}
		}
		public void onQuedingClicked(final View v) {
			
			// flag is set once an order has been created from this bean; after that a tap only
			// shows a toast, unless this page's order still awaits the payment choice.
			if(dingdan.flag && (mOrder==null || mOrder.pay_opt!=1)) 
				{
				showToast("重复下单");
				return;
				}
			
			// The button stays disabled while the balance request runs, so a second tap cannot
			// start a parallel order; the failure and coin-alert branches re-enable it.
			v.setClickable(false);
			showWaiting();
			MyProtocol.startGetCoinInfo(getActivity(), rpc, null, new MyProtocol.GetCoinInfoRpcResultListener() {

				@Override
				public void onRpcResult(Rpc.RpcResult result, int balance,
						int balance_n, int sceen_price, int verify_price) {
					hideWaiting();
					if(result.isSucceed()){
						coin=balance;
						// Example: with total_coin 50 and a balance of 30, the coin alert opens
						// and no order is made. When total_coin is 0, the order proceeds whatever
						// the balance is.
						if(dingdan.total_coin>0&&coin<dingdan.total_coin){
							CoinAlert.showAlert(getActivity());
							v.setClickable(true);
						}else
							startAddOrder(v,arr);
					}else {
						showError(result);
						v.setClickable(true);
						
					}
				}
			});
		}

		/**
		 * 如果是第一次下单则创建订单，否则直接弹出支付选择
		 */
		private void startAddOrder(final View v,ArrayList<ClientOrderItem> arr) {
			
			
			// Once an order exists, later taps reuse it and only reopen the payment chooser.
			if (mOrder!=null) {
				showPop(v);
				return;
			}
			long address_id = dingdan.address!=null ? dingdan.address.id : 0;
			showWaiting();
			MyProtocol.startOrderAdd(getActivity(), rpc, arr, dingdan.remark, dingdan.contact, address_id, null, new MyProtocol.OrderAddRpcResultListener() {
				
				@Override
				public void onRpcResult(Rpc.RpcResult result, Order order) {
					hideWaiting();
					if(result.isSucceed()){
						mOrder=order;
						dingdan.flag=true;
						// A successful reply with a null order returns here without any
						// navigation.
						if (mOrder==null) return;
						// When pay_opt is 1 the payment chooser opens. Any other value goes to the
						// order detail, through a confirmation dialog first when the status is
						// state_create.
						if (mOrder.pay_opt==1) {
							showPop(v);
							v.setClickable(true);
						}else {
							boolean needQueren = needQueren();
							if(needQueren)
								showQueren(v);
							else {
								showDetail(mOrder);
								v.setClickable(true);
							}
						}
					}else {
						showError(result);
						v.setClickable(true);
					}
					
				}
			});
			
			
			
			
			
		}
		private boolean needQueren() {
			// The status is trimmed before comparing, and a null status counts as no confirmation
			// needed.
			return mOrder.status!=null && mOrder.status.trim().equals("state_create");
		}
		/**
		 * The dialog cannot be cancelled, so the user can only close it with the positive button,
		 * which always opens the detail page and re-enables the confirm button.
		 */
		private void showQueren(final View v){
			new AlertDialog.Builder(getActivity())
			.setView(View.inflate(getActivity(), R.layout.alert_queren_view, null))
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDetail(mOrder);
					v.setClickable(true);
				}
			}).setCancelable(false)
			.show();
		}
		private void showDetail(Order order) {
			ActivityHelper.getActivityHelper().finishActivity(getActivity());
			ActivityHelper.getActivityHelper().finishActivity();
			MineDingdanDetail.show(getActivity(), order);
		}


		/**
		 * 摘选所有的选中game
		 */
		private ArrayList<ClientOrderItem> prepareDingdan() {
			ArrayList<ClientOrderItem> arr = new ArrayList<ClientOrderItem>();
			
			// skus may already be filled; it is built here only when this runs first.
			if(skus==null)
				prepareData();
			
			for(HuodongSku s : skus){
				ClientOrderItem sk = new ClientOrderItem();
				// Every item gets the same date string, taken from dingdan.date. count comes from
				// num and sku_id from id, so a SKU with id 7 and num 2 becomes one item with count
				// 2 and sku_id 7.
				sk.date=DateTimeUtils.getStringOfDate(dingdan.date, "y-m-d");
				sk.count=s.num;
				sk.sku_id=s.id;
				arr.add(sk);
			}
			return arr;
		}
		/**
		 * Copied under the key "pay" into the map that onPayResult passes to onMobEvent.
		 */
		public String pay_from = "";

		private void showPop(View v) {
			final View popview =View.inflate(getActivity(), R.layout.mine_dingdan_queren_pop, null);
			// The popup covers the whole screen and is shown at offset 0,0, so the anchor view
			// only provides the window token.
			final PopupWindow pop = new PopupWindow(popview,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			int[] location = new int[2];	
			popview.findViewById(R.id.wxpay).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
					start_wxpay();
				}
			});
			popview.findViewById(R.id.alipay).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			// The "out" view closes the popup and opens the order detail without paying.
			popview.findViewById(R.id.out).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoDetail(pop);
				}
			});
			v.getLocationOnScreen(location);
			// A non-null background together with setOutsideTouchable lets touches outside the
			// content dismiss the popup.
			pop.setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap) null));
			pop.setOutsideTouchable(true);
			pop.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		}
		private void gotoDetail(PopupWindow pop){
			pop.dismiss();

			MineDingdanDetail.show(getActivity(), mOrder);
			ActivityHelper.getActivityHelper().finishActivity(getActivity());
			ActivityHelper.getActivityHelper().finishActivity(DingdanBaoming.class);
			
			
		}
		
		void start_wxpay() {
			// Requests WeChat payment parameters for mOrder with channel "wx"; mOrder is non-null
			// here, because the popup is opened only after an order exists.
			MyProtocol.startPayV2(getActivity(), rpc, mOrder.order_id, "wx", null, new MyProtocol.StartPayV2RpcResultListener() {
				
				@Override
				public void onRpcResult(Rpc.RpcResult result,
						Map<String, String> response) {
					if (result.isSucceed()) {
					IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), response.get("appid"));
					msgApi.registerApp(response.get("appid"));
					// 将该app注册到微信
					PayReq req = new PayReq();
					// Each PayReq field is copied from the server reply under the matching
					// lowercase key, and extData carries the order id so that it comes back with
					// WeChat's payment response.
					req.appId			= response.get("appid");
					req.partnerId		= response.get("partnerid");
					req.prepayId		= response.get("prepayid");
					req.nonceStr		= response.get("noncestr");
					req.timeStamp		= response.get("timestamp");
					req.packageValue	= response.get("package");
					req.sign			= response.get("sign");
					req.extData			= mOrder.order_id; // optional
					// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
					msgApi.sendReq(req);
					// This screen closes as soon as the request is handed to WeChat, without
					// waiting for the payment result.
					getActivity().finish();
					}else {
						showError(result);
						// On failure, a new popup object is made only so that gotoDetail can
						// dismiss it and open the order detail.
						final View popview =View.inflate(getActivity(), R.layout.mine_dingdan_queren_pop, null);
						final PopupWindow pop = new PopupWindow(popview,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
						gotoDetail(pop);
					}
				}
			});
		}
		
		@Override
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}
		
		/**
		 * When recode is 1, data selects the outcome: "success", "fail" or "cancel"; any other
		 * string only builds the map. Every other recode value goes straight to the order detail.
		 * Each handled path opens the detail for mOrder and closes this screen and DingdanBaoming.
		 */
		void onPayResult(int recode, String data) {

			Map<String, String> result = new HashMap<String, String>();
			result.put("pay", pay_from);

			if (recode == 1) {
				switch (data) {
				case "success":
					result.put("result", "succeed");
					break;
				}

				switch (data) {
				case "success":
					// The amount is sent in hundredths, so a total_rmb of 12.5 becomes 1250.
					onMobEvent(result, (int) (dingdan.total_rmb * 100));
					showToast("支付成功");

					showWaiting();
					// Reports the payment to the server and then opens the detail for mOrder,
					// whether or not that call succeeded; the order in the reply is not used.
					MyProtocol.startSetPaySuccess(
							getActivity(), rpc, mOrder.order_id, null,
							new MyProtocol.PaySuccessRpcResultListener() {
								@Override
								public void onRpcResult(Rpc.RpcResult rpcResult,
										Order order) {
									hideWaiting();
									MineDingdanDetail.show(getActivity(), mOrder);
									ActivityHelper.getActivityHelper().finishActivity(getActivity());
									ActivityHelper.getActivityHelper().finishActivity(DingdanBaoming.class);
								}
							});
					break;
				case "fail":
					showToast("支付失败");
					MineDingdanDetail.show(getActivity(), mOrder);
					ActivityHelper.getActivityHelper().finishActivity(getActivity());
					ActivityHelper.getActivityHelper().finishActivity(DingdanBaoming.class);
					break;
				case "cancel":
					showToast("取消支付");
					MineDingdanDetail.show(getActivity(), mOrder);
					ActivityHelper.getActivityHelper().finishActivity(getActivity());
					ActivityHelper.getActivityHelper().finishActivity(DingdanBaoming.class);
					break;
				}
			} else {
				MineDingdanDetail.show(getActivity(), mOrder);
				ActivityHelper.getActivityHelper().finishActivity(getActivity());
				ActivityHelper.getActivityHelper().finishActivity(DingdanBaoming.class);
			}
			

		}
		/**
		 * Does nothing here; it receives the event map and the amount in hundredths.
		 */
		void onMobEvent(Map<String, String> result, int money) {}
	}
}
