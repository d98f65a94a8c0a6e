package com.vellavo.tw.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.other.YinsidoneDialog;
import com.vellavo.tw.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestCase {

  YinsidoneDialog consentDialog(SplashActivity splash) {
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
      if (f instanceof YinsidoneDialog) {
        return (YinsidoneDialog) f;
      }
    }
    return null;
  }

  @Test
  public void agreeingIsStoredAndOpensMain() {
    SplashActivity splash = start(SplashActivity.class);
    YinsidoneDialog dialog = consentDialog(splash);
    assertNotNull(dialog);
    dialog.getView().findViewById(R.id.button_ok).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(SharedPreferencesUtil.getYinsiDone());
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void decliningExitsWithoutStoring() {
    SplashActivity splash = start(SplashActivity.class);
    YinsidoneDialog dialog = consentDialog(splash);
    final int[] exitStatus = {-1};
    SecurityManager previous = System.getSecurityManager();
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(java.security.Permission perm) {
      }

      @Override
      public void checkExit(int status) {
        exitStatus[0] = status;
        throw new SecurityException("exit");
      }
    });
    try {
      dialog.getView().findViewById(R.id.button_cancel).performClick();
    } catch (SecurityException expected) {
    } finally {
      System.setSecurityManager(previous);
    }
    assertEquals(0, exitStatus[0]);
    assertTrue(splash.isFinishing());
    assertFalse(SharedPreferencesUtil.getYinsiDone());
  }

  @Test
  public void linksOpenTheAssetPages() {
    SplashActivity splash = start(SplashActivity.class);
    YinsidoneDialog dialog = consentDialog(splash);
    dialog.getView().findViewById(R.id.button_yinsi).performClick();
    Intent page = shadowOf(splash).getNextStartedActivity();
    assertEquals(com.vellavo.tw.ui.common.SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
    assertTrue(page.getExtras().toString().contains("file:///android_asset/about.html"));
  }
}
