/*
 * Shows a confirmation page after a coupon is used. show() starts the activity, and on first
 * creation the activity installs one fragment that inflates coupon_order_suc and binds its views
 * with xUtils injection. Both the underlined back label and the order-detail view run the base
 * class's back handling.
 */
package com.vellavo.tw.ui.coupon.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;

public class CouponUseSucceedActivity extends ActivityBase {

	public static void show(Context context){
		Intent intent = new Intent(context, CouponUseSucceedActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		// A new fragment is installed only on first creation; when savedInstanceState is non-null,
		// the fragment state already present is left alone, so a second copy is not added.
		if (savedInstanceState == null) {
			setSingleFragment(new CouponUseFragment());
		}
	}
	public static class CouponUseFragment extends FragmentBase{
		@ViewInject(R.id.tv_back)
		TextView tv_back;
		@Override
		public android.view.View onCreateView(
				android.view.LayoutInflater inflater,
				android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.coupon_order_suc);
			// Injection must follow setRootView so that tv_back is non-null when the next line
			// underlines it.
			ViewUtils.inject(this, rootView);
			tv_back.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			return rootView;
		};

		@OnClick(R.id.tv_back)
		@Override
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}
		/**
		 * tv_order_detail runs the same back handling as tv_back, so it leaves this screen and
		 * opens no detail page.
		 */
		@OnClick(R.id.tv_order_detail)
		public void onDetailClicked(View view){
			super.onBackClicked(view);
		}
	}
}
