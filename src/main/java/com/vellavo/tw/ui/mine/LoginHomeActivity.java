/*
 * Runs a login screen that hosts one fragment with two modes: SMS-code login and phone/password
 * login. The fragment keeps the active mode in login_style. The tab handlers switch it and swap
 * the visible panels. The login button checks the agreement box, then calls loginFast or
 * loginPass. Both of those end in setAccount, which calls MyProtocol.startLogin and, on success,
 * stores the account, finishes the activity, remembers the credentials and posts an
 * AccountChangedEvent. Requesting an SMS code needs a graphic captcha and a valid phone, and on
 * success starts a 60-second countdown on the request button.
 */
package com.vellavo.tw.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.common.SimpleWebViewActivity;
import com.vellavo.tw.util.SharedPreferencesUtil;
import com.vellavo.tw.util.TwUtil;

import de.greenrobot.event.EventBus;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.PhoneUtil;
import renneren.com.o2o.util.StringUtil;

public class LoginHomeActivity extends ActivityBase {

    PlaceholderFragment fragment;


    /**
     * Starts this screen with a plain intent carrying no extras, so callers need only a Context.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, LoginHomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // The fragment is created only on a fresh start. After recreation the restored fragment is
        // reused, so the fragment field stays null in that case.
        if (savedInstanceState == null) {
            fragment = new PlaceholderFragment();
            setSingleFragment(fragment);
        }

    }


    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(R.id.tv_fast)
        TextView tv_fast;
        @ViewInject(R.id.v_fast)
        View v_fast;
        @ViewInject(R.id.tv_pass)
        TextView tv_pass;
        @ViewInject(R.id.v_pass)
        View v_pass;
        @ViewInject(R.id.et_phone)
        EditText et_phone;
        @ViewInject(R.id.et_phone_pass)
        EditText et_phone_pass;
        @ViewInject(R.id.et_pass_pass)
        EditText et_pass_pass;
        @ViewInject(R.id.et_code)
        EditText et_code;

        @ViewInject(R.id.ll_pass)
        View ll_pass;
        @ViewInject(R.id.ll_fast)
        View ll_fast;
        @ViewInject(R.id.ll_yinsi)
        View ll_yinsi;


        int color_gray;
        int color_pink;

        /**
         * 0 selects SMS-code login and 1 selects password login; only the two tab handlers change
         * it. Because it starts at 0, the login button takes the SMS path until the password tab
         * is tapped.
         */
        int login_style = 0; //0 : fast

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            rootView = inflater.inflate(R.layout.all_login, container, false);
            // Binds every @ViewInject field and @OnClick handler in this fragment to the inflated
            // layout. It must run before any handler touches the views.
            ViewUtils.inject(this, rootView);

            color_gray = getResources().getColor(R.color.new_gray_6);
            color_pink = getResources().getColor(R.color.new_pink_1);

