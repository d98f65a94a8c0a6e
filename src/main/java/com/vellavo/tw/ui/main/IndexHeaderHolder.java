package com.vellavo.tw.ui.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellavo.tw.R;
import com.vellavo.tw.model.HeaderBanner;
import com.vellavo.tw.model.HeaderBanners;
import com.vellavo.tw.ui.guide.GuideActivity;
import com.vellavo.tw.view.HttpImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the home feed's banner header (index_header): one page per banner, each showing the
 * banner's image. Tapping a page hands its banner to the listener.
 */
public class IndexHeaderHolder {

    public interface HeaderHolderListener {
        void onBannerClicked(HeaderBanner banner);
    }

    @ViewInject(R.id.viewpager_banner)
    ViewPager viewpager_banner;

    HeaderHolderListener listener;

    public IndexHeaderHolder(View view, HeaderHolderListener listener) {
        ViewUtils.inject(this, view);
        this.listener = listener;
    }

    /**
     * Replaces the pages with the given banners. With no banners the pager is hidden.
     */
    public void setData(Context context, HeaderBanners banners) {
        List<HeaderBanner> rows = banners.rows != null ? banners.rows : new ArrayList<HeaderBanner>();
        List<View> pages = new ArrayList<View>();
        for (final HeaderBanner banner : rows) {
            HttpImageView imageView = new HttpImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setUrl(banner.img.m());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBannerClicked(banner);
                }
            });
            pages.add(imageView);
        }
        viewpager_banner.setAdapter(new GuideActivity.MyPageAdapter(pages));
        viewpager_banner.setVisibility(rows.size() == 0 ? View.GONE : View.VISIBLE);
    }
}
