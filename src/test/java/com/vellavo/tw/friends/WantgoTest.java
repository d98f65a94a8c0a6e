package com.vellavo.tw.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Wantgo;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.ui.wantgo.WantgoListActivity;

import org.junit.Test;

import standin.Store;

import static org.junit.Assert.*;

/** The kid's want-to-go and visited places. */
public class WantgoTest extends FriendsTestCase {

  /** Opens the lists as the grow home's header does, for one list type. */
  static Activity wantgo(Wantgo.WantgoType type) {
    return start(WantgoListActivity.class, new Intent(app(), WantgoListActivity.class).putExtra("type", type));
  }

  static int wishes() {
    int n = 0;
    for (com.google.gson.JsonObject w : server.store.where("wantgos", "kid_id", 1)) {
      if (Store.S(w, "type").equals("xiangqu")) {
        n++;
      }
    }
    return n;
  }

  @Test
  public void wantToGoListOpensAsAskedAndDropsAWish() throws Exception {
    signIn();
    Activity lists = wantgo(Wantgo.WantgoType.xiangqu);
    assertEquals(1, currentPage(lists));
    assertEquals("去过|想去|", texts(lists.findViewById(R.id.tabs)));
    ListView wish = list(page(lists, 1));
    waitUntil(() -> rows(wish) == 2);
    assertEquals("海洋世界水族馆", text(row(wish, 0), R.id.textViewName));
    assertEquals("绿野郊野公园", text(row(wish, 1), R.id.textViewName));

    tapRow(wish, 1);
    assertEquals(4, started(lists, FuwuDetailActivity.class).getLongExtra("fuwu_id", 0));

    // a long press asks, then drops the wish here and on the server
    wish.getOnItemLongClickListener().onItemLongClick(wish, row(wish, 0), wish.getHeaderViewsCount(), 0);
    Dialog ask = dialog();
    assertTrue(texts(ask.getWindow().getDecorView()).startsWith("是否删除？"));
    findText(ask.getWindow().getDecorView(), "是").performClick();
    assertEquals(1, rows(wish));
    waitUntil(() -> wishes() == 1);
    assertEquals("绿野郊野公园", text(row(wish, 0), R.id.textViewName));

    // the visited list: newest first, each with the growth gathered up to that visit
    ListView been = list(page(lists, 0));
    waitUntil(() -> rows(been) == 2);
    View swim = row(been, 0);
    assertEquals("小海豚亲子游泳馆", text(swim, R.id.textViewName));
    assertTrue(text(swim, R.id.textViewValue).contains("体能 +27 "));

    Activity visited = wantgo(Wantgo.WantgoType.quguo);
    assertEquals(0, currentPage(visited));
  }
}
