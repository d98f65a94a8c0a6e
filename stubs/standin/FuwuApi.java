package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Http.ApiError;
import standin.Http.Handler;
import standin.Http.Req;

import static standin.Store.D;
import static standin.Store.I;
import static standin.Store.L;
import static standin.Store.S;

/**
 * Stand-in for the app's server (which can't be had): places (fuwu) and what hangs on them.
 * /Fuwu ("fuwus", want-to-go / visited rows "wantgos" per kid), /gtag (the seed's gtag tree),
 * /Comment ("comments" with their subcomments) and /Album ("album_images").
 */
public class FuwuApi {
	static void register(Map<String, Handler> t) {
		t.put("fuwu/fuwulist", FuwuApi::fuwuList);
		t.put("fuwu/fuwu", FuwuApi::fuwuDetail);
		t.put("fuwu/xiangqulist", r -> wantgoList(r, "xiangqu"));
		t.put("fuwu/quguolist", r -> wantgoList(r, "quguo"));
		t.put("fuwu/recommendquguolist", FuwuApi::recommendQuguo);
		t.put("fuwu/addquguolist", FuwuApi::addQuguoList);
		t.put("fuwu/setquguo", r -> setOne(r, "quguo"));
		t.put("fuwu/setxiangqu", r -> setOne(r, "xiangqu"));
		t.put("fuwu/addfuwu", FuwuApi::addFuwu);
		t.put("fuwu/searchfuwu", FuwuApi::searchFuwu);
		t.put("fuwu/recomm", r -> HuodongApi.recomm(r, "fuwu"));
		HuodongApi.favRoutes(t, "fuwu", "fuwus", FuwuApi::out);

		t.put("gtag/get", FuwuApi::gtag);

		t.put("comment/commentlist", FuwuApi::commentList);
		t.put("comment/mycommentlist", FuwuApi::myCommentList);
		t.put("comment/createcomment", FuwuApi::createComment);
		t.put("comment/createsubcomment", FuwuApi::createSubcomment);

		t.put("album/album", FuwuApi::albumOf);
		t.put("album/addimage", FuwuApi::addImage);
		t.put("album/deleteimage", FuwuApi::deleteImage);
	}

	// ---- gtag tree (seed "gtags": [{gtag, gname, sons[]}])

	static JsonObject findGtag(JsonArray nodes, String key) {
		for (JsonElement e : nodes) {
			JsonObject g = e.getAsJsonObject();
			if (S(g, "gtag").equals(key))
				return g;
			JsonObject in = findGtag(g.getAsJsonArray("sons"), key);
			if (in != null)
				return in;
		}
		return null;
	}

	static void collectKeys(JsonObject g, Set<String> into) {
		into.add(S(g, "gtag"));
		for (JsonElement e : g.getAsJsonArray("sons"))
			collectKeys(e.getAsJsonObject(), into);
	}

	/** The gtag and all tags below it. */
	static Set<String> subtree(Store s, String key) {
		Set<String> keys = new HashSet<>();
		JsonObject g = findGtag(s.misc.getAsJsonArray("gtags"), key);
		if (g != null)
			collectKeys(g, keys);
		return keys;
	}

	static boolean tagged(JsonObject fuwu, Set<String> keys) {
		JsonArray tags = fuwu.getAsJsonArray("gtags");
		if (tags != null)
			for (JsonElement e : tags)
				if (keys.contains(e.getAsString()))
					return true;
		return false;
	}

	static JsonObject gtag(Req r) throws ApiError {
		JsonObject g = findGtag(r.store.misc.getAsJsonArray("gtags"), r.s("gtag"));
		if (g == null)
			throw new ApiError("分类不存在");
		return Http.body("gtag", g.deepCopy());
	}

	// ---- fuwu

	static final String[] ROOTS = { "gtag_youle", "gtag_yanchu", "gtag_xingqu", "gtag_zhishi", "gtag_canyin", "gtag_ziran" };

	/** The kid whose visits mark the rows: the kid_id sent, else the signed-in user's kid. */
	static long viewerKid(Req r) {
		try {
			if (r.has("kid_id"))
				return r.l("kid_id");
		} catch (ApiError e) {
			return 0;
		}
		return UserApi.anyKidId(r.store, r.uid());
	}

	static JsonObject wantgo(Store s, long kidId, long fuwuId, String type) {
		for (JsonObject w : s.where("wantgos", "kid_id", kidId))
			if (L(w, "fuwu_id") == fuwuId && S(w, "type").equals(type))
				return w;
		return null;
	}

