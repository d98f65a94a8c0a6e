package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;

/** Header column for a single day in the calendar. */
public class CalendarHeaderView extends CalendarCellView {
  /**
   * A header cell shows no day, so it is built with a null cell descriptor.
   */
  public CalendarHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The cast picks the init overload that takes a CellDesc.
    init((MonthCellDescriptor.CellDesc) null);
  }
}
