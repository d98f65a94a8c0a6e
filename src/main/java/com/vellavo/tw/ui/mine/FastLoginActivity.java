/*
 * Logs in with a phone number and an SMS code. The user types the text of a captcha image and
 * requests an SMS code. On success this starts a 60-second countdown on the request link and makes
 * the next button clickable. The user then enters the code and taps next, which logs in, saves the
 * account and closes the screen. The activity passes its intent extras to the fragment as
 * arguments.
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

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.util.SharedPreferencesUtil;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.HttpImageView;

import de.greenrobot.event.EventBus;
import myutil.util.BkUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.O2oConfigBase;
import renneren.com.o2o.base.Rpc;

public class FastLoginActivity extends ActivityBase {

	public static void show(Context context ){
		Intent intent = new Intent(context , FastLoginActivity.class) ;
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		    if (savedInstanceState == null) {
		    	PlaceholderFragment fragment =new PlaceholderFragment();
		    	fragment.setArguments(getIntent().getExtras());
		    	setSingleFragment(fragment);
		    }
	}

	public static class PlaceholderFragment extends FragmentBase {

		@ViewInject(id=R.id.navbarLeftImageView,click="onBackClicked")
		ImageView navbarLeftImageView;
		//手机号码输入框
		@ViewInject(id = R.id.et_phone )EditText et_phone ;
		//下一步按钮
		@ViewInject(id = R.id.button_next,click="onNextClicked") Button button_next ;
		
		@ViewInject(id = R.id.tv_get_yzm,click="onGettingClicked") 
		TextView getting ;
		
	    @ViewInject(id = R.id.captchacode_pic,click="onCaptchacodeClicked") 
		HttpImageView captchacode_pic ;
	    @ViewInject(id = R.id.captchacode_et) 
	    EditText captchacode_et ;
		
		public String phone_no;
		@ViewInject(id = R.id.phone_et) EditText phone_et ;
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.fast_login);
			FinalActivity.initInjectedView(this, rootView);
			init();
		    return rootView;
		}
		
		private void init() {
			// Loads a captcha image on start. Clicking the image loads the same refresh URL again
			// to get a new one.
			captchacode_pic.setUrl(O2oConfigBase.CAPTCHA_REFRESH_URL());
		}
		
		
		public void onCaptchacodeClicked(View view)
		{
			captchacode_pic.setUrl(O2oConfigBase.CAPTCHA_REFRESH_URL());
		}
		
		/**
		 * Checks run in order: the captcha must be non-empty after trimming, then the phone must
		 * pass checkPhoneNumber. Either failure shows a toast and sends nothing. Unlike the codes,
		 * the phone is not trimmed.
		 */
		public void onGettingClicked(View view)
		{
			String captchaCode = captchacode_et.getText().toString().trim();
			if (captchaCode.isEmpty()) {
				BkUtil.showToast(getActivity(), "请输入图形验证码");
				return;
			}
			 phone_no = et_phone.getText().toString();
			boolean isMobileNO = TwUtil.checkPhoneNumber(phone_no);
	        if(!isMobileNO){
	        	BkUtil.showToast(getActivity(),"请输入正确的手机号码");
	        	return ;
	        }
	        
	        MyProtocol.startCreateSmscodeV2(getActivity(), rpc, phone_no, captchaCode,null, new MyProtocol.DefaultResultListener() {
				
				@Override
				public void onRpcResult(Rpc.RpcResult result) {
					if(result.isSucceed())
					{
						// The countdown lasts 60000 ms with a tick every 1000 ms.
						startCountdown(new TimeCount(60000, 1000));
						button_next.setClickable(true);
					}
					else
					{
						showError(result);
					}
				}
			});
		}
		
		/**
		 * The phone is checked again because it may have been edited after the code was requested.
		 * It is copied to a final local so the callback can use it.
		 */
		public void onNextClicked(View view)
		{
			phone_no = et_phone.getText().toString();
			boolean isMobileNO = TwUtil.checkPhoneNumber(phone_no);
	        if(!isMobileNO){
	        	BkUtil.showToast(getActivity(),"请输入正确的手机号码");
	        	return ;
	        }
			
	        String phone_yzm = phone_et.getText().toString().trim();
			if (phone_yzm.equals("")) {
				BkUtil.showToast(getActivity(), "验证码不能为空");
				return;
			}
			final String phone = phone_no;
			MyProtocol.startLogin(getActivity(), rpc, phone, null, phone_yzm, null, null, new MyProtocol.LoginRpcResultListener() {
				@Override
				public void onRpcResult(Rpc.RpcResult result, User user, String token) {
					if (result.isSucceed()) {
						// The account stores the phone as uid of type "phone" and holds no
						// password. Clearing the last password means the password login screen
						// will not prefill an old one, while the phone stays as the last username.
						Account account = new Account();
						account.user = user;
						account.uid = phone;
						account.uid_type = "phone";
						account.token = token;
						app().setAccount(account);
						app().saveAccount();
						getActivity().finish();
						SharedPreferencesUtil.setLastPassword(null);
						SharedPreferencesUtil.setLastUsername(account.uid);
						EventBus.getDefault().post(new Event.AccountChangedEvent());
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
		 * Each tick disables the link and shows the whole seconds left; for example, 59400 ms left
		 * shows 59. onFinish enables the link again with a retry label.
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
}

}
