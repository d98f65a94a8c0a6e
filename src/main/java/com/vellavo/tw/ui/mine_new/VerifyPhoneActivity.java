/*
 * Confirms the account's phone number with an SMS code. The user types an image captcha to have a
 * code sent to the number held in account().uid, then enters that code to verify it. A successful
 * send starts a 60-second countdown that keeps the send label disabled. A successful check sets
 * the cached user's phone_c to 1, saves the account, returns a result to the caller, posts
 * AccountSettingChangedEvent and closes the screen. The activity only hosts PlaceholderFragment
 * and hands it its intent extras as arguments.
 */
package com.vellavo.tw.ui.mine_new;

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
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.protocol.MyProtocol;

import de.greenrobot.event.EventBus;

import myutil.util.BkUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

public class VerifyPhoneActivity extends ActivityBase {
    public static void show(Context ctx) {
        Intent intent = new Intent(ctx, VerifyPhoneActivity.class);
        ctx.startActivity(intent);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            // The intent extras become the fragment's arguments; show() itself adds none.
            fragment.setArguments(getIntent().getExtras());
            setSingleFragment(fragment);
        }
    }
    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;
        @ViewInject(click = "onNextClicked", id = R.id.button_next)
        Button button_next;
        @ViewInject(click = "onGettingClicked", id = R.id.tv_get_yzm)
        TextView getting;

        /**
         * Set from account().uid before each request, so both the send and the verify request use
         * the account id as the phone number.
         */
        public String phone_no;
        @ViewInject(id = R.id.phone_et)
        EditText phone_et;
        @ViewInject(id = R.id.captchacode_et)
        EditText captchacode_et;
        @ViewInject(id = R.id.et_phone)
        EditText et_phone;
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.verifyphone_activity);
            FinalActivity.initInjectedView(this, rootView);
            init();
            return rootView;
        }

        private void init() {
            // The phone field displays account().uid, the number the code is sent to; its text is
            // never read back.
            et_phone.setText(account().uid);
        }

        public void onGettingClicked(View v){
           String code = captchacode_et.getText().toString().trim();
            // Nothing is sent without a captcha code, and because of the trim, spaces alone count
            // as empty.
            if (code.isEmpty()){
                BkUtil.showToast(getActivity(),"请输入图形验证码");
                return;
            }
            phone_no = account().uid;
            showWaiting();
            MyProtocol.startCreateSmscodeV2(getActivity(),rpc,phone_no, code,null,new MyProtocol.DefaultResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result) {
                    hideWaiting();
                    if (result.isSucceed()) {
                        // Starts a 60000 ms timer that ticks every 1000 ms and shows the remaining
                        // seconds on the send label until it can be tapped again, then makes the
                        // next button clickable.
                        startCountdown(new TimeCount(60000, 1000));
                        button_next.setClickable(true);
                    } else {
                        showError(result);
                    }
                }
            });
        }

        public void onNextClicked(View v){
            // phone_et holds the SMS code the user typed, not a phone number; it is trimmed before
            // sending.
            CharSequence smsCode =phone_et.getText();
             phone_no = account().uid;
            if (smsCode==null || smsCode.toString().trim().equals("")){
                showToast("验证码不能为空");
                return;
            }else{
            showWaiting();
            MyProtocol.startVerifyPhone(getActivity(),rpc,phone_no,phone_et.getText().toString().trim(),null,new MyProtocol.DefaultResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result) {
                    hideWaiting();
                    if (result.isSucceed()) {
                        // Marks the cached user's phone as confirmed and saves the account before
                        // the result is handed back.
                        accountuser().phone_c=1;
                        app().saveAccount();
                        Intent intent = new Intent();
                        intent.putExtra("result", 1);
                        // -1 equals Activity.RESULT_OK, and the extra "result" is 1, for a caller
                        // that started this screen for a result.
                        getActivity().setResult(-1, intent);
                        EventBus.getDefault().post(new Event.AccountSettingChangedEvent());
                        getActivity().finish();
                    }
                    else {
                        showError(result);
                    }
                }
            });
            }
        }

        /**
         * A countdown that locks the send label and shows the seconds left, then unlocks it with a
         * retry label.
         */
        class  TimeCount extends CountDownTimer {
            public TimeCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);//最大时间、时间间隔
                //millisInFuture表示以毫秒为单位 倒计时的总数
                //例如 millisInFuture=1000 表示1秒
                //countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
                //例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
            }


            @Override
            public void onFinish() {
                // After the last tick the label offers to fetch a code again and becomes
                // clickable.
                getting.setText("重新获取");
                //设置可获点击
                getting.setClickable(true);
            }
            @Override
            public void onTick(long millisUntilFinished) {

                getting.setClickable(false);
                // Integer division drops the fraction, so 59999 ms left shows as "remaining 59
                // seconds".
                getting.setText("剩余"+millisUntilFinished / 1000 +"秒");

            }
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }
    }
}
