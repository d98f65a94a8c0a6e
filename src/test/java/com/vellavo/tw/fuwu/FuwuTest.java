package com.vellavo.tw.fuwu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.model.Gtag;
import com.vellavo.tw.activities.FunTest;
import com.vellavo.tw.search.SearchTest;
import com.vellavo.tw.ui.comment.CommentListActivity;
import com.vellavo.tw.ui.comment.CreateCommentActivity;
import com.vellavo.tw.ui.coupon.CouponCenterActivity;
import com.vellavo.tw.ui.fuwu.AddFuwu1Activity;
import com.vellavo.tw.ui.fuwu.AddFuwu2Activity;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.ui.fuwu.FuwuListActivity;
import com.vellavo.tw.ui.fuwu.FuwuListFragment;
import com.vellavo.tw.ui.fuwu.SearchFuwuActivity;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_3;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_4;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.map.MapPickerActivity;
import com.vellavo.tw.ui.map.MapUserActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Services: place lists, detail, adding a place, the place search and the family tag
 * groups, against the stand-in server.
 */
public class FuwuTest extends AppTestCase {

  /**
   * The list screen keeps its list inside the fragment that screen() returns, and screen() takes a
   * FragmentActivity, hence the cast.
   */
  static ListView placeList(Activity a) {
    return list(screen((android.support.v4.app.FragmentActivity) a));
  }

  /**
   * The filter menu and the share menu both show as popup windows. The helper asserts that the
   * latest one is still showing before it returns the popup's content, so a closed popup fails
   * here rather than in a later findViewById.
   */
  static View popupView() {
    PopupWindow p = shadowOf(app()).getLatestPopupWindow();
    assertTrue(p.isShowing());
    return p.getContentView();
  }

  @Test
  public void placeListByTagSorted() throws Exception {
    Activity o = opener();
    FuwuListActivity.show(o, "gtag_zhishi", null, 0, 0, "黄浦区人民大道100号");
    Activity a = next(o);
    ListView l = placeList(a);
    assertEquals("黄浦区人民大道100号", text(a, R.id.textViewAddress));
    // Three places carry the gtag_zhishi tag, and 城市自然博物馆 leads in the first order.
    waitUntil(() -> rows(l) == 3);
    assertEquals("城市自然博物馆", text(row(l, 0), R.id.textViewName));

    // The navbar's right icon opens the filter popup. Its chengzhang option re-sorts the list to
    // 未来科技馆, 城市自然博物馆, 浦东少儿图书馆, so the first row changing is the sign that the new order has
    // arrived.
    a.findViewById(R.id.navbarRightImageView).performClick();
    popupView().findViewById(R.id.fitler_chengzhang_tv).performClick();
    waitUntil(() -> text(row(l, 0), R.id.textViewName).equals("未来科技馆"));
    assertEquals("城市自然博物馆", text(row(l, 1), R.id.textViewName));
    assertEquals("浦东少儿图书馆", text(row(l, 2), R.id.textViewName));

    tapRow(l, 2);
    // The third row after sorting is 浦东少儿图书馆, whose detail opens with fuwu_id 10.
    assertEquals(10L, started(a, FuwuDetailActivity.class).getLongExtra("fuwu_id", 0));

    // a refresh that finds nothing leaves no places behind
    List<JsonObject> fuwus = server.store.list("fuwus");
    List<JsonObject> all = new ArrayList<>(fuwus);
    fuwus.removeIf(f -> f.get("name").getAsString().matches("未来科技馆|城市自然博物馆|浦东少儿图书馆"));
    ((FuwuListFragment) screen((android.support.v4.app.FragmentActivity) a)).onRefresh();
    // The finally block puts every place back even when the wait times out.
    try {
      waitUntil(() -> rows(l) == 0);
    } finally {
      fuwus.clear();
      fuwus.addAll(all);
    }
  }

  @Test
  public void visitedBoxNeedsSignInThenMarksTheKid() throws Exception {
    Activity o = opener();
    FuwuListActivity.show(o, null, "gv_shejiao", 0, 0);
    Activity a = next(o);
    ListView l = placeList(a);
    waitUntil(() -> rows(l) > 0);
    String name = text(row(l, 0), R.id.textViewName);
    // The place's id is looked up by its name, so the final count can find the wantgo record by
    // fuwu_id.
    long id = server.store.where("fuwus", "name", name).get(0).get("id").getAsLong();
    View row = row(l, 0);
    // As a guest, the tap only opens the login screen.
    row.findViewById(R.id.checkboxQuguo).performClick();
    started(a, LoginHomeActivity.class);
    // Asking the adapter for the row again, with the old row as convertView, rebinds it from the
    // adapter's data. This shows that the click's local toggle did not stick.
    row = l.getAdapter().getView(l.getHeaderViewsCount(), row, l);
    assertFalse(((CheckBox) row.findViewById(R.id.checkboxQuguo)).isChecked());

    signIn();
    row.findViewById(R.id.checkboxQuguo).performClick();
    waitUntil(() -> "已标记去过".equals(toast()));
    // Once signed in, the same box stores exactly one "quguo" record for kid 1 at this place.
    assertEquals(1, server.store.where("wantgos", "fuwu_id", id).stream()
        .filter(w -> w.get("type").getAsString().equals("quguo") && w.get("kid_id").getAsLong() == 1).count());
  }

