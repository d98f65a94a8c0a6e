/*
 * Maps request paths to handlers in the table passed to register, and each handler reads its
 * parameters through Req and reads or changes JsonObject rows held in Store. Rows are returned
 * through out and kidOut, which work on copies: out drops the password, invite code, filter and
 * device token, hides the phone from other viewers and adds the user's kids and a friend flag,
 * while kidOut adds derived counts. An SMS code is removed once checkSms accepts it, and a captcha
 * code is removed once checkCaptcha accepts it; only the five newest captcha codes are kept. A
 * friend request becomes a friendship at once when the other user has a pending request to the
 * sender or does not require confirmation.
 */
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

import static standin.Store.D;
import static standin.Store.I;
import static standin.Store.L;
import static standin.Store.S;

/**
 * Stand-in for the app's server (which can't be had): accounts. /User, /user (filter), /Kid,
 * /Sms, /Captcha, /Friend, /Message, /address, /Invite and /Home/mine.
 * SMS can't be sent: codes are kept in the store and printed on this server's console.
 */
public class UserApi {
	static void register(Map<String, Handler> t) {
		t.put("user/registerphone_v2", UserApi::register);
		t.put("user/login", UserApi::login);
		t.put("user/logout", r -> { r.logout(); return new JsonObject(); });
		t.put("user/setfield", UserApi::setField);
		t.put("user/user", r -> Http.body("user", out(r, find(r, r.l("user_id")))));
		t.put("user/changepassword", UserApi::changePassword);
		t.put("user/setcityid", UserApi::setCityId);
		t.put("user/setloc", UserApi::setLoc);
		t.put("user/setfilter", UserApi::setFilter);
		t.put("user/getfilter", r -> Http.body("filter", filter(r)));

		t.put("kid/updatekid", UserApi::updateKid);
		t.put("kid/setportrait", UserApi::setKidPortrait);
		t.put("kid/setfield", UserApi::setKidField);
		t.put("kid/kid", r -> Http.body("kid", kidOut(r, kid(r, r.l("kid_id")))));
		t.put("kid/kidranking", r -> ranking(r, kid(r, r.l("kid_id")), r.s("scope")));
		t.put("kid/kidrankinglist", r -> Http.page(r, rankingScope(r, kid(r, r.l("kid_id")), r.s("scope")),
				k -> kidOut(r, k)));

		t.put("captcha/refresh", UserApi::captcha);
		t.put("sms/createsmscode", UserApi::createSmsCode);
		t.put("sms/verifyphone", UserApi::verifyPhone);
		t.put("sms/changephone", UserApi::changePhone);
		t.put("sms/resetpassword", UserApi::resetPassword);

		t.put("friend/addfriend", UserApi::addFriend);
		t.put("friend/removefriend", UserApi::removeFriend);
		t.put("friend/denyfriend", UserApi::denyFriend);
		t.put("friend/friendlist", UserApi::friendList);
		t.put("friend/friendapplylist", UserApi::friendApplyList);
		t.put("friend/nearbyuserlist", UserApi::nearbyUsers);
		t.put("friend/searchstranger", r -> Http.page(r, search(r, r.s("key_word")), u -> out(r, u)));

		t.put("message/messagelist", UserApi::messageList);
		t.put("message/deletemessage", UserApi::deleteMessage);
		t.put("home/mine", UserApi::mineHome);

		t.put("address/addresslist", UserApi::addressList);
		t.put("address/add", UserApi::addAddress);
		t.put("address/del", UserApi::delAddress);
		t.put("invite/getinvitecode", r -> Http.body("invite_code", S(r.user(), "invite_code")));
	}

	// ---- views

