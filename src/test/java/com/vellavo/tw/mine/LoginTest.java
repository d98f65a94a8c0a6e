/*
 * Exercises sign-in against the server's store. It covers SMS login from the mine tab of the main
 * screen, refusals and password login on the tabbed login screen, and the separate password and
 * fast login screens. Each SMS flow types the phone and captcha before tapping get-code, and types
 * the SMS code only after smsCode has waited for it. A login counts as done once
 * app().isRegistered() turns true.
 */
package com.vellavo.tw.mine;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.vellavo.tw.R;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.mine.FastLoginActivity;
import com.vellavo.tw.ui.mine.LoginActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.ui.mine.ResetPasswordActivity;
import com.vellavo.tw.util.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.*;

public class LoginTest extends AccountTestCase {

  @Test
  public void smsLoginFromTheMineTabSavesTheAccount() throws Exception {
    MainActivity host = start(MainActivity.class);
    tap(host, R.id.tab_mine);
    // The nickname field shows the sign-in prompt while nobody is signed in.
    assertEquals("登录 / 注册", text(host, R.id.tv_nickname));
    tap(host, R.id.ll_user);
    Activity login = next(host);
    assertTrue(login instanceof LoginHomeActivity);

    type(login, R.id.et_phone, PHONE);
    type(login, R.id.captchacode_et, captcha());
    tap(login, R.id.tv_get_yzm);
    type(login, R.id.phone_et, smsCode(PHONE));
    ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
    // The agreement box is checked first, because the second test shows that login is refused
    // without it.
    tap(login, R.id.btLogin);
    waitUntil(() -> app().isRegistered());

    assertEquals(PHONE, app().getAccount().uid);
    assertEquals(1, app().getAccount().user.id);
    assertTrue(login.isFinishing());
    // The nickname changes to the stored user's name asynchronously, so the test waits for it
    // rather than asserting at once.
    waitUntil(() -> text(host, R.id.tv_nickname).equals("小明"));
  }

  @Test
  public void loginHomeTabsAgreementAndRefusals() {
    LoginHomeActivity login = start(LoginHomeActivity.class);
    View fast = login.findViewById(R.id.ll_fast);
    View pass = login.findViewById(R.id.ll_pass);
    tap(login, R.id.tv_pass);
    assertEquals(View.GONE, fast.getVisibility());
    assertEquals(View.VISIBLE, pass.getVisibility());
    tap(login, R.id.tv_fast);
    assertEquals(View.VISIBLE, fast.getVisibility());
    assertEquals(View.GONE, pass.getVisibility());

    // a wrong captcha gets no SMS code
    type(login, R.id.et_phone, PHONE);
    // Whichever of 0000 and 1111 differs from the real captcha is typed, so the code is wrong in
    // every case.
    type(login, R.id.captchacode_et, "0000".equals(captcha()) ? "1111" : "0000");
    tap(login, R.id.tv_get_yzm);
    waitShown("图形验证码错误");
    // A refused captcha must leave no SMS code for the phone in the store.
    assertFalse(server.store.smsCodes.containsKey(PHONE));

    // password login: refused without the agreement, then for a wrong password
    tap(login, R.id.tv_pass);
    type(login, R.id.et_phone_pass, PHONE);
    // 654321 must differ from PASSWORD for the later refusal to happen.
    type(login, R.id.et_pass_pass, "654321");
    tap(login, R.id.btLogin);
    assertEquals("请阅读并同意《服务协议》和《隐私政策》！", toast());
    ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
    tap(login, R.id.btLogin);
    waitShown("密码错误");
    assertFalse(app().isRegistered());

    type(login, R.id.et_pass_pass, PASSWORD);
    tap(login, R.id.btLogin);
    waitUntil(() -> app().isRegistered());
    // A successful password login saves the phone and password as the last used pair.
    assertEquals(PHONE, SharedPreferencesUtil.getLastUsername());
    assertEquals(PASSWORD, SharedPreferencesUtil.getLastPassword());
  }

  @Test
  public void passwordLoginScreenAndFastLoginScreen() throws Exception {
    SharedPreferencesUtil.setLastUsername(PHONE);
    // The saved phone prefills the field, and the saved wrong password makes the first login fail.
    SharedPreferencesUtil.setLastPassword("654321");
    LoginActivity login = start(LoginActivity.class);
    assertEquals(PHONE, text(login, R.id.editText_phone));
    tap(login, R.id.button_forgot_password);
    assertTrue(next(login) instanceof ResetPasswordActivity);
    tap(login, R.id.button_login);
    waitShown("密码错误");
    type(login, R.id.editText_password, PASSWORD);
    tap(login, R.id.button_login);
    waitUntil(() -> app().isRegistered());
    assertTrue(login.isFinishing());
    assertEquals(PASSWORD, SharedPreferencesUtil.getLastPassword());

    // fast login: no code asks for one; the code the server sent signs the other phone in
    FastLoginActivity fast = start(FastLoginActivity.class);
    type(fast, R.id.et_phone, "13800000001");
    tap(fast, R.id.button_next);
    assertEquals("验证码不能为空", toast());
    type(fast, R.id.captchacode_et, captcha());
    tap(fast, R.id.tv_get_yzm);
    type(fast, R.id.phone_et, smsCode("13800000001"));
    tap(fast, R.id.button_next);
    waitUntil(() -> "13800000001".equals(app().getAccount().uid));
    // The signed-in user id must equal whatever id the store gave that phone's row.
    assertEquals(userByPhone("13800000001").get("id").getAsLong(), app().getAccount().user.id);
    assertTrue(fast.isFinishing());
  }
}
