/*
 * Image helpers for loading, downsampling, scaling, blurring and saving bitmaps from files,
 * resources and content URIs. File loads decode twice: a bounds-only pass reads the dimensions,
 * sampleSize picks a power-of-two divisor, and a second pass decodes at that reduced size. When
 * decoding fails, the file-based loaders return a 1x1 RGB_565 bitmap instead of throwing. Blurring
 * first scales the bitmap by a factor, then hands it to Blur.fastblur with the given radius.
 */
package myutil.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import myutil.com.npi.blureffect.Blur;

public class BkImageUtil {
	public static Bitmap getResourceBitmap(Context c, int resourceId) {
		BitmapDrawable bd = (BitmapDrawable) c.getResources().getDrawable(
				resourceId);
		return bd.getBitmap();
	}

	/**
	 * On OutOfMemoryError this returns a 1x1 placeholder, so callers always get a bitmap object
	 * even when decoding failed.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			return BitmapFactory.decodeFile(url);
		} catch (OutOfMemoryError e) {
			System.gc();
			return Bitmap.createBitmap(1, 1, Config.RGB_565);
		}
	}

	/**
	 * With inJustDecodeBounds set, the decoder only fills outWidth and outHeight and allocates no
	 * pixels.
	 */
	public static Point getImageSize(String fileFullName) {
		try {
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileFullName, opts);
			return new Point(opts.outWidth, opts.outHeight);
		} catch (OutOfMemoryError e) {
			return new Point(0, 0);
		}
	}

	/**
	 * The first Options instance only reads dimensions; a fresh one is built for the real decode
	 * so inJustDecodeBounds is not left set.
	 */
	public static Bitmap getResizedImage(String fileFullName, int maxSize) {
		try {
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileFullName, opts);

			int scale = sampleSize(opts.outWidth, opts.outHeight, maxSize);

			opts = new Options();
			opts.inSampleSize = scale;
			return BitmapFactory.decodeFile(fileFullName, opts);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			return Bitmap.createBitmap(1, 1, Config.RGB_565);
		} catch (Exception e) {
			e.printStackTrace();
			return Bitmap.createBitmap(1, 1, Config.RGB_565);
		}
	}

	/**
	 * The divisor is based on the shorter side and starts at 2 once that side reaches maxSize; the
	 * loop then doubles it at most 10 times, capping it at 2048. Example: 4000x3000 with maxSize
	 * 500 gives side 3000, so total 2; then 1500 gives 4, 750 gives 8, and 750 < 1000 stops the
	 * loop, returning 8.
	 */
	private static int sampleSize(int wid, int height, int maxSize) {
		int side = Math.min(wid, height);
		if (side < maxSize) {
			return 1;
		} else {
			int total = 2;
			for (int i = 0; i < 10; i++) {
				if (side >= maxSize * 2) {
					side /= 2;
					total *= 2;
				} else {
					break;
				}
			}
			return total;
		}
	}

	/**
	 * Returns false if loading or writing throws, or if the loader returns null.
	 */
	public static boolean saveJpeg(String fileSrc, String fileDest,
			int maxSize, int quality) {
		try {
			Bitmap bm = BkImageUtil.getResizedImage(fileSrc, maxSize);
			if (bm != null)
				return BkImageUtil.saveJpeg(bm, quality, fileDest);
		} catch (Exception ex) {
		}
		return false;
	}

	public static Bitmap loadBitmapScaled(Context context, int id, float factor) {
		Options options = new Options();
		// The sample size is the truncated inverse of the factor: 0.25 gives 4, 0.3 gives 3, and 1
		// gives 1.
		options.inSampleSize = (int) (1 / factor);
		return BitmapFactory.decodeResource(context.getResources(), id, options);
	}

	public static Bitmap ResizeBitmap(Bitmap bitmap, float factor) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.postScale(factor, factor);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	/**
	 * The bitmap is shrunk to fit a size x size square, keeping its aspect ratio, and is never
	 * enlarged. Example: 800x600 with size 400 gives factor min(0.5, 0.667) = 0.5, so the result
	 * is 400x300.
	 */
	public static Bitmap ResizeBitmap(Bitmap bitmap, int wid_or_height) {
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		int size = wid_or_height;
		float factor = 1;
		if (w > size || h > size) {
			factor = Math.min(size / w, size / h);
		}
		int w2 = bitmap.getWidth();
		int h2 = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.postScale(factor, factor);

		return Bitmap.createBitmap(bitmap, 0, 0, w2, h2, mtx, true);
	}

	/**
	 * The stream is closed in finally before the "600" mode is passed to BkFileUtil.chmod; any
	 * exception, including one from chmod, returns false.
	 */
	public static boolean saveJpeg(Bitmap bitmap, int quality, String filename) {
		try {
			FileOutputStream oStream = new FileOutputStream(filename);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, oStream);
			} finally {
				oStream.close();
			}
			BkFileUtil.chmod("600", filename);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Exceptions from the query or cursor are not caught; the cursor is still closed in finally.
	 */
	public static String filenameFromUri(Context context, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndex(projection[0]));
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns null on IOException, otherwise whatever decodeStream produced.
	 */
	public static Bitmap bitmapFromUri(Context context, Uri uri) {
		Bitmap bm = null;
		try {

			InputStream is = context.getContentResolver().openInputStream(uri);
			try {
				bm = BitmapFactory.decodeStream(is);
			} finally {
				if (is != null)
					is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * The input bitmap is not recycled here, so the caller still owns it.
	 */
	public static Bitmap getBlured(Context context, Bitmap bm, float factor, int radius){
		Matrix mtx = new Matrix();
		mtx.postScale(factor, factor);
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mtx,
				false);
		bm = Blur.fastblur(context, bm, radius);
		return bm;
	}
	
	public static Bitmap getBlured(Context context, int resourceId, float factor, int radius){
		// A factor of 1f gives inSampleSize 1, so this is a full-size decode.
		Bitmap bm = loadBitmapScaled(context, resourceId, 1f);
		Matrix mtx = new Matrix();
		mtx.postScale(factor, factor);
		Bitmap bm2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mtx,
				false);
		// The full-size decode is released here unless it is the scaled copy itself, and only the
		// scaled copy goes on to the blur.
		if (bm2 != bm)
			bm.recycle();
		bm = Blur.fastblur(context, bm2, radius);
		return bm;
	}
}
