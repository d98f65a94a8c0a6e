package com.vellavo.tw.ui;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The stack of open screens: ActivityBase adds each screen when it is created and removes it when
 * it is destroyed, so a screen can close others by instance or by class.
 */
public class ActivityHelper {
  private static ActivityHelper instance;

  private final ArrayList<Activity> activities = new ArrayList<Activity>();

  public static ActivityHelper getActivityHelper() {
    if (instance == null) {
      instance = new ActivityHelper();
    }
    return instance;
  }

  public void addActivity(Activity activity) {
    activities.add(activity);
  }

  public void removeActivity(Activity activity) {
    activities.remove(activity);
  }

  /**
   * Finishes the screen on top of the stack, if any.
   */
  public void finishActivity() {
    if (!activities.isEmpty()) {
      finishActivity(activities.get(activities.size() - 1));
    }
  }

  public void finishActivity(Activity activity) {
    if (activity != null) {
      activities.remove(activity);
      activity.finish();
    }
  }

  /**
   * Finishes every open screen of that class.
   */
  public void finishActivity(Class<?> cls) {
    for (Activity activity : new ArrayList<Activity>(activities)) {
      if (activity.getClass().equals(cls)) {
        finishActivity(activity);
      }
    }
  }
}
