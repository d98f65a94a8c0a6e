/*
 * Drives each search screen (activities, places, goods, articles and the all-kinds search) and
 * checks chips, result pages and history against server.store. page reaches into a screen's pager
 * adapter for a result fragment, and type fills the shared etFun box and presses a search button.
 * tap sends real touch events at a view's on-screen centre, and chips reads the labels out of a
 * flow layout. freshHistory clears SearchHistory before every test.
 */
package com.vellavo.tw.search;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.activities.FunTest;
import com.vellavo.tw.ui.huodong.FunHomeFragment;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.search.SearchActivity;
import com.vellavo.tw.ui.search.SearchFunActivity;
import com.vellavo.tw.ui.search.SearchHistory;
import com.vellavo.tw.ui.search.SearchQinziActivity;
import com.vellavo.tw.ui.search.SearchWorthbuyActivity;
import com.vellavo.tw.ui.search.SearchWorthlookActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screens against the stand-in server.
 */
public class SearchTest extends AppTestCase {

  @Before
  public void freshHistory() {
    // SearchHistory keeps its lists in statics that outlive one test's preferences.
    SearchHistory.need_load = true;
    // Each of the four history kinds is cleared, so no keywords carry over between tests.
    SearchHistory h = new SearchHistory(app());
    h.clearHistory_fun();
    h.clearHistory_qinzi();
    h.clearHistory_goods();
    h.clearHistory_look();
  }

  /** The result page i of a search screen's pager. */
  public static Fragment page(FragmentActivity a, int pagerId, int i) {
    // screen(a) gives the fragment whose view holds the pager; the cast requires that pager's
    // adapter to be a FragmentPagerAdapter.
    ViewPager pager = (ViewPager) screen(a).getView().findViewById(pagerId);
    return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
  }

  /** A finger tap on the screen where the view is drawn (so the view on top there gets it). */
  static void tap(Activity a, View v) {
    // Works out the view's centre in window coordinates: at 100,200 with size 80x40 it gives
    // 140,220.
    int[] at = new int[2];
    v.getLocationInWindow(at);
    float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
    long t = android.os.SystemClock.uptimeMillis();
    // Events go to the decor view, so whatever is drawn on top at that point receives them.
    View root = a.getWindow().getDecorView();
    root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
    root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
    idle();
  }

  /**
   * Every search screen here takes its keyword in etFun; searchId is the button that runs the
   * search.
   */
  static void type(Activity a, String text, int searchId) {
    ((EditText) a.findViewById(R.id.etFun)).setText(text);
    a.findViewById(searchId).performClick();
  }

  static List<String> chips(Activity a, int flowId) {
    ViewGroup fl = (ViewGroup) a.findViewById(flowId);
    List<String> l = new ArrayList<>();
    for (int i = 0; i < fl.getChildCount(); i++)
      l.add(((TextView) fl.getChildAt(i).findViewById(fl.getId() == R.id.fl_tags ? R.id.tv_tag : R.id.tv_class))
          .getText().toString());
    return l;
  }

  /** The main screen's fun tab, switched to a segment (活动 or 亲子); returns the tab's view. */
  public static View funTab(MainActivity main, int segment) {
    // segment is the id of the segment button clicked on the FunHomeFragment found in main.
    View tab = find(main, FunHomeFragment.class).getView();
    tab.findViewById(segment).performClick();
    return tab;
  }

