/*
 * Checks two settings screens against the test server. The business page loads its page from the
 * RPC host, and the about screen shows a version label and closes when tapped. The privacy screen,
 * reached from user settings, starts with the confirm toggle on and the home toggle off. Each
 * toggle tap is first awaited in the app's account and then read back from users row 1 in the
 * store.
 */
package com.vellavo.tw.setting;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.vellavo.tw.R;
import com.vellavo.tw.mine.AccountTestCase;
import com.vellavo.tw.ui.mine_new.MineYinsi;
import com.vellavo.tw.ui.setting.AboutActivity;
import com.vellavo.tw.ui.setting.BusinessActivity;
import com.vellavo.tw.ui.setting.UserSettingActivity;

import org.junit.Test;

import renneren.com.o2o.base.O2oConfigBase;
import standin.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AboutPrivacyTest extends AccountTestCase {

  @Test
  public void businessPageAndAboutScreen() {
    BusinessActivity business = start(BusinessActivity.class);
    WebView web = business.findViewById(R.id.webView);
    // The web view's last loaded URL is compared, so the page must already be loading once start()
    // returns.
    assertEquals(O2oConfigBase.RPC_HOST() + "/home.php/Index/business", shadowOf(web).getLastLoadedUrl());

    AboutActivity about = start(AboutActivity.class);
    assertTrue(text(about, R.id.version_tv).startsWith("版本号："));
    // Clicking the view that screen() returns must finish the about activity.
    screen(about).getView().performClick();
    assertTrue(about.isFinishing());
  }

  @Test
  public void privacySwitchesAreKeptOnTheServerAndTheAccount() throws Exception {
    signIn();
    UserSettingActivity settings = start(UserSettingActivity.class);
    tap(settings, R.id.cellYinsi);
    Activity privacy = next(settings);
    assertTrue(privacy instanceof MineYinsi);
    ToggleButton confirm = privacy.findViewById(R.id.v_switch_commu);
    ToggleButton home = privacy.findViewById(R.id.v_switch_main);
    assertTrue(confirm.isChecked());
    assertFalse(home.isChecked());

    confirm.performClick();
    // The toggle saves asynchronously, so the test waits for the account's flag to reach 0 before
    // reading the store row.
    waitUntil(() -> app().getAccount().user.add_friend_need_confirm == 0);
    assertEquals(0, Store.L(row("users", 1), "add_friend_need_confirm"));
    home.performClick();
    waitUntil(() -> "friend".equals(app().getAccount().user.home_visibility));
    assertEquals("friend", Store.S(row("users", 1), "home_visibility"));
  }
}
