/*
 * Tests the coupon centre, a template's detail screen and the coupon pop-up shown after a sign-in.
 * centre starts the centre with a type and id extra and waits for rows, and cost finds a row's
 * claim button. Tests that depend on the app's own coin check call knowBalance first. Each test
 * then compares balance(), the template's remain count and myCoupon against what the screens show.
 */
package com.vellavo.tw.coupons;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.vellavo.tw.R;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.ui.coin.CoinListActivity;
import com.vellavo.tw.ui.coin.ZhuanbiActivity;
import com.vellavo.tw.ui.coupon.CouponCenterActivity;
import com.vellavo.tw.ui.coupon.CouponDetailActivity;
import com.vellavo.tw.ui.coupon.couponpop.CouponPopActivity;
import com.vellavo.tw.ui.coupon.mine.CouponUseSucceedActivity;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.Store.I;

/** The coupon centre, a template's detail, and the pop-up a reply's extra block opens. */
public class CouponCenterTest extends CouponsTestCase {

  /** As the activity and service detail screens open the centre. */
  static Activity centre(String type, long id) {
    Intent i = new Intent(app(), CouponCenterActivity.class);
    i.putExtra("type", type);
    i.putExtra("id", id);
    Activity a = start(CouponCenterActivity.class, i);
    // Rows arrive from the server after the activity starts, so callers get the screen only once
    // it has at least one row.
    waitUntil(() -> rows(list(a)) > 0);
    return a;
  }

  static View cost(Activity centre, int position) {
    return row(list(centre), position).findViewById(R.id.tv_coupon_center_cell_cost);
  }