  @Test
  public void funTabSearchesActivities() throws Exception {
    MainActivity main = FunTest.hostFunTab();
    funTab(main, R.id.huodong).findViewById(R.id.search_iv).performClick();
    SearchFunActivity search = (SearchFunActivity) next(main);

    // The recommended chips, and every activity for the empty keyword sent on opening.
    waitUntil(() -> chips(search, R.id.fl_class).size() == 3);
    assertEquals(Arrays.asList("烘焙", "免费", "露营", "科普"), chips(search, R.id.fl_tags));
    assertEquals(View.VISIBLE, search.findViewById(R.id.ll_tag_class).getVisibility());
    ListView results = list(page(search, R.id.viewpager_fun, 0));
    // The empty keyword brings back every activity, 20 rows.
    waitUntil(() -> rows(results) == 20);

    // A chip searches its title and goes into the history.
    ((ViewGroup) search.findViewById(R.id.fl_tags)).getChildAt(0).performClick();
    // The first tag chip searches its title, leaving one row, and hides the chip block.
    waitUntil(() -> rows(results) == 1);
    assertEquals("周末亲子烘焙课：小小面包师", text(row(results, 0), R.id.textViewName));
    assertEquals(View.GONE, search.findViewById(R.id.ll_tag_class).getVisibility());
    // Tapping the box shows the history list, with the chip's keyword as its first row.
    search.findViewById(R.id.etFun).performClick();
    assertEquals(View.VISIBLE, search.findViewById(R.id.llHistory).getVisibility());
    assertEquals("烘焙", text(row((ListView) search.findViewById(R.id.listview), 0), R.id.tvSearch));

    tapRow(results, 0);
    assertEquals(1L, started(search, com.vellavo.tw.ui.huodong.HuodongDetailActivity.class).getLongExtra("huodong_id", 0));

    ((EditText) search.findViewById(R.id.etFun)).setText("露营");
    // A real touch is used, so the tap reaches whatever is drawn over ivSearch.
    tap(search, search.findViewById(R.id.ivSearch));
    waitUntil(() -> text(row(results, 0), R.id.textViewName).equals("亲子露营星空观测"));
    tap(search, search.findViewById(R.id.imgBack));
    assertTrue(search.isFinishing());
  }

  @Test
  public void funTabSearchesPlaces() throws Exception {
    signIn();
    MainActivity main = FunTest.hostFunTab();
    funTab(main, R.id.qingzi).findViewById(R.id.search_iv).performClick();
    SearchQinziActivity search = (SearchQinziActivity) next(main);

    // the places' tags and categories load; a tag searches its title
    waitUntil(() -> chips(search, R.id.fl_tags).size() == 4);
    assertEquals(Arrays.asList("乐园", "博物馆", "公园"), chips(search, R.id.fl_class));
    ((ViewGroup) search.findViewById(R.id.fl_tags)).getChildAt(0).performClick();
    ListView results = list(page(search, R.id.viewpager_fun, 0));
    waitUntil(() -> rows(results) == 1);
    assertEquals("小海豚亲子游泳馆", text(row(results, 0), R.id.textViewName));
    // The store counts each keyword searched, and one search gives 1.
    assertEquals(Integer.valueOf(1), server.store.keywordCounts.get("游泳"));
    tapRow(results, 0);
    assertEquals(2L, started(search, com.vellavo.tw.ui.fuwu.FuwuDetailActivity.class).getLongExtra("fuwu_id", 0));

    // Nothing found: the empty page offers to add the place under the keyword.
    type(search, "星际乐园", R.id.tvSearch);
    View none = page(search, R.id.viewpager_fun, 0).getView().findViewById(R.id.ll_none_data);
    waitUntil(() -> none.getVisibility() == View.VISIBLE);
    none.performClick();
    started(search, com.vellavo.tw.ui.fuwu.AddFuwu1Activity.class);
    // The keyword is handed on to the add-place flow as the new place's name.
    assertEquals("星际乐园", app().GetAddFuwuData().name);
  }

  @Test
  public void goodsSearch() throws Exception {
    SearchWorthbuyActivity search = start(SearchWorthbuyActivity.class);
    waitUntil(() -> chips(search, R.id.fl_tags).size() == 4);
    assertEquals(Arrays.asList("玩具", "绘本", "童装"), chips(search, R.id.fl_class));

    ((ViewGroup) search.findViewById(R.id.fl_class)).getChildAt(1).performClick();
    // The second class chip searches its class and leaves one row.
    ListView results = list(page(search, R.id.viewpager_fun, 0));
    waitUntil(() -> rows(results) == 1);
    assertEquals("经典绘本套装（10册）", text(row(results, 0), R.id.tv_title));
    tapRow(results, 0);
    assertEquals(2L, started(search, com.vellavo.tw.ui.worthbuy.GoodsDetailActivity.class).getLongExtra("goods_id", 0));

    // Nothing found: the empty footer with the filter text.
    type(search, "星际飞船", R.id.tvSearch);
    // An empty result shows as a footer with zero data rows, so tapping position 0 hits the footer
    // and starts nothing.
    waitUntil(() -> results.getFooterViewsCount() == 1 && rows(results) == 0);
    tapRow(results, 0);
    assertNull(shadowOf(search).getNextStartedActivity());
  }

