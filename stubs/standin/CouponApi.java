/*
 * Maps "coupon/…" and "coin/…" routes to handlers that read request parameters through Req, read
 * and change the shared Store, and answer with Http.body or paged Http.page JSON, failing with an
 * ApiError message. A coupon's state comes from its used flag and its template's start and end
 * times, and the screens' state_text and use fields follow from it. Claiming a coupon checks the
 * end time, the remaining count, an earlier claim of the same template and the coin balance, in
 * that order, before it takes coins, lowers remain and stores a coupon with an 8-digit sid. The
 * sign-in reward is one more than the run of days signed in before today, capped at 7; for
 * example, three days in a row give 4 coins today and 5 tomorrow.
 */
package standin;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.Http.ApiError;
import standin.Http.Handler;
import standin.Http.Req;

import static standin.Store.D;
import static standin.Store.I;
import static standin.Store.L;
import static standin.Store.S;

/**
 * Stand-in for the app's server (which can't be had): coupons and coins. /Coupon (templates
 * "coupon_tpls", the users' "coupons") and /Coin (rows of "coins"; a balance is their sum).
 */
public class CouponApi {
	static void register(Map<String, Handler> t) {
		t.put("coupon/couponlist", CouponApi::couponList);
		t.put("coupon/tpllist", CouponApi::tplList);
		t.put("coupon/tpl", r -> Http.body("tpl", tplOut(r, tpl(r, r.l("id")))));
		t.put("coupon/couponget", CouponApi::couponGet);
		t.put("coupon/coupondel", CouponApi::couponDel);
		t.put("coupon/coupon", r -> Http.body("coupon", out(r, own(r, r.l("id")))));
		t.put("coupon/couponuse", CouponApi::couponUse);
		t.put("coupon/freelist", CouponApi::freeList);

		t.put("coin/coininfo", CouponApi::coinInfo);
		t.put("coin/coincount", r -> Http.body("count", r.store.coinBalance(L(r.user(), "id"))));
		t.put("coin/qiandao", CouponApi::qiandao);
		t.put("coin/coinlist", CouponApi::coinList);
	}

	// ---- templates

	static JsonObject tpl(Req r, long id) throws ApiError {
		JsonObject t = r.store.byId("coupon_tpls", id);
		if (t == null)
			throw new ApiError("优惠券不存在");
		return t;
	}

	/** The fuwu or huodong a template belongs to (null when none). */
	static JsonObject owner(Req r, JsonObject t) {
		if (L(t, "fuwu_id") != 0)
			return r.store.byId("fuwus", L(t, "fuwu_id"));
		if (L(t, "huodong_id") != 0)
			return r.store.byId("huodongs", L(t, "huodong_id"));
		return null;
	}

	static JsonObject tplOut(Req r, JsonObject t) {
		JsonObject o = Store.copy(t, "fuwu_id", "huodong_id");
		if (L(t, "fuwu_id") != 0)
			o.add("fuwu", FuwuApi.out(r, r.store.byId("fuwus", L(t, "fuwu_id"))));
		if (L(t, "huodong_id") != 0)
			o.add("huodong", HuodongApi.out(r, r.store.byId("huodongs", L(t, "huodong_id"))));
		o.addProperty("get", canGet(r, t) ? 1 : 0);
		return o;
	}

	/** get = 1: the signed-in user can still claim the template (the screens grey it out otherwise). */
	static boolean canGet(Req r, JsonObject t) {
		return I(t, "remain") > 0 && L(t, "end_time") >= System.currentTimeMillis() && !hasTpl(r, L(t, "id"));
	}

	static boolean hasTpl(Req r, long tplId) {
		long me = r.uid();
		for (JsonObject c : r.store.where("coupons", "user_id", me))
			if (L(c, "tpl_id") == tplId)
				return true;
		return false;
	}

	static JsonObject tplList(Req r) throws ApiError {
		String key = r.s("type").equals("huodong") ? "huodong_id" : "fuwu_id";
		List<JsonObject> l = r.store.where("coupon_tpls", key, r.l("id"));
		return Http.page(r, l, t -> tplOut(r, t));
	}

