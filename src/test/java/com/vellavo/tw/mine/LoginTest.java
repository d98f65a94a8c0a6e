package com.vellavo.tw.mine;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.vellavo.tw.R;
import com.vellavo.tw.ui.main.MineFragment;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class LoginTest extends AccountTestCase {

  /** The mine tab, hosted alone (the main screen's other tabs belong to other areas). */
  static FragmentActivity mineTab() {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
    idle();
    return host;
  }

  @Test
  public void smsLoginFromTheMineTabSavesTheAccount() throws Exception {
    FragmentActivity host = mineTab();
    assertEquals("登录 / 注册", text(host, R.id.tv_nickname));
    tap(host, R.id.ll_user);
    Activity login = next(host);
    assertTrue(login instanceof LoginHomeActivity);

    type(login, R.id.et_phone, PHONE);
    type(login, R.id.captchacode_et, captcha());
    tap(login, R.id.tv_get_yzm);
    type(login, R.id.phone_et, smsCode(PHONE));
    ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
    tap(login, R.id.btLogin);
    waitUntil(() -> app().isRegistered());

    assertEquals(PHONE, app().getAccount().uid);
    assertEquals(1, app().getAccount().user.id);
    assertTrue(login.isFinishing());
    waitUntil(() -> text(host, R.id.tv_nickname).equals("小明"));
  }
}
