package com.squareup.timessquare;

import java.util.List;

/**
 * Stand-in for the times-square calendar's MonthCellDescriptor as the app's fork has it (the served
 * release lacks the public class and CellDesc): one month of a CalendarPickerView, its title and its
 * weeks of day cells.
 */
public class MonthCellDescriptor {

  /** One day cell of a month grid. Days of the neighbouring months fill the first and last week. */
  public static class CellDesc {
    /** Midnight (local time) of the day. */
    final long date;
    final int value;
    final boolean isCurrentMonth;
    final boolean isSelectable;
    final boolean isToday;
    boolean isSelected;

    CellDesc(long date, int value, boolean isCurrentMonth, boolean isSelectable, boolean isToday) {
      this.date = date;
      this.value = value;
      this.isCurrentMonth = isCurrentMonth;
      this.isSelectable = isSelectable;
      this.isToday = isToday;
    }
  }

  final String label;
  final List<List<CellDesc>> weeks;

  MonthCellDescriptor(String label, List<List<CellDesc>> weeks) {
    this.label = label;
    this.weeks = weeks;
  }
}
