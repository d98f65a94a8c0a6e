/*
 * Drives the category and tag list screens end to end. The family page's tag chips and category
 * headings open the tag and category list screens, and a direct show call opens the category
 * screen with its sub-tag strip, drill-down overlay, sort popup and growth-value mode. Each check
 * reads the services a screen currently holds through its fuwus field, and the address in the
 * list's header row. Waits poll with waitUntil because loads finish asynchronously. Each new
 * screen is reached the same way: a click or show call, then next on the launching activity, then
 * screen on the new one.
 */
package com.vellavo.tw.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.ui.fuwu.QingziFragment;
import com.vellavo.tw.ui.grow.GrowFenleiActivity;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_2;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_3;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_4;
import com.vellavo.tw.ui.huodong.FunHomeFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Services by category, from the family page and as the other screens open them. */
public class GrowFenleiTest extends AppTestCase {

  /** Ids of the services the list shows, in order. */
  static List<Long> shownIds(Fragment f) {
    List<Long> ids = new ArrayList<>();
    // Reads the fragment's fuwus field by name, so the ids reflect the list's data rather than the
    // rendered rows.
    for (Fuwu fuwu : AppTestCase.<List<Fuwu>>field(f, "fuwus")) {
      ids.add(fuwu.id);
    }
    return ids;
  }

  /**
   * Returns the address from the list's header row. Asserting exactly one header makes position 0
   * mean that header and not a service row.
   */
  static String address(Fragment f) {
    ListView lv = list(f);
    assertEquals(1, lv.getHeaderViewsCount());
    // Builds position 0 from the adapter with a null convertView, so the result doesn't depend on
    // which rows are laid out on screen.
    return text(lv.getAdapter().getView(0, null, lv), R.id.textViewAddress);
  }

  @Test
  public void familyPageOpensTagAndCategoryLists() throws Exception {
    FragmentActivity tab = FunTest.hostFunTab();
    find(tab, FunHomeFragment.class).getView().findViewById(R.id.qingzi).performClick();
    View family = find(tab, QingziFragment.class).getView();
    ViewGroup youleTags = (ViewGroup) family.findViewById(R.id.fl_tags_youle);
    // The chips arrive from the server, so the test waits for exactly two children before reading
    // the first chip.
    waitUntil(() -> youleTags.getChildCount() == 2);
    assertEquals("室内乐园", text(youleTags.getChildAt(0), R.id.tv_tags));

    // A tag: its services, with a strip of its own sub-tags.
    youleTags.getChildAt(0).performClick();
    // next returns the activity the click started. The cast fails if the chip opens a different
    // list screen.
    GrowFenleiListActivity_3 tagList = (GrowFenleiListActivity_3) next(tab);
    Fragment f3 = screen(tagList);
    assertEquals("室内乐园", text(f3.getView(), R.id.tvShowAge));
    // Only service 1 carries this tag, so the list settles to a single id.
    waitUntil(() -> shownIds(f3).equals(java.util.Arrays.asList(1L)));
    AdapterView<?> strip = (AdapterView<?>) f3.getView().findViewById(R.id.hlvHeader_2);
    // The strip's adapter is set only after its load, so it is checked for null first to keep the
    // wait from throwing.
    waitUntil(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 3);
    // Strip row 2 is a sub-tag with no services and empties the list. Row 1 then brings service 1
    // back, which shows that the strip replaces the list rather than appending to it.
    tapRow(strip, 2);
    waitUntil(() -> shownIds(f3).isEmpty());
    tapRow(strip, 1);
    waitUntil(() -> shownIds(f3).equals(java.util.Arrays.asList(1L)));
    // The address header fills in from the location fix separately from the list load, so it gets
    // its own wait.
    waitUntil(() -> address(f3).equals("上海市黄浦区人民大道200号"));

    // A category heading: the services of that category only, around the location fix.
    family.findViewById(R.id.rl_youle).performClick();
    GrowFenleiListActivity_4 category = (GrowFenleiListActivity_4) next(tab);
    Fragment f4 = screen(category);
    assertEquals("游乐早教", text(f4.getView(), R.id.tvShowAge));
    // The category screen hides the strip container entirely, unlike the tag screen above.
    assertEquals(View.GONE, f4.getView().findViewById(R.id.flHeader).getVisibility());
    // Only size and membership are checked, because this list's order is not asserted.
    waitUntil(() -> shownIds(f4).size() == 2 && shownIds(f4).containsAll(java.util.Arrays.asList(1L, 9L)));
    waitUntil(() -> address(f4).equals("上海市黄浦区人民大道200号"));
    // Position 1 is the first service, because position 0 is the address header.
    list(f4).performItemClick(null, 1, 0);
    Intent detail = started(category, FuwuDetailActivity.class);
  }

