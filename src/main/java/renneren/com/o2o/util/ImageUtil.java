/*
 * Loads, measures, downscales and saves bitmaps from resources, file paths and content URIs.
 * getResizedImage first reads only the image bounds, then picks a power-of-two sample size from
 * the shorter edge and decodes once at that size. saveJpeg(path) uses it and writes the result
 * through the bitmap overload, which also runs chmod 600. Out-of-memory errors during decoding
 * give a 1x1 placeholder bitmap.
 */
package renneren.com.o2o.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    public static Bitmap getResourceBitmap(Context cx, int resid) {
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap bmp = ((BitmapDrawable) cx.getResources().getDrawable(resid))
                .getBitmap();
        return bmp;
    }

    /**
     * 本地图片转bitmap
     *
     * @param fileName
     * @return
     */
    public static Bitmap getLoacalBitmap(String fileName) {
        try {
            // decodeFile returns null when the file is missing or cannot be decoded, and no
            // exception is thrown for that.
            Bitmap bm = BitmapFactory.decodeFile(fileName);
            return bm;
        } catch (OutOfMemoryError e) {
            // Requests garbage collection and hands back a 1x1 bitmap so callers get a non-null
            // image after running out of memory.
            System.gc();
            return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }
    }

    public static Point getImageSize(String orgImgPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the header is parsed. No pixel memory is allocated
            // and only outWidth and outHeight are filled.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(orgImgPath, options);
            return new Point(options.outWidth, options.outHeight);
        } catch (OutOfMemoryError e) {
            return new Point(0, 0);
        }
    }

    public static Bitmap getResizedImage(String orgImgPath, int dstBound) {
        Bitmap res;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(orgImgPath, options);

            // The size comes from the bounds-only pass, so the full-size image is never loaded.
            int sample = sampleSize(options.outWidth,
                    options.outHeight, dstBound);

            BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
            tmpOptions.inSampleSize = sample;
            Bitmap srcbitmap = BitmapFactory.decodeFile(orgImgPath,
                    tmpOptions);
            res = srcbitmap;
            return res;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }

    }

    /**
     * Works on the shorter edge and returns a power of two. When that edge is below bounds it
     * returns 1. Otherwise it starts at 2 and doubles while the edge is still at least twice
     * bounds, with at most 10 doublings, so the largest result is 2048. Example: 1000x800 with
     * bounds 300 gives v=800 >= 600, so v=400 and j=4; 400 < 600 stops the loop, returning 4 and
     * decoding to 250x200.
     */
    private static int sampleSize(int w, int h, int bounds) {

        int v = Math.min(w, h);

        if (v < bounds) {
            return 1;
        }

        int i = 0;
        int j = 2;

        for (i = 0; (i < 10) && (v >= 2 * bounds); i++) {
            v = v / 2;
            j *= 2;
        }

        return j;
    }

    /**
     * Returns the dimensions of the decoded, downsampled bitmap when it is written. It returns
     * null when decoding gives null, saving fails or an exception occurs.
     */
    public static Point saveJpeg(String orgImgPath, String dstImgPath, int maxedge, int quality) {
        try {
            Bitmap b = getResizedImage(orgImgPath, maxedge);
            if (null != b) {
                Point p = new Point(b.getWidth(), b.getHeight());
                if (saveJpeg(b, dstImgPath, quality))
                    return p;
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static Bitmap ResizeBitmap(Bitmap bmp, float scalex) {
        // 得到图片的宽，高
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // 得到new的图
        Matrix matrix = new Matrix();
        matrix.postScale(scalex, scalex);
        // Filtering is on, so the scaled pixels are interpolated rather than picked as nearest
        // neighbours.
        bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        return bmp;
    }

    /**
     * Fits the bitmap inside a square of maxedge while keeping its aspect ratio, and never scales
     * up. Example: 2000x1000 with maxedge 500 gives s = min(0.25, 0.5) = 0.25, which makes it
     * 500x250.
     */
    public static Bitmap ResizeBitmap(Bitmap bmp, int maxedge) {
        float wid = bmp.getWidth();
        float hei = bmp.getHeight();
        float s = 1f;
        if (wid > maxedge || hei > maxedge) {
            s = Math.min(maxedge / wid, maxedge / hei);
        }
        return ResizeBitmap(bmp, s);
    }

    /**
     * 将图片以JPEG格式保存到指定文件
     *
     * @param bmp
     * @param dstfilename
     * @param quality
     * @return
     */
    public static boolean saveJpeg(Bitmap bmp, String dstfilename, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(dstfilename);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                // The stream is closed even if compress throws, and chmod 600 then limits the file
                // to owner read and write.
                out.close();
            }
            FileUtil.chmod("600", dstfilename);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String filenameFromUri(Context cx,
                                         Uri uri) {
        // Looks up the file path stored in the MediaStore DATA column for the URI. The result is
        // null when the cursor has no row or no such column.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = cx.getContentResolver().query(uri,
                filePathColumn, null, null, null);
        String picturePath = null;
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor
                        .getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0) {
                    picturePath = cursor.getString(columnIndex);
                }
            }
        } finally {
            cursor.close();
        }
        return picturePath;
    }

    public static Bitmap bitmapFromUri(Context cx, Uri uri) {
        try {
            InputStream in = cx.getContentResolver().openInputStream(uri);
            try {
                // decodeStream returns null for data it cannot decode. A URI that cannot be opened
                // is caught below and also gives null.
                Bitmap photo = BitmapFactory.decodeStream(in);
                return photo;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


}
