package com.vellavo.tw.activities;

import android.os.Looper;

import com.vellavo.tw.AppTestCase;

import org.junit.After;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The area's tests: each ends with its screens laid out, so no window is left waiting for a
 * traversal when the next test begins.
 */
public abstract class ActivitiesTestCase extends AppTestCase {
  @After
  public void settleWindows() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }
}
