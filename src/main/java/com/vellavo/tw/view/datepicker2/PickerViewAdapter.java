package com.vellavo.tw.view.datepicker2;

import android.content.Context;
import android.util.TypedValue;

import java.util.ArrayList;

/**
 * Wheel adapter over a list: item i shows String.valueOf(items.get(i)), drawn at 18sp.
 * length is the widest item in characters, used for the wheel's width.
 */
public class PickerViewAdapter<T> {

	private static final int TEXT_SIZE_SP = 18;

	private final ArrayList<T> items;
	private final int length;
	private final float textSize;

	public PickerViewAdapter(Context context, ArrayList<T> items, int length) {
		this.items = items;
		this.length = length;
		this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Text of item index, or null when index is out of range.
	 */
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(items.get(index));
		}
		return null;
	}

	public int getMaximumLength() {
		return length;
	}

	/** Text size in pixels. */
	public float getTextSize() {
		return textSize;
	}
}