	/** A user as the app's User model sees it (kids included, isfriend relative to the viewer). */
	static JsonObject out(Req r, JsonObject u) {
		if (u == null)
			return null;
		long viewer = r.uid();
		long id = L(u, "id");
		JsonObject o = Store.copy(u, "password", "invite_code", "filter", "device_token");
		if (viewer != id)
			o.remove("phone");
		JsonArray kids = new JsonArray();
		for (JsonObject k : r.store.where("kids", "parent_id", id))
			kids.add(kidOut(r, k));
		o.add("kids", kids);
		o.addProperty("isfriend", viewer != 0 && r.store.areFriends(viewer, id) ? 1 : 0);
		return o;
	}

	static final String[] GV = { "gv_tineng", "gv_aihao", "gv_renzhi", "gv_yanjie", "gv_shejiao" };

	static int gvSum(JsonObject o) {
		int s = 0;
		for (String g : GV)
			s += I(o, g);
		return s;
	}

	static JsonObject kidOut(Req r, JsonObject k) {
		if (k == null)
			return null;
		JsonObject o = k.deepCopy();
		o.addProperty("y_gv_sum", gvSum(k));
		int quguo = 0;
		for (JsonObject w : r.store.where("wantgos", "kid_id", L(k, "id")))
			if (S(w, "type").equals("quguo"))
				quguo++;
		o.addProperty("y_count_quguo", quguo);
		JsonObject extra = new JsonObject();
		long parent = L(k, "parent_id");
		boolean friend = r.uid() != 0 && r.store.areFriends(r.uid(), parent);
		extra.addProperty("phone_friend_name", friend ? S(r.store.byId("users", parent), "nick_name") : "");
		o.add("extra", extra);
		return o;
	}

	/** The name the app shows for a user: the first kid's nick name, else the user's own. */
	static String displayName(Store s, JsonObject u) {
		List<JsonObject> kids = s.where("kids", "parent_id", L(u, "id"));
		return kids.isEmpty() || S(kids.get(0), "nick_name").isEmpty() ? S(u, "nick_name") : S(kids.get(0), "nick_name");
	}

	static JsonObject find(Req r, long id) throws ApiError {
		JsonObject u = r.store.byId("users", id);
		if (u == null)
			throw new ApiError("用户不存在");
		return u;
	}

	static JsonObject byPhone(Store s, String phone) {
		List<JsonObject> l = s.where("users", "phone", phone);
		return l.isEmpty() ? null : l.get(0);
	}

	static JsonObject kid(Req r, long id) throws ApiError {
		JsonObject k = r.store.byId("kids", id);
		if (k == null)
			throw new ApiError("宝宝不存在");
		return k;
	}

	/** The user's own kid by id; refuses kids of other users. */
	static JsonObject ownKid(Req r, long id) throws ApiError {
		JsonObject k = kid(r, id);
		if (L(k, "parent_id") != L(r.user(), "id"))
			throw new ApiError("无权修改该宝宝的资料");
		return k;
	}

	/** The first kid of a user (0 when none). */
	static long anyKidId(Store s, long userId) {
		List<JsonObject> kids = s.where("kids", "parent_id", userId);
		return kids.isEmpty() ? 0 : L(kids.get(0), "id");
	}

	// ---- register / login

	static void checkPhone(String phone) throws ApiError {
		if (!phone.matches("1\\d{10}"))
			throw new ApiError("手机号格式不正确");
	}

	/** Checks and uses up the SMS code last made for the phone (valid 10 minutes). */
	static void checkSms(Req r, String phone, String code) throws ApiError {
		JsonObject c = r.store.smsCodes.get(phone);
		if (code.isEmpty() || c == null || !S(c, "code").equals(code)
				|| System.currentTimeMillis() - L(c, "t") > 10 * 60 * 1000L)
			throw new ApiError("短信验证码错误或已过期");
		r.store.smsCodes.remove(phone);
	}

