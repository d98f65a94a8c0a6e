/*
 * Zoomable image view that fetches its picture through Universal Image Loader and adds a fade the
 * first time a given address is shown in the process. setUrl cancels any pending task for this
 * view and starts a new one. It records the address only once loading completes, and later calls
 * compare against it to skip reloads. Instances share a static set of shown address hashes, so an
 * image already faded in one view is not faded again in another.
 */
package com.vellavo.tw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import myutil.util.view.zoom.ImageZoomView;

import renneren.com.o2o.util.StringUtil;

/**
 * 使用universal-image-loader的ZoomView
 **/

public class ZoomHttpImageView extends ImageZoomView {

    /**
     * Used whenever no options are passed: memory and disk caching, EXIF orientation applied, and
     * a 100 ms fade by the loader itself.
     */
    protected static DisplayImageOptions default_options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(100))
            .build();

    /**
     * Address of the last completed load for this view; null before any completion, after cancel,
     * and while a new setUrl load is running.
     */
    protected String url;

    /**
     * Runs a 500 ms fade only for an address whose hash is not yet in displayedImages, then
     * records it; url must be non-null because its hash is taken.
     */
    public void after_image_load(String url){
        if (!displayedImages.contains(url.hashCode())) {
            FadeInBitmapDisplayer.animate(this, 500);
            displayedImages.add(url.hashCode());
        }
    }

    public ZoomHttpImageView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ZoomHttpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomHttpImageView(Context context) {
        super(context);
    }

    /**
     * Clearing url lets a following setUrl with the same address load again instead of being
     * skipped.
     */
    public void cancel() {
        ImageLoader.getInstance().cancelDisplayTask(this);
        url = null;
    }


    public void setUrl(String url) {
        setUrl(url, null, null);
    }

    /**
     * Subclasses can override this to change what setUrl applies when it receives null options.
     */
    protected DisplayImageOptions getOptions(){
        return default_options;
    }

    /**
     * Does nothing when url equals the last successfully loaded one and no other load has started
     * since. The field is set only on
     * completion, so after a failed or cancelled load the same address can be retried.
     */
    public void setUrl(final String url, DisplayImageOptions options, final ImageLoadingListener loadinglistener) {
        if (!StringUtil.isEqual(url, this.url)) {
            if (options == null) {
                options = getOptions();
            }
            ImageLoader.getInstance().cancelDisplayTask(this);
            this.url = null;
            ImageLoader.getInstance().displayImage(url, this, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (loadinglistener != null) {
                        loadinglistener.onLoadingStarted(imageUri, view);
                    }

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (loadinglistener != null) {
                        loadinglistener.onLoadingFailed(imageUri, view, failReason);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ZoomHttpImageView.this.url = url;
                    if (loadinglistener != null) {
                        loadinglistener.onLoadingComplete(imageUri, view, loadedImage);
                    } else {
                        // The extra 500 ms fade runs only when no caller listener is given; with a
                        // listener, the caller decides what happens after completion.
                        ZoomHttpImageView.this.after_image_load(ZoomHttpImageView.this.url);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (loadinglistener != null) {
                        loadinglistener.onLoadingCancelled(imageUri, view);
                    }
                }
            });
        }
    }

    /**
     * Shared by all instances and wrapped for synchronized access. Entries are only ever added, so
     * it grows with each new address, and two addresses with equal hashCode share one entry.
     */
    static final List<Integer> displayedImages = Collections.synchronizedList(new LinkedList<Integer>());
}
