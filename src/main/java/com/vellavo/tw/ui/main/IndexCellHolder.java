/*
 * Holds the views of one feed row and fills them from a Feed. The constructor injects the
 * annotated views and sets the avatar corner radius and picture height ratio once. setData then
 * runs again for each row the holder is reused for.
 */
package com.vellavo.tw.ui.main;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellavo.tw.R;
import com.vellavo.tw.model.Feed;
import com.vellavo.tw.util.PixelUtils;
import com.vellavo.tw.view.HttpImageView;

import myutil.com.makeramen.roundedimageview.RoundedImageView;

import renneren.com.o2o.util.StringUtil;

public class IndexCellHolder {
    @ViewInject(R.id.riv_header)
    RoundedImageView riv_header;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.hiv_pic)
    HttpImageView hiv_pic;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_left)
    TextView tv_left;
    @ViewInject(R.id.tv_middle)
    TextView tv_middle;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_sub)
    TextView tv_sub;

    public IndexCellHolder(View view) {
        ViewUtils.inject(this, view);
        init(view);
    }

    private void init(View view) {
        // The radius is half of 25dp, converted to pixels first.
        riv_header.setCornerRadius(PixelUtils.dp2px(25) / 2);

        hiv_pic.setHeightRatio(0.8514851485148515);
    }

    public void setData(Context context, Feed feed) {

        // Falls back to the default portrait when there is no small avatar url, so a reused row
        // never keeps the previous feed's image.
        if (feed.action_img_user != null && feed.action_img_user.s() != null)
            riv_header.setUrl(feed.action_img_user.s());
        else
            riv_header.setImageDrawable(context.getResources().getDrawable(R.mipmap.portrait_default));

        hiv_pic.setUrl(feed.getImg().m());
        tv_name.setText(feed.action_str_user);
        tv_desc.setText(feed.action_str);
        tv_title.setText(feed.title);
        // Price and subtitle share a slot: a non-empty price_str shows the price and hides the
        // subtitle, and otherwise the reverse. Both visibilities are set every time because the
        // holder is reused across rows.
        if (!StringUtil.isEmpty(feed.price_str)) {
            tv_price.setText(feed.price_str);
            tv_price.setVisibility(View.VISIBLE);
            tv_sub.setVisibility(View.GONE);
        } else {
            tv_price.setVisibility(View.GONE);
            tv_sub.setVisibility(View.VISIBLE);
            tv_sub.setText(feed.sub_title);
        }

        tv_left.setText(feed.foot_left);
        tv_middle.setText(feed.foot_middle);
        tv_right.setText(feed.foot_right);
    }
}
