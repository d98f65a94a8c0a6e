package com.vellavo.tw.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the account and settings tests: typing into views and tapping them by their words,
 * reading the captcha and SMS codes the stand-in server made, and looking rows up in its store.
 */
public abstract class AccountTestCase extends AppTestCase {

  protected static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /** Taps the view showing exactly these words under root. */
  protected static void tapText(View root, String words) {
    View v = findText(root, words);
    assertNotNull("no view shows " + words, v);
    v.performClick();
    idle();
  }

  /** The content of the dialog shown last. */
  protected static View dialogView() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull("no dialog", dialog);
    return dialog.getWindow().getDecorView();
  }

  /** Waits until a toast or the dialog shown last shows these words. */
  protected static void waitShown(String words) {
    waitUntil(() -> words.equals(toast()) || dialogText().contains(words));
  }

  /** The captcha code of the image the screen loaded (the server keeps it for the image's client). */
  protected static String captcha() {
    waitUntil(() -> !server.store.anonCaptchas.isEmpty());
    List<String> codes = server.store.anonCaptchas;
    return codes.get(codes.size() - 1);
  }

  /** The SMS code the server made for the phone (its stand-in for the SMS gateway). */
  protected static String smsCode(String phone) {
    waitUntil(() -> server.store.smsCodes.containsKey(phone));
    return Store.S(server.store.smsCodes.get(phone), "code");
  }

  protected static JsonObject row(String table, long id) {
    return server.store.byId(table, id);
  }

  protected static JsonObject userByPhone(String phone) {
    List<JsonObject> users = server.store.where("users", "phone", phone);
    return users.isEmpty() ? null : users.get(0);
  }

  /** The picker's wheels set to the day, then 确定. */
  protected static void pickDay(int year, int month, int day) {
    View dialog = dialogView();
    List<NumberPicker> wheels = views(dialog, NumberPicker.class);
    wheels.get(0).setValue(year - 2000);
    wheels.get(1).setValue(month - 1);
    wheels.get(2).setValue(day - 1);
    tapText(dialog, "确定");
  }

  protected static long dayMillis(int year, int month, int day) {
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(year, month - 1, day);
    return cal.getTimeInMillis();
  }

  /** A picked gallery image, cropped: the crop screen answers the 256x256 bitmap. */
  protected static void pickAvatar(Activity activity) {
    tapText(dialogView(), "从相册选择");
    ShadowActivity screen = shadowOf(activity);
    Intent pick = screen.getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    Intent crop = screen.getNextStartedActivityForResult().intent;
    assertEquals("com.android.camera.action.CROP", crop.getAction());
    Intent cropped = new Intent();
    cropped.putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888));
    screen.receiveResult(crop, Activity.RESULT_OK, cropped);
    idle();
  }

}
