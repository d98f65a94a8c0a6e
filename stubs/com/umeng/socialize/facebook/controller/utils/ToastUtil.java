/**
 * Stand-in for the Umeng share SDK's ToastUtil (com.umeng.socialize, not served): shows a short
 * Toast with the text.
 */
package com.umeng.socialize.facebook.controller.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
