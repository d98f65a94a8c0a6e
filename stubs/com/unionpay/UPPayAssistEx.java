/**
 * Stand-in for the UnionPay payment plugin helper (com.unionpay, not served; billing is an outside
 * service): there is no UnionPay plugin here and none can be installed, so installing answers false
 * and changes nothing.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
