package com.vellavo.tw.coupons;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.model.Coupon;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.coupon.mine.CouponCenterMineActivity;
import com.vellavo.tw.ui.coupon.mine.CouponDetailMineActivity;
import com.vellavo.tw.ui.coupon.mine.CouponUseActivity;
import com.vellavo.tw.ui.coupon.mine.CouponUseSucceedActivity;

import org.junit.Test;

import renneren.com.o2o.base.Rpc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.Store.I;

/** My coupons, a coupon's detail, using one, and the success screen. */
public class MyCouponsTest extends CouponsTestCase {

  /** As the mine tab's coupon counter opens it: rows are coupons 3 (coins), 2 (used), 1 (trial). */
  static CouponCenterMineActivity myCoupons() {
    CouponCenterMineActivity a = start(CouponCenterMineActivity.class);
    waitUntil(() -> rows(list(a)) == 3);
    return a;
  }

  static String label(Activity mine, int position) {
    return text(row(list(mine), position), R.id.tv_coupon_center_cell_cost);
  }

  @Test
  public void usingACouponFromItsDetail() throws Exception {
    signIn();
    Activity mine = myCoupons();
    assertEquals("立即使用", label(mine, 2));
    tapRow(list(mine), 2);
    Activity detail = next(mine);
    assertTrue(detail instanceof CouponDetailMineActivity);
    waitUntil(() -> text(detail, R.id.tv_coupon_use).equals("预约/使用"));
    assertEquals("星空室内乐园(徐汇店)", text(detail, R.id.tv_coupon_detail_name));

    detail.findViewById(R.id.tv_coupon_use).performClick();
    assertEquals("您要使用该优惠券吗？", alertMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
    assertEquals(1, I(myCoupon(1), "used"));
    // the detail reloads on CouponChangedEvent and now shows the used state
    waitUntil(() -> text(detail, R.id.tv_coupon_use).equals("已使用"));

    Activity done = next(detail);
    assertTrue(done instanceof CouponUseSucceedActivity);
    done.findViewById(R.id.tv_back).performClick();
    assertTrue(done.isFinishing());
  }

  @Test
  public void coinCouponsUsedAndDeletedRows() throws Exception {
    signIn();
    CouponCenterMineActivity mine = myCoupons();
    // a coin coupon has no detail: tapping it redeems its coins and the list reloads
    assertEquals("立即兑换", label(mine, 0));
    tapRow(list(mine), 0);
    waitUntil(() -> "已兑换".equals(label(mine, 0)));
    assertEquals(171, balance());
    tapRow(list(mine), 0);
    assertEquals("童玩币没有详情页", toast());
    assertEquals(171, balance());

    // a used coupon's detail refuses to be used again
    assertEquals("已使用", label(mine, 1));
    tapRow(list(mine), 1);
    Activity used = next(mine);
    waitUntil(() -> text(used, R.id.tv_coupon_detail_used).equals("已使用"));
    assertEquals(android.view.View.VISIBLE, used.findViewById(R.id.ll_coupon_detail_book).getVisibility());
    used.findViewById(R.id.tv_coupon_use).performClick();
    assertEquals("优惠券已经使用过了，请使用其他优惠券", toast());

    // the detail's location fix reloaded this list too: that answer lands before the delete
    waitUntil(() -> !AppTestCase.<Boolean>field(screen(mine), "isWaiting"));
    // delete removes the row here and the coupon on the server
    row(list(mine), 1).findViewById(R.id.buttonDelete).performClick();
    waitUntil(() -> rows(list(mine)) == 2);
    assertNull(server.store.byId("coupons", 2));
  }

  @Test
  public void confirmScreenUsesTheCouponItIsGiven() {
    signIn();
    // nothing opens this screen: it is started with a coupon as its show() does
    final Coupon[] c = new Coupon[1];
    MyProtocol.startGetCouponDetail(app(), new Rpc(app()), 1, null, (result, coupon) -> c[0] = coupon);
    waitUntil(() -> c[0] != null);
    Intent i = new Intent(app(), CouponUseActivity.class);
    i.putExtra("coupon", c[0]);
    Activity confirm = start(CouponUseActivity.class, i);
    confirm.findViewById(R.id.ok).performClick();
    waitUntil(confirm::isFinishing);
    started(confirm, CouponUseSucceedActivity.class);
    assertEquals(1, I(myCoupon(1), "used"));

    // using it a second time is refused by the server
    Activity again = start(CouponUseActivity.class, i);
    again.findViewById(R.id.ok).performClick();
    waitUntil(() -> dialogText().contains("优惠券已经使用过了"));
    assertFalse(again.isFinishing());
  }
}
