/*
 * Checks the main screen. Each bottom tab click posts its CheckChangedEvent, collected by
 * registering the test on the EventBus in startMain, and a posted fun event moves the view pager.
 * Other tests check that show() after sign-up signs in user 1, that the mine tab fills its
 * counters from the server and opens each row's screen, and that a guest tapping a row is sent to
 * login.
 */
package com.vellavo.tw.ui;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.ui.coin.CoinListActivity;
import com.vellavo.tw.ui.coupon.mine.CouponCenterMineActivity;
import com.vellavo.tw.ui.dingdan.MineDingdan;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.message.MessageListActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.ui.mine_new.MineFriendApply;
import com.vellavo.tw.ui.setting.UserSettingActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;

/**
 * The main screen's tabs, and the mine tab.
 */
public class MainTest extends AppTestCase {
  final List<Event.CheckChangedEvent> posted = new ArrayList<>();

  public void onEvent(Event.CheckChangedEvent event) {
    posted.add(event);
  }

  MainActivity startMain() {
    // Registered before start so events posted while the activity is created are also collected.
    EventBus.getDefault().register(this);
    return start(MainActivity.class);
  }

  @Test
  public void tabsPostTheirEventAndFunShowsWorthgo() {
    MainActivity main = startMain();
    // The tabs are clicked in this order, and the asserts below read the posted events by that
    // index.
    int[] tabs = {R.id.tab_worthgo, R.id.tab_worthbuy, R.id.tab_worthlook, R.id.tab_mine, R.id.tab_index};
    for (int tab : tabs) {
      main.findViewById(tab).performClick();
    }
    waitUntil(() -> posted.size() == 5);
    assertEquals(Event.CheckChangedEvent.worthgo, posted.get(0));
    assertEquals(Event.CheckChangedEvent.mine, posted.get(3));
    assertEquals(Event.CheckChangedEvent.index, posted.get(4));
    // Tab clicks alone leave the pager on page 0; only the posted fun event moves it to page 1.
    assertEquals(0, main.viewpager.getCurrentItem());

    EventBus.getDefault().post(Event.CheckChangedEvent.fun);
    waitUntil(() -> main.viewpager.getCurrentItem() == 1);
  }

  @Test
  public void showAfterSignUpSignsIn() throws Exception {
    SplashActivity from = start(SplashActivity.class);
    // show() carries the phone and password to the main screen; next() launches it, and the
    // sign-in then runs asynchronously.
    MainActivity.show(from, PHONE, PASSWORD);
    next(from);
    waitUntil(() -> app().isRegistered());
    assertEquals(1, app().getAccountUser().id);
  }

  @Test
  public void mineTabShowsTheCountersAndOpensTheirScreens() {
    signIn();
    MainActivity main = startMain();
    main.findViewById(R.id.tab_mine).performClick();
    // The test waits only for the coin counter of 121, then expects the name and the other
    // counters to be filled as well.
    waitUntil(() -> text(main, R.id.tv_count_coin).equals("121"));
    assertEquals("小明", text(main, R.id.tv_nickname));
    assertEquals("2", text(main, R.id.tv_count_message));
    assertEquals("1", text(main, R.id.tv_count_friendapply));
    assertEquals(121, app().getAccount().coin_count);

    int[] rows = {R.id.ll_message, R.id.ll_friendapply, R.id.ll_coin, R.id.ll_coupon, R.id.ll_dingdan, R.id.ll_setting};
    Class<?>[] screens = {MessageListActivity.class, MineFriendApply.class, CoinListActivity.class,
        CouponCenterMineActivity.class, MineDingdan.class, UserSettingActivity.class};
    // rows[i] and screens[i] are paired by index, and started() checks the activity each tap
    // launched, in turn.
    for (int i = 0; i < rows.length; i++) {
      main.findViewById(rows[i]).performClick();
      started(main, screens[i]);
    }
  }

  @Test
  public void mineTabSendsGuestsToLogin() {
    MainActivity main = startMain();
    main.findViewById(R.id.tab_mine).performClick();
    // A guest sees the login label in place of a nickname.
    assertEquals("登录 / 注册", text(main, R.id.tv_nickname));
    main.findViewById(R.id.ll_coin).performClick();
    started(main, LoginHomeActivity.class);
  }
}
