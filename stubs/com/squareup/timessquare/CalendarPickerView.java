package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the times-square calendar's CalendarPickerView as the app's fork has it (the served
 * release is Date-based and lacks these members): a list of the months from begin to end, each a
 * title, a weekday header and a grid of day cells. A day is selectable when its midnight lies in
 * [midnight of begin's day, end) and the DateSelectableFilter accepts it; tapping a selectable day selects it (single
 * selection) and tells the OnDateSelectedListener. Dates are epoch milliseconds, days given as their
 * local midnight.
 */
public class CalendarPickerView extends ListView {

  public interface DateSelectableFilter {
    boolean isDateSelectable(long date);
  }

  public interface OnDateSelectedListener {
    void onDateSelected(long date);

    void onDateUnselected(long date);
  }

  /** Returned by init for the optional settings that follow it. */
  public class FluentInitializer {
    /** Selects the day holding date (if it is in the calendar) and scrolls to its month. */
    public FluentInitializer withSelectedDate(long date) {
      long day = midnight(date);
      for (int m = 0; m < months.size(); m++) {
        for (List<MonthCellDescriptor.CellDesc> week : months.get(m).weeks) {
          for (MonthCellDescriptor.CellDesc cell : week) {
            if (cell.isCurrentMonth && cell.date == day) {
              setSelectedCell(cell);
              adapter.notifyDataSetChanged();
              setSelection(m);
              return this;
            }
          }
        }
      }
      return this;
    }
  }

  private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

  private final List<MonthCellDescriptor> months = new ArrayList<>();
  private final MonthAdapter adapter = new MonthAdapter();
  private DateSelectableFilter dateSelectableFilter;
  private OnDateSelectedListener onDateSelectedListener;
  private MonthCellDescriptor.CellDesc selectedCell;
  private int cellLayout;

