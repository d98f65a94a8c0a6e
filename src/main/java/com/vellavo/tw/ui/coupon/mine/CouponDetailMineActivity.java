/*
 * Shows the detail screen for one coupon the user owns, loaded from the server by id. The activity
 * hosts a single fragment, which reads the id from the launching intent, starts location updates
 * and requests the coupon detail. On success it fills the views from the coupon's Fuwu or Huodong
 * and builds the share dialog; on failure it shows the error and closes after one second. The use
 * button asks for confirmation, sends the use request and posts CouponChangedEvent. The fragment
 * refetches on that event and on LocationChangedEvent, which also supplies the location behind the
 * distance in the address line.
 */
package com.vellavo.tw.ui.coupon.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Coupon;
import com.vellavo.tw.model.FHParent;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.model.Shop;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.ui.map.MapUserActivity;
import com.vellavo.tw.umeng.ShareUtil;
import com.vellavo.tw.util.TwColorUtil;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.HttpImageView;
import com.vellavo.tw.view.WeixinShareAlertDialog;
import com.vellavo.tw.view.mview.ObservableScrollView;

import de.greenrobot.event.EventBus;

import myutil.util.BkDateUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

//0我的优惠券
public class CouponDetailMineActivity extends ActivityBase{
	/**
	 * Passes the coupon id as the long extra "id"; the fragment reads it back with a default of 0.
	 */
	public static void show(Context context, long id){
		Intent intent = new Intent(context, CouponDetailMineActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// Adds the fragment only on first creation, because after recreation Android restores the
		// fragments from the saved state.
		if (savedInstanceState==null){
			setSingleFragment(new CouponDetailMineFragment());
		}
	}

	public static class CouponDetailMineFragment extends FragmentBase{
		/**
		 * Id sent with every detail request; it is 0 when the intent carried no "id" extra.
		 */
		long id;

		/**
		 * Coupon from the last successful detail request, or null before one arrives; the use
		 * request and both share paths read it.
		 */
		Coupon mCoupon;

		@ViewInject(R.id.scrollView)
		ObservableScrollView scrollView;
		@ViewInject(R.id.ll_title)
		View ll_title;

		@ViewInject(R.id.iv_coupon_detail_img)
		HttpImageView iv_coupon_detail_img;
		@ViewInject(R.id.tv_coupon_detail_name)
		TextView tv_coupon_detail_name;
		@ViewInject(R.id.iv_coupon_detail_money)
		TextView iv_coupon_detail_money;
		@ViewInject(R.id.tv_coupon_detail_money)
		TextView tv_coupon_detail_money;
		@ViewInject(R.id.tv_coupon_detail_class)
		TextView tv_coupon_detail_class;
		@ViewInject(R.id.tv_coupon_detail_num)
		TextView tv_coupon_detail_num;
		@ViewInject(R.id.iv_coupon_detail_gotolook)
		TextView iv_coupon_detail_gotolook;
		@ViewInject(R.id.tv_coupon_detail_time)
		TextView tv_coupon_detail_time;

		@ViewInject(R.id.textViewAddress)
		TextView textViewAddress; //商家地址
		@ViewInject(R.id.address_ll)
		View address_ll;
	    @ViewInject(R.id.address_ll_out)
	    View address_ll_out;

		@ViewInject(R.id.ll_coupon_detail_content)
		LinearLayout ll_coupon_detail_content;
		@ViewInject(R.id.ll_coupon_detail_content_out)
		LinearLayout ll_coupon_detail_content_out;
		@ViewInject(R.id.web_coupon_detail_content)
		WebView web_coupon_detail_content;
		@ViewInject(R.id.ll_coupon_detail_care)
		LinearLayout ll_coupon_detail_care; //注意事项
		@ViewInject(R.id.web_coupon_detail_care)
		WebView web_coupon_detail_care;
		@ViewInject(R.id.iv_coupon_detail_code)
		ImageView iv_coupon_detail_code; //优惠券二维码

		@ViewInject(R.id.tv_coupon_fx)
		TextView tv_coupon_fx; //分享给好友
		@ViewInject(R.id.tv_coupon_use)
		TextView tv_coupon_use; //立即使用
		@ViewInject(R.id.tv_coupon_used)
	    TextView tv_coupon_used; //已使用

		@ViewInject(R.id.ll_coupon_detail_book)
		LinearLayout ll_coupon_detail_book; //显示预约时间
		@ViewInject(R.id.tv_coupon_detail_book)
		TextView tv_coupon_detail_book; //预约时间
		@ViewInject(R.id.tv_coupon_detail_used)
		TextView tv_coupon_detail_used; //状态
		@ViewInject(R.id.ll_coupon_toUse)
		LinearLayout ll_coupon_toUse;

		@ViewInject(R.id.navbarLeftImageView)
		ImageView navbarLeftImageView;

		@ViewInject(R.id.tv_coupon_have_expired)
		TextView tv_coupon_have_expired;

		/**
		 * Last location delivered by LocationChangedEvent, or null until the first one; setAddress
		 * passes it to TwUtil.setLength for the distance text.
		 */
		BDLocation location;


		/**
		 * A single client instance is shared by both detail WebViews.
		 */
		WebViewClient client = new TwWebClient();
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.coupon_mine_detail);
			ViewUtils.inject(this, rootView);

			// The id has to be read before init(), because init() starts the request that sends
			// it.
			id = getActivity().getIntent().getLongExtra("id", 0);

			// Location results come back through onEventMainThread(LocationChangedEvent), which
			// stores them and reloads the coupon.
			MyApplication.startLoc(getActivity(), rpc);

			init();
			return rootView;
		}

