/*
 * Tests the fun tab and the screens it opens against the test server's store. The helpers
 * hostFunTab, day, cell, pickDay and activitiesOn are also used by CalendarTest: day gives local
 * midnights, cell finds a picker's day view, pickDay completes a round trip through the calendar,
 * and activitiesOn counts from the store what a day list should show. The tests drive clicks,
 * EventBus posts and fragment calls such as onLoad and onRefresh, then poll with waitUntil until
 * row counts match the store. Several asserted sizes (20, 25, 5) therefore depend on the seed
 * data.
 */
package com.vellavo.tw.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.calendarselector.lib.SelectCalendarActivity;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.ui.huodong.FunFragment;
import com.vellavo.tw.ui.huodong.FunFreeActivity;
import com.vellavo.tw.ui.huodong.FunFreeFragment;
import com.vellavo.tw.ui.huodong.FunHomeActivity;
import com.vellavo.tw.ui.huodong.FunHomeDateActivity;
import com.vellavo.tw.ui.huodong.FunHomeFragment;
import com.vellavo.tw.ui.huodong.FunSaleFragment;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.search.SearchFunActivity;
import com.vellavo.tw.ui.search.SearchQinziActivity;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The fun tab, the activities list, one day's activities, the free and sale lists. */
public class FunTest extends AppTestCase {

  /** The fun tab as a user reaches it: the main screen, then its 去哪玩 tab. */
  public static MainActivity hostFunTab() {
    // The tab click posts work that idle then runs, so the fun page and its fragments exist before
    // callers look for them.
    MainActivity main = start(MainActivity.class);
    main.findViewById(R.id.tab_worthgo).performClick();
    idle();
    return main;
  }

  /** Local midnight, days from today. */
  static long day(int fromToday) {
    // Uses the JVM's default time zone, which noonHere sets so that it is about noon there; the
    // times below are relative to that zone.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    // Days are added only after the time is cleared, so the result stays at midnight even when the
    // span crosses a daylight-saving change.
    c.add(Calendar.DATE, fromToday);
    return c.getTimeInMillis();
  }

