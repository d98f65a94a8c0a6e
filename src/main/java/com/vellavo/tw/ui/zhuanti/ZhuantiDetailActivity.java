/*
 * Shows one Zhuanti as a web page and lets the user share it to Weixin. show() puts the Zhuanti in
 * the launching Intent, and the activity hosts a single fragment that reads it back in
 * onCreateView, loads its url into a WebView and builds the share dialog. Both dialog buttons
 * first check that the com.tencent.mm package is installed. They then share the title, small image
 * and url through UMengUtil, and when the share completes they log it with MyProtocol.
 */
package com.vellavo.tw.ui.zhuanti;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Zhuanti;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.umeng.UMengUtil;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.WeixinShareAlertDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class ZhuantiDetailActivity extends ActivityBase {


	
	
	public static void show(Context context, Zhuanti zhuanti) {
		Intent itt = new Intent(context, ZhuantiDetailActivity.class);
		itt.putExtra("zhuanti", zhuanti);
		context.startActivity(itt);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
        // The fragment is added only on a fresh start, because on a restore the framework brings
        // back the saved fragment and adding another would duplicate it.
        if (savedInstanceState == null) {
            setSingleFragment(new ZhuantiDetailFragment());
        }		
	}
	
	public static class ZhuantiDetailFragment extends FragmentBase {
		
		@ViewInject(id=R.id.webView)
		WebView webView;			
		TwWebClient webClient = new TwWebClient("zhuanti");

		@ViewInject(id=R.id.buttonShare, click="onButtonShare") ImageView buttonShare;

		Zhuanti zhuanti;
		
		@ViewInject(id=R.id.navbarLeftImageView, click="onBackClicked")
		ImageView navbarLeftImageView;
		
		/**
		 * The same URL is loaded into the WebView and sent as the share link. When it is null, the
		 * share button does not open the dialog.
		 */
		String mShareUrl;
		
		WeixinShareAlertDialog weixinShareDialog;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			super.onCreateView(inflater, container, savedInstanceState);
			rootView = View.inflate(getActivity(),
					R.layout.zhuanti_detail_fragment, null);

			FinalActivity.initInjectedView(this, rootView);
			
			// This assumes the activity was started through show(), so the extra is a non-null
			// Zhuanti, which the next line dereferences.
			zhuanti = (Zhuanti) getActivity().getIntent().getSerializableExtra("zhuanti");
			mShareUrl = zhuanti.url;
			
			initShareWindow();
			
			// The context is set before the client is attached and before the page load starts.
			webClient.context = getActivity();
			webView.setWebViewClient(webClient);
			webView.loadUrl(mShareUrl);
			
			return rootView;
		}
		
		@Override
		public void onBackClicked(View sneder) {
			super.onBackClicked(sneder);
		}
		
		public void onButtonShare(View v) {
			// Unregistered users stop here. The dialog is rebuilt on each tap, so its listeners
			// capture the current title and URL.
			if ( ! checkRegistered()) return ;
			initShareWindow();
			if (mShareUrl != null ) weixinShareDialog.show();
		}
		
		private void initShareWindow() {
			
			
			
			// s is final so the anonymous listeners below can capture it. A null Zhuanti or a null
			// title both become an empty string.
			final String s;
			if ( zhuanti == null)
				s = "";
			else if ( zhuanti.title == null)
				s = "";
			else
				s = zhuanti.title;
			
			weixinShareDialog = new WeixinShareAlertDialog(getActivity());
			weixinShareDialog.setShareToCircleListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")){
						Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
					}else{
						
						// The fixed recommendation text goes first and the title second, while the
						// friends share below passes the title and then the app name.
						UMengUtil.customShareToWinxinCircle(getActivity(), "给你推荐一些带孩子玩的好地方，快来看看吧！", s, zhuanti.img == null ? null : zhuanti.img.s(), mShareUrl, new SocializeListeners.SnsPostListener() {
							
							@Override
							public void onStart() {
								
							}
							
							@Override
							public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
								// The share is logged only once UMeng reports completion, and the
								// RPC result is ignored.
								MyProtocol.startLogShare(getActivity(), rpc, "share", "zhuanti", zhuanti.id, "weixin", null, new MyProtocol.DefaultResultListener() {
									@Override
									public void onRpcResult(Rpc.RpcResult rr) {
									}});
							}
						});
						
						// The dialog is dismissed as soon as the share call returns, without
						// waiting for onComplete.
						weixinShareDialog.dismiss();
					}
				}
			});
			
			weixinShareDialog.setShareToFriendsListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")){
						Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
					}else{
						// The friends share gets the same small-image fallback as the circle
						// share, so a missing img sends null.
						UMengUtil.customShareToWinxinFriends(getActivity(),s, "童玩儿", zhuanti.img == null ? null : zhuanti.img.s(), mShareUrl, new SocializeListeners.SnsPostListener() {
							
							@Override
							public void onStart() {
								
							}
							
							@Override
							public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
								MyProtocol.startLogShare(getActivity(), rpc, "share", "zhuanti", zhuanti.id, "weixin", null, new MyProtocol.DefaultResultListener() {
									@Override
									public void onRpcResult(Rpc.RpcResult rr) {
									}});
							}
						});
						weixinShareDialog.dismiss();
					}
				}
			});

		}
	}
}
