/*
 * Hosts a FilterFragment as the only fragment of a plain activity, and show() opens it from any
 * Context.
 */
package com.vellavo.tw.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellavo.tw.base.ActivityBase;

public class FilterActivity extends ActivityBase {

    public static void show(Context context) {
        Intent intent = new Intent(context, FilterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            FilterFragment fragment = new FilterFragment();
            setSingleFragment(fragment);
        }
    }
}