	static JsonObject out(Req r, JsonObject f) {
		if (f == null)
			return null;
		Store s = r.store;
		long id = L(f, "id");
		JsonObject o = Store.copy(f, "gtags", "priority");
		for (String root : ROOTS)
			o.addProperty(root, tagged(f, subtree(s, root)) ? 1 : 0);
		JsonObject shop = Http.body("name", S(f, "shop_name").isEmpty() ? S(f, "name") : S(f, "shop_name"),
				"address", S(f, "address"), "phone", S(f, "phone"), "lat", D(f, "lat"), "lng", D(f, "lng"));
		o.remove("shop_name");
		o.add("shop", shop);
		int[] sum = new int[3];
		int n = 0;
		for (JsonObject c : comments(s, "fuwu", id))
			if (I(c, "rating_sheshi") > 0) {
				sum[0] += I(c, "rating_sheshi");
				sum[1] += I(c, "rating_xiaidu");
				sum[2] += I(c, "rating_hudong");
				n++;
			}
		if (n > 0) {
			o.addProperty("pj_sheshi", Math.round(sum[0] / (float) n));
			o.addProperty("pj_xiaidu", Math.round(sum[1] / (float) n));
			o.addProperty("pj_hudong", Math.round(sum[2] / (float) n));
		}
		o.addProperty("quguo_byme", wantgo(s, viewerKid(r), id, "quguo") != null ? 1 : 0);
		HuodongApi.collectFields(r, o, "fuwu", id);
		o.addProperty("coupon", s.where("coupon_tpls", "fuwu_id", id).size());
		return o;
	}

	static JsonObject fuwu(Req r, long id) throws ApiError {
		JsonObject f = r.store.byId("fuwus", id);
		if (f == null)
			throw new ApiError("场所不存在");
		return f;
	}

