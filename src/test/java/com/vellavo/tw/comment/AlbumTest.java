/*
 * Tests the user's photo album and the full-screen gallery, using MediaTestCase's image helpers.
 * The album test adds a photo through the picker, counts photos in the server's store by owner
 * type, and deletes one by long press. The gallery test pages between photos and pinches to zoom.
 * It measures the zoom by catching Canvas.scale while the view draws. It then rebuilds the screen
 * and saves the shown photo to the device's image store. Gestures are built from raw MotionEvents,
 * so they pass through the views' own touch handling.
 */
package com.vellavo.tw.comment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.ui.album.AlbumActivity;
import com.vellavo.tw.ui.album.AlbumImageGalleryActivity;
import com.vellavo.tw.ui.album.ZoomImageFragment;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AlbumTest extends MediaTestCase {

  /**
   * Opens the album through show from a plain activity and returns the AlbumActivity that was
   * started.
   */
  static AlbumActivity openAlbum() throws Exception {
    android.app.Activity opener = opener();
    AlbumActivity.show(opener);
    return (AlbumActivity) next(opener);
  }

  static int myPhotos() {
    // Only photos with owner_type user are counted, so photos of other owners leave the totals
    // unchanged.
    return server.store.where("album_images", "owner_type", "user").size();
  }

  /** A finger held on view's centre past the long-press time, then lifted. */
  static void holdAndLift(View parent, View child) {
    // The centre is in the parent's coordinates, taken from getLeft/getTop, because the events are
    // sent to the parent.
    float x = child.getLeft() + child.getWidth() / 2f;
    float y = child.getTop() + child.getHeight() / 2f;
    long down = SystemClock.uptimeMillis();
    parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
    // Waiting 200 ms past the long-press timeout lets the grid fire its long click before the
    // finger lifts.
    idleFor(ViewConfiguration.getLongPressTimeout() + 200);
    parent.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    settle();
  }

  @Test
  public void myAlbumShowsAddsAndDeletesPhotos() throws Exception {
    signIn();
    // One green image is added to the device so the picker has something to choose. The grid
    // starts at 2.
    addImage("green", Color.GREEN);
    AlbumActivity a = openAlbum();
    GridView grid = (GridView) a.findViewById(R.id.gridView);
    waitUntil(() -> grid.getAdapter().getCount() == 2);

    a.findViewById(R.id.navbarRightImageView).performClick();
    // Picking item 1 uploads one photo: the grid and the store each grow to 3, and one upload is
    // recorded.
    pick(a, 1);
    waitUntil(() -> grid.getAdapter().getCount() == 3);
    assertEquals(3, myPhotos());
    assertEquals(1, server.store.uploads.size());

    // a long press asks, and 删除 removes the photo; the lifted finger opens nothing
    settle();
    holdAndLift(grid, grid.getChildAt(0));
    assertTrue(dialogText().contains("是否删除此图片?"));
    assertNull(shadowOf(a).getNextStartedActivity());
    // In this dialog the negative button carries the delete choice.
    press(DialogInterface.BUTTON_NEGATIVE);
    waitUntil(() -> grid.getAdapter().getCount() == 2);
    assertEquals(2, myPhotos());
  }

  /** The zoom view of the gallery page on screen. */
  static View shownPage(AlbumImageGalleryActivity gallery) {
    settle();
    for (android.support.v4.app.Fragment f : gallery.getSupportFragmentManager().getFragments()) {
      // Only the fragment with the user-visible hint is the page on screen; the pager keeps
      // neighbouring pages alive as well.
      if (f instanceof ZoomImageFragment && f.getUserVisibleHint()) {
        return f.getView().findViewById(R.id.image_zoom_view);
      }
    }
    // Returns null when no page is visible.
    return null;
  }

  /** The scale the view draws its picture at. */
  static float drawnScale(View v) {
    // A one-element array lets the anonymous Canvas write the value back. It stays 0 if drawing
    // never scales.
    final float[] scale = {0};
    v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
      @Override
      public void scale(float sx, float sy) {
        // Keeps the last x scale passed, and still calls through so drawing continues normally.
        scale[0] = sx;
        super.scale(sx, sy);
      }
    });
    return scale[0];
  }

  /** Two fingers put down from px either side of the view's centre, spread to to px, lifted. */
  static void pinch(View v, float from, float to) {
    // Pointer 0 goes down alone. Pointer 1 then joins, both move to to px either side of centre,
    // pointer 1 lifts, and finally pointer 0 lifts.
    float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    pp[1].id = 1;
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - from, cy, 0));
    // Pointer index 1 is shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
    // refer to the second finger.
    int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    int[] actions = {MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second};
    // Spread for each step: from for the second finger's down, then to for the move and for the
    // lift.
    float[] spread = {from, to, to};
    for (int i = 0; i < actions.length; i++) {
      MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
      pc[0].x = cx - spread[i];
      pc[0].y = cy;
      pc[1].x = cx + spread[i];
      pc[1].y = cy;
      // Both pointers, with their properties and coordinates, are sent with every event as a
      // pointer count of 2.
      v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), actions[i], 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }
    v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cx - to, cy, 0));
  }

  @Test
  public void galleryPagesZoomsAndSavesToTheDevice() throws Exception {
    signIn();
    AlbumActivity album = openAlbum();
    GridView grid = (GridView) album.findViewById(R.id.gridView);
    waitUntil(() -> grid.getAdapter().getCount() == 2);
    tapItem(grid, 1);
    AlbumImageGalleryActivity gallery = (AlbumImageGalleryActivity) next(album);
    TextView indicator = (TextView) gallery.findViewById(R.id.txIndicator);
    // Tapping grid item 1 opens the gallery on that photo, so the indicator starts at 2/2.
    assertEquals("2/2", indicator.getText().toString());
    ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(0);
    assertEquals("1/2", indicator.getText().toString());

    waitUntil(() -> ((ImageView) shownPage(gallery)).getDrawable() != null);
    View image = shownPage(gallery);
    // spreading two fingers draws the photo larger
    float fitted = drawnScale(image);
    assertTrue(fitted > 0);
    // The fingers spread from 20 to 120 px off centre, six times the distance. The check only
    // needs the drawn scale to exceed 1.2 times the fitted scale.
    pinch(image, 20, 120);
    // A second of idle time lets the view finish handling the gesture before the scale is drawn
    // again.
    idleFor(1000);
    assertTrue(drawnScale(image) > fitted * 1.2f);

    // turning the device rebuilds the screen: the page shows its photo again
    Intent intent = gallery.getIntent();
    // A fresh controller is built from the gallery's intent, set up and then recreated, so the
    // rebuilt activity has to show its photo again.
    org.robolectric.android.controller.ActivityController<AlbumImageGalleryActivity> turned =
        org.robolectric.Robolectric.buildActivity(AlbumImageGalleryActivity.class, intent).setup();
    turned.recreate();
    AlbumImageGalleryActivity rebuilt = turned.get();
    waitUntil(() -> ((ImageView) shownPage(rebuilt)).getDrawable() != null);

    // The device's stored images are counted before saving, so the check below proves the save
    // added exactly one.
    int stored = imageCount();
    rebuilt.findViewById(R.id.navbarRightImageView).performClick();
    waitUntil(() -> dialogText().contains("成功"));
    assertEquals(stored + 1, imageCount());
  }
}
