/*
 * Shows an ImageGridFragment as the only fragment inside the base activity's default content view.
 */
package com.vellavo.tw.ui.multiimgpicker;

import android.os.Bundle;

import com.vellavo.tw.base.ActivityBase;

public class ImageGridActivity extends ActivityBase {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();
		setSingleFragment(new ImageGridFragment());
	}

}