	static JsonObject freeList(Req r) throws ApiError {
		long now = System.currentTimeMillis();
		int needCoin = r.has("needcoin") ? r.i("needcoin") : -1;
		long[] day = r.has("date") ? HuodongApi.dayRange(r.s("date")) : null;
		JsonObject filter = UserApi.filter(r);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject t : r.store.list("coupon_tpls")) {
			if (L(t, "end_time") < now)
				continue;
			if ((needCoin == 1 && I(t, "coin_price") == 0) || (needCoin == 0 && I(t, "coin_price") > 0))
				continue;
			if (day != null && (L(t, "start_time") >= day[1] || L(t, "end_time") < day[0]))
				continue;
			JsonObject owner = owner(r, t);
			if (owner != null && !HuodongApi.passesFilter(owner, filter))
				continue;
			l.add(t);
		}
		if (r.s("sort").equals("1")) {
			double lat = r.d("lat"), lng = r.d("lng");
			l.sort(Comparator.comparingDouble(t -> {
				JsonObject o = owner(r, t);
				return o == null ? Double.MAX_VALUE : Store.km(lat, lng, D(o, "lat"), D(o, "lng"));
			}));
		} else {
			l.sort(Comparator.comparing((JsonObject t) -> I(t, "remain") <= 0).thenComparing(t -> -L(t, "id")));
		}
		return Http.page(r, l, t -> tplOut(r, t));
	}

	// ---- the users' coupons {user_id, tpl_id, sid, used, submit_time, z_t}

	static JsonObject own(Req r, long id) throws ApiError {
		JsonObject c = r.store.byId("coupons", id);
		if (c == null || L(c, "user_id") != L(r.user(), "id"))
			throw new ApiError("优惠券不存在");
		return c;
	}

	static String state(Store s, JsonObject c) {
		JsonObject t = s.byId("coupon_tpls", L(c, "tpl_id"));
		long now = System.currentTimeMillis();
		if (I(c, "used") == 1)
			return "sd_used";
		if (now > L(t, "end_time"))
			return "sd_expired";
		if (now < L(t, "start_time"))
			return "sd_before";
		return "sd_normal";
	}

	static JsonObject out(Req r, JsonObject c) {
		JsonObject t = r.store.byId("coupon_tpls", L(c, "tpl_id"));
		JsonObject o = tplOut(r, t);
		for (String k : new String[] { "remain", "gets", "get", "original_price" })
			o.remove(k);
		o.addProperty("id", L(c, "id"));
		o.addProperty("tpl_id", L(t, "id"));
		o.addProperty("sid", S(c, "sid"));
		o.addProperty("submit_time", L(c, "submit_time"));
		String state = state(r.store, c);
		boolean jinbi = S(t, "type").equals("jinbi");
		o.addProperty("state", state);
		o.addProperty("use", state.equals("sd_normal") ? 1 : 0);
		switch (state) {
		case "sd_used": o.addProperty("state_text", jinbi ? "已兑换" : "已使用"); break;
		case "sd_expired": o.addProperty("state_text", "已过期"); break;
		case "sd_before": o.addProperty("state_text", "未开始"); break;
		default: o.addProperty("state_text", jinbi ? "立即兑换" : "立即使用"); break;
		}
		o.addProperty("use_text", state.equals("sd_used")
				? "已于" + LocalDate.ofInstant(Instant.ofEpochMilli(L(c, "submit_time")), ZoneId.systemDefault()) + "使用" : "");
		return o;
	}

	static int usableCount(Req r, long userId) {
		int n = 0;
		for (JsonObject c : r.store.where("coupons", "user_id", userId))
			if (state(r.store, c).equals("sd_normal"))
				n++;
		return n;
	}

	static JsonObject couponList(Req r) throws ApiError {
		List<JsonObject> l = r.store.where("coupons", "user_id", L(r.user(), "id"));
		l.sort(Comparator.comparingLong((JsonObject c) -> L(c, "id")).reversed());
		return Http.page(r, l, c -> out(r, c));
	}

	static JsonObject couponGet(Req r) throws ApiError {
		JsonObject u = r.user();
		long me = L(u, "id");
		JsonObject t = tpl(r, r.l("id"));
		if (L(t, "end_time") < System.currentTimeMillis())
			throw new ApiError("优惠券已过期");
		if (I(t, "remain") <= 0)
			throw new ApiError("优惠券已经领完了");
		if (hasTpl(r, L(t, "id")))
			throw new ApiError("您已经领取过该优惠券");
		int price = I(t, "coin_price");
		if (price > 0) {
			if (r.store.coinBalance(me) < price)
				throw new ApiError("童玩币不足");
			r.store.addCoin(me, -price, "coupon", "兑换" + S(t, "title") + "(-" + price + ")");
		}
		t.addProperty("remain", I(t, "remain") - 1);
		JsonObject c = Http.body("user_id", me, "tpl_id", L(t, "id"), "sid", Http.randomDigits(8), "used", 0,
				"submit_time", 0, "z_t", System.currentTimeMillis());
		r.store.insert("coupons", c);
		return Http.body("coupon", out(r, c));
	}

	static JsonObject couponDel(Req r) throws ApiError {
		JsonObject c = own(r, r.l("id"));
		JsonObject o = out(r, c);
		r.store.list("coupons").remove(c);
		return Http.body("coupon", o);
	}

	static JsonObject couponUse(Req r) throws ApiError {
		JsonObject c = own(r, r.l("id"));
		switch (state(r.store, c)) {
		case "sd_used": throw new ApiError("优惠券已经使用过了");
		case "sd_expired": throw new ApiError("优惠券已经过期");
		case "sd_before": throw new ApiError("优惠券还不能使用");
		default: break;
		}
		JsonObject t = r.store.byId("coupon_tpls", L(c, "tpl_id"));
		c.addProperty("used", 1);
		c.addProperty("submit_time", System.currentTimeMillis());
		if (S(t, "type").equals("jinbi") && I(t, "coin_convert") > 0)
			r.store.addCoin(L(c, "user_id"), I(t, "coin_convert"), "coupon_use",
					S(t, "title") + "(" + I(t, "coin_convert") + ")");
		return Http.body("coupon", out(r, c));
	}

	// ---- coins and the daily sign-in (qiandao): reward 1 + days in a row before, at most 7

	static LocalDate dayOf(long ms) {
		return LocalDate.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
	}

	static boolean signedOn(Store s, long me, LocalDate day) {
		for (JsonObject c : s.where("coins", "user_id", me))
			if (S(c, "reason").equals("qiandao") && dayOf(L(c, "z_t")).equals(day))
				return true;
		return false;
	}

	/** Days signed in a row ending the day before the given day. */
	static int streakBefore(Store s, long me, LocalDate day) {
		int n = 0;
		for (LocalDate d = day.minusDays(1); signedOn(s, me, d); d = d.minusDays(1))
			n++;
		return n;
	}

	static JsonObject coinInfo(Req r) throws ApiError {
		long me = L(r.user(), "id");
		LocalDate today = LocalDate.now();
		boolean signed = signedOn(r.store, me, today);
		int streak = streakBefore(r.store, me, today);
		return Http.body("count", r.store.coinBalance(me), "can_qiandao", signed ? 0 : 1,
				"count_today", Math.min(streak + 1, 7), "count_tomorrow", Math.min(streak + 2, 7));
	}

	static JsonObject qiandao(Req r) throws ApiError {
		long me = L(r.user(), "id");
		LocalDate today = LocalDate.now();
		if (signedOn(r.store, me, today))
			throw new ApiError("今天已经签到过了，明天再来吧");
		int n = Math.min(streakBefore(r.store, me, today) + 1, 7);
		JsonObject c = r.store.addCoin(me, n, "qiandao", "每日签到金币(" + n + ")");
		JsonObject b = Http.body("coin", c.deepCopy());
		// The sign-in also earns an offer: the first template the user can still claim rides along
		// as b.extra.coupon_tpl, which the app turns into the coupon pop-up.
		for (JsonObject t : r.store.list("coupon_tpls"))
			if (canGet(r, t)) {
				b.add("extra", Http.body("coupon_tpl", tplOut(r, t)));
				break;
			}
		return b;
	}

	static JsonObject coinList(Req r) throws ApiError {
		List<JsonObject> l = r.store.where("coins", "user_id", L(r.user(), "id"));
		l.sort(Store.NEWEST_FIRST);
		return Http.page(r, l, c -> c.deepCopy());
	}
}
