/*
 * Hosts a new ImageBucketFragment as the only fragment in the base activity's default content
 * view, and titles the screen.
 */
package com.vellavo.tw.ui.multiimgpicker;

import android.os.Bundle;

import com.vellavo.tw.base.ActivityBase;

public class ImageBucketActivity extends ActivityBase {

    ImageBucketFragment bucketFragment;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        bucketFragment = new ImageBucketFragment();
        setContentViewDefault();
		setSingleFragment(bucketFragment);
        setTitle("相册");

	}

}
