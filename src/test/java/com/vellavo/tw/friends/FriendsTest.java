package com.vellavo.tw.friends;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.ui.mine_new.MineAddFriend;
import com.vellavo.tw.ui.mine_new.MineAddFujin;
import com.vellavo.tw.ui.mine_new.MineAddPhone;
import com.vellavo.tw.ui.mine_new.MineAddStranger;
import com.vellavo.tw.ui.mine_new.MineFriend;
import com.vellavo.tw.ui.mine_new.MineFriendApply;
import com.vellavo.tw.ui.user.KidActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

import static org.junit.Assert.*;

/** Friends: applications, the friend list, adding friends by search and nearby. */
public class FriendsTest extends FriendsTestCase {

  @Test
  public void acceptingAnApplicationAndRemovingAFriend() throws Exception {
    signIn();
    // the mine tab opens the applications from its counter
    Activity applies = start(MineFriendApply.class);
    ListView lv = list(applies);
    // The rows come from an asynchronous request, so the test polls instead of asserting at once.
    // Two rows are expected: an open application from 朵朵 and one from 乐乐 that is already accepted.
    waitUntil(() -> rows(lv) == 2);
    View duoduo = row(lv, 0);
    assertEquals("朵朵", text(duoduo, R.id.tv_mine_friend_name));
    assertEquals("验证信息：我是朵朵妈妈，加个好友吧", text(duoduo, R.id.tv_mine_friend_whos));
    // An open application shows its add button. An accepted one shows its status text instead,
    // with the button gone.
    assertEquals(View.VISIBLE, duoduo.findViewById(R.id.tv_mine_friend_add).getVisibility());
    View lele = row(lv, 1);
    assertEquals("已添加", text(lele, R.id.tv_mine_friend_zt));
    assertEquals(View.GONE, lele.findViewById(R.id.tv_mine_friend_add).getVisibility());

    // Accepting is confirmed in two places: the store first pairs ME with user 3, and then the row
    // swaps its button for the status text.
    duoduo.findViewById(R.id.tv_mine_friend_add).performClick();
    waitUntil(() -> friends(ME, 3));
    waitUntil(() -> duoduo.findViewById(R.id.tv_mine_friend_zt).getVisibility() == View.VISIBLE);
    assertEquals("已添加", text(duoduo, R.id.tv_mine_friend_zt));
    assertEquals(View.GONE, duoduo.findViewById(R.id.tv_mine_friend_add).getVisibility());
    // The application runs from 3 to ME because 朵朵 sent it; accepting turns its status to
    // "friend".
    assertEquals("friend", application(3, ME).get("status").getAsString());

    // a friend-added message opens the friend list
    Activity friends = start(MineFriend.class);
    ListView flv = list(friends);
    waitUntil(() -> rows(flv) == 2);
    assertEquals("乐乐", text(row(flv, 0), R.id.tv_mine_friend_name));
    // Deleting 乐乐 (user 2) removes the row and the pair in the store, which moves 朵朵 up to index
    // 0.
    row(flv, 0).findViewById(R.id.tv_mine_friend_delete).performClick();
    waitUntil(() -> rows(flv) == 1);
    assertFalse(friends(ME, 2));
    assertEquals("朵朵", text(row(flv, 0), R.id.tv_mine_friend_name));

    // A friend row opens the profile with the friend's kid serialized under the extra "kid".
    tapRow(flv, 0);
    Activity kid = next(friends);
    assertTrue(kid instanceof KidActivity);
    assertEquals("朵朵", ((Kid) kid.getIntent().getSerializableExtra("kid")).nick_name);
  }

