/*
 * Hosts the activity list fragment in a bare activity and checks its first page, paging, refresh,
 * row click and back button. onLoad appends the next page and onRefresh reloads the first; each is
 * checked by polling the row count.
 */
package com.vellavo.tw.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.main.HuodongHomeFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

/** The activity list under a location header (nothing hosts it: a plain activity does here). */
public class HuodongHomeTest extends AppTestCase {

  @Test
  public void listsActivitiesAfterTheLocationFix() {
    FragmentActivity a = opener();
    HuodongHomeFragment f = new HuodongHomeFragment();
    // commitNow attaches the fragment synchronously, so its view exists before idle lets the loads
    // run.
    a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
    idle();
    ListView lv = list(f);
    waitUntil(() -> rows(lv) == 20);
    assertEquals("上海市黄浦区人民大道200号", text(lv.getAdapter().getView(0, null, lv), R.id.textViewAddress));

    f.onLoad();
    // The load appends a second page to reach 25 rows. The refresh replaces them with the first
    // page's 20.
    waitUntil(() -> rows(lv) == 25);
    f.onRefresh();
    waitUntil(() -> rows(lv) == 20);

    List<Huodong> shown = field(f, "huodongs");
    // Position 1 is the first activity, because position 0 is the address header.
    lv.performItemClick(null, 1, 0);
    Intent detail = started(a, HuodongDetailActivity.class);
    assertEquals(shown.get(0).id, detail.getLongExtra("huodong_id", 0));

    f.getView().findViewById(R.id.navbarLeftImageView).performClick();
    assertTrue(a.isFinishing());
  }
}
