/*
 * Shows a splash screen whose container fades in over 1.5 seconds, then routes the user onward
 * when the fade ends. onCreate starts the animation and registers the activity as its listener.
 * onAnimationEnd opens the privacy dialog while the stored yinsi flag is unset, and otherwise goes
 * straight to the main screen. Agreeing in the dialog stores the flag and continues; declining
 * finishes the activity and ends the process. The channel value read from manifest meta-data
 * decides whether the extra logo row is shown.
 */
package com.vellavo.tw.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.other.YinsidoneDialog;
import com.vellavo.tw.util.SharedPreferencesUtil;

public class SplashActivity extends ActivityBase implements Animation.AnimationListener {
	RelativeLayout rl_splash_container;

	private LinearLayout logo_ll;

	public static void show(final Context context) {
		context.startActivity(new Intent(context, SplashActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		rl_splash_container = (RelativeLayout) findViewById(R.id.rl_splash_container);

		// Fades from 10% to full opacity, so the container is faintly visible from the first
		// frame.
		AlphaAnimation anim = new AlphaAnimation(0.1f, 1f);

		logo_ll = (LinearLayout) findViewById(R.id.logo_ll);

		// getAppMarket returns an empty string rather than null when no channel is found, so this
		// comparison cannot throw; a non-matching channel leaves the row with its layout
		// visibility.
		String isShowWanjiaIcon = getAppMarket(this);
		// 判断是否显示 玩家图标
		if (isShowWanjiaIcon.equalsIgnoreCase("C0005")) {
			logo_ll.setVisibility(View.VISIBLE);
		}

		anim.setDuration(1500);
		rl_splash_container.startAnimation(anim);
		anim.setAnimationListener(this);

	}

	void showMain() {
		if (MyApplication.context().isRegistered()) {
			MainActivity.show(this);
		} else {
			MainActivity.show(this);
		}
		// Finishing removes the splash from the back stack, so pressing back on the main screen
		// does not return here.
		finish();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (SharedPreferencesUtil.getYinsiDone() == false) {
			showYinsiDlg();
		} else {
			showMain();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	// 隐私声明对话框
	void showYinsiDlg() {
		YinsidoneDialog.showDialog(getSupportFragmentManager(), new YinsidoneDialog.YinsidoneObserver() {
			@Override
			public void onYinsiDone(YinsidoneDialog dialog, boolean agree) {
				if (agree) {
					SharedPreferencesUtil.setYinsiDone();
					showMain();
				} else {
					finish();
					System.exit(0);
				}
			}
		});
	}

	/**
	 * 得到友盟发布渠道
	 */
	public static String getAppMarket(Context ctx) {
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				String appMarketId = appInfo.metaData.getString("UMENG_CHANNEL");
				if (appMarketId != null) {
					return appMarketId;
				}
			}
		} catch (Exception e) {
			// Any failure while reading the meta-data gives the same empty string as an absent
			// key.
			return "";
		}
		return "";
	}
}
