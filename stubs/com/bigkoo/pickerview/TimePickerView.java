/**
 * Stand-in for the Android-PickerView library's TimePickerView (com.bigkoo.pickerview, not served):
 * a bottom dialog with year, month and day wheels (NumberPicker). 确定 passes the chosen day, at
 * 00:00 local time, to the OnTimeSelectListener; 取消 or a tap outside only closes it. Either way
 * the OnDismissListener is told.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
	/**
	 * Only YEAR_MONTH_DAY exists in this stub, unlike the library's Type, which also offers
	 * layouts with hours and minutes.
	 */
	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final WheelDialog dialog;
	private final NumberPicker yearWheel;
	private final NumberPicker monthWheel;
	private final NumberPicker dayWheel;
	private int startYear = 1900;
	private int endYear = 2100;
	private OnTimeSelectListener timeSelectListener;

	/**
	 * The type argument is ignored here, so there are always year, month and day wheels, whereas
	 * the library picks its wheels from the type.
	 */
	public TimePickerView(Context context, Type type) {
		dialog = new WheelDialog(context);
		yearWheel = dialog.addWheel();
		monthWheel = dialog.addWheel();
		dayWheel = dialog.addWheel();

		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + "月";
		}
		WheelDialog.setValues(monthWheel, months, 0);
		setYears(0);
		updateDays(0);

		NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays(dayWheel.getValue());
			}
		};
		yearWheel.setOnValueChangedListener(dayUpdater);
		monthWheel.setOnValueChangedListener(dayUpdater);

		dialog.setOnConfirmListener(new WheelDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				if (timeSelectListener != null) {
					timeSelectListener.onTimeSelect(selectedCalendar(dayWheel.getValue() + 1).getTime());
				}
			}
		});
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setCyclic(boolean cyclic) {
		yearWheel.setWrapSelectorWheel(cyclic);
		monthWheel.setWrapSelectorWheel(cyclic);
		dayWheel.setWrapSelectorWheel(cyclic);
	}

	public void setRange(int startYear, int endYear) {
		int year = yearAt(yearWheel.getValue());
		this.startYear = startYear;
		this.endYear = endYear;
		setYears(year - startYear);
		updateDays(dayWheel.getValue());
	}

	public void setTime(Date date) {
		Calendar cal = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
		}
		yearWheel.setValue(Math.max(0, Math.min(cal.get(Calendar.YEAR) - startYear, endYear - startYear)));
		monthWheel.setValue(cal.get(Calendar.MONTH));
		updateDays(cal.get(Calendar.DAY_OF_MONTH) - 1);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	public void setOnDismissListener(OnDismissListener l) {
		dialog.setOnDismissListener(l, this);
	}

	public void show() {
		dialog.show();
	}

	private int yearAt(int yearIndex) {
		return startYear + yearIndex;
	}

	private void setYears(int index) {
		String[] years = new String[endYear - startYear + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (startYear + i) + "年";
		}
		WheelDialog.setValues(yearWheel, years, index);
	}

	/** Fills the day wheel for the selected year and month and selects dayIndex, kept in range. */
	private void updateDays(int dayIndex) {
		int count = selectedCalendar(1).getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] days = new String[count];
		for (int i = 0; i < count; i++) {
			days[i] = (i + 1) + "日";
		}
		WheelDialog.setValues(dayWheel, days, dayIndex);
	}

	private Calendar selectedCalendar(int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(yearAt(yearWheel.getValue()), monthWheel.getValue(), day, 0, 0, 0);
		return cal;
	}
}
