package com.vellavo.tw.friends;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.vellavo.tw.R;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.message.MessageListActivity;

import org.junit.Test;

import standin.Store;

import static org.junit.Assert.*;

/** The messages: read state, the mine tab's unread counter, opening and deleting. */
public class MessagesTest extends FriendsTestCase {

  static int unread() {
    int n = 0;
    for (com.google.gson.JsonObject m : server.store.where("messages", "user_id", ME)) {
      n += Store.I(m, "read") == 0 ? 1 : 0;
    }
    return n;
  }

  /** The row view the list shows now (laid out), not a fresh one. */
  static View shownRow(ListView lv, int index) {
    lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    lv.layout(0, 0, 480, 800);
    return lv.getChildAt(index + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
  }

  @Test
  public void readingOpeningAndDeletingMessages() throws Exception {
    signIn();
    assertEquals(2, unread());
    // as the mine tab's unread counter opens it
    Activity messages = start(MessageListActivity.class);
    ListView lv = list(messages);
    waitUntil(() -> rows(lv) == 4);
    assertEquals("4条通知", text(messages, R.id.navbarTextViewTitle));
    // newest first; the two unread ones carry the dot, and the list has now been read
    View first = row(lv, 0);
    assertEquals("活动推荐", text(first, R.id.textViewTitle));
    assertEquals(View.VISIBLE, first.findViewById(R.id.imageViewRead).getVisibility());
    assertEquals(View.INVISIBLE, row(lv, 1).findViewById(R.id.imageViewRead).getVisibility());
    View reply = row(lv, 2);
    assertEquals(View.VISIBLE, reply.findViewById(R.id.imageViewRead).getVisibility());
    assertEquals(View.VISIBLE, reply.findViewById(R.id.portraitView).getVisibility());
    assertEquals(View.VISIBLE, row(lv, 3).findViewById(R.id.portraitView_none).getVisibility());
    assertEquals(0, unread());

    // a tap opens what the message is about and takes off its dot
    assertEquals(View.VISIBLE, shownRow(lv, 0).findViewById(R.id.imageViewRead).getVisibility());
    tapRow(lv, 0);
    assertEquals(3, started(messages, HuodongDetailActivity.class).getLongExtra("huodong_id", 0));
    assertEquals(View.INVISIBLE, shownRow(lv, 0).findViewById(R.id.imageViewRead).getVisibility());

    // the swipe's delete button removes the welcome message
    row(lv, 3).findViewById(R.id.buttonDelete).performClick();
    waitUntil(() -> rows(lv) == 3 && "3条通知".equals(text(messages, R.id.navbarTextViewTitle)));
    assertEquals(3, server.store.where("messages", "user_id", ME).size());
    assertNull(server.store.byId("messages", 1));
  }
}
