/*
 * An activity with no layout or behaviour beyond the ActivityBase onCreate it calls.
 */
package com.vellavo.tw.ui.test;

import android.os.Bundle;

import com.vellavo.tw.base.ActivityBase;

public class TestTweenActivity extends ActivityBase {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}
