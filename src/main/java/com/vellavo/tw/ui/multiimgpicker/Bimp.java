package com.vellavo.tw.ui.multiimgpicker;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import renneren.com.o2o.util.ImageUtil;

/**
 * Holds the multi-image picker's result and decodes scaled-down bitmaps of device images.
 * drr is the list of file paths picked last; the picker replaces its contents before it tells its
 * observer.
 */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();

	// Decoded thumbnails, keyed by path and size, shared by the bucket list and the image grid.
	private static final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Shows a thumbnail of path in imageView, decoded off the main thread. The view is tagged with
	 * the path, so a recycled view that was given another path meanwhile keeps that one.
	 */
	static void showThumb(final ImageView imageView, final String path, final int size) {
		final String key = path + "@" + size;
		imageView.setTag(path);
		Bitmap cached = thumbs.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(null);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return ImageUtil.getResizedImage(path, size);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				thumbs.put(key, bitmap);
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
