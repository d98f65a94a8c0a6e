package com.vellavo.tw.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.grow.GrowHomeActivity;
import com.vellavo.tw.ui.main.FilterActivity;
import com.vellavo.tw.ui.main.GrowHomeFragment;
import com.vellavo.tw.ui.wantgo.WantgoListActivity;
import com.vellavo.tw.ui.zhuanti.ZhuantiDetailActivity;
import com.vellavo.tw.model.Zhuanti;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.webkit.WebView;
import org.json.JSONObject;
import com.vellavo.tw.base.Event;
import de.greenrobot.event.EventBus;
import com.vellavo.tw.ui.main.FilterFragment;
import com.vellavo.tw.ui.main.IndexFragment;
import com.vellavo.tw.ui.other.CityPickerDialog;
import com.vellavo.tw.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import renneren.com.o2o.city.BkRegionItem;
import standin.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

  @Before
  public void clearFilter() {
    FragmentBase.filter_age = -1;
    FragmentBase.filter_city = 0;
    FragmentBase.filter_gender = "A";
  }

  static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity a, Class<T> cls) {
    for (Fragment f : a.getSupportFragmentManager().getFragments()) {
      if (cls.isInstance(f)) {
        return cls.cast(f);
      }
    }
    return null;
  }

  static int rows(ListView list) {
    return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
  }

  @Test
  public void feedShowsBannersAndRowsThatOpenTheirScreens() throws Exception {
    MainActivity main = start(MainActivity.class);
    IndexFragment index = fragment(main, IndexFragment.class);
    final ListView list = index.getView().findViewById(R.id.listView);
    final ViewPager banners = index.getView().findViewById(R.id.viewpager_banner);
    final TextView filter = index.getView().findViewById(R.id.tv_filter);
    waitUntil(() -> rows(list) == 12 && banners.getAdapter() != null && filter.getText().length() > 0);
    assertEquals(3, banners.getAdapter().getCount());
    assertEquals("全国 ", filter.getText().toString());

    list.performItemClick(null, 1, 0);
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(HuodongDetailActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(1L, next.getLongExtra("huodong_id", 0));
  }

  /** The views of the given type under root, in layout order. */
  static <T extends View> List<T> views(View root, Class<T> cls, List<T> into) {
    if (cls.isInstance(root)) {
      into.add(cls.cast(root));
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        views(((ViewGroup) root).getChildAt(i), cls, into);
      }
    }
    return into;
  }

  static View withText(View root, String text) {
    for (TextView t : views(root, TextView.class, new ArrayList<TextView>())) {
      if (text.equals(t.getText().toString())) {
        return t;
      }
    }
    return null;
  }

  /** Turns the age picker's wheels as a finger would, then confirms. */
  static void pickAge(int year, int month) {
    View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    List<NumberPicker> wheels = views(picker, NumberPicker.class, new ArrayList<NumberPicker>());
    NumberPicker years = wheels.get(0);
    int old = years.getValue();
    years.setValue(year);
    shadowOf(years).getOnValueChangeListener().onValueChange(years, old, year);
    wheels.get(1).setValue(month);
    withText(picker, "确定").performClick();
  }

  @Test
  public void filterSavesGenderAgeAndACityFromTheRegionPicker() {
    signIn();
    waitUntil(() -> !app().serverConst.getCities().isEmpty());
    FilterActivity screen = start(FilterActivity.class);
    View root = fragment(screen, FilterFragment.class).getView();
    TextView age = root.findViewById(R.id.tv_age);
    TextView city = root.findViewById(R.id.tv_city);

    root.findViewById(R.id.iv_gen_center).performClick();
    assertTrue(root.findViewById(R.id.iv_gen_male).isSelected());
    assertFalse(root.findViewById(R.id.iv_gen_all).isSelected());

    root.findViewById(R.id.rl_age).performClick();
    pickAge(3, 5);
    assertEquals("2岁5个月", age.getText().toString());

    // the city popup lists the server's cities, then "更多城市" opens the region picker
    root.findViewById(R.id.rl_city).performClick();
    PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
    ListView cities = popup.getContentView().findViewById(R.id.city_listView);
    assertEquals(6, cities.getCount());
    cities.performItemClick(null, 5, 0);
    ShadowLooper.idleMainLooper();
    CityPickerDialog picker = fragment(screen, CityPickerDialog.class);
    ListView provinces = picker.getView().findViewById(R.id.listViewProvince);
    ListView regionCities = picker.getView().findViewById(R.id.listViewCity);
    assertEquals(4, provinces.getCount());
    provinces.performItemClick(null, 3, 0);
    assertEquals("杭州市", ((BkRegionItem) regionCities.getAdapter().getItem(0)).region_name);
    regionCities.performItemClick(null, 0, 0);
    ShadowLooper.idleMainLooper();
    assertEquals("杭州市", city.getText().toString());
    assertFalse(popup.isShowing());

    root.findViewById(R.id.iv_ok).performClick();
    waitUntil(screen::isFinishing);
    JsonObject saved = server.store.byId("users", 1).getAsJsonObject("filter");
    assertEquals(5, Store.I(saved, "city_id"));
    assertEquals("M", Store.S(saved, "gender"));
    assertEquals(29, Store.I(saved, "month_age"));
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void growHomeShowsTheKidsScoresAndActivities() throws Exception {
    signIn();
    GrowHomeActivity screen = start(GrowHomeActivity.class);
    View root = fragment(screen, GrowHomeFragment.class).getView();
    final ListView list = root.findViewById(R.id.listView);
    waitUntil(() -> rows(list) > 0);
    // seed: kid 1 went to 2 places, wants to go to 2, and has 12 for tineng
    assertEquals("2", text(list, R.id.tv_quguo_score));
    assertEquals("2", text(list, R.id.tv_wanggo_score));
    assertEquals("12分", text(list, R.id.tv_tineng_score));

    View firstRow = list.getAdapter().getView(1, null, list);
    list.performItemClick(firstRow, 1, 0);
    Intent detail = shadowOf(screen).getNextStartedActivity();
    assertEquals(HuodongDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals(Store.S(server.store.byId("huodongs", detail.getLongExtra("huodong_id", 0)), "title"),
        text(firstRow, R.id.tvTitle));

    list.findViewById(R.id.xiangquContainer).performClick();
    assertEquals(WantgoListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

    // the footer goes to the main screen's activities page
    list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void topicPageShowsItsUrlAndLogsAWeixinShare() throws Exception {
    signIn();
    // the topic as the server sends it: its paths made absolute
    String host = "http://127.0.0.1:" + server.port;
    Zhuanti zhuanti = Zhuanti.fromJo(new JSONObject(server.store.byId("zhuantis", 1).toString().replace("\"/", "\"" + host + "/")));
    String url = host + "/home.php/Zhuanti/detail?id=1";
    Intent intent = new Intent(app(), ZhuantiDetailActivity.class).putExtra("zhuanti", zhuanti);
    ZhuantiDetailActivity screen = start(ZhuantiDetailActivity.class, intent);
    View root = fragment(screen, ZhuantiDetailActivity.ZhuantiDetailFragment.class).getView();
    WebView web = root.findViewById(R.id.webView);
    assertEquals(url, shadowOf(web).getLastLoadedUrl());

    PackageInfo weixin = new PackageInfo();
    weixin.packageName = "com.tencent.mm";
    weixin.signatures = new Signature[] {new Signature(new byte[] {1})};
    shadowOf(app().getPackageManager()).installPackage(weixin);
    root.findViewById(R.id.buttonShare).performClick();
    PopupWindow share = shadowOf(app()).getLatestPopupWindow();
    assertTrue(share.isShowing());
    share.getContentView().findViewById(R.id.ll_share_to_friend).performClick();
    waitUntil(() -> !server.store.where("logs", "type", "share").isEmpty());
    JsonObject log = server.store.where("logs", "type", "share").get(0);
    assertEquals("zhuanti", Store.S(log, "target_type"));
    assertEquals(1, Store.L(log, "target_id"));
    assertEquals(1, Store.L(log, "user_id"));
    assertFalse(share.isShowing());
  }
}