  @Test
  public void claimingAPricedCouponTakesItsCoins() {
    signIn();
    knowBalance();
    Activity centre = centre("fuwu", 2);
    View row = row(list(centre), 0);
    // A priced template's button shows its price; both count labels read its remaining 20.
    assertEquals("30币\n兑 换", text(row, R.id.tv_coupon_center_cell_cost));
    assertEquals("20", text(row, R.id.tv_coupon_center_cell_last));
    assertEquals("20", text(row, R.id.tv_coupon_center_cell_num_2));

    cost(centre, 0).performClick();
    assertEquals("需要花费30个童玩儿币", alertMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    waitUntil(() -> "恭喜您领取成功,可在我的优惠中查看优惠券相关信息".equals(toast()));
    assertNotNull(myCoupon(2));
    // 121 coins less the 30 spent leaves 91, and the template's remain goes from 20 to 19.
    assertEquals(91, balance());
    assertEquals(19, I(tpl(2), "remain"));
  }

  @Test
  public void claimAndUseSoldOutAndShortOfCoins() {
    signIn();
    knowBalance();
    // 领取并预约 on a free coupon: claimed, used, then the success screen
    Activity free = centre("fuwu", 6);
    assertEquals("免 费\n领 取", text(row(list(free), 0), R.id.tv_coupon_center_cell_cost));
    cost(free, 0).performClick();
    // The neutral button claims and uses the coupon at once, so the stored coupon reads used 1 and
    // the success screen opens.
    press(DialogInterface.BUTTON_NEUTRAL);
    waitUntil(() -> shadowOf(free).peekNextStartedActivity() != null);
    started(free, CouponUseSucceedActivity.class);
    assertEquals(1, I(myCoupon(8), "used"));

    // sold out: the button reads 已领完 and opens the detail instead
    Activity soldOut = centre("fuwu", 11);
    assertEquals("已领完", text(row(list(soldOut), 0), R.id.tv_coupon_center_cell_cost));
    cost(soldOut, 0).performClick();
    // The sold-out button opens the detail of the template, id 5, rather than claiming.
    assertEquals(5, started(soldOut, CouponDetailActivity.class).getLongExtra("id", 0));

    // the app thinks 121 coins are enough, the server knows they were spent: refused, nothing taken
    server.store.addCoin(ME, -100, "order", "活动报名支付(-100)");
    Activity priced = centre("fuwu", 2);
    cost(priced, 0).performClick();
    press(DialogInterface.BUTTON_POSITIVE);
    waitUntil(() -> dialogText().contains("童玩币不足"));
    assertNull(myCoupon(2));
    assertEquals(21, balance());
    assertEquals(20, I(tpl(2), "remain"));

    // once the app knows the balance, the coin alert leads to earning coins
    knowBalance();
    cost(priced, 0).performClick();
    assertEquals("童玩儿币不足", alertMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    started(priced, ZhuanbiActivity.class);
  }

  @Test
  public void detailClaimsAFreeCoupon() throws Exception {
    signIn();
    knowBalance();
    Activity centre = centre("fuwu", 6);
    // Tapping the row rather than its button opens the detail.
    row(list(centre), 0).performClick();
    Activity detail = next(centre);
    waitUntil(() -> text(detail, R.id.tv_coupon_use).equals("立即领取"));
    assertEquals("童心美术工作室", text(detail, R.id.tv_coupon_detail_name));
    assertEquals("体验券", text(detail, R.id.tv_coupon_detail_money));
    assertTrue(text(detail, R.id.textViewAddress).startsWith("地址："));

    detail.findViewById(R.id.ll_coupon_toUse).performClick();
    assertEquals("您要领取该张优惠券吗？", String.valueOf(shadowOf(alert()).getTitle()));
    press(DialogInterface.BUTTON_POSITIVE);
    waitUntil(() -> myCoupon(8) != null);
    // A plain claim from the detail leaves the coupon unused, unlike the claim-and-use button
    // above.
    assertEquals(0, I(myCoupon(8), "used"));
    assertEquals(14, I(tpl(8), "remain"));
  }

  @Test
  public void detailOfACoinCouponAndOfAMissingOne() throws Exception {
    signIn();
    // the coin coupon sold out: its detail shows the coins it converts to, greyed out
    tpl(3).addProperty("remain", 0);
    Activity centre = centre("huodong", 1);
    // Picks row 0 unless its num label is empty, in which case row 1; the test takes the coin
    // coupon to be the row with that label filled.
    int coinRow = text(row(list(centre), 0), R.id.tv_coupon_center_cell_num).isEmpty() ? 1 : 0;
    cost(centre, coinRow).performClick();
    Activity detail = next(centre);
    waitUntil(() -> text(detail, R.id.tv_coupon_use).equals("已领完"));
    assertEquals("50", text(detail, R.id.tv_coupon_detail_money));
    assertEquals("童玩币", text(detail, R.id.tv_coupon_detail_class));

    // a template the server does not know: the error shows, then the screen closes
    Intent i = new Intent(app(), CouponDetailActivity.class);
    i.putExtra("id", 99L);
    Activity missing = start(CouponDetailActivity.class, i);
    waitUntil(() -> dialogText().contains("优惠券不存在"));
    // Gives the screen a second to close after showing the error.
    idleFor(1000);
    assertTrue(missing.isFinishing());
  }

  @Test
  public void signingInOffersACouponInAPopUp() throws Exception {
    signIn();
    Activity coins = start(CoinListActivity.class);
    waitUntil(() -> text(coins, R.id.tvLeftBi).equals("121"));
    coins.findViewById(R.id.tvQiandaoToday).performClick();
    // FragmentBase.rpcev is set once the sign-in reply arrives; the extra 300 ms lets the pop-up
    // start.
    waitUntil(() -> FragmentBase.rpcev != null);
    idleFor(300);
    Activity pop = next(coins);
    assertTrue(pop instanceof CouponPopActivity);
    assertEquals("30币\n兑 换", text(pop, R.id.tv_coupon_center_cell_cost));
    assertEquals("20", text(pop, R.id.tv_coupon_center_cell_num_2));
    // The sign-in adds 4 coins, so 121 becomes 125 and the 30-coin claim leaves 95.
    waitUntil(() -> app().getAccount().coin_count == 125);

    pop.findViewById(R.id.tv_save).performClick();
    assertEquals("需要花费30个童玩儿币", alertMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    waitUntil(() -> pop.isFinishing());
    assertNotNull(myCoupon(2));
    assertEquals(95, balance());
  }
}
