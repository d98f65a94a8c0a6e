/*
 * Opens MineFavActivity's four pager pages and checks each list against the favourites in
 * server.store, then removes one place through its detail screen and refreshes that page. pull
 * fakes a finger drag on a refresh layout, and placeFav checks the store directly for one of user
 * 1's place favourites.
 */
package com.vellavo.tw.search;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.ui.mine_new.MineFavActivity;

import org.junit.Test;

import static com.vellavo.tw.search.SearchTest.page;
import static org.junit.Assert.*;

/**
 * My favourites: MineFavActivity's four pages against the stand-in server.
 */
public class FavTest extends AppTestCase {

  /** A pull down on a list's refresh layout, as a finger makes it. */
  static void pull(View layout) {
    // All events share one timestamp; a down at y=10 followed by 30 moves in 20-pixel steps up to
    // 610 makes a 600-pixel drag downward.
    long t = SystemClock.uptimeMillis();
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
    for (int y = 30; y <= 610; y += 20)
      layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 610, 0));
  }

  /**
   * True when user 1 has a favourite whose target_type is fuwu and whose target id is this one.
   */
  boolean placeFav(long id) {
    for (JsonObject f : server.store.where("favs", "user_id", 1))
      if (f.get("target_type").getAsString().equals("fuwu") && f.get("target_id").getAsLong() == id)
        return true;
    return false;
  }

  @Test
  public void favouritesShowAndOneIsRemoved() throws Exception {
    signIn();
    MineFavActivity fav = start(MineFavActivity.class);
    ListView fun = list(page(fav, R.id.viewpager_fun, 0));
    ListView places = list(page(fav, R.id.viewpager_fun, 1));
    ListView goods = list(page(fav, R.id.viewpager_fun, 2));
    ListView looks = list(page(fav, R.id.viewpager_fun, 3));
    // Waits for all four lists together, each with its count of favourites from the store.
    waitUntil(() -> rows(fun) == 1 && rows(places) == 2 && rows(goods) == 1 && rows(looks) == 1);
    assertEquals("周末亲子烘焙课：小小面包师", text(row(fun, 0), R.id.textViewName));
    assertEquals("城市自然博物馆", text(row(places, 0), R.id.textViewName));
    assertEquals("经典绘本套装（10册）", text(row(goods, 0), R.id.tv_title));
    assertEquals("上海10个雨天遛娃好去处", text(row(looks, 0), R.id.tv_title));

    // The second tab button moves the pager to page 1.
    fav.findViewById(R.id.rbutton12).performClick();
    assertEquals(1, ((ViewPager) fav.findViewById(R.id.viewpager_fun)).getCurrentItem());

    // Removing: the place's detail unticks its favourite box.
    tapRow(places, 0);
    FuwuDetailActivity detail = (FuwuDetailActivity) next(fav);
    TextView name = (TextView) detail.findViewById(R.id.textViewName);
    waitUntil(() -> "城市自然博物馆".equals(name.getText().toString()));
    CheckBox box = (CheckBox) detail.findViewById(R.id.checkboxXiangQu);
    assertTrue(box.isChecked());
    box.performClick();
    waitUntil(() -> "取消收藏".equals(toast()));
    // Only place 3 is removed, and place 1 stays.
    assertFalse(placeFav(3));
    assertTrue(placeFav(1));

    // Back on the list, a pull shows what is left, with its distance from the fix the detail took.
    Fragment placesPage = page(fav, R.id.viewpager_fun, 1);
    // A pull on the page's swipe_container makes the list load again.
    pull(placesPage.getView().findViewById(R.id.swipe_container));
    waitUntil(() -> rows(places) == 1 && text(row(places, 0), R.id.textViewAddress).contains("距您"));
    assertEquals("星空室内乐园(徐汇店)", text(row(places, 0), R.id.textViewName));
  }

  @Test
  public void emptyPageSaysSo() {
    signIn();
    // With every fuwu favourite gone, the places page shows its empty block.
    server.store.list("favs").removeIf(f -> f.get("target_type").getAsString().equals("fuwu"));
    MineFavActivity fav = start(MineFavActivity.class);
    View none = page(fav, R.id.viewpager_fun, 1).getView().findViewById(R.id.ll_none_data);
    waitUntil(() -> none.getVisibility() == View.VISIBLE);
    assertEquals("您目前还没有收藏的场所",
        ((TextView) none.findViewById(R.id.tv_none_data)).getText().toString());
  }
}
