/*
 * Callback that receives the date confirmed in the day-precision picker.
 */
package com.vellavo.tw.view.datepicker2;

/**
 * 点击确定按钮的事件
 */
public interface DateDayPickerDialogListener {
	public void onClickDayOk(  int yearInt, int monthInt,int dayInt, int year, int month, int day);


}
