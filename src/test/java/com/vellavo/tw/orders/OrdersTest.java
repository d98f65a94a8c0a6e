/*
 * Drives the sign-up, confirm-and-pay, order list and order detail screens under Robolectric, and
 * checks both what each screen shows and what server.store records. The static helpers build on
 * one another. huodong fetches an activity over MyProtocol, openSignUp wraps it in a DingdanBean
 * and starts DingdanBaoming, pickDay and add fill in the form, and confirmScreen chains them
 * through to DingdanQueren. Screens open by letting a host from opener() run the screen's own show
 * method, then starting the intent that host recorded. Asynchronous protocol calls are bridged
 * with one-element arrays that a listener fills and waitUntil polls, while tests edit server.store
 * directly to set up places, coins and orders.
 */
package com.vellavo.tw.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.calendarselector.lib.SelectCalendarActivity;
import com.vellavo.tw.model.Address;
import com.vellavo.tw.model.ClientOrderItem;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.model.HuodongDetailBean;
import com.vellavo.tw.model.Order;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.coin.ZhuanbiActivity;
import com.vellavo.tw.ui.dingdan.DingdanBaoming;
import com.vellavo.tw.ui.dingdan.DingdanBean;
import com.vellavo.tw.ui.dingdan.DingdanQueren;
import com.vellavo.tw.ui.dingdan.MineDingdan;
import com.vellavo.tw.ui.dingdan.MineDingdanDetail;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.mine_new.VerifyPhoneActivity;
import com.vellavo.tw.ui.setting.AddressActivity;
import com.vellavo.tw.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import renneren.com.o2o.base.Rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, confirm and pay, my orders and the order detail, against the stand-in server. */
public class OrdersTest extends AppTestCase {

  // ---- helpers

  /** The activity as HuodongDetailActivity loads it (/Huodong/huodong). */
  static Huodong huodong(long id) {
    // A one-element array lets the anonymous listener hand the result back, since captured locals
    // must be effectively final; it stays null until the reply arrives.
    final Huodong[] h = new Huodong[1];
    MyProtocol.startGetHuodong(app(), new Rpc(app()), id, null, new MyProtocol.GetHuodongRpcResultListener() {
      @Override
      public void onRpcResult(Rpc.RpcResult result, HuodongDetailBean bean) {
        h[0] = bean.huodong;
      }
    });
    // Blocks until the listener has stored a non-null activity; a reply whose bean has a null
    // huodong leaves h[0] null and keeps this waiting.
    waitUntil(() -> h[0] != null);
    return h[0];
  }

  /** Opens the sign-up screen as HuodongDetailActivity.goBaoming does, and waits for the SKUs. */
  static DingdanBaoming openSignUp(long huodongId) {
    // The bean's id is copied from the loaded activity, so DingdanBaoming.show gets an id and
    // activity that agree.
    final DingdanBean bean = new DingdanBean();
    bean.huodong = huodong(huodongId);
    bean.id = bean.huodong.id;
    DingdanBaoming a = opened(DingdanBaoming.class, host -> DingdanBaoming.show(host, bean));
    // add() looks rows up in this list, so the helper waits until an adapter is set before
    // returning.
    waitUntil(() -> list(a).getAdapter() != null);
    return a;
  }

  /** Starts the screen that the show method run on a host screen starts. */
  static <T extends Activity> T opened(Class<T> cls, java.util.function.Consumer<Activity> show) {
    // Under Robolectric, show on the host only records the intent; started(host, cls) reads that
    // intent back and start builds the real screen from it.
    Activity host = opener();
    show.accept(host);
    return start(cls, started(host, cls));
  }

