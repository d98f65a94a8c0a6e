/*
 * Exercises registration: the phone account form, the kid form with birthday and avatar, and the
 * place grid, checking the rows each one leaves in the server's store. fillAccount fills the
 * account form in a fixed order: captcha, then a freshly requested SMS code, then the password and
 * agreement. It can also type a deliberately wrong code. The first test walks Register4, Register1
 * and RegisterQuguo in turn, with each screen starting the next. The other tests start single
 * screens to probe refusals, cancellations and a server error.
 */
package com.vellavo.tw.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.vellavo.tw.R;
import com.vellavo.tw.ui.common.SimpleWebViewActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.ui.mine.Register1Activity;
import com.vellavo.tw.ui.mine.Register2Activity;
import com.vellavo.tw.ui.mine.Register4Activity;
import com.vellavo.tw.ui.mine.RegisterQuguoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AccountTestCase {

  /**
   * This phone has no user row until a test registers it, unlike PHONE, which is already
   * registered.
   */
  static final String NEW_PHONE = "13900000009";

  /** Fills the phone account form (the captcha and SMS code as the server made them). */
  static void fillAccount(Activity reg4, String phone, boolean rightCode) {
    if (server.store.anonCaptchas.isEmpty()) {
      tap(reg4, R.id.captchacode_pic); // a captcha serves one SMS: a tap shows a new one
    }
    type(reg4, R.id.et_phoneNo, phone);
    type(reg4, R.id.captchacode_et, captcha());
    synchronized (server.store) {
      server.store.smsCodes.remove(phone); // wait for this request's code, not an earlier one
    }
    tap(reg4, R.id.tv_get);
    String code = smsCode(phone);
    // A wrong code is whichever of 000000 and 111111 differs from the real one.
    type(reg4, R.id.et_num, rightCode ? code : (code.equals("000000") ? "111111" : "000000"));
    type(reg4, R.id.et_pwd, "abc123");
    ((CheckBox) reg4.findViewById(R.id.cb_agree)).setChecked(true);
  }

  @Test
  public void newUserRegistersFillsTheKidAndPicksPlaces() throws Exception {
    shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    LoginHomeActivity login = start(LoginHomeActivity.class);
    tap(login, R.id.tvRight);
    Activity reg4 = next(login);
    assertTrue(reg4 instanceof Register4Activity);
    fillAccount(reg4, NEW_PHONE, true);
    tap(reg4, R.id.button_next);
    waitUntil(() -> app().isRegistered());
    JsonObject user = userByPhone(NEW_PHONE);
    assertEquals("abc123", Store.S(user, "password"));
    // Registration finishes the account screen and starts the kid form, which next then reads.
    assertTrue(reg4.isFinishing());

    Activity reg1 = next(reg4);
    assertTrue(reg1 instanceof Register1Activity);
    type(reg1, R.id.et_baby_name, "果果");
    tap(reg1, R.id.rl_girl);
    tap(reg1, R.id.tv_reg_date);
    // pickDay sets the wheels to 2020, month 5, day 6 and taps 确定, after which the date field
    // shows an age.
    pickDay(2020, 5, 6);
    assertTrue(text(reg1, R.id.tv_reg_date).contains("岁"));
    tap(reg1, R.id.iv_head);
    pickAvatar(reg1);
    tap(reg1, R.id.button_next);
    waitUntil(() -> "果果".equals(app().getAccount().user.getAnyKid().nick_name));
    long kidId = app().getAccount().user.getAnyKidId();
    JsonObject kid = row("kids", kidId);
    assertEquals("果果", Store.S(kid, "nick_name"));
    // Tapping rl_girl earlier must store gender F.
    assertEquals("F", Store.S(kid, "gender"));
    // The birthday is stored as the millis of local midnight on the picked day, which is what
    // dayMillis computes.
    assertEquals(dayMillis(2020, 5, 6), Store.L(kid, "birthday"));
    assertTrue(kid.getAsJsonObject("portrait").get("s").getAsString().startsWith("/up/"));

    Activity quguo = next(reg1);
    assertTrue(quguo instanceof RegisterQuguoActivity);
    waitUntil(() -> quguo.findViewById(R.id.imageview) != null);
    // findViewById returns the first match in the tree, so exactly one place is picked.
    quguo.findViewById(R.id.imageview).performClick();
    tap(quguo, R.id.button_next);
    waitUntil(quguo::isFinishing);
    // One picked place yields one wantgos row for the kid, of type quguo.
    assertEquals(1, server.store.where("wantgos", "kid_id", kidId).size());
    assertEquals("quguo", Store.S(server.store.where("wantgos", "kid_id", kidId).get(0), "type"));
  }

  @Test
  public void registerRefusalsLinksAndDeniedPhonePermission() throws Exception {
    Register4Activity reg4 = start(Register4Activity.class);
    tap(reg4, R.id.tv_yhxy);
    Intent web = started(reg4, SimpleWebViewActivity.class);
    shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

    fillAccount(reg4, PHONE, true);
    // PHONE is already registered, so even a right code is refused.
    tap(reg4, R.id.button_next);
    waitShown("该手机号已注册");
    fillAccount(reg4, NEW_PHONE, false);
    tap(reg4, R.id.button_next);
    waitShown("短信验证码错误或已过期");
    assertNull(userByPhone(NEW_PHONE));

    // the user denies the phone permission: the account is made all the same
    shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
    fillAccount(reg4, NEW_PHONE, true);
    tap(reg4, R.id.button_next);
    Register4Activity.PlaceholderFragment form = find(reg4, Register4Activity.PlaceholderFragment.class);
    // The fragment's permission callback is called directly with request code 1234 and a denial.
    form.onRequestPermissionsResult(1234, new String[]{Manifest.permission.READ_PHONE_STATE},
        new int[]{PackageManager.PERMISSION_DENIED});
    waitUntil(() -> app().isRegistered());
    // The account is created despite the denial.
    assertNotNull(userByPhone(NEW_PHONE));
  }

  @Test
  public void kidFormKeepsThePickedBirthdayAndIgnoresACancelledCamera() throws Exception {
    signIn();
    Register1Activity reg1 = start(Register1Activity.class);
    tap(reg1, R.id.button_next);
    // An empty nickname is refused before the avatar is checked; once a name is typed, the missing
    // avatar is refused next.
    assertEquals("宝宝小名不能为空且不能包含空格", toast());
    type(reg1, R.id.et_baby_name, "小明");
    tap(reg1, R.id.button_next);
    assertEquals("请您设置头像", toast());

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    tap(reg1, R.id.iv_head);
    tapText(dialogView(), "拍照");
    ShadowActivity screen = shadowOf(reg1);
    Intent camera = screen.getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    screen.receiveResult(camera, Activity.RESULT_CANCELED, null);
    // A cancelled capture starts no further step, so no crop follows.
    assertNull(screen.getNextStartedActivityForResult());

    tap(reg1, R.id.iv_head);
    pickAvatar(reg1);
    tap(reg1, R.id.rl_nan);
    tap(reg1, R.id.tv_reg_date);
    pickDay(2021, 3, 4);
    tap(reg1, R.id.tv_reg_date);
    // Reopening the date dialog and cancelling it must keep the day picked before.
    tapText(dialogView(), "取消");
    tap(reg1, R.id.button_next);
    waitUntil(() -> Store.L(row("kids", 1), "birthday") == dayMillis(2021, 3, 4));
  }

  @Test
  public void placesErrorClearsTheWaitingAndOlderStepsRun() throws Exception {
    signIn();
    RegisterQuguoActivity quguo = start(RegisterQuguoActivity.class);
    waitUntil(() -> quguo.findViewById(R.id.imageview) != null);
    quguo.findViewById(R.id.imageview).performClick();
    // Emptying the fuwus list makes submitting the places end in an error dialog.
    server.store.list("fuwus").clear();
    tap(quguo, R.id.button_next);
    RegisterQuguoActivity.PlaceholderFragment grid = find(quguo, RegisterQuguoActivity.PlaceholderFragment.class);
    waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    // Once that dialog shows, mWaiting must be null and the screen stays open.
    assertNull(field(grid, "mWaiting"));
    assertFalse(quguo.isFinishing());

    Register2Activity reg2 = start(Register2Activity.class);
    assertEquals(3, ((ViewGroup) reg2.findViewById(R.id.timepicker)).getChildCount());
    tap(reg2, R.id.button_next);
    Activity reg3 = next(reg2);
    // reg3 is the screen that reg2's next button started.
    assertEquals("给我的 宝宝 添加一个头像", text(reg3, R.id.tvNameInSetHeadPic));
  }
}
