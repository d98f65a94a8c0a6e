/*
 * Tests the comment list screen against the test server's store. openList starts the screen
 * through one of three show overloads, picked by the arguments it is given. comments finds the
 * screen's expandable list, and row scrolls that list until a row with a given text is laid out.
 * Each test waits for the comments to load, then taps reply buttons, reply rows, pictures and
 * names. It checks both the shown text and what server.store recorded.
 */
package com.vellavo.tw.comment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.ui.album.ImageGalleryActivity;
import com.vellavo.tw.ui.comment.CommentListActivity;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;

import org.junit.Test;

import static org.junit.Assert.*;

public class CommentListTest extends MediaTestCase {

  static CommentListActivity openList(Object... showArgs) throws Exception {
    Activity opener = opener();
    // A single argument takes the Goods overload, a String first takes the (String, Long, Integer)
    // one, and anything else takes the FHParent one. For example, openList("mine", 1L, 0) takes
    // the String branch and openList(huodong, "huodong", 1L, 2) takes the last. An argument of the
    // wrong type fails its cast with ClassCastException.
    if (showArgs.length == 1) {
      CommentListActivity.show(opener, (com.vellavo.tw.model.Goods) showArgs[0]);
    } else if (showArgs[0] instanceof String) {
      CommentListActivity.show(opener, (String) showArgs[0], (Long) showArgs[1], (Integer) showArgs[2]);
    } else {
      CommentListActivity.show(opener, (com.vellavo.tw.model.FHParent) showArgs[0], (String) showArgs[1], (Long) showArgs[2], (Integer) showArgs[3]);
    }
    // next returns the activity the opener started, so the cast fails if show opened anything
    // else.
    return (CommentListActivity) next(opener);
  }

  static ExpandableListView comments(Activity a) {
    return (ExpandableListView) a.findViewById(R.id.listView);
  }

  /** The row of the list with the given text, scrolled into view and laid out. */
  static View row(Activity a, String text) {
    ExpandableListView l = comments(a);
    // top starts at -1 so the first pass searches the rows already on screen without scrolling.
    // Each later pass selects one flat position (groups and expanded children both count) and
    // searches the visible children again. The first child whose text contains the target wins;
    // after the last position the method fails with AssertionError.
    for (int top = -1; top < l.getCount(); top++) {
      if (top >= 0) {
        l.setSelection(top);
      }
      // setSelection only takes effect after a layout pass, so without settling getChildAt would
      // still show the old scroll.
      settle();
      for (int i = 0; i < l.getChildCount(); i++) {
        if (texts(l.getChildAt(i)).contains(text)) {
          return l.getChildAt(i);
        }
      }
    }
    throw new AssertionError("no row with " + text);
  }

