/*
 * Starts the list screen for a position and address. The caller packs them as intent extras under
 * the keys lat, lng and address. onCreate adds the list fragment only on a fresh start, not after
 * recreation.
 */
package com.vellavo.tw.ui.yanchu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellavo.tw.base.ActivityBase;

public class YanchuListActivity extends ActivityBase {

    public static void show(Context context, double lat, double lng, String address) {
        Intent intent = new Intent(context, YanchuListActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            setSingleFragment(new YanchuListFragment());
        }
    }
}
