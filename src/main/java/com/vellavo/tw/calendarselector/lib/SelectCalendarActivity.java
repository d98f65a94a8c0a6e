/*
 * Shows a day picker and hands the picked day back to the launching activity. The show overloads
 * pack the range, the allowed days, a preselected day and an optional cell value into the Intent.
 * onCreate reads them back and moves begin to midnight. It installs a filter backed by
 * isCanSelected, then initializes the picker. The first day the user picks goes through select,
 * which returns it as "order_day" and closes the screen.
 */
package com.vellavo.tw.calendarselector.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.squareup.timessquare.CalendarPickerView;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;

import java.util.Calendar;

import myutil.util.BkDateUtil;

/**
 * 日历选择_活动
 */
public class SelectCalendarActivity extends ActivityBase {

    /**
     * cell is passed to setCell only when nonzero. begin and end are epoch milliseconds bounding
     * the picker. selected is a preselected day, with 0 meaning none. canSelected, when null,
     * allows the whole range.
     */
    int cell;
    long begin, end, selected;
    long[] canSelected;

    /**
     * Launches the picker for a result (request code 1357, as its callers use). A null canSelected
     * lets any day from begin to end be picked; otherwise only the days listed in the array can be
     * picked.
     */
    public static void show(Activity mContext, long begin, long end, long[] canSelected, long selected) {
        Intent intent = new Intent(mContext, SelectCalendarActivity.class);
        intent.putExtra("begin", begin);
        intent.putExtra("end", end);
        intent.putExtra("canSelected", canSelected);
        intent.putExtra("selected", selected);
        mContext.startActivityForResult(intent, 1357);
    }

    /**
     * Same as the other overload but also passes cell. Without it, onCreate reads the default 0
     * and skips setCell.
     */
    public static void show(Activity mContext, long begin, long end, long[] canSelected, long selected, int cell) {
        Intent intent = new Intent(mContext, SelectCalendarActivity.class);
        intent.putExtra("begin", begin);
        intent.putExtra("end", end);
        intent.putExtra("canSelected", canSelected);
        intent.putExtra("selected", selected);
        intent.putExtra("cell", cell);
        mContext.startActivityForResult(intent, 1357);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_calendar_selector);

        begin = getIntent().getLongExtra("begin", 0);

        // Moves begin back to 00:00:00.000 local time on its own day, so the first day is whole.
        // For example, 14:30 on a day becomes 00:00:00.000 on that same day.
        Calendar mBeginDateCal = Calendar.getInstance();
        mBeginDateCal.setTimeInMillis(begin);
        mBeginDateCal.set(mBeginDateCal.get(Calendar.YEAR), mBeginDateCal.get(Calendar.MONTH), mBeginDateCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mBeginDateCal.set(Calendar.MILLISECOND, 0);
        begin = mBeginDateCal.getTimeInMillis();

        // A missing extra reads as 0 for the longs and the int, and as null for the array.
        end = getIntent().getLongExtra("end", 0);
        canSelected = getIntent().getLongArrayExtra("canSelected");
        selected = getIntent().getLongExtra("selected", 0);
        cell = getIntent().getIntExtra("cell", 0);

        CalendarPickerView lv_calendar = findViewById(R.id.lv_calendar);
        lv_calendar.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
            @Override
            public boolean isDateSelectable(long date) {
                // Runs for each day the picker asks about. Days returning false cannot be picked.
                if (isCanSelected(date))
                    return true;
                return false;
            }
        });

        if (cell != 0) {
            lv_calendar.setCell(cell);
        }

        lv_calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long date) {
                select(date);
            }

            @Override
            public void onDateUnselected(long date) {
            }
        });
        // 0 is treated as "no preselection", so midnight at the epoch itself can never be
        // preselected.
        if (selected != 0) {
            lv_calendar.init(begin, end).withSelectedDate(selected);
        } else
            lv_calendar.init(begin, end);
    }

    private void select(long date) {
        // Reuses the launching Intent as the result, so the caller receives the original extras
        // plus order_day.
        Intent data = getIntent();
        data.putExtra("order_day", date);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * The parameters shadow the fields of the same names. It wraps the millisecond values in
     * Calendars because CalendarPickerView.betweenDates compares Calendars.
     */
    private boolean betweenDates(long selected, long begin, long end) {
        Calendar mBeginDateCal = Calendar.getInstance();
        Calendar mEndDateCal = Calendar.getInstance();
        Calendar mSelectedCal = Calendar.getInstance();

        mSelectedCal.setTimeInMillis(selected);
        mBeginDateCal.setTimeInMillis(begin);
        mEndDateCal.setTimeInMillis(end);
        return CalendarPickerView.betweenDates(mSelectedCal, mBeginDateCal, mEndDateCal);
    }

    /**
     * With no list, it uses a range test against the midnight-adjusted begin and end. With a list,
     * a day passes if BkDateUtil.isOneDay matches it with any entry. An empty array makes no day
     * selectable.
     */
    private boolean isCanSelected(long date) {
        if (canSelected == null) {
            if (betweenDates(date, begin, end))
                return true;
        } else {
            for (long d : canSelected) {
                if (BkDateUtil.isOneDay(date, d))
                    return true;
            }
        }
        return false;
    }


}
