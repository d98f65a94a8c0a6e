/*
 * Tests two date pickers by driving them through intents and clicks. The first test opens
 * SelectCalendarActivity over 180 days from now, finds day cells with FunTest's cell and day
 * helpers, and checks which days are selected and enabled, the order_day result, and the intent
 * that show builds. The second opens CalendarSelectorActivity with a year#month#day string and
 * taps its grid by position, which is worked out from the weekday of the month's first day.
 */
package com.vellavo.tw.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.calendarselector.lib.CalendarSelectorActivity;
import com.vellavo.tw.calendarselector.lib.SelectCalendarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import static com.vellavo.tw.activities.FunTest.cell;
import static com.vellavo.tw.activities.FunTest.day;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The two date pickers. */
public class CalendarTest extends AppTestCase {

  static SelectCalendarActivity picker(long[] canSelected) {
    long now = System.currentTimeMillis();
    Intent i = new Intent(app(), SelectCalendarActivity.class);
    i.putExtra("begin", now);
    // 180L keeps the product in long: 180 * 86400000 is 15,552,000,000, which is past the int
    // limit of 2,147,483,647.
    i.putExtra("end", now + 180L * 86400000L);
    i.putExtra("canSelected", canSelected);
    i.putExtra("selected", now);
    return start(SelectCalendarActivity.class, i);
  }

  static CalendarCellView cellOf(SelectCalendarActivity a, long date) {
    return cell((CalendarPickerView) a.findViewById(R.id.lv_calendar), date);
  }

  @Test
  public void selectCalendarPicksDaysFromTodayWithinTheRange() {
    SelectCalendarActivity a = picker(null);
    assertTrue(cellOf(a, day(0)).isSelected());
    assertTrue(cellOf(a, day(179)).isEnabled());
    // Yesterday can have no cell at all, for example on the first of a month, because the range
    // begins now; so null passes as well.
    CalendarCellView yesterday = cellOf(a, day(-1));
    assertTrue(yesterday == null || !yesterday.isEnabled());
    assertFalse(cellOf(a, day(181)).isEnabled());
    // Today can be picked, whatever the milliseconds of the moment the picker opened.
    cellOf(a, day(0)).performClick();
    assertTrue(a.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    assertEquals(day(0), shadowOf(a).getResultIntent().getLongExtra("order_day", 0));

    // With a list of days, only those can be picked.
    SelectCalendarActivity only = picker(new long[] {day(5) + 3600000L, day(7)});
    assertTrue(cellOf(only, day(5)).isEnabled());
    assertFalse(cellOf(only, day(6)).isEnabled());
    cellOf(only, day(7)).performClick();
    assertEquals(day(7), shadowOf(only).getResultIntent().getLongExtra("order_day", 0));

    // show starts the picker for its result, the cell setting going as the int onCreate reads.
    SelectCalendarActivity.show(only, day(0), day(30), null, 0, 7);
    ShadowActivity.IntentForResult shown = shadowOf(only).getNextStartedActivityForResult();
    assertEquals(1357, shown.requestCode);
    assertEquals(7, shown.intent.getIntExtra("cell", 0));
  }

  @Test
  public void calendarSelectorShowsTheOrderedMonthAndReturnsThePickedDay() {
    Calendar ordered = Calendar.getInstance();
    ordered.setTimeInMillis(day(40));
    Intent i = new Intent(app(), CalendarSelectorActivity.class);
    i.putExtra("days_of_select", 180);
    // Calendar months count from 0, hence the + 1; the string has no zero padding.
    i.putExtra("order_day", ordered.get(Calendar.YEAR) + "#" + (ordered.get(Calendar.MONTH) + 1) + "#"
        + ordered.get(Calendar.DAY_OF_MONTH));
    CalendarSelectorActivity a = start(CalendarSelectorActivity.class, i);
    // The title, unlike order_day, pads the month to two digits.
    assertEquals(String.format("%d年%02d月", ordered.get(Calendar.YEAR), ordered.get(Calendar.MONTH) + 1),
        text(a.findViewById(R.id.tv_month).getRootView(), R.id.tv_month));

    GridView grid = (GridView) a.findViewById(R.id.gv_calendar);
    Calendar first = (Calendar) ordered.clone();
    first.set(Calendar.DAY_OF_MONTH, 1);
    // A day's grid position is the number of leading blanks (the weekday of the 1st minus Sunday,
    // 0 to 6) plus the day of the month minus 1. For example, a month that starts on a Tuesday has
    // 2 blanks, so its 10th is at position 11.
    int blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    grid.performItemClick(null, blanks + ordered.get(Calendar.DAY_OF_MONTH) - 1, 0);
    assertTrue(a.isFinishing());
    assertEquals(i.getStringExtra("order_day"), shadowOf(a).getResultIntent().getStringExtra("order_day"));

    // A day before today is not taken.
    i.removeExtra("order_day");
    CalendarSelectorActivity now = start(CalendarSelectorActivity.class, i);
    Calendar today = Calendar.getInstance();
    // On the 1st there is no earlier day in the month, so the check is skipped.
    if (today.get(Calendar.DAY_OF_MONTH) > 1) {
      Calendar m = (Calendar) today.clone();
      m.set(Calendar.DAY_OF_MONTH, 1);
      int b = m.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
      ((GridView) now.findViewById(R.id.gv_calendar)).performItemClick(null, b + today.get(Calendar.DAY_OF_MONTH) - 2, 0);
      assertFalse(now.isFinishing());
    }
  }
}
