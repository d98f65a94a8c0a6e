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

import java.time.Duration;

import standin.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserSettingTest extends AccountTestCase {

  static Intent opened(UserSettingActivity settings, int cell) {
    tap(settings, cell);
    return shadowOf(settings).getNextStartedActivity();
  }

  static String screen(UserSettingActivity settings, int cell) {
    return opened(settings, cell).getComponent().getClassName();
  }

  @Test
  public void menuOpensItsScreensAndLogoutClearsTheAccount() {
    signIn();
    UserSettingActivity settings = start(UserSettingActivity.class);
    assertEquals(ChangePasswordActivity.class.getName(), screen(settings, R.id.cellPassword));
    assertEquals(ChangePhoneActivity.class.getName(), screen(settings, R.id.textViewPhone));
    assertEquals(AddressActivity.class.getName(), screen(settings, R.id.cellDizhi));
    assertEquals(MineYinsi.class.getName(), screen(settings, R.id.cellYinsi));
    assertEquals(AboutActivity.class.getName(), screen(settings, R.id.cellAbout));
    Intent comments = opened(settings, R.id.cellDianpin);
    assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
    assertEquals("mine", comments.getStringExtra("target_type"));
    assertEquals(1L, comments.getLongExtra("target_id", 0));
    Intent agreement = opened(settings, R.id.cellAgreement);
    assertEquals(SimpleWebViewActivity.class.getName(), agreement.getComponent().getClassName());
    assertEquals("file:///android_asset/user.html", agreement.getStringExtra(SimpleWebViewActivity.EXTRA_url));
    assertEquals("file:///android_asset/about.html",
        opened(settings, R.id.cellYssm).getStringExtra(SimpleWebViewActivity.EXTRA_url));
    assertEquals(Intent.ACTION_VIEW, opened(settings, R.id.cell360).getAction());

    tap(settings, R.id.buttonLogout);
    tapText(dialogView(), "退出");
    assertFalse(app().isRegistered());
    waitUntil(() -> server.store.sessions.values().stream().noneMatch(s -> Store.L(s, "user_id") == 1));
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertTrue(settings.isFinishing());
  }
}