  @Test
  public void worthlookSearch() throws Exception {
    SearchWorthlookActivity search = start(SearchWorthlookActivity.class);
    ListView results = list(page(search, R.id.viewpager_fun, 0));
    // Opening the screen brings back eight articles for the empty keyword.
    waitUntil(() -> rows(results) == 8);

    type(search, "烘焙", R.id.tvSearch);
    waitUntil(() -> rows(results) == 1);
    assertEquals("周末亲子烘焙入门", text(row(results, 0), R.id.tv_title));
    tapRow(results, 0);
    started(search, com.vellavo.tw.ui.worthlook.WorthlookDetailActivity.class);

    tap(search, search.findViewById(R.id.title_back_iv));
    assertTrue(search.isFinishing());
  }

  @Test
  public void searchAllKinds() throws Exception {
    SearchActivity search = start(SearchActivity.class);
    // Page 2 of this pager lists six rows for the empty keyword.
    ListView yanchus = list(page(search, R.id.viewpager_search, 2));
    waitUntil(() -> rows(yanchus) == 6);

    // One keyword searches every page: two rows on page 2, one place and no activities.
    type(search, "儿童剧", R.id.tvSearch);
    waitUntil(() -> rows(yanchus) == 2);
    assertEquals("儿童剧《小王子》", text(row(yanchus, 0), R.id.textViewName));
    ListView places = list(page(search, R.id.viewpager_search, 1));
    waitUntil(() -> rows(places) == 1);
    assertEquals("小剧场儿童剧院", text(row(places, 0), R.id.textViewName));
    View noFun = page(search, R.id.viewpager_search, 0).getView().findViewById(R.id.ll_none_data);
    waitUntil(() -> noFun.getVisibility() == View.VISIBLE);

    search.findViewById(R.id.rb_yanchu).performClick();
    assertEquals(2, ((ViewPager) search.findViewById(R.id.viewpager_search)).getCurrentItem());
    // field reads the fragment's isWaiting, which must be false once its tab is selected.
    assertFalse(AppTestCase.<Boolean>field(page(search, R.id.viewpager_search, 2), "isWaiting"));
    tapRow(yanchus, 0);
    assertEquals(1L, started(search, com.vellavo.tw.ui.yanchu.YanchuDetailActivity.class).getLongExtra("yanchu_id", 0));
  }

  @Test
  public void keywordRules() throws Exception {
    SearchQinziActivity search = start(SearchQinziActivity.class);
    // An empty keyword asks for one and sends nothing.
    type(search, "", R.id.tvSearch);
    assertEquals("请输入您要搜索的关键字", toast());
    // The same keyword twice is searched once.
    ((EditText) search.findViewById(R.id.etFun)).setText("游泳");
    // Two taps with the same keyword send one search, which the store counts once.
    tap(search, search.findViewById(R.id.tvSearch));
    tap(search, search.findViewById(R.id.tvSearch));
    ListView results = list(page(search, R.id.viewpager_fun, 0));
    waitUntil(() -> rows(results) == 1);
    assertEquals(Integer.valueOf(1), server.store.keywordCounts.get("游泳"));

    // The footer clears the history and hides its list.
    ListView history = (ListView) search.findViewById(R.id.listview);
    assertEquals(1, rows(history));
    // Position 1 is the footer after the one history row; clicking it clears the qinzi history and
    // hides the list.
    history.getAdapter().getView(1, null, history).performClick();
    assertEquals(0, new SearchHistory(app()).getHistory(SearchHistory.QinziHistoryType).size());
    assertEquals(View.GONE, history.getVisibility());

    tap(search, search.findViewById(R.id.ivBack));
    assertTrue(search.isFinishing());
  }

  @Test
  public void historyKeepsTwentyNewestOnceEachAndSurvivesRestart() {
    SearchHistory h = new SearchHistory(app());
    // Adding 21 keywords and then k5 again caps the list at 20, keeps one k5 at the front and
    // drops the oldest, k1.
    for (int i = 1; i <= 21; i++)
      h.addHistory_goods("k" + i);
    h.addHistory_goods("k5");
    List<String> l = h.getHistory(SearchHistory.GoodsHistoryType);
    assertEquals(20, l.size());
    assertEquals(Arrays.asList("k5", "k21", "k20"), l.subList(0, 3));
    assertFalse(l.contains("k1"));

    // The list in hand is cleared and need_load is set, so the 20 can only come back from what was
    // saved.
    SearchHistory.need_load = true;
    l.clear();
    assertEquals(20, new SearchHistory(app()).getHistory(SearchHistory.GoodsHistoryType).size());
  }
}
