package com.vellavo.tw.coupons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.ui.coin.CoinListActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import myutil.util.view.RefreshLayoutT;
import standin.Store;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the coupon and coin tests: rows, dialogs and what the server holds for the seed user. */
abstract class CouponsTestCase extends AppTestCase {
  static final long ME = 1;

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static ListView list(Activity a, int id) {
    return (ListView) a.findViewById(id);
  }

  /** The row the list's adapter makes for a position (headers count), with its listeners bound. */
  static View row(Activity a, int listId, int position) {
    ListView lv = list(a, listId);
    return lv.getAdapter().getView(position, null, lv);
  }

  /** The list's data rows, headers and footers left out. */
  static int rows(Activity a, int listId) {
    ListView lv = list(a, listId);
    return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
  }

  /** Taps a row the way the list does: ListView.performItemClick. */
  static void tapRow(Activity a, int listId, int position) {
    ListView lv = list(a, listId);
    lv.performItemClick(row(a, listId, position), position, 0);
  }

  static AlertDialog alert() {
    AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(d);
    return d;
  }

  static String alertMessage() {
    return String.valueOf(shadowOf(alert()).getMessage());
  }

  static void press(int which) {
    alert().getButton(which).performClick();
    idle();
  }

  static void idle() {
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  static void idleFor(long ms) {
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** All texts of the latest plain dialog (the error HUD). */
  static String hud() {
    Dialog d = ShadowDialog.getLatestDialog();
    return d == null ? "" : texts(d.getWindow().getDecorView());
  }

  static String texts(View v) {
    if (v instanceof TextView) {
      return ((TextView) v).getText().toString();
    }
    StringBuilder sb = new StringBuilder();
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        sb.append(texts(((ViewGroup) v).getChildAt(i)));
      }
    }
    return sb.toString();
  }

  static Intent started(Activity a) {
    return shadowOf(a).peekNextStartedActivity();
  }

  static boolean startedIs(Activity a, Class<?> cls) {
    Intent i = started(a);
    return i != null && i.getComponent().getClassName().equals(cls.getName());
  }

  /** Lets the list ask for its next page, as RefreshLayoutT does when the user pulls up at the bottom. */
  static RefreshLayoutT.OnLoadListener loadListener(Activity a, int layoutId) throws Exception {
    Field f = RefreshLayoutT.class.getDeclaredField("mOnLoadListener");
    f.setAccessible(true);
    return (RefreshLayoutT.OnLoadListener) f.get(a.findViewById(layoutId));
  }

  // ---- what the server holds

  static int balance() {
    return server.store.coinBalance(ME);
  }

  static JsonObject tpl(long id) {
    return server.store.byId("coupon_tpls", id);
  }

  static JsonObject myCoupon(long tplId) {
    for (JsonObject c : server.store.where("coupons", "user_id", ME)) {
      if (Store.L(c, "tpl_id") == tplId) {
        return c;
      }
    }
    return null;
  }

  /** Opens the coin list, which is where the app learns the balance it checks before a claim. */
  static void knowBalance() {
    start(CoinListActivity.class);
    waitUntil(() -> app().getAccount().coin_count == balance());
  }
}
