package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.Http.ApiError;
import standin.Http.Handler;
import standin.Http.Req;

import static standin.Store.I;
import static standin.Store.L;
import static standin.Store.S;

/**
 * Stand-in for the app's server (which can't be had): home screens and odds and ends. /Const,
 * /Home/grow, /Home/play, /Home/banner, /feed, /Search, /Push, /Log, /Uri/upload_image and the
 * plain HTML pages under /home.php/ (seed "pages", goods and topic pages, share pages).
 */
public class HomeApi {
	static void register(Map<String, Handler> t) {
		t.put("const/all", HomeApi::constAll);
		t.put("const/getwapurl", HomeApi::wapUrl);
		t.put("home/grow", HomeApi::grow);
		t.put("home/play", HomeApi::play);
		t.put("home/banner", HomeApi::banner);
		t.put("feed/feedlist", HomeApi::feedList);
		t.put("search/fuwuhotkeywordlist", HomeApi::hotKeywords);
		t.put("push/setpush", r -> {
			JsonObject u = r.userOrNull();
			(u != null ? u : r.session(true)).addProperty("device_token", r.s("device_token"));
			return new JsonObject();
		});
		t.put("log/action", r -> log(r, "action"));
		t.put("log/jihuo", r -> log(r, "jihuo"));
		t.put("uri/upload_image", HomeApi::upload);
	}

	static JsonObject constAll(Req r) {
		return Http.body("t", System.currentTimeMillis(), "rpc_hosts", new JsonArray(),
				"cities", r.store.misc.getAsJsonArray("cities").deepCopy());
	}

