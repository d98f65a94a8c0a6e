package com.vellavo.tw;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import renneren.com.o2o.base.Rpc;
import standin.StandinServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the stand-in server runs on the port of the manifest's test host before the
 * application starts, and every test begins with a fresh store, event bus and session.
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
      server = StandinServer.start(standinPort());
      System.getProperties().put(StandinServer.class.getName(), server);
    }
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
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    server.reset();
    setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
    setStatic(Rpc.class, "s_myCookieStore", null);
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
    fail("timed out waiting");
  }

  /** Signs in as the seed user through MyProtocol, and keeps the account as the login screen does. */
  protected static User signIn() {
    final User[] signed = new User[1];
    final Rpc rpc = new Rpc(app());
    MyProtocol.startLogin(app(), rpc, PHONE, PASSWORD, null, new MyProtocol.LoginRpcResultListener() {
      @Override
      public void onRpcResult(Rpc.RpcResult result, User user, String token) {
        Account account = new Account();
        account.user = user;
        account.uid = PHONE;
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
}