  @Test
  public void categoryDrillDownSortAndGrowthValueModes() throws Exception {
    // As the play home's shortcuts open it: a category with a strip and a drill-down list.
    FragmentActivity opener = opener();
    // Opened directly through show with the category key and zero coordinates, so this test needs
    // no host tab.
    GrowFenleiListActivity_2.show(opener, "gtag_ziran", null, 0.0, 0.0, null);
    GrowFenleiListActivity_2 a = (GrowFenleiListActivity_2) next(opener);
    Fragment f = screen(a);
    assertEquals("景点郊游", text(f.getView(), R.id.tvShowAge));
    waitUntil(() -> shownIds(f).size() == 3);
    AdapterView<?> strip = (AdapterView<?>) f.getView().findViewById(R.id.hlvHeader_2);
    waitUntil(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 3);
    // Strip row 2 opens the drill-down overlay instead of filtering at once. Choosing an entry
    // hides the overlay and loads only the matching service.
    tapRow(strip, 2);
    View overlay = f.getView().findViewById(R.id.rlFenlei_3);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    ListView sub = (ListView) f.getView().findViewById(R.id.lvFenlei_3);
    // The sub-list's rows are plain TextViews, so the adapter's view is cast and read directly.
    assertEquals("海洋馆", ((TextView) sub.getAdapter().getView(2, null, sub)).getText().toString());
    tapRow(sub, 2);
    assertEquals(View.INVISIBLE, overlay.getVisibility());
    waitUntil(() -> shownIds(f).equals(java.util.Arrays.asList(5L)));

    // The sort popup: 距离 puts the nearest first (Beijing's zoo last).
    tapRow(strip, 0);
    waitUntil(() -> shownIds(f).size() == 3);
    f.getView().findViewById(R.id.vRight).performClick();
    // The popup is held in the fragment's popTipWindow field and is read only after vRight has
    // been clicked.
    android.widget.PopupWindow pop = field(f, "popTipWindow");
    assertTrue(pop.isShowing());
    pop.getContentView().findViewById(R.id.fitler_juli_tv).performClick();
    assertFalse(pop.isShowing());
    // Id 12 landing last is the visible effect of the distance order with these services.
    waitUntil(() -> shownIds(f).size() == 3 && shownIds(f).get(2) == 12L);

    // A growth value: the places that raise it, most first, with the kid's name in the tip.
    Kid kid = signIn().getAnyKid();
    // Index 0 picks the first growth value. The signed-in user's kid supplies the name in the tip
    // row.
    GrowFenleiActivity.show(opener, 0, kid);
    GrowFenleiListActivity_2 gv = (GrowFenleiListActivity_2) next(opener);
    Fragment g = screen(gv);
    assertEquals(View.GONE, g.getView().findViewById(R.id.flHeader).getVisibility());
    // Row 0 of this list is the tip view, not a service, so its text is read through tvText.
    assertEquals("下边这些地方可以提升 小明 的\"体能\"哦", text(list(g).getAdapter().getView(0, null, list(g)), R.id.tvText));
    // The expected size is counted from the server's stored services whose gv_tineng is positive,
    // so the assertion follows the stored data instead of a fixed number.
    int raising = 0;
    for (com.google.gson.JsonObject fuwu : server.store.list("fuwus")) {
      raising += standin.Store.I(fuwu, "gv_tineng") > 0 ? 1 : 0;
    }
    // Copied to a final local so the lambda below can capture it.
    final int expected = raising;
    waitUntil(() -> shownIds(g).size() == expected);
    // Service 2 comes first, as the one that raises this value most.
    assertEquals(2L, (long) shownIds(g).get(0));
  }
}
