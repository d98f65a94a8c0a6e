package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the app's server (which can't be had): HTTP plumbing. Parses the app's requests
 * (form fields, the same map again as JSON in rpc_data, multipart uploads, query strings), keeps
 * the cookie session and writes the {"h":{e,emsg},"b":{...}} replies.
 */
public class Http {
	/** One path's work: returns the reply body b (or sets a raw reply and returns null). */
	public interface Handler {
		JsonObject handle(Req r) throws Exception;
	}

	/** A refusal: non-zero e with a Chinese message. */
	public static class ApiError extends Exception {
		public final int code;

		public ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}

		public ApiError(String msg) {
			this(1, msg);
		}
	}

	public static final int ERR_NEED_LOGIN = -5;
	static final SecureRandom RND = new SecureRandom();

	public static String randomToken(int len) {
		String abc = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
			sb.append(abc.charAt(RND.nextInt(abc.length())));
		return sb.toString();
	}

	public static String randomDigits(int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
			sb.append((char) ('0' + RND.nextInt(10)));
		return sb.toString();
	}

	/** One request: its parameters, files, session and the store. */
	public static class Req {
		public final Store store;
		public final HttpExchange ex;
		public final Map<String, String> p = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public String sid;
		public String host;
		String setCookie;
		byte[] rawBody;
		String rawType;

		Req(Store store, HttpExchange ex, int port) throws IOException {
			this.store = store;
			this.ex = ex;
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null || h.isEmpty() ? "127.0.0.1:" + port : h;
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null)
				for (String c : cookie.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("sid") && store.sessions.containsKey(kv[1]))
						sid = kv[1];
				}
			String q = ex.getRequestURI().getRawQuery();
			if (q != null)
				parseForm(q, p);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				parseMultipart(body, type, p, files);
			else if (body.length > 0)
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			// The app sends every field twice: as a form field and inside the JSON rpc_data.
			String rpcData = p.get("rpc_data");
			if (rpcData != null && rpcData.startsWith("{")) {
				JsonObject jo = JsonParser.parseString(rpcData).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : jo.entrySet())
					if (!p.containsKey(e.getKey()) && e.getValue().isJsonPrimitive())
						p.put(e.getKey(), e.getValue().getAsString());
			}
		}

		public boolean has(String k) {
			return p.containsKey(k) && !p.get(k).trim().isEmpty();
		}

		public String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		public long l(String k) throws ApiError {
			String v = s(k);
			if (v.isEmpty())
				return 0;
			try {
				return v.contains(".") ? (long) Double.parseDouble(v) : Long.parseLong(v);
			} catch (NumberFormatException e) {
				throw new ApiError("参数错误：" + k);
			}
		}

		public int i(String k) throws ApiError {
			return (int) l(k);
		}

		public double d(String k) throws ApiError {
			String v = s(k);
			if (v.isEmpty())
				return 0;
			try {
				return Double.parseDouble(v);
			} catch (NumberFormatException e) {
				throw new ApiError("参数错误：" + k);
			}
		}

		/** The session for the request's cookie; made (and its cookie set) when create is true. */
		public JsonObject session(boolean create) {
			if (sid == null && create) {
				sid = randomToken(24);
				store.sessions.put(sid, new JsonObject());
				setCookie = "sid=" + sid + "; Path=/";
			}
			return sid == null ? null : store.sessions.get(sid);
		}

		public JsonObject userOrNull() {
			JsonObject s = session(false);
			return s == null || !s.has("user_id") ? null : store.byId("users", Store.L(s, "user_id"));
		}

		/** The signed-in user; -5 (need login) when there is none. */
		public JsonObject user() throws ApiError {
			JsonObject u = userOrNull();
			if (u == null)
				throw new ApiError(ERR_NEED_LOGIN, "请先登录");
			return u;
		}

		public long uid() {
			JsonObject u = userOrNull();
			return u == null ? 0 : Store.L(u, "id");
		}

		/** Starts a fresh session for the user (new sid cookie); returns the token. */
		public String login(JsonObject user) {
			JsonObject old = session(false);
			sid = null;
			JsonObject s = session(true);
			if (old != null && old.has("filter"))
				s.add("filter", old.get("filter"));
			s.addProperty("user_id", Store.L(user, "id"));
			return randomToken(32);
		}

		public void logout() {
			if (sid != null)
				store.sessions.remove(sid);
			sid = null;
			setCookie = "sid=; Path=/; Max-Age=0";
		}

		/** Answers raw bytes instead of a JSON reply. */
		public JsonObject raw(byte[] body, String type) {
			rawBody = body;
			rawType = type;
			return null;
		}

		/** Absolute URL on this server for a path. */
		public String url(String path) {
			return "http://" + host + path;
		}
	}

	// ---- list replies

	/** b with rows (as named) and the pager p{pi,ps,tc} for one page of the list. */
	public static JsonObject page(Req r, List<JsonObject> all, int ps, String rowsName,
			Function<JsonObject, JsonElement> out) throws ApiError {
		int pi = Math.max(0, r.i("pi"));
		JsonArray rows = new JsonArray();
		for (int i = pi * ps; i < Math.min(all.size(), (pi + 1) * ps); i++)
			rows.add(out.apply(all.get(i)));
		JsonObject b = new JsonObject();
		b.add(rowsName, rows);
		JsonObject p = new JsonObject();
		p.addProperty("pi", pi);
		p.addProperty("ps", ps);
		p.addProperty("tc", all.size());
		b.add("p", p);
		return b;
	}

	public static JsonObject page(Req r, List<JsonObject> all, Function<JsonObject, JsonElement> out)
			throws ApiError {
		return page(r, all, 20, "rows", out);
	}

	public static JsonObject body(Object... kv) {
		JsonObject b = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement)
				b.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number)
				b.addProperty((String) kv[i], (Number) v);
			else if (v instanceof Boolean)
				b.addProperty((String) kv[i], (Boolean) v);
			else
				b.addProperty((String) kv[i], v == null ? null : String.valueOf(v));
		}
		return b;
	}

	// ---- writing replies

	static String envelope(int e, String emsg, JsonObject b) {
		JsonObject h = new JsonObject();
		h.addProperty("e", e);
		h.addProperty("emsg", emsg);
		JsonObject all = new JsonObject();
		all.add("h", h);
		all.add("b", b == null ? new JsonObject() : b);
		return all.toString();
	}

	/** Makes this server's paths (/img/, /up/, /home.php/) absolute for the request's host. */
	static JsonElement absolute(JsonElement e, Req r) {
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			for (Map.Entry<String, JsonElement> en : o.entrySet())
				en.setValue(absolute(en.getValue(), r));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++)
				a.set(i, absolute(a.get(i), r));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			if (s.startsWith("/img/") || s.startsWith("/up/") || s.startsWith("/home.php/"))
				return new JsonPrimitive(r.url(s));
		}
		return e;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body, String setCookie)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (setCookie != null)
			ex.getResponseHeaders().add("Set-Cookie", setCookie);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static void sendJson(Req r, int e, String emsg, JsonObject b) throws IOException {
		if (b != null)
			b = absolute(b, r).getAsJsonObject();
		send(r.ex, 200, "application/json; charset=utf-8",
				envelope(e, emsg, b).getBytes(StandardCharsets.UTF_8), r.setCookie);
	}

	// ---- parsing

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	static void parseForm(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			String[] kv = pair.split("=", 2);
			String k = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
			into.put(k, kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	static void parseMultipart(byte[] body, String type, Map<String, String> fields,
			Map<String, byte[]> files) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary="))
				boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> marks = new ArrayList<>();
		for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length))
			marks.add(i);
		for (int m = 0; m + 1 < marks.size(); m++) {
			int start = marks.get(m) + delim.length + 2; // past the CRLF
			int end = marks.get(m + 1) - 2; // before the CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > end)
				continue;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = null;
			boolean isFile = false;
			for (String line : head.split("\r\n"))
				if (line.toLowerCase().startsWith("content-disposition"))
					for (String attr : line.split(";")) {
						attr = attr.trim();
						if (attr.startsWith("name="))
							name = attr.substring(5).replace("\"", "");
						if (attr.startsWith("filename="))
							isFile = true;
					}
			if (name == null)
				continue;
			byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
			if (isFile)
				files.put(name, value);
			else
				fields.put(name, new String(value, StandardCharsets.UTF_8));
		}
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
