/*
 * Binds one coupon row. xUtils injects the views in the constructor, setImpl fills them from a
 * CouponImpl and the user's location, and the get button opens CouponCenterActivity for the same
 * item. The item is the coupon's fuwu or, failing that, its huodong. setImpl must run before a
 * click, because onBtnGetClicked reads the cpi and fp it stores.
 */
package com.vellavo.tw.ui.huodong;

import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.TwConst;
import com.vellavo.tw.model.CouponImpl;
import com.vellavo.tw.model.FHParent;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.ui.coupon.CouponCenterActivity;
import com.vellavo.tw.util.TwUtil;

import myutil.com.makeramen.roundedimageview.RoundedImageView;
import myutil.util.BkDateUtil;

public class FunFreeCellHolder {
    /**
     * Set by setImpl and read by onBtnGetClicked.
     */
    CouponImpl cpi;
    /**
     * Holds the coupon's fuwu if present, else its huodong, else null.
     */
    FHParent fp;
    @ViewInject(R.id.tv_twb)
    public TextView tv_twb;
    @ViewInject(R.id.tv_yj)
    public TextView tv_yj;
    @ViewInject(R.id.tv_hits)
    public TextView tv_hits;
    @ViewInject(R.id.tv_address_length)
    public TextView tv_address_length;
    @ViewInject(R.id.tip_tv)
    public TextView tip_tv;
    @ViewInject(R.id.textViewAddress)
    public TextView textViewAddress;
    @ViewInject(R.id.btn_get)
    public Button btn_get;
    @ViewInject(R.id.imageView)
    public RoundedImageView imageView;

    public FunFreeCellHolder(View view){
        ViewUtils.inject(this, view);
        imageView.setHeightRatio(TwConst.DEFAULT_IMGAGE_RATIO);
        imageView.setCornerRadiusDimen(R.dimen.corners_util);
    }
    public void setImpl(CouponImpl impl,BDLocation location){
        this.cpi = impl;
        fp = impl.fuwu != null ? impl.fuwu : (impl.huodong != null ? impl.huodong : null);
        // The URL is reset before the null checks so a recycled row does not keep the previous
        // item's image URL.
        imageView.setUrl("");
        // With neither fuwu nor huodong, only the image is reset; the texts and button keep
        // whatever the recycled row last showed.
        if(fp == null)return;
        if(fp.img!=null)this.imageView.setUrl(fp.img.m());
        tip_tv.setText(impl.title);
        // A gets value of 0 or below hides the counter. For example, gets=3 shows "已被领取3次".
        if(impl.gets>0){
            tv_hits.setText("已被领取"+impl.gets+"次");
            tv_hits.setVisibility(View.VISIBLE);
        }else{
            tv_hits.setText("");
            tv_hits.setVisibility(View.GONE);
        }
        // The distance text is computed from the user's location and the item's display
        // coordinates.
        String jl =   TwUtil.setLength(location,fp.getDisplayLat(),fp.getDisplayLng());
        textViewAddress.setText(Html.fromHtml(fp.getDisplayAddress()));
        tv_address_length.setText(jl);
        setMoney(impl);

        // remain above 0 picks the kuang2 background, and 0 or below picks the gray one.
        if(cpi.remain > 0){
            btn_get.setBackgroundResource(R.mipmap.kuang2);
        }else{
            btn_get.setBackgroundResource(R.mipmap.btn_back_gray);
        }
    }




    private void setMoney(CouponImpl cpi){
        tv_twb.setText(cpi.coin_price + "童玩币");
        // Strikes through the market price so it reads as the old price next to the coin price.
        tv_yj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_yj.setText("市场价："+ TwUtil.formatMoney(cpi.original_price)+"元");
    }

    /**
     * Each date is formatted as yyyy.MM.dd only when its value is positive, and "-" is added only
     * when both are. For example, if only end_time is set the result is just the end date, and
     * with neither set it is an empty string.
     */
    public static CharSequence getDates(Huodong hd) {
        String bg = (hd.begin_time > 0) ? BkDateUtil.date2String(hd.begin_time, "yyyy.MM.dd") : "";
        String e = (hd.end_time > 0) ? BkDateUtil.date2String(hd.end_time, "yyyy.MM.dd") : "";
        int n = 0;
        if (hd.begin_time > 0) {
            n++;
        }
        if (hd.end_time > 0) {
            n++;
        }
        String jj = (n >= 2) ? "-" : "";
        return bg + jj + e;
    }
    @OnClick(R.id.btn_get)
    public void onBtnGetClicked(View v){
        // Uses the same fuwu-then-huodong order as setImpl, so the type sent matches the item
        // whose id is fp.id.
        String type = cpi.fuwu != null ? "fuwu":(cpi.huodong != null ? "huodong" :"" );
        CouponCenterActivity.show(v.getContext(),type,fp.id);
    }
}
