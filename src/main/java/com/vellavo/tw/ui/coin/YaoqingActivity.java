/*
 * Shows the user's invite code and shares an invite link through WeChat, either to a friend or to
 * the circle share type. At view creation the fragment chains two requests. The invite-code call
 * displays the code on success and only then starts the link request, which stores url. Both share
 * handlers return silently while url is null. Otherwise they build a title from the user's
 * nickname, decode the bundled logo as a thumbnail and pass the stored link to the share helper.
 */
package com.vellavo.tw.ui.coin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.umeng.ShareUtil;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

//邀请朋友
public class YaoqingActivity extends ActivityBase {

    public static void show(Context context) {
        context.startActivity(new Intent(context, YaoqingActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            setSingleFragment(new YaoqingFragment());
        }


    }

    public static class YaoqingFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener  {
        @ViewInject(click = "onBackClicked", id = R.id.btnBack)
        ImageButton btnBack;

        @ViewInject(id=R.id.tvYaoqingma)
        TextView tvYaoqingma;
        @ViewInject(id=R.id.ivWeixin,click = "onWeixinFriendClicked")
        View ivWeixin;
        @ViewInject(id=R.id.ivWeibo,click = "onPengyouquanClicked")
        View ivweibo;

        //邀请码[邀请好友用的]
        String invite_code;

        String url;//邀请链接

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.coin_yaoqing_fragment);
            FinalActivity.initInjectedView(this, rootView);

            // The link request starts only after the code arrives, so a failed code call leaves
            // url null and both share buttons do nothing.
            showWaiting();
            MyProtocol.startGetInviteCode(getActivity(),rpc, null, new MyProtocol.GetInviteCodeRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, String code) {
                    hideWaiting();
                    if (rpcResult.isSucceed()) {
                        invite_code= code;
                        updateView();
                        startGetUrl();
                    } else {
                        showError(rpcResult);
                    }
                }
            } );
            return rootView;
        }

        /**
         * Requests the link with the "invite" type, the current kid id and the "weixin" channel.
         * On failure, url keeps its previous value.
         */
        private void startGetUrl(){
            showWaiting();
            // url remains null until this call succeeds, and a share tapped before then is
            // ignored.
            MyProtocol.startGetWapUrl(getActivity(), rpc, "invite", 0, accountkidid() , "weixin", null, new MyProtocol.GetWapUrlRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult rpcResult, String urlback) {
                    hideWaiting();
                    if (rpcResult.isSucceed()) {
                        url=urlback;
                    } else {
                        showError(rpcResult);
                    }
                }
            });
        }

        /**
         * Sets the code text directly, so a null code from the server leaves the field empty.
         */
        public void updateView(){
            tvYaoqingma.setText(invite_code);
        }


        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }
        /**
         * Shares to the circle type and leaves this screen open afterwards.
         */
        public void onPengyouquanClicked(View v) {
            if (url == null) {
                return;
            }
            String title = accountuser().getAnyNickName()+"家长邀请您加入童玩儿" ;

            // The logo bitmap is decoded again on every tap; nothing caches it between shares.
            Bitmap thumb= BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo_share);

            com.vellavo.tw.umeng.ShareUtil.share_wx(getActivity(), ShareUtil.ShareType.circle,title    , "童玩儿是一款60秒就能告诉你带孩子去哪儿玩的神器，我觉得不错，你也来看看吧", thumb, url);
        }
        /**
         * Unlike the circle share, this one finishes the activity right after handing off, so
         * returning from the share lands on the screen that opened this one.
         */
        public void onWeixinFriendClicked(View v) {
            if (url == null) {
                return;
            }
            String title = accountuser().getAnyNickName()+"家长邀请您加入童玩儿" ;

            Bitmap thumb= BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo_share);

            com.vellavo.tw.umeng.ShareUtil.share_wx(getActivity(), ShareUtil.ShareType.friend, title    , "童玩儿是一款60秒就能告诉你带孩子去哪儿玩的神器，我觉得不错，你也来看看吧", thumb, url);
            getActivity().finish();
        }

        /**
         * Both listener methods do nothing; this fragment binds no refresh container that would
         * call them.
         */
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoad() {

        }
    }
}
