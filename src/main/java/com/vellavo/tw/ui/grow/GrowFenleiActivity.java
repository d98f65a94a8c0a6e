package com.vellavo.tw.ui.grow;

import android.content.Context;

import com.vellavo.tw.model.Kid;

/**
 * Opens the list of places that raise one growth value: GrowFenleiListActivity_2 in its gv mode.
 */
public class GrowFenleiActivity {

	/**
	 * The gv keys for categories 0 to 4, in the callers' order.
	 */
	static final String[] GVS = {"gv_tineng", "gv_renzhi", "gv_aihao", "gv_yanjie", "gv_shejiao"};

	/**
	 * kid is the account's kid, which the list screen reads itself for its tip text and request.
	 */
	public static void show(Context context, int category, Kid kid) {
		GrowFenleiListActivity_2.show(context, null, GVS[category], 0, 0, null);
	}
}
