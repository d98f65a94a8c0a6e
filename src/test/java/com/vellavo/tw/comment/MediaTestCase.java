package com.vellavo.tw.comment;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.ui.multiimgpicker.ImageBucketFragment;

import java.io.OutputStream;

/** Helpers of the comments tests: the device's images, the multi-image picker, layout passes. */
public abstract class MediaTestCase extends AppTestCase {

  /**
   * Puts a JPEG of the given colour into the device's media store (DCIM/Camera) as a camera app
   * does, and returns the file path the media store lists for it.
   */
  static String addImage(String name, int color) throws Exception {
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
  static int imageCount() {
    try (Cursor c = MyApplication.context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
      return c.getCount();
    }
  }

  /** Lets pending layout passes and short animations run. */
  static void settle() {
    idleFor(100);
  }

  /** A tap on the item at position of a list or grid. */
  static void tapItem(AdapterView<?> view, int position) {
    settle();
    view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
    settle();
  }

  /**
   * In the multi-image picker the screen has open: opens the first folder, picks its first count
   * images and taps done.
   */
  static void pick(FragmentActivity a, int count) {
    settle();
    ImageBucketFragment picker = find(a, ImageBucketFragment.class);
    tapItem((ListView) picker.getView().findViewById(R.id.listView), 0);
    View gridPage = picker.getChildFragmentManager().getFragments().get(0).getView();
    for (int i = 0; i < count; i++) {
      tapItem((GridView) gridPage.findViewById(R.id.gridView), i);
    }
    gridPage.findViewById(R.id.tv_done).performClick();
    settle();
  }
}
