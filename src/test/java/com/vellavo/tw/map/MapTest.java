/*
 * Checks the two map screens against a preset device location at LAT, LNG. One is the picker,
 * which returns a point and its address as an activity result. The other is the shop screen, which
 * pins a shop and launches a maps app. Helpers wait for the map to centre on that location, build
 * touch sequences that share one down time, and open the picker for a result. Each test then
 * clicks through a screen and reads its result or started intent through the activity shadow.
 */
package com.vellavo.tw.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.R;
import com.vellavo.tw.model.Shop;
import com.vellavo.tw.ui.map.MapPickerActivity;
import com.vellavo.tw.ui.map.MapUserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTestCase {
  /** The stand-in location's default fix. */
  static final double LAT = 31.2304, LNG = 121.4737;

  static MapView map(Activity a) {
    return (MapView) a.findViewById(R.id.bmapView);
  }

  /** Waits until the map is centred on the device's fix, laid out. */
  static void waitForFix(Activity a) {
    // A tolerance of 1e-9 degrees requires the map to sit on the location, not just near it. The
    // extra 100 ms idle lets the layout that follows settle.
    waitUntil(() -> {
      MapStatus s = map(a).getMap().getMapStatus();
      return Math.abs(s.target.latitude - LAT) < 1e-9 && Math.abs(s.target.longitude - LNG) < 1e-9;
    });
    idleFor(100);
  }

  static void touch(View v, int action, float x, float y, long down) {
    // Every event of one gesture carries the down time taken at ACTION_DOWN, while its event time
    // is the current uptime. Meta state is 0.
    v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
  }

  static void tap(View v, float x, float y) {
    long down = SystemClock.uptimeMillis();
    touch(v, MotionEvent.ACTION_DOWN, x, y, down);
    touch(v, MotionEvent.ACTION_UP, x, y, down);
    idleFor(100);
  }

  static Activity openPicker(Activity opener) throws Exception {
    opener.startActivityForResult(new Intent(opener, MapPickerActivity.class), 100);
    Activity picker = next(opener);
    waitForFix(picker);
    return picker;
  }

  @Test
  public void pickerHandsBackTheFixWithItsAddress() throws Exception {
    Activity picker = openPicker(opener());
    // Clicking rightButton without moving the map returns the device location with RESULT_OK.
    picker.findViewById(R.id.rightButton).performClick();
    waitUntil(picker::isFinishing);
    ShadowActivity result = shadowOf(picker);
    assertEquals(Activity.RESULT_OK, result.getResultCode());
    Intent data = result.getResultIntent();
    assertEquals(LAT, data.getDoubleExtra("lat", 0), 1e-3);
    assertEquals(LNG, data.getDoubleExtra("lng", 0), 1e-3);
    // The address is the assertion message, so a failure shows what the picker returned.
    assertTrue(data.getStringExtra("address"), data.getStringExtra("address").startsWith("上海市("));
  }

  @Test
  public void aDraggedMapPicksThePointUnderTheCentreAndBackCancels() throws Exception {
    Activity picker = openPicker(opener());
    MapView map = map(picker);
    // drag the map 100 px left: the point that was 100 px right of the centre comes under it
    LatLng east = map.getMap().getProjection().fromScreenLocation(new Point(map.getWidth() / 2 + 100, map.getHeight() / 2));
    long down = SystemClock.uptimeMillis();
    float y = map.getHeight() / 2f;
    touch(map, MotionEvent.ACTION_DOWN, 200, y, down);
    // The gesture is DOWN at x 200, MOVEs at 180, 160, 140, 120 and 100, and UP at 100. That is a
    // 100 px leftward drag along the centre row in 20 px steps.
    for (int x = 180; x >= 100; x -= 20) {
      touch(map, MotionEvent.ACTION_MOVE, x, y, down);
    }
    touch(map, MotionEvent.ACTION_UP, 100, y, down);
    picker.findViewById(R.id.rightButton).performClick();
    waitUntil(picker::isFinishing);
    Intent data = shadowOf(picker).getResultIntent();
    assertEquals(east.longitude, data.getDoubleExtra("lng", 0), 1e-3);
    assertEquals(east.latitude, data.getDoubleExtra("lat", 0), 1e-3);
    // Dragging left brings a point east of the device location under the centre, so the longitude
    // must grow.
    assertTrue(data.getDoubleExtra("lng", 0) > LNG);

    Activity again = openPicker(opener());
    // The navbar's left image finishes the picker without setting a result, which leaves
    // RESULT_CANCELED.
    again.findViewById(R.id.navbarLeftImageView).performClick();
    assertTrue(again.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
  }

  @Test
  public void shopMapShowsThePinItsInfoAndTheWayThere() throws Exception {
    Shop shop = new Shop();
    shop.name = "北京动物园";
    shop.address = "西城区西直门外大街137号";
    shop.lat = 39.8922;
    shop.lng = 116.4354;
    Activity opener = opener();
    MapUserActivity.show(opener, shop);
    Activity a = next(opener);
    MapView map = map(a);
    // the fix, far from the shop, shows the user's place and leaves the pin in view
    waitUntil(() -> map.getMap().getLocationData() != null);
    assertEquals(LAT, map.getMap().getLocationData().latitude, 1e-9);
    idleFor(100);
    Point pin = map.getMap().getProjection().toScreenLocation(new LatLng(shop.lat, shop.lng));
    // The shop lies far from the device location, yet the map must be framed so that the pin's
    // projection falls strictly inside the view.
    assertTrue(pin.x > 0 && pin.x < map.getWidth() && pin.y > 0 && pin.y < map.getHeight());

    // The tap lands 10 px above the pin's projected point; texts then reads the shown name and
    // address.
    tap(map, pin.x, pin.y - 10);
    String shown = texts(map);
    assertEquals("北京动物园\n西城区西直门外大街137号|", shown);
    // a tap on the map away from the pin hides it
    tap(map, map.getWidth() / 2f, map.getHeight() - 5);
    assertEquals("", texts(map));

    a.findViewById(R.id.rightButton).performClick();
    Intent way = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, way.getAction());
    // This is a geo URI with 0,0 and a q query holding the shop's coordinates and its name in
    // parentheses.
    assertEquals("geo:0,0?q=39.8922,116.4354(北京动物园)", way.getData().toString());
  }
}
