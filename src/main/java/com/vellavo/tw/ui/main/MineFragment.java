/*
 * Fills the tab from MyProtocol.startGetMineHome when the app is registered, and otherwise shows a
 * signed-out header with blank counters. refresh is the single path to the data. It runs from
 * onCreateView, from each selection of the mine tab, and from every account, unread, coin and
 * coupon event. A successful reply also copies the coin count into the app's account. Every row
 * handler goes through checkRegistered first.
 */
package com.vellavo.tw.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.MineHomeBean;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.coin.CoinListActivity;
import com.vellavo.tw.ui.coupon.mine.CouponCenterMineActivity;
import com.vellavo.tw.ui.dingdan.MineDingdan;
import com.vellavo.tw.ui.message.MessageListActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.ui.mine_new.MineFriendApply;
import com.vellavo.tw.ui.setting.UserSettingActivity;
import com.vellavo.tw.view.CircleImageView;

import renneren.com.o2o.base.Rpc;

/**
 * The mine tab: the signed-in user and the counters of /Home/mine (unread messages, friend
 * applications, coins, coupons); each counter opens its screen, as do my orders and the settings.
 * Without an account every row opens the login screen.
 */
public class MineFragment extends FragmentBase {

    @ViewInject(R.id.iv_portrait)
    CircleImageView iv_portrait;
    @ViewInject(R.id.tv_nickname)
    TextView tv_nickname;
    @ViewInject(R.id.tv_count_message)
    TextView tv_count_message;
    @ViewInject(R.id.tv_count_friendapply)
    TextView tv_count_friendapply;
    @ViewInject(R.id.tv_count_coin)
    TextView tv_count_coin;
    @ViewInject(R.id.tv_count_coupon)
    TextView tv_count_coupon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.mine_fragment);
        ViewUtils.inject(this, rootView);
        // Runs only after inject, because setData writes to the injected views.
        refresh();
        return rootView;
    }

    void refresh() {
        // No request is sent without registration. setData(null, null) shows the default portrait,
        // the sign-in label and empty counters.
        if (!app().isRegistered()) {
            setData(null, null);
            return;
        }
        MyProtocol.startGetMineHome(getActivity(), rpc, null, new MyProtocol.GetMineHomeRpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult result, MineHomeBean bean, User user) {
                // The reply can arrive after the fragment has detached. getActivity is then null
                // and the views are left untouched.
                if (getActivity() == null) {
                    return;
                }
                if (result.isSucceed()) {
                    // Keeps the account's coin_count in step with the server before the views show
                    // it.
                    app().getAccount().coin_count = bean.count_coin;
                    // The listener's separate user argument is shown, not bean.user.
                    setData(bean, user);
                } else {
                    // On failure the values already on screen stay.
                    showError(result);
                }
            }
        });
    }

    void setData(MineHomeBean bean, User user) {
        // user and bean are checked separately, so a reply with no user still shows its counters
        // beside the sign-in label.
        if (user == null) {
            iv_portrait.setImageResource(R.mipmap.portrait_default);
            tv_nickname.setText("登录 / 注册");
        } else {
            iv_portrait.setUrl(user.getAnyPortraitImgS());
            tv_nickname.setText(user.getAnyNickName());
        }
        // A null bean blanks each counter rather than showing 0.
        tv_count_message.setText(bean == null ? "" : String.valueOf(bean.count_unread_message));
        tv_count_friendapply.setText(bean == null ? "" : String.valueOf(bean.count_unread_friendapply));
        tv_count_coin.setText(bean == null ? "" : String.valueOf(bean.count_coin));
        tv_count_coupon.setText(bean == null ? "" : String.valueOf(bean.count_coupon));
    }

    @OnClick(R.id.ll_user)
    public void onUserClicked(View view) {
        // Only the check runs here. Unlike the other rows, no screen follows when it passes.
        checkRegistered();
    }

    @OnClick(R.id.ll_message)
    public void onMessageClicked(View view) {
        // This row and the ones below open their screen only when checkRegistered returns true.
        if (checkRegistered()) {
            MessageListActivity.show(getActivity());
        }
    }

    @OnClick(R.id.ll_friendapply)
    public void onFriendApplyClicked(View view) {
        if (checkRegistered()) {
            MineFriendApply.show(getActivity());
        }
    }

    @OnClick(R.id.ll_coin)
    public void onCoinClicked(View view) {
        if (checkRegistered()) {
            CoinListActivity.show(getActivity());
        }
    }

    @OnClick(R.id.ll_coupon)
    public void onCouponClicked(View view) {
        if (checkRegistered()) {
            CouponCenterMineActivity.show(getActivity());
        }
    }

    @OnClick(R.id.ll_dingdan)
    public void onDingdanClicked(View view) {
        if (checkRegistered()) {
            MineDingdan.show(getActivity());
        }
    }

    @OnClick(R.id.ll_setting)
    public void onSettingClicked(View view) {
        if (checkRegistered()) {
            UserSettingActivity.show(getActivity());
        }
    }

    public void onEventMainThread(Event.CheckChangedEvent event) {
        // Events for other tabs are ignored, so data reloads only when the mine tab is selected.
        if (event == Event.CheckChangedEvent.mine) {
            refresh();
        }
    }

    public void onEventMainThread(Event.AccountChangedEvent event) {
        // A new account, such as the one MainActivity.login posts, can change which branch refresh
        // takes.
        refresh();
    }

    public void onEventMainThread(Event.AccountSettingChangedEvent event) {
        refresh();
    }

    public void onEventMainThread(Event.UnreadChangedEvent event) {
        // Unread, coin and coupon changes all reload the whole bean, because one request returns
        // every counter.
        refresh();
    }

    public void onEventMainThread(Event.CoinChangedEvent event) {
        refresh();
    }

    public void onEventMainThread(Event.CouponChangedEvent event) {
        refresh();
    }
}
