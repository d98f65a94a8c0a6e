/*
 * Stand-in for the copy of the "blureffect" sample's Blur helper (not served): fastblur returns a
 * blurred copy of a bitmap, computed on its pixels by three passes of a box blur (horizontal then
 * vertical) of the given radius, which together come close to a Gaussian blur.
 */
package myutil.com.npi.blureffect;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

    private static final int PASSES = 3;

    /**
     * A new mutable bitmap with sentBitmap's pixels blurred over radius pixels; sentBitmap itself
     * is left as it was. A radius below 1 gives an unblurred copy.
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig()
                : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = sentBitmap.copy(config, true);
        if (radius < 1) return bitmap;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            // Rows into buffer, then columns back into pixels.
            boxBlur(pixels, buffer, w, h, 1, w, radius);
            boxBlur(buffer, pixels, h, w, w, 1, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of length `length` (count `lines`) from src into dst. A line starts at
     * line * lineStep and its pixels are step apart. Each output pixel is the mean, per channel,
     * of the 2 * radius + 1 pixels around it, the line's end pixels standing in beyond its ends.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int step, int lineStep,
                                int radius) {
        int window = 2 * radius + 1;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[base + clamp(i, last) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xFF;
                sg += (p >> 8) & 0xFF;
                sb += p & 0xFF;
            }
            for (int x = 0; x < length; x++) {
                dst[base + x * step] = ((sa / window) << 24) | ((sr / window) << 16)
                        | ((sg / window) << 8) | (sb / window);
                // Slide the window one pixel on: drop its first pixel, take in the next one.
                int out = src[base + clamp(x - radius, last) * step];
                int in = src[base + clamp(x + radius + 1, last) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                sg += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                sb += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int last) {
        return i < 0 ? 0 : (i > last ? last : i);
    }
}
