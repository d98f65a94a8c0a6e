package com.vellavo.tw.activities;

import android.os.Looper;

import com.vellavo.tw.AppTestCase;

import org.junit.After;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The area's tests: each ends by letting the answers still on their way land (the main screen's
 * tabs load more than a test waits for) and with its screens laid out, so neither a late answer
 * nor a window waiting for a traversal reaches the next test.
 */
public abstract class ActivitiesTestCase extends AppTestCase {
  @After
  public void settle() throws Exception {
    long end = System.currentTimeMillis() + 1500;
    while (System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }
}
