package com.vellavo.tw.calendarselector.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;

import java.util.Calendar;

/**
 * 日历选择: a month grid of the days from today through the next "days_of_select" days, shown one
 * month at a time. The day in "order_day" ("year#month#day", 1-based month) is marked and its month
 * is shown first. Tapping a day in the range returns it as "order_day" in the same form with
 * RESULT_OK and closes the screen.
 */
public class CalendarSelectorActivity extends ActivityBase {

	int daysOfSelect;
	String orderDay;
	/** Today at 00:00, the first day that can be picked. */
	Calendar first;
	/** The last day that can be picked, at 00:00. */
	Calendar last;
	/** Day 1 of the month shown. */
	Calendar month;

	TextView tv_month;
	View tv_prev_month;
	View tv_next_month;
	GridView gv_calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_selector_activity);

		daysOfSelect = getIntent().getIntExtra("days_of_select", 180);
		orderDay = getIntent().getStringExtra("order_day");

		first = Calendar.getInstance();
		first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		first.set(Calendar.MILLISECOND, 0);
		last = (Calendar) first.clone();
		last.add(Calendar.DATE, daysOfSelect - 1);

		month = (Calendar) first.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// The ordered day's month is shown first when that day lies in the range.
		if (orderDay != null) {
			String[] info = orderDay.split("#");
			Calendar ordered = (Calendar) first.clone();
			ordered.set(Integer.valueOf(info[0]), Integer.valueOf(info[1]) - 1, Integer.valueOf(info[2]));
			if (selectable(ordered)) {
				month.set(ordered.get(Calendar.YEAR), ordered.get(Calendar.MONTH), 1);
			}
		}

		findViewById(R.id.navbarLeftImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClicked(v);
			}
		});
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_prev_month = findViewById(R.id.tv_prev_month);
		tv_next_month = findViewById(R.id.tv_next_month);
		gv_calendar = (GridView) findViewById(R.id.gv_calendar);

		tv_prev_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		tv_next_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		gv_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Calendar day = dayAt(position);
				if (day != null && selectable(day)) {
					select(day);
				}
			}
		});

		showMonth();
	}

	/**
	 * Fills the grid with the month in "month". The arrows show only while the range goes on
	 * before or after it.
	 */
	void showMonth() {
		tv_month.setText(DateTimeUtils.getStringOfDate(month, "y年m月"));
		tv_prev_month.setVisibility(monthIndex(month) > monthIndex(first) ? View.VISIBLE : View.INVISIBLE);
		tv_next_month.setVisibility(monthIndex(month) < monthIndex(last) ? View.VISIBLE : View.INVISIBLE);

		final int dayHeight = getResources().getDimensionPixelSize(R.dimen.calendar_day_height);
		// The adapter moves the calendar it is given, so it gets a copy.
		gv_calendar.setAdapter(new CalendarAdapter(this, (Calendar) month.clone(), daysOfSelect, orderDay) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setGravity(Gravity.CENTER);
				tv.setMinHeight(dayHeight);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				tv.setBackgroundColor(0);
				Calendar day = dayAt(position);
				if (day == null) {
					tv.setText("");
				} else {
					// The day number with its lunar day under it.
					Day cell = getItem(position);
					tv.setText(cell.getText() + "\n" + cell.getDetail());
					if (cell.getType() == Day.DayType.ISORDERED) {
						tv.setBackgroundColor(getResources().getColor(R.color.new_pink_1));
						tv.setTextColor(getResources().getColor(android.R.color.white));
					} else if (selectable(day)) {
						tv.setTextColor(getResources().getColor(R.color.new_gray_6));
					} else {
						tv.setTextColor(getResources().getColor(R.color.gray_6));
					}
				}
				return tv;
			}
		});
	}

	/**
	 * The grid starts on Sunday, so the cells before day 1 are blank and give null.
	 */
	Calendar dayAt(int position) {
		int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		if (position < blanks) {
			return null;
		}
		Calendar day = (Calendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, position - blanks + 1);
		return day;
	}

	boolean selectable(Calendar day) {
		return !day.before(first) && !day.after(last);
	}

	static int monthIndex(Calendar c) {
		return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
	}

	void select(Calendar day) {
		Intent data = new Intent();
		data.putExtra("order_day", day.get(Calendar.YEAR) + "#" + (day.get(Calendar.MONTH) + 1) + "#" + day.get(Calendar.DAY_OF_MONTH));
		setResult(RESULT_OK, data);
		finish();
	}
}
