package com.vellavo.tw.friends;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;

import org.robolectric.shadows.ShadowDialog;

import standin.Store;

import static org.junit.Assert.assertNotNull;

/** Helpers of the friends tests: pages, dialogs and what the server holds. */
abstract class FriendsTestCase extends AppTestCase {
  static final long ME = 1;

  /** The root view of a page of the activity's view pager. */
  static View page(Activity a, int position) {
    ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
    Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    return f.getView();
  }

  static int currentPage(Activity a) {
    return ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem();
  }

  static Dialog dialog() {
    Dialog d = ShadowDialog.getLatestDialog();
    assertNotNull(d);
    return d;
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