  /** The day cell of a date in a calendar picker, from the month views its adapter makes. */
  static CalendarCellView cell(CalendarPickerView picker, long date) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(date);
    // Each month view is built fresh from the adapter, with no view to reuse, so cells exist even
    // for months scrolled out of sight; the cell returned belongs to that fresh view.
    for (int m = 0; m < picker.getAdapter().getCount(); m++) {
      ViewGroup month = (ViewGroup) picker.getAdapter().getView(m, null, picker);
      // A month's first child must read the year, 年, the month without padding, then 月; months
      // whose title does not match are skipped.
      if (!((TextView) month.getChildAt(0)).getText().toString()
          .equals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月")) {
        continue;
      }
      // Week rows start at child 2, after the title and the row that follows it.
      for (int r = 2; r < month.getChildCount(); r++) {
        ViewGroup week = (ViewGroup) month.getChildAt(r);
        for (int i = 0; i < week.getChildCount(); i++) {
          CalendarCellView cell = (CalendarCellView) week.getChildAt(i);
          if (cell.getText().toString().equals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)))) {
            return cell;
          }
        }
      }
    }
    // Returns null when no month carries the date's title or no cell in it shows the date's day
    // number.
    return null;
  }

  /** Picks a day in the calendar a screen opened for a result, and hands the result back. */
  static void pickDay(Activity opener, long date) throws Exception {
    // The request is only peeked at, so next can still take the same intent; the copy kept here is
    // used to return the result as the answer to that request.
    Intent request = shadowOf(opener).peekNextStartedActivity();
    SelectCalendarActivity picker = (SelectCalendarActivity) next(opener);
    cell((CalendarPickerView) picker.findViewById(R.id.lv_calendar), date).performClick();
    assertTrue(picker.isFinishing());
    // receiveResult gives the picker's result code and intent to the opener as the answer to that
    // request; idle then runs whatever the opener posts in reply.
    shadowOf(opener).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    idle();
  }

  /** Type-0 activities that take place on a day, as the seed has them. */
  static int activitiesOn(long day) {
    int n = 0;
    for (JsonObject h : server.store.list("huodongs")) {
      if (Store.I(h, "type") != 0) {
        continue;
      }
      List<JsonObject> days = server.store.where("days", "huodong_id", Store.L(h, "id"));
      // An activity with no rows in days counts when its span overlaps the day: it begins before
      // the next midnight and ends at or after this one, so an end exactly at this midnight still
      // counts.
      boolean on = days.isEmpty() && Store.L(h, "begin_time") < day + 86400000L && Store.L(h, "end_time") >= day;
      // When rows exist, any row timed within the 24 hours from this midnight makes it count, and
      // the activity's begin and end are not used; on starts false because days is not empty.
      for (JsonObject d : days) {
        on |= Store.L(d, "time") >= day && Store.L(d, "time") < day + 86400000L;
      }
      n += on ? 1 : 0;
    }
    return n;
  }

  @Test
  public void funTabSwitchesPagesOpensSearchAndCalendar() throws Exception {
    FragmentActivity a = hostFunTab();
    // Ids are looked up under FunHomeFragment's own view, so they resolve inside that fragment.
    View root = find(a, FunHomeFragment.class).getView();
    ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager_fun);
    assertEquals(View.VISIBLE, root.findViewById(R.id.sg).getVisibility());
    assertEquals(View.GONE, root.findViewById(R.id.tv_title).getVisibility());

    root.findViewById(R.id.qingzi).performClick();
    // qingzi moves the pager to page 1 and hides vRight; huodong, below, goes back to page 0 and
    // shows it again.
    assertEquals(1, pager.getCurrentItem());
    assertEquals(View.GONE, root.findViewById(R.id.vRight).getVisibility());
    root.findViewById(R.id.search_iv).performClick();
    // started takes the intent off the record, so each search click is checked against its own
    // start.
    started(a, SearchQinziActivity.class);

    root.findViewById(R.id.huodong).performClick();
    assertEquals(0, pager.getCurrentItem());
    assertEquals(View.VISIBLE, root.findViewById(R.id.vRight).getVisibility());
    root.findViewById(R.id.search_iv).performClick();
    started(a, SearchFunActivity.class);

    root.findViewById(R.id.rl_rili).performClick();
    Intent calendar = started(a, SelectCalendarActivity.class);
    long span = calendar.getLongExtra("end", 0) - calendar.getLongExtra("begin", 0);
    // The calendar is asked for a span of exactly 180 days from begin to end.
    assertEquals(180L * 86400000L, span);

    // The single-page screen: titled 活动, no switch, and its left button goes back.
    FunHomeActivity single = start(FunHomeActivity.class);
    View sroot = find(single, FunHomeFragment.class).getView();
    assertEquals("活动", text(sroot, R.id.tv_title));
    assertEquals(View.GONE, sroot.findViewById(R.id.sg).getVisibility());
    assertEquals(1, ((ViewPager) sroot.findViewById(R.id.viewpager_fun)).getAdapter().getCount());
    sroot.findViewById(R.id.search_iv).performClick();
    assertTrue(single.isFinishing());
  }

  @Test
  public void activitiesListPagesSortsByDistanceAndShowsTheEmptyPage() {
    FragmentActivity a = hostFunTab();
    FunFragment fun = find(a, FunFragment.class);
    final ListView lv = list(fun);
    // The first page fills 20 rows; onLoad adds the next page to reach 25, and onRefresh goes back
    // to the first 20.
    waitUntil(() -> rows(lv) == 20);
    View row = lv.getAdapter().getView(0, null, lv);
    assertFalse(text(row, R.id.textViewName).isEmpty());

    fun.onLoad();
    waitUntil(() -> rows(lv) == 25);

    // Pull to refresh with no day chosen lists everything again.
    fun.onRefresh();
    waitUntil(() -> rows(lv) == 20);

    // 距离: nearest first, with the distance from the location fix in each row.
    fun.getView().findViewById(R.id.tv_filter_juli).performClick();
    assertTrue(fun.getView().findViewById(R.id.tv_filter_juli).isSelected());
    waitUntil(() -> rows(lv) == 20);
    // Reads the fragment's private huodongs list, the data behind the rows, to check their order.
    List<Huodong> shown = field(fun, "huodongs");
    double last = 0;
    for (Huodong h : shown) {
      // Each activity's distance from 31.2304, 121.4737 must be at least the previous one's; the
      // check starts from 0.
      double km = Store.km(31.2304, 121.4737, h.lat, h.lng);
      assertTrue(km >= last);
      last = km;
    }
    // The address line must end in a digit followed by m or km.
    assertTrue(text(lv.getAdapter().getView(0, null, lv), R.id.textViewAddress).matches(".*\\d(m|km)$"));

    // A day with no activities shows the empty page.
    EventBus.getDefault().post(new Event.DateChangedEvent(day(400)));
    waitUntil(() -> fun.getView().findViewById(R.id.ll_none_data).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, fun.getView().findViewById(R.id.swipe_container).getVisibility());
  }

  @Test
  public void oneDayListsThatDaysActivities() throws Exception {
    FragmentActivity a = hostFunTab();
    find(a, FunHomeFragment.class).getView().findViewById(R.id.rl_rili).performClick();
    // Picking day 3 both stores it in FunHomeFragment.oldLong and starts the day screen, which
    // next then builds.
    pickDay(a, day(3));
    assertEquals(day(3), FunHomeFragment.oldLong);

    FunHomeDateActivity dayScreen = (FunHomeDateActivity) next(a);
    View root = dayScreen.findViewById(R.id.viewpager_fun).getRootView();
    assertEquals(new java.text.SimpleDateFormat("MM/dd").format(day(3)), text(root, R.id.tvFun));
    FunFragment fun = find(dayScreen, FunFragment.class);
    final ListView lv = list(fun);
    int expected = activitiesOn(day(3));
    // The count must be above 0 and below the 25 rows the unfiltered list reaches, so matching it
    // shows that the day filter took effect.
    assertTrue(expected > 0 && expected < 25);
    waitUntil(() -> rows(lv) == expected);

    // Another day from the screen's own calendar.
    dayScreen.findViewById(R.id.vRight).performClick();
    pickDay(dayScreen, day(10));
    assertEquals(new java.text.SimpleDateFormat("MM/dd").format(day(10)), text(root, R.id.tvFun));
    // activitiesOn is counted again on every poll.
    waitUntil(() -> rows(lv) == activitiesOn(day(10)));

    // A row opens the detail, named as coming from the day list.
    lv.performItemClick(null, 0, 0);
    Intent detail = started(dayScreen, HuodongDetailActivity.class);
    assertEquals("day_huodonglist", detail.getStringExtra("from"));

    dayScreen.findViewById(R.id.vLeft).performClick();
    assertTrue(dayScreen.isFinishing());
    // Closing the day screen puts oldLong back to 0.
    assertEquals(0, FunHomeFragment.oldLong);
  }

  @Test
  public void freeAndSaleListsOpenFromTheFunEvents() throws Exception {
    MainActivity a = hostFunTab();
    // As the play home's 免费 and 特卖 buttons do, from another tab.
    a.findViewById(R.id.tab_index).performClick();
    EventBus.getDefault().post(Event.CheckChangedEvent.fun);
    assertEquals(1, a.viewpager.getCurrentItem());
    // FunChangedEvent(1) makes the main screen start the free list; FunChangedEvent(2), below,
    // starts the sale list in the same activity class.
    EventBus.getDefault().post(new Event.FunChangedEvent(1));
    FunFreeActivity free = (FunFreeActivity) next(a);
    FunFreeFragment ff = find(free, FunFreeFragment.class);
    int open = 0;
    // The expected rows are coupon templates whose end_time has not yet passed at this moment.
    for (JsonObject t : server.store.list("coupon_tpls")) {
      open += Store.L(t, "end_time") >= System.currentTimeMillis() ? 1 : 0;
    }
    final int expected = open;
    waitUntil(() -> rows(list(ff)) == expected);

    // The free list's calendar opens it again for one day.
    free.findViewById(R.id.vRight).performClick();
    pickDay(free, day(1));
    FunFreeActivity freeDay = (FunFreeActivity) next(free);
    // The one-day free list's title is M/d without padding, unlike the day screen's MM/dd.
    assertEquals(new java.text.SimpleDateFormat("M/d").format(day(1)),
        text(find(freeDay, FunFreeFragment.class).getView(), R.id.fuwulisttitle_tv));

    EventBus.getDefault().post(new Event.FunChangedEvent(2));
    FunFreeActivity saleScreen = (FunFreeActivity) next(a);
    FunSaleFragment sale = find(saleScreen, FunSaleFragment.class);
    assertNotNull(sale);
    // The sale list must show 5 rows, and the store must mark each of them with tejia 1.
    waitUntil(() -> rows(list(sale)) == 5);
    List<Huodong> shown = field(sale, "huodongs");
    for (Huodong h : shown) {
      assertEquals(1, Store.I(server.store.byId("huodongs", h.id), "tejia"));
    }
  }
}
