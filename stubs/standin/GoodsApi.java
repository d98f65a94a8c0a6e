package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
 * Stand-in for the app's server (which can't be had): goods ("goods", tagged), topics
 * ("zhuantis", the app's Worthlook) and likes ("likes" per user: value 1 like, -1 unlike).
 */
public class GoodsApi {
	static void register(Map<String, Handler> t) {
		t.put("goods/goodslist", GoodsApi::goodsList);
		t.put("goods/goods", GoodsApi::goodsDetail);
		t.put("goods/jump", GoodsApi::jump);
		t.put("goods/recomm", GoodsApi::recomm);
		t.put("goods/search", r -> Http.page(r, HuodongApi.search(r, "goods", r.s("keyword"), "title", "desc"),
				g -> out(r, g)));
		HuodongApi.favRoutes(t, "goods", "goods", GoodsApi::out);

		t.put("zhuanti/zhuantilist", GoodsApi::zhuantiList);
		t.put("zhuanti/zhuanti", GoodsApi::zhuantiDetail);
		t.put("zhuanti/search", r -> Http.page(r, HuodongApi.search(r, "zhuantis", r.s("keyword"), "title", "desc"),
				z -> zhuantiOut(r, z)));
		t.put("zhuanti/recomm", r -> HuodongApi.recomm(r, "zhuanti"));
		HuodongApi.favRoutes(t, "zhuanti", "zhuantis", GoodsApi::zhuantiOut);

		t.put("like/like", GoodsApi::like);
	}

	static int[] likeCounts(Store s, String type, long id, JsonObject base) {
		int like = I(base, "count_like"), unlike = I(base, "count_unlike");
		for (JsonObject l : s.list("likes"))
			if (S(l, "target_type").equals(type) && L(l, "target_id") == id) {
				if (I(l, "value") > 0)
					like++;
				else if (I(l, "value") < 0)
					unlike++;
			}
		return new int[] { like, unlike };
	}

	static JsonObject out(Req r, JsonObject g) {
		if (g == null)
			return null;
		long id = L(g, "id");
		JsonObject o = Store.copy(g, "jumps", "cate_id");
		int[] likes = likeCounts(r.store, "goods", id, g);
		o.addProperty("count_like", likes[0]);
		o.addProperty("count_unlike", likes[1]);
		o.addProperty("count_comment", FuwuApi.comments(r.store, "goods", id).size());
		HuodongApi.collectFields(r, o, "goods", id);
		return o;
	}

	static boolean hasTag(JsonObject g, String tag) {
		JsonArray tags = g.getAsJsonArray("tags");
		if (tags != null)
			for (JsonElement e : tags)
				if (S(e.getAsJsonObject(), "title").equals(tag))
					return true;
		return false;
	}

	static JsonObject goodsList(Req r) throws ApiError {
		String tag = r.s("tag");
		long cate = r.l("cate_id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject g : r.store.list("goods"))
			if ((tag.isEmpty() || hasTag(g, tag)) && (cate == 0 || L(g, "cate_id") == cate))
				l.add(g);
		l.sort(Comparator.comparingLong((JsonObject g) -> L(g, "id")).reversed());
		return Http.page(r, l, g -> out(r, g));
	}

	static JsonObject goods(Req r, long id) throws ApiError {
		JsonObject g = r.store.byId("goods", id);
		if (g == null)
			throw new ApiError("商品不存在");
		return g;
	}

	static JsonObject goodsDetail(Req r) throws ApiError {
		JsonObject g = goods(r, r.l("id"));
		JsonArray rec = new JsonArray();
		for (JsonObject o : r.store.list("goods")) {
			boolean shared = false;
			JsonArray tags = g.getAsJsonArray("tags");
			if (tags != null)
				for (JsonElement e : tags)
					shared |= hasTag(o, S(e.getAsJsonObject(), "title"));
			if (o != g && shared && rec.size() < 4)
				rec.add(out(r, o));
		}
		return Http.body("goods", out(r, g), "album", FuwuApi.album(r, "goods", g), "recommend", rec);
	}

	static JsonObject jump(Req r) throws ApiError {
		JsonObject g = goods(r, r.l("id"));
		g.addProperty("jumps", I(g, "jumps") + 1);
		return new JsonObject();
	}

	/** With a link: a user recommends goods (2 coins for a link nobody sent before); else the chips. */
	static JsonObject recomm(Req r) throws ApiError {
		if (!r.p.containsKey("link"))
			return HuodongApi.recomm(r, "goods");
		String link = r.s("link");
		if (link.isEmpty())
			throw new ApiError("请粘贴商品链接");
		boolean fresh = r.store.where("goods_recommends", "link", link).isEmpty();
		JsonObject u = r.userOrNull();
		r.store.insert("goods_recommends", Http.body("user_id", r.uid(), "link", link,
				"z_t", System.currentTimeMillis()));
		int coin = fresh ? 2 : 0;
		if (u != null && coin > 0)
			r.store.addCoin(L(u, "id"), coin, "recommend", "推荐好货(" + coin + ")");
		return Http.body("coin", coin);
	}

	static JsonObject zhuantiOut(Req r, JsonObject z) {
		if (z == null)
			return null;
		JsonObject o = Store.copy(z, "content");
		HuodongApi.collectFields(r, o, "zhuanti", L(z, "id"));
		return o;
	}

	static JsonObject zhuantiList(Req r) throws ApiError {
		List<JsonObject> l = new ArrayList<>(r.store.list("zhuantis"));
		l.sort(Comparator.comparingLong((JsonObject z) -> L(z, "id")).reversed());
		return Http.page(r, l, z -> zhuantiOut(r, z));
	}

	static JsonObject zhuantiDetail(Req r) throws ApiError {
		JsonObject z = r.store.byId("zhuantis", r.l("id"));
		if (z == null)
			throw new ApiError("专题不存在");
		z.addProperty("hits", I(z, "hits") + 1);
		return Http.body("zhuanti", zhuantiOut(r, z));
	}

	static JsonObject like(Req r) throws ApiError {
		long me = L(r.user(), "id"), id = r.l("target_id");
		String type = r.s("target_type");
		if (!type.equals("goods"))
			throw new ApiError("不支持该操作");
		JsonObject g = goods(r, id);
		int value = Integer.signum(r.i("value"));
		r.store.list("likes").removeIf(l -> L(l, "user_id") == me && S(l, "target_type").equals(type)
				&& L(l, "target_id") == id);
		if (value != 0)
			r.store.list("likes").add(Http.body("user_id", me, "target_type", type, "target_id", id, "value", value));
		int[] c = likeCounts(r.store, type, id, g);
		return Http.body("count_like", c[0], "count_unlike", c[1]);
	}
}
