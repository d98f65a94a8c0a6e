/**
 * Part of the stand-in for the Android-PickerView library (com.bigkoo.pickerview, not served): told
 * when a picker's dialog closes, by 确定, 取消 or a tap outside.
 */
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
	void onDismiss(Object o);
}