		/**
		 * Starts the first detail request and links the title bar's opacity to the scroll
		 * position.
		 */
		private void init() {
			startGet();

			scrollView.setOnScrollChangeListener(new ObservableScrollView.OnScrollChangeListener() {
				@Override
				public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy) {
					int scrollViewMeasuredHeight = scrollView.getChildAt(0).getHeight();// 获取scrollview内容控件的高度
					int scrollViewHeight = scrollView.getHeight(); // 获取scrollview的高度
					//如果内容高度减控件的大小小于50，不改变大小
					if (scrollViewMeasuredHeight - scrollViewHeight < 50) {
						return;
					}
					// The back icon switches to the highlighted drawable once the computed alpha
					// reaches 255.
					int alpha = TwColorUtil.getAlpha(y, scrollViewMeasuredHeight, scrollViewHeight, 2);
					if(alpha >= 255){
						navbarLeftImageView.setImageDrawable(getResources().getDrawable(R.mipmap.detail_back_highlight));
					}
					else{
						navbarLeftImageView.setImageDrawable(getResources().getDrawable(R.mipmap.detail_back_default));
					}

					// Multiplying by 0x1000000 places alpha in the top byte over white RGB: 128
					// gives 0x80ffffff (half-transparent white), and 255 gives 0xffffffff (opaque
					// white), even though that int is negative.
					ll_title.setBackgroundColor(alpha*0x1000000+0xffffff);
				}
			});
		}

		/**
		 * Shows the waiting indicator and requests the coupon by id; on success it stores the
		 * coupon, fills the views and then builds the share dialog.
		 */
		private void startGet() {
			showWaiting();
			MyProtocol.startGetCouponDetail(getActivity(), rpc, id, null, new MyProtocol.CouponGetRpcResultListener() {

				@Override
				public void onRpcResult(Rpc.RpcResult rr, Coupon coupon) {
					hideWaiting();

					if (rr.isSucceed()) {
						mCoupon = coupon;
						updateUI(mCoupon);
						initShareWindow();
					} else {
						showError(rr);
						// On failure the screen closes after 1000 ms; getActivity() is checked
						// because the fragment may be detached by then.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (getActivity() != null) {
									getActivity().finish();
								}
							}
						},1000);
					}
				}
			});
		}



		/**
		 * Runs after setUrl, so the name set here from coupon.getName() replaces the fw.name that
		 * doDetail just wrote.
		 */
		private void updateUI(Coupon coupon) {
			if (mCoupon==null){
				return;
			}

			setUrl(coupon);

			tv_coupon_detail_name.setText(coupon.getName());
			tv_coupon_detail_used.setText(coupon.state_text);
			//已预约
			if ("sd_used".equals(coupon.state)) {
				ll_coupon_detail_book.setVisibility(View.VISIBLE);
				tv_coupon_detail_book.setText(BkDateUtil.date2String(coupon.submit_time, "yyyy.MM.dd"));
			} else {
				ll_coupon_detail_book.setVisibility(View.GONE);
			}
		}

		/**
		 * Prefers the Fuwu when it has an image, otherwise the Huodong when it has one; if neither
		 * has an image, doDetail is skipped and only the name, state and booking row get filled.
		 */
		private void setUrl(Coupon coupon){
			if (coupon==null){
				return;
			}
			if (coupon.fuwu!=null&&coupon.fuwu.img!=null){
				doDetail(coupon,coupon.fuwu);
			}else
			if (coupon.huodong!=null&&coupon.huodong.img!=null){
				doDetail(coupon,coupon.huodong);
			}
		}

		private void doDetail(final Coupon coupon,final FHParent fw) {
			if (fw==null){
				return;
			}
			// The "go look" link opens FuwuDetailActivity for a Fuwu, or calls gotoDetail with
			// "coupon_detail" for a Huodong.
			iv_coupon_detail_gotolook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//点击查看优惠的时候，跳转到详情页
					if (fw instanceof Fuwu) {
						FuwuDetailActivity.show(getActivity(), fw.id);
					} else if (fw instanceof Huodong) {
						((Huodong)fw).gotoDetail(getActivity(), "coupon_detail");
					}
				}
			});
			if (fw.img != null) {
				// The picture comes from the coupon's getSafeImg().l(), not from fw.img; a null
				// getSafeImg() gives a null URL.
				iv_coupon_detail_img.setUrl(coupon.getSafeImg()!=null?coupon.getSafeImg().l():null);
			}
			tv_coupon_detail_name.setText(fw.name);
			setMoney(coupon);

			// Validity is shown as "start-end", with both dates in yyyy.MM.dd.
			tv_coupon_detail_time.setText(BkDateUtil.date2String(coupon.start_time,"yyyy.MM.dd") + "-" + BkDateUtil.date2String(coupon.end_time,"yyyy.MM.dd"));

			setAddress(fw);

			setWebView(coupon, fw);

			tv_coupon_fx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
                    // The dialog stays null until initShareWindow runs, which happens right after
                    // updateUI in the same success callback.
                    if (weixinShareDialog!=null){
						weixinShareDialog.show();
                    }
				}
			});

			setButton(coupon);
		}

		/**
		 * A use value of 0 marks the coupon as unusable and gives a grey button showing
		 * state_text; any other value shows the book/use label on the kuang2 background.
		 */
		private void setButton(final Coupon cpi) {
			tv_coupon_use.setBackgroundResource(cpi.use==1?R.mipmap.coupon_anniu_pop:R.mipmap.btn_back_gray);
			if (cpi.use==0){
				tv_coupon_use.setBackgroundResource(R.mipmap.btn_back_gray);
				tv_coupon_use.setText(cpi.state_text);
			}else{
				tv_coupon_use.setBackgroundResource(R.mipmap.kuang2);
				tv_coupon_use.setText("预约/使用");
			}

			// Expired coupons hide the share button.
			if("sd_expired".equals(cpi.state)){//已过期
				tv_coupon_fx.setVisibility(View.GONE);
			}else{
				tv_coupon_fx.setVisibility(View.VISIBLE);
			}
			tv_coupon_use.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					String tag = cpi.state;
					// An unusable coupon only gets a toast matching its state, and states other
					// than these three give none; usable coupons go on to the confirmation dialog.
					if (cpi.use==0) {
                      switch (tag){
						  case "sd_before":
							  showToast("活动未开始");
							  break;
						  case "sd_expired":
							  showToast("优惠券已经过期");
							  break;
						  case "sd_used":
							  showToast("优惠券已经使用过了，请使用其他优惠券");
							  break;
					  }
                      return;
					}

					showAlert();
				}
			});

		}

		/**
		 * On confirm, sends the use request for mCoupon.id; on success it posts CouponChangedEvent
		 * so subscribers reload, then opens the success screen while this screen stays open.
		 */
		private void showAlert(){
			new AlertDialog.Builder(getActivity()).setMessage("您要使用该优惠券吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showWaiting();
					MyProtocol.startUseCoupon(getActivity(), rpc,mCoupon.id, null, new MyProtocol.CouponGetRpcResultListener() {

						@Override
						public void onRpcResult(Rpc.RpcResult rr, Coupon coupon) {
							hideWaiting();
							if (rr.isSucceed()) {
								EventBus.getDefault().post(new Event.CouponChangedEvent());
								CouponUseSucceedActivity.show(getActivity());
							} else {
								showError(rr);
							}
						}
					});
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				// Cancel needs no code, since an AlertDialog button dismisses the dialog on its
				// own.
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		}

		/**
		 * The title comes from getNoNullString(name, title) and falls back to the fixed invitation
		 * text when empty; the circle share sends an empty description.
		 */
		public void prepareShareToCircle() {
			String title = StringUtil.getNoNullString(mCoupon.getName(), mCoupon.title);
			if (StringUtil.isEmpty(title)) {
                title="有好东西我都不会忘记你，快来领童玩儿优惠券吧!";
			}
			String imgUrl = mCoupon.getSafeImg().s();

			shareToCircle(getActivity(), title, "", imgUrl, mShareUrl);
		}

		/**
		 * Sent as the first text argument of a friend share, with the coupon title moved into the
		 * second.
		 */
		final String defaultString = "有好东西我都不会忘记你，快来领童玩儿优惠券吧!";

		/**
		 * Reverses the order used for circle shares: defaultString goes first and the coupon title
		 * second.
		 */
		public void prepareShareToFriend() {
			String title = StringUtil.getNoNullString(mCoupon.getName(), mCoupon.title);

			String imgUrl = null;
			imgUrl = mCoupon.getSafeImg().s();
			shareToFriend(getActivity(), defaultString, title, imgUrl, mShareUrl);
		}

		/**
		 * Sends the share, then dismisses the dialog opened from tv_coupon_fx.
		 */
		public void shareToCircle(Context context, String pname, String ptitle, String pimgUrl, String pUrl) {
			ShareUtil.share_wx(context, ShareUtil.ShareType.circle, pname, ptitle, pimgUrl, pUrl);
			weixinShareDialog.dismiss();
		}

		public void shareToFriend(Context context, String pname, String ptitle, String pimgUrl, String pUrl) {
			ShareUtil.share_wx(context, ShareUtil.ShareType.friend, pname, ptitle, pimgUrl, pUrl);
			weixinShareDialog.dismiss();
		}

		WeixinShareAlertDialog weixinShareDialog;
		/**
		 * Set by startGetUrl just before either prepare method runs, and null until the first
		 * successful URL request.
		 */
		String mShareUrl = null;

		/**
		 * Builds a new dialog on each successful load; both of its buttons check that the target
		 * app is installed before requesting a share URL.
		 */
		private void initShareWindow() {
			if (mCoupon == null) {
				return;
			}

            weixinShareDialog = new WeixinShareAlertDialog(getActivity());
			weixinShareDialog.setShareToCircleListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
						Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
						return;
					}

					startGetUrl(ShareUtil.ShareType.circle);
				}
			});

			weixinShareDialog.setShareToFriendsListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
						Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
						return;
					}

					startGetUrl(ShareUtil.ShareType.friend);
				}
			});


		}

		/**
		 * Requests the share URL on every tap, using the "coupon_tpl" kind, the coupon's tpl_id
		 * and the current kid id; on success it stores the URL and runs the prepare method for the
		 * tapped type, and on failure it only shows the error.
		 */
		private void startGetUrl(final ShareUtil.ShareType type) {
			MyProtocol.startGetWapUrl(getActivity(), rpc, "coupon_tpl", mCoupon.tpl_id, accountkidid(), "weixin", null, new MyProtocol.GetWapUrlRpcResultListener() {
				@Override
				public void onRpcResult(Rpc.RpcResult rr, String url) {
					if (rr.isSucceed()) {
						mShareUrl = url;

						if (type == ShareUtil.ShareType.circle) {
							prepareShareToCircle();
						} else if (type == ShareUtil.ShareType.friend) {
							prepareShareToFriend();
						}
					} else {
						showError(rr);
					}
				}
			});
		}


		//Webview显示详情、注意事项
		private void setWebView(final Coupon coupon,FHParent fw) {
			// 服务和活动详情
			web_coupon_detail_content.setWebViewClient(client);
			// An empty desc hides the whole content block; otherwise the HTML loads with a null
			// base URL as UTF-8.
			if (StringUtil.isEmpty(coupon.desc)) {
				ll_coupon_detail_content_out.setVisibility(View.GONE);
			} else {
				web_coupon_detail_content.loadDataWithBaseURL(null, coupon.desc, "text/html", "UTF-8", null);
				ll_coupon_detail_content_out.setVisibility(View.VISIBLE);

			}

			// 注意事项
			web_coupon_detail_care.setWebViewClient(client);
			// readme follows the same rule and shows or hides the notes block.
			if (!StringUtil.isEmpty(coupon.readme)) {
				web_coupon_detail_care.loadDataWithBaseURL(null, coupon.readme, "text/html", "UTF-8", null);
				ll_coupon_detail_care.setVisibility(View.VISIBLE);
			} else {
				ll_coupon_detail_care.setVisibility(View.GONE);
			}
		}

		private void setAddress(final FHParent fw) {
			// The distance text comes from the current location, which may still be null, and the
			// item's display coordinates, and is appended after the address.
			String length = TwUtil.setLength(location, fw.getDisplayLat(), fw.getDisplayLng());
			textViewAddress.setText("地址：" + fw.getDisplayAddress()+" "+length);
			address_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//地址栏，跳转到地图
					//若是多个地址就就不要跳转
					if(fw.getDisplayAddress()!=null&&fw.getDisplayAddress().equals("多个地址")){
						return;
					}
					Shop shop=fw.getShop();
					MapUserActivity.show(getActivity(), shop);
				}
			});

			// The address block is hidden when the display address is empty.
			if(StringUtil.isEmpty(fw.getDisplayAddress())){
				address_ll_out.setVisibility(View.GONE);
			}else{
				address_ll_out.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Handles three types: "tiyan" shows a label only, "zhekou" shows a ¥ amount formatted
		 * from deduction, and "jinbi" shows coin_convert as coins; any other type leaves the views
		 * unchanged.
		 */
		private void setMoney(final Coupon coupon) {
			if("tiyan".equals(coupon.type)){
				tv_coupon_detail_money.setText("体验券");
				iv_coupon_detail_money.setVisibility(View.GONE);
				tv_coupon_detail_class.setVisibility(View.INVISIBLE);
			}else if("zhekou".equals(coupon.type)){
				iv_coupon_detail_money.setVisibility(View.VISIBLE);
				iv_coupon_detail_money.setText("¥ ");
				tv_coupon_detail_money.setText(TwUtil.formatMoney(coupon.deduction));
				tv_coupon_detail_class.setVisibility(View.VISIBLE);
				tv_coupon_detail_class.setText("代金券");
			}else if("jinbi".equals(coupon.type)){
				iv_coupon_detail_money.setVisibility(View.GONE);
				tv_coupon_detail_money.setText(coupon.coin_convert);
				tv_coupon_detail_class.setVisibility(View.VISIBLE);
				tv_coupon_detail_class.setText("童玩币");
			}
		}



		@Override
		@OnClick(R.id.navbarLeftImageView)
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}

		/**
		 * Reloads the coupon after any change is posted, including the one from a successful use.
		 */
		public void onEventMainThread(Event.CouponChangedEvent event) {
			startGet();
		}

		/**
		 * Stores the location before refetching, so the reloaded address line includes the
		 * distance.
		 */
		public void onEventMainThread(Event.LocationChangedEvent event) {
			location = event.location;
			startGet();
		}
	}


}
