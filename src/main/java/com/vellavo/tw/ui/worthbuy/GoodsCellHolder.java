/*
 * Holds the views of one goods cell, injected by xUtils ViewUtils from the inflated layout, and
 * fills them from a Goods in setView.
 */
package com.vellavo.tw.ui.worthbuy;

import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellavo.tw.R;
import com.vellavo.tw.model.Goods;
import com.vellavo.tw.util.PixelUtils;

import myutil.com.makeramen.roundedimageview.RoundedImageView;

public class GoodsCellHolder {

    @ViewInject(R.id.tv_from)
    TextView tv_from;

    @ViewInject(R.id.tv_reason)
    TextView tv_reason;

    @ViewInject(R.id.tv_cost)
    TextView tv_cost;

    @ViewInject(R.id.tv_percent)
    TextView tv_percent;

    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.hiv_pic)
    RoundedImageView riv_pic;

    @ViewInject(R.id.tv_comment)
    TextView tv_comment;

    public GoodsCellHolder(View view) {
        ViewUtils.inject(this, view);
    }

    /**
     * A null Goods returns early and leaves whatever the cell showed before. The image gets a 1.0
     * height ratio and a 5dp radius on two of its four corner arguments; for getPercent() of 85
     * the percent label reads "好货85%".
     */
    public void setView(Goods good) {
        if (good == null)
            return;
        riv_pic.setUrl(good.getImg().m());
        riv_pic.setHeightRatio(1.0);
        float div = PixelUtils.dp2px(5.f);
        riv_pic.setCornerRadius(div, 0, div, 0);

        tv_title.setText(good.title);
        tv_cost.setText(good.money_price);
        tv_from.setText(good.getDisplayFrom());
        tv_percent.setText("好货" + good.getPercent() + "%");
    }
}
