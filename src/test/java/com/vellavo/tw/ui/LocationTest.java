/*
 * Starts location as signed-in user 1. A LocationChangedEvent counter registered on the EventBus
 * shows that one fix is posted. The checks confirm that the fix's coordinates and city id reach
 * the users row, and that a second start right after adds no event.
 */
package com.vellavo.tw.ui;

import com.google.gson.JsonObject;
import com.vellavo.tw.AppTestCase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.MyApplication;

import org.junit.Test;

import de.greenrobot.event.EventBus;
import renneren.com.o2o.base.Rpc;

import static org.junit.Assert.*;

/**
 * The location fix goes to /User/setloc with the city that /Const/all named, and is posted.
 */
public class LocationTest extends AppTestCase {
  int events;

  public void onEventMainThread(Event.LocationChangedEvent event) {
    events++;
  }

  @Test
  public void fixGoesToServerOnceEveryTwoSeconds() {
    signIn();
    waitUntil(() -> app().serverConst.getCities().size() > 0);
    JsonObject user = server.store.byId("users", 1);
    // city_id 1 and lat 0 are planted so that the later values prove the fix was written to the
    // server.
    user.addProperty("city_id", 1);
    user.addProperty("lat", 0);
    EventBus.getDefault().register(this);

    MyApplication.startLoc(app(), new Rpc(app()));
    // The default fix is 31.2304, 121.4737 in 上海市; a lat above 31 shows it reached the users row.
    waitUntil(() -> events == 1 && user.get("lat").getAsDouble() > 31);
    assertEquals("上海市", MyApplication.location.getCity());
    assertEquals(2, user.get("city_id").getAsInt());
    assertEquals(121.4737, user.get("lng").getAsDouble(), 1e-6);

    // a second start within 2 s locates nothing
    MyApplication.startLoc(app(), new Rpc(app()));
    idle();
    assertEquals(1, events);
  }
}
