/*
 * Exercises password reset, phone change, password change and the bind screen against the server's
 * store, then checks the stored user row and the local account. requestSms is the shared step: it
 * makes sure a captcha exists, types the phone and captcha, asks for the code, and returns the
 * code the store holds.
 */
package com.vellavo.tw.mine;

import android.app.Activity;
import android.content.Intent;

import com.vellavo.tw.R;
import com.vellavo.tw.ui.mine.LoginActivity;
import com.vellavo.tw.ui.mine.ResetPasswordActivity;
import com.vellavo.tw.ui.setting.BindPhoneActivity;
import com.vellavo.tw.ui.setting.ChangePasswordActivity;
import com.vellavo.tw.ui.setting.ChangePhoneActivity;
import com.vellavo.tw.ui.setting.UserSettingActivity;
import com.vellavo.tw.util.SharedPreferencesUtil;

import org.junit.Test;

import standin.Store;

import static org.junit.Assert.*;

public class PasswordPhoneTest extends AccountTestCase {

  /** Types a fresh captcha and asks for the SMS code; returns the code the server made. */
  static String requestSms(Activity screen, String phone) {
    // captcha() waits until the store has a captcha, so when none exists yet a tap on the captcha
    // image loads one.
    if (server.store.anonCaptchas.isEmpty()) {
      tap(screen, R.id.captchacode_pic);
    }
    type(screen, R.id.et_phone, phone);
    type(screen, R.id.captchacode_et, captcha());
    tap(screen, R.id.tv_get_yzm);
    return smsCode(phone);
  }

  @Test
  public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
    LoginActivity login = start(LoginActivity.class);
    tap(login, R.id.button_forgot_password);
    Activity reset = next(login);
    assertTrue(reset instanceof ResetPasswordActivity);
    // requestSms runs first as the argument, so the code is requested before it is typed.
    type(reset, R.id.phone_et, requestSms(reset, PHONE));
    type(reset, R.id.phone_pass, "newpass1");
    tap(reset, R.id.button_next);
    waitUntil(reset::isFinishing);
    assertEquals("newpass1", Store.S(userByPhone(PHONE), "password"));
    // A successful reset also finishes the login screen and starts a new LoginActivity.
    assertTrue(login.isFinishing());
    Intent again = started(reset, LoginActivity.class);
  }

  @Test
  public void settingsChangeThePhoneAndThePassword() throws Exception {
    signIn();
    UserSettingActivity settings = start(UserSettingActivity.class);
    assertEquals("已绑定", text(settings, R.id.textViewPhone));
    tap(settings, R.id.cellPhone);
    Activity change = next(settings);
    assertTrue(change instanceof ChangePhoneActivity);
    type(change, R.id.phone_et, requestSms(change, "13911112222"));
    tap(change, R.id.button_next);
    waitUntil(change::isFinishing);
    assertEquals("13911112222", Store.S(row("users", 1), "phone"));
    // The phone is both the stored user's phone and the local account's uid, so both must change.
    assertEquals("13911112222", app().getAccount().uid);

    tap(settings, R.id.cellPassword);
    Activity password = next(settings);
    assertTrue(password instanceof ChangePasswordActivity);
    type(password, R.id.et_password_old, "654321");
    type(password, R.id.et_password_new, "abc");
    tap(password, R.id.button_ok);
    // The toast is read with no wait, so the 6 to 10 character rule is checked on the screen
    // itself.
    assertEquals("密码为6-10位字符", toast());
    type(password, R.id.et_password_new, "abcdef");
    tap(password, R.id.button_ok);
    // abcdef passes the length rule, so the wrong old password goes on and is refused with a
    // message.
    waitShown("原密码错误");
    type(password, R.id.et_password_old, PASSWORD);
    tap(password, R.id.button_ok);
    waitUntil(password::isFinishing);
    assertEquals("abcdef", Store.S(row("users", 1), "password"));
    assertEquals("abcdef", app().getAccount().password);
    // A changed password must appear in the store, in the account and as the saved last password.
    assertEquals("abcdef", SharedPreferencesUtil.getLastPassword());
  }

  @Test
  public void phoneRefusalsAndTheBindScreen() throws Exception {
    ResetPasswordActivity reset = start(ResetPasswordActivity.class);
    type(reset, R.id.phone_et, requestSms(reset, "13922223333"));
    type(reset, R.id.phone_pass, "newpass1");
    tap(reset, R.id.button_next);
    // An unregistered phone still gets an SMS code, but the reset is refused.
    waitShown("该手机号尚未注册");

    signIn();
    ChangePhoneActivity change = start(ChangePhoneActivity.class);
    type(change, R.id.phone_et, requestSms(change, "13800000001"));
    tap(change, R.id.button_next);
    // 13800000001 already belongs to another account, so the change is refused and users row 1
    // keeps PHONE.
    waitShown("该手机号已被其他账号使用");
    assertEquals(PHONE, Store.S(row("users", 1), "phone"));

    // the bind screen has no SMS code field: the server refuses the password as one
    BindPhoneActivity bind = start(BindPhoneActivity.class);
    type(bind, R.id.phone_et, "13933334444");
    type(bind, R.id.password_et, PASSWORD);
    tap(bind, R.id.button_next);
    waitShown("修改失败");
    assertEquals(PHONE, Store.S(row("users", 1), "phone"));
  }
}
