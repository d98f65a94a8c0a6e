package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Http.ApiError;
import standin.Http.Handler;
import standin.Http.Req;

import static standin.Store.D;
import static standin.Store.I;
import static standin.Store.L;
import static standin.Store.S;

/**
 * Stand-in for the app's server (which can't be had): sign-up orders for activities ("orders",
 * numeric order_id strings) computed from SKUs, days and counts, and the pay calls. No payment
 * provider exists here, so nothing ever becomes paid by /Pay/success.
 */
public class OrderApi {
	static final long PAY_MINUTES = 30;

	static void register(Map<String, Handler> t) {
		t.put("order/gets", OrderApi::gets);
		t.put("order/get", r -> Http.body("order", out(r, own(r))));
		t.put("order/preview", r -> compute(r, false));
		t.put("order/add", r -> compute(r, true));
		t.put("order/cancel", OrderApi::cancel);
		t.put("order/refund", OrderApi::refund);
		t.put("pay/success", OrderApi::paySuccess);
		t.put("payv2/startpay", OrderApi::startPay);
	}

	/** Per status: the message and which of pay / cancel / refund / show_reason apply. */
	static final Map<String, Object[]> STATES = new HashMap<>();
	static {
		STATES.put("state_create", new Object[] { "报名已提交，等待商家确认", 0, 1, 0, 0 });
		STATES.put("state_paying", new Object[] { "请在" + PAY_MINUTES + "分钟内完成支付", 1, 1, 0, 0 });
		STATES.put("state_paid", new Object[] { "支付成功，报名成功", 0, 0, 1, 0 });
		STATES.put("state_confirm", new Object[] { "商家已确认，请按时参加", 0, 0, 1, 0 });
		STATES.put("state_apply", new Object[] { "报名申请已提交", 0, 1, 0, 0 });
		STATES.put("state_approve", new Object[] { "报名审核通过", 0, 0, 1, 0 });
		STATES.put("state_refundexe", new Object[] { "退款处理中", 0, 0, 0, 0 });
		STATES.put("state_refunding", new Object[] { "退款申请已提交，等待处理", 0, 0, 0, 0 });
		STATES.put("state_refunded", new Object[] { "已退款", 0, 0, 0, 0 });
		STATES.put("state_decline", new Object[] { "商家拒绝了报名", 0, 0, 0, 1 });
		STATES.put("state_refused", new Object[] { "退款申请被拒绝", 0, 0, 0, 1 });
		STATES.put("state_cancel", new Object[] { "订单已取消", 0, 0, 0, 0 });
		STATES.put("state_fail", new Object[] { "报名失败", 0, 0, 0, 1 });
		STATES.put("state_finish", new Object[] { "活动已结束，欢迎评价", 0, 0, 0, 0 });
	}

