package com.vellavo.tw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import renneren.com.o2o.util.StringUtil;

/**
 * 使用universal-image-loader加载网络图片的ImageView。
 * setHeightRatio 之后高度 = 宽度 * ratio。
 */
public class HttpImageView extends ImageView {

    /**
     * Last url whose load completed; set only on success so a failed load can be retried.
     */
    protected String url;

    /**
     * 0 or less: measured as a plain ImageView.
     */
    private double heightRatio;

    public HttpImageView(Context context) {
        super(context);
    }

    public HttpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HttpImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeightRatio(double ratio) {
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * heightRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Fades in only the first time a url is shown in this process.
     */
    protected void after_image_load(String url) {
        if (!displayedImages.contains(url.hashCode())) {
            FadeInBitmapDisplayer.animate(this, 500);
            displayedImages.add(url.hashCode());
        }
    }

    /**
     * Loads url into this view. The same url as the last completed load is skipped; null or ""
     * clears the image.
     */
    public void setUrl(final String url) {
        if (StringUtil.isEqual(url, this.url)) {
            return;
        }
        ImageLoader.getInstance().cancelDisplayTask(this);
        ImageLoader.getInstance().displayImage(url, this, ZoomHttpImageView.default_options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                HttpImageView.this.url = url;
                if (!StringUtil.isEmpty(url)) {
                    after_image_load(url);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    static final List<Integer> displayedImages = Collections.synchronizedList(new LinkedList<Integer>());
}
