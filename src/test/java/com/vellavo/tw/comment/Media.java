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

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.ui.multiimgpicker.ImageBucketFragment;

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

  /** The texts of the dialog shown last (SimpleHUD messages, alerts), or "" when none. */
  public static String dialogText() {
    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
  }

  /** The first fragment of the given type the screen holds, after pending transactions ran. */
  public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
    settle();
    for (Fragment f : a.getSupportFragmentManager().getFragments()) {
      if (cls.isInstance(f)) {
        return cls.cast(f);
      }
    }
    return null;
  }

  /** A tap on the item at position of a list or grid. */
  public static void tapItem(AdapterView<?> view, int position) {
    settle();
    view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
    settle();
  }

  /**
   * In the multi-image picker the screen has open: opens the first folder, picks its first count
   * images and taps done.
   */
  public static void pick(FragmentActivity a, int count) {
    ImageBucketFragment picker = fragment(a, ImageBucketFragment.class);
    tapItem((ListView) picker.getView().findViewById(R.id.listView), 0);
    View gridPage = picker.getChildFragmentManager().getFragments().get(0).getView();
    for (int i = 0; i < count; i++) {
      tapItem((GridView) gridPage.findViewById(R.id.gridView), i);
    }
    gridPage.findViewById(R.id.tv_done).performClick();
    settle();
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
