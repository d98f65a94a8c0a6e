/*
 * Binds one favorited activity record to a recycled list-row view. The constructor injects the
 * annotated view fields and sizes the image and front overlay. setHuodong then fills every field
 * from a Huodong and an optional location, and hands the price area to setMoney, which chooses
 * among three price views. getDates is a separate static helper that formats an activity's begin
 * and end times as a range.
 */
package com.vellavo.tw.ui.fav;

import android.graphics.Paint;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.base.TwConst;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.util.PixelUtils;
import com.vellavo.tw.util.TwUtil;

import myutil.com.makeramen.roundedimageview.RoundedImageView;
import myutil.util.BkDateUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FavFunCellHolder {

    @ViewInject(id = R.id.imageView)
    public RoundedImageView imageView;

    @ViewInject(id = R.id.textViewName)
    public TextView textViewName;

    @ViewInject(id = R.id.textViewAddress)
    public TextView textViewAddress;


    @ViewInject(id = R.id.tv_yj)
    public TextView tv_yj;

    @ViewInject(id = R.id.tv_twb)
    public TextView tv_twb;

    @ViewInject(id = R.id.tv_rmb)
    public TextView tv_rmb;

    @ViewInject(id = R.id.tvFront)
    public TextView tvFront;



    @ViewInject(id = R.id.tip_tv)
    public TextView tip_tv;

    @ViewInject(id = R.id.tv_address_length)
    public TextView tv_address_length;

    @ViewInject(id = R.id.tv_hits)
    public TextView tv_hits;



    @ViewInject(id = R.id.tv_from)
    public TextView tv_from;

    /**
     * Injection must run first, since every annotated field is null until initInjectedView fills
     * it from the row. tvFront's height is (window width − 10 dp) × DEFAULT_IMGAGE_RATIO: with a
     * 1080 px window, 10 dp at 30 px and a ratio of 0.5, that gives 525 px.
     */
    public FavFunCellHolder(View view) {
        FinalActivity.initInjectedView(this, view);
        imageView.setHeightRatio(TwConst.DEFAULT_IMGAGE_RATIO);
        double h = (MyApplication.getWindowWidth(view.getContext()) - PixelUtils.dp2px(10)) * TwConst.DEFAULT_IMGAGE_RATIO;
        tvFront.setHeight((int) h);
        imageView.setCornerRadiusDimen(R.dimen.corners_util);

    }

    /**
     * Rows are recycled, so each branch below sets text and visibility explicitly to overwrite
     * whatever a previous item left. lo may be null when the caller has no location yet; it is
     * passed to TwUtil.setLength unchanged.
     */
    public void setHuodong(Huodong h,BDLocation lo) {

        // A nonzero goods_id puts the source view in its selected state and shows the source name.
        // Every other item gets the fixed label and the unselected state.
        if (h.goods_id != 0) {
            tv_from.setSelected(true);
            // The source text is the from name, or empty when from is absent.
            if (h.from != null)
                tv_from.setText(h.from.name);
            else
                tv_from.setText("");

        } else {
            tv_from.setSelected(false);
            tv_from.setText("童玩儿");
        }


        // Clearing the URL first keeps a recycled cell from showing the previous item's image when
        // this item has no img.
        imageView.setUrl("");
        if (h != null && h.img != null)
            imageView.setUrl(h.img.m());

        textViewName.setText(h.name);

        if (h.joins > 0 && h.goods_id == 0) {
            tv_hits.setText(h.joins + "人参加");
            tv_hits.setVisibility(View.VISIBLE);
        } else {
            tv_hits.setText("");
            tv_hits.setVisibility(View.GONE);
        }

        String jl=TwUtil.setLength(lo,h.lat, h.lng);//计算距离
        // Concatenating with the distance string calls toString on the Spanned result, so the
        // address ends up as plain text with its tags stripped.
        textViewAddress.setText(Html.fromHtml(h.getDisplayAddress())+jl);

        setMoney(h);
        if(h.expired==1)
        {
            tvFront.setVisibility(View.VISIBLE);
        }
        else
        {
            tvFront.setVisibility(View.GONE);
        }

        tip_tv.setText(h.title);

    }

    /**
     * Examples: money 50, coin 0 and original 80 give ¥50 plus a struck-through ¥80. Money 50 and
     * coin 10 give both prices, with the coin at 11sp and no original price. Both at zero give the
     * fixed label in tv_rmb. apply_allow 0 leaves all three views hidden.
     */
    private void setMoney(Huodong h) {


        tv_rmb.setVisibility(View.GONE);

        tv_twb.setVisibility(View.GONE);
        tv_yj.setVisibility(View.GONE);
        if (h.apply_allow == 0) {
            return;
        }

        int c = 0;
        if (h.money_price > 0) {
            c++;

            tv_rmb.setVisibility(View.VISIBLE);
            tv_rmb.setText("¥" + TwUtil.formatMoney(h.money_price));
        }


        if (h.coin_price > 0) {

            tv_twb.setVisibility(View.VISIBLE);
            tv_twb.setText(h.coin_price + "币");

            if (h.money_price > 0) {
                tv_twb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            } else {
                tv_twb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            c++;
        }

        // c counts the price views shown. The original price therefore appears only beside a lone
        // money price, and only when isSamePrice says the two differ.
        if (h.original_price > 0 && c < 2 && h.money_price > 0) {
            if (TwUtil.isSamePrice(h.money_price, h.original_price)) {
                tv_yj.setVisibility(View.GONE);
            } else {
                tv_yj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
                tv_yj.setVisibility(View.VISIBLE);
                tv_yj.setText("¥" + TwUtil.formatMoney(h.original_price));
                tv_yj.setVisibility(View.VISIBLE);
            }
        }


        if (h.money_price == 0 && h.coin_price == 0) {
            tv_rmb.setVisibility(View.VISIBLE);
            tv_rmb.setText("免费");
        }

    }


    /**
     * Each time above zero adds one to i, and the dash appears only when both times are present. A
     * missing end yields just the begin date in yyyy.MM.dd form, and neither time yields an empty
     * string.
     */
    public static CharSequence getDates(Huodong huodong) {
        int i = 0;
        String ds = "";
        String ts = "";

        if (huodong.begin_time > 0) {
            ds = BkDateUtil.date2String(huodong.begin_time, "yyyy.MM.dd");
            i++;
        }
        if (huodong.end_time > 0) {
            ts = BkDateUtil.date2String(huodong.end_time, "yyyy.MM.dd");
            i++;
        }
        return ds + (i >= 2 ? "-" : "") + ts;
    }



}
