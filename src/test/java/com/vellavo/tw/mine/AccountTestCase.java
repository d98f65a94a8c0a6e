package com.vellavo.tw.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the account and settings tests: typing into and tapping views by id or by their
 * words, reading the captcha and SMS codes the stand-in server made, and looking rows up in its
 * store.
 */
public abstract class AccountTestCase extends AppTestCase {

  /** The fragment the screen hosts (every screen of the area has one). */
  @SuppressWarnings("unchecked")
  protected static <T extends Fragment> T fragment(Activity activity) {
    List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
    for (Fragment f : fragments) {
      if (f != null && f.getView() != null) {
        return (T) f;
      }
    }
    fail("no fragment");
    return null;
  }

  protected static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  protected static void tap(Activity activity, int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  protected static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Taps the view showing exactly these words under root. */
  protected static void tapText(View root, String words) {
    View v = findText(root, words);
    assertNotNull("no view shows " + words, v);
    v.performClick();
    idle();
  }

  protected static View findText(View root, String words) {
    if (root instanceof TextView && words.equals(((TextView) root).getText().toString())) {
      return root;
    }
    if (root instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) {
        View found = findText(g.getChildAt(i), words);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The content of the dialog shown last. */
  protected static View dialogView() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull("no dialog", dialog);
    return dialog.getWindow().getDecorView();
  }

  /** Every word the dialog shown last shows (server errors appear in SimpleHUD's dialog). */
  protected static String dialogText() {
    StringBuilder sb = new StringBuilder();
    collectText(dialogView(), sb);
    return sb.toString();
  }

  static void collectText(View v, StringBuilder sb) {
    if (v instanceof TextView) {
      sb.append(((TextView) v).getText()).append('|');
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        collectText(((ViewGroup) v).getChildAt(i), sb);
      }
    }
  }

  /** Waits until a toast or the dialog shown last shows these words. */
  protected static void waitShown(String words) {
    waitUntil(() -> words.equals(toast())
        || (ShadowDialog.getLatestDialog() != null && dialogText().contains(words)));
  }

  protected static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  protected static void idle() {
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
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
    List<NumberPicker> wheels = new ArrayList<>();
    collectWheels(dialog, wheels);
    wheels.get(0).setValue(year - 2000);
    wheels.get(1).setValue(month - 1);
    wheels.get(2).setValue(day - 1);
    tapText(dialog, "确定");
  }

  static void collectWheels(View v, List<NumberPicker> out) {
    if (v instanceof NumberPicker) {
      out.add((NumberPicker) v);
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        collectWheels(((ViewGroup) v).getChildAt(i), out);
      }
    }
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