  @Test
  public void placeDetail() throws Exception {
    Activity o = opener();
    FuwuDetailActivity.show(o, 1);
    FuwuDetailActivity d = (FuwuDetailActivity) next(o);
    waitUntil(() -> text(d, R.id.textViewName).equals("星空室内乐园(徐汇店)"));
    // The address text continues past the street and a space, so only its start is checked.
    waitUntil(() -> text(d, R.id.textViewAddress).startsWith("徐汇区漕溪北路88号 "));
    assertEquals("021-60001111", text(d, R.id.textViewPhone));
    ViewGroup prices = (ViewGroup) d.findViewById(R.id.price_container);
    assertEquals(1, prices.getChildCount());
    assertEquals("¥88/大小票", ((TextView) prices.getChildAt(0).findViewById(R.id.pricenum_tv)).getText().toString());
    assertEquals(View.VISIBLE, d.findViewById(R.id.ll_comment).getVisibility());
    assertEquals("2条评价", text(d, R.id.commentNum_tv));
    assertEquals("1/3", text(d, R.id.count_tv));

    // The coupon entry passes the place id 1 to the coupon centre under "id".
    d.findViewById(R.id.llyouhui).performClick();
    assertEquals(1L, started(d, CouponCenterActivity.class).getLongExtra("id", 0));
    d.findViewById(R.id.llpinglun).performClick();
    started(d, CommentListActivity.class);
    d.findViewById(R.id.address_ll_in).performClick();
    started(d, MapUserActivity.class);
    // The share popup's friend option only toasts, because no WeChat app is installed under the
    // test.
    d.findViewById(R.id.buttonShare).performClick();
    popupView().findViewById(R.id.ll_share_to_friend).performClick();
    assertEquals("未安装微信", toast());

    // A guest's favourite tap asks for sign-in and stays unticked.
    CheckBox fav = (CheckBox) d.findViewById(R.id.checkboxXiangQu);
    fav.performClick();
    started(d, LoginHomeActivity.class);
    assertFalse(fav.isChecked());
  }

  @Test
  public void favouriteIsStoredForTheSignedInUser() throws Exception {
    signIn();
    Activity o = opener();
    FuwuDetailActivity.show(o, 4);
    FuwuDetailActivity d = (FuwuDetailActivity) next(o);
    waitUntil(() -> text(d, R.id.textViewName).equals("绿野郊野公园"));
    CheckBox fav = (CheckBox) d.findViewById(R.id.checkboxXiangQu);
    assertFalse(fav.isChecked());
    // No coupon for this place: a word instead of the coupon centre.
    d.findViewById(R.id.llyouhui).performClick();
    assertEquals("目前还没有相关优惠哦！", toast());

    fav.performClick();
    waitUntil(() -> "收藏成功".equals(toast()));
    assertTrue(fav.isChecked());
    // The favourite is stored as a "fuwu" collection of user 1 for place 4.
    assertTrue(server.store.isCollected(1, "fuwu", 4));
  }

  @Test
  public void addPlaceInTwoSteps() throws Exception {
    signIn();
    // As the coin screen's "new place" entry opens it.
    Activity o = opener();
    AddFuwu1Activity.show(o, "", true);
    Activity step1 = next(o);
    // An empty name stops step one with a toast. The padded name that follows is stored trimmed,
    // as checked at the end of the test.
    step1.findViewById(R.id.button_next).performClick();
    assertEquals("名字不能为空", toast());
    ((EditText) step1.findViewById(R.id.et_fuwu_name)).setText("  彩虹绘本馆 ");
    step1.findViewById(R.id.button_next).performClick();
    // Step one finishes itself as it opens step two.
    assertTrue(step1.isFinishing());
    Activity step2 = next(step1);
    assertTrue(step2 instanceof AddFuwu2Activity);

    // No type yet: nothing is sent.
    step2.findViewById(R.id.button_ok).performClick();
    assertEquals("还没有选择类型哦", toast());

    step2.findViewById(R.id.button_zhishi).performClick();
    // The map cell starts the picker for a result. receiveResult feeds back a latitude, longitude
    // and address as if the user had picked them, and step two then shows 已选定 and copies the
    // address into its field.
    step2.findViewById(R.id.cellMap).performClick();
    org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(step2).getNextStartedActivityForResult();
    assertEquals(MapPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
    shadowOf(step2).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
        .putExtra("lat", 31.2001).putExtra("lng", 121.4002).putExtra("address", "静安区愚园路1号"));
    assertEquals("已选定", text(step2, R.id.tv_map_address));
    assertEquals("静安区愚园路1号", text(step2, R.id.et_address));

    step2.findViewById(R.id.button_ok).performClick();
    waitUntil(() -> step2.isFinishing());
    // The store gives the new place id 14, and the comment screen that opens next targets the same
    // id.
    JsonObject added = server.store.byId("fuwus", 14);
    assertEquals("彩虹绘本馆", added.get("name").getAsString());
    assertEquals("静安区愚园路1号", added.get("address").getAsString());
    assertEquals(31.2001, added.get("lat").getAsDouble(), 1e-9);
    assertEquals(121.4002, added.get("lng").getAsDouble(), 1e-9);
    assertEquals(2, added.get("city_id").getAsInt());
    Intent comment = started(step2, CreateCommentActivity.class);
    assertEquals(14L, comment.getLongExtra("target_id", 0));

    // The new place is in its category's list.
    FuwuListActivity.show(o, "gtag_zhishi", null, 0, 0);
    ListView l = placeList(next(o));
    // The tag's list now has four places, with the new one last.
    waitUntil(() -> rows(l) == 4);
    assertEquals("彩虹绘本馆", text(row(l, 3), R.id.textViewName));
  }

