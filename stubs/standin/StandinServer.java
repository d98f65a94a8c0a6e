package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import standin.Http.ApiError;
import standin.Http.Handler;
import standin.Http.Req;

/**
 * Stand-in for the app's server (which can't be had): a small working replacement on the JDK
 * HttpServer at 127.0.0.1. The app POSTs to /api.php/Controller/action (matched case-insensitively);
 * one handler per path, registered by the *Api classes, works on an in-memory {@link Store}
 * loaded from the seed file stubs/standin/seed.json (read from the project root).
 * Also serves /img/ placeholders, /up/ uploaded images and the /home.php/ pages.
 * Started in-process by tests and the start command, or alone: main([port]).
 */
public class StandinServer {
	/** The store the handlers work on; {@link #reset()} reloads it from the seed. */
	public volatile Store store;
	public final int port;
	final HttpServer server;
	final Map<String, Handler> routes = new HashMap<>();

	StandinServer(int port) throws IOException {
		store = Store.load(seedPath());
		UserApi.register(routes);
		HuodongApi.register(routes);
		FuwuApi.register(routes);
		GoodsApi.register(routes);
		OrderApi.register(routes);
		CouponApi.register(routes);
		HomeApi.register(routes);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = server.getAddress().getPort();
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", this::handle);
	}

	static java.nio.file.Path seedPath() {
		return Paths.get("stubs/standin/seed.json");
	}

	public static StandinServer start(int port) throws IOException {
		StandinServer s = new StandinServer(port);
		s.server.start();
		return s;
	}

	/** Drops everything the run changed: a fresh store from the seed. */
	public void reset() throws IOException {
		store = Store.load(seedPath());
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 18080);
		start(port);
		System.out.println("standin: listening on http://127.0.0.1:" + port);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String note;
		try {
			Store s = store;
			synchronized (s) {
				Req r = new Req(s, ex, port);
				note = route(r, path);
			}
		} catch (Throwable e) {
			note = "failed: " + e;
			Http.send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8), null);
		}
		System.out.println("standin: " + ex.getRequestMethod() + " " + path + " -> " + note);
	}

	/** Answers one request; returns what the log line says about it. */
	String route(Req r, String path) throws IOException {
		String[] seg = path.split("/");
		if (path.startsWith("/api.php/") && seg.length == 4) {
			Handler h = routes.get((seg[2] + "/" + seg[3]).toLowerCase());
			if (h == null) {
				Http.send(r.ex, 404, "application/json; charset=utf-8",
						Http.envelope(404, "接口不存在", null).getBytes(StandardCharsets.UTF_8), null);
				return "no such path";
			}
			try {
				JsonObject b = h.handle(r);
				if (r.rawBody != null) {
					Http.send(r.ex, 200, r.rawType, r.rawBody, r.setCookie);
					return r.rawType;
				}
				Http.sendJson(r, 0, "", b);
				return "e=0";
			} catch (ApiError e) {
				Http.sendJson(r, e.code, e.getMessage(), new JsonObject());
				return "e=" + e.code + " " + e.getMessage();
			} catch (Exception e) {
				Http.sendJson(r, 1, "服务器内部错误", new JsonObject());
				return "e=1 " + e;
			}
		}
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			String name = path.substring(5, path.length() - 4);
			Http.send(r.ex, 200, "image/png", Png.placeholder(name, r.s("size")), null);
			return "placeholder";
		}
		if (path.startsWith("/up/") && path.endsWith(".jpg")) {
			byte[] img = r.store.uploads.get(path.substring(4, path.length() - 4));
			if (img != null) {
				boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
				Http.send(r.ex, 200, png ? "image/png" : "image/jpeg", img, null);
				return "upload";
			}
		}
		if (path.startsWith("/home.php/") && seg.length == 4) {
			String html;
			try {
				html = HomeApi.page(r, seg[2], seg[3]);
			} catch (ApiError e) {
				html = null;
			}
			if (html != null) {
				Http.send(r.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
				return "page";
			}
		}
		Http.send(r.ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
		return "not found";
	}
}
