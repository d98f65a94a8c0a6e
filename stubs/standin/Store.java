package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server (which can't be had): the in-memory store behind it, loaded from
 * one seed file (stubs/standin/seed.json). Rows are Gson JsonObjects keyed as the app's model
 * fields; a few keys are the server's own (password, gtags, huodong_id ...).
 * Seed conventions, resolved at load time: a string "@+3d", "@-2d 10:30" or "@now" becomes epoch
 * ms relative to today (local time); a string "img:name" becomes a MultiSizeImage
 * {s,m,l,o} of placeholder URLs "/img/name.png?size=x". Paths beginning with "/img/", "/up/" or
 * "/home.php/" are made absolute (request host) when a reply is written.
 */
public class Store {
	/** Tables by name: users, kids, fuwus, huodongs, skus, days, yanchus, goods, zhuantis, ... */
	public final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
	/** The seed's other entries: cities, gtags, hot_keywords, recomm, pages. */
	public final JsonObject misc = new JsonObject();
	/** Session id (cookie sid) to session: user_id, filter, city_id, lat, lng, device_token. */
	public final Map<String, JsonObject> sessions = new HashMap<>();
	/** Phone to the last SMS code made for it: {code, t}. */
	public final Map<String, JsonObject> smsCodes = new HashMap<>();
	/** The last captcha codes made (image views load the picture without the session cookie). */
	public final List<String> anonCaptchas = new ArrayList<>();
	/** Uploaded images by image_key. */
	public final Map<String, byte[]> uploads = new HashMap<>();
	/** Search counts behind the hot keyword list. */
	public final Map<String, Integer> keywordCounts = new LinkedHashMap<>();

	public static Store load(Path seedFile) throws IOException {
		String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
		JsonObject seed = resolve(JsonParser.parseString(text)).getAsJsonObject();
		Store s = new Store();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getKey().equals("tables")) {
				for (Map.Entry<String, JsonElement> t : e.getValue().getAsJsonObject().entrySet()) {
					List<JsonObject> rows = new ArrayList<>();
					for (JsonElement row : t.getValue().getAsJsonArray())
						rows.add(row.getAsJsonObject());
					s.tables.put(t.getKey(), rows);
				}
			} else {
				s.misc.add(e.getKey(), e.getValue());
			}
		}
		if (s.misc.has("hot_keywords"))
			for (JsonElement k : s.misc.getAsJsonArray("hot_keywords"))
				s.keywordCounts.put(k.getAsString(), 0);
		return s;
	}

	static final Pattern TIME = Pattern.compile("@(now|([+-]\\d+)d(?: (\\d{1,2}):(\\d{2}))?)");

	/** Applies the seed conventions (times, images) to a parsed tree. */
	static JsonElement resolve(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
				o.add(en.getKey(), resolve(en.getValue()));
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray())
				a.add(resolve(x));
			return a;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String v = e.getAsString();
			Matcher m = TIME.matcher(v);
			if (m.matches())
				return new JsonPrimitive(seedTime(m));
			if (v.startsWith("img:"))
				return image("/img/" + v.substring(4) + ".png");
		}
		return e;
	}

	static long seedTime(Matcher m) {
		if (m.group(1).equals("now"))
			return System.currentTimeMillis();
		LocalDate day = LocalDate.now().plusDays(Long.parseLong(m.group(2)));
		LocalTime time = m.group(3) == null ? LocalTime.MIDNIGHT
				: LocalTime.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
		return day.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** A MultiSizeImage for one image path; the sizes differ by a size query. */
	static JsonObject image(String path) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "s", "m", "l", "o" })
			o.addProperty(k, path + "?size=" + k);
		return o;
	}

	/** The table's rows (a new, empty table when absent). */
	public synchronized List<JsonObject> list(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	public synchronized JsonObject byId(String table, long id) {
		for (JsonObject o : list(table))
			if (L(o, "id") == id)
				return o;
		return null;
	}

	/** Adds the row with the next free id and returns it. */
	public synchronized JsonObject insert(String table, JsonObject row) {
		long max = 0;
		for (JsonObject o : list(table))
			max = Math.max(max, L(o, "id"));
		row.addProperty("id", max + 1);
		list(table).add(row);
		return row;
	}

	/** Rows whose key equals the value (numbers compared as numbers). */
	public synchronized List<JsonObject> where(String table, String key, Object value) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : list(table))
			if (eq(o.get(key), value))
				r.add(o);
		return r;
	}

	static boolean eq(JsonElement e, Object v) {
		if (e == null || e.isJsonNull())
			return v == null;
		if (v instanceof Number)
			return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
					&& e.getAsDouble() == ((Number) v).doubleValue();
		return e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(v));
	}

	// ---- plain accessors for JsonObject rows (absent reads as 0 / "")

	public static long L(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	public static int I(JsonObject o, String k) {
		return (int) L(o, k);
	}

	public static double D(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	public static String S(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Deep copy of a row, without the keys given (server-only fields). */
	public static JsonObject copy(JsonObject o, String... drop) {
		JsonObject c = o.deepCopy();
		for (String k : drop)
			c.remove(k);
		return c;
	}

	// ---- coins: a user's balance is the sum of the user's coin rows

	public synchronized int coinBalance(long userId) {
		int sum = 0;
		for (JsonObject c : where("coins", "user_id", userId))
			sum += I(c, "count");
		return sum;
	}

	public synchronized JsonObject addCoin(long userId, int count, String reason, String text) {
		JsonObject c = new JsonObject();
		c.addProperty("user_id", userId);
		c.addProperty("count", count);
		c.addProperty("reason", reason);
		c.addProperty("text", text);
		c.addProperty("z_t", System.currentTimeMillis());
		c.add("img", image("/img/coin.png"));
		return insert("coins", c);
	}

	/** Adds a message to a user's message list (unread). */
	public synchronized JsonObject addMessage(long toUser, long fromUser, String cate, String title,
			String text, String targetType, long targetId) {
		JsonObject m = new JsonObject();
		m.addProperty("user_id", toUser);
		m.addProperty("sender_id", fromUser);
		m.addProperty("cate", cate);
		m.addProperty("read", 0);
		m.addProperty("title", title);
		m.addProperty("text", text);
		m.addProperty("url", "");
		m.addProperty("target_type", targetType);
		m.addProperty("target_id", targetId);
		m.addProperty("z_t", System.currentTimeMillis());
		return insert("messages", m);
	}

	// ---- favourites: rows {user_id, target_type, target_id, z_t}

	public synchronized boolean isCollected(long userId, String type, long id) {
		if (userId == 0)
			return false;
		for (JsonObject f : where("favs", "user_id", userId))
			if (S(f, "target_type").equals(type) && L(f, "target_id") == id)
				return true;
		return false;
	}

	public synchronized int collectCount(String type, long id) {
		int n = 0;
		for (JsonObject f : list("favs"))
			if (S(f, "target_type").equals(type) && L(f, "target_id") == id)
				n++;
		return n;
	}

	/** Rows by their z_t time, newest first. */
	public static final Comparator<JsonObject> NEWEST_FIRST = Comparator.comparingLong((JsonObject o) -> L(o, "z_t"))
			.reversed();

	/** Rows by their distance (lat, lng) from a point, nearest first. */
	public static Comparator<JsonObject> nearest(double lat, double lng) {
		return Comparator.comparingDouble(o -> km(lat, lng, D(o, "lat"), D(o, "lng")));
	}

	/** Great-circle distance in km. */
	public static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The MultiSizeImage for an uploaded image key, or null when no such upload exists. */
	public synchronized JsonObject uploadImage(String key) {
		return uploads.containsKey(key) ? image("/up/" + key + ".jpg") : null;
	}

	// ---- friends: rows {u1, u2}, one per pair

	public synchronized boolean areFriends(long a, long b) {
		for (JsonObject f : list("friends"))
			if ((L(f, "u1") == a && L(f, "u2") == b) || (L(f, "u1") == b && L(f, "u2") == a))
				return true;
		return false;
	}

	public synchronized List<Long> friendIds(long u) {
		List<Long> r = new ArrayList<>();
		for (JsonObject f : list("friends")) {
			if (L(f, "u1") == u)
				r.add(L(f, "u2"));
			else if (L(f, "u2") == u)
				r.add(L(f, "u1"));
		}
		return r;
	}
}
