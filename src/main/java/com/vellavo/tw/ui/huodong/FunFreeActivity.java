/*
 * Opens a single-fragment screen that shows FunSaleFragment when the "fun" extra is 2 and
 * FunFreeFragment otherwise. The boolean "b" extra does not affect that choice; FunFreeFragment
 * reads it to decide whether it runs in date mode.
 */
package com.vellavo.tw.ui.huodong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellavo.tw.base.ActivityBase;

public class FunFreeActivity extends ActivityBase {

    public static void show(Context context){
        Intent intent = new Intent(context,FunFreeActivity.class);
        context.startActivity(intent);
    }
    /**
     * The "b" extra becomes FunFreeFragment's dateMode, which limits the list to the day in
     * FunHomeFragment.oldLong.
     */
    public static void show(Context context,boolean b){
        Intent intent = new Intent(context,FunFreeActivity.class);
        intent.putExtra("b",b);
        context.startActivity(intent);
    }
    /**
     * fun is the FunChangedEvent value: 1 lists the free coupons, 2 the sale activities.
     */
    public static void show(Context context, int fun){
        Intent intent = new Intent(context,FunFreeActivity.class);
        intent.putExtra("fun",fun);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // A fragment is created only on a fresh start, when savedInstanceState is null.
        if(savedInstanceState == null){
            // A missing "fun" extra defaults to 1, so show(context) and show(context, b) both open
            // the free list.
            setSingleFragment(getIntent().getIntExtra("fun", 1) == 2 ? new FunSaleFragment() : new FunFreeFragment());
        }
    }

}
