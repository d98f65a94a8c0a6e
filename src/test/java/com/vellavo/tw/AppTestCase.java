package com.vellavo.tw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.User;
import com.vellavo.tw.protocol.MyProtocol;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import renneren.com.o2o.base.Rpc;
import standin.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the stand-in server runs on the port of the manifest's test host before the
 * application starts, in a time zone where it is about noon, and every test begins with a fresh
 * store, event bus and session. Below, the helpers the tests of every area share.
 */
@RunWith(AppTestCase.Runner.class)
public abstract class AppTestCase {
  /**
   * Loads the stand-in server (and Gson, which it hands out) outside Robolectric's sandboxes, so
   * that one server serves the tests of every sandbox (e.g. of another graphics mode).
   */
  public static class Runner extends RobolectricTestRunner {
    public Runner(Class<?> testClass) throws InitializationError {
      super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
      return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
          .doNotAcquirePackage("standin").doNotAcquirePackage("com.google.gson").build();
    }
  }

  public static final String PHONE = "13800000000";
  public static final String PASSWORD = "123456";

  protected static StandinServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = (StandinServer) System.getProperties().get(StandinServer.class.getName());
    if (server == null) {
      noonHere();
      server = StandinServer.start(standinPort());
      System.getProperties().put(StandinServer.class.getName(), server);
    }
  }

  /**
   * Sets the JVM's time zone to one where it is now about noon, so that no run of the tests, and
   * none of the seed's times that the store counts from today, spans a local midnight.
   */
  static void noonHere() {
    int utcHour = LocalTime.now(ZoneOffset.UTC).getHour();
    TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)));
  }

  /** The port that the build wrote into the manifest's hosts (pom.xml, standin.port). */
  protected static int standinPort() {
    return Integer.getInteger("standin.port");
  }

  @After
  public void resetState() throws Exception {
    // lets late answers and layouts land in this test, not in the next one
    long end = System.currentTimeMillis() + 1500;
    while (System.currentTimeMillis() < end) {
      idle();
      Thread.sleep(20);
    }
    idleFor(100);
    server.reset();
    setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
    setStatic(Rpc.class, "s_myCookieStore", null);
    MyApplication.location = null;
    setStatic(MyApplication.class, "lastLocTime", 0L);
    setStatic(MyApplication.class, "issetLoc", false);
    setStatic(com.vellavo.tw.ui.ActivityHelper.class, "instance", null);
    setStatic(com.vellavo.tw.base.FragmentBase.class, "rpcev", null);
    com.vellavo.tw.base.FragmentBase.filter_age = -1;
    com.vellavo.tw.base.FragmentBase.filter_city = 0;
    com.vellavo.tw.base.FragmentBase.filter_gender = "A";
  }

  static void setStatic(Class<?> cls, String name, Object value) throws Exception {
    Field f = cls.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }

  protected static MyApplication app() {
    return MyApplication.context();
  }

  /** Runs the main looper until the condition holds, for at most 10 s of real time. */
  protected static void waitUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    fail("timed out waiting; last toast: " + toast() + "; dialog: " + dialogText());
  }

  /** Signs in as the seed user through MyProtocol, and keeps the account as the login screen does. */
  protected static User signIn() {
    return signInAs(PHONE);
  }

  /** Signs in as the seed user with that phone (every seed user has the password PASSWORD). */
  protected static User signInAs(final String phone) {
    final User[] signed = new User[1];
    MyProtocol.startLogin(app(), new Rpc(app()), phone, PASSWORD, null, new MyProtocol.LoginRpcResultListener() {
      @Override
      public void onRpcResult(Rpc.RpcResult result, User user, String token) {
        Account account = new Account();
        account.user = user;
        account.uid = phone;
        account.password = PASSWORD;
        account.token = token;
        app().setAccount(account);
        app().saveAccount();
        signed[0] = user;
      }
    });
    waitUntil(() -> signed[0] != null);
    return signed[0];
  }

  protected static <T extends Activity> T start(Class<T> cls) {
    return start(cls, new Intent(app(), cls));
  }

  protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
    ShadowLooper.idleMainLooper();
    return controller.get();
  }

  /** The next activity the given one started, started in turn. */
  protected static Activity next(Activity from) throws Exception {
    Intent intent = shadowOf(from).getNextStartedActivity();
    if (intent == null) {
      fail("no activity started");
    }
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    return start(cls, intent);
  }

  /** A plain screen that opens the one under test, as the app's own opener would. */
  protected static FragmentActivity opener() {
    return Robolectric.buildActivity(FragmentActivity.class).setup().get();
  }

  /** The next screen the activity started (taken off its record), which must be of that class. */
  protected static Intent started(Activity from, Class<?> cls) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("no activity started", intent);
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /** Runs what the main looper has due now. */
  protected static void idle() {
    ShadowLooper.idleMainLooper();
  }

  /** Lets the main looper's clock run on, with what falls due. */
  protected static void idleFor(long ms) {
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Taps the view with that id, and runs what the tap posted. */
  protected static void tap(Activity activity, int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  // ---- fragments and reflection

  /** The fragment of a screen made of one (ActivityBase.setSingleFragment). */
  protected static Fragment screen(FragmentActivity a) {
    return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  /** The first fragment of the class among the activity's fragments and their children. */
  protected static <T extends Fragment> T find(FragmentActivity a, Class<T> cls) {
    return find(a.getSupportFragmentManager().getFragments(), cls);
  }

  static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
    if (fragments == null) {
      return null;
    }
    for (Fragment f : fragments) {
      if (f == null) {
        continue;
      }
      if (cls.isInstance(f)) {
        return cls.cast(f);
      }
      T child = find(f.getChildFragmentManager().getFragments(), cls);
      if (child != null) {
        return child;
      }
    }
    return null;
  }

  /** A field of the object that no view shows, declared by its class or one above it. */
  @SuppressWarnings("unchecked")
  protected static <T> T field(Object o, String name) {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
      } catch (NoSuchFieldException e) {
        // declared higher up
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
    throw new AssertionError("no field " + name);
  }

  // ---- what views show

  protected static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  protected static String text(Activity a, int id) {
    return text(a.getWindow().getDecorView(), id);
  }

  /** Every text shown under root (in views left visible, not empty), each followed by "|". */
  protected static String texts(View root) {
    StringBuilder sb = new StringBuilder();
    addTexts(root, sb);
    return sb.toString();
  }

  private static void addTexts(View v, StringBuilder sb) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      sb.append(((TextView) v).getText()).append('|');
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        addTexts(((ViewGroup) v).getChildAt(i), sb);
      }
    }
  }

  /** The views of the class under root, in layout order. */
  protected static <T extends View> List<T> views(View root, Class<T> cls) {
    List<T> found = new ArrayList<>();
    collect(root, cls, found);
    return found;
  }

  private static <T extends View> void collect(View v, Class<T> cls, List<T> into) {
    if (cls.isInstance(v)) {
      into.add(cls.cast(v));
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        collect(((ViewGroup) v).getChildAt(i), cls, into);
      }
    }
  }

  /** The TextView under root showing exactly these words, or null. */
  protected static TextView findText(View root, String words) {
    for (TextView t : views(root, TextView.class)) {
      if (words.equals(t.getText().toString())) {
        return t;
      }
    }
    return null;
  }

  protected static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  /** The texts of the dialog shown last (SimpleHUD's messages, alerts), or "" when none shows. */
  protected static String dialogText() {
    Dialog d = ShadowDialog.getLatestDialog();
    return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
  }

  /** The alert shown last, once what opened it has run. */
  protected static AlertDialog alert() {
    idle();
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull("no alert", d);
    return d;
  }

  protected static String alertMessage() {
    return String.valueOf(shadowOf(alert()).getMessage());
  }

  /** Presses a button of the alert shown last. */
  protected static void press(int which) {
    alert().getButton(which).performClick();
    idle();
  }

  // ---- lists

  protected static ListView list(View root) {
    return (ListView) root.findViewById(R.id.listView);
  }

  protected static ListView list(Activity a) {
    return list(a.getWindow().getDecorView());
  }

  protected static ListView list(Fragment f) {
    return list(f.getView());
  }

  /** Data rows of a list: its adapter's count without headers and footers. */
  protected static int rows(ListView lv) {
    return lv.getAdapter() == null ? 0
        : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
  }

  /** The view the list's adapter makes for a data row, with its listeners bound. */
  protected static View row(ListView lv, int index) {
    return lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
  }

  /** Taps a data row (of a list, after its headers) as the list does, with the row its adapter makes. */
  protected static void tapRow(AdapterView<?> v, int index) {
    int position = index + (v instanceof ListView ? ((ListView) v).getHeaderViewsCount() : 0);
    v.performItemClick(v.getAdapter().getView(position, null, v), position, v.getAdapter().getItemId(position));
    idle();
  }
}
