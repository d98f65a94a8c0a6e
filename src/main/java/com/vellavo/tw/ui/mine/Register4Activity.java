/*
 * Phone-number registration screen. The activity hosts one fragment that collects a phone number,
 * SMS code, password, invite code and a graphical captcha, then registers the account. Getting an
 * SMS code needs the captcha and a valid phone number, and success starts a 60-second countdown on
 * the get-code label. Pressing next first asks for the phone-state permission if it is missing,
 * then validates the form in _do_next and sends the registration with the device id when it can be
 * read. A successful reply stores and saves the new Account, records the phone number in the
 * application's register data, opens Register1Activity, closes this screen and posts an
 * AccountChangedEvent.
 */
package com.vellavo.tw.ui.mine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Config;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.ActivityHelper;
import com.vellavo.tw.ui.common.SimpleWebViewActivity;
import com.vellavo.tw.util.TwUtil;

import de.greenrobot.event.EventBus;

import myutil.util.BkUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.RpcParams;

/**
 * Shell activity: it only sets the default content view and installs the fragment, and all form
 * logic lives in PlaceholderFragment.
 */
public class Register4Activity extends ActivityBase {

    public static void show(Context context) {
        Intent intent = new Intent(context, Register4Activity.class);
        context.startActivity(intent);
    }

