/*
 * Hosts a single FunHomeFragment configured with set(0). The fragment is created only on a fresh
 * start, when savedInstanceState is null.
 */
package com.vellavo.tw.ui.huodong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellavo.tw.base.ActivityBase;

public class FunHomeActivity extends ActivityBase {

    public static void show(Context context) {
        Intent intent = new Intent(context, FunHomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            FunHomeFragment f = new FunHomeFragment().set(0);
            setSingleFragment(f);
        }
    }
}
