/*
 * Lets the signed-in user set two privacy options with switches: whether adding them as a friend
 * needs their confirmation, and whether their home page is shown to everyone or only to friends.
 * The fragment reads both values from the cached account user. Each switch change sends one field
 * update over Rpc, and the value is written into the cached user and the account saved only after
 * the server accepts it.
 */
package com.vellavo.tw.ui.mine_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class MineYinsi extends ActivityBase {
    public static void show(Context ctx) {
        Intent intent = new Intent(ctx, MineYinsi.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            setSingleFragment(new MineYinsiFragment());
        }
    }

    public static class MineYinsiFragment extends FragmentBase {
        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        View backImage;
        @ViewInject(click = "onRightClicked", id = R.id.tv_right)
        View tv_right;
        @ViewInject(id = R.id.v_switch_commu)
        ToggleButton v_switch_commu;
        @ViewInject(id = R.id.v_switch_main)
        ToggleButton v_switch_main;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.mine_friend_fragment_yinsi);
            FinalActivity.initInjectedView(this, rootView);
            init();
            return rootView;
        }

        private void init() {
            User user = accountuser();
            // Any non-zero add_friend_need_confirm shows the confirmation switch as on.
            v_switch_commu.setChecked(user.add_friend_need_confirm != 0);
            String home_visibility = user.home_visibility;
            // After trimming, the home switch is on for any value other than a blank one or "all":
            // "friend" turns it on, while null, "" and " all " leave it off.
            boolean is = home_visibility!=null&&!home_visibility.trim().equals("")&&!home_visibility.trim().equals("all");
            v_switch_main.setChecked(is);
            // Listeners are attached only after both setChecked calls, so setting the initial
            // state sends no request.
            v_switch_commu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // The switch state is sent as "1" or "0". On success the same value is stored
                    // as 1 or 0 and the account saved; on failure the switch keeps its new
                    // position and the cached value stays as it was.
                    MyProtocol.startSetUserField(getActivity(), rpc, "add_friend_need_confirm", isChecked ? "1" : "0",null,new MyProtocol.DefaultResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result) {
                            if (result.isSucceed()) {
                                accountuser().add_friend_need_confirm = isChecked ? 1 : 0;
                                app().saveAccount();
                            } else {
                                showError(result);

                            }
                        }

                    });
                }
            });
            v_switch_main.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // On sends "friend" and off sends "all", values that init reads back as on and
                    // off.
                    MyProtocol.startSetUserField(getActivity(), rpc, "home_visibility", isChecked ? "friend" : "all",null,new MyProtocol.DefaultResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result) {
                            if (result.isSucceed()) {
                                // The reply updates home_visibility through account().user before
                                // the account is saved.
                                account().user.home_visibility= isChecked ? "friend" : "all";
                                app().saveAccount();
                            } else {
                                showError(result);

                            }
                        }

                    });
                }
            });
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }
        public void onRightClicked(View v) {
        }
    }
}