    /**
     * onCreate copies these extras into the fragment's arguments.
     */
    public static void show(Context context, boolean bSetpassword, String avatarFile) {
        Intent intent = new Intent(context, Register4Activity.class);
        intent.putExtra("bSetpassword", bSetpassword);
        intent.putExtra("avatarFile", avatarFile);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();

        // On recreation the system restores the existing fragment, so a new one is added only on
        // first creation; adding it again would stack two forms.
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle bd = getIntent().getExtras();
            fragment.setArguments(bd);
            setSingleFragment(fragment);
        }
    }


    /**
     * Registration form. Its fields are bound by view id in onCreateView, and the injection
     * helpers call the click methods named in the annotations.
     */
    public static class PlaceholderFragment extends FragmentBase {

        @ViewInject(id = R.id.et_phoneNo)
        EditText et_phoneNo;

        @ViewInject(id=R.id.et_num)
        EditText et_num;

        @ViewInject(id = R.id.tip_tv)
        TextView tip_tv;

        @ViewInject(id=R.id.et_pwd)
        EditText et_pwd;

        @ViewInject(id=R.id.iv_head)
        ImageView iv_head;

        @ViewInject(id = R.id.title_tv)
        TextView title_tv;

        @ViewInject(id=R.id.et_yaoqing)
        EditText et_yaoqing;
        @ViewInject(click = "onGetSmsClicked", id=R.id.tv_get)
        TextView tv_get;

        @ViewInject(id=R.id.captchacode_et)
        EditText captchacode_et;
        @ViewInject(click = "onNextClicked", id = R.id.button_next)
        Button button_next;

        @ViewInject(id = R.id.cb_agree)
        CheckBox cb_agree;

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.fragment_register4, container,
                    false);
            // Binds the ViewInject fields and their click handlers (tv_get, button_next and the
            // navbar back image). The next line binds the OnClick methods for the two agreement
            // links, so both calls are needed.
            FinalActivity.initInjectedView(this, rootView);
            ViewUtils.inject(this, rootView);

            return rootView;
        }

        public void onRegisterClicked(View view) {

            todo();

        }

        public void onBackClicked(View view) {
            super.onBackClicked(view);
        }

        /**
         * Continues to _do_next after any permission result, granted or denied and whatever the
         * request code. _do_next checks the permission again before it reads the device id.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 1234) {
                if(permissions.length > 0 && grantResults.length > 0 && Manifest.permission.READ_PHONE_STATE.equals(permissions[0])){
                    int grantResult = grantResults[0];

                }
            }
            _do_next();
        }


        /**
         * Entry point for the next button. When READ_PHONE_STATE is not yet granted, it only
         * requests the permission with code 1234 and returns, and the form is processed from
         * onRequestPermissionsResult instead.
         */
        public void onNextClicked(View view) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},1234);
                return;
            }
            _do_next();
        }


        /**
         * Validates in order and stops at the first failure with a toast: phone not empty, phone
         * format through TwUtil.checkPhoneNumber, SMS code not empty, password not empty, password
         * length, then the agreement checkbox. Only then is the request sent.
         */
        public void _do_next(){
            if (et_phoneNo.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TwUtil.checkPhoneNumber(et_phoneNo.getText().toString())) {
                Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (et_num.getText().toString().isEmpty()) {
                showToast("验证码不能为空");
                return;
            }
            if (et_pwd.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // The length must lie between 6 and 10 inclusive: 5 characters are rejected, 6 and 10
            // pass, and 11 is rejected. The password is not trimmed, so spaces count.
            int length = et_pwd.getText().toString().length();
            if (!(length>=6) || !(length<=10)){
                Toast.makeText(getActivity(), "密码为6位以上10位以下字符", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!cb_agree.isChecked()) {
                showToast("请阅读并同意《服务协议》和《隐私政策》！");
                return;
            }

            String uid = et_phoneNo.getText().toString();
            String uid_password = et_pwd.getText().toString();
            // The invite code may be empty and is sent exactly as typed.
            String inviteCode = et_yaoqing.getText().toString();
            String phonecode = et_num.getText().toString();
            // The referral code is the channel value from Config, not user input.
            String refcode = Config.UMENG_CHANNEL;
            RpcParams params = new RpcParams();


            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission the device id can't be read, and none is sent.
            String deviceId = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED ? tm.getDeviceId() : null;
            // The device id also serves as the device signature. It is null when the permission is
            // not held.
            String deviceSig = deviceId;

            // The callback hides the waiting indicator on both success and failure.
            showWaiting();
            MyProtocol.startRegisterV2(getActivity(), rpc, uid, uid_password, phonecode, inviteCode, refcode, null,  deviceSig, params,
                    new MyProtocol.RegisterPhoneRpcResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result, User user, String token) {
                            hideWaiting();
                            if (result.isSucceed()) {
                                Account account = new Account();
                                account.user = user;
                                // The phone number and password are read from the fields again
                                // when the reply arrives, rather than taken from the values that
                                // were sent.
                                account.uid = et_phoneNo.getText().toString();
                                account.uid_type = "phone";
                                account.password = et_pwd.getText().toString();
                                account.tp_token = null;
                                account.token = token;
                                account.tp_expiredtime = 0;


                                // The account is installed in the application and persisted before
                                // the next screen opens. The AccountChangedEvent is posted last,
                                // after this screen has been finished.
                                app().setAccount(account);
                                app().saveAccount();
                                setRegisterData(account);
                                Register1Activity.show(getActivity(), false);
                                ActivityHelper.getActivityHelper().finishActivity(getActivity());

                                EventBus.getDefault().post(new Event.AccountChangedEvent());

                            } else {
                                showError(result);
                            }
                        }
                    });

        }

        /**
         * Stores the registered phone number, which is the account uid, in the application's
         * shared register data.
         */
        private void setRegisterData(Account account) {
            MyApplication.context().GetRegisterData().phoneNum = account.uid;
        }


        /**
         * Checks the trimmed captcha first, then the phone number, and only then requests an SMS
         * code. The phone number is sent untrimmed.
         */
        public void onGetSmsClicked(View view) {
            String captchaCode = captchacode_et.getText().toString().trim();
            if (captchaCode.isEmpty()) {
                BkUtil.showToast(getActivity(), "请输入图形验证码");
                return;
            }
            String phone_no = et_phoneNo.getText().toString();

            if (et_phoneNo.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TwUtil.checkPhoneNumber(et_phoneNo.getText().toString())) {
                Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }


            showWaiting();
            MyProtocol.startCreateSmscodeV2(getActivity(), rpc, phone_no, captchaCode, null,
                    new MyProtocol.DefaultResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result) {
                            hideWaiting();
                            if (result.isSucceed()) {
                                // 60000 ms in total with a tick every 1000 ms gives a 60-second
                                // lock before tv_get can resend.
                                startCountdown(new TimeCount(60000, 1000));
                            } else {
                                showError(result);
                            }
                        }
                    });

        }


        /**
         * Drives tv_get during the resend wait. Each tick keeps the label unclickable and shows
         * the whole seconds left, and onFinish makes it clickable again with a retry label.
         */
        class TimeCount extends CountDownTimer {
            public TimeCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }
            @Override
            public void onFinish() {
                tv_get.setText("重新获取");
                tv_get.setClickable(true);
            }
            @Override
            public void onTick(long millisUntilFinished) {
                tv_get.setClickable(false);
                // Integer division drops the fraction: 59400 ms left shows 59, and 999 ms shows 0.
                tv_get.setText("剩余" + millisUntilFinished / 1000 + "秒");
            }
        }


        @OnClick(R.id.tv_yhxy)
        public void onYhxyClicked(View view) {
            // Both agreement pages are bundled assets, opened with a title in the in-app web view.
            SimpleWebViewActivity.showUrl(getActivity(), "file:///android_asset/user.html", "服务协议");
        }

        @OnClick(R.id.tv_ysgw)
        public void onYinsiClicked(View view){
            SimpleWebViewActivity.showUrl(getActivity(), "file:///android_asset/about.html", "用户隐私政策");
        }

        public void onRightClicked(View view) {

        }
    }
}