	static JsonObject wapUrl(Req r) throws ApiError {
		String type = r.s("target_type");
		String url = "/home.php/Share/index?type=" + enc(type) + "&id=" + r.l("target_id");
		if (type.equals("invite"))
			url += "&code=" + enc(S(r.user(), "invite_code"));
		return Http.body("url", url);
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static JsonObject log(Req r, String kind) {
		JsonObject row = new JsonObject();
		for (Map.Entry<String, String> e : r.p.entrySet())
			if (!e.getKey().equals("rpc_data"))
				row.addProperty(e.getKey(), e.getValue());
		row.addProperty("kind", kind);
		row.addProperty("user_id", r.uid());
		row.addProperty("z_t", System.currentTimeMillis());
		r.store.insert("logs", row);
		return new JsonObject();
	}

	// ---- grow home: a kid's visits, wishes, rank and activities that fit its growth values

	static JsonObject grow(Req r) throws ApiError {
		JsonObject kid = FuwuApi.listKid(r);
		int quguo = 0, xiangqu = 0;
		for (JsonObject w : r.store.where("wantgos", "kid_id", L(kid, "id"))) {
			if (S(w, "type").equals("quguo"))
				quguo++;
			else
				xiangqu++;
		}
		int chaoyue = I(UserApi.ranking(r, kid, ""), "chaoyue");
		List<JsonObject> open = new ArrayList<>();
		for (JsonObject h : r.store.list("huodongs"))
			if (!HuodongApi.expired(h) && I(h, "type") == 0)
				open.add(h);
		// activities that raise the kid's weakest growth value come first
		String weakest = UserApi.GV[0];
		for (String g : UserApi.GV)
			if (I(kid, g) < I(kid, weakest))
				weakest = g;
		String w = weakest;
		open.sort(Comparator.comparingInt((JsonObject h) -> I(h, w)).reversed().thenComparing(h -> L(h, "begin_time")));
		JsonArray huodongs = new JsonArray();
		for (JsonObject h : open.subList(0, Math.min(5, open.size()))) {
			JsonObject g = Http.body("id", L(h, "id"), "title", S(h, "title"));
			for (String gv : UserApi.GV)
				g.addProperty(gv, I(h, gv));
			JsonArray imgs = new JsonArray();
			for (JsonElement row : FuwuApi.album(r, "huodong", h).getAsJsonArray("rows"))
				if (imgs.size() < 3)
					imgs.add(row.getAsJsonObject().get("img"));
			g.add("imgs", imgs);
			huodongs.add(g);
		}
		return Http.body("kid", UserApi.kidOut(r, kid), "quguo", quguo, "xiangqu", xiangqu,
				"chaoyue", chaoyue, "huodongs", huodongs);
	}

	// ---- play home: city, coins, days since the kid last went out, newest comments

	static JsonObject play(Req r) throws ApiError {
		JsonObject u = r.userOrNull();
		JsonObject s = r.session(false);
		int city = u != null ? I(u, "city_id") : I(s, "city_id");
		int coins = 0, days = 0;
		if (u != null) {
			coins = r.store.coinBalance(L(u, "id"));
			long kidId = r.l("kid_id") != 0 ? r.l("kid_id") : UserApi.anyKidId(r.store, L(u, "id"));
			long last = L(u, "reg_time");
			for (JsonObject w : r.store.where("wantgos", "kid_id", kidId))
				if (S(w, "type").equals("quguo"))
					last = Math.max(last, L(w, "gotime"));
			days = (int) Math.max(0, Duration.ofMillis(System.currentTimeMillis() - last).toDays());
		}
		List<JsonObject> l = new ArrayList<>(r.store.list("comments"));
		l.sort(Store.NEWEST_FIRST);
		JsonArray comments = new JsonArray();
		for (JsonObject c : l.subList(0, Math.min(5, l.size())))
			comments.add(FuwuApi.commentOut(r, c));
		return Http.body("city_id", city, "coin_count", coins, "daycount", days, "playhome_comments", comments);
	}

	static JsonObject banner(Req r) {
		JsonArray banners = new JsonArray();
		for (JsonObject b : r.store.list("banners"))
			banners.add(b.deepCopy());
		return Http.body("rows", banners);
	}

	static JsonObject feedList(Req r) throws ApiError {
		List<JsonObject> l = new ArrayList<>(r.store.list("feeds"));
		l.sort(Store.NEWEST_FIRST);
		return Http.page(r, l, f -> {
			JsonObject o = f.deepCopy();
			long days = (LocalDate.now().toEpochDay() - CouponApi.dayOf(L(f, "z_t")).toEpochDay());
			o.addProperty("time", days <= 0 ? "今天" : days == 1 ? "昨天" : days + "天前");
			return o;
		});
	}

	static JsonObject hotKeywords(Req r) {
		List<Map.Entry<String, Integer>> l = new ArrayList<>(r.store.keywordCounts.entrySet());
		l.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
		JsonArray rows = new JsonArray();
		for (Map.Entry<String, Integer> e : l.subList(0, Math.min(10, l.size())))
			rows.add(e.getKey());
		return Http.body("rows", rows);
	}

	static JsonObject upload(Req r) throws ApiError {
		byte[] img = r.files.get("image");
		if (img == null || img.length == 0)
			throw new ApiError("请选择图片");
		String key = "u" + (r.store.uploads.size() + 1) + Http.randomToken(6);
		r.store.uploads.put(key, img);
		JsonObject b = Http.body("image_key", key);
		JsonObject urls = r.store.uploadImage(key);
		for (String k : new String[] { "o", "s", "m", "l" })
			b.add(k, urls.get(k));
		return b;
	}

	// ---- plain HTML pages

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
				+ "<style>body{font-family:sans-serif;margin:16px;color:#333;line-height:1.6}"
				+ "h1{font-size:20px;color:#e8547a}img{max-width:100%}</style></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The page for /home.php/Controller/action, or null when there is none. */
	static String page(Req r, String ctrl, String action) throws ApiError {
		Store s = r.store;
		String key = (ctrl + "/" + action).toLowerCase();
		JsonObject pages = s.misc.getAsJsonObject("pages");
		if (pages != null && pages.has(key)) {
			JsonObject p = pages.getAsJsonObject(key);
			return html(S(p, "title"), S(p, "body"));
		}
		switch (key) {
		case "goods/item": {
			JsonObject g = s.byId("goods", r.l("id"));
			if (g == null)
				return null;
			String shop = r.has("from") ? r.s("from") : S(g.getAsJsonObject("from"), "name");
			return html(S(g, "title"), "<p>" + esc(shop) + " 售价：¥" + esc(S(g, "money_price")) + "</p>"
					+ "<img src=\"" + r.url(S(g.getAsJsonObject("img"), "l")) + "\"><p>" + esc(S(g, "desc")) + "</p>"
					+ S(g, "detail"));
		}
		case "zhuanti/detail": {
			JsonObject z = s.byId("zhuantis", r.l("id"));
			if (z == null)
				return null;
			return html(S(z, "title"), "<p>" + esc(S(z, "desc")) + "</p>" + S(z, "content"));
		}
		case "share/index": {
			String type = r.s("type");
			String table = FuwuApi.TARGETS.get(type);
			if (type.equals("coupon_tpl"))
				table = "coupon_tpls";
			JsonObject item = table == null ? null : s.byId(table, r.l("id"));
			if (type.equals("invite"))
				return html("童玩儿邀请您加入", "<p>注册时填写邀请码 <b>" + esc(r.s("code")) + "</b>，双方都有童玩币奖励。</p>");
			if (item == null)
				return null;
			String title = S(item, "title").isEmpty() ? S(item, "name") : S(item, "title");
			return html(title, "<p>" + esc(S(item, "address")) + "</p><p>来自童玩儿的分享</p>");
		}
		default:
			return null;
		}
	}
}
