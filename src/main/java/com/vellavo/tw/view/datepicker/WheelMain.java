package com.vellavo.tw.view.datepicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 年月日选择: fills the given container (a horizontal LinearLayout) with three wheels, year
 * (START_YEAR..END_YEAR), month (1-12) and day (1 to the month's length). The year wheel's value
 * is the offset from START_YEAR, the month wheel's is zero-based like Calendar.MONTH, and the day
 * is returned 1-based. The day wheel follows the picked year and month.
 */
public class WheelMain {

	private static int START_YEAR = 1990;
	private static int END_YEAR = 2100;

	/** Screen height in pixels; the wheels' text size is 3% of it when set. */
	public int screenheight;

	private final View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;

	public WheelMain(View view) {
		this.view = view;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setEND_YEAR(int end_year) {
		END_YEAR = end_year;
	}

	/**
	 * @param year  e.g. 2015
	 * @param month zero-based, like Calendar.MONTH
	 * @param day   day of month, 1-based
	 */
	public void initDateTimePicker(int year, int month, int day) {
		ViewGroup container = (ViewGroup) view;
		container.removeAllViews();
		if (container instanceof LinearLayout) {
			((LinearLayout) container).setOrientation(LinearLayout.HORIZONTAL);
		}

		wv_year = new WheelView(view.getContext());
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(false);
		wv_year.setLabel("年");

		wv_month = new WheelView(view.getContext());
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");

		wv_day = new WheelView(view.getContext());
		wv_day.setAdapter(new NumericWheelAdapter(1, daysInMonth(year, month)));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");

		if (screenheight > 0) {
			int textSize = screenheight * 3 / 100;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
		}

		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setCurrentItem(month);
		wv_day.setCurrentItem(day - 1);

		OnWheelChangedListener dayFollower = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(dayFollower);
		wv_month.addChangingListener(dayFollower);

		container.addView(wv_year, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		container.addView(wv_month, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		container.addView(wv_day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Resizes the day wheel to the picked month, keeping the day when it still exists.
	 */
	private void updateDays() {
		int days = daysInMonth(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem());
		int dayIndex = Math.min(wv_day.getCurrentItem(), days - 1);
		if (wv_day.getAdapter() == null || wv_day.getAdapter().getItemsCount() != days) {
			wv_day.setAdapter(new NumericWheelAdapter(1, days));
			wv_day.setCurrentItem(dayIndex);
		}
	}

	private static int daysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public void addYearWheelChangedListener(OnWheelChangedListener listener) {
		wv_year.addChangingListener(listener);
	}

	public void addMonthWheelChangedListener(OnWheelChangedListener listener) {
		wv_month.addChangingListener(listener);
	}

	/** Offset of the picked year from START_YEAR. */
	public int getYearCurrent() {
		return wv_year.getCurrentItem();
	}

	/** Picked month, zero-based. */
	public int getMonthCurrent() {
		return wv_month.getCurrentItem();
	}

	/** Picked day of month, 1-based. */
	public int getDayCurrent() {
		return wv_day.getCurrentItem() + 1;
	}

	/**
	 * Items are the numbers minValue..maxValue.
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private final int minValue;
		private final int maxValue;

		NumericWheelAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		public String getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				return String.valueOf(minValue + index);
			}
			return null;
		}

		public int getMaximumLength() {
			return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
		}
	}
}
