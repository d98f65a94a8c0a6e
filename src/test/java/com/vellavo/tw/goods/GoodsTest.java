/*
 * Robolectric tests for the goods screens: the buy tab's list and its detail, tag tabs, the
 * detail's like, buy and favourite actions, prompts for guests, the tag list, and recommending a
 * link for coins. It also defines static helpers that ContentTest imports. tab clicks a
 * main-screen tab and returns its fragment's view, listWith polls until a list holds an exact row
 * count, and detail starts a goods screen and waits for its name. Assertions compare what is shown
 * with records read from the server's store through store and hasTag.
 */
package com.vellavo.tw.goods;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ThankFragment;
import com.vellavo.tw.ui.mine.LoginActivity;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.ui.worthbuy.GoodsDetailActivity;
import com.vellavo.tw.ui.worthbuy.GoodsListActivity;
import com.vellavo.tw.ui.worthbuy.GoodsListFragment;
import com.vellavo.tw.ui.worthbuy.GoodsTagListActivity;
import com.vellavo.tw.ui.worthbuy.RecommendGuide;
import com.vellavo.tw.view.mview.WebViewWithGoBackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GoodsTest extends AppTestCase {

  /** The main screen with a tab chosen; returns the tab's view. */
  static View tab(MainActivity main, int tabId, Class<? extends Fragment> cls) {
    // The idle lets the fragment switch finish before find looks the fragment up by class.
    main.findViewById(tabId).performClick();
    idle();
    return find(main, cls).getView();
  }

  static View root(android.app.Activity a) {
    // The decor view covers the whole window, so lookups also reach views outside the content
    // frame.
    return a.getWindow().getDecorView();
  }

  static ListView listWith(View root, int id, int rows) {
    final ListView list = root.findViewById(id);
    // The count must match exactly, so a list still showing an earlier or partial load keeps the
    // wait going.
    waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    return list;
  }

  static String rowTitle(ListView list, int position) {
    // Builds the row afresh with a null convertView and reads its title text.
    return text(list.getAdapter().getView(position, null, list), R.id.tv_title);
  }

  static GoodsDetailActivity detail(long id) {
    Intent intent = new Intent(app(), GoodsDetailActivity.class).putExtra("goods_id", id);
    GoodsDetailActivity detail = start(GoodsDetailActivity.class, intent);
    // The name stays empty until the detail data has loaded.
    waitUntil(() -> text(root(detail), R.id.tv_name).length() > 0);
    return detail;
  }

  @Test
  public void worthbuyTabListsGoodsAndOpensDetail() throws Exception {
    MainActivity main = start(MainActivity.class);
    ListView list = listWith(tab(main, R.id.tab_worthbuy, GoodsListFragment.class), R.id.listView, 12);
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("儿童速干T恤", text(row, R.id.tv_title));
    // Prices are shown with two decimals.
    assertEquals("49.00", text(row, R.id.tv_cost));
    assertEquals("天猫", text(row, R.id.tv_from));
    list.performItemClick(row, 0, 0);
    GoodsDetailActivity detail = (GoodsDetailActivity) next(main);
    waitUntil(() -> text(root(detail), R.id.tv_name).length() > 0);
    assertEquals("儿童速干T恤", text(root(detail), R.id.tv_name));
  }

  @Test
  public void goodsHomeTabsListGoodsByTag() {
    GoodsListActivity home = start(GoodsListActivity.class);
    ListView list = listWith(root(home), R.id.listView, 12);
    root(home).findViewById(R.id.tv_tag_nine).performClick();
    // The nine-nine tag narrows the list to 3 goods, and the first one is goods 9.
    list = listWith(root(home), R.id.listView, 3);
    assertEquals(store("goods", 9).get("title").getAsString(), rowTitle(list, 0));
    for (int i = 0; i < 3; i++) {
      assertTrue(hasTag(rowTitle(list, i), "9块9"));
    }
    root(home).findViewById(R.id.tv_tag_sea).performClick();
    // The lambda needs an effectively final copy of the list variable.
    final ListView sea = list;
    // The same ListView is reused, so the wait watches row 0's title change to goods 12 instead of
    // a row count.
    waitUntil(() -> rowTitle(sea, 0).equals(store("goods", 12).get("title").getAsString()));
    assertTrue(hasTag(rowTitle(list, 2), "海淘"));
    // back to 全部: the tab's own list is kept
    root(home).findViewById(R.id.tv_tag_all).performClick();
    // Checked right after the click with no wait, since the tab's list is kept.
    assertEquals(12, list.getAdapter().getCount());
  }

  static JsonObject store(String table, long id) {
    return server.store.byId(table, id);
  }

  static boolean hasTag(String title, String tag) {
    for (JsonObject g : server.store.list("goods")) {
      // The first goods with a matching title decides the result. If no title matches, the result
      // is false.
      if (g.get("title").getAsString().equals(title)) {
        // The tags serialise as a JSON array, and matching the quoted tag only finds a whole
        // element. For example, the array ["9块9","大牌"] contains "9块9" with its quotes.
        return g.get("tags").toString().contains("\"" + tag + "\"");
      }
    }
    return false;
  }

  @Test
  public void detailLikesBuysAndFavourites() throws Exception {
    final long me = signIn().id;
    // Goods 2 is seeded as favoured, with one price comparison and the tags used below.
    GoodsDetailActivity detail = detail(2);
    View root = root(detail);
    assertEquals("天猫", text(root, R.id.tv_from));
    assertEquals("128.00", text(root, R.id.tv_price));
    assertEquals("0-6岁", text(root, R.id.tv_for));
    CheckBox fav = root.findViewById(R.id.checkboxXiangQu);
    assertTrue(fav.isChecked());
    assertEquals(1, ((ViewGroup) root.findViewById(R.id.ll_com_in)).getChildCount());
    assertEquals("¥128.00", text(((ViewGroup) root.findViewById(R.id.ll_com_in)).getChildAt(0), R.id.tv_shopprice));

    // 好货 opens the like bar; 好货 there records a like
    root.findViewById(R.id.ll_goods_goods).performClick();
    // Advances the clock 400 ms so the like bar has time to appear.
    idleFor(400);
    assertEquals(View.VISIBLE, root.findViewById(R.id.ll_comm).getVisibility());
    root.findViewById(R.id.ll_comm_goods).performClick();
    // Waits for a like record with value 1 from this user on goods 2.
    waitUntil(() -> server.store.list("likes").stream().anyMatch(l -> l.get("user_id").getAsLong() == me
        && l.get("target_id").getAsLong() == 2 && l.get("value").getAsInt() == 1));
    // Each check first advances the clock 400 ms, so delayed updates run before the percent text
    // is read. The expected text is 17.
    waitUntil(() -> {
      idleFor(400);
      return text(root, R.id.tv_comm_goods_percent).equals("17");
    });

    // 去购买: no installed shop app, so the web link opens and the jump is counted
    root.findViewById(R.id.tv_gotobuy).performClick();
    // started asserts that the detail screen launched this class and returns the intent.
    Intent buy = started(detail, WebViewWithGoBackActivity.class);
    assertTrue(buy.getStringExtra("data").endsWith("/home.php/Goods/item?id=2"));
    // jumps is absent until the first jump is counted, so has() is checked before reading it.
    waitUntil(() -> store("goods", 2).has("jumps") && store("goods", 2).get("jumps").getAsInt() == 1);
    // The intent that was captured is started on its own so the web page can be checked.
    WebViewWithGoBackActivity page = start(WebViewWithGoBackActivity.class, buy);
    android.webkit.WebView web = page.findViewById(R.id.webView);
    assertEquals(buy.getStringExtra("data"), shadowOf(web).getLastLoadedUrl());
    // while the shop's page loads, a splash names the shop
    shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
    assertEquals("天猫", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_icon));

    // unfavourite
    fav.performClick();
    waitUntil(() -> !server.store.isCollected(me, "goods", 2));
    assertFalse(fav.isChecked());
  }

  @Test
  public void guestIsAskedToLogIn() {
    // No sign-in, so the favourite click below is handled as a guest's.
    GoodsDetailActivity detail = detail(3);
    CheckBox fav = root(detail).findViewById(R.id.checkboxXiangQu);
    fav.performClick();
    // For a guest the box does not stay checked, and the login home screen is started instead.
    assertFalse(fav.isChecked());
    started(detail, LoginHomeActivity.class);

    RecommendGuide guide = start(RecommendGuide.class);
    ((EditText) root(guide).findViewById(R.id.et_guide_1)).setText("https://item.example.com/7");
    root(guide).findViewById(R.id.ok).performClick();
    // The thanks dialog is added under the empty tag, and for a guest it is the MThankFrag type.
    waitUntil(() -> guide.getSupportFragmentManager().findFragmentByTag("")
        instanceof RecommendGuide.RecommendGuideFragment.MThankFrag);
    View dialog = guide.getSupportFragmentManager().findFragmentByTag("").getView();
    // The guest is offered 2 coins and a login button.
    assertEquals("+2", text(dialog, R.id.coin_tv));
    dialog.findViewById(R.id.login).performClick();
    started(guide, LoginActivity.class);
  }

  @Test
  public void tagOpensTheTagsList() throws Exception {
    GoodsDetailActivity detail = detail(2);
    ViewGroup tags = root(detail).findViewById(R.id.fl_tags);
    // The first tag chip on goods 2 is 大牌.
    assertEquals("大牌", text(tags.getChildAt(0), R.id.tv_tags));
    tags.getChildAt(0).performClick();
    GoodsTagListActivity list = (GoodsTagListActivity) next(detail);
    assertEquals("大牌", text(root(list), R.id.tvShow));
    ListView rows = listWith(root(list), R.id.listView, 3);
    for (int i = 0; i < 3; i++) {
      assertTrue(hasTag(rowTitle(rows, i), "大牌"));
    }
    // The right navbar button opens the recommend screen.
    root(list).findViewById(R.id.navbarRightImageView).performClick();
    started(list, RecommendGuide.class);
  }

  @Test
  public void recommendingStoresTheLinkAndPaysCoins() {
    final long me = signIn().id;
    // The balance before any recommendation, so the check after success can look for exactly +2.
    int coins = server.store.coinBalance(me);
    RecommendGuide guide = start(RecommendGuide.class);
    EditText input = root(guide).findViewById(R.id.et_guide_1);

    // nothing typed: refused on the spot
    root(guide).findViewById(R.id.ok).performClick();
    // An empty field is refused locally with a toast.
    assertEquals("请正确填写好货信息", toast());
    // a link the server refuses: its word is shown, the field kept, and no thanks come
    input.setText(" ");
    root(guide).findViewById(R.id.ok).performClick();
    waitUntil(() -> dialogText().contains("请粘贴商品链接"));
    assertNull(guide.getSupportFragmentManager().findFragmentByTag(""));
    assertEquals(" ", input.getText().toString());

    // a copied link is pasted into the field
    ClipboardManager cb = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    cb.setPrimaryClip(ClipData.newPlainText("", "https://item.example.com/42"));
    // Idling the main looper runs the screen's handling of the clip change, which fills the field.
    ShadowLooper.idleMainLooper();
    assertEquals("https://item.example.com/42", input.getText().toString());
    root(guide).findViewById(R.id.ok).performClick();
    waitUntil(() -> guide.getSupportFragmentManager().findFragmentByTag("") instanceof ThankFragment);
    // Exactly one record with the link is stored, and the balance rises by 2.
    assertEquals(1, server.store.where("goods_recommends", "link", "https://item.example.com/42").size());
    assertEquals(coins + 2, server.store.coinBalance(me));
    // A successful recommendation empties the field.
    assertEquals("", input.getText().toString());

    // tv_find opens a web page whose data ends with the recommend guide path.
    root(guide).findViewById(R.id.tv_find).performClick();
    assertTrue(shadowOf(guide).getNextStartedActivity().getStringExtra("data")
        .endsWith("/home.php/Goods/recommendguide"));
  }
}
