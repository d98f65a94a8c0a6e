package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import standin.Http.ApiError;
import standin.Http.Handler;
import standin.Http.Req;

import static standin.Store.I;
import static standin.Store.L;
import static standin.Store.S;

/**
 * Stand-in for the app's server (which can't be had): activities and shows. /Huodong (rows of
 * "huodongs" with their "skus" and "days") and /Yanchu ("yanchus"), with the shared list filter,
 * search and the collect/uncollect/collected trio used by every content type.
 */
public class HuodongApi {
	static void register(Map<String, Handler> t) {
		t.put("huodong/huodonglist", HuodongApi::huodongList);
		t.put("huodong/huodong", HuodongApi::huodongDetail);
		t.put("huodong/huodongapply", HuodongApi::apply);
		t.put("huodong/skus", HuodongApi::skus);
		t.put("huodong/search", r -> Http.page(r, search(r, "huodongs", r.s("keyword"), "title", "name", "address"),
				h -> out(r, h)));
		t.put("huodong/recomm", r -> recomm(r, "huodong"));
		favRoutes(t, "huodong", "huodongs", HuodongApi::out);

		t.put("yanchu/yanchulist", HuodongApi::yanchuList);
		t.put("yanchu/yanchu", HuodongApi::yanchuDetail);
		t.put("yanchu/search", r -> Http.page(r, search(r, "yanchus", r.s("keyword"), "title", "name", "address"),
				y -> yanchuOut(r, y)));
		favRoutes(t, "yanchu", "yanchus", HuodongApi::yanchuOut);
	}

	// ---- shared helpers

	/** [start, end) in ms of a "yyyy-MM-dd" day. */
	static long[] dayRange(String date) throws ApiError {
		try {
			LocalDate d = LocalDate.parse(date);
			ZoneId z = ZoneId.systemDefault();
			return new long[] { d.atStartOfDay(z).toInstant().toEpochMilli(),
					d.plusDays(1).atStartOfDay(z).toInstant().toEpochMilli() };
		} catch (DateTimeParseException e) {
			throw new ApiError("日期格式错误");
		}
	}

	/** Whether an item (city_id, month_from, month_to) passes a user's filter {city_id, month_age}:
	 *  month_age is the child's age in months (-1 for any age), month_to 0 has no upper bound. */
	static boolean passesFilter(JsonObject item, JsonObject filter) {
		int city = I(filter, "city_id");
		if (city > 0 && I(item, "city_id") != city)
			return false;
		int age = filter.has("month_age") ? I(filter, "month_age") : -1;
		int to = I(item, "month_to") == 0 ? Integer.MAX_VALUE : I(item, "month_to");
		return age < 0 || (I(item, "month_from") <= age && age <= to);
	}

	/** Rows of a table whose text fields hold the keyword (all rows for an empty keyword). */
	static List<JsonObject> search(Req r, String table, String keyword, String... fields) {
		List<JsonObject> l = new ArrayList<>();
		String k = keyword.toLowerCase();
		for (JsonObject o : r.store.list(table)) {
			boolean hit = k.isEmpty();
			for (String f : fields)
				hit |= S(o, f).toLowerCase().contains(k);
			if (hit)
				l.add(o);
		}
		return l;
	}

	/** The seed's category and tag chips of one content type. */
	static JsonObject recomm(Req r, String key) {
		return r.store.misc.getAsJsonObject("recomm").getAsJsonObject(key).deepCopy();
	}

	/** is_collected (by the viewer) and count_collect of an item of a content type. */
	static void collectFields(Req r, JsonObject o, String type, long id) {
		o.addProperty("is_collected", r.store.isCollected(r.uid(), type, id) ? 1 : 0);
		o.addProperty("count_collect", r.store.collectCount(type, id));
	}

