package com.vellavo.tw.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the friends tests: rows, dialogs, pages and what the server holds. */
abstract class FriendsTestCase extends AppTestCase {
  static final long ME = 1;

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  static ListView list(View root) {
    return (ListView) root.findViewById(R.id.listView);
  }

  static ListView list(Activity a) {
    return list(a.getWindow().getDecorView());
  }

  /** Data rows of a list: its adapter's count without headers and footers. */
  static int rows(ListView lv) {
    return lv.getAdapter() == null ? 0
        : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
  }

  /** The view the list's adapter makes for a data row, with its listeners bound. */
  static View row(ListView lv, int index) {
    return lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
  }

  /** Taps a data row the way the list does. */
  static void tapRow(ListView lv, int index) {
    int position = index + lv.getHeaderViewsCount();
    lv.performItemClick(row(lv, index), position, 0);
  }

  /** The root view of a page of the activity's view pager. */
  static View page(Activity a, int position) {
    ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
    Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    return f.getView();
  }

  static int currentPage(Activity a) {
    return ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static Dialog dialog() {
    Dialog d = ShadowDialog.getLatestDialog();
    assertNotNull(d);
    return d;
  }

  /** All texts of a view tree, in order. */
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

  /** The view of a tree showing the given text. */
  static View withText(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
      return v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = withText(((ViewGroup) v).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  static Intent started(Activity a) {
    return shadowOf(a).peekNextStartedActivity();
  }

  static boolean startedIs(Activity a, Class<?> cls) {
    Intent i = started(a);
    return i != null && i.getComponent().getClassName().equals(cls.getName());
  }

  // ---- what the server holds

  static boolean friends(long a, long b) {
    return server.store.areFriends(a, b);
  }

  /** The application from one user to another, or null. */
  static JsonObject application(long from, long to) {
    for (JsonObject a : server.store.list("friendapplies")) {
      if (Store.L(a, "u1") == from && Store.L(a, "u2") == to) {
        return a;
      }
    }
    return null;
  }
}
