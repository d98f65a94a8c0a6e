/*
 * Tests the splash screen's consent dialog, which appears after 1600 ms of looper time. Agreeing
 * stores consent and opens the main screen, declining calls System.exit(0) without storing, and
 * the agreement link opens the bundled user.html page. consentDialog runs the fade-in and finds
 * the dialog.
 */
package com.vellavo.tw.ui;

import android.webkit.WebView;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.ui.common.SimpleWebViewActivity;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.other.YinsidoneDialog;
import com.vellavo.tw.util.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestCase {

  /** The consent dialog, once the splash has faded in. */
  YinsidoneDialog consentDialog(SplashActivity splash) {
    // 1600 ms covers the splash fade-in before the dialog is added.
    idleFor(1600);
    return find(splash, YinsidoneDialog.class);
  }

  @Test
  public void agreeingIsStoredAndOpensMain() {
    SplashActivity splash = start(SplashActivity.class);
    YinsidoneDialog dialog = consentDialog(splash);
    assertNotNull(dialog);
    dialog.getView().findViewById(R.id.button_ok).performClick();
    idle();
    assertTrue(SharedPreferencesUtil.getYinsiDone());
    started(splash, MainActivity.class);
    assertTrue(splash.isFinishing());
  }

  @Test
  public void decliningExitsWithoutStoring() {
    SplashActivity splash = start(SplashActivity.class);
    YinsidoneDialog dialog = consentDialog(splash);
    final int[] exitStatus = {-1};
    SecurityManager previous = System.getSecurityManager();
    // This manager turns exit into an exception after recording the status, so System.exit does
    // not end the test JVM.
    System.setSecurityManager(new SecurityManager() {
      // Every other permission check passes, so only exit is blocked.
      @Override
      public void checkPermission(java.security.Permission perm) {
      }

      @Override
      public void checkExit(int status) {
        exitStatus[0] = status;
        throw new SecurityException("exit");
      }
    });
    // The exception escapes the click and is swallowed, and the previous manager is restored
    // either way.
    try {
      dialog.getView().findViewById(R.id.button_cancel).performClick();
    } catch (SecurityException expected) {
    } finally {
      System.setSecurityManager(previous);
    }
    // A status of 0 proves exit was called; otherwise the -1 seed would remain.
    assertEquals(0, exitStatus[0]);
    assertTrue(splash.isFinishing());
    assertFalse(SharedPreferencesUtil.getYinsiDone());
  }

  @Test
  public void linksOpenTheBundledPages() throws Exception {
    SplashActivity splash = start(SplashActivity.class);
    consentDialog(splash).getView().findViewById(R.id.button_xieyi).performClick();
    SimpleWebViewActivity page = (SimpleWebViewActivity) next(splash);
    WebView web = page.findViewById(R.id.webView);
    assertEquals("file:///android_asset/user.html", shadowOf(web).getLastLoadedUrl());
    assertEquals("服务协议", text(page, R.id.navbarTextViewTitle));
    // The page must exist in the app's assets, not only be named in the URL.
    assertNotNull(app().getAssets().open("user.html"));
  }
}