	static JsonObject register(Req r) throws ApiError {
		String phone = r.s("phone");
		checkPhone(phone);
		if (byPhone(r.store, phone) != null)
			throw new ApiError("该手机号已注册");
		if (r.s("password").isEmpty())
			throw new ApiError("请输入密码");
		if (r.has("invite_code") && r.store.where("users", "invite_code", r.s("invite_code")).isEmpty())
			throw new ApiError("邀请码不存在");
		checkSms(r, phone, r.s("sms_code"));
		Store s = r.store;
		JsonObject u = new JsonObject();
		u.addProperty("phone", phone);
		u.addProperty("password", r.s("password"));
		u.addProperty("nick_name", "用户" + phone.substring(7));
		u.addProperty("phone_c", 1);
		u.addProperty("city_id", 0);
		u.addProperty("lat", 0.0);
		u.addProperty("lng", 0.0);
		u.add("portrait", Store.image("/img/portrait_" + phone.substring(7) + ".png"));
		u.addProperty("add_friend_need_confirm", 1);
		u.addProperty("home_visibility", "all");
		u.addProperty("reg_time", System.currentTimeMillis());
		s.insert("users", u);
		long id = L(u, "id");
		u.addProperty("invite_code", "TW" + (1000 + id));
		JsonObject kid = new JsonObject();
		kid.addProperty("nick_name", "宝宝");
		kid.addProperty("gender", "M");
		kid.addProperty("birthday", 0);
		kid.addProperty("parent_id", id);
		for (String g : GV)
			kid.addProperty(g, 0);
		kid.add("portrait", Store.image("/img/kid_" + phone.substring(7) + ".png"));
		s.insert("kids", kid);
		s.addCoin(id, 50, "register", "注册奖励(50)");
		if (r.has("invite_code")) {
			JsonObject inviter = s.where("users", "invite_code", r.s("invite_code")).get(0);
			s.addCoin(L(inviter, "id"), 10, "invite", "邀请好友奖励(10)");
		}
		String token = r.login(u);
		return Http.body("user", out(r, u), "token", token);
	}

	static JsonObject login(Req r) throws ApiError {
		JsonObject u = byPhone(r.store, r.s("uid"));
		if (u == null)
			throw new ApiError("该手机号尚未注册");
		if (r.has("password")) {
			if (!S(u, "password").equals(r.s("password")))
				throw new ApiError("密码错误");
		} else if (r.has("sms_code")) {
			checkSms(r, r.s("uid"), r.s("sms_code"));
		} else {
			throw new ApiError("请输入密码");
		}
		String token = r.login(u);
		return Http.body("user", out(r, u), "token", token);
	}

	// ---- profile

	static final String[] USER_FIELDS = { "add_friend_need_confirm", "home_visibility" };

	static JsonObject setField(Req r) throws ApiError {
		JsonObject u = r.user();
		setTyped(u, r.s("fieldname"), r.s("fieldvalue"), USER_FIELDS);
		return new JsonObject();
	}

