package com.vellavo.tw.friends;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestHandle;
import com.vellavo.tw.R;
import com.vellavo.tw.ui.mine_new.MineAddFriend;
import com.vellavo.tw.ui.user.KidActivity;
import com.vellavo.tw.ui.user.RankingActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

/** Ranking of the kids by growth value, and a kid's profile. */
public class KidRankingTest extends FriendsTestCase {

  /** Opens the ranking as the grow home's header does: the account's kid, friend ranking. */
  static Activity ranking() {
    Intent i = new Intent(app(), RankingActivity.class)
        .putExtra("kid", app().getAccountKid()).putExtra("scope", "friend").putExtra("chaoyue", 0);
    return start(RankingActivity.class, i);
  }

  /** Waits until every request the screen has sent is answered, and the answers have run. */
  static void answered(FragmentActivity a) {
    List<RequestHandle> sent = field(field(screen(a), "rpc"), "requestHandles");
    waitUntil(() -> sent.stream().allMatch(RequestHandle::isFinished));
    idle();
  }

  @Test
  public void rankingAmongFriendsAndAKidsProfile() throws Exception {
    signIn();
    Activity ranking = ranking();
    assertEquals(1, currentPage(ranking));
    View friendsPage = page(ranking, 1);
    ListView lv = list(friendsPage);
    waitUntil(() -> rows(lv) == 2 && text(friendsPage, R.id.juli_tv).equals("26"));
    // 小明 (45) is second among his parent's friends' kids, 26 behind 乐乐 (71)
    assertEquals("0%", text(friendsPage, R.id.chaoyue_tv));
    assertEquals("2", text(friendsPage, R.id.textViewIndex));
    assertEquals("45", text(friendsPage, R.id.growvalue_tv));
    View lele = row(lv, 0);
    assertEquals("乐乐", text(lele, R.id.textViewName));
    assertEquals("乐乐爸爸的孩子", text(lele, R.id.parentname_tv));
    assertEquals("去过1个地方", text(lele, R.id.adresscount_tv));
    assertEquals("71", text(lele, R.id.textViewScore));
    // a row scrolled out and reused for 小明 keeps no parent name of 乐乐's
    View reused = lv.getAdapter().getView(1 + lv.getHeaderViewsCount(), lele, lv);
    assertEquals("小明", text(reused, R.id.textViewName));
    assertEquals("", text(reused, R.id.parentname_tv));
    assertEquals("去过2个地方", text(reused, R.id.adresscount_tv));

    tapRow(lv, 0);
    Activity kid = next(ranking);
    assertTrue(kid instanceof KidActivity);
    ListView klv = list(kid);
    waitUntil(() -> rows(klv) == 1);
    idleFor(300);
    assertEquals("乐乐", text(kid, R.id.tvKidName));
    assertEquals("1", text(kid, R.id.paimingvalue_tv));
    assertEquals("20", text(kid, R.id.tv_tineng_score));
    assertEquals("星空室内乐园(徐汇店)", text(row(klv, 0), R.id.textViewName));
    // already a friend, once the server has said so: nothing to add
    answered((KidActivity) kid);
    assertEquals(View.GONE, kid.findViewById(R.id.add_friend).getVisibility());

    // all kids: 豆豆 leads; his parent is no friend yet
    View allPage = page(ranking, 0);
    ListView alv = list(allPage);
    waitUntil(() -> rows(alv) == 4 && text(allPage, R.id.chaoyue_tv).equals("33%"));
    assertEquals("豆豆", text(row(alv, 0), R.id.textViewName));
    tapRow(alv, 0);
    Activity doudou = next(ranking);
    waitUntil(() -> doudou.findViewById(R.id.add_friend).getVisibility() == View.VISIBLE);
    doudou.findViewById(R.id.add_friend).performClick();
    waitUntil(() -> application(ME, 4) != null);
    waitUntil(() -> "请求已发出，等待对方确认".equals(toast()));

    ranking.findViewById(R.id.ivAddFriend).performClick();
    started(ranking, MineAddFriend.class);

    // turning the device rebuilds the screen: the friend tab still ranks the friends' kids
    org.robolectric.android.controller.ActivityController<RankingActivity> turned =
        org.robolectric.Robolectric.buildActivity(RankingActivity.class, ranking.getIntent()).setup();
    turned.recreate();
    View turnedFriends = page(turned.get(), 1);
    waitUntil(() -> rows(list(turnedFriends)) == 2 && text(turnedFriends, R.id.juli_tv).equals("26"));
  }
}
