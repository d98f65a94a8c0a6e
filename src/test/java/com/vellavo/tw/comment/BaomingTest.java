/*
 * Tests the sign-up form. It starts filled with the signed-in phone and sends the activity id,
 * phone and message to the server. It refuses an empty phone without any request, and shows the
 * server's error when the user signs up again. Results are checked in the server's applies list.
 */
package com.vellavo.tw.comment;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.ui.comment.BaomingActivity;

import org.junit.Test;

import static org.junit.Assert.*;

public class BaomingTest extends AppTestCase {

  static Activity open(String title, long id) throws Exception {
    Activity opener = opener();
    BaomingActivity.show(opener, title, id);
    return next(opener);
  }

  @Test
  public void signUpIsSentWithPhoneAndMessage() throws Exception {
    signIn();
    Activity a = open("周末亲子烘焙课：小小面包师", 1);
    assertEquals("周末亲子烘焙课：小小面包师", ((TextView) a.findViewById(R.id.huodongtitle_tv)).getText().toString());
    // The phone field starts filled with the signed-in user's phone.
    assertEquals(PHONE, ((EditText) a.findViewById(R.id.phone_ed)).getText().toString());
    ((EditText) a.findViewById(R.id.liuyan_ed)).setText("两个孩子，一大两小");
    a.findViewById(R.id.button_next).performClick();
    // A successful submit closes the screen, and the toast then confirms it.
    waitUntil(a::isFinishing);
    assertEquals("报名已经提交，稍后乐趣屋会和您联系哦", toast());
    JsonObject apply = server.store.list("applies").get(0);
    assertEquals(1, apply.get("huodong_id").getAsLong());
    assertEquals(PHONE, apply.get("phone").getAsString());
    assertEquals("两个孩子，一大两小", apply.get("text").getAsString());
  }

  @Test
  public void emptyPhoneIsRefusedAndASecondSignUpIsAnError() throws Exception {
    signIn();
    Activity a = open("城市公园自然探索", 2);
    ((EditText) a.findViewById(R.id.phone_ed)).setText("");
    a.findViewById(R.id.button_next).performClick();
    // The empty-phone check happens before any request, so nothing reaches applies.
    assertEquals("联系电话不能为空", toast());
    assertTrue(server.store.list("applies").isEmpty());

    ((EditText) a.findViewById(R.id.phone_ed)).setText(PHONE);
    a.findViewById(R.id.button_next).performClick();
    waitUntil(a::isFinishing);
    // A second screen for the same activity keeps its prefilled phone. The server refuses this
    // sign-up with a dialog, the screen stays open, and only one apply is stored.
    Activity again = open("城市公园自然探索", 2);
    again.findViewById(R.id.button_next).performClick();
    waitUntil(() -> dialogText().contains("您已经报过名了"));
    assertFalse(again.isFinishing());
    assertEquals(1, server.store.list("applies").size());
  }
}