	/** Registers ctrl/collect, ctrl/uncollect and ctrl/collected for one content type. */
	static void favRoutes(Map<String, Handler> t, String type, String table,
			BiFunction<Req, JsonObject, JsonElement> out) {
		t.put(type + "/collect", r -> {
			long me = Store.L(r.user(), "id"), id = r.l("id");
			if (r.store.byId(table, id) == null)
				throw new ApiError("内容不存在");
			if (!r.store.isCollected(me, type, id))
				r.store.list("favs").add(Http.body("user_id", me, "target_type", type, "target_id", id,
						"z_t", System.currentTimeMillis()));
			return new JsonObject();
		});
		t.put(type + "/uncollect", r -> {
			long me = Store.L(r.user(), "id"), id = r.l("id");
			r.store.list("favs").removeIf(f -> L(f, "user_id") == me && S(f, "target_type").equals(type)
					&& L(f, "target_id") == id);
			return new JsonObject();
		});
		t.put(type + "/collected", r -> {
			long me = Store.L(r.user(), "id");
			List<JsonObject> favs = new ArrayList<>();
			for (JsonObject f : r.store.where("favs", "user_id", me))
				if (S(f, "target_type").equals(type) && r.store.byId(table, L(f, "target_id")) != null)
					favs.add(f);
			favs.sort(Store.NEWEST_FIRST);
			return Http.page(r, favs, f -> out.apply(r, r.store.byId(table, L(f, "target_id"))));
		});
	}

	// ---- huodong

	static boolean expired(JsonObject h) {
		return L(h, "end_time") < System.currentTimeMillis();
	}

