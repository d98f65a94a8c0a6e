/*
 * Taps each entry of the user settings menu as signed-in user 1 and checks, through opened(),
 * which activity it starts and the extras that activity gets. Logging out through the confirm
 * dialog must unregister the app at once, drop every store session for user 1, and finish the
 * screen after a delay.
 */
package com.vellavo.tw.setting;

import android.content.Intent;

import com.vellavo.tw.R;
import com.vellavo.tw.mine.AccountTestCase;
import com.vellavo.tw.ui.comment.CommentListActivity;
import com.vellavo.tw.ui.common.SimpleWebViewActivity;
import com.vellavo.tw.ui.mine_new.MineYinsi;
import com.vellavo.tw.ui.setting.AboutActivity;
import com.vellavo.tw.ui.setting.AddressActivity;
import com.vellavo.tw.ui.setting.ChangePasswordActivity;
import com.vellavo.tw.ui.setting.ChangePhoneActivity;
import com.vellavo.tw.ui.setting.UserSettingActivity;

import org.junit.Test;

import standin.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserSettingTest extends AccountTestCase {

  /**
   * Returns the started intent so callers can check its extras.
   */
  static Intent opened(UserSettingActivity settings, int cell, Class<?> screen) {
    tap(settings, cell);
    return started(settings, screen);
  }

  @Test
  public void menuOpensItsScreensAndLogoutClearsTheAccount() {
    signIn();
    UserSettingActivity settings = start(UserSettingActivity.class);
    opened(settings, R.id.cellPassword, ChangePasswordActivity.class);
    opened(settings, R.id.textViewPhone, ChangePhoneActivity.class);
    opened(settings, R.id.cellDizhi, AddressActivity.class);
    opened(settings, R.id.cellYinsi, MineYinsi.class);
    opened(settings, R.id.cellAbout, AboutActivity.class);
    // The comments screen is opened with target_type mine and the signed-in user's id as
    // target_id.
    Intent comments = opened(settings, R.id.cellDianpin, CommentListActivity.class);
    assertEquals("mine", comments.getStringExtra("target_type"));
    assertEquals(1L, comments.getLongExtra("target_id", 0));
    assertEquals("file:///android_asset/user.html",
        opened(settings, R.id.cellAgreement, SimpleWebViewActivity.class).getStringExtra(SimpleWebViewActivity.EXTRA_url));
    assertEquals("file:///android_asset/about.html",
        opened(settings, R.id.cellYssm, SimpleWebViewActivity.class).getStringExtra(SimpleWebViewActivity.EXTRA_url));
    tap(settings, R.id.cell360);
    // cell360 starts an ACTION_VIEW intent rather than an app screen, so only the action is
    // checked.
    assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

    tap(settings, R.id.buttonLogout);
    tapText(dialogView(), "退出");
    // Registration is cleared at once, while the server session is removed asynchronously and
    // awaited below.
    assertFalse(app().isRegistered());
    waitUntil(() -> server.store.sessions.values().stream().noneMatch(s -> Store.L(s, "user_id") == 1));
    // The screen finishes only after a delayed step, so 600 ms of looper time are run first.
    idleFor(600);
    assertTrue(settings.isFinishing());
  }
}
