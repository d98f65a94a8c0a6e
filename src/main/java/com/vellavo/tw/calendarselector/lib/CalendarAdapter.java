/*
 * Feeds a grid with one item per cell of a month built by CalendarUtils, leading blank cells
 * included, and returns a TextView for each position.
 */
package com.vellavo.tw.calendarselector.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter {

	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms; the product fits in int before it widens to long.
	 */
	public static final long DAYOFMILLIS = 24 * 3600 * 1000; // 一天的时间
	public static double height = -1;
	public static ViewHolder old = null;
	private Context context;
	private Calendar c = null;
	private LayoutInflater mInflater;
	private ArrayList<Day> days;
	public long[] mDays;

	/**
	 * Without enableDays no day gets enabled, because findIn returns -1 for a null array.
	 */
	public CalendarAdapter(Context context, Calendar c, int flowMons, String orderdDate) {
		this(context, c, flowMons, orderdDate, null);
	}

	public CalendarAdapter(Context context, Calendar c, int flowMons, String orderdDate, long[] enableDays) {
		this.c = c;
		this.context = context;
		// The long[] type picks the marks overload even when it is null. CalendarUtils moves c to
		// the last day of its month, so the caller's Calendar changes.
		days = CalendarUtils.getDaysOfMonth(this.c, flowMons, orderdDate, enableDays);
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return days.size();
	}

	public Day getItem(int position) {
		return days.get(position);
	}

	/**
	 * Every item reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	private void setOnTouch(final ViewHolder holder) {

	}

	@SuppressWarnings("deprecation")
	private void setOrderThreeDayStyle(TextView tv, boolean flag, String detail) {
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A new cell is a plain TextView with no tag; a recycled cell's tag is read back as the
		// holder.
		if (convertView == null) {
			convertView = new TextView(context);
			convertView.setTag(null);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Day day = getItem(position);
		Day.DayType type = day.getType();
		switch (type) {
		case NOT_ENABLE:

			break;
		case ISORDERED:
		case T_D_A_T:
		case TOMORROW:
			
			break;
		default:
			break;
		}

		return convertView;
	}

	public class ViewHolder {
		public ViewHolder(View t) {
		}
	}



}
