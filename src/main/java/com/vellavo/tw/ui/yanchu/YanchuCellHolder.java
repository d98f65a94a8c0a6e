/*
 * Fills one list cell from an event record. The constructor injects the annotated child views and
 * gives the image and its overlay the same height ratio. setYanchu then sets the name, subtitle,
 * address with distance, the expired overlay and up to two value tags. setYanchu stores the
 * activity that addTagView uses for inflating, so it must run before any tag is added.
 */
package com.vellavo.tw.ui.yanchu;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.TwConst;
import com.vellavo.tw.model.Yanchu;
import com.vellavo.tw.util.TwUtil;

import myutil.com.etsy.android.grid.util.DynamicHeightTextView;
import myutil.com.makeramen.roundedimageview.RoundedImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class YanchuCellHolder {
    @ViewInject(id = R.id.imageView)
    public RoundedImageView imageView;

    @ViewInject(id = R.id.textViewName)
    public TextView textViewName;

    @ViewInject(id = R.id.textViewAddress)
    public TextView textViewAddress;

    @ViewInject(id = R.id.tip_tv)
    public TextView tip_tv;

    @ViewInject(id = R.id.tag_container)
    LinearLayout tag_container;

    @ViewInject(id = R.id.textViewGrowValue)
    public TextView textViewGrowValue;

    @ViewInject(id = R.id.imageViewGrowTag)
    public ImageView imageViewGrowTag;

    @ViewInject(id = R.id.tvFront)
    public DynamicHeightTextView tvFront;

    /**
     * Tag cap; each tag check in setYanchu also needs the container to hold fewer children than
     * this.
     */
    int max = 2;

    private Activity mContext;

    public YanchuCellHolder(View view) {
        FinalActivity.initInjectedView(this, view);
        imageView.setHeightRatio(TwConst.DEFAULT_IMGAGE_RATIO);
        tvFront.setHeightRatio(TwConst.DEFAULT_IMGAGE_RATIO);
    }

    public void setYanchu(Yanchu yanchu, BDLocation location, Activity context) {
        // The overlay shows only when expired is exactly 1.
        if (yanchu.expired == 1) {
            tvFront.setVisibility(View.VISIBLE);
        } else {
            tvFront.setVisibility(View.GONE);
        }

        imageView.setUrl(yanchu.img.m());

        mContext = context;

        textViewName.setText(yanchu.name);

        String len = TwUtil.setLength(location, yanchu.getDisplayLat(), yanchu.getDisplayLng());

        // Clears tags from an earlier call, otherwise they would pile up and the cap would block
        // new ones.
        tag_container.removeAllViews();

        // Tags are tried in fixed order and only positive values count, so the first two positive
        // ones win: with aihao 0, renzhi 3, tineng 1 and yanjie 5 the cell shows +3 and +1, and
        // yanjie is skipped because two children already exist.
        if(yanchu.gv_aihao > 0 && tag_container.getChildCount() < max){
            addTagView(String.valueOf(yanchu.gv_aihao),"爱好");
        }
        if(yanchu.gv_renzhi > 0 && tag_container.getChildCount() < max){
            addTagView(String.valueOf(yanchu.gv_renzhi),"认知");
        }
        if(yanchu.gv_tineng > 0 && tag_container.getChildCount() < max){
            addTagView(String.valueOf(yanchu.gv_tineng),"体能");
        }
        if(yanchu.gv_yanjie > 0 && tag_container.getChildCount() < max){
            addTagView(String.valueOf(yanchu.gv_yanjie),"眼界");
        }
        if(yanchu.gv_shejiao > 0 && tag_container.getChildCount() < max){
            addTagView(String.valueOf(yanchu.gv_shejiao),"社交");
        }
        tip_tv.setText(yanchu.title);

        // Address and distance are joined by three spaces and parsed as HTML, so markup in either
        // part renders as formatting.
        textViewAddress.setText(Html.fromHtml(yanchu.getDisplayAddress() + "   " + len));
    }

    private void addTagView(String value,String name){
        // Inflates through mContext, which stays null until setYanchu assigns it.
        View v =  mContext.getLayoutInflater().inflate(R.layout.tag_cell, null);
        TextView value_tv = (TextView) v.findViewById(R.id.value_tv);
        value_tv.setText("+" + value);
        TextView name_tv = (TextView) v.findViewById(R.id.name_tv);
        name_tv.setText(name);
        tag_container.addView(v);
    }

}
