/*
 * An activity hosting one fragment with old and new password fields, which sends both to the
 * server and, on success, updates the locally stored credentials. The intent extras are passed on
 * as the fragment's arguments. onOkClicked validates the input and shows a waiting indicator
 * before the request. The result listener then hides the indicator and either updates the account
 * and closes, or shows the error.
 */
package com.vellavo.tw.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.util.SharedPreferencesUtil;

import myutil.util.BkUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

/**
 * Change the password with the old one (/User/changepassword).
 */
public class ChangePasswordActivity extends ActivityBase {

    public static void show(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // This runs only on a fresh start; after recreation the fragment manager restores the
        // fragment together with its arguments.
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.setArguments(getIntent().getExtras());
            setSingleFragment(fragment);
        }
    }

    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;
        @ViewInject(id = R.id.et_password_old)
        EditText et_password_old;
        @ViewInject(id = R.id.et_password_new)
        EditText et_password_new;
        @ViewInject(click = "onOkClicked", id = R.id.button_ok)
        Button button_ok;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.changepassword_activity);
            // Injection needs rootView to be set first; it binds the back image and the OK button
            // to the methods named in their click attributes.
            FinalActivity.initInjectedView(this, rootView);

            return rootView;
        }

        /**
         * The new password must be 6-10 characters, as at registration and reset.
         */
        public void onOkClicked(View view) {
            if (!checkInputValid(et_password_old, "请输入原密码")) {
                return;
            }
            if (!checkInputValid(et_password_new, "请输入新密码")) {
                return;
            }
            // Both values are trimmed, so leading or trailing spaces are neither sent nor counted
            // in the length check.
            final String password_old = et_password_old.getText().toString().trim();
            final String password_new = et_password_new.getText().toString().trim();
            // The check uses the trimmed text: "12345" (5) and "12345678901" (11) are rejected
            // with a toast before any request, while "123456" passes.
            if (password_new.length() < 6 || password_new.length() > 10) {
                BkUtil.showToast(getActivity(), "密码为6-10位字符");
                return;
            }

            // The indicator stays up until the listener runs; each branch below starts with
            // hideWaiting, so it is cleared on failure as well.
            showWaiting();
            MyProtocol.startChangePassword(getActivity(), rpc, password_old, password_new, null, new MyProtocol.DefaultResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result) {
                    hideWaiting();
                    if (result.isSucceed()) {
                        // The stored account and the remembered login password follow the change,
                        // so the next login uses the new one.
                        account().password = password_new;
                        // This is saved right after the field changes, so the stored account
                        // carries the new password.
                        app().saveAccount();
                        SharedPreferencesUtil.setLastPassword(password_new);
                        BkUtil.showToast(getActivity(), "修改密码成功");
                        // The host activity is finished only on success, which closes the screen
                        // once the toast is shown.
                        getActivity().finish();
                    } else {
                        // On failure nothing local is changed and the screen stays open, so the
                        // user can try again.
                        showError(result);
                    }
                }
            });
        }

        @Override
        public void onBackClicked(View view) {
            super.onBackClicked(view);
        }
    }
}
