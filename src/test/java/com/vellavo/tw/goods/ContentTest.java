/*
 * Robolectric tests for content screens: a topic opened from its tab with its favourite box,
 * sharing when WeChat is absent, the show list around a place and its detail, and link handling in
 * the in-app web page. Each test starts or clicks into a screen, then polls with waitUntil until
 * the views or the server's store reach the expected state before asserting. The tab, listWith and
 * root helpers come from GoodsTest. share reads the latest popup window from the application's
 * shadow, so a screen's share button must be clicked just before calling it.
 */
package com.vellavo.tw.goods;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.ui.common.WebViewActivity;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.worthbuy.GoodsDetailActivity;
import com.vellavo.tw.ui.worthlook.WorthlookDetailActivity;
import com.vellavo.tw.ui.worthlook.WorthlookListFragment;
import com.vellavo.tw.ui.yanchu.YanchuDetailActivity;
import com.vellavo.tw.ui.yanchu.YanchuListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.vellavo.tw.goods.GoodsTest.listWith;
import static com.vellavo.tw.goods.GoodsTest.root;
import static com.vellavo.tw.goods.GoodsTest.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ContentTest extends AppTestCase {

  /**
   * Tests read this view's shadow for the last loaded URL, its extra headers and its
   * WebViewClient.
   */
  static WebView webView(Activity a) {
    return a.findViewById(R.id.webView);
  }

  /** Taps one target of the share popup that the screen's share button opened. */
  static void share(Activity a, int target) {
    // getLatestPopupWindow gives whichever popup was shown most recently, so the share button
    // click has to come right before this line.
    PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    popup.getContentView().findViewById(target).performClick();
  }

  @Test
  public void worthlookTabOpensTopicPageAndFavours() throws Exception {
    // Signing in makes the favourite state and the Cookie header belong to this user, and the id
    // is then used to query the store.
    final long me = signIn().id;
    MainActivity main = start(MainActivity.class);
    // Waits until the topic tab's list holds exactly 8 rows, so row 7 below is the last one.
    ListView list = listWith(tab(main, R.id.tab_worthlook, WorthlookListFragment.class), R.id.listView, 8);
    View row = list.getAdapter().getView(7, null, list);
    assertEquals("上海10个雨天遛娃好去处", text(row, R.id.tv_title));
    assertEquals("阅读341", text(row, R.id.tv_percent));
    list.performItemClick(row, 7, 0);
    WorthlookDetailActivity detail = (WorthlookDetailActivity) next(main);
    String url = shadowOf(webView(detail)).getLastLoadedUrl();
    // The host is the loopback address with a port chosen at run time, so only the two ends of the
    // URL are checked.
    assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/home.php/Zhuanti/detail?id=1"));
    // The page must be requested with the session cookie passed as an extra header.
    assertNotNull(shadowOf(webView(detail)).getLastAdditionalHttpHeaders().get("Cookie"));
    CheckBox fav = detail.findViewById(R.id.checkboxXiangQu);
    // Seeded as already favoured by this user.
    assertTrue(fav.isChecked());
    fav.performClick();
    // The wait needs both conditions: the box becomes clickable again once its request is over,
    // and the store has dropped the record. Only then is the checked state read.
    waitUntil(() -> fav.isClickable() && !server.store.isCollected(me, "zhuanti", 1));
    assertFalse(fav.isChecked());
    fav.performClick();
    waitUntil(() -> fav.isClickable() && server.store.isCollected(me, "zhuanti", 1));
    assertTrue(fav.isChecked());
  }

  @Test
  public void sharesReportThatWeChatIsMissing() throws Exception {
    // a topic, to the circle
    MainActivity main = start(MainActivity.class);
    ListView list = listWith(tab(main, R.id.tab_worthlook, WorthlookListFragment.class), R.id.listView, 8);
    // Opens the first topic in the list.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    Activity topic = next(main);
    topic.findViewById(R.id.buttonShare).performClick();
    share(topic, R.id.ll_share_to_moments);
    // The test's package manager has no WeChat package, so the share is refused with this toast.
    assertEquals("未安装微信", toast());

    // a goods item, to a friend
    Intent g = new Intent(app(), GoodsDetailActivity.class).putExtra("goods_id", 5L);
    GoodsDetailActivity goods = start(GoodsDetailActivity.class, g);
    // tv_name stays empty until the goods data arrives, so sharing waits for it.
    waitUntil(() -> text(root(goods), R.id.tv_name).length() > 0);
    // Clears the earlier toast so the next assertion cannot pass on the topic's message.
    ShadowToast.reset();
    goods.findViewById(R.id.buttonShare).performClick();
    share(goods, R.id.ll_share_to_friend);
    assertEquals("未安装微信", toast());
  }

  @Test
  public void showsListAroundAPlaceAndOpenDetail() throws Exception {
    Activity opener = opener();
    // Passes the coordinates and place name the same way a caller of show() would.
    YanchuListActivity.show(opener, 31.2304, 121.4737, "人民广场");
    Activity shows = next(opener);
    // The list holds 6 shows plus two other rows. Row 0 is the address header, and the loop below
    // reads positions 1 to 6.
    ListView list = listWith(root(shows), R.id.listView, 6 + 1 + 1);
    assertEquals("人民广场", text(root(shows), R.id.textViewAddress));
    // rows after the address header; the ended show carries its overlay
    int ended = -1;
    for (int i = 1; i < 7; i++) {
      View row = list.getAdapter().getView(i, null, list);
      if (text(row, R.id.textViewName).equals("新年亲子音乐会")) {
        ended = i;
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvFront).getVisibility());
      } else {
        assertEquals(View.GONE, row.findViewById(R.id.tvFront).getVisibility());
      }
    }
    assertTrue(ended > 0);
    View first = list.getAdapter().getView(1, null, list);
    String name = text(first, R.id.textViewName);
    // Fetches the clicked show's stored record by title so the detail screen can be compared field
    // by field.
    com.google.gson.JsonObject show = server.store.where("yanchus", "title", name).get(0);
    list.performItemClick(first, 1, 0);
    YanchuDetailActivity detail = (YanchuDetailActivity) next(shows);
    waitUntil(() -> text(root(detail), R.id.textViewTitle).length() > 0);
    assertEquals(name, text(root(detail), R.id.textViewTitle));
    String address = show.get("address").getAsString();
    // Only the start is compared, so any text the screen adds after the stored address is allowed.
    assertTrue(text(root(detail), R.id.textViewAddress).startsWith(address));
    assertEquals("电话咨询:" + show.get("phone").getAsString(), text(root(detail), R.id.textViewPhone));
    WebView jieshao = detail.findViewById(R.id.webViewJieshao);
    // The intro HTML goes through loadDataWithBaseURL, so its data is compared rather than a URL.
    assertEquals(show.get("detail").getAsString(), shadowOf(jieshao).getLastLoadDataWithBaseURL().data);
    detail.findViewById(R.id.yanchu_iv).performClick();
    // The detail's icon opens another list centred on the show's own address.
    Intent more = started(detail, YanchuListActivity.class);
    assertEquals(address, more.getStringExtra("address"));
  }

  @Test
  public void webPageOpensInAppLinksAndHandsOthersOn() throws Exception {
    String url = "http://127.0.0.1:" + server.port + "/home.php/Index/business";
    // as a pushed or banner link opens it
    Activity opener = opener();
    // A null first argument and From.other are what a pushed or banner link passes.
    MyApplication.goToActivity(null, opener, "url", null, url, MyApplication.From.other);
    WebViewActivity page = (WebViewActivity) next(opener);
    WebView web = webView(page);
    assertEquals(url, shadowOf(web).getLastLoadedUrl());
    assertEquals("童玩儿", text(root(page), R.id.navbarTextViewTitle));

    android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
    // A twapp link with target_type goods starts GoodsDetailActivity with target_id as the
    // goods_id extra. The true return means the WebView does not load it.
    assertTrue(client.shouldOverrideUrlLoading(web, "twapp://open?target_type=goods&target_id=3"));
    Intent goods = shadowOf(app()).getNextStartedActivity();
    assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
    assertEquals(3L, goods.getLongExtra("goods_id", 0));
    // tel links are handed on as an ACTION_VIEW intent with the same URI.
    assertTrue(client.shouldOverrideUrlLoading(web, "tel:02150002222"));
    Intent dial = shadowOf(app()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, dial.getAction());
    assertEquals("tel:02150002222", dial.getDataString());
    // an ordinary link stays in the page
    assertFalse(client.shouldOverrideUrlLoading(web, url + "?p=2"));
  }
}