  @Test
  public void activityCommentsShowWithRepliesAndAReplyIsPosted() throws Exception {
    signIn();
    Huodong huodong = new Huodong();
    huodong.id = 1;
    CommentListActivity a = openList(huodong, "huodong", 1L, 2);
    // The group count counts top-level comments only; replies are children, so 2 means both
    // comments have arrived.
    waitUntil(() -> comments(a).getExpandableListAdapter().getGroupCount() == 2);
    assertEquals("2条评论", ((TextView) a.findViewById(R.id.commentlist_title)).getText().toString());
    // newest first: comment 5 (no replies), then comment 4 with its reply
    String shown = texts(comments(a));
    // Both texts sit in one concatenated string, so a smaller index means that comment is drawn
    // higher in the list.
    assertTrue(shown, shown.indexOf("老师很耐心，值得。") < shown.indexOf("面包做得很成功，超值！"));
    assertTrue(shown, shown.contains("朵朵 回复 乐乐:下次一起报名！"));
    // Either form of the writer's label is accepted.
    assertTrue(shown, shown.contains("朵朵妈妈 家长") || shown.contains("朵朵 家长"));

    row(a, "老师很耐心").findViewById(R.id.buttonHuifu).performClick();
    assertEquals(View.VISIBLE, a.findViewById(R.id.editCommentContainer).getVisibility());
    ((EditText) a.findViewById(R.id.editTextComment)).setText("请问适合几岁的孩子？");
    a.findViewById(R.id.buttonSend).performClick();
    // Waits for the server to store the reply under comment 5 before the list is expected to show
    // it.
    waitUntil(() -> server.store.byId("comments", 5).getAsJsonArray("subcomments").size() == 1);
    waitUntil(() -> texts(comments(a)).contains("小明 回复 朵朵:请问适合几岁的孩子？"));
    assertEquals(View.GONE, a.findViewById(R.id.editCommentContainer).getVisibility());

    // a tap on a reply answers its writer
    View reply = row(a, "下次一起报名！");
    // The position comes from getPositionForView so the click reaches the child row that was
    // actually found.
    comments(a).performItemClick(reply, comments(a).getPositionForView(reply), 0);
    assertEquals("回复朵朵", ((EditText) a.findViewById(R.id.editTextComment)).getHint().toString());
    ((EditText) a.findViewById(R.id.editTextComment)).setText("好呀，一起去！");
    a.findViewById(R.id.buttonSend).performClick();
    waitUntil(() -> texts(comments(a)).contains("小明 回复 朵朵:好呀，一起去！"));
    // The second reply under comment 4 goes to user 3, the writer named in the hint, not to the
    // comment's author.
    assertEquals(3, server.store.byId("comments", 4).getAsJsonArray("subcomments").get(1).getAsJsonObject().get("receiver_id").getAsLong());

    // a row that the list reuses for another comment answers that comment
    ExpandableListView l = comments(a);
    // Binds group 1 into the view built for group 0, as the list does when it recycles rows. The
    // reply must then land on comment 4: one seed reply plus the one sent above plus this one
    // makes 3.
    View cell = l.getExpandableListAdapter().getGroupView(0, true, null, l);
    l.getExpandableListAdapter().getGroupView(1, true, cell, l).findViewById(R.id.buttonHuifu).performClick();
    ((EditText) a.findViewById(R.id.editTextComment)).setText("几点开始？");
    a.findViewById(R.id.buttonSend).performClick();
    waitUntil(() -> server.store.byId("comments", 4).getAsJsonArray("subcomments").size() == 3);

    // a picture of a comment opens the gallery over that comment's pictures
    row(a, "面包做得很成功").findViewById(R.id.img1).performClick();
    Activity gallery = next(a);
    assertTrue(gallery instanceof ImageGalleryActivity);
    // img1 is the second picture, so the gallery opens at 2 of the comment's 2 pictures.
    assertEquals("2/2", ((TextView) gallery.findViewById(R.id.txIndicator)).getText().toString());
  }

  @Test
  public void myCommentsListOnlyMineAndOpenTheirItems() throws Exception {
    signIn();
    CommentListActivity a = openList("mine", 1L, 0);
    waitUntil(() -> comments(a).getExpandableListAdapter().getGroupCount() == 2);
    // The create entry is hidden on the list of one's own comments.
    assertEquals(View.GONE, a.findViewById(R.id.tv_createComment).getVisibility());
    String shown = texts(comments(a));
    assertTrue(shown, shown.contains("小海豚亲子游泳馆") && shown.contains("教练很专业"));
    assertTrue(shown, shown.contains("城市公园自然探索") && shown.contains("公园里认识了好多植物。"));
    // A comment on the same place by another user must not appear.
    assertFalse(shown, shown.contains("场地很大"));
    // the place's name opens the place
    row(a, "小海豚亲子游泳馆").findViewById(R.id.tv_name).performClick();
    started(a, FuwuDetailActivity.class);
  }

  @Test
  public void guestsAreSentToLoginAndAnEmptyListSaysSo() throws Exception {
    // No signIn here, so the screen runs as a guest.
    Huodong huodong = new Huodong();
    huodong.id = 3;
    CommentListActivity a = openList(huodong, "huodong", 3L, 0);
    waitUntil(() -> a.findViewById(R.id.ll_none_data).getVisibility() == View.VISIBLE);
    assertEquals("目前还没有任何评论", ((TextView) a.findViewById(R.id.tv_none_data)).getText().toString());
    assertEquals("0条评论", ((TextView) a.findViewById(R.id.commentlist_title)).getText().toString());
    // A guest's create tap leads to login instead of the form.
    a.findViewById(R.id.tv_createComment).performClick();
    started(a, LoginHomeActivity.class);
  }
}