  public CalendarPickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setDivider(null);
  }

  public void setDateSelectableFilter(DateSelectableFilter filter) {
    dateSelectableFilter = filter;
  }

  public void setOnDateSelectedListener(OnDateSelectedListener listener) {
    onDateSelectedListener = listener;
  }

  /**
   * Sets the layout resource each day cell is inflated from (its root a CalendarCellView); 0 keeps
   * the cells built in code.
   */
  public void setCell(int cellLayout) {
    this.cellLayout = cellLayout;
    adapter.notifyDataSetChanged();
  }

  /** Shows the months from begin's to the one holding the last moment before end. */
  public FluentInitializer init(long begin, long end) {
    Calendar minCal = Calendar.getInstance();
    minCal.setTimeInMillis(midnight(begin));
    Calendar maxCal = Calendar.getInstance();
    maxCal.setTimeInMillis(end);
    long today = midnight(System.currentTimeMillis());

    months.clear();
    selectedCell = null;
    Calendar month = Calendar.getInstance();
    month.setTimeInMillis(midnight(begin));
    month.set(Calendar.DAY_OF_MONTH, 1);
    Calendar last = Calendar.getInstance();
    last.setTimeInMillis(end - 1);
    int lastIndex = last.get(Calendar.YEAR) * 12 + last.get(Calendar.MONTH);
    while (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) <= lastIndex) {
      months.add(buildMonth(month, minCal, maxCal, today));
      month.add(Calendar.MONTH, 1);
    }
    setAdapter(adapter);
    return new FluentInitializer();
  }

  /** True when cal lies in [minCal, maxCal). */
  public static boolean betweenDates(Calendar cal, Calendar minCal, Calendar maxCal) {
    long t = cal.getTimeInMillis();
    return t >= minCal.getTimeInMillis() && t < maxCal.getTimeInMillis();
  }

  private MonthCellDescriptor buildMonth(Calendar firstOfMonth, Calendar minCal, Calendar maxCal, long today) {
    int monthOfYear = firstOfMonth.get(Calendar.MONTH);
    Calendar day = (Calendar) firstOfMonth.clone();
    int back = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
    day.add(Calendar.DAY_OF_MONTH, -back);

    List<List<MonthCellDescriptor.CellDesc>> weeks = new ArrayList<>();
    // A week belongs to the month while its first day is not past the month.
    while (weeks.isEmpty() || day.get(Calendar.MONTH) == monthOfYear) {
      List<MonthCellDescriptor.CellDesc> week = new ArrayList<>();
      for (int i = 0; i < 7; i++) {
        boolean inMonth = day.get(Calendar.MONTH) == monthOfYear;
        long date = day.getTimeInMillis();
        boolean selectable = inMonth && betweenDates(day, minCal, maxCal)
            && (dateSelectableFilter == null || dateSelectableFilter.isDateSelectable(date));
        week.add(new MonthCellDescriptor.CellDesc(date, day.get(Calendar.DAY_OF_MONTH), inMonth, selectable, date == today));
        day.add(Calendar.DAY_OF_MONTH, 1);
      }
      weeks.add(week);
    }
    String label = firstOfMonth.get(Calendar.YEAR) + "年" + (monthOfYear + 1) + "月";
    return new MonthCellDescriptor(label, weeks);
  }

  private void setSelectedCell(MonthCellDescriptor.CellDesc cell) {
    if (selectedCell != null) {
      selectedCell.isSelected = false;
    }
    cell.isSelected = true;
    selectedCell = cell;
  }

  private void onCellClicked(MonthCellDescriptor.CellDesc cell) {
    if (!cell.isSelectable) {
      return;
    }
    MonthCellDescriptor.CellDesc old = selectedCell;
    setSelectedCell(cell);
    adapter.notifyDataSetChanged();
    if (onDateSelectedListener != null) {
      if (old != null && old != cell) {
        onDateSelectedListener.onDateUnselected(old.date);
      }
      onDateSelectedListener.onDateSelected(cell.date);
    }
  }

  private static long midnight(long time) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

  private int dp(int value) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }

  private class MonthAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return months.size();
    }

    @Override
    public Object getItem(int position) {
      return months.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * This stub ignores convertView and builds a new month view with fresh cells on every call.
     * The library's adapter instead reuses the month view the list hands back and only rebinds it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      MonthCellDescriptor month = months.get(position);
      Context context = parent.getContext();
      LinearLayout monthView = new LinearLayout(context);
      monthView.setOrientation(LinearLayout.VERTICAL);
      monthView.setPadding(dp(8), 0, dp(8), dp(8));

      TextView title = new TextView(context);
      title.setText(month.label);
      title.setGravity(Gravity.CENTER);
      title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      title.setTextColor(0xFF333333);
      title.setPadding(0, dp(12), 0, dp(8));
      monthView.addView(title);

      LinearLayout header = newRow(context, dp(28));
      int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
      for (int i = 0; i < 7; i++) {
        CalendarHeaderView cell = new CalendarHeaderView(context, null);
        cell.setText(WEEKDAYS[(firstDayOfWeek - 1 + i) % 7]);
        header.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
      }
      monthView.addView(header);

      LayoutInflater inflater = LayoutInflater.from(context);
      for (List<MonthCellDescriptor.CellDesc> week : month.weeks) {
        LinearLayout row = newRow(context, dp(44));
        for (final MonthCellDescriptor.CellDesc desc : week) {
          CalendarCellView cell = cellLayout != 0
              ? (CalendarCellView) inflater.inflate(cellLayout, row, false)
              : new CalendarCellView(context, null);
          cell.init(desc);
          if (desc.isSelectable) {
            cell.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                onCellClicked(desc);
              }
            });
          }
          row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        monthView.addView(row);
      }
      return monthView;
    }

    private LinearLayout newRow(Context context, int height) {
      LinearLayout row = new LinearLayout(context);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
      return row;
    }
  }
}
