/*
 * Lets the user change the phone number on their account. The activity passes its intent extras as
 * arguments to a single fragment, which it creates only when there is no saved state.
 * onNextClicked checks the inputs, shows a waiting indicator and calls MyProtocol.startChangePhone
 * with the new number and the current password. The callback hides the indicator. On success it
 * writes the entered number into the stored account's uid, saves the account and finishes the
 * activity; otherwise it shows a failure toast.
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
import android.widget.Toast;

import renneren.com.o2o.base.Rpc;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.util.TwUtil;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class BindPhoneActivity extends ActivityBase {
	public static void show(Context context) {
		Intent itt = new Intent(context, BindPhoneActivity.class);
		context.startActivity(itt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		if (savedInstanceState == null) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			// Forwarding the intent extras lets the fragment read whatever show or another caller
			// put into the intent.
			fragment.setArguments(getIntent().getExtras());
			setSingleFragment(fragment);
		}
	}

	public static class PlaceholderFragment extends FragmentBase {
		@ViewInject(id = R.id.phone_et)
		EditText phone_et;
		@ViewInject(id = R.id.password_et)
		EditText password_et;
		@ViewInject(id = R.id.button_next, click = "onNextClicked")
    Button button_next;
		@ViewInject(id = R.id.navbarLeftImageView, click = "onBackClicked")
		ImageView navbarLeftImageView;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// attachToRoot is false because the fragment framework attaches the returned view to
			// the container itself.
			rootView = inflater.inflate(
					R.layout.bindphone_activity, container, false);
			initDefaultNavbar();
			// Binding happens after rootView is inflated, and onNextClicked and onBackClicked are
			// wired here through the annotations.
			FinalActivity.initInjectedView(this, rootView);
			return rootView;
		}

		public void onRegisterClicked(View sneder) {
			todo();
		}

		@Override
		public void onBackClicked(View sneder) {
			super.onBackClicked(sneder);
		}

		public void onRightClicked(View sender) {

		}
		
		
		public void onNextClicked(View sender)
		{
			// The checks run in a fixed order: empty phone, empty password, then phone format.
			// Only the first failing check shows its toast, and no request is sent unless all
			// three pass.
			if(phone_et.getText().toString().isEmpty()){
        Toast.makeText(getActivity(), "新手机号不能为空", Toast.LENGTH_SHORT).show();
        
			}else if ( password_et.getText().toString().isEmpty()){
       
		    Toast.makeText(getActivity(), "当前密码不能为空", Toast.LENGTH_SHORT).show();
		    
		  }else if(!TwUtil.checkPhoneNumber(phone_et.getText().toString())){
		  
		  
		    Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		    
		  }else{
		  
		    // The indicator is shown before the request. The callback hides it first, so it is
		    // cleared on both success and failure.
		    this.showWaiting();
		    	MyProtocol.startChangePhone(getActivity(),
		    			this.rpc, phone_et.getText().toString(), password_et.getText().toString(),null,
		    			new MyProtocol.ChangePhoneRpcResultListener() {
		    	          @Override
		    	          public void onRpcResult(Rpc.RpcResult rr, User user) {            	             	 
		    	            hideWaiting();
		    	            if (rr.isSucceed()){
		    	              // On success the entered number becomes the account's uid, and
		    	              // saveAccount persists it before the screen closes.
		    	              Account account = app().getAccount();
		    	              account.uid = phone_et.getText().toString();
		    	              app().saveAccount();

		    	              Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT)
		    											.show();

		    	              // Finishing the activity returns the user to the previous screen
		    	              // only after the account is saved.
		    	              getActivity().finish();

		    	            }else{
		    	              
		    	              ToastUtil.showToast(getActivity(), "修改失败");
		    	            }

		    	          }
		    	        });
		  
		  }
		} 
	}
}
