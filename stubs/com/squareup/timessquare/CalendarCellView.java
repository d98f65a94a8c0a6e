package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the times-square calendar's CalendarCellView as the app's fork has it (the served
 * release has no init(CellDesc)): a text cell of the month grid. init binds it to a day (its number,
 * enabled only when selectable, highlighted when selected, bold for today); a null descriptor makes
 * it a header cell that shows whatever text it is given and takes no taps.
 */
public class CalendarCellView extends TextView {

  private static final int COLOR_ACCENT = 0xFFFF8A00;
  private static final int COLOR_DAY = 0xFF333333;
  private static final int COLOR_DISABLED = 0xFFCCCCCC;
  private static final int COLOR_HEADER = 0xFF999999;

  public CalendarCellView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setGravity(Gravity.CENTER);
  }

  public void init(MonthCellDescriptor.CellDesc cell) {
    setTypeface(Typeface.DEFAULT);
    setBackground(null);
    if (cell == null) {
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      setTextColor(COLOR_HEADER);
      setEnabled(false);
      setClickable(false);
      setSelected(false);
      return;
    }
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    if (!cell.isCurrentMonth) {
      setText("");
      setEnabled(false);
      setClickable(false);
      setSelected(false);
      return;
    }
    setText(String.valueOf(cell.value));
    setEnabled(cell.isSelectable);
    setClickable(cell.isSelectable);
    setSelected(cell.isSelected);
    if (cell.isToday) {
      setTypeface(Typeface.DEFAULT_BOLD);
    }
    if (cell.isSelected) {
      GradientDrawable circle = new GradientDrawable();
      circle.setShape(GradientDrawable.OVAL);
      circle.setColor(COLOR_ACCENT);
      setBackground(circle);
      setTextColor(Color.WHITE);
    } else {
      setTextColor(cell.isSelectable ? COLOR_DAY : COLOR_DISABLED);
    }
  }
}