	/** Days still to come (from today on) of an activity, by time. */
	static List<JsonObject> days(Store s, long huodongId) {
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject d : s.where("days", "huodong_id", huodongId))
			if (L(d, "time") >= today)
				l.add(d);
		l.sort(Comparator.comparingLong(d -> L(d, "time")));
		return l;
	}

	static boolean appliedBy(Store s, long userId, long huodongId) {
		if (userId == 0)
			return false;
		for (JsonObject o : s.where("orders", "user_id", userId))
			if (L(o, "huodong_id") == huodongId && !S(o, "status").equals("state_cancel"))
				return true;
		for (JsonObject a : s.where("applies", "user_id", userId))
			if (L(a, "huodong_id") == huodongId)
				return true;
		return false;
	}

	static JsonObject out(Req r, JsonObject h) {
		if (h == null)
			return null;
		Store s = r.store;
		long id = L(h, "id"), now = System.currentTimeMillis();
		JsonObject o = Store.copy(h, "priority");
		if (!o.has("name"))
			o.addProperty("name", S(h, "title"));
		boolean expired = expired(h);
		o.addProperty("expired", expired ? 1 : 0);
		int left = 0, sold = 0;
		List<JsonObject> all = s.where("days", "huodong_id", id);
		for (JsonObject d : all)
			sold += I(d, "sold");
		for (JsonObject d : days(s, id))
			left += I(d, "stock") - I(d, "sold");
		o.addProperty("joins", all.isEmpty() ? I(h, "joins") : sold);
		boolean open = !expired && L(h, "apply_begin") <= now && now <= L(h, "apply_end") && left > 0;
		o.addProperty("apply_allow", open ? 1 : 0);
		o.addProperty("apply_byme", appliedBy(s, r.uid(), id) ? 1 : 0);
		collectFields(r, o, "huodong", id);
		o.addProperty("coupon", s.where("coupon_tpls", "huodong_id", id).size());
		int[] zhi = new int[6];
		int rated = 0;
		for (JsonObject c : FuwuApi.comments(s, "huodong", id))
			if (I(c, "rating_zhi") == 1 || I(c, "rating_zhi") == 3 || I(c, "rating_zhi") == 5) {
				zhi[I(c, "rating_zhi")]++;
				rated++;
			}
		for (int z : new int[] { 1, 3, 5 })
			o.addProperty("pj_zhi_" + z + "_percent", rated == 0 ? 0 : Math.round(zhi[z] * 100f / rated));
		return o;
	}

	static JsonObject huodongList(Req r) throws ApiError {
		int type = r.i("type");
		long[] day = r.has("date") ? dayRange(r.s("date")) : null;
		JsonObject filter = UserApi.filter(r);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject h : r.store.list("huodongs")) {
			if (I(h, "type") != type || (r.s("tejia").equals("1") && I(h, "tejia") != 1) || !passesFilter(h, filter))
				continue;
			if (day != null && !onDay(r.store, h, day))
				continue;
			l.add(h);
		}
		double lat = r.d("lat"), lng = r.d("lng");
		if (r.s("sort").equals("1") && (lat != 0 || lng != 0))
			l.sort(Store.nearest(lat, lng));
		else
			l.sort(Comparator.comparing(HuodongApi::expired).thenComparing(h -> L(h, "begin_time"))
					.thenComparing(h -> L(h, "id")));
		return Http.page(r, l, h -> out(r, h));
	}

	/** Whether an activity takes place on a day: one of its days, or its span when it has none. */
	static boolean onDay(Store s, JsonObject h, long[] day) {
		List<JsonObject> ds = s.where("days", "huodong_id", L(h, "id"));
		if (ds.isEmpty())
			return L(h, "begin_time") < day[1] && L(h, "end_time") >= day[0];
		for (JsonObject d : ds)
			if (L(d, "time") >= day[0] && L(d, "time") < day[1])
				return true;
		return false;
	}

	static JsonObject huodong(Req r, long id) throws ApiError {
		JsonObject h = r.store.byId("huodongs", id);
		if (h == null)
			throw new ApiError("活动不存在");
		return h;
	}

	static JsonObject huodongDetail(Req r) throws ApiError {
		JsonObject h = huodong(r, r.l("id"));
		h.addProperty("hits", I(h, "hits") + 1);
		JsonObject b = Http.body("huodong", out(r, h), "album", FuwuApi.album(r, "huodong", h));
		FuwuApi.latestComment(r, b, "huodong", L(h, "id"));
		return b;
	}

	static JsonObject apply(Req r) throws ApiError {
		long me = L(r.user(), "id");
		JsonObject h = huodong(r, r.l("huodong_id"));
		UserApi.checkPhone(r.s("phone"));
		if (expired(h))
			throw new ApiError("活动已结束");
		if (appliedBy(r.store, me, L(h, "id")))
			throw new ApiError("您已经报过名了");
		r.store.insert("applies", Http.body("user_id", me, "huodong_id", L(h, "id"), "phone", r.s("phone"),
				"text", r.s("text"), "z_t", System.currentTimeMillis()));
		return new JsonObject();
	}

	static JsonObject skuOut(Store s, JsonObject k) {
		JsonObject o = Store.copy(k, "huodong_id");
		o.addProperty("num", 0);
		if (!o.has("agents"))
			o.add("agents", new JsonArray());
		return o;
	}

	static JsonObject skus(Req r) throws ApiError {
		JsonObject h = huodong(r, r.l("id"));
		JsonArray days = new JsonArray(), skus = new JsonArray();
		for (JsonObject d : days(r.store, L(h, "id")))
			days.add(d.deepCopy());
		for (JsonObject k : r.store.where("skus", "huodong_id", L(h, "id")))
			skus.add(skuOut(r.store, k));
		return Http.body("days", days, "skus", skus);
	}

	// ---- yanchu

	static JsonObject yanchuOut(Req r, JsonObject y) {
		if (y == null)
			return null;
		JsonObject o = y.deepCopy();
		if (!o.has("name"))
			o.addProperty("name", S(y, "title"));
		o.addProperty("expired", expired(y) ? 1 : 0);
		collectFields(r, o, "yanchu", L(y, "id"));
		return o;
	}

	static JsonObject yanchuList(Req r) throws ApiError {
		JsonObject filter = UserApi.filter(r);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject y : r.store.list("yanchus"))
			if (passesFilter(y, filter))
				l.add(y);
		double lat = r.d("lat"), lng = r.d("lng");
		if (r.s("sortby").equals("distance") && (lat != 0 || lng != 0))
			l.sort(Store.nearest(lat, lng));
		else
			l.sort(Comparator.comparing(HuodongApi::expired).thenComparing(y -> L(y, "begin_time")));
		return Http.page(r, l, y -> yanchuOut(r, y));
	}

	static JsonObject yanchuDetail(Req r) throws ApiError {
		JsonObject y = r.store.byId("yanchus", r.l("id"));
		if (y == null)
			throw new ApiError("演出不存在");
		y.addProperty("hits", I(y, "hits") + 1);
		return Http.body("yanchu", yanchuOut(r, y), "album", FuwuApi.album(r, "yanchu", y));
	}
}
