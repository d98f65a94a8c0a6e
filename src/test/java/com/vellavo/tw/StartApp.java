package com.vellavo.tw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavo.tw.ui.SplashActivity;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.other.YinsidoneDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the launcher activity with the stand-in server behind it,
 * agrees to the consent dialog, walks the main screen's tabs, and prints and saves each screen
 * (target/screens/*.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

  @Test
  public void start() throws Exception {
    SplashActivity splash = start(SplashActivity.class);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    show("splash", splash);
    for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
      if (f instanceof YinsidoneDialog) {
        print("consent", f.getView());
        f.getView().findViewById(R.id.button_ok).performClick();
      }
    }
    MainActivity main = (MainActivity) next(splash);
    String[] tabs = {"index", "worthgo", "worthbuy", "worthlook", "mine"};
    for (int i = 0; i < tabs.length; i++) {
      main.viewpager.setCurrentItem(i);
      settle();
      show("main_" + tabs[i], main);
    }
  }

  /** Lets the network answers arrive. */
  static void settle() {
    long end = System.currentTimeMillis() + 3000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  static void show(String name, Activity activity) throws Exception {
    View root = activity.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 720, 1280);
    Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File("target/screens");
    dir.mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    print(name, root);
  }

  static void print(String name, View root) {
    StringBuilder texts = new StringBuilder();
    collect(root, texts);
    System.out.println("== " + name + ":" + texts);
  }

  static void collect(View view, StringBuilder texts) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.append(" [").append(((TextView) view).getText()).append(']');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), texts);
      }
    }
  }
}
