/**
 * Stand-in for the Android-PickerView library's OptionsPickerView (com.bigkoo.pickerview, not
 * served): a bottom dialog with one wheel (NumberPicker) per option list. With linkage the second
 * wheel shows the list that belongs to the first wheel's entry and follows it. 确定 passes the
 * selected indexes to the OnOptionsSelectListener (0 for a wheel that is not there); 取消 or a tap
 * outside only closes it.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class OptionsPickerView<T> {
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final WheelDialog dialog;
	private final NumberPicker wheel1;
	private final NumberPicker wheel2;
	private ArrayList<ArrayList<T>> options2Items;
	private boolean linkage;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPickerView(Context context) {
		dialog = new WheelDialog(context);
		wheel1 = dialog.addWheel();
		wheel2 = dialog.addWheel();
		wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					fillWheel2(wheel2.getValue());
				}
			}
		});
		dialog.setOnConfirmListener(new WheelDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				if (optionsSelectListener != null) {
					int option2 = options2Items == null ? 0 : wheel2.getValue();
					optionsSelectListener.onOptionsSelect(wheel1.getValue(), option2, 0);
				}
			}
		});
	}

	public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
		this.options2Items = options2Items;
		this.linkage = linkage;
		WheelDialog.setValues(wheel1, texts(options1Items), 0);
		fillWheel2(0);
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		wheel1.setWrapSelectorWheel(cyclic1);
		wheel2.setWrapSelectorWheel(cyclic2);
	}

	public void setSelectOptions(int option1) {
		setSelectOptions(option1, 0);
	}

	public void setSelectOptions(int option1, int option2) {
		wheel1.setValue(option1);
		fillWheel2(option2);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	public void show() {
		dialog.show();
	}

	/** Fills the second wheel: the first wheel's list with linkage, else the first list. */
	private void fillWheel2(int index) {
		if (options2Items == null) {
			return;
		}
		ArrayList<T> items = options2Items.get(linkage ? wheel1.getValue() : 0);
		WheelDialog.setValues(wheel2, texts(items), index);
	}

	private String[] texts(ArrayList<T> items) {
		String[] texts = new String[items.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = String.valueOf(items.get(i));
		}
		return texts;
	}
}
