/*
 * Tests the comment form opened from the comment list. openForm waits for the list to load, taps
 * create and returns the form. The first test sets the three place ratings, types text, picks
 * three device photos through the picker helpers and submits. It then checks the stored comment,
 * the uploads, the thank-you fragment, the refreshed list and how a recycled row treats images.
 * The second test covers the value choice on an activity and the empty and too-short text checks.
 */
package com.vellavo.tw.comment;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ThankFragment;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.ui.comment.CommentListActivity;
import com.vellavo.tw.ui.comment.CreateCommentActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.*;

public class CreateCommentTest extends MediaTestCase {

  static CreateCommentActivity openForm(CommentListActivity list) throws Exception {
    // Waits until the list shows either rows or the empty panel, so the create tap hits a screen
    // that has finished loading.
    waitUntil(() -> list.findViewById(R.id.swipe_container).getVisibility() == View.VISIBLE
        || list.findViewById(R.id.ll_none_data).getVisibility() == View.VISIBLE);
    list.findViewById(R.id.tv_createComment).performClick();
    return (CreateCommentActivity) next(list);
  }

  @Test
  public void placeCommentWithPhotosIsUploadedAndPosted() throws Exception {
    signIn();
    addImage("red", Color.RED);
    addImage("blue", Color.BLUE);
    addImage("yellow", Color.YELLOW);
    Fuwu fuwu = new Fuwu();
    fuwu.id = 1;
    fuwu.name = "星空室内乐园(徐汇店)";
    // A Fuwu with four arguments goes through the FHParent overload of openList.
    CommentListActivity list = CommentListTest.openList(fuwu, "fuwu", 1L, 2);
    CreateCommentActivity form = openForm(list);
    // A place target shows the three rating bars and hides the activity's value choice.
    assertEquals(View.VISIBLE, form.findViewById(R.id.tl_fuwu).getVisibility());
    assertEquals(View.GONE, form.findViewById(R.id.ll_huodong).getVisibility());

    ((SeekBar) form.findViewById(R.id.seekBarSheshi)).setProgress(80);
    // The label beside a bar mirrors its progress.
    assertEquals("80", ((TextView) form.findViewById(R.id.Sheshi_tv)).getText().toString());
    ((SeekBar) form.findViewById(R.id.seekBarXiaidu)).setProgress(90);
    ((SeekBar) form.findViewById(R.id.seekBarHudong)).setProgress(70);
    ((EditText) form.findViewById(R.id.editText)).setText("场地干净，孩子玩了一下午还不想走。");
    GridView grid = (GridView) form.findViewById(R.id.gridView);
    // The last grid cell is the add cell; tapping it opens the picker, and pick(form, 3) chooses
    // the first three images of the first folder.
    tapItem(grid, grid.getAdapter().getCount() - 1);
    pick(form, 3);
    // three pictures and the add cell
    assertEquals(4, ((GridView) form.findViewById(R.id.gridView)).getAdapter().getCount());

    form.findViewById(R.id.navbarRightImageView).performClick();
    // The seed holds 8 comments, so a size of 9 means the new one is stored, at index 8.
    waitUntil(() -> server.store.list("comments").size() == 9);
    JsonObject c = server.store.list("comments").get(8);
    assertEquals("fuwu", c.get("target_type").getAsString());
    assertEquals(1, c.get("target_id").getAsLong());
    assertEquals(1, c.get("sender_id").getAsLong());
    assertEquals(80, c.get("rating_sheshi").getAsInt());
    assertEquals(90, c.get("rating_xiaidu").getAsInt());
    assertEquals(70, c.get("rating_hudong").getAsInt());
    // One upload per picture gives img0 to img2, and no img3.
    assertEquals(3, server.store.uploads.size());
    assertTrue(c.has("img2"));
    assertFalse(c.has("img3"));
    // the server serves the uploaded picture back at the URL it gave
    String url = c.getAsJsonObject("img0").get("o").getAsString();
    // Fetches the stored picture from the local server by the path it returned; more than 100
    // bytes rules out an empty answer.
    try (InputStream in = new URL("http://127.0.0.1:" + server.port + url).openStream()) {
      assertTrue(in.readAllBytes().length > 100);
    }

    waitUntil(() -> find(form, ThankFragment.class) != null);
    String thanks = texts(find(form, ThankFragment.class).getView());
    assertTrue(thanks, thanks.contains("感谢您的评论"));
    // the list below refreshed with the new comment on top
    waitUntil(() -> CommentListTest.comments(list).getExpandableListAdapter().getGroupCount() == 3);
    waitUntil(() -> texts(CommentListTest.comments(list)).contains("场地干净，孩子玩了一下午还不想走。"));

    // a row that showed the three photos, reused for the one-photo comment, shows only that photo
    ExpandableListView rows = CommentListTest.comments(list);
    // This row holds the new comment with its three photos; img1 must finish loading first so the
    // reuse below has a picture to clear.
    View row = CommentListTest.row(list, "场地干净");
    waitUntil(() -> ((ImageView) row.findViewById(R.id.img1)).getDrawable() != null);
    // Group 2 is the oldest comment; rebinding the loaded row to it must leave img1 and img2 empty
    // once pending loads settle.
    View reused = rows.getExpandableListAdapter().getGroupView(2, true, row, rows);
    assertTrue(texts(reused).contains("场地很大"));
    settle();
    assertNull(((ImageView) reused.findViewById(R.id.img1)).getDrawable());
    assertNull(((ImageView) reused.findViewById(R.id.img2)).getDrawable());
  }

  @Test
  public void activityRatingAndTextRules() throws Exception {
    signIn();
    Huodong huodong = new Huodong();
    huodong.id = 2;
    huodong.name = "城市公园自然探索";
    CommentListActivity list = CommentListTest.openList(huodong, "huodong", 2L, 1);
    CreateCommentActivity form = openForm(list);
    assertEquals(View.VISIBLE, form.findViewById(R.id.ll_huodong).getVisibility());
    // The top value choice starts selected.
    assertTrue(form.findViewById(R.id.iv_sel_chaozhi).isSelected());

    form.findViewById(R.id.navbarRightImageView).performClick();
    // An empty text is refused before anything is sent.
    assertEquals("内容不能为空", toast());

    form.findViewById(R.id.ll_buzhi).performClick();
    assertTrue(form.findViewById(R.id.iv_sel_buzhi).isSelected());
    // The value choices are exclusive: choosing one clears the other.
    assertFalse(form.findViewById(R.id.iv_sel_chaozhi).isSelected());
    EditText text = (EditText) form.findViewById(R.id.editText);
    // Three characters is under the ten-character minimum, so the toast shows and the server still
    // holds 8 comments.
    text.setText("太短了");
    form.findViewById(R.id.navbarRightImageView).performClick();
    waitUntil(() -> "评论最多允许1000个字符,最少10个字符".equals(toast()));
    assertEquals(8, server.store.list("comments").size());

    // Seventeen characters, inside the 10 to 1000 range.
    text.setText("这次活动人太多了，孩子没怎么玩上。");
    form.findViewById(R.id.navbarRightImageView).performClick();
    waitUntil(() -> server.store.list("comments").size() == 9);
    List<JsonObject> all = server.store.list("comments");
    // The lower value choice is stored as rating_zhi 1.
    assertEquals(1, all.get(8).get("rating_zhi").getAsInt());
    assertEquals("huodong", all.get(8).get("target_type").getAsString());
  }
}
