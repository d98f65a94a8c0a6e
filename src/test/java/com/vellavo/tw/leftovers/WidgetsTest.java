/*
 * Drives the date picker dialog and the pager inside a plain test activity, and reads back what
 * the dialog reports through its OK listener. Each dialog test builds the dialog with dayPicker,
 * calls showDialog with a Picked listener, moves wheels, then calls ok, which clicks OK and runs
 * the main looper so that values is set before it is read. The pager test gives the pager a
 * three-page adapter, makes it the activity's content, and finds the visible page by comparing
 * each child's left edge with the scroll offset.
 */
package com.vellavo.tw.leftovers;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.ui.test.TestTweenActivity;
import com.vellavo.tw.view.datepicker2.DateDayPickerDialogListener;
import com.vellavo.tw.view.datepicker2.DatePickerDialog;
import com.vellavo.tw.view.datepicker2.WheelView;
import com.vellavo.tw.view.mview.ViewPagerLoadSingle;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The year/month/day picker dialog and the single-load pager, opened on a bare screen. */
public class WidgetsTest extends AppTestCase {

  /**
   * Dialog theme that dayPicker passes to every DatePickerDialog it builds.
   */
  static final int THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;

  /** What the dialog's OK reported: the date, then the three wheel positions. */
  static class Picked implements DateDayPickerDialogListener {
    int[] values;

    @Override
    public void onClickDayOk(int yearInt, int monthInt, int dayInt, int year, int month, int day) {
      // values stays null until OK is handled, and its order follows the callback's arguments.
      values = new int[] {yearInt, monthInt, dayInt, year, month, day};
    }
  }

  static DatePickerDialog dayPicker(Activity host, boolean withNow) {
    DatePickerDialog dialog = new DatePickerDialog(host, THEME);
    // Passing true as the second argument makes the year wheel end with a 至今 entry, as the second
    // test relies on.
    dialog.setIsNowshow(true, withNow);
    return dialog;
  }

  static void ok(DatePickerDialog dialog) {
    dialog.findViewById(R.id.btnOk).performClick();
    // Runs posted main-thread work, so the dismissal and the listener call have happened before
    // the caller checks them.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void dayPickerOpensOnTodayAndReportsThePickedDay() {
    Activity host = start(TestTweenActivity.class);
    DatePickerDialog dialog = dayPicker(host, false);
    Picked picked = new Picked();
    // pos holds the positions the dialog opened on, and its first two entries are expected back as
    // the year and month positions.
    int[] pos = dialog.showDialog(picked);
    dialog.show();
    assertTrue(dialog.isShowing());

    Calendar today = Calendar.getInstance();
    WheelView years = dialog.getFirstWheelView();
    WheelView days = dialog.getThirdWheelView();
    assertEquals(today.get(Calendar.YEAR) + "年", years.getViewAdapter().getItemText(years.getCurrentItem()));
    assertEquals((today.get(Calendar.MONTH) + 1) + "月",
        dialog.getSecondWheelView().getViewAdapter().getItemText(dialog.getSecondWheelView().getCurrentItem()));
    assertEquals(today.get(Calendar.DAY_OF_MONTH) + "日", days.getViewAdapter().getItemText(days.getCurrentItem()));
    assertEquals(View.VISIBLE, days.getVisibility());

    // Position 0 is day 1, so OK reports day 1 of this month and a day position of 0.
    days.setCurrentItem(0);
    ok(dialog);
    assertFalse(dialog.isShowing());
    assertArrayEquals(new int[] {today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1, pos[0], pos[1], 0},
        picked.values);
  }

  @Test
  public void dayWheelHoldsTheDaysOfTheMonthShownAndNowReportsToday() {
    Activity host = start(TestTweenActivity.class);
    int thisYear = Calendar.getInstance().get(Calendar.YEAR);
    // The years run from 44 years back to this one; the positions of 2024 (leap) and 2023.
    int leap = 44 - (thisYear - 2024);
    // Each case is a year position, a month position and the expected day count: February 2024 has
    // 29 days, February 2023 has 28, April has 30 and December has 31. Two years after 2024, leap
    // is 44 - 2 = 42, which is 2024 on a wheel that starts 44 years back.
    int[][] cases = {{leap, 1, 29}, {leap - 1, 1, 28}, {leap, 3, 30}, {leap, 11, 31}};
    for (int[] c : cases) {
      DatePickerDialog dialog = dayPicker(host, false);
      Picked picked = new Picked();
      dialog.showDialog(picked, c[0], c[1], -1);
      WheelView days = dialog.getThirdWheelView();
      assertEquals(c[2], days.getViewAdapter().getItemsCount());
      days.setCurrentItem(c[2] - 1);
      ok(dialog);
      assertEquals(c[2], picked.values[2]);
      // Month positions count from 0 but reported months count from 1, so position 1 comes back as
      // 2.
      assertEquals(c[1] + 1, picked.values[1]);
    }

    // 至今 is the last year; it clears the month and day wheels and reports today.
    DatePickerDialog dialog = dayPicker(host, true);
    Picked picked = new Picked();
    // The month and day positions given here stop mattering once the year wheel moves to 至今,
    // because the dialog then drops both adapters.
    dialog.showDialog(picked, leap, 5, 9);
    WheelView years = dialog.getFirstWheelView();
    years.setCurrentItem(years.getViewAdapter().getItemsCount() - 1);
    assertEquals("至今", years.getViewAdapter().getItemText(years.getCurrentItem()));
    assertNull(dialog.getSecondWheelView().getViewAdapter());
    assertNull(dialog.getThirdWheelView().getViewAdapter());
    ok(dialog);
    Calendar today = Calendar.getInstance();
    // For 至今 the dialog reports today's date, the year wheel's own position, and -100 for both the
    // month and day positions.
    assertArrayEquals(new int[] {today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
        today.get(Calendar.DAY_OF_MONTH), years.getCurrentItem(), -100, -100}, picked.values);
  }

  @Test
  public void pagerShowsThePageSet() {
    Activity host = start(TestTweenActivity.class);
    ViewPagerLoadSingle pager = new ViewPagerLoadSingle(host);
    pager.setAdapter(new PagerAdapter() {
      @Override
      public int getCount() {
        return 3;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        page.setText("page " + position);
        container.addView(page);
        return page;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }
    });
    host.setContentView(pager);
    ShadowLooper.idleMainLooper();
    assertEquals("page 0", shown(pager));
    // false jumps straight to page 2 with no scroll animation, so one looper run leaves the pager
    // in place.
    pager.setCurrentItem(2, false);
    ShadowLooper.idleMainLooper();
    assertEquals("page 2", shown(pager));
  }

  /** Text of the page lying where the pager is scrolled to. */
  static String shown(ViewPagerLoadSingle pager) {
    // Layout positions show which page is on screen, so children of zero width are skipped, and
    // null comes back when no child lines up with scrollX.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View child = pager.getChildAt(i);
      if (child.getLeft() == pager.getScrollX() && child.getWidth() > 0) {
        return ((TextView) child).getText().toString();
      }
    }
    return null;
  }
}
