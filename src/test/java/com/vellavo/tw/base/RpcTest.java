/*
 * Runs Rpc against a local HTTP server that records each request body and answers with whatever
 * text is in reply. call sets reply, starts a request and polls until the listener stores a
 * result, so one test can make several calls in turn. The EventBus registration made in setup
 * routes extra events to onEvent. The tests cover a full reply, error shapes, the cookie header,
 * pager arithmetic and how RpcParams are encoded.
 */
package com.vellavo.tw.base;

import com.sun.net.httpserver.HttpServer;
import com.vellavo.tw.AppTestCase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.RpcParams;

import static org.junit.Assert.*;

/**
 * Rpc's reply parsing and RpcParams' request body, against a server that answers a given text.
 */
public class RpcTest extends AppTestCase {
  HttpServer http;
  String reply;
  String requestBody;
  Rpc.RpcResult result;
  Rpc.RpcExtraEvent extraEvent;

  @Before
  public void startHttp() throws Exception {
    // Port 0 lets the system choose a free port, which call reads back through getAddress.
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", ex -> {
      InputStream in = ex.getRequestBody();
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // The body is read in full before replying, so requestBody holds the whole form for the
      // params test.
      in.transferTo(buf);
      requestBody = buf.toString("UTF-8");
      byte[] out = reply.getBytes("UTF-8");
      // The length is the UTF-8 byte count, not the character count, because replies carry Chinese
      // text.
      ex.sendResponseHeaders(200, out.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(out);
      }
    });
    http.start();
    EventBus.getDefault().register(this);
  }

  @After
  public void stopHttp() {
    http.stop(0);
  }

  /**
   * EventBus calls this method by its onEvent name for each RpcExtraEvent posted.
   */
  public void onEvent(Rpc.RpcExtraEvent event) {
    extraEvent = event;
  }

  Rpc.RpcResult call(String replyText, RpcParams params) {
    reply = replyText;
    // Clearing result first makes the wait below see only this call's reply.
    result = null;
    // The full URL and the /X/y path are passed separately. The server answers every path with the
    // same reply.
    new Rpc(app()).startRpcUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/api.php/X/y", "/X/y",
        params, r -> result = r);
    waitUntil(() -> result != null);
    return result;
  }

  @Test
  public void replyWithBodyPagerRowsAndExtra() {
    Rpc.RpcResult r = call("{\"h\":{\"e\":0,\"emsg\":\"\"},\"b\":{\"p\":{\"pi\":1,\"ps\":20,\"tc\":41},"
        + "\"rows\":[{\"id\":1},{\"id\":2}],\"extra\":{\"coupon_tpl\":{\"id\":5}}}}", new RpcParams());
    assertTrue(r.isSucceed());
    assertEquals(2, r.rows.length());
    assertEquals(1, r.pager.pageIndex);
    // pi 1 with page size 20 covers (1+1)×20 = 40 of 41 rows, so there is more.
    assertTrue(r.pager.hasMore());
    assertEquals(5, r.extra.optJSONObject("coupon_tpl").optInt("id"));
    // An extra in the body also posts an RpcExtraEvent.
    assertNotNull(extraEvent);
  }

  @Test
  public void errorsReachTheListener() {
    // an error with only a header still reaches the listener
    Rpc.RpcResult r = call("{\"h\":{\"e\":-5,\"emsg\":\"请先登录\"}}", new RpcParams());
    assertFalse(r.isSucceed());
    assertEquals(-5, r.header.err);
    assertEquals("请先登录", r.header.errmsg);
    assertNull(extraEvent);
    // a reply wrapped in rpc_data is read from inside
    r = call("{\"rpc_data\":\"{\\\"h\\\":{\\\"e\\\":2,\\\"emsg\\\":\\\"x\\\"},\\\"b\\\":{}}\"}", new RpcParams());
    assertEquals(2, r.header.err);
    // a reply that isn't JSON
    r = call("<html>", new RpcParams());
    assertFalse(r.isSucceed());
    // Text that can't be parsed reports JSONEXCEPTCODE in httperrcode.
    assertEquals(Rpc.JSONEXCEPTCODE, r.httperrcode);
  }

  @Test
  public void sessionCookieGoesToWebPages() {
    signIn();
    assertTrue(Rpc.getHeaders().get("Cookie").contains("sid="));
  }

  @Test
  public void pagingStopsAtTheLastPage() throws Exception {
    Rpc.Pager last = Rpc.Pager.fromJo(new JSONObject("{\"pi\":0,\"ps\":20,\"tc\":20}"));
    // (0+1)×20 = 20 covers all 20 rows, so there is no more; with 21 rows one is left over.
    assertFalse(last.hasMore());
    Rpc.Pager more = Rpc.Pager.fromJo(new JSONObject("{\"pi\":0,\"ps\":20,\"tc\":21}"));
    assertTrue(more.hasMore());
    // For the 21-row pager, isLoadOver is false at 1 and true at 2, matching two pages of 20
    // needed to cover 21 rows.
    assertFalse(MyApplication.isLoadOver(1, more));
    assertTrue(MyApplication.isLoadOver(2, more));
  }

  @Test
  public void paramsGoAsFieldsAndAgainInRpcData() throws Exception {
    RpcParams params = new RpcParams();
    params.put("pi", 2);
    params.put("lat", 31.5);
    params.put("keyword", "乐园");
    call("{\"h\":{\"e\":0},\"b\":{}}", params);
    Map<String, String> form = new HashMap<>();
    // The body is a URL-encoded form. The split limit of 2 keeps any further '=' inside the value.
    for (String pair : requestBody.split("&")) {
      String[] kv = pair.split("=", 2);
      form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
    }
    assertEquals("2", form.get("pi"));
    assertEquals("31.5", form.get("lat"));
    assertEquals("乐园", form.get("keyword"));
    // Each param is sent a second time inside the rpc_data JSON.
    JSONObject rpcData = new JSONObject(form.get("rpc_data"));
    assertEquals("2", rpcData.getString("pi"));
    assertEquals("乐园", rpcData.getString("keyword"));
  }
}