  @Test
  public void addingFriendsBySearchAndNearby() throws Exception {
    signIn();
    // the friend list's add button opens the add-friend hub
    Activity friends = start(MineFriend.class);
    friends.findViewById(R.id.iv_mine_friend_add).performClick();
    Activity hub = next(friends);
    assertTrue(hub instanceof MineAddFriend);
    ((EditText) hub.findViewById(R.id.et_search)).setText("豆豆");
    hub.findViewById(R.id.tv_search).performClick();
    Activity found = next(hub);
    assertTrue(found instanceof MineAddStranger);
    ListView lv = list(found);
    // The distance text can fill in after the row itself, so the wait also requires it to be
    // non-empty.
    waitUntil(() -> rows(lv) == 1 && !text(row(lv, 0), R.id.tv_mine_friend_whos).isEmpty());
    View doudou = row(lv, 0);
    assertEquals("豆豆", text(doudou, R.id.tv_mine_friend_name));
    // Beijing, seen from the fix in Shanghai
    assertEquals("距您1067.3km", text(doudou, R.id.tv_mine_friend_whos));

    // he confirms his friends: the dialog asks for words to him first
    doudou.findViewById(R.id.tv_mine_friend_add).performClick();
    Dialog ask = dialog();
    assertEquals("豆豆", text(ask.getWindow().getDecorView(), R.id.tvName));
    ((EditText) ask.findViewById(R.id.et_yz)).setText(" 我是小明妈妈 ");
    ask.findViewById(R.id.tv_qd).performClick();
    waitUntil(() -> application(ME, 4) != null);
    // "add" marks a pending application from ME to 豆豆, so no friendship exists until he accepts.
    assertEquals("add", application(ME, 4).get("status").getAsString());
    assertEquals("我是小明妈妈", application(ME, 4).get("text").getAsString());
    waitUntil(() -> "请求已发出，等待对方确认".equals(toast()));
    assertFalse(friends(ME, 4));

    // by phone contacts: a screen of its own, with a way back
    hub.findViewById(R.id.ll_add_phone).performClick();
    Activity phone = next(hub);
    assertTrue(phone instanceof MineAddPhone);
    // The back arrow finishes only the phone screen, which leaves the hub in place for the nearby
    // entry.
    tap(phone, R.id.navbarLeftImageView);
    assertTrue(phone.isFinishing());

    // nearby: strangers within reach of the fix, which the server is told first
    hub.findViewById(R.id.ll_add_fujin).performClick();
    Activity nearby = next(hub);
    assertTrue(nearby instanceof MineAddFujin);
    ListView nlv = list(nearby);
    waitUntil(() -> rows(nlv) == 1);
    // Before it lists anyone, the nearby screen sends the device fix, so ME's stored latitude
    // matches it to within 1e-6.
    assertEquals(31.2304, Store.D(server.store.byId("users", ME), "lat"), 1e-6);
    View duoduo = row(nlv, 0);
    assertEquals("朵朵", text(duoduo, R.id.tv_mine_friend_name));
    assertEquals("距您2.7km", text(duoduo, R.id.tv_mine_friend_whos));
  }

  @Test
  public void refusingWithoutConfirmAndFailures() throws Exception {
    signIn();
    Activity applies = start(MineFriendApply.class);
    ListView lv = list(applies);
    waitUntil(() -> rows(lv) == 2);
    View duoduo = row(lv, 0);
    // Refusing first asks for confirmation. Only the positive button sends "deny", and the row
    // then shows 已拒绝 without any friendship being made.
    duoduo.findViewById(R.id.tv_mine_friend_cancle).performClick();
    assertEquals("你确定不添加ta为好友吗?", alertMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    waitUntil(() -> "deny".equals(application(3, ME).get("status").getAsString()));
    waitUntil(() -> "已拒绝".equals(text(duoduo, R.id.tv_mine_friend_zt)));
    assertFalse(friends(ME, 3));

    // 乐乐爸爸 adds friends without confirming: no dialog, friends at once, and he is told
    server.store.list("friends").clear();
    Activity found = start(MineAddStranger.class,
        new Intent(app(), MineAddStranger.class).putExtra("key_word", "乐乐"));
    ListView slv = list(found);
    waitUntil(() -> rows(slv) == 1);
    // Keeping the latest dialog from before the tap lets assertSame prove that no new dialog
    // appeared.
    Dialog before = ShadowDialog.getLatestDialog();
    row(slv, 0).findViewById(R.id.tv_mine_friend_add).performClick();
    assertSame(before, ShadowDialog.getLatestDialog());
    waitUntil(() -> friends(ME, 2));
    waitUntil(() -> "你们已经是好友了".equals(toast()));
    // The second message stored for user 2 is the notice that the friendship was made.
    JsonObject told = server.store.where("messages", "user_id", 2).get(1);
    assertEquals("addfriendsucceed", told.get("target_type").getAsString());

    // a friend the server no longer holds can't be removed: the row stays
    Activity friends = start(MineFriend.class);
    ListView flv = list(friends);
    waitUntil(() -> rows(flv) == 1);
    // Emptying the store after the list has loaded leaves a row on screen that the server no
    // longer holds. The delete then fails with a notice, and the row count stays at 1.
    server.store.list("friends").clear();
    row(flv, 0).findViewById(R.id.tv_mine_friend_delete).performClick();
    waitUntil(() -> dialogText().contains("你们还不是好友"));
    assertEquals(1, rows(flv));
  }
}
