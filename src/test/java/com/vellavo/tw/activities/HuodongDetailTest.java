/*
 * Exercises the activity detail screen, first reached by tapping a row of the fun tab's list and
 * later opened directly by id through open. The first test walks the album pager, then the collect
 * checkbox against the server's collection state. It then follows the coupon, nearby, comment,
 * share and sign-up links, checking each started intent's extras. The second test covers an ended
 * activity, a signed-out user, an activity without coupons and an unknown id. Every check that
 * depends on a server reply polls with waitUntil.
 */
package com.vellavo.tw.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.ui.comment.CommentListActivity;
import com.vellavo.tw.ui.coupon.CouponCenterActivity;
import com.vellavo.tw.ui.dingdan.DingdanBaoming;
import com.vellavo.tw.ui.dingdan.DingdanBean;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_4;
import com.vellavo.tw.ui.huodong.FunFragment;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The activity detail. */
public class HuodongDetailTest extends AppTestCase {

  /**
   * Starts the screen with only huodong_id set. It returns once the title is non-empty, which
   * shows the detail reply has been applied.
   */
  static HuodongDetailActivity open(long id) {
    Intent intent = new Intent(app(), HuodongDetailActivity.class);
    intent.putExtra("huodong_id", id);
    HuodongDetailActivity a = start(HuodongDetailActivity.class, intent);
    waitUntil(() -> !text(a.findViewById(R.id.scrollView), R.id.tv_title).isEmpty());
    return a;
  }

  static boolean collected(long huodongId) {
    // Checks the server's record for user 1 rather than the checkbox, so it proves the request
    // reached the server.
    return server.store.isCollected(1, "huodong", huodongId);
  }

  @Test
  public void detailFromTheListCollectsCouponsNearbyCommentsShareAndSignUp() throws Exception {
    signIn();
    FragmentActivity tab = FunTest.hostFunTab();
    FunFragment fun = find(tab, FunFragment.class);
    ListView lv = list(fun);
    // The first page holds 20 rows. The row for activity 1 is found by scanning the fragment's
    // huodongs field, since its position isn't fixed.
    waitUntil(() -> rows(lv) == 20);
    List<Huodong> shown = field(fun, "huodongs");
    int row = 0;
    while (shown.get(row).id != 1) {
      row++;
    }
    lv.performItemClick(null, row, 0);
    HuodongDetailActivity a = (HuodongDetailActivity) next(tab);
    View root = a.findViewById(R.id.scrollView).getRootView();
    waitUntil(() -> text(root, R.id.tv_title).equals("周末亲子烘焙课：小小面包师"));

    // The album: three pages, counted as the pager turns.
    ViewPager album = (ViewPager) root.findViewById(R.id.album_viewpager);
    // The counter reads page/total and follows setCurrentItem.
    assertEquals(3, album.getAdapter().getCount());
    assertEquals("1/3", text(root, R.id.count_tv));
    album.setCurrentItem(1);
    assertEquals("2/3", text(root, R.id.count_tv));

    // Collect: the seed user has it collected; a tap uncollects, another collects again.
    CheckBox fav = (CheckBox) root.findViewById(R.id.checkboxXiangQu);
    assertTrue(fav.isChecked());
    fav.performClick();
    // Each toggle is confirmed on the server. The second tap waits until the box is clickable
    // again, so that tap isn't dropped.
    waitUntil(() -> !collected(1));
    waitUntil(fav::isClickable);
    fav.performClick();
    waitUntil(() -> collected(1));
    assertTrue(fav.isChecked());

    root.findViewById(R.id.llCoupon).performClick();
    // The coupon center learns what it is for only from the type and id extras.
    Intent coupons = started(a, CouponCenterActivity.class);
    assertEquals("huodong", coupons.getStringExtra("type"));
    assertEquals(1L, coupons.getLongExtra("id", 0));

    root.findViewById(R.id.canyin_iv).performClick();
    Intent nearby = started(a, GrowFenleiListActivity_4.class);
    assertEquals("gtag_canyin", nearby.getStringExtra("gtag"));
    // The nearby link passes the activity's own coordinates and address. The coordinates are
    // compared with a tight tolerance.
    assertEquals(31.2784, nearby.getDoubleExtra("lat", 0), 1e-9);
    assertEquals("浦东新区申迪北路99号", nearby.getStringExtra("address"));

    assertEquals(View.VISIBLE, root.findViewById(R.id.ll_comment).getVisibility());
    assertEquals("2条评价", text(root, R.id.commentNum_tv));
    root.findViewById(R.id.llPinglun).performClick();
    Intent comments = started(a, CommentListActivity.class);
    // The total passed to the comment list matches the count of 2 shown in the summary.
    assertEquals(2, comments.getIntExtra("total", 0));

    // Share: without WeChat on the device the share choice says so.
    root.findViewById(R.id.buttonShare).performClick();
    // The share dialog is held in the first fragment's weixinShareDialog field, and its content
    // view in the dialog's share_window field.
    Object dialog = field(a.getSupportFragmentManager().getFragments().get(0), "weixinShareDialog");
    View window = field(dialog, "share_window");
    window.findViewById(R.id.ll_share_to_moments).performClick();
    assertEquals("未安装微信", toast());

    Button baoming = (Button) root.findViewById(R.id.buttonBaoming);
    assertEquals("我要报名", baoming.getText().toString());
    baoming.performClick();
    Intent signUp = started(a, DingdanBaoming.class);
    // The sign-up screen receives an order bean whose own id and nested activity id both equal
    // this activity's id.
    DingdanBean bean = (DingdanBean) signUp.getSerializableExtra("dingdan");
    assertEquals(1L, bean.id);
    assertEquals(1L, bean.huodong.id);
  }

  @Test
  public void closedUnknownAndSignedOutCases() {
    // An ended activity offers a call instead of signing up.
    HuodongDetailActivity ended = open(22);
    Button baoming = (Button) ended.findViewById(R.id.buttonBaoming);
    assertEquals("电话咨询", baoming.getText().toString());
    baoming.performClick();
    // Calling uses a dial intent, so it is read straight from the shadow instead of through
    // started's class check.
    Intent dial = shadowOf(ended).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());

    // Signed out: collecting and signing up ask to log in, and the box stays unticked.
    HuodongDetailActivity a = open(2);
    CheckBox fav = (CheckBox) a.findViewById(R.id.checkboxXiangQu);
    fav.performClick();
    // performClick toggles the box, so finding it unchecked shows the screen reverted the toggle.
    assertFalse(fav.isChecked());
    started(a, LoginHomeActivity.class);
    a.findViewById(R.id.buttonBaoming).performClick();
    started(a, LoginHomeActivity.class);

    // No coupons: a tap only says so.
    HuodongDetailActivity noCoupon = open(10);
    noCoupon.findViewById(R.id.llCoupon).performClick();
    assertEquals("目前还没有相关优惠哦！", toast());
    // No screen is started; there is only the toast.
    assertNull(shadowOf(noCoupon).getNextStartedActivity());

    // An unknown activity shows the server's error and closes.
    Intent intent = new Intent(app(), HuodongDetailActivity.class);
    intent.putExtra("huodong_id", 999L);
    // open can't be used here because its wait for a title would never succeed.
    HuodongDetailActivity missing = start(HuodongDetailActivity.class, intent);
    // The message is searched for in the latest dialog's decor view.
    waitUntil(() -> ShadowDialog.getLatestDialog() != null
        && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "活动不存在") != null);
    // Waiting a little over a second lets the delayed close run before isFinishing is checked.
    idleFor(1100);
    assertTrue(missing.isFinishing());
  }
}
