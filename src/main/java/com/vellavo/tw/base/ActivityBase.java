package com.vellavo.tw.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.vellavo.tw.R;
import com.vellavo.tw.ui.ActivityHelper;

/**
 * Base of the app's screens: keeps them on ActivityHelper's stack, hosts fragments in R.id.fragment_container, shows the waiting overlay
 * and closes the screen on a swipe from the left edge unless a screen turns that off.
 */
public abstract class ActivityBase extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityHelper.getActivityHelper().addActivity(this);
  }

  @Override
  protected void onDestroy() {
    ActivityHelper.getActivityHelper().removeActivity(this);
    super.onDestroy();
  }

  public void setContentViewDefault() {
    // requestWindowFeature must run before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_empty);
  }

  public void setSingleFragment(Fragment fragment) {
    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
  }

  public void onBackClicked(View view) {
    onBackPressed();
  }

  //############################################################################
  // wait
  //############################################################################
  View mWaiting;

  protected void showWaiting() {
    if (mWaiting == null) {
      mWaiting = View.inflate(this, R.layout.waiting_new, null);
      ((ViewGroup) getWindow().getDecorView()).addView(mWaiting);
    }
  }

  protected void hideWaiting() {
    if (mWaiting != null) {
      ((ViewGroup) getWindow().getDecorView()).removeView(mWaiting);
      mWaiting = null;
    }
  }

  //############################################################################
  // swipe back
  //############################################################################
  boolean swipeBackEnable = true;
  float swipeDownX = -1;

  public void setSwipeBackEnable(boolean enable) {
    swipeBackEnable = enable;
  }

  /**
   * A drag that starts within 20 dp of the left edge and travels a third of the width closes the
   * screen.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (swipeBackEnable) {
      switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          swipeDownX = ev.getX() < 20 * getResources().getDisplayMetrics().density ? ev.getX() : -1;
          break;
        case MotionEvent.ACTION_UP:
          if (swipeDownX >= 0
              && ev.getX() - swipeDownX > getWindow().getDecorView().getWidth() / 3) {
            swipeDownX = -1;
            finish();
            return true;
          }
          swipeDownX = -1;
          break;
      }
    }
    return super.dispatchTouchEvent(ev);
  }
}