            return rootView;
        }

        @OnClick(R.id.btLogin)
        public void onLoginClicked(View view) {

            // The agreement checkbox gates both login modes; while it is unchecked, no request is
            // sent.
            if (!cb_agree.isChecked()){
                Toast.makeText(getContext(), "请阅读并同意《服务协议》和《隐私政策》！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (login_style == 0) {
                loginFast();
            } else if (login_style == 1) {
                loginPass();
            }
        }

        /**
         * Validates the phone with PhoneUtil and requires a non-empty trimmed password. It then
         * logs in with no SMS code or token; for example, a blank password only shows a toast.
         */
        public void loginPass() {
            final String phone = StringUtil.getTrim(et_phone_pass);
            final String password = StringUtil.getTrim(et_pass_pass);
            if (!PhoneUtil.isMobilePhone(phone)) {
                showToast("请输入正确的手机号");
                return;
            }

            if (password.length() == 0) {
                showToast("请输入密码");
                return;
            }
            setAccount(phone, password, null, null);
        }

        /**
         * Shared by both modes. Password login passes a null smscode and sms_token, and SMS login
         * passes a null password. The waiting indicator is hidden in the callback on both success
         * and failure.
         */
        public void setAccount(final String phone, final String password, String smscode, String sms_token) {
            showWaiting();
            MyProtocol.startLogin(getActivity(), rpc, phone, password, smscode, sms_token, null, new MyProtocol.LoginRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, User user, String token) {
                    hideWaiting();
                    if (result.isSucceed()) {
                        Account account = new Account();
                        account.user = user;
                        // The account is keyed by phone number with uid type "phone". Its password
                        // is null after an SMS-code login.
                        account.uid = phone;
                        account.uid_type = "phone";
                        account.password = password;
                        account.tp_token = null;
                        account.token = token;
                        account.tp_expiredtime = 0;
                        app().setAccount(account);
                        app().saveAccount();
                        // finish only schedules the close, so the statements below still run and
                        // store the last credentials.
                        getActivity().finish();

                        //忘记密码恢复
                        SharedPreferencesUtil.setLastPassword(password);
                        SharedPreferencesUtil.setLastUsername(account.uid);
                        // Posted after the account is set and saved, so subscribers that react to
                        // the event see the new account.
                        EventBus.getDefault().post(new Event.AccountChangedEvent());
                    } else {
                        showError(result);
                    }
                }
            });
        }


        @ViewInject(R.id.phone_et)
        EditText phone_et;
        @ViewInject(R.id.tv_get_yzm)
        TextView getting;
        @ViewInject(R.id.captchacode_et)
        EditText captchacode_et;
        @ViewInject(R.id.cb_agree)
        CheckBox cb_agree;

        /**
         * Written by both loginFast and onGettingClicked from et_phone. It holds whatever number
         * was last checked, untrimmed.
         */
        public String phone_no;

        /**
         * Checks the phone with TwUtil, not with PhoneUtil as the password path does. The code
         * sent as smscode is read from phone_et and must be non-empty. The value sent as sms_token
         * comes from et_code and is passed even when empty.
         */
        public void loginFast() {
            phone_no = et_phone.getText().toString();

            if (!TwUtil.checkPhoneNumber(phone_no)) {
                BkUtil.showToast(getActivity(), "请输入正确的手机号码");
                return;
            }

            String smscode = phone_et.getText().toString().trim();
            if (smscode.equals("")) {
                BkUtil.showToast(getActivity(), "验证码不能为空");
                return;
            }


            String sms_token = et_code.getText().toString().trim();
            setAccount(phone_no, null, smscode, sms_token);
        }

        @OnClick(R.id.tv_get_yzm)
        public void onGettingClicked(View view) {
            // The captcha is checked before the phone number, so an empty captcha is reported
            // first even when the phone is also invalid.
            String captchacode = captchacode_et.getText().toString().trim();
            if (captchacode.isEmpty()) {
                BkUtil.showToast(getActivity(), "请输入图形验证码");
                return;
            }

            phone_no = et_phone.getText().toString();
            if (!TwUtil.checkPhoneNumber(phone_no)) {
                BkUtil.showToast(getActivity(), "请输入正确的手机号码");
                return;
            }

            MyProtocol.startCreateSmscodeV2(getActivity(), rpc, phone_no, captchacode, null, new MyProtocol.DefaultResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result) {
                    if (result.isSucceed()) {
                        // Counts down 60000 ms in 1000 ms steps. The button is disabled on each
                        // tick and re-enabled when the count ends.
                        startCountdown(new TimeCount(60000, 1000));// 构造CountDownTimer对象
                    } else {
                        showError(result);
                    }
                }
            });

        }
        /**
         * Drives the SMS request button. onTick disables it and shows whole seconds left, and
         * onFinish restores it for another request.
         */
        class TimeCount extends CountDownTimer {
            public TimeCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            }

            @Override
            public void onFinish() {// 计时完毕时触发
                getting.setText("重新获取");
                getting.setClickable(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {// 计时过程显示
                getting.setClickable(false);
                // Integer division truncates; for example, 59400 ms remaining shows 59 seconds.
                getting.setText("剩余" + millisUntilFinished / 1000+"秒");
            }
        }

        @OnClick(R.id.tv_fast)
        public void onFastLogin(View view) {

            // Tapping the tab that is already active changes nothing.
            if (login_style == 0) {
                return;
            }

            //控制颜色
            tv_pass.setTextColor(color_gray);
            v_pass.setBackgroundColor(Color.TRANSPARENT);
            tv_fast.setTextColor(color_pink);
            v_fast.setBackgroundColor(color_pink);
            ll_fast.setVisibility(View.VISIBLE);
            ll_pass.setVisibility(View.GONE);
            // The privacy link stays visible in both modes; only the two input panels swap.
            ll_yinsi.setVisibility(View.VISIBLE);
            login_style = 0;
        }

        @OnClick(R.id.tv_pass)
        public void onPassLogin(View view) {

            // Returns early when password mode is already active, so repeated taps do nothing.
            if (login_style == 1) {
                return;
            }

            //控制颜色
            tv_pass.setTextColor(color_pink);
            v_pass.setBackgroundColor(color_pink);
            tv_fast.setTextColor(color_gray);
            v_fast.setBackgroundColor(Color.TRANSPARENT);
            ll_fast.setVisibility(View.GONE);
            ll_pass.setVisibility(View.VISIBLE);
            ll_yinsi.setVisibility(View.VISIBLE);
            login_style = 1;
        }


        /**
         * 跳转到注册
         */
        @OnClick(R.id.tvRight)
        public void onRightClicked(View view) {
            // Opens the registration screen and leaves this one open underneath.
            Register4Activity.show(getActivity());
        }

        /**
         * 关闭界面
         */
        @Override
        @OnClick(R.id.tvLeft)
        public void onBackClicked(View view) {
            // Delegates closing to the base fragment's back handling.
            super.onBackClicked(view);
        }

        /**
         * 用户协议
         */
        @OnClick(R.id.ll_yhxy)
        public void onYhxyClicked(View view) {
            // Shows the service agreement from a page bundled in the app's assets.
            SimpleWebViewActivity.showUrl(getActivity(), "file:///android_asset/user.html", "服务协议");
        }

        /**
         * 隐私政策
         */
        @OnClick(R.id.ll_yinsi)
        public void onYinsiClicked(View view) {
            // Shows the privacy policy from a page bundled in the app's assets. The same view is
            // toggled visible by both tab handlers.
            SimpleWebViewActivity.showUrl(getActivity(), "file:///android_asset/about.html", "隐私政策");
        }

    }


}
