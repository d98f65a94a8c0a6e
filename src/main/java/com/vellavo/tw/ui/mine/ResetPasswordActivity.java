/*
 * Resets a forgotten password by phone number. The user enters a graphical captcha and a phone
 * number to request an SMS code. A successful request starts a 60-second resend countdown and
 * enables the next button and the code and password fields. Next validates the phone number, SMS
 * code and new password and sends the reset. On success it closes this screen and LoginActivity
 * through ActivityHelper, then opens the login screen again.
 */
package com.vellavo.tw.ui.mine;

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
import android.widget.Toast;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.ActivityHelper;

import myutil.util.BkUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class ResetPasswordActivity extends ActivityBase {

    public static void show(Context context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle bd = getIntent().getExtras();
            fragment.setArguments(bd);
            setSingleFragment(fragment);
        }
    }

    /**
     * Reset form. Its fields are bound by view id in onCreateView, and the ViewInject annotations
     * route clicks to the named methods.
     */
    public static class PlaceholderFragment extends FragmentBase {

        /**
         * Holds the SMS code, not the phone number: onNextClicked checks and sends it as the code.
         * The phone number comes from et_phone.
         */
        @ViewInject(id = R.id.phone_et)
        EditText phone_et;

        @ViewInject(id=R.id.phone_pass)
        EditText phone_pass;

        @ViewInject(id=R.id.captchacode_et)
        EditText captchacode_et;

        /**
         * Refreshed from et_phone on each button press. The SMS request and the reset both use the
         * value read at that moment.
         */
        public String phone_no;

        @ViewInject(click = "onGettingClicked",id = R.id.tv_get_yzm)
        TextView getting;
        @ViewInject(click = "onNextClicked", id = R.id.button_next)
        Button button_next;
        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;

        @ViewInject(id = R.id.et_phone)
        EditText et_phone;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.reset_pass_activity);
            FinalActivity.initInjectedView(this, rootView);
            init();
            return rootView;
        }
        

        /**
         * Requires a non-empty trimmed captcha and a phone number accepted by BkUtil.isValidPhone.
         * No waiting indicator is shown while the request runs.
         */
        public void onGettingClicked(View view) {
            String captchaCode = captchacode_et.getText().toString().trim();
            if (captchaCode.isEmpty()) {
                BkUtil.showToast(getActivity(), "请输入图形验证码");
                return;
            }

            phone_no = et_phone.getText().toString().trim();
            if (!BkUtil.isValidPhone(phone_no.trim())) {
                BkUtil.showToast(getActivity(), "请输入正确的手机号码");
                return;
            }

            MyProtocol.startCreateSmscodeV2(getActivity(), rpc, phone_no,captchaCode, null,
                    new MyProtocol.DefaultResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result) {
                            if (result.isSucceed()) {
                                startCountdown(new TimeCount(60000, 1000));
                                // Once a code has been sent, this makes the next button clickable
                                // and enables the password and code fields.
                                button_next.setClickable(true);
                                phone_pass.setEnabled(true);
                                phone_et.setEnabled(true);
                            } else {
                                showError(result);
                            }
                        }
                    });



        }

        /**
         * Runs the resend countdown on the getting label. The label stays unclickable and shows
         * whole seconds left (30500 ms shows 30), then becomes clickable with a retry label at the
         * end.
         */
        class TimeCount extends CountDownTimer {
            public TimeCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish() {
                getting.setText("重新获取");
                getting.setClickable(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                getting.setClickable(false);
                getting.setText("剩余" + millisUntilFinished / 1000 + "秒");
            }
        }


        /**
         * Checks, in order, the phone format, a non-empty SMS code, a non-empty password and its
         * length. It shows a toast at the first failure and sends no request.
         */
        public void onNextClicked(View view) {

            phone_no = et_phone.getText().toString().trim();
            if (phone_no == null || !BkUtil.isValidPhone(phone_no.trim())){
                BkUtil.showToast(getActivity(), "请输入正确的手机号码");
                return;
            }

            if (phone_et.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            if (phone_pass.getText().toString().trim().isEmpty()){
                Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Length is measured after trimming, and the trimmed password is what gets sent. "
            // abcdef  " counts as 6 and passes, while 11 characters fail.
            int length = phone_pass.getText().toString().trim().length();
            if (!(length>=6) || !(length<=10)){
                Toast.makeText(getActivity(), "密码为6-10位字符", Toast.LENGTH_SHORT).show();
                return;
            }


            MyProtocol.startResetPassword(getActivity(), rpc, phone_no, phone_et.getText().toString().trim(), phone_pass.getText().toString().trim(),
                    null, new MyProtocol.DefaultResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result) {
                    if (result.isSucceed()) {
                        BkUtil.showToast(getActivity(), "重置密码成功");
                        // Closes the current activity and any LoginActivity through
                        // ActivityHelper, then launches LoginActivity again with this fragment's
                        // activity as the context.
                        ActivityHelper.getActivityHelper().finishActivity();
                        ActivityHelper.getActivityHelper().finishActivity(LoginActivity.class);
                        LoginActivity.show(getActivity());
                    } else {
                        showError(result);
                    }
                }
            });
        }


        public void onBackClicked(View view) {
            super.onBackClicked(view);
        }

        private void init() {}

    }
}
