/*
 * Robolectric tests for the home feed, the filter screen and its age wheels, the play and grow
 * home screens, and the topic page's share log. feed waits for the index fragment's first page of
 * 20 rows and its filter label. pickAge turns the age dialog's NumberPickers and confirms. The
 * tests check screens against seeded records read with Store.I, S and L. They also check state
 * that outlives a screen, such as FragmentBase.filter_age, the saved user filter and the account's
 * city.
 */
package com.vellavo.tw.home;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.model.Zhuanti;
import com.vellavo.tw.ui.common.WebViewActivity;
import com.vellavo.tw.ui.grow.GrowHomeActivity;
import com.vellavo.tw.ui.huodong.FunFragment;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.main.FilterActivity;
import com.vellavo.tw.ui.main.FilterFragment;
import com.vellavo.tw.ui.main.GrowHomeFragment;
import com.vellavo.tw.ui.main.IndexFragment;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.main.PlayHomeFragment;
import com.vellavo.tw.ui.other.CityPickerDialog;
import com.vellavo.tw.ui.wantgo.WantgoListActivity;
import com.vellavo.tw.ui.zhuanti.ZhuantiDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import renneren.com.o2o.city.BkRegionItem;
import standin.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

  /** The list's first header view (a HeaderViewListAdapter hands it back as item 0). */
  static View header(ListView list) {
    // With header views, position 0 of a HeaderViewListAdapter is the first header.
    return list.getAdapter().getView(0, null, list);
  }

  /** The age picker's wheels, once FilterFragment has opened it. */
  static List<NumberPicker> ageWheels() {
    // The age picker is the latest dialog shown.
    View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    // Wheels are taken in layout order: index 0 is years and index 1 is months.
    return views(picker, NumberPicker.class);
  }

  /** Turns the age picker's wheels as a finger would, then confirms. */
  static void pickAge(int year, int month) {
    NumberPicker years = ageWheels().get(0);
    int old = years.getValue();
    years.setValue(year);
    // NumberPicker.setValue does not notify the listener, so it is called by hand and the screen
    // reacts to the year change as it would to a finger.
    shadowOf(years).getOnValueChangeListener().onValueChange(years, old, year);
    ageWheels().get(1).setValue(month);
    // Presses the dialog's confirm button, found by its text.
    findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
  }

  static String titles(List<Huodong> huodongs) {
    StringBuilder sb = new StringBuilder();
    // One title per line, so contains() can check the whole list at once.
    for (Huodong h : huodongs) sb.append(h.title).append('\n');
    return sb.toString();
  }

  static IndexFragment feed(MainActivity main) {
    final IndexFragment index = find(main, IndexFragment.class);
    final ListView list = index.getView().findViewById(R.id.listView);
    // Waits for both the 20-row first page and a non-empty filter label before the feed is used.
    waitUntil(() -> rows(list) == 20 && text(index.getView(), R.id.tv_filter).length() > 0);
    return index;
  }

  @Test
  public void feedShowsBannersAndRowsThatOpenTheirScreens() throws Exception {
    MainActivity main = start(MainActivity.class);
    View root = feed(main).getView();
    ListView list = root.findViewById(R.id.listView);
    // With no filter set, the label shows the nationwide text followed by a space.
    assertEquals("全国 ", text(root, R.id.tv_filter));
    assertEquals("周末亲子烘焙课：小小面包师", text(list.getAdapter().getView(1, null, list), R.id.tv_title));
    // the feed pages: 20 rows, then the last 2, then no more
    IndexFragment index = find(main, IndexFragment.class);
    // onLoad asks for the next page, which brings the last 2 rows.
    index.onLoad();
    waitUntil(() -> rows(list) == 22);
    index.onLoad();
    // The third load gets 300 ms and the count must stay at 22, since no further page exists.
    idleFor(300);
    assertEquals(22, rows(list));

    // A null view is enough for the click. Position 1 is the first item after the header, which is
    // huodong 1.
    list.performItemClick(null, 1, 0);
    Intent detail = started(main, HuodongDetailActivity.class);
    assertEquals(1L, detail.getLongExtra("huodong_id", 0));

    ViewPager banners = root.findViewById(R.id.viewpager_banner);
    waitUntil(() -> banners.getAdapter() != null);
    assertEquals(3, banners.getAdapter().getCount());
    ((View) banners.getAdapter().instantiateItem(banners, 2)).performClick();
    Intent page = started(main, WebViewActivity.class);

    root.findViewById(R.id.tv_filter).performClick();
    started(main, FilterActivity.class);
  }

  @Test
  public void filterSetFromTheFeedIsSavedAndRelabelsTheFeed() throws Exception {
    signIn();
    // The server's cities must be loaded before the filter popup lists them.
    waitUntil(() -> !app().serverConst.getCities().isEmpty());
    MainActivity main = start(MainActivity.class);
    View feedRoot = feed(main).getView();
    // the 去哪玩 list holds an activity for 36 months and older until the age is set
    main.findViewById(R.id.tab_worthgo).performClick();
    // The fragment's huodongs list is held here and polled again after the filter changes.
    List<Huodong> fun = field(find(main, FunFragment.class), "huodongs");
    waitUntil(() -> titles(fun).contains("海洋馆夜宿奇妙夜"));
    feedRoot.findViewById(R.id.tv_filter).performClick();
    FilterActivity screen = (FilterActivity) next(main);
    View root = find(screen, FilterFragment.class).getView();

    // The centre gender icon selects male and clears the all option.
    root.findViewById(R.id.iv_gen_center).performClick();
    assertTrue(root.findViewById(R.id.iv_gen_male).isSelected());
    assertFalse(root.findViewById(R.id.iv_gen_all).isSelected());

    root.findViewById(R.id.rl_age).performClick();
    // Wheel entry 0 means no limit, so entry n stands for n−1 years. Entry 3 with month 5 is 2
    // years 5 months, or 2×12+5 = 29 months.
    pickAge(3, 5);
    assertEquals("2岁5个月", text(root, R.id.tv_age));

    // the city popup lists the server's cities; "更多城市" opens the region picker
    root.findViewById(R.id.rl_city).performClick();
    PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
    ListView cities = popup.getContentView().findViewById(R.id.city_listView);
    // Six entries, and the last one at position 5 opens the region picker.
    assertEquals(6, cities.getCount());
    cities.performItemClick(null, 5, 0);
    idle();
    CityPickerDialog picker = find(screen, CityPickerDialog.class);
    ListView provinces = picker.getView().findViewById(R.id.listViewProvince);
    ListView regionCities = picker.getView().findViewById(R.id.listViewCity);
    assertEquals(4, provinces.getCount());
    // Province 3's first city is 杭州市.
    provinces.performItemClick(null, 3, 0);
    assertEquals("杭州市", ((BkRegionItem) regionCities.getAdapter().getItem(0)).region_name);
    regionCities.performItemClick(null, 0, 0);
    idle();
    assertEquals("杭州市", text(root, R.id.tv_city));
    // Picking a region city also closes the city popup.
    assertFalse(popup.isShowing());
    root.findViewById(R.id.rl_city).performClick();
    // The popup is reopened, and row 1 is 上海市, whose city_id is 2.
    cities.performItemClick(null, 1, 0);
    assertEquals("上海市", text(root, R.id.tv_city));

    root.findViewById(R.id.iv_ok).performClick();
    waitUntil(screen::isFinishing);
    // User 1 is the signed-in user, and the filter is saved on that user's record.
    JsonObject saved = server.store.byId("users", 1).getAsJsonObject("filter");
    assertEquals(2, Store.I(saved, "city_id"));
    assertEquals("M", Store.S(saved, "gender"));
    assertEquals(29, Store.I(saved, "month_age"));
    waitUntil(() -> text(feedRoot, R.id.tv_filter).equals("上海市 2岁5个月 男孩"));
    // 29 months: the list reloads without it, and keeps an activity for 12 to 96 months
    waitUntil(() -> !titles(fun).contains("海洋馆夜宿奇妙夜") && titles(fun).contains("周末亲子烘焙课：小小面包师"));
  }

  @Test
  public void ageWheelEndsMeanNoLimitAndTwelvePlus() {
    FilterActivity screen = start(FilterActivity.class);
    View root = find(screen, FilterFragment.class).getView();
    root.findViewById(R.id.rl_age).performClick();
    // With no age set, the wheel opens at entry 0.
    assertEquals(0, ageWheels().get(0).getValue());
    // Entry 13 is the last one and means older than 12.
    pickAge(13, 0);
    assertEquals("12岁以上", text(root, R.id.tv_age));
    root.findViewById(R.id.iv_ok).performClick();
    waitUntil(screen::isFinishing);
    // 12+ is kept as 12×12 = 144 months.
    assertEquals(144, FragmentBase.filter_age);

    // opened again, the screen and its wheel start from 12+; the first entry clears the age
    screen = start(FilterActivity.class);
    root = find(screen, FilterFragment.class).getView();
    assertEquals("12岁以上", text(root, R.id.tv_age));
    root.findViewById(R.id.rl_age).performClick();
    // 144 months maps back to entry 13.
    assertEquals(13, ageWheels().get(0).getValue());
    pickAge(0, 0);
    assertEquals("不限", text(root, R.id.tv_age));
    root.findViewById(R.id.iv_ok).performClick();
    waitUntil(screen::isFinishing);
    // -1 marks no age limit.
    assertEquals(-1, FragmentBase.filter_age);
  }

  @Test
  public void playHomeShowsCoinsTopicsAndSwitchesCity() throws Exception {
    signIn();
    waitUntil(() -> !app().serverConst.getCities().isEmpty());
    MainActivity main = start(MainActivity.class);
    PlayHomeFragment play = new PlayHomeFragment();
    // commitNow makes getView non-null on the next line.
    main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, play).commitNow();
    final ListView list = play.getView().findViewById(R.id.listView);
    final View header = header(list);
    // seed: user 1 holds 121 coins and lives in city 2
    waitUntil(() -> rows(list) > 0 && text(header, R.id.tvCoin).equals("121"));
    assertEquals(server.store.list("zhuantis").size(), rows(list));
    assertEquals("上海市", text(header, R.id.textViewCity));

    // a new city reloads the topics and the header's coins
    ((TextView) header.findViewById(R.id.tvCoin)).setText("");
    header.findViewById(R.id.textViewCity).performClick();
    PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
    ListView cities = popup.getContentView().findViewById(R.id.city_listView);
    cities.performItemClick(null, 0, 0);
    // The pick has to update the account's city to 1, reload the topics and refill the coins.
    waitUntil(() -> app().getAccount().user.city_id == 1 && rows(list) > 0 && text(header, R.id.tvCoin).equals("121"));
    assertEquals(1, Store.I(server.store.byId("users", 1), "city_id"));
    assertEquals("北京市", text(header, R.id.textViewCity));

    list.performItemClick(null, 1, 0);
    ZhuantiDetailActivity topic = (ZhuantiDetailActivity) next(main);
    // The topic arrives as a serialised extra, and its id finds the stored title that row 1 must
    // show.
    Zhuanti shown = (Zhuanti) topic.getIntent().getSerializableExtra("zhuanti");
    assertEquals(Store.S(server.store.byId("zhuantis", shown.id), "title"), text(list.getAdapter().getView(1, null, list), R.id.tv_title));

    // 免费 asks the main screen for its activities page
    header.findViewById(R.id.ll_mianfei).performClick();
    idle();
    // The 免费 button switches the main screen's pager to page 1.
    assertEquals(1, main.viewpager.getCurrentItem());
  }

  @Test
  public void growHomeShowsTheKidsScoresAndActivities() throws Exception {
    signIn();
    GrowHomeActivity screen = start(GrowHomeActivity.class);
    View root = find(screen, GrowHomeFragment.class).getView();
    final ListView list = root.findViewById(R.id.listView);
    waitUntil(() -> rows(list) > 0);
    // seed: kid 1 went to 2 places, wants to go to 2, and has 12 for tineng
    View header = header(list);
    assertEquals("2", text(header, R.id.tv_quguo_score));
    assertEquals("2", text(header, R.id.tv_wanggo_score));
    assertEquals("12分", text(header, R.id.tv_tineng_score));

    // Position 1 is the first activity after the header.
    View firstRow = list.getAdapter().getView(1, null, list);
    list.performItemClick(firstRow, 1, 0);
    Intent detail = started(screen, HuodongDetailActivity.class);
    assertEquals(Store.S(server.store.byId("huodongs", detail.getLongExtra("huodong_id", 0)), "title"),
        text(firstRow, R.id.tvTitle));

    header.findViewById(R.id.xiangquContainer).performClick();
    started(screen, WantgoListActivity.class);

    // the footer goes to the main screen's activities page
    list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    started(screen, MainActivity.class);
  }

  @Test
  public void topicPageShowsItsUrlAndLogsAWeixinShare() throws Exception {
    signIn();
    // the topic as the server sends it: its paths made absolute
    String host = "http://127.0.0.1:" + server.port;
    Zhuanti zhuanti = Zhuanti.fromJo(new JSONObject(
        server.store.byId("zhuantis", 1).toString().replace("\"/", "\"" + host + "/")));
    Intent intent = new Intent(app(), ZhuantiDetailActivity.class).putExtra("zhuanti", zhuanti);
    ZhuantiDetailActivity screen = start(ZhuantiDetailActivity.class, intent);
    View root = find(screen, ZhuantiDetailActivity.ZhuantiDetailFragment.class).getView();
    WebView web = root.findViewById(R.id.webView);
    assertEquals(host + "/home.php/Zhuanti/detail?id=1", shadowOf(web).getLastLoadedUrl());

    // Installs a package under the WeChat name with a one-byte signature, so the share proceeds
    // instead of being refused.
    PackageInfo weixin = new PackageInfo();
    weixin.packageName = "com.tencent.mm";
    weixin.signatures = new Signature[] {new Signature(new byte[] {1})};
    shadowOf(app().getPackageManager()).installPackage(weixin);
    root.findViewById(R.id.buttonShare).performClick();
    PopupWindow share = shadowOf(app()).getLatestPopupWindow();
    assertTrue(share.isShowing());
    share.getContentView().findViewById(R.id.ll_share_to_friend).performClick();
    // The share is logged on the server with the topic, its id and user 1, and the popup then
    // closes.
    waitUntil(() -> !server.store.where("logs", "type", "share").isEmpty());
    JsonObject log = server.store.where("logs", "type", "share").get(0);
    assertEquals("zhuanti", Store.S(log, "target_type"));
    assertEquals(1, Store.L(log, "target_id"));
    assertEquals(1, Store.L(log, "user_id"));
    assertFalse(share.isShowing());
  }
}
