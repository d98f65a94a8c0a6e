/*
 * Opens a single-fragment screen with FunHomeDateFragment and passes the extras "set", "flag" and
 * "date" in the intent. FunHomeDateFragment reads "date" as its starting day.
 */
package com.vellavo.tw.ui.huodong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellavo.tw.base.ActivityBase;

public class FunHomeDateActivity extends ActivityBase {

    public static void show(Context context, int coin) {
        // Uses flag false and day 0, the value that FunHomeDateFragment treats as no chosen day.
        show(context,coin,false,0);
    }
    public static void show(Context context,int coin, boolean b,long day){
        Intent intent = new Intent(context,FunHomeDateActivity.class);
        intent.putExtra("set",coin);
        intent.putExtra("flag",b);
        intent.putExtra("date",day);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // A fragment is created only on a fresh start, when savedInstanceState is null.
        if (savedInstanceState == null) {
            FunHomeDateFragment f = new FunHomeDateFragment();
            setSingleFragment(f);
        }
    }
}
