package com.vellavo.tw.coupons;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.vellavo.tw.R;
import com.vellavo.tw.ui.coin.CoinListActivity;
import com.vellavo.tw.ui.coin.CoinListActivity2;
import com.vellavo.tw.ui.coin.YaoqingActivity;
import com.vellavo.tw.ui.coin.ZhuanbiActivity;
import com.vellavo.tw.ui.coupon.CouponDetailActivity;
import com.vellavo.tw.ui.duihuan.DuihuanActivity;

import org.junit.Test;

import static org.junit.Assert.*;

/** The coin list and sign-in, earning coins and inviting, and exchanging coins for coupons. */
public class CoinsTest extends CouponsTestCase {

  static ListView coinList(Activity a) {
    return (ListView) a.findViewById(R.id.lvCoinMingxi);
  }

  /** Rows of the coin list under its header. */
  static int coinRows(Activity a) {
    return rows(coinList(a));
  }

  @Test
  public void coinListPagesAndSignsIn() throws Exception {
    signIn();
    Activity coins = start(CoinListActivity.class);
    waitUntil(() -> text(coins, R.id.tvLeftBi).equals("121") && coinRows(coins) == 20);
    assertEquals("4", text(coins, R.id.tvQiandaoToday_n));
    assertEquals("每日签到金币(3)", text(row(coinList(coins), 0), R.id.tvFuwuName));

    // the seed user has 22 records: pulling up at the bottom loads the rest, then loading stops
    loadListener(coins, R.id.swipe_coin_container).onLoad();
    waitUntil(() -> coinRows(coins) == 22);
    assertNull(loadListener(coins, R.id.swipe_coin_container));

    coins.findViewById(R.id.tvQiandaoToday).performClick();
    waitUntil(() -> text(coins, R.id.tvLeftBi).equals("125"));
    assertEquals("每日签到金币(4)", text(row(coinList(coins), 0), R.id.tvFuwuName));
    assertEquals("4币", text(row(coinList(coins), 0), R.id.tvNumAdd));
    assertEquals(View.GONE, coins.findViewById(R.id.tvQiandaoToday).getVisibility());
    assertEquals(View.VISIBLE, coins.findViewById(R.id.tvQiandaoTom).getVisibility());
    assertEquals("5", text(coins, R.id.tvQiandaoTom_n));
  }

  @Test
  public void earnCoinsHubAndExchangeRecords() throws Exception {
    signIn();
    Activity coins = start(CoinListActivity.class);
    waitUntil(() -> coinRows(coins) == 20);
    coins.findViewById(R.id.tvZhuanbi).performClick();
    Activity hub = next(coins);
    assertTrue(hub instanceof ZhuanbiActivity);
    // opened from a coin list, its sign-in entry goes back to it
    hub.findViewById(R.id.rlQiandao).performClick();
    assertTrue(hub.isFinishing());

    // opened from the coin alert, the sign-in entry opens the exchange records
    Activity hub2 = start(ZhuanbiActivity.class);
    hub2.findViewById(R.id.rlQiandao).performClick();
    Activity records = next(hub2);
    assertTrue(records instanceof CoinListActivity2);
    waitUntil(() -> coinRows(records) == 20);
    loadListener(records, R.id.swipe_coin_container).onLoad();
    waitUntil(() -> coinRows(records) == 22);
    records.findViewById(R.id.tvZhuanbi).performClick();
    assertTrue(records.isFinishing());
  }

  @Test
  public void inviteShowsTheCodeAndShares() throws Exception {
    signIn();
    Activity hub = start(ZhuanbiActivity.class);
    hub.findViewById(R.id.rlYaoqing).performClick();
    Activity invite = next(hub);
    assertTrue(invite instanceof YaoqingActivity);
    waitUntil(() -> text(invite, R.id.tvYaoqingma).equals("TW1001"));
    // a share waits for the invitation link
    waitUntil(() -> field(screen((YaoqingActivity) invite), "url") != null);
    invite.findViewById(R.id.ivWeixin).performClick();
    assertTrue(invite.isFinishing());
  }

  @Test
  public void exchangingCoinsForCoupons() throws Exception {
    signIn();
    knowBalance();
    // nothing opens this screen: it is started as its show() does
    Activity shop = start(DuihuanActivity.class);
    waitUntil(() -> rows(list(shop)) > 0);
    // the priced templates still valid: 4 (already mine), 2, and 5 (sold out) last
    assertEquals(3, rows(list(shop)));
    View row2 = row(list(shop), 1);
    assertEquals("小海豚亲子游泳馆", text(row2, R.id.tv_title));
    assertEquals("20元代金券", text(row2, R.id.tv_content));
    assertEquals("30童玩币", text(row2, R.id.tv_cost));
    assertEquals("兑换", text(row2, R.id.btn_duihuan));
    row2.findViewById(R.id.btn_duihuan).performClick();
    assertEquals("需要花费30个童玩儿币", alertMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    waitUntil(() -> myCoupon(2) != null);
    assertEquals(91, balance());

    View soldOut = row(list(shop), 2);
    assertEquals("已领完", text(soldOut, R.id.btn_duihuan));
    soldOut.findViewById(R.id.btn_duihuan).performClick();
    assertEquals(5, started(shop, CouponDetailActivity.class).getLongExtra("id", 0));
  }
}