  /** The latest screen of that class started for a result (the record is shared by all screens). */
  static ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> cls) {
    ShadowActivity.IntentForResult found = null;
    // Drains the whole start-for-result queue, keeping the first matching record popped and
    // discarding the rest, so afterwards the queue is empty for any later call.
    for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
      if (found == null && r.intent.getComponent().getClassName().equals(cls.getName())) {
        found = r;
      }
    }
    // Fails the test when no screen of that class was started for a result since the queue was
    // last drained.
    assertNotNull(found);
    return found;
  }

  /** Answers the calendar the sign-up screen opened with its day at the index, as the calendar does. */
  static long pickDay(DingdanBaoming a, int index) {
    // The calendar request carries the selectable days as longs under canSelected; index 0 is the
    // first day offered, and an index past the end throws.
    ShadowActivity.IntentForResult calendar = startedForResult(a, SelectCalendarActivity.class);
    long day = calendar.intent.getLongArrayExtra("canSelected")[index];
    // The reply is a copy of the request intent plus order_day, delivered with RESULT_OK as if the
    // calendar had finished.
    Intent data = new Intent(calendar.intent).putExtra("order_day", day);
    shadowOf(a).receiveResult(calendar.intent, Activity.RESULT_OK, data);
    // Lets any work the result posted run before the caller reads the screen.
    idle();
    return day;
  }

  /** The list row (or header/footer child) holding a TextView with this text. */
  static View row(ListView list, String text) {
    // Only children currently laid out are searched, so a row scrolled off screen is not found;
    // the first child holding the text wins.
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      if (findText(child, text) != null) {
        return child;
      }
    }
    // Fails the test, naming the missing text.
    throw new AssertionError("no row with " + text);
  }

  /** Taps "+" on the SKU row with this title the given number of times. */
  static void add(DingdanBaoming a, String sku, int times) {
    // The row is looked up afresh on each tap, so this still works if the list replaces its child
    // views between taps.
    for (int i = 0; i < times; i++) {
      row(list(a), sku).findViewById(R.id.iv_huodong_baoming_cell_add).performClick();
    }
  }

  /** Signs up for count of one SKU of the activity on its first day and opens the confirm screen. */
  static DingdanQueren confirmScreen(long huodongId, String sku, int count) throws Exception {
    DingdanBaoming a = openSignUp(huodongId);
    pickDay(a, 0);
    add(a, sku, count);
    // The confirm tap must finish the sign-up screen; next(a) then starts the screen it handed off
    // to.
    tap(a, R.id.iv_baoming_queding);
    assertTrue(a.isFinishing());
    DingdanQueren q = (DingdanQueren) next(a);
    // The total filling in is taken as the sign that the confirm screen has loaded its prices.
    waitUntil(() -> text(q, R.id.tv_total_last).length() > 0);
    return q;
  }

  /** The user's newest order on the server. */
  static JsonObject newestOrder(long userId) {
    // Picks the order with the largest numeric order_id among this user's, or null when there are
    // none; ids 100001 and 100004 give 100004.
    List<JsonObject> orders = server.store.where("orders", "user_id", userId);
    JsonObject newest = null;
    for (JsonObject o : orders) {
      if (newest == null || o.get("order_id").getAsLong() > newest.get("order_id").getAsLong()) {
        newest = o;
      }
    }
    return newest;
  }

  /**
   * Returns the status of the first order whose order_id, read as a string, equals orderId, or
   * null when none matches.
   */
  static String status(String orderId) {
    for (JsonObject o : server.store.list("orders")) {
      if (o.get("order_id").getAsString().equals(orderId)) {
        return o.get("status").getAsString();
      }
    }
    return null;
  }

  /** Places an unpaid order through MyProtocol, as the confirm screen does. */
  static Order placeOrder(long skuId, long dayId, int count) {
    // Builds the one-item cart the confirm screen would send: the SKU, the count and the day as a
    // yyyy-MM-dd date.
    ClientOrderItem item = new ClientOrderItem();
    item.sku_id = skuId;
    item.count = count;
    // The day's time is used as epoch milliseconds and formatted in the JVM's default time zone,
    // so the date printed depends on that zone.
    item.date = new java.text.SimpleDateFormat("yyyy-MM-dd")
        .format(new java.util.Date(server.store.byId("days", dayId).get("time").getAsLong()));
    ArrayList<ClientOrderItem> items = new ArrayList<>();
    items.add(item);
    final Order[] placed = new Order[1];
    MyProtocol.startOrderAdd(app(), new Rpc(app()), items, "", PHONE, 0, null, new MyProtocol.OrderAddRpcResultListener() {
      @Override
      public void onRpcResult(Rpc.RpcResult result, Order order) {
        placed[0] = order;
      }
    });
    // Waits for a non-null order; a reply carrying a null order keeps this waiting.
    waitUntil(() -> placed[0] != null);
    return placed[0];
  }

  /**
   * Opens the detail through its own show method and waits until the order id is shown, which
   * marks the detail as loaded.
   */
  static MineDingdanDetail openDetail(java.util.function.Consumer<Activity> show) {
    MineDingdanDetail d = opened(MineDingdanDetail.class, show);
    waitUntil(() -> text(d, R.id.tv_mine_dingdan_wait_id).length() > 0);
    return d;
  }

  // ---- sign up

  @Test
  public void signUpPicksDayAndCountThenOpensConfirm() throws Exception {
    signIn();
    DingdanBaoming a = openSignUp(1);
    // Picks the second offered day; the remaining places, the prefilled phone and the zero total
    // are checked before any SKU is added.
    long day = pickDay(a, 1);
    assertEquals("(剩余名额16个)", text(a, R.id.tv_num));
    assertEquals("13800000000", text(a, R.id.et_baoming_phoneNo));
    assertEquals("¥0", text(a, R.id.tv_goumai_total_money));

    add(a, "单人儿童票", 2);
    assertEquals("2", ((TextView) row(list(a), "单人儿童票").findViewById(R.id.tv_huodong_baoming_cell_num)).getText().toString());
    // Two taps total ¥82.8, so one of these tickets is ¥41.4, and the coin total stays at 0币.
    assertEquals("¥82.8", text(a, R.id.tv_goumai_total_money));
    assertEquals("0币", text(a, R.id.tv_goumai_total_coin));

    tap(a, R.id.iv_baoming_queding);
    assertTrue(a.isFinishing());
    Intent confirm = started(a, DingdanQueren.class);
    // The form travels to the confirm screen as a serialized DingdanBean under dingdan; the tapped
    // ticket is at index 1 of skus, while index 0 stays at zero.
    DingdanBean bean = (DingdanBean) confirm.getSerializableExtra("dingdan");
    assertEquals(day, bean.date);
    assertEquals(PHONE, bean.contact);
    assertEquals(2, bean.skus.get(1).num);
    assertEquals(0, bean.skus.get(0).num);
  }

  @Test
  public void signUpRefusesWhatTheRulesForbid() throws Exception {
    signIn();
    // one place left on the first day of activity 16, which needs a remark
    server.store.byId("days", 46).addProperty("sold", 19);
    DingdanBaoming a = openSignUp(16);
    pickDay(a, 0);
    assertEquals("请填写孩子的年龄和身高", ((TextView) a.findViewById(R.id.tv_goumai_beizhu)).getHint().toString());

    // First refusal: the remark is required, and the toast repeats the hint.
    tap(a, R.id.iv_baoming_queding);
    assertEquals("请填写孩子的年龄和身高", toast());

    // Tapping the remark opens a dialog holding an EditText, and OK copies its text back into the
    // form.
    tap(a, R.id.tv_goumai_beizhu);
    ((EditText) shadowOf(alert()).getView()).setText("6岁 120cm");
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("6岁 120cm", text(a, R.id.tv_goumai_beizhu));

    // Second refusal: no SKU is chosen, so the screen stays open.
    tap(a, R.id.iv_baoming_queding);
    assertEquals("请选择套餐", toast());
    assertFalse(a.isFinishing());

    // With one place left only one set is accepted; the second tap brings the low-places toast,
    // and the total stays at that one set's ¥159.
    add(a, "亲子套票（1大1小）", 2);
    assertTrue(toast().endsWith("活动剩余名额已不足，请选择其他日期"));
    assertEquals("¥159", text(a, R.id.tv_goumai_total_money));

    tap(a, R.id.iv_baoming_queding);
    // Confirm now starts the next screen, and the remark travels in the bean.
    DingdanBean bean = (DingdanBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("dingdan");
    assertEquals("6岁 120cm", bean.remark);
  }

  @Test
  public void unverifiedPhoneIsVerifiedBySmsBeforeSigningUp() throws Exception {
    // phone_c of 0 marks this user's phone as unverified, so the confirm tap opens
    // VerifyPhoneActivity instead of finishing.
    User user = signInAs("13800000003");
    assertEquals(0, user.phone_c);
    DingdanBaoming a = openSignUp(1);
    pickDay(a, 0);
    add(a, "单人儿童票", 1);
    tap(a, R.id.iv_baoming_queding);
    assertFalse(a.isFinishing());
    Activity verify = next(a);
    assertTrue(verify instanceof VerifyPhoneActivity);
    assertEquals("13800000003", text(verify, R.id.et_phone));

    // The first code request is refused because the picture code is empty.
    tap(verify, R.id.tv_get_yzm);
    assertEquals("请输入图形验证码", toast());
    // the captcha picture loads itself; its code is what a user reads off it
    waitUntil(() -> !server.store.anonCaptchas.isEmpty());
    ((EditText) verify.findViewById(R.id.captchacode_et)).setText(server.store.anonCaptchas.get(0));
    tap(verify, R.id.tv_get_yzm);
    waitUntil(() -> server.store.smsCodes.containsKey("13800000003"));
    // The SMS code is read from the store's record for this number.
    String code = server.store.smsCodes.get("13800000003").get("code").getAsString();
    ((EditText) verify.findViewById(R.id.phone_et)).setText(code);
    // On success the verify screen finishes with RESULT_OK, and phone_c becomes 1 both in the
    // signed-in account and in the store's user 4.
    tap(verify, R.id.button_next);
    waitUntil(verify::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    assertEquals(1, app().getAccountUser().phone_c);
    assertEquals(1, server.store.byId("users", 4).get("phone_c").getAsInt());

    // Back on sign-up, the same confirm tap now finishes and hands off to DingdanQueren.
    tap(a, R.id.iv_baoming_queding);
    assertTrue(a.isFinishing());
    started(a, DingdanQueren.class);
  }

  // ---- confirm and pay

  @Test
  public void confirmPlacesTheOrderAndWechatPayLeavesItUnpaid() throws Exception {
    signIn();
    DingdanQueren q = confirmScreen(1, "单人儿童票", 2);
    assertEquals("¥82.8", text(q, R.id.tv_total_last));
    assertEquals("0币", text(q, R.id.tv_total_last_twb));
    assertNotNull(findText(list(q), "X2"));
    // sold is read before paying, so the +2 below counts only this order's places.
    int sold = server.store.byId("days", 1).get("sold").getAsInt();

    // Confirm creates the order in the store as state_paying and then shows the pay choice as a
    // popup.
    tap(q, R.id.tv_total_queding);
    waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null);
    JsonObject order = newestOrder(1);
    assertEquals(82.8, order.get("total_money").getAsDouble(), 0.001);
    assertEquals("state_paying", order.get("status").getAsString());
    assertEquals(sold + 2, server.store.byId("days", 1).get("sold").getAsInt());

    // the choice closed by a tap outside opens again, for the same order
    PopupWindow closed = shadowOf(app()).getLatestPopupWindow();
    closed.dismiss();
    // The order count from before the second tap must be unchanged after it, proving the reopened
    // popup reuses the same order.
    int orders = server.store.list("orders").size();
    tap(q, R.id.tv_total_queding);
    // Waits for a new popup instance rather than the dismissed one.
    waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != closed);
    assertEquals(orders, server.store.list("orders").size());

    PopupWindow pay = shadowOf(app()).getLatestPopupWindow();
    // Choosing WeChat pay closes the confirm screen, but the order stays state_paying.
    pay.getContentView().findViewById(R.id.wxpay).performClick();
    waitUntil(q::isFinishing);
    assertEquals("state_paying", status(order.get("order_id").getAsString()));

    // no WeChat answers here: its result screen, started without an answer, reports a failed pay
    Activity result = start(WXPayEntryActivity.class);
    assertEquals("支付失败", toast());
    assertTrue(result.isFinishing());
  }

  @Test
  public void confirmChecksCoinsAndPlacesOneOrderOnly() throws Exception {
    signIn();
    // activity 2 is paid in coins only: 10 a place
    DingdanQueren q = confirmScreen(2, "单人儿童票", 1);
    assertEquals("10币", text(q, R.id.tv_total_last_twb));
    // The user's coin records are copied into a new list before removal, so they can be added back
    // later.
    List<JsonObject> coins = new ArrayList<>(server.store.where("coins", "user_id", 1L));
    server.store.list("coins").removeAll(coins);

    tap(q, R.id.tv_total_queding);
    // With no coins the order is refused with an alert, and the user still has 3 orders, so
    // nothing was placed.
    waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog alert = alert();
    assertEquals("童玩儿币不足", alertMessage());
    assertEquals(3, server.store.where("orders", "user_id", 1L).size());
    // OK on the alert opens ZhuanbiActivity.
    press(DialogInterface.BUTTON_POSITIVE);
    started(q, ZhuanbiActivity.class);

    server.store.list("coins").addAll(coins);
    // The balance is read after the coins are restored, so the 10-coin charge can be checked; for
    // example, 50 before gives 40 after.
    int balance = server.store.coinBalance(1);
    tap(q, R.id.tv_total_queding);
    // Waits for a new alert instance, not the earlier one.
    waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
    JsonObject order = newestOrder(1);
    // A coin-only order is placed as state_create rather than state_paying, and its coins are
    // taken at once.
    assertEquals("state_create", order.get("status").getAsString());
    assertEquals(balance - 10, server.store.coinBalance(1));
    // the "submitted" notice, then the order's detail
    press(DialogInterface.BUTTON_POSITIVE);
    Intent detail = started(q, MineDingdanDetail.class);
    assertEquals(order.get("order_id").getAsString(), detail.getStringExtra("order_id"));

    // A third tap on the same screen is refused as a duplicate, and the store still holds one
    // order for activity 2.
    tap(q, R.id.tv_total_queding);
    assertEquals("重复下单", toast());
    assertEquals(1, server.store.where("orders", "huodong_id", 2L).size());
  }

  @Test
  public void mailedSkuNeedsAnAddressAndPaysPostage() throws Exception {
    signIn();
    DingdanBaoming a = openSignUp(10);
    pickDay(a, 0);
    add(a, "单人儿童票", 1);
    // A mailed SKU shows the address block, and confirm refuses until an address is picked.
    assertEquals(View.VISIBLE, a.findViewById(R.id.ll_address).getVisibility());
    tap(a, R.id.iv_baoming_queding);
    assertEquals("请选择收件人信息", toast());

    tap(a, R.id.tv_select_address);
    // The address picker is answered by hand with an Address under result_address.
    ShadowActivity.IntentForResult pick = startedForResult(a, AddressActivity.class);
    Address address = new Address();
    address.id = 1;
    address.truename = "王小明妈妈";
    address.phone = PHONE;
    address.address_text = "上海市徐汇区漕溪北路100弄1号";
    shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result_address", address));
    idle();
    assertEquals("王小明妈妈", text(a, R.id.tv_name));

    tap(a, R.id.iv_baoming_queding);
    DingdanQueren q = (DingdanQueren) next(a);
    waitUntil(() -> text(q, R.id.tv_total_last).length() > 0);
    // The total includes ¥8 postage, shown as cost, so the goods part is ¥95.4.
    assertEquals("¥103.4", text(q, R.id.tv_total_last));
    assertEquals("¥8", text(q, R.id.tv_cost));
    assertEquals("1个快件", text(q, R.id.tv_num));
    assertEquals("上海市徐汇区漕溪北路100弄1号", text(q, R.id.tv_address));
    tap(q, R.id.tv_total_queding);
    // Waits until the newest order is for activity 10, then checks that it stored the picked
    // address id.
    waitUntil(() -> newestOrder(1).get("huodong_id").getAsLong() == 10);
    assertEquals(1, newestOrder(1).getAsJsonObject("address").get("id").getAsLong());
  }

  // ---- my orders

  @Test
  @Config(qualifiers = "w360dp-h1400dp")
  public void myOrdersListsTheUsersOrdersAndOpensTheirDetail() throws Exception {
    // The tall screen set by the qualifier lets all four rows lay out at once, which row() needs
    // since it only sees laid-out children.
    signIn();
    Order unpaid = placeOrder(7, 10, 1);
    MineDingdan m = opened(MineDingdan.class, MineDingdan::show);
    waitUntil(() -> list(m).getChildCount() == 4);
    ListView l = list(m);
    View first = row(l, unpaid.order_id);
    // An unpaid order's button reads 去支付, while a paid one's reads 订单详情.
    assertEquals("去支付", ((TextView) first.findViewById(R.id.tv_mine_dingdan_money_dianping)).getText().toString());
    assertEquals("¥159", ((TextView) first.findViewById(R.id.tv_mine_dingdan_money)).getText().toString());
    assertEquals("订单详情", ((TextView) row(l, "100002").findViewById(R.id.tv_mine_dingdan_money_dianping)).getText().toString());
    assertEquals("冬季冰雪嘉年华", ((TextView) row(l, "100002").findViewById(R.id.tv_mine_dingdan_name)).getText().toString());
    assertEquals(View.VISIBLE, row(l, "100003").findViewById(R.id.iv_mine_dingdan_zt).getVisibility());

    // The unpaid row's button opens the detail with flag true; tapping a paid row opens it with
    // flag false.
    first.findViewById(R.id.tv_mine_dingdan_money_dianping).performClick();
    Intent pay = started(m, MineDingdanDetail.class);
    assertEquals(unpaid.order_id, pay.getStringExtra("order_id"));
    assertTrue(pay.getBooleanExtra("flag", false));

    View paid = row(l, "100001");
    // performItemClick needs the row's position, taken here from its index among the laid-out
    // children.
    l.performItemClick(paid, l.indexOfChild(paid), 0);
    Intent detail = shadowOf(m).getNextStartedActivity();
    assertEquals("100001", detail.getStringExtra("order_id"));
    assertFalse(detail.getBooleanExtra("flag", false));
  }

  // ---- order detail

  @Test
  public void detailOfAPaidOrderAppliesForARefund() throws Exception {
    signIn();
    MineDingdanDetail d = openDetail(host -> MineDingdanDetail.show(host, "100001"));
    assertEquals("支付成功，报名成功", text(d, R.id.tv_mine_dingdan_wait_zt));
    assertEquals("儿童陶艺体验：捏出小花瓶", text(d, R.id.tv_mine_dingdan_wait_huodong_name));
    assertEquals("¥159.00", text(d, R.id.total_money));
    // A paid order hides the pay/cancel block and offers a refund instead.
    assertEquals(View.GONE, d.findViewById(R.id.ll_mine_dingdan_wait_huodong).getVisibility());
    assertEquals("申请退款", text(d, R.id.tv_refund));

    // The refund asks for confirmation; on OK the order becomes state_refunding and the refund
    // button is hidden.
    tap(d, R.id.tv_refund);
    press(DialogInterface.BUTTON_POSITIVE);
    waitUntil(() -> text(d, R.id.tv_mine_dingdan_wait_zt).equals("退款申请已提交，等待处理"));
    assertEquals("state_refunding", status("100001"));
    assertEquals(View.GONE, d.findViewById(R.id.tv_refund).getVisibility());
  }

  @Test
  public void unpaidOrderOffersPayAgainAndIsCancelledFromTheDetail() throws Exception {
    signIn();
    Order unpaid = placeOrder(7, 10, 2);
    // sold is read after placing two places, so the cancel must give both back.
    int sold = server.store.byId("days", 10).get("sold").getAsInt();
    // opened as the list's "去支付" opens it: the pay choice shows at once
    MineDingdanDetail d = openDetail(host -> MineDingdanDetail.show(host, unpaid, true));
    PopupWindow pay = shadowOf(app()).getLatestPopupWindow();
    assertTrue(pay.isShowing());
    // The popup's out view dismisses it, leaving the detail with a countdown starting 00: and the
    // pay/cancel block.
    pay.getContentView().findViewById(R.id.out).performClick();
    assertFalse(pay.isShowing());
    assertEquals(View.VISIBLE, d.findViewById(R.id.ll_mine_dingdan_wait_left).getVisibility());
    assertTrue(text(d, R.id.tv_mine_dingdan_wait_left).startsWith("00:"));
    assertEquals(View.VISIBLE, d.findViewById(R.id.ll_mine_dingdan_wait_huodong).getVisibility());

    // paying again by WeChat: the request goes out, the screen closes, the order waits unpaid
    MineDingdanDetail again = openDetail(host -> MineDingdanDetail.show(host, unpaid, true));
    shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.wxpay).performClick();
    waitUntil(again::isFinishing);
    assertEquals("state_paying", status(unpaid.order_id));

    // Cancel goes through a confirm dialog; the order turns state_cancel and the day's sold drops
    // by two, for example from 12 back to 10.
    tap(d, R.id.tv_mine_dingdan_wait_huodong_cancle);
    press(DialogInterface.BUTTON_POSITIVE);
    waitUntil(() -> text(d, R.id.tv_mine_dingdan_wait_zt).equals("订单已取消"));
    assertEquals("state_cancel", status(unpaid.order_id));
    assertEquals(sold - 2, server.store.byId("days", 10).get("sold").getAsInt());
    assertEquals(View.GONE, d.findViewById(R.id.ll_mine_dingdan_wait_huodong).getVisibility());

    // the cancelled block leads on to more activities
    tap(d, R.id.ll_lost);
    started(d, MainActivity.class);
  }
}