	/** Sets one of the allowed fields, as a number when the field holds a number. */
	static void setTyped(JsonObject row, String field, String value, String[] allowed) throws ApiError {
		boolean ok = false;
		for (String a : allowed)
			ok |= a.equals(field);
		if (!ok)
			throw new ApiError("不支持修改该字段");
		JsonElement old = row.get(field);
		if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) {
			try {
				row.addProperty(field, Long.parseLong(value));
			} catch (NumberFormatException e) {
				throw new ApiError("参数错误：fieldvalue");
			}
		} else {
			if (value.isEmpty())
				throw new ApiError("内容不能为空");
			row.addProperty(field, value);
		}
	}

	static JsonObject changePassword(Req r) throws ApiError {
		JsonObject u = r.user();
		if (!S(u, "password").equals(r.s("password_old")))
			throw new ApiError("原密码错误");
		if (r.s("password_new").isEmpty())
			throw new ApiError("请输入新密码");
		u.addProperty("password", r.s("password_new"));
		return new JsonObject();
	}

	static JsonObject resetPassword(Req r) throws ApiError {
		JsonObject u = byPhone(r.store, r.s("phone"));
		if (u == null)
			throw new ApiError("该手机号尚未注册");
		checkSms(r, r.s("phone"), r.s("sms_code"));
		if (r.s("password").isEmpty())
			throw new ApiError("请输入新密码");
		u.addProperty("password", r.s("password"));
		return new JsonObject();
	}

	/** The seed's city with the id, or null. */
	static JsonObject city(Store s, long id) {
		for (JsonElement c : s.misc.getAsJsonArray("cities"))
			if (L(c.getAsJsonObject(), "id") == id)
				return c.getAsJsonObject();
		return null;
	}

	static JsonObject setCityId(Req r) throws ApiError {
		int city = r.i("city_id");
		if (city != 0 && city(r.store, city) == null)
			throw new ApiError("城市不存在");
		JsonObject u = r.userOrNull();
		(u != null ? u : r.session(true)).addProperty("city_id", city);
		return new JsonObject();
	}

	static JsonObject setLoc(Req r) throws ApiError {
		JsonObject u = r.userOrNull();
		JsonObject target = u != null ? u : r.session(true);
		if (r.i("city_id") != 0 && city(r.store, r.i("city_id")) != null)
			target.addProperty("city_id", r.i("city_id"));
		target.addProperty("lat", r.d("lat"));
		target.addProperty("lng", r.d("lng"));
		return new JsonObject();
	}

	/** The list filter of the user (or of the guest's session): {city_id, gender, month_age}. */
	static JsonObject filter(Req r) {
		JsonObject u = r.userOrNull();
		JsonObject holder = u != null ? u : r.session(false);
		if (holder != null && holder.has("filter"))
			return holder.getAsJsonObject("filter").deepCopy();
		return Http.body("city_id", 0, "gender", "A", "month_age", -1);
	}

	static JsonObject setFilter(Req r) throws ApiError {
		String gender = r.has("gender") ? r.s("gender") : "A";
		if (!gender.matches("[AMF]"))
			throw new ApiError("参数错误：gender");
		int city = r.i("city_id");
		if (city > 0 && city(r.store, city) == null)
			throw new ApiError("城市不存在");
		JsonObject f = Http.body("city_id", city, "gender", gender,
				"month_age", r.has("month_age") ? r.i("month_age") : -1);
		JsonObject u = r.userOrNull();
		(u != null ? u : r.session(true)).add("filter", f);
		return new JsonObject();
	}

	/** Users other than the viewer whose phone is the word or whose (kid's) nick name holds it. */
	static List<JsonObject> search(Req r, String word) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject u : r.store.list("users")) {
			if (L(u, "id") == r.uid() || word.isEmpty())
				continue;
			boolean hit = S(u, "phone").equals(word) || S(u, "nick_name").contains(word);
			for (JsonObject k : r.store.where("kids", "parent_id", L(u, "id")))
				hit |= S(k, "nick_name").contains(word);
			if (hit)
				l.add(u);
		}
		return l;
	}

	// ---- kids

	static JsonObject updateKid(Req r) throws ApiError {
		JsonObject k = ownKid(r, r.l("kid_id"));
		if (r.s("nick_name").isEmpty())
			throw new ApiError("请输入宝宝的昵称");
		k.addProperty("nick_name", r.s("nick_name"));
		k.addProperty("birthday", r.l("birthday"));
		if (r.has("gender"))
			k.addProperty("gender", r.s("gender"));
		if (r.has("portrait"))
			k.add("portrait", portrait(r, r.s("portrait")));
		return Http.body("kid", kidOut(r, k));
	}

	static JsonObject portrait(Req r, String key) throws ApiError {
		JsonObject img = r.store.uploadImage(key);
		if (img == null)
			throw new ApiError("头像图片不存在，请重新上传");
		return img;
	}

	static JsonObject setKidPortrait(Req r) throws ApiError {
		JsonObject k = ownKid(r, r.l("kid_id"));
		k.add("portrait", portrait(r, r.s("portrait")));
		return Http.body("kid", kidOut(r, k));
	}

	static JsonObject setKidField(Req r) throws ApiError {
		JsonObject k = ownKid(r, r.l("kid_id"));
		setTyped(k, r.s("fieldname"), r.s("fieldvalue"), new String[] { "nick_name", "gender", "birthday" });
		return new JsonObject();
	}

	/** Kids in the ranking scope of a kid ("friend": its parent's friends and parent), best first. */
	static List<JsonObject> rankingScope(Req r, JsonObject kid, String scope) {
		long parent = L(kid, "parent_id");
		List<Long> friends = r.store.friendIds(parent);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject k : r.store.list("kids"))
			if (!scope.equals("friend") || L(k, "parent_id") == parent || friends.contains(L(k, "parent_id")))
				l.add(k);
		l.sort(Comparator.comparingInt(UserApi::gvSum).reversed().thenComparing(k -> L(k, "id")));
		return l;
	}

	/** chaoyue (percent of the others below), index (rank), chaju (gap to the one above), y_gv_sum. */
	static JsonObject ranking(Req r, JsonObject kid, String scope) {
		List<JsonObject> l = rankingScope(r, kid, scope);
		int mine = gvSum(kid), lower = 0, index = 0, chaju = 0;
		for (int i = 0; i < l.size(); i++) {
			int v = gvSum(l.get(i));
			if (v < mine)
				lower++;
			if (L(l.get(i), "id") == L(kid, "id")) {
				index = i + 1;
				chaju = i == 0 ? 0 : gvSum(l.get(i - 1)) - mine;
			}
		}
		int others = l.size() - 1;
		int chaoyue = others <= 0 ? 100 : Math.round(lower * 100f / others);
		return Http.body("chaoyue", chaoyue, "index", index, "chaju", chaju, "y_gv_sum", mine);
	}

	// ---- SMS and captcha

	/** The captcha picture; the app's image views load it without the session cookie. */
	static JsonObject captcha(Req r) {
		String code = Http.randomDigits(4);
		r.store.anonCaptchas.add(code);
		while (r.store.anonCaptchas.size() > 5)
			r.store.anonCaptchas.remove(0);
		return r.raw(Png.captcha(code), "image/png");
	}

	/** Checks and uses up one of the last captcha codes made. */
	static void checkCaptcha(Req r, String code) throws ApiError {
		if (!r.store.anonCaptchas.remove(code))
			throw new ApiError("图形验证码错误");
	}

	static JsonObject createSmsCode(Req r) throws ApiError {
		String phone = r.s("phone");
		checkPhone(phone);
		checkCaptcha(r, r.s("captcha_code"));
		String code = Http.randomDigits(6);
		r.store.smsCodes.put(phone, Http.body("code", code, "t", System.currentTimeMillis()));
		System.out.println("standin SMS to " + phone + ": " + code);
		return new JsonObject();
	}

	static JsonObject verifyPhone(Req r) throws ApiError {
		JsonObject u = r.user();
		if (!S(u, "phone").equals(r.s("phone")))
			throw new ApiError("只能验证本账号的手机号");
		checkSms(r, r.s("phone"), r.s("sms_code"));
		u.addProperty("phone_c", 1);
		return new JsonObject();
	}

	static JsonObject changePhone(Req r) throws ApiError {
		JsonObject u = r.user();
		String phone = r.s("phone");
		checkPhone(phone);
		JsonObject other = byPhone(r.store, phone);
		if (other != null && other != u)
			throw new ApiError("该手机号已被其他账号使用");
		checkSms(r, phone, r.s("sms_code"));
		u.addProperty("phone", phone);
		u.addProperty("phone_c", 1);
		return Http.body("user", out(r, u));
	}

	// ---- friends: applications {u1 (from), u2 (to), status add|deny|friend, text, read, z_t}

	static JsonObject pendingApply(Store s, long from, long to) {
		for (JsonObject a : s.list("friendapplies"))
			if (L(a, "u1") == from && L(a, "u2") == to && S(a, "status").equals("add"))
				return a;
		return null;
	}

	static void makeFriends(Store s, long a, long b) {
		JsonObject f = new JsonObject();
		f.addProperty("u1", a);
		f.addProperty("u2", b);
		s.list("friends").add(f);
	}

	static JsonObject addFriend(Req r) throws ApiError {
		JsonObject me = r.user(), target = find(r, r.l("user_id"));
		Store s = r.store;
		long my = L(me, "id"), his = L(target, "id");
		if (my == his)
			throw new ApiError("不能添加自己为好友");
		if (s.areFriends(my, his))
			return Http.body("status", "friend", "status_msg", "你们已经是好友了");
		JsonObject his2me = pendingApply(s, his, my);
		if (his2me != null || I(target, "add_friend_need_confirm") == 0) {
			if (his2me != null)
				his2me.addProperty("status", "friend");
			makeFriends(s, my, his);
			s.addMessage(his, my, "normal", "好友通知", displayName(s, me) + "和你已经成为好友",
					"addfriendsucceed", my);
			return Http.body("status", "friend", "status_msg", "添加好友成功");
		}
		JsonObject a = pendingApply(s, my, his);
		if (a == null) {
			a = new JsonObject();
			a.addProperty("u1", my);
			a.addProperty("u2", his);
			a.addProperty("status", "add");
			s.insert("friendapplies", a);
		}
		a.addProperty("text", r.s("text"));
		a.addProperty("read", 0);
		a.addProperty("z_t", System.currentTimeMillis());
		return Http.body("status", "add", "status_msg", "请求已发出，等待对方确认");
	}

	static JsonObject removeFriend(Req r) throws ApiError {
		long my = L(r.user(), "id"), his = r.l("user_id");
		if (!r.store.list("friends").removeIf(f -> (L(f, "u1") == my && L(f, "u2") == his)
				|| (L(f, "u1") == his && L(f, "u2") == my)))
			throw new ApiError("你们还不是好友");
		return new JsonObject();
	}

	static JsonObject denyFriend(Req r) throws ApiError {
		JsonObject a = pendingApply(r.store, r.l("user_id"), L(r.user(), "id"));
		if (a == null)
			throw new ApiError("没有该好友申请");
		a.addProperty("status", "deny");
		return Http.body("status", "deny");
	}

	static JsonObject friendList(Req r) throws ApiError {
		List<JsonObject> l = new ArrayList<>();
		for (long id : r.store.friendIds(L(r.user(), "id")))
			l.add(r.store.byId("users", id));
		return Http.page(r, l, u -> out(r, u));
	}

	static int unreadApplies(Store s, long me) {
		int n = 0;
		for (JsonObject a : s.where("friendapplies", "u2", me))
			if (I(a, "read") == 0 && S(a, "status").equals("add"))
				n++;
		return n;
	}

	static JsonObject friendApplyList(Req r) throws ApiError {
		List<JsonObject> l = r.store.where("friendapplies", "u2", L(r.user(), "id"));
		l.sort(Store.NEWEST_FIRST);
		JsonObject b = Http.page(r, l, a -> {
			JsonObject o = a.deepCopy();
			o.add("user1", out(r, r.store.byId("users", L(a, "u1"))));
			o.add("user2", out(r, r.store.byId("users", L(a, "u2"))));
			return o;
		});
		markRead(r, l);
		return b;
	}

	/** Marks the rows of the page just answered (Http.page's 20 a page) as read. */
	static void markRead(Req r, List<JsonObject> l) throws ApiError {
		int pi = Math.max(0, r.i("pi"));
		for (int i = pi * 20; i < Math.min(l.size(), pi * 20 + 20); i++)
			l.get(i).addProperty("read", 1);
	}

	static JsonObject nearbyUsers(Req r) throws ApiError {
		long me = L(r.user(), "id");
		double lat = r.d("lat"), lng = r.d("lng");
		String cate = r.s("cate");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject u : r.store.list("users")) {
			long id = L(u, "id");
			if (id == me || (D(u, "lat") == 0 && D(u, "lng") == 0)
					|| Store.km(lat, lng, D(u, "lat"), D(u, "lng")) > 50)
				continue;
			boolean friend = r.store.areFriends(me, id);
			if ((cate.equals("stranger") && friend) || (cate.equals("friend") && !friend))
				continue;
			l.add(u);
		}
		l.sort(Store.nearest(lat, lng));
		return Http.page(r, l, u -> out(r, u));
	}

	// ---- messages {user_id, sender_id, cate, read, title, text, url, target_type, target_id, z_t}

	static JsonObject messageList(Req r) throws ApiError {
		List<JsonObject> l = r.store.where("messages", "user_id", L(r.user(), "id"));
		l.sort(r.s("sort").equals("asc") ? Store.NEWEST_FIRST.reversed() : Store.NEWEST_FIRST);
		JsonObject b = Http.page(r, l, m -> {
			JsonObject o = Store.copy(m, "user_id");
			o.add("sender", out(r, r.store.byId("users", L(m, "sender_id"))));
			return o;
		});
		markRead(r, l);
		return b;
	}

	static JsonObject deleteMessage(Req r) throws ApiError {
		long me = L(r.user(), "id"), id = r.l("id");
		if (!r.store.list("messages").removeIf(m -> L(m, "id") == id && L(m, "user_id") == me))
			throw new ApiError("消息不存在");
		return new JsonObject();
	}

	static int unreadMessages(Store s, long me) {
		int n = 0;
		for (JsonObject m : s.where("messages", "user_id", me))
			if (I(m, "read") == 0)
				n++;
		return n;
	}

	static JsonObject mineHome(Req r) throws ApiError {
		JsonObject u = r.user();
		long me = L(u, "id");
		return Http.body("user", out(r, u), "count_unread_message", unreadMessages(r.store, me),
				"count_unread_friendapply", unreadApplies(r.store, me),
				"count_coin", r.store.coinBalance(me), "count_coupon", CouponApi.usableCount(r, me));
	}

	// ---- addresses

	static JsonObject addressList(Req r) throws ApiError {
		List<JsonObject> l = r.store.where("addresses", "user_id", L(r.user(), "id"));
		l.sort(Comparator.comparingLong((JsonObject a) -> L(a, "is_default")).reversed());
		return Http.page(r, l, a -> a.deepCopy());
	}

	static JsonObject addAddress(Req r) throws ApiError {
		long me = L(r.user(), "id");
		if (r.s("truename").isEmpty() || r.s("phone").isEmpty() || r.s("address").isEmpty())
			throw new ApiError("请填写完整的收货信息");
		List<JsonObject> mine = r.store.where("addresses", "user_id", me);
		boolean def = r.i("is_default") == 1 || mine.isEmpty();
		if (def)
			for (JsonObject a : mine)
				a.addProperty("is_default", 0);
		String city = S(city(r.store, r.l("city_id")), "name");
		JsonObject a = Http.body("user_id", me, "city_id", r.l("city_id"), "province_id", 0, "area_id", 0,
				"postcode", r.s("postcode"), "address_text", city + r.s("address"), "address", r.s("address"),
				"phone", r.s("phone"), "truename", r.s("truename"), "is_default", def ? 1 : 0);
		r.store.insert("addresses", a);
		return Http.body("address", a.deepCopy());
	}

	static JsonObject delAddress(Req r) throws ApiError {
		long me = L(r.user(), "id"), id = r.l("id");
		if (!r.store.list("addresses").removeIf(a -> L(a, "id") == id && L(a, "user_id") == me))
			throw new ApiError("地址不存在");
		return new JsonObject();
	}
}
