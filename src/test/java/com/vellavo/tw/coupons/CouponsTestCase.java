package com.vellavo.tw.coupons;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.ui.coin.CoinListActivity;

import myutil.util.view.RefreshLayoutT;
import standin.Store;

/** Helpers of the coupon and coin tests: what the server holds for the seed user. */
abstract class CouponsTestCase extends AppTestCase {
  static final long ME = 1;

  /** Lets the list ask for its next page, as RefreshLayoutT does when the user pulls up at the bottom. */
  static RefreshLayoutT.OnLoadListener loadListener(Activity a, int layoutId) {
    return field(a.findViewById(layoutId), "mOnLoadListener");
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
