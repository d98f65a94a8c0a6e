/**
 * Part of the stand-in for the Android-PickerView library (com.bigkoo.pickerview, not served): the
 * bottom dialog that TimePickerView and OptionsPickerView share, built in code from standard
 * widgets: a bar with 取消, the title and 确定, above a row of NumberPicker wheels.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnDismissListener;

class WheelDialog {
	interface OnConfirmListener {
		void onConfirm();
	}

	private final Context context;
	private final Dialog dialog;
	private final TextView titleView;
	private final LinearLayout wheels;
	private OnConfirmListener confirmListener;

	WheelDialog(Context context) {
		this.context = context;

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFFF5F5F5);
		TextView cancel = barButton("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		TextView submit = barButton("确定");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (confirmListener != null) {
					confirmListener.onConfirm();
				}
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
		bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
		content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setGravity(Gravity.CENTER);
		content.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	void setTitle(String title) {
		titleView.setText(title);
	}

	void setOnConfirmListener(OnConfirmListener l) {
		confirmListener = l;
	}

	void setOnDismissListener(final OnDismissListener l, final Object picker) {
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (l != null) {
					l.onDismiss(picker);
				}
			}
		});
	}

	NumberPicker addWheel() {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	void show() {
		dialog.show();
	}

	/** Replaces the wheel's entries and selects index, kept inside the new entries. */
	static void setValues(NumberPicker wheel, String[] values, int index) {
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(values.length - 1);
		wheel.setDisplayedValues(values);
		wheel.setValue(Math.max(0, Math.min(index, values.length - 1)));
	}

	private TextView barButton(String text) {
		TextView b = new TextView(context);
		b.setText(text);
		b.setGravity(Gravity.CENTER);
		b.setTextColor(0xFF057DFF);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		b.setPadding(dp(16), 0, dp(16), 0);
		return b;
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