	static JsonObject fuwuList(Req r) throws ApiError {
		JsonObject filter = UserApi.filter(r);
		Set<String> keys = r.has("gtag") ? subtree(r.store, r.s("gtag")) : null;
		String gv = r.s("gv");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject f : r.store.list("fuwus")) {
			if (keys != null && !tagged(f, keys))
				continue;
			if (!gv.isEmpty() && I(f, gv) <= 0)
				continue;
			if (HuodongApi.passesFilter(f, filter))
				l.add(f);
		}
		double lat = r.d("lat"), lng = r.d("lng");
		switch (r.s("sortby")) {
		case "distance":
			if (lat != 0 || lng != 0)
				l.sort(Store.nearest(lat, lng));
			break;
		case "gv_sum":
			l.sort(Comparator.comparingInt(UserApi::gvSum).reversed());
			break;
		case "priority":
			l.sort(Comparator.comparingInt((JsonObject f) -> I(f, "priority")).reversed());
			break;
		default:
			if (!gv.isEmpty())
				l.sort(Comparator.comparingInt((JsonObject f) -> I(f, gv)).reversed());
			break;
		}
		return Http.page(r, l, f -> out(r, f));
	}

	static JsonObject fuwuDetail(Req r) throws ApiError {
		JsonObject f = fuwu(r, r.l("id"));
		f.addProperty("hits", I(f, "hits") + 1);
		JsonObject b = Http.body("fuwu", out(r, f), "album", album(r, "fuwu", f));
		latestComment(r, b, "fuwu", L(f, "id"));
		return b;
	}

	static JsonObject searchFuwu(Req r) throws ApiError {
		String k = r.s("keyword");
		if (!k.isEmpty())
			r.store.keywordCounts.merge(k, 1, Integer::sum);
		return Http.page(r, HuodongApi.search(r, "fuwus", k, "name", "title", "address", "shop_name"), f -> out(r, f));
	}

	// ---- want-to-go (xiangqu) and visited (quguo) per kid

	/** The kid sent, else the signed-in user's kid (need login then). */
	static JsonObject listKid(Req r) throws ApiError {
		long kid = r.l("kid_id");
		if (kid == 0)
			kid = UserApi.anyKidId(r.store, L(r.user(), "id"));
		return UserApi.kid(r, kid);
	}

	static JsonObject wantgoList(Req r, String type) throws ApiError {
		JsonObject kid = listKid(r);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject w : r.store.where("wantgos", "kid_id", L(kid, "id")))
			if (S(w, "type").equals(type) && r.store.byId("fuwus", L(w, "fuwu_id")) != null)
				l.add(w);
		l.sort(Comparator.comparingLong((JsonObject w) -> L(w, "z_t")));
		// gv_*_sum: the growth values gathered up to and including each visit
		int[] run = new int[UserApi.GV.length];
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject w : l) {
			JsonObject f = r.store.byId("fuwus", L(w, "fuwu_id"));
			JsonObject o = Store.copy(w, "kid_id", "fuwu_id");
			o.add("fuwu", out(r, f));
			for (int i = 0; i < run.length; i++) {
				run[i] += I(f, UserApi.GV[i]);
				o.addProperty(UserApi.GV[i] + "_sum", run[i]);
			}
			rows.add(o);
		}
		java.util.Collections.reverse(rows);
		return Http.page(r, rows, o -> o);
	}

	static JsonObject recommendQuguo(Req r) throws ApiError {
		long kid = UserApi.anyKidId(r.store, r.uid());
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject f : r.store.list("fuwus"))
			if (wantgo(r.store, kid, L(f, "id"), "quguo") == null)
				l.add(f);
		l.sort(Comparator.comparingInt((JsonObject f) -> I(f, "hits")).reversed());
		return Http.page(r, l, f -> out(r, f));
	}

	/** Marks (on) or unmarks a place for a kid; a visit adds the place's growth values to the kid. */
	static void mark(Store s, JsonObject kid, JsonObject fuwu, String type, boolean on) {
		long kidId = L(kid, "id"), fuwuId = L(fuwu, "id");
		JsonObject w = wantgo(s, kidId, fuwuId, type);
		int sign = 0;
		if (on && w == null) {
			long now = System.currentTimeMillis();
			s.list("wantgos").add(Http.body("kid_id", kidId, "fuwu_id", fuwuId, "type", type,
					"gotime", type.equals("quguo") ? now : 0, "z_t", now));
			if (type.equals("quguo")) {
				sign = 1;
				JsonObject x = wantgo(s, kidId, fuwuId, "xiangqu");
				if (x != null)
					s.list("wantgos").remove(x);
			}
		} else if (!on && w != null) {
			s.list("wantgos").remove(w);
			sign = type.equals("quguo") ? -1 : 0;
		}
		for (String g : UserApi.GV)
			kid.addProperty(g, Math.max(0, I(kid, g) + sign * I(fuwu, g)));
	}

	static JsonObject setOne(Req r, String type) throws ApiError {
		JsonObject kid = UserApi.ownKid(r, r.l("kid_id"));
		mark(r.store, kid, fuwu(r, r.l("fuwu_id")), type, r.i("value") == 1);
		return new JsonObject();
	}

	static JsonObject addQuguoList(Req r) throws ApiError {
		JsonObject kid = UserApi.ownKid(r, r.l("kid_id"));
		List<JsonObject> fuwus = new ArrayList<>();
		for (String id : r.s("fuwu_ids").split("[^0-9]+"))
			if (!id.isEmpty())
				fuwus.add(fuwu(r, Long.parseLong(id)));
		if (fuwus.isEmpty())
			throw new ApiError("请选择场所");
		for (JsonObject f : fuwus)
			mark(r.store, kid, f, "quguo", r.i("value") != 0);
		return new JsonObject();
	}

	static JsonObject addFuwu(Req r) throws ApiError {
		long me = L(r.user(), "id");
		if (r.s("name").isEmpty())
			throw new ApiError("请输入场所名称");
		if (!java.util.Arrays.asList(ROOTS).contains(r.s("gtag")))
			throw new ApiError("请选择场所类型");
		if (r.s("address").isEmpty())
			throw new ApiError("请选择场所地址");
		JsonArray tags = new JsonArray();
		tags.add(r.s("gtag"));
		JsonObject f = Http.body("name", r.s("name"), "title", r.s("name"), "address", r.s("address"),
				"city_id", r.i("city_id"), "lat", r.d("lat"), "lng", r.d("lng"), "phone", "", "detail", "",
				"declare", "", "zhuyi", "", "month_from", 0, "month_to", 0, "hits", 0, "joins", 0,
				"pj_sheshi", 0, "pj_xiaidu", 0, "pj_hudong", 0, "priority", 0, "creator_id", me,
				"img", Store.image("/img/fuwu_new.png"), "gtags", tags);
		for (String g : UserApi.GV)
			f.addProperty(g, 1);
		r.store.insert("fuwus", f);
		r.store.addCoin(me, 10, "addfuwu", "添加新场所(10)");
		return Http.body("fuwu", out(r, f));
	}

	// ---- albums {user_id, nick_name, owner_type, owner_id, text, cate, z_t, w, h, idx, img}

	/** The album of a place/activity/show/goods; an item without images shows its own picture. */
	static JsonObject album(Req r, String type, JsonObject item) {
		List<JsonObject> imgs = images(r.store, type, L(item, "id"), null);
		JsonArray rows = new JsonArray();
		for (JsonObject i : imgs)
			rows.add(i.deepCopy());
		if (rows.size() == 0 && item.has("img"))
			rows.add(Http.body("id", 0, "owner_type", type, "owner_id", L(item, "id"), "text", "",
					"cate", "", "idx", 0, "w", 640, "h", 432, "img", item.get("img").deepCopy()));
		return Http.body("name", type + "_" + L(item, "id"), "title", "相册", "rows", rows);
	}

	static List<JsonObject> images(Store s, String type, long owner, String cate) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject i : s.list("album_images"))
			if (S(i, "owner_type").equals(type) && L(i, "owner_id") == owner
					&& (cate == null || cate.isEmpty() || S(i, "cate").equals(cate)))
				l.add(i);
		l.sort(Comparator.comparingInt(i -> I(i, "idx")));
		return l;
	}

	static JsonObject albumOf(Req r) throws ApiError {
		JsonArray rows = new JsonArray();
		for (JsonObject i : images(r.store, r.s("owner_type"), r.l("owner_id"), r.s("cate")))
			rows.add(i.deepCopy());
		return Http.body("name", r.s("cate"), "title", "相册", "rows", rows);
	}

	static JsonObject addImage(Req r) throws ApiError {
		JsonObject u = r.user();
		if (r.s("owner_type").equals("user") && r.l("owner_id") != L(u, "id"))
			throw new ApiError("只能向自己的相册添加图片");
		JsonObject img = r.store.uploadImage(r.s("img"));
		if (img == null)
			throw new ApiError("图片不存在，请重新上传");
		int idx = images(r.store, r.s("owner_type"), r.l("owner_id"), null).size();
		JsonObject i = Http.body("user_id", L(u, "id"), "nick_name", UserApi.displayName(r.store, u),
				"owner_type", r.s("owner_type"), "owner_id", r.l("owner_id"), "text", r.s("text"),
				"cate", r.s("cate"), "z_t", System.currentTimeMillis(), "w", r.i("w"), "h", r.i("h"),
				"idx", idx, "img", img);
		r.store.insert("album_images", i);
		return i.deepCopy();
	}

	static JsonObject deleteImage(Req r) throws ApiError {
		long me = L(r.user(), "id");
		JsonObject i = r.store.byId("album_images", r.l("id"));
		if (i == null)
			throw new ApiError("图片不存在");
		if (L(i, "user_id") != me)
			throw new ApiError("只能删除自己的图片");
		r.store.list("album_images").remove(i);
		return new JsonObject();
	}

	// ---- comments {sender_id, kid_id, target_type, target_id, text, img0..5, rating_*, z_t, subcomments[]}

	static List<JsonObject> comments(Store s, String type, long id) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : s.list("comments"))
			if (S(c, "target_type").equals(type) && L(c, "target_id") == id)
				l.add(c);
		return l;
	}

	static final Map<String, String> TARGETS = Map.of("fuwu", "fuwus", "huodong", "huodongs", "goods", "goods",
			"zhuanti", "zhuantis", "yanchu", "yanchus");

	static JsonObject commentOut(Req r, JsonObject c) {
		JsonObject o = c.deepCopy();
		o.add("sender", UserApi.out(r, r.store.byId("users", L(c, "sender_id"))));
		if (!o.has("subcomments"))
			o.add("subcomments", new JsonArray());
		String type = S(c, "target_type");
		JsonObject target = TARGETS.containsKey(type) ? r.store.byId(TARGETS.get(type), L(c, "target_id")) : null;
		if (target != null && type.equals("fuwu"))
			o.add("fuwu", out(r, target));
		if (target != null && type.equals("huodong"))
			o.add("huodong", HuodongApi.out(r, target));
		if (target != null && type.equals("goods"))
			o.add("goods", GoodsApi.out(r, target));
		return o;
	}

	/** Puts the newest comment (when any) and the comment count of an item into b. */
	static void latestComment(Req r, JsonObject b, String type, long id) {
		List<JsonObject> l = comments(r.store, type, id);
		l.sort(Store.NEWEST_FIRST);
		if (!l.isEmpty())
			b.add("comment", commentOut(r, l.get(0)));
		b.addProperty("comment_count", l.size());
	}

	static JsonObject commentList(Req r) throws ApiError {
		String type = r.s("target_type");
		long target = r.l("target_id"), sender = r.l("sender_id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : r.store.list("comments"))
			if ((type.isEmpty() || S(c, "target_type").equals(type)) && (target == 0 || L(c, "target_id") == target)
					&& (sender == 0 || L(c, "sender_id") == sender))
				l.add(c);
		l.sort(Store.NEWEST_FIRST);
		return Http.page(r, l, c -> commentOut(r, c));
	}

	static JsonObject myCommentList(Req r) throws ApiError {
		List<JsonObject> l = r.store.where("comments", "sender_id", L(r.user(), "id"));
		l.sort(Store.NEWEST_FIRST);
		return Http.page(r, l, c -> commentOut(r, c));
	}

	static JsonObject createComment(Req r) throws ApiError {
		JsonObject u = r.user();
		long me = L(u, "id");
		String type = r.s("target_type");
		if (!TARGETS.containsKey(type))
			throw new ApiError("不支持评论该内容");
		JsonObject target = r.store.byId(TARGETS.get(type), r.l("target_id"));
		if (target == null)
			throw new ApiError("评论的内容不存在");
		JsonObject c = Http.body("sender_id", me, "kid_id", r.l("kid_id"), "receiver_id", r.l("receiver_id"),
				"target_type", type, "target_id", L(target, "id"), "text", r.s("text"),
				"z_t", System.currentTimeMillis(), "subcomments", new JsonArray());
		int images = 0;
		for (int i = 0; r.has("img" + i); i++) {
			JsonObject img = r.store.uploadImage(r.s("img" + i));
			if (img == null)
				throw new ApiError("图片不存在，请重新上传");
			if (i < 6)
				c.add("img" + i, img);
			images++;
		}
		if (r.s("text").isEmpty() && images == 0)
			throw new ApiError("请输入评论内容");
		for (String k : new String[] { "rating_sheshi", "rating_xiaidu", "rating_hudong", "rating_zhi" })
			c.addProperty(k, r.i(k));
		boolean first = true;
		for (JsonObject o : comments(r.store, type, L(target, "id")))
			first &= L(o, "sender_id") != me;
		// growth: a kid's first comment on a place it hasn't visited marks the visit; on an
		// activity the kid gains the activity's values once
		JsonObject kid = r.l("kid_id") == 0 ? null : r.store.byId("kids", r.l("kid_id"));
		if (kid != null && L(kid, "parent_id") != me)
			kid = null;
		int[] inc = new int[UserApi.GV.length];
		if (kid != null && type.equals("fuwu") && wantgo(r.store, L(kid, "id"), L(target, "id"), "quguo") == null) {
			mark(r.store, kid, target, "quguo", true);
			for (int i = 0; i < inc.length; i++)
				inc[i] = I(target, UserApi.GV[i]);
		} else if (kid != null && type.equals("huodong") && first) {
			for (int i = 0; i < inc.length; i++) {
				inc[i] = I(target, UserApi.GV[i]);
				kid.addProperty(UserApi.GV[i], I(kid, UserApi.GV[i]) + inc[i]);
			}
		}
		int coin = first ? 5 : 0;
		if (coin > 0)
			r.store.addCoin(me, coin, "comment", "评论奖励(" + coin + ")");
		r.store.insert("comments", c);
		JsonObject b = commentOut(r, c);
		for (int i = 0; i < inc.length; i++)
			b.addProperty(UserApi.GV[i] + "_inc", inc[i]);
		b.addProperty("coin_inc", coin);
		return b;
	}

	static JsonObject createSubcomment(Req r) throws ApiError {
		JsonObject u = r.user();
		JsonObject c = r.store.byId("comments", r.l("comment_id"));
		if (c == null)
			throw new ApiError("评论不存在");
		if (r.s("text").isEmpty())
			throw new ApiError("请输入回复内容");
		long receiver = r.l("receiver_id") != 0 ? r.l("receiver_id") : L(c, "sender_id");
		JsonObject to = r.store.byId("users", receiver);
		JsonObject sub = Http.body("sender_id", L(u, "id"), "receiver_id", receiver,
				"sender_name", UserApi.displayName(r.store, u), "receiver_name", to == null ? "" : UserApi.displayName(r.store, to),
				"text", r.s("text"));
		if (!c.has("subcomments"))
			c.add("subcomments", new JsonArray());
		c.getAsJsonArray("subcomments").add(sub);
		if (to != null && receiver != L(u, "id"))
			r.store.addMessage(receiver, L(u, "id"), "normal", "新回复", UserApi.displayName(r.store, u) + "回复了你：" + r.s("text"),
					S(c, "target_type") + "_comment", L(c, "target_id"));
		return Http.body("subcomment", sub.deepCopy());
	}
}
