/*
 * Base class for the app's fragments, built on O2oFragmentBase. It shows a waiting overlay by
 * adding a view straight to the WindowManager, and onPause removes it. It finds the current
 * account through the activity's MyApplication, falling back to null, 0 or an empty Account. It
 * also routes error -5 to an automatic relogin, runs one SMS countdown at a time and opens the
 * coupon popup when an RpcExtraEvent arrives. Static filter fields, shared by every instance, feed
 * the filter text.
 */
package com.vellavo.tw.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.RpcExtra;
import com.vellavo.tw.model.User;
import com.vellavo.tw.ui.coupon.couponpop.CouponPopActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.util.TwUtil;

import java.util.Locale;

import renneren.com.o2o.base.O2oFragmentBase;
import renneren.com.o2o.base.Rpc;

public abstract class FragmentBase extends O2oFragmentBase {
  //############################################################################
  // 领取优惠券的rpc event，同一时间只处理一个
  //############################################################################
  public static Rpc.RpcExtraEvent rpcev;

  //############################################################################
  // wait
  //############################################################################
  boolean isWaiting = false;

  @Override
  public void setTitle(TextView tv, String title) {
    tv.setText(title);
  }

  @Override
  protected void showWaiting() {
    showWaiting(true);
  }

  /**
   * Both modes set FLAG_NOT_TOUCHABLE, so touches go through to the views below. Modeless adds
   * FLAG_FULLSCREEN; the other mode uses FLAG_NOT_FOCUSABLE instead. Any failure, such as
   * getActivity() returning null, is caught and logged, and it resets isWaiting.
   */
  protected final void showWaiting(boolean modeless) {
    isWaiting = true;
    WindowManager.LayoutParams params;
    try {
      if (modeless) {
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            , PixelFormat.TRANSLUCENT);
      } else {

        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            , PixelFormat.TRANSLUCENT);
      }
      final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
      // hideWaiting sets this to null after removing it, so each show after a hide inflates a new
      // view.
      if (mWaiting == null) {
        mWaiting = View.inflate(getActivity(), R.layout.waiting_new, null);
      }
      wm.addView(mWaiting, params);
    } catch (Throwable tr) {
      isWaiting = false;
      TwUtil.log_e("e", "[showWaiting]");
    }
  }


  @Override
  final protected void hideWaiting() {
    isWaiting = false;
    try {
      if (mWaiting != null) {
        final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(mWaiting);
        mWaiting = null;
      }
    } catch (Throwable tr) {
      TwUtil.log_e(tr);
    }
  }

  View mWaiting;

  //////////////////////////////////////////////////////////////////////////
  // account
  /////////////////////////////////////////////////////////////////////////
  public Account account() {
    if (app() == null || app().account == null) {
      return new Account();
    } else {
      return app().account;
    }
  }

  @Override
  public MyApplication app() {
    // app() is null while the fragment is detached, and every account helper below checks for
    // that.
    if (getActivity() == null) {
      return null;
    } else {
      return (MyApplication) getActivity().getApplication();
    }
  }

  public User accountuser() {
    if ((app() == null) || (app().account == null)) {
      return null;
    } else {
      return app().account.user;
    }
  }

  /**
   * Returns 0 when there is no logged-in user.
   */
  public long accountuserid() {
    if (accountuser() != null) {
      return accountuser().id;
    } else {
      return 0;
    }
  }

  /**
   * Falls back to 0, like accountuserid, when there is no user.
   */
  public long accountkidid() {
    User accountuser = accountuser();
    if (accountuser != null) {
      return accountuser.getAnyKidId();
    } else {
      return 0;
    }
  }

  protected void setRefreshScheme(SwipeRefreshLayout swipe) {
    swipe.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
        android.R.color.holo_orange_light, android.R.color.holo_red_light);
  }

  //////////////////////////////////////////////////////////////////////////
  //
  /////////////////////////////////////////////////////////////////////////
  protected boolean checkRegistered() {
    if (app().isRegistered()) {
      return true;
    } else {
      LoginHomeActivity.show(getActivity());
      return false;
    }
  }

  public void onBackClicked(View view) {
    getActivity().onBackPressed();
  }

  /**
   * The default navbar's back button, R.id.navbarLeftImageView in rootView, goes back.
   */
  protected void initDefaultNavbar() {
    View back = rootView.findViewById(R.id.navbarLeftImageView);
    if (back != null) {
      back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackClicked(v);
        }
      });
    }
  }

  /**
   * 获取Activity，假如getActivity() == null 则返回MyApplication.context()
   * 用例：app.alert(getSafeActivity(), "xx");
   */
  public Context getSafeActivity() {
    if (getActivity() != null) {
      return getActivity();
    } else {
      return MyApplication.context();
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////
  protected int computeRequestPageIndex(Rpc.RequestMode requestMode, Rpc.Pager lastPager) {
    // LoadMore with a previous pager at pageIndex 2 requests page 3; any other mode, or having no
    // previous pager, requests page 0.
    return requestMode == Rpc.RequestMode.LoadMore && lastPager != null ? lastPager.pageIndex + 1 : 0;
  }

  @Override
  public void showError(Rpc.RpcResult result) {
    showError(result, 0);
  }

  @Override
  public void showError(final Rpc.RpcResult result, int msgTimeLength) {
    // -5: 需要重新登录
    if ((result.header != null) && (result.header.err == -5)) {
      if (app() != null && app().isRegistered()) {
        this.account().relogin_auto(getActivity());
      }
    } else {
      super.showError(result, msgTimeLength);
    }
  }

  @Override
  public void onPause() {
    // Removes the overlay before the fragment leaves the screen, so a window view is not left
    // behind once the fragment is paused.
    hideWaiting();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /** The SMS code's countdown: one runs at a time, and it is cancelled when the view goes. */
  private CountDownTimer countdown;

  /**
   * Cancels any running timer before starting the new one, so only one countdown fires its
   * callbacks at a time.
   */
  protected void startCountdown(CountDownTimer timer) {
    if (countdown != null) {
      countdown.cancel();
    }
    countdown = timer;
    timer.start();
  }

  @Override
  public void onDestroyView() {
    // Cancelled here so that tick and finish callbacks do not touch views that no longer exist.
    if (countdown != null) {
      countdown.cancel();
      countdown = null;
    }
    super.onDestroyView();
  }

  //////////////////////////////////////////////////////////////////////////
  //  coupon
  //////////////////////////////////////////////////////////////////////////

  /**
   * rpc领取优惠券的event
   */
  public void onEventMainThread(Rpc.RpcExtraEvent rpcev) {
    if (FragmentBase.rpcev != null) {
      return;
    }
    final Context context = this.getActivity();
    if (rpcev == null || context == null) {
      return;
    }
    if (!MyApplication.context().isRegistered()) {
      return;
    }
    FragmentBase.rpcev = rpcev;
    final RpcExtra extra = RpcExtra.fromJo(rpcev.jo);
    final Intent itt = new Intent(context, CouponPopActivity.class);
    itt.putExtra("tpl", extra.coupon_tpl);
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        context.startActivity(itt);
        FragmentBase.rpcev = null;
      }
    }, 300);

  }

  //过滤条件
  protected String getFilterText() {
    // Joins the city name, " " plus the age text, and a gender word for F/f or M/m. With
    // filter_age 30 and gender "m" the result is "<city> 2岁6个月 男孩"; the defaults, age -1 and "A",
    // give the city name and a trailing space.
    StringBuffer sb = new StringBuffer();
    sb.append(MyApplication.getCityName(filter_city));
    String txt = getAgeText();
    sb.append(" " + txt);
    switch (filter_gender) {
      case "F":
      case "f":
        sb.append(" 女孩");
        break;
      case "M":
      case "m":
        sb.append(" 男孩");
        break;
    }
    return sb.toString();
  }

  public String getAgeText() {
    String txt = "";
    // filter_age counts months: 0 to 143 is split into years and months, so 30 gives 30/12=2 and
    // 30%12=6. 144 and above gives a fixed label, and a negative value gives "".
    if (filter_age >= 0 && filter_age < 12 * 12) {
      txt = String.format(Locale.CHINA, "%d岁%d个月", filter_age / 12, filter_age % 12);
    } else if (filter_age >= 12 * 12) {
      txt = "12岁以上";
    }
    return txt;
  }

  /**
   * These statics are shared by all fragments, so a change made in one fragment shows in every
   * other fragment's filter text.
   */
  public static int filter_age = -1;
  public static int filter_city = 0;
  public static String filter_gender = "A";
}
