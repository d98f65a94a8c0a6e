/*
 * Activity that only hosts a GrowHomeFragment, adding it on first creation and leaving it out when
 * restored from saved state.
 */
package com.vellavo.tw.ui.grow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.ui.main.GrowHomeFragment;

public class GrowHomeActivity extends ActivityBase {

	public static void show(Context context) {
		Intent i = new Intent(context, GrowHomeActivity.class);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewDefault();
		if (null == savedInstanceState) {
			setSingleFragment(new GrowHomeFragment());
		}
	}
}
