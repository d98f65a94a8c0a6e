/*
 * Exercises the kid settings screen for kids row 1 of the signed-in user. It checks the shown
 * nickname, gender, birthday and round portrait, then changes each through its dialog and waits
 * until the account's kid and the store row agree. The second test sends a name with an inner
 * space, tomorrow as a birthday and a cancelled camera shot, then checks that the row keeps its
 * seeded name and a past birthday. nicknameDialog returns the dialog so callers can see whether it
 * stayed open.
 */
package com.vellavo.tw.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.vellavo.tw.R;
import com.vellavo.tw.mine.AccountTestCase;
import com.vellavo.tw.ui.setting.KidSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import myutil.com.makeramen.roundedimageview.RoundedImageView;
import standin.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class KidSettingTest extends AccountTestCase {

  static AlertDialog nicknameDialog(KidSettingActivity screen, String name) {
    tap(screen, R.id.cellNickName);
    // The dialog is read right after the tap, so the cell must show it synchronously as the latest
    // alert dialog.
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) dialog.findViewById(R.id.nickname_ev)).setText(name);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    return dialog;
  }

  @Test
  public void kidsAvatarNameGenderAndBirthdayAreChanged() {
    signIn();
    KidSettingActivity screen = start(KidSettingActivity.class);
    JsonObject kid = row("kids", 1);
    assertEquals("小明", text(screen, R.id.textViewNickName));
    assertEquals("男孩", text(screen, R.id.textViewGender));
    // The expected text formats the store's millisecond birthday in the JVM's default locale and
    // time zone.
    assertEquals(new SimpleDateFormat("yyyy年M月d日").format(new Date(Store.L(kid, "birthday"))),
        text(screen, R.id.textViewBirthday));
    RoundedImageView portrait = screen.findViewById(R.id.portraitView);
    // The corner radius must be half the layout width, within 0.5 px, so the portrait is drawn as
    // a circle.
    assertEquals(portrait.getLayoutParams().width / 2, portrait.getCornerRadius(), 0.5);

    nicknameDialog(screen, "明明");
    waitUntil(() -> "明明".equals(app().getAccount().user.getAnyKid().nick_name));
    assertEquals("明明", Store.S(kid, "nick_name"));
    // spaces around the name are dropped, as the rule checks it
    nicknameDialog(screen, " 明明 ");
    // This waits on the screen text rather than the account, because the account already holds 明明
    // from the first change.
    waitUntil(() -> "明明".equals(text(screen, R.id.textViewNickName)));
    assertEquals("明明", Store.S(kid, "nick_name"));

    tap(screen, R.id.cellGender);
    tapText(dialogView(), "女孩");
    waitUntil(() -> "F".equals(app().getAccount().user.getAnyKid().gender));
    assertEquals("F", Store.S(kid, "gender"));
    assertEquals("女孩", text(screen, R.id.textViewGender));

    // The seeded value is kept so the wait below ends only once a different birthday has been
    // saved.
    long seedBirthday = Store.L(kid, "birthday");
    tap(screen, R.id.cellBirthday);
    pickDay(2021, 3, 4);
    assertEquals("2021年3月4日", text(screen, R.id.textViewBirthday));
    waitUntil(() -> app().getAccount().user.getAnyKid().birthday != seedBirthday);
    assertEquals(app().getAccount().user.getAnyKid().birthday, Store.L(kid, "birthday"));
    Calendar birthday = Calendar.getInstance();
    birthday.setTimeInMillis(Store.L(kid, "birthday"));
    // Only year, month and day are compared; Calendar months are 0-based, hence the + 1.
    assertEquals(dayMillis(2021, 3, 4), dayMillis(birthday.get(Calendar.YEAR),
        birthday.get(Calendar.MONTH) + 1, birthday.get(Calendar.DATE)));

    tap(screen, R.id.cellPortrait);
    pickAvatar(screen);
    // The store's portrait s path must start with /up/, while the account's copy is checked with
    // contains, which allows a prefix before /up/.
    waitUntil(() -> kid.getAsJsonObject("portrait").get("s").getAsString().startsWith("/up/"));
    waitUntil(() -> app().getAccount().user.getAnyKid().portrait.s().contains("/up/"));
  }

  @Test
  public void badNameFutureBirthdayAndCancelledCameraChangeNothing() {
    signIn();
    KidSettingActivity screen = start(KidSettingActivity.class);
    // A space inside the name breaks the rule even after trimming, so the error toast shows and
    // the dialog stays open.
    AlertDialog dialog = nicknameDialog(screen, "小 明");
    assertEquals("宝宝名字为必填项，长度不超过10个字符，不可有空格。", toast());
    assertTrue(dialog.isShowing());
    // Cancel must close the dialog without saving, as the nick_name check at the end confirms.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());

    Calendar tomorrow = Calendar.getInstance();
    // Tomorrow in the local calendar is later than now, which the birthday picker refuses with a
    // toast.
    tomorrow.add(Calendar.DATE, 1);
    tap(screen, R.id.cellBirthday);
    pickDay(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE));
    assertEquals("出生年月不能晚于当前时间", toast());

    // This is set before the tap so the photo option finds external storage mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    tap(screen, R.id.cellPortrait);
    tapText(dialogView(), "拍照");
    ShadowActivity shadow = shadowOf(screen);
    Intent camera = shadow.getNextStartedActivityForResult().intent;
    // Feeding RESULT_CANCELED back must start no further activity.
    shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
    assertNull(shadow.getNextStartedActivityForResult());

    JsonObject kid = row("kids", 1);
    assertEquals("小明", Store.S(kid, "nick_name"));
    // Only checks that the birthday is still in the past, since no change should have been saved
    // here.
    assertTrue(Store.L(kid, "birthday") < System.currentTimeMillis());
  }
}