	static JsonObject out(Req r, JsonObject o) {
		JsonObject c = Store.copy(o, "user_id");
		Object[] st = STATES.getOrDefault(S(o, "status"), new Object[] { "", 0, 0, 0, 0 });
		boolean paid = D(o, "total_money") > 0;
		c.addProperty("msg", (String) st[0]);
		c.addProperty("pay_opt", (Integer) st[1]);
		c.addProperty("cancel_opt", (Integer) st[2]);
		c.addProperty("refund_opt", paid ? (Integer) st[3] : 0);
		c.addProperty("show_reason", (Integer) st[4]);
		long left = L(o, "z_t") + PAY_MINUTES * 60000 - System.currentTimeMillis();
		c.addProperty("pay_expire", S(o, "status").equals("state_paying") ? Math.max(0, left) : 0);
		JsonObject h = r.store.byId("huodongs", L(o, "huodong_id"));
		if (h != null && h.has("img"))
			c.add("img", h.get("img").deepCopy());
		JsonArray items = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("items")) {
			JsonObject i = e.getAsJsonObject().deepCopy();
			i.add("huodong", HuodongApi.out(r, h));
			items.add(i);
		}
		c.add("items", items);
		return c;
	}

	/** Cancels an order left unpaid past its pay time (stock and coins go back). */
	static void expire(Store s, JsonObject o) {
		if (S(o, "status").equals("state_paying")
				&& System.currentTimeMillis() > L(o, "z_t") + PAY_MINUTES * 60000)
			close(s, o, "超时未支付");
	}

	static void close(Store s, JsonObject o, String reason) {
		o.addProperty("status", "state_cancel");
		o.addProperty("reason", reason);
		for (JsonElement e : o.getAsJsonArray("items")) {
			JsonObject i = e.getAsJsonObject();
			JsonObject d = s.byId("days", L(i, "day_id"));
			if (d != null)
				d.addProperty("sold", Math.max(0, I(d, "sold") - I(i, "count")));
		}
		if (I(o, "total_coin") > 0)
			s.addCoin(L(o, "user_id"), I(o, "total_coin"), "order_cancel", "取消订单退还(" + I(o, "total_coin") + ")");
	}

	static JsonObject own(Req r) throws ApiError {
		long me = L(r.user(), "id");
		for (JsonObject o : r.store.where("orders", "user_id", me))
			if (S(o, "order_id").equals(r.s("order_id"))) {
				expire(r.store, o);
				return o;
			}
		throw new ApiError("订单不存在");
	}

	static JsonObject gets(Req r) throws ApiError {
		List<JsonObject> l = r.store.where("orders", "user_id", L(r.user(), "id"));
		for (JsonObject o : l)
			expire(r.store, o);
		l.sort(Store.NEWEST_FIRST);
		return Http.page(r, l, 20, "orders", o -> out(r, o));
	}

	/** Prices the items (preview) or places the order (add). */
	static JsonObject compute(Req r, boolean place) throws ApiError {
		JsonObject u = r.user();
		long me = L(u, "id");
		Store s = r.store;
		JsonArray in;
		try {
			in = JsonParser.parseString(r.s("items")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new ApiError("订单数据错误");
		}
		if (in.size() == 0)
			throw new ApiError("请选择报名项目");
		JsonObject huodong = null;
		JsonArray items = new JsonArray();
		Map<Long, Integer> perDay = new LinkedHashMap<>();
		Map<Long, Double> parcels = new TreeMap<>();
		double skuMoney = 0;
		int skuCoin = 0;
		long useDate = 0;
		for (JsonElement e : in) {
			JsonObject it = e.getAsJsonObject();
			JsonObject sku = s.byId("skus", L(it, "sku_id"));
			int count = I(it, "count");
			if (sku == null)
				throw new ApiError("报名项目不存在");
			if (count <= 0)
				throw new ApiError("报名数量不正确");
			JsonObject h = s.byId("huodongs", L(sku, "huodong_id"));
			if (huodong != null && huodong != h)
				throw new ApiError("一次只能报名一个活动");
			huodong = h;
			JsonObject day = null;
			if (!S(it, "date").isEmpty()) {
				long[] range = HuodongApi.dayRange(S(it, "date"));
				for (JsonObject d : s.where("days", "huodong_id", L(h, "id")))
					if (L(d, "time") >= range[0] && L(d, "time") < range[1] && listed(d, L(sku, "id")))
						day = d;
			}
			if (day == null)
				throw new ApiError("所选日期不可报名");
			perDay.merge(L(day, "id"), count, Integer::sum);
			if (I(day, "stock") - I(day, "sold") < perDay.get(L(day, "id")))
				throw new ApiError("名额不足");
			useDate = L(day, "time");
			skuMoney += D(sku, "money_price") * count;
			skuCoin += I(sku, "coin_price") * count;
			JsonArray agents = sku.getAsJsonArray("agents");
			if (agents != null)
				for (JsonElement a : agents)
					if (I(a.getAsJsonObject(), "mail") == 1)
						parcels.merge(L(a.getAsJsonObject(), "agent_id"), D(a.getAsJsonObject(), "postage"), Math::max);
			items.add(Http.body("sku_id", L(sku, "id"), "day_id", L(day, "id"), "title", S(sku, "title"),
					"desc", S(sku, "desc"), "count", count, "money_price", D(sku, "money_price"),
					"coin_price", I(sku, "coin_price"), "use_date", useDate));
		}
		if (HuodongApi.expired(huodong) || System.currentTimeMillis() > L(huodong, "apply_end"))
			throw new ApiError("活动报名已截止");
		double postage = 0;
		for (double p : parcels.values())
			postage += p;
		JsonObject address = null;
		if (r.l("address_id") != 0) {
			address = s.byId("addresses", r.l("address_id"));
			if (address == null || L(address, "user_id") != me)
				throw new ApiError("收货地址不存在");
		}
		JsonObject b = Http.body("total_money", skuMoney + postage, "postage", postage, "sku_money", skuMoney,
				"total_coin", skuCoin, "sku_coin", skuCoin, "parcel_count", parcels.size());
		if (!place)
			return b;
		if (!parcels.isEmpty() && address == null)
			throw new ApiError("请选择收货地址");
		if (I(huodong, "need_order_remark") != 0 && r.s("remark").isEmpty())
			throw new ApiError(S(huodong, "need_order_remark_prompt").isEmpty() ? "请填写备注"
					: S(huodong, "need_order_remark_prompt"));
		if (s.coinBalance(me) < skuCoin)
			throw new ApiError("童玩币不足");
		long max = 100000;
		for (JsonObject o : s.list("orders"))
			max = Math.max(max, Long.parseLong(S(o, "order_id")));
		String id = String.valueOf(max + 1);
		for (Map.Entry<Long, Integer> d : perDay.entrySet()) {
			JsonObject day = s.byId("days", d.getKey());
			day.addProperty("sold", I(day, "sold") + d.getValue());
		}
		if (skuCoin > 0)
			s.addCoin(me, -skuCoin, "order", "报名" + S(huodong, "title") + "(-" + skuCoin + ")");
		JsonObject o = Http.body("order_id", id, "user_id", me, "huodong_id", L(huodong, "id"),
				"title", S(huodong, "title"), "items", items,
				"status", skuMoney + postage > 0 ? "state_paying" : "state_create", "reason", "",
				"remark", r.s("remark"), "contact", r.has("contact") ? r.s("contact") : S(u, "phone"),
				"address", address == null ? null : address.deepCopy(), "use_date", useDate,
				"z_t", System.currentTimeMillis());
		for (Map.Entry<String, JsonElement> e : b.entrySet())
			o.add(e.getKey(), e.getValue());
		s.list("orders").add(o);
		s.addMessage(me, 0, "normal", "订单通知", "您已报名" + S(huodong, "title") + "，订单号" + id, "order",
				Long.parseLong(id));
		return Http.body("order", out(r, o));
	}

	static boolean listed(JsonObject day, long skuId) {
		JsonArray ids = day.getAsJsonArray("sku_ids");
		if (ids == null)
			return true;
		for (JsonElement e : ids)
			if (e.getAsLong() == skuId)
				return true;
		return false;
	}

	static JsonObject cancel(Req r) throws ApiError {
		JsonObject o = own(r);
		if ((Integer) STATES.getOrDefault(S(o, "status"), new Object[] { "", 0, 0, 0, 0 })[2] != 1)
			throw new ApiError("当前订单状态不能取消");
		close(r.store, o, "用户取消");
		return Http.body("order", out(r, o));
	}

	static JsonObject refund(Req r) throws ApiError {
		JsonObject o = own(r);
		if (I(out(r, o), "refund_opt") != 1)
			throw new ApiError("当前订单状态不能申请退款");
		o.addProperty("status", "state_refunding");
		return Http.body("order", out(r, o));
	}

	static JsonObject payable(Req r) throws ApiError {
		JsonObject o = own(r);
		if (!S(o, "status").equals("state_paying"))
			throw new ApiError("订单无需支付或已失效");
		return o;
	}

	static JsonObject paySuccess(Req r) throws ApiError {
		JsonObject o = own(r);
		if (!S(o, "status").equals("state_paid"))
			throw new ApiError("未查询到该订单的支付结果");
		return Http.body("order", out(r, o));
	}

	static JsonObject startPay(Req r) throws ApiError {
		JsonObject o = payable(r);
		if (!r.s("channel").equals("wx"))
			throw new ApiError("不支持的支付方式");
		Map<String, String> p = new TreeMap<>();
		p.put("appid", "wx_standin");
		p.put("partnerid", "standin");
		p.put("prepayid", "wx" + Http.randomDigits(20));
		p.put("noncestr", Http.randomToken(16));
		p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		p.put("package", "Sign=WXPay");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		sb.append("order_id=").append(S(o, "order_id"));
		JsonObject b = new JsonObject();
		for (Map.Entry<String, String> e : p.entrySet())
			b.addProperty(e.getKey(), e.getValue());
		b.addProperty("sign", md5(sb.toString()));
		b.addProperty("sign_type", "MD5");
		return b;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d)
				sb.append(String.format("%02X", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
