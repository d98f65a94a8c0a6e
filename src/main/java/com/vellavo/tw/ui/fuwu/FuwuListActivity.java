/*
 * Opens the list of places for a category (gtag) or growth value (gv) near a point. The show
 * overloads put gtag, gv, lat, lng and, optionally, address into the intent. The static helpers
 * turn a gv or gtag key into its Chinese title and fall back to "出发" for unknown keys.
 */
package com.vellavo.tw.ui.fuwu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellavo.tw.base.ActivityBase;

public class FuwuListActivity extends ActivityBase {

    public static void show(Context context,String gtag,String gv,double lat,double lng,String address){
        Intent intent = new Intent(context, FuwuListActivity.class);
        intent.putExtra("gtag",gtag);
        intent.putExtra("gv",gv);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    /**
     * Same as the first overload but without the address extra, so reading "address" from this
     * intent gives null.
     */
    public static void show(Context context,String gtag,String gv,double lat,double lng){
        Intent intent = new Intent(context, FuwuListActivity.class);
        intent.putExtra("gtag",gtag);
        intent.putExtra("gv",gv);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        context.startActivity(intent);
    }
    /**
     * gv must not be null, since equals is called on it; an unknown key such as "gv_x" returns
     * "出发".
     */
    public static String getGvTitle(String gv){
        if(gv.equals("gv_tineng")){
            return "体能";
        }

        if(gv.equals("gv_aihao")){
            return "爱好";
        }

        if(gv.equals("gv_renzhi")){
            return "认知";
        }

        if(gv.equals("gv_yanjie")){
            return "眼界";
        }

        if(gv.equals("gv_shejiao")){
            return "社交";
        }

        return "出发";
    }

    /**
     * Covers the same six gtag keys that AddFuwu2Activity stores; a null gtag throws, and any
     * other key returns "出发".
     */
    public static String getGtagTitle(String gtag){
        if(gtag.equals("gtag_youle")){
            return "游乐早教";
        }

        if(gtag.equals("gtag_canyin")){
            return "童趣食宿";
        }

        if(gtag.equals("gtag_xingqu")){
            return "兴趣爱好";
        }

        if(gtag.equals("gtag_yanchu")){
            return "演出展览";
        }

        if(gtag.equals("gtag_zhishi")){
            return "知识阅读";
        }

        if(gtag.equals("gtag_ziran")){
            return "景点郊游";
        }

        return "出发";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // Unlike the add screens, the fragment here gets no arguments copied from the intent.
        if (savedInstanceState == null) {
            FuwuListFragment fragment = new FuwuListFragment();
            setSingleFragment(fragment);
        }
    }


}