  @Test
  public void stepTwoBackKeepsTheName() throws Exception {
    Activity o = opener();
    AddFuwu1Activity.show(o, "小熊乐园", true);
    Activity step1 = next(o);
    assertEquals("小熊乐园", text(step1, R.id.et_fuwu_name));
    step1.findViewById(R.id.button_next).performClick();
    Activity step2 = next(step1);
    step2.findViewById(R.id.navbarBack).performClick();
    assertTrue(step2.isFinishing());
    // Back from step two reopens step one, and the name it was given is still in the field.
    assertEquals("小熊乐园", text(next(step2), R.id.et_fuwu_name));
  }

  @Test
  public void placeSearchWithHotKeywords() throws Exception {
    Activity o = opener();
    SearchFuwuActivity.show(o);
    Activity s = next(o);
    ListView hot = (ListView) s.findViewById(R.id.listViewHot);
    // The hot keywords load asynchronously; eight arrive, with 游泳 first.
    waitUntil(() -> hot.getCount() == 8);
    assertEquals("游泳", hot.getAdapter().getItem(0));

    // Tapping a hot word runs a search for it. The store counts the keyword once, and the one
    // match is shown.
    tapRow(hot, 0);
    ListView found = (ListView) s.findViewById(R.id.listViewFuwu);
    waitUntil(() -> s.findViewById(R.id.fuwuContainer).getVisibility() == View.VISIBLE);
    assertEquals(1, found.getCount());
    assertEquals("小海豚亲子游泳馆", text(row(found, 0), R.id.textViewName));
    assertEquals(Integer.valueOf(1), server.store.keywordCounts.get("游泳"));

    ((SearchView) s.findViewById(R.id.searchView)).setQuery("星际乐园", true);
    waitUntil(() -> s.findViewById(R.id.emptyContainer).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, s.findViewById(R.id.fuwuContainer).getVisibility());
    ListView history = (ListView) s.findViewById(R.id.listViewHistory);
    assertEquals("星际乐园", history.getAdapter().getItem(0));
    assertEquals("游泳", history.getAdapter().getItem(1));
  }

  @Test
  public void familyTagGroups() throws Exception {
    MainActivity main = FunTest.hostFunTab();
    View tab = SearchTest.funTab(main, R.id.qingzi);
    ViewGroup youle = (ViewGroup) tab.findViewById(R.id.fl_tags_youle);
    int[] groups = { R.id.fl_tags_youle, R.id.fl_tags_zhishi, R.id.fl_tags_jingdian, R.id.fl_tags_xingqu,
        R.id.fl_tags_tongqu };
    // The five tag groups fill from separate loads, so the test waits until every one of them has
    // children.
    waitUntil(() -> {
      for (int g : groups)
        if (((ViewGroup) tab.findViewById(g)).getChildCount() == 0)
          return false;
      return true;
    });
    assertEquals(1, ((android.support.v4.view.ViewPager) tab.findViewById(R.id.viewpager_fun)).getCurrentItem());
    assertEquals("室内乐园", ((TextView) youle.getChildAt(0).findViewById(R.id.tv_tags)).getText().toString());
    assertEquals(2, youle.getChildCount());

    // The second youle tag opens GrowFenleiListActivity_3 with its Gtag under "htag". The tongqu
    // entry opens GrowFenleiListActivity_4 with the tag string under "gtag".
    youle.getChildAt(1).performClick();
    Gtag picked = (Gtag) started(main, GrowFenleiListActivity_3.class).getSerializableExtra("htag");
    assertEquals("早教中心", picked.gname);
    tab.findViewById(R.id.rl_tonqu).performClick();
    assertEquals("gtag_canyin", started(main, GrowFenleiListActivity_4.class).getStringExtra("gtag"));
  }
}
