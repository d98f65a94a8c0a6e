package com.vellavo.tw.friends;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.ui.mine_new.MineFriendApply;
import com.vellavo.tw.ui.user.KidActivity;

import org.junit.Test;

import de.greenrobot.event.EventBus;
import standin.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device token reaches the server for the account, and a tapped push opens its screen. */
public class PushTest extends FriendsTestCase {

  static void tap(String targetType, String targetId) {
    UMessage msg = new UMessage();
    msg.extra.put("target_type", targetType);
    msg.extra.put("target_id", targetId);
    PushAgent.getInstance(app()).tapNotification(msg);
  }

  static Intent nextFromApp() {
    return shadowOf(app()).getNextStartedActivity();
  }

  @Test
  public void tokenGoesWithTheAccountAndAPushOpensItsScreen() throws Exception {
    // registered before anyone signed in: the token waits for an account
    idle();
    signIn();
    for (JsonObject s : server.store.sessions.values()) {
      assertFalse(s.has("device_token"));
    }
    assertFalse(server.store.byId("users", ME).has("device_token"));
    // as the login screen tells everyone after a login
    EventBus.getDefault().post(new Event.AccountChangedEvent());
    waitUntil(() -> Store.S(server.store.byId("users", ME), "device_token").equals("standin-device-token"));

    tap("addfriend", "0");
    Intent applies = nextFromApp();
    assertEquals(MineFriendApply.class.getName(), applies.getComponent().getClassName());

    // a kid's push fetches the kid before opening the profile
    tap("kid", "2");
    final Intent[] kid = new Intent[1];
    waitUntil(() -> (kid[0] = nextFromApp()) != null);
    assertEquals(KidActivity.class.getName(), kid[0].getComponent().getClassName());
    assertEquals("乐乐", ((Kid) kid[0].getSerializableExtra("kid")).nick_name);
    Activity profile = start(KidActivity.class, kid[0]);
    waitUntil(() -> rows(list(profile)) == 1);
    assertEquals("乐乐", text(profile, R.id.tvKidName));
  }
}
