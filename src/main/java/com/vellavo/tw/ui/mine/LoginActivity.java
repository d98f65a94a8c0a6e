/*
 * Logs in with a phone number and password. The fragment prefills both fields from the last saved
 * credentials and checks them when login is tapped. It then calls MyProtocol.startLogin. On
 * success it stores the account in the app, saves the credentials, closes the login screen and
 * posts AccountChangedEvent. Separate links open password reset and registration.
 */
package com.vellavo.tw.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.vellavo.tw.ui.ActivityHelper;
import com.vellavo.tw.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.PhoneUtil;
import renneren.com.o2o.util.StringUtil;

public class LoginActivity extends ActivityBase {

	public static void show(Context context ){
		Intent intent = new Intent(context , LoginActivity.class) ;
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		    if (savedInstanceState == null) {
		    	setSingleFragment(new PlaceholderFragment());
		    }
	}

	public static class PlaceholderFragment extends FragmentBase {

		@ViewInject(id=R.id.navbarLeftImageView,click="onBackClicked")
		ImageView navbarLeftImageView;
		@ViewInject(id=R.id.imageViewBg)
		ImageView imageViewBg;
		@ViewInject(id=R.id.editText_phone)
		EditText editText_phone;
		@ViewInject(id=R.id.editText_password)
		EditText editText_password;
		@ViewInject(id=R.id.button_forgot_password,click="onForgotClicked")
		Button button_forgot_password;
		@ViewInject(id=R.id.button_login,click="onLoginClicked")
		Button button_login;
		@ViewInject(id=R.id.tv_title_right,click="onRegisterClicked")
		TextView tv_title_right;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// The view is inflated directly rather than through setRootView. It is not attached to
			// the container because the fragment manager adds it.
			rootView = inflater.inflate(R.layout.fragment_login, container,
					false);
			FinalActivity.initInjectedView(this, rootView);
			editText_phone.setText(SharedPreferencesUtil.getLastUsername());
			// After an SMS login the saved password is null, so only the phone is prefilled.
			editText_password.setText(SharedPreferencesUtil.getLastPassword());
		    return rootView;
		}
		
		public void onForgotClicked(View view)
		{
			ResetPasswordActivity.show(getActivity());
		}
		
		public void onRegisterClicked(View view)
		{
			// Finishing here means going back from registration does not return to this screen.
			Register4Activity.show(getActivity());
			getActivity().finish();
		}
		
		//点击登录按钮
		public void onLoginClicked(View view)
		{	
			// The phone must pass PhoneUtil.isMobilePhone, and the password only has to be
			// non-empty after trimming.
			final String phone = StringUtil.getTrim(editText_phone);
			final String password = StringUtil.getTrim(editText_password);
			if(!PhoneUtil.isMobilePhone(phone))
			{
				showToast("请输入正确的手机号");
				return;
			}
			if(password.length() == 0)
			{
				showToast("请输入密码");
				return;
			}
			//登录
			setAccount(phone,password);
			
		}
		
		/**
		 * Shows the waiting indicator for the request. The callback hides it before looking at the
		 * result, so it is hidden on failure too.
		 */
		public void setAccount(final String phone,final String password)
		{
			//登录
						showWaiting();
						MyProtocol.startLogin(getActivity(), rpc, phone, password, null, new MyProtocol.LoginRpcResultListener() {
							
							@Override
							public void onRpcResult(Rpc.RpcResult result, User user, String token) {
								hideWaiting();
								if(result.isSucceed())
								{
									// The account keeps the phone and password, with no
									// third-party token and an expiry time of 0.
									Account account = new Account();
									account.user = user;
									account.uid = phone;
									account.uid_type ="phone";
									account.password = password;
									account.tp_token = null;
									account.token = token;
									account.tp_expiredtime = 0;
									app().setAccount(account);
									app().saveAccount();
									//登陆成功后直接退出此界面
									ActivityHelper.getActivityHelper().finishActivity(LoginActivity.class);
									// These credentials fill the fields the next time this screen
									// opens.
									SharedPreferencesUtil.setLastPassword(password);
									SharedPreferencesUtil.setLastUsername(phone);
									EventBus.getDefault().post(new Event.AccountChangedEvent());
								}
								else
								{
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
