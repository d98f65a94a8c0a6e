/*
 * Confirms use of a coupon passed whole as a Serializable extra: it renders the coupon's desc HTML
 * in a WebView and, when OK is tapped, sends the use request. On success it posts
 * CouponChangedEvent, opens the success screen and finishes; on failure it shows the error and
 * stays open.
 */
package com.vellavo.tw.ui.coupon.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Coupon;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.common.TwWebClient;

import de.greenrobot.event.EventBus;

import renneren.com.o2o.base.Rpc;

//0我的优惠券
public class CouponUseActivity extends ActivityBase{
	/**
	 * The coupon travels as a Serializable extra under "coupon" and is read back in onCreateView.
	 */
	public static void show(Context context, Coupon coupon){
		Intent intent = new Intent(context, CouponUseActivity.class);
		intent.putExtra("coupon", coupon);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		if (savedInstanceState==null){
			setSingleFragment(new CouponUseFragment());
		}
	}

	public static class CouponUseFragment extends FragmentBase{
		@ViewInject(R.id.webView)
		WebView webView;

		Coupon coupon;
		WebViewClient client = new TwWebClient();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.coupon_order_qd);
			ViewUtils.inject(this, rootView);

			// Expects the intent built by show(); the desc of this coupon is loaded straight into
			// the WebView.
			coupon = (Coupon) getActivity().getIntent().getSerializableExtra("coupon");
			webView.setWebViewClient(client);
			webView.loadDataWithBaseURL(null, coupon.desc, "text/html", "UTF-8", null);
			return rootView;
		}

		@Override
		@OnClick(R.id.navbarLeftImageView)
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}

		/**
		 * Sends the use request for the coupon from the intent, not the possibly newer one
		 * returned in the callback.
		 */
		@OnClick(R.id.ok)
		public void onOkClicked(View v){
			showWaiting();
			MyProtocol.startUseCoupon(getActivity(), rpc, coupon.id, null, new MyProtocol.CouponGetRpcResultListener() {
				
				@Override
				public void onRpcResult(Rpc.RpcResult rr, Coupon coupon) {
					hideWaiting();
					if (rr.isSucceed()){
						// Posts the change event before opening the success screen and finishing,
						// so other screens that listen for it can reload.
						EventBus.getDefault().post(new Event.CouponChangedEvent());
						CouponUseSucceedActivity.show(getActivity());
						getActivity().finish();
					}else{
						showError(rr);
					}
				}
			});
		}
	}
}
