/*
 * Binds one activity cell. The constructor injects the annotated views from a row view, and
 * setHuodongs writes the title and fills up to three image slots from the item's imgs list and its
 * gv strings. setNoLine hides the divider. A slot is shown when either list has an entry at its
 * index, and inside a slot the image and the label frame are shown or hidden separately.
 */
package com.vellavo.tw.ui.grow;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.model.GrowHomeHuodong;
import com.vellavo.tw.view.HttpImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GrowHomeHongdongCellHolder {

    @ViewInject(id = R.id.tvTitle)
    TextView tvTitle;

    @ViewInject(id = R.id.ivImage_1)
    HttpImageView ivImage_1;

    @ViewInject(id = R.id.ivImage_2)
    HttpImageView ivImage_2;

    @ViewInject(id = R.id.ivImage_3)
    HttpImageView ivImage_3;

    @ViewInject(id = R.id.tvImage_1)
    TextView tvImage_1;

    @ViewInject(id = R.id.tvImage_2)
    TextView tvImage_2;

    @ViewInject(id = R.id.tvImage_3)
    TextView tvImage_3;


    @ViewInject(id = R.id.rlImageHole_1)
    RelativeLayout rlImageHole_1;

    @ViewInject(id = R.id.rlImageHole_2)
    RelativeLayout rlImageHole_2;

    @ViewInject(id = R.id.rlImageHole_3)
    RelativeLayout rlImageHole_3;

    @ViewInject(id = R.id.rlImage_1)
    RelativeLayout rlImage_1;

    @ViewInject(id = R.id.rlImage_2)
    RelativeLayout rlImage_2;

    @ViewInject(id = R.id.rlImage_3)
    RelativeLayout rlImage_3;

    @ViewInject(id = R.id.vLineGrowHome)
    View v;

    /**
     * The rlImageHole containers are only ever set VISIBLE here; a slot with no data at its index
     * keeps whatever visibility its container already had. gHuodong.getGv() must return a list,
     * since its size is read before any null check.
     */
    public void setHuodongs(GrowHomeHuodong gHuodong)
    {
        tvTitle.setText(gHuodong.title);

        ArrayList<String> gvs = gHuodong.getGv();

        // Example: with one img and two gv strings, slots 1 and 2 are shown, and slot 2 gets its
        // label while its image is INVISIBLE, so the image still keeps its space in the layout.
        if(gvs.size()>0 || (gHuodong.imgs!=null && gHuodong.imgs.size()>0))
        {
            rlImageHole_1.setVisibility(View.VISIBLE);
            if(gHuodong.imgs!=null && gHuodong.imgs.size()>0)
            {
                ivImage_1.setUrl(gHuodong.imgs.get(0).s());
                ivImage_1.setVisibility(View.VISIBLE);
            }else
                ivImage_1.setVisibility(View.INVISIBLE);
            if(gvs.size()>0){
                rlImage_1.setVisibility(View.VISIBLE);
                tvImage_1.setText(gvs.get(0));
            }else
                rlImage_1.setVisibility(View.INVISIBLE);
        }

        if(gvs.size()>1 || (gHuodong.imgs!=null && gHuodong.imgs.size()>1))
        {
            rlImageHole_2.setVisibility(View.VISIBLE);
            if(gHuodong.imgs!=null && gHuodong.imgs.size()>1)
            {
                ivImage_2.setUrl(gHuodong.imgs.get(1).s());
                ivImage_2.setVisibility(View.VISIBLE);
            }else
                ivImage_2.setVisibility(View.INVISIBLE);
            if(gvs.size()>1)
            {
                rlImage_2.setVisibility(View.VISIBLE);
                tvImage_2.setText(gvs.get(1));
            }else
                rlImage_2.setVisibility(View.INVISIBLE);
        }

        if(gvs.size()>2 || (gHuodong.imgs!=null && gHuodong.imgs.size()>2))
        {
            rlImageHole_3.setVisibility(View.VISIBLE);
            if(gHuodong.imgs!=null && gHuodong.imgs.size()>2)
            {
                ivImage_3.setUrl(gHuodong.imgs.get(2).s());
                ivImage_3.setVisibility(View.VISIBLE);
            }else
                ivImage_3.setVisibility(View.INVISIBLE);
            if(gvs.size()>2){
                rlImage_3.setVisibility(View.VISIBLE);
                tvImage_3.setText(gvs.get(2));
            }else
                rlImage_3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fields are bound from v, so the holder must be built on a view whose layout has all the
     * injected ids.
     */
    public GrowHomeHongdongCellHolder(View v)
    {
        FinalActivity.initInjectedView(this,v);
    }

    /**
     * INVISIBLE rather than GONE keeps the divider's space, so the cell height does not change.
     */
    public void setNoLine()
    {
        v.setVisibility(View.INVISIBLE);
    }
}
