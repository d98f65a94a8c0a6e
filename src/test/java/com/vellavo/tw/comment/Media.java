package com.vellavo.tw.comment;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavo.tw.base.MyApplication;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the comments and maps tests: device images, a plain opener screen, layout passes. */
public final class Media {
  private Media() {
  }

  /**
   * Puts a JPEG of the given colour into the device's media store (DCIM/Camera) as a camera app
   * does, and returns the file path the media store lists for it.
   */
  public static String addImage(String name, int color) throws Exception {
    MyApplication app = MyApplication.context();
    ContentValues v = new ContentValues();
    v.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
    v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
    Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    new Canvas(bitmap).drawColor(color);
    try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    try (Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
      c.moveToFirst();
      return c.getString(0);
    }
  }

  /** The number of images in the device's media store. */
  public static int imageCount() {
    try (Cursor c = MyApplication.context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
      return c.getCount();
    }
  }

  /** A plain screen that opens the one under test, as the app's own opener would. */
  public static Activity opener() {
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** Lets pending layout passes and short animations run. */
  public static void settle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** Every text shown under root, joined with "|". */
  public static String texts(View root) {
    StringBuilder sb = new StringBuilder();
    collect(root, sb);
    return sb.toString();
  }

  private static void collect(View v, StringBuilder sb) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      sb.append(((TextView) v).getText()).append('|');
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        collect(((ViewGroup) v).getChildAt(i), sb);
      }
    }
  }
}
