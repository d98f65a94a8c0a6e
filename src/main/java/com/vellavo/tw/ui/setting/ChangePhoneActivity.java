/*
 * Lets the signed-in user move the account to a new phone number in two steps. The first tap
 * checks the typed image code and phone number, then asks the server through MyProtocol to send an
 * SMS code. On success a 60-second TimeCount keeps the get-code label untappable and shows the
 * seconds left. The next tap sends that phone number with the SMS code. On success the returned
 * user and the new number replace the account's user and uid, the account is saved and the
 * activity closes. phone_no is the state the two steps share.
 */
package com.vellavo.tw.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;

import myutil.util.BkUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class ChangePhoneActivity extends ActivityBase {

    public static void show(Context context) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // Builds the fragment only on a fresh start, so a restored instance keeps what was saved
        // rather than getting another one.
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            // Forwards the launching intent's extras as fragment arguments; show() adds none, so
            // getExtras() returns null for that path.
            fragment.setArguments(getIntent().getExtras());
            setSingleFragment(fragment);
        }
    }

    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;
        @ViewInject(click = "onGettingClicked", id = R.id.tv_get_yzm)
        TextView getting;
        @ViewInject(id = R.id.captchacode_et)
        EditText captchacode_et;
        @ViewInject(id = R.id.et_phone)
        EditText et_phone;
        @ViewInject(id = R.id.phone_et)
        EditText phone_et;
        @ViewInject(click = "onNextClicked", id = R.id.button_next)
        Button button_next;

        //手机
        public String phone_no;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.changephone_activity);
            FinalActivity.initInjectedView(this, rootView);

            init();

            return rootView;
        }


        /**
         * 倒计时
         *
         */
        class TimeCount extends CountDownTimer {
            /**
             * Each send creates one as TimeCount(60000, 1000): onTick fires about once a second,
             * and integer division turns for example 59400 ms left into the label "剩余59秒".
             */
            public TimeCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
            }

            @Override
            public void onFinish() {//计时完毕时触发
                // When the countdown ends, the label changes to a retry prompt and can be tapped
                // again.
                getting.setText("重新获取");
                getting.setClickable(true);

            }

            @Override
            public void onTick(long millisUntilFinished) {//计时过程显示
                // Disabling on every tick keeps the label untappable for the whole countdown, not
                // only after the first tick.
                getting.setClickable(false);
                getting.setText("剩余" + millisUntilFinished / 1000 + "秒");

            }
        }


        public void onGettingClicked(View view) {

            // The image code is checked first, so an empty code stops the request before the phone
            // number is even read.
            String captchaCode = captchacode_et.getText().toString().trim();
            if (captchaCode.isEmpty()) {
                BkUtil.showToast(getActivity(), "请输入图形验证码");
                return;
            }

            //校验手机号
            phone_no = et_phone.getText().toString();
            // Only the check trims; phone_no keeps the raw field text, and that raw text is what
            // both requests send.
            if (!BkUtil.isValidPhone(phone_no.trim())) {
                BkUtil.showToast(getActivity(), "请输入正确的手机号码");
                return;
            }

            // Disabled before the request so repeated taps cannot send twice; the failure branch
            // below turns it back on.
            getting.setClickable(false);
            MyProtocol.startCreateSmscodeV2(getActivity(), rpc, phone_no, captchaCode, null, new MyProtocol.DefaultResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result) {
                    if (result.isSucceed()) {

                        //倒计时
                        startCountdown(new TimeCount(60000, 1000));

                        button_next.setClickable(true);
                    } else {
                        getting.setClickable(true);
                        showError(result);
                    }
                }
            });

        }


        public void onNextClicked(View view) {

            //校验手机号
            if (phone_no == null) {
                // If the get-code step never set phone_no, the field's current text is used
                // instead; otherwise the number that received the code wins, even if the field was
                // edited since.
                phone_no = et_phone.getText().toString();
            }

            if (!BkUtil.isValidPhone(phone_no.trim())) {
                BkUtil.showToast(getActivity(), "请输入正确的手机号码");
                return;
            }

            //验证码

            String code = phone_et.getText().toString().trim();
            // An empty or all-space SMS code is refused locally, and no request is made.
            if (code.equals("")) {
                BkUtil.showToast(getActivity(), "验证码不能为空");
                return;
            }


            MyProtocol.startChangePhone(getActivity(), rpc, phone_no, code, null, new MyProtocol.ChangePhoneRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, User user) {
                    if (result.isSucceed()) {

                        // The user, the uid and uid_type are all set before saveAccount(), so the
                        // saved account carries the new number as its login id, typed as "phone".
                        account().user = user;

                        account().uid = phone_no;
                        account().uid_type = "phone";

                        app().saveAccount();
                        getActivity().finish();

                    } else {
                        showError(result);
                    }
                }
            });

        }

        @Override
        public void onBackClicked(View view) {
            super.onBackClicked(view);

        }

        /**
         * Runs once per view creation, after injection, and has no body, so that call does
         * nothing.
         */
        private void init() {
        }

    }
}
