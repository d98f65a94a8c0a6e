/*
 * Wraps each server call of the app as a static start* method on top of the Rpc class. A call
 * fills an RpcParams body (RequestParams for the image upload) and stamps it through prepareBody
 * with the OS name, OS version and app version. It then sends the body to a fixed path and, in an
 * anonymous Rpc.RpcResultListener, turns the reply's body or rows into model objects before
 * calling a typed listener interface declared alongside. initStatic has to run first, or the two
 * version stamps go out as null. The rows2* helpers turn JSON arrays into model lists, and failed
 * calls usually hand the listener the raw result with null, zero or false in place of parsed data.
 */
package com.vellavo.tw.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.Address;
import com.vellavo.tw.model.Category;
import com.vellavo.tw.model.ClientOrderItem;
import com.vellavo.tw.model.Coin;
import com.vellavo.tw.model.Comment;
import com.vellavo.tw.model.Coupon;
import com.vellavo.tw.model.CouponImpl;
import com.vellavo.tw.model.Feed;
import com.vellavo.tw.model.Filter;
import com.vellavo.tw.model.Friendapply;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.FuwuDetailBean;
import com.vellavo.tw.model.Goods;
import com.vellavo.tw.model.GrowHomeBean;
import com.vellavo.tw.model.Gtag;
import com.vellavo.tw.model.HeaderBanners;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.model.HuodongDay;
import com.vellavo.tw.model.HuodongDetailBean;
import com.vellavo.tw.model.HuodongSku;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.model.Message;
import com.vellavo.tw.model.MineHomeBean;
import com.vellavo.tw.model.Order;
import com.vellavo.tw.model.PlayHomeBean;
import com.vellavo.tw.model.Preview;
import com.vellavo.tw.model.Spoint;
import com.vellavo.tw.model.Subcomment;
import com.vellavo.tw.model.Tag;
import com.vellavo.tw.model.User;
import com.vellavo.tw.model.Wantgo;
import com.vellavo.tw.model.Worthlook;
import com.vellavo.tw.model.Yanchu;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import renneren.com.o2o.base.O2oConfigBase;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.RpcParams;
import renneren.com.o2o.base.model.Album;
import renneren.com.o2o.base.model.AlbumImage;
import renneren.com.o2o.util.ImageUtil;
import renneren.com.o2o.util.StringUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Never instantiated by the code here; its only state is the two static version strings, which
 * every request reads through prepareBody.
 */
public class MyProtocol {
	/**
	 * OS release text taken from Build.VERSION.RELEASE by initStatic and sent as _osver on every
	 * request; it stays null until initStatic completes without an exception.
	 */
	static String _osver;
	/**
	 * App versionName read from the package manager and sent as _ver; it stays null if initStatic
	 * has not run or the package lookup threw.
	 */
	static String _ver;

	/**
	 * Decimal text of an int, e.g. 640 becomes 640; used for the pixel width and height of an
	 * album image.
	 */
	protected static String toText(int number) {
		return String.valueOf(number);
	}

	/**
	 * Long form, used for owner_id, so 12345678901 becomes 12345678901 with no grouping or
	 * padding.
	 */
	protected static String toText(long number) {
		return String.valueOf(number);
	}

	/**
	 * Reads the account held by the MyApplication instance reached through the given context;
	 * nothing is cached here.
	 */
	protected static Account getAccount(Context context) {
		MyApplication app = MyApplication.app(context);

		return app.getAccount();
	}

	/**
	 * Meant to be called once, before the first request, so prepareBody has real values to send.
	 * Any exception from the package lookup is swallowed. _osver is assigned after that lookup, so
	 * a failed lookup leaves both fields as they were, null on the first run.
	 */
	public static void initStatic(Context context) {
		try {
			String pkgName = context.getPackageName();
			_ver = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
			_osver = Build.VERSION.RELEASE;

		} catch (Exception localException) {
		}
	}
	
	/**
	 * Creates a new RpcParams only when the caller passes null; otherwise it adds to the caller's
	 * own object and returns that same object. A body reused across two calls therefore still
	 * carries the keys of the first call. Every start* method runs this before adding its own
	 * keys.
	 */
	protected static RpcParams prepareBody(RpcParams body)
	{
		if (body == null) {
			body = new RpcParams();
		}
		
		// The os value is the literal android, whatever Build reports; only the version comes from
		// the device.
		body.put("_os", "android");
		body.put("_osver", _osver);
		body.put("_ver", _ver);
		
		return body;
	}
	
	/**
	 * Same stamping for the RequestParams type, which only the multipart image upload uses.
	 */
	protected static RequestParams prepareBody(RequestParams body)
	{
		if (body == null) {
			body = new RequestParams();
		}
		
		body.put("_os", "android");
		body.put("_osver", _osver);
		body.put("_ver", _ver);
		
		return body;
	}
	
	/**
	 * Element i is read with optJSONObject, which gives null for an element that is not an object,
	 * and that value goes straight to Gtag.fromJo. A null array gives an empty list rather than
	 * null, so callers can loop without a check. The result keeps the order and length of the
	 * array, e.g. three rows give three Gtags.
	 */
	protected static ArrayList<Gtag> rows2gtag(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Gtag>();
		}
		
		ArrayList<Gtag> ary = new ArrayList<Gtag>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Gtag.fromJo(rows.optJSONObject(i)));
		}
		
		return ary;
	}

	/**
	 * Same null-to-empty rule as rows2gtag, building the Spoint list that startGetSpoint delivers.
	 */
	protected static ArrayList<Spoint> rows2spoint(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Spoint>();
		}

		ArrayList<Spoint> ary = new ArrayList<Spoint>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Spoint.fromJo(rows.optJSONObject(i)));
		}

		return ary;
	}

	/**
	 * Builds the User list shared by the user list, search, friend list and nearby calls; a null
	 * array gives an empty list.
	 */
	protected static ArrayList<User> rows2users(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<User>();
		}
		
		ArrayList<User> ary = new ArrayList<User>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(User.fromJo(rows.optJSONObject(i)));
		}
		
		return ary;
	}

	/**
	 * Turns coin history rows into Coin objects one per element, or an empty list for a null
	 * array.
	 */
	protected static ArrayList<Coin> rows2coins(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Coin>();
		}

		ArrayList<Coin> ary = new ArrayList<Coin>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Coin.fromJo(rows.optJSONObject(i)));
		}

		return ary;
	}
	
	/**
	 * Shared by every comment list call; one Comment per array element, in array order.
	 */
	protected static ArrayList<Comment> rows2comments(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Comment>();
		}
		
		ArrayList<Comment> ary = new ArrayList<Comment>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Comment.fromJo(rows.optJSONObject(i)));
		}
		
		return ary;
	}

	/**
	 * Used for both the kid list and the kid ranking list, so both hand the listener the same Kid
	 * type.
	 */
	protected static ArrayList<Kid> rows2kids(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Kid>();
		}

		ArrayList<Kid> ary = new ArrayList<Kid>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Kid.fromJo(rows.optJSONObject(i)));
		}

		return ary;
	}

	/**
	 * One Message per row for startGetMessagelist; a null array gives an empty list.
	 */
	protected static ArrayList<Message> rows2messages(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Message>();
		}

		ArrayList<Message> ary = new ArrayList<Message>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Message.fromJo(rows.optJSONObject(i)));
		}

		return ary;
	}

	/**
	 * Public, unlike most helpers, so code outside this class can parse service rows too; used for
	 * the service list, the recommended list and the collected list.
	 */
	public static ArrayList<Fuwu> rows2fuwus(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Fuwu>();
		}
		
		ArrayList<Fuwu> ary = new ArrayList<Fuwu>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Fuwu.fromJo(rows.optJSONObject(i)));
		}
		
		return ary;
	}
	
	/**
	 * Public parser for activity rows, shared by the activity list and the collected activity
	 * list.
	 */
	public static ArrayList<Huodong> rows2huodongs(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Huodong>();
		}
		
		ArrayList<Huodong> ary = new ArrayList<Huodong>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Huodong.fromJo(rows.optJSONObject(i)));
		}
		
		return ary;
	}

	/**
	 * Public parser for yanchu rows, used by the yanchu list and its collected list.
	 */
	public static ArrayList<Yanchu> rows2yanchus(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Yanchu>();
		}

		ArrayList<Yanchu> ary = new ArrayList<Yanchu>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Yanchu.fromJo(rows.optJSONObject(i)));
		}

		return ary;
	}

	/**
	 * Parses the rows of both the xiangqu and quguo lists into Wantgo objects.
	 */
	protected static ArrayList<Wantgo> rows2wantgos(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Wantgo>();
		}
		
		ArrayList<Wantgo> ary = new ArrayList<Wantgo>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Wantgo.fromJo(rows.optJSONObject(i)));
		}
		
		return ary;
	}

	/**
	 * One Friendapply per row for the friend application list.
	 */
	protected static ArrayList<Friendapply> rows2friendapplys(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<Friendapply>();
		}
		
		ArrayList<Friendapply> ary = new ArrayList<Friendapply>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Friendapply.fromJo(rows.optJSONObject(i)));
		}
		
		return ary;
	}
	
	/**
	 * Reads each element with optString, so every entry comes back as text whatever its JSON type;
	 * a null array gives an empty list. Feeds the hot keyword list.
	 */
	protected static ArrayList<String> rows2strings(JSONArray rows)
	{
		if (rows == null) {
			return new ArrayList<String>();
		}
		
		ArrayList<String> ary = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add((String)rows.optString(i));
		}
		
		return ary;
	}
	
	/**
	 * Registers by phone and password and, in the same call, sends the first kid's nickname,
	 * birthday and gender. regChannel, idfa and imei are each left out of the body when null,
	 * while the other fields are put as given. On success the listener gets the user from the user
	 * key and the session token; on failure both are null.
	 */
	public static void startRegister(Context context,
			Rpc rpc,
			String uid,
			String pwd,
			String invCode,
			String kidNickName,
			long kidBirthday,
			String kidGender,
			String regChannel,
			String idfa,
			String imei,
			RpcParams body,
			final RegisterPhoneRpcResultListener listener)
	{
		body = prepareBody(body);

		body.put("phone", uid);
		body.put("password", pwd);
		body.put("invite_code", invCode);
		body.put("kid_nick_name", kidNickName);
		body.put("kid_birthday", kidBirthday);
		body.put("kid_gender", kidGender);
		if ( regChannel != null ) {
			body.put("reg_channel", regChannel);
		}
		if ( idfa != null ) {
			body.put("idfa", idfa);
		}
		if ( imei != null ) {
			body.put("imei", imei);
		}

		rpc.startRpcId("/User/registerphone", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				// result.body is read only on success. On failure the listener gets null user and
				// token, so callers have to check the result before using either.
				if ( result.isSucceed() ) {
					User user = User.fromJo(result.body.optJSONObject("user"));
					// optString gives empty text, not null, when the reply has no token key.
					String token = result.body.optString("token");
					if ( listener != null ) {
						listener.onRpcResult(result, user, token);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	/**
	 * SMS-code registration: sends sms_code instead of the kid fields, to the _v2 path, and parses
	 * the reply the same way startRegister does.
	 */
	public static void startRegisterV2(Context context,
									   Rpc rpc,
									   String uid,
									   String pwd,
									   String smsCode,
									   String invCode,
									   String regChannel,
									   String idfa,
									   String imei,
									   RpcParams body,
									   final RegisterPhoneRpcResultListener listener)
	{
		body = prepareBody(body);

		body.put("phone", uid);
		body.put("password", pwd);
		body.put("invite_code", invCode);
		body.put("sms_code", smsCode);
		if ( regChannel != null ) {
			body.put("reg_channel", regChannel);
		}
		if ( idfa != null ) {
			body.put("idfa", idfa);
		}
		if ( imei != null ) {
			body.put("imei", imei);
		}

		rpc.startRpcId("/User/registerphone_v2", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					User user = User.fromJo(result.body.optJSONObject("user"));
					String token = result.body.optString("token");
					if ( listener != null ) {
						listener.onRpcResult(result, user, token);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	/**
	 * Sends all four kid fields on every call, so a caller changing one field still has to pass
	 * the current values of the others. On success the server's copy of the kid, read from the kid
	 * key, reaches the listener.
	 */
	public static void startUpdateKid(Context context, Rpc rpc, long kidId, String nickname,
	                                  long birthday, String gender, String portrait, RpcParams body,
	                                  final RegisterUpdateKidRpcResultListener listener) {
		body = prepareBody(body);

		body.put("kid_id", kidId);
		body.put("nick_name", nickname);
		body.put("birthday", birthday);
		body.put("gender", gender);
		body.put("portrait", portrait);

		rpc.startRpcId("/Kid/updatekid", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					Kid kid = Kid.fromJo(result.body.optJSONObject("kid"));
					if (listener != null) {
						listener.onRpcResult(result, kid);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}

	/**
	 * Changes only the portrait of one kid, passing the portrait string through unchanged; the
	 * updated kid comes back from the kid key, or null on failure.
	 */
	public static void startSetKidPortrait(Context context,
									   Rpc rpc,
									   long kidId,
									   final String portrait,
									   RpcParams body,
									   final SetKidPortraitRpcResultListener listener)
	{
		body = prepareBody(body);

		body.put("kid_id", kidId);
		body.put("portrait", portrait);

		rpc.startRpcId("/Kid/setportrait", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					Kid kid = Kid.fromJo(result.body.optJSONObject("kid"));
					if ( listener != null ) {
						listener.onRpcResult(result, kid);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}

	/**
	 * Single-field update of the current user, by field name and value. No reply data is parsed;
	 * the raw result goes through defaultListenerResult.
	 */
	public static void startSetUserField(Context context,
										 Rpc rpc,
										 final String fieldname,
										 final String fieldvalue,
										 RpcParams body,
										 final DefaultResultListener listener) {
		body = prepareBody(body);

		body.put("fieldname", fieldname);
		body.put("fieldvalue", fieldvalue);

		rpc.startRpcId("/User/setfield", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}

	/**
	 * Kid version of startSetUserField; the kid is picked by kid_id, and success also broadcasts a
	 * change event.
	 */
	public static void startSetKidField(Context context,
										Rpc rpc,
										long kidId,
										final String fieldname,
										final String fieldvalue,
										RpcParams body,
										final DefaultResultListener listener)
	{
		body = prepareBody(body);

		body.put("kid_id", kidId);
		body.put("fieldname", fieldname);
		body.put("fieldvalue", fieldvalue);

		rpc.startRpcId("/Kid/setfield", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				// The AccountSettingChangedEvent is posted on the default EventBus before the
				// listener runs, so subscribers refresh even when no listener was given. A failed
				// call posts nothing.
				if ( result.isSucceed() ) {
					EventBus.getDefault().post(new Event.AccountSettingChangedEvent());
				}
				defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * Fetches all server constants. It uses the overload of startRpcId that takes an API base,
	 * passing the default base from O2oConfigBase.
	 */
	public static void startGetServerConst(Context context, Rpc rpc,
			RpcParams body, final DefaultResultListener listener) 
	{
		body = prepareBody(body);
		
		rpc.startRpcId(O2oConfigBase.RPC_API_DEFAULT(), "/Const/all", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if( result.isSucceed()){
					// The constants are saved into the application's serverConst before the
					// listener fires, so the listener can read them already stored. On failure
					// nothing is saved and the listener gets only the raw result.
					MyApplication.app(context).serverConst.save(context, result);
					if (listener != null) {
	        			listener.onRpcResult(result);
	    			}
				} else {
	    			if (listener != null) {
	        			listener.onRpcResult(result);
	    			}
				}
			}
		});
	}
	
	/**
	 * Password login: forwards with a null SMS code and a null invite code, so only uid and
	 * password can reach the body.
	 */
	public static void startLogin(Context context,
			Rpc rpc,
			String uid,
			String pwd,
			RpcParams body,
			final LoginRpcResultListener listener)
	{
		MyProtocol.startLogin(context, rpc, uid, pwd, null, null, body, listener);
	}
	
	/**
	 * Shared login path. A null or empty password, SMS code or invite code is left out, so the
	 * same method serves password login and SMS-code login. The invite code goes out under
	 * inv_code here, while registration uses invite_code.
	 */
	public static void startLogin(Context context,
			Rpc rpc,
			String uid,
			String pwd,
			String smsCode,
			String invCode,
			RpcParams body,
			final LoginRpcResultListener listener)
	{
		
		body = prepareBody(body);


		MyApplication.app(context);
		
		body.put("uid", uid);
		if ( pwd != null && pwd.length() > 0) {
		    body.put("password", pwd);
		}
		if ( smsCode != null && smsCode.length() > 0 ) {
	    	body.put("sms_code", smsCode);
	    }
		if ( invCode != null && invCode.length() > 0 ) {
	    	body.put("inv_code", invCode);
	    }
		
		rpc.startRpcId("/User/login", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					// On success both the user object and the session token are read from the
					// reply body and handed on together.
					User user = User.fromJo(result.body.optJSONObject("user"));
					String token = result.body.optString("token");
			        
					if ( listener != null ) {
						listener.onRpcResult(result, user, token);
					}
					
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Sends only the stamped body. The listener gets the raw result whether or not the call
	 * succeeded, because a logout reply has nothing to parse.
	 */
	public static void startLogout(Context context,
			Rpc rpc,
			RpcParams body, 
			final LogoutRpcResultListener listener)
	{
		body = prepareBody(body);
		rpc.startRpcId("/User/logout", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				
				if ( listener != null ) {
					listener.onRpcResult(result);
				}
			}
		});
	}
	
	/**
	 * Short third-party login with only uid, uid_type and the third-party token. Unlike
	 * startLoginTp, the listener gets a user but no session token.
	 */
	public static void startLoginTpShort(Context context, 
			Rpc rpc, 
			String uid,
			String uidType,
			String tpToken, 
			RpcParams body, 
			final LoginTpShortRpcResultListener listener)
	{
		body = prepareBody(body);
		
		MyApplication.app(context);
		
		body.put("uid", uid);
		body.put("uid_type", uidType);
		body.put("tp_token", tpToken);
		
		rpc.startRpcId("/User/logintpshort", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					User user = User.fromJo(result.body.optJSONObject("user"));
					if ( listener != null ) {
						listener.onRpcResult(result, user);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Full third-party login that also sends the profile fields nickname, portrait, gender,
	 * province and city. tpExpiredTime goes out under a key naming it as seconds from now, so a
	 * relative count is expected, e.g. 7200 for two hours.
	 */
	public static void startLoginTp(Context context, 
			Rpc rpc, 
			String uidType, 
			String uid, 
			String tpToken, 
			long tpExpiredTime, 
			String nickname, 
			String tpPortrait, 
			String gender, 
			String province, 
			String city,
			RpcParams body, 
			final LoginTpRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("uid", uid);
		body.put("uid_type", uidType);
		body.put("tp_token", tpToken);
		body.put("tp_expiredtime_fromnow_insecond", tpExpiredTime);
		
		body.put("nick_name", nickname);
		body.put("tp_portrait", tpPortrait);
		body.put("gender", gender);
		body.put("province", province);
		body.put("city", city);
		
		rpc.startRpcId("/User/logintp", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					User user = User.fromJo(result.body.optJSONObject("user"));
					String token = result.body.optString("token");
					if ( listener != null ) {
						listener.onRpcResult(result, user, token);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Loads one album for an owner, picked by owner type and id, within a category. owner_id goes
	 * out as decimal text, and the whole reply body, not a nested key, is parsed as the Album.
	 */
	public static void startGetAlbumImages(Context context,
			Rpc rpc,
			String cate,
			String ownerType, 
			long ownerId,
			RpcParams body,
			final AlbumImagesRpcResultListener listener)
	{
		body = prepareBody(body);

		body.put("cate", cate);
        body.put("owner_id", String.valueOf(ownerId));
        body.put("owner_type", ownerType);
		
		rpc.startRpcId("/Album/album", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					Album album = Album.fromJo(result.body);
					if ( listener != null ) {
						listener.onRpcResult(result, album);
					}
					
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
				
			}
		});
	}
	
	/**
	 * Multipart image upload through Rpc.startRpcUploadImage. sizeString and needO go straight to
	 * that method, and the RequestParams body is stamped inline by the matching prepareBody form.
	 */
	public static void startUploadImage(final Context context,
			Rpc rpc, 
			final String sizeString, 
			final boolean needO,
			RequestParams body, 
			final UploadImageRpcResultListener listener)
	{
		System.currentTimeMillis();
		rpc.startRpcUploadImage("/Uri/upload_image", sizeString, needO, prepareBody(body), new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					System.currentTimeMillis();
					
					// The reply carries an image key plus one value for each size variant, under
					// the keys o, s, m and l.
					String imageKey = result.body.optString("image_key");
					String imageo = result.body.optString("o");
					String images = result.body.optString("s");
					String imagem = result.body.optString("m");
					String imagel = result.body.optString("l");
					
					if ( listener != null ) {
						
						// optString gives empty text rather than null for a missing key, so all
						// four entries o, s, m and l end up in the map, and an absent size maps to
						// empty text. The map is built only when a listener exists.
						HashMap<String, String> images2 = new HashMap<String, String>();
						if ( imageo != null ) {
							images2.put("o", imageo);
						}
						if ( images != null ) {
							images2.put("s", images);
						}
						if ( imagem != null ) {
							images2.put("m", imagem);
						}
						if ( imagel != null ) {
							images2.put("l", imagel);
						}
						listener.onRpcResult(result, imageKey, images2);
					}
				} else {
					System.currentTimeMillis();
					if ( listener != null ) {
						// A failed upload reports a null key and a null map, not an empty map.
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Links an already uploaded image, given by its image key, to an album along with a caption.
	 * The width and height go out as text, e.g. a Point of 640 by 480 gives w 640 and h 480. The
	 * whole reply body is parsed as the new AlbumImage.
	 */
	public static void startAddAlbumImage(Context context,
			Rpc rpc,
			String cate,
			String ownerType,
			long ownerId,
			String image_key,
			String text,
			Point size, 
			RpcParams body,
			final AddAlbumImageRpcResultListener listener)
	{
		MyApplication app = MyApplication.app(context);
		
		body = prepareBody(body);

		// owner_id is taken from the arguments, matching owner_type. size must not be null.
		body.put("owner_id", MyProtocol.toText(ownerId));
        body.put("owner_type", ownerType);
        body.put("text", text);
        body.put("cate", cate);
        body.put("img", image_key);
        body.put("w", MyProtocol.toText(size.x));
        body.put("h", MyProtocol.toText(size.y));
		
		
		rpc.startRpcId("/Album/addimage", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					AlbumImage image = AlbumImage.fromJo(result.body);
					if ( listener != null ) {
						listener.onRpcResult(result, image);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Deletes one album image by id; the listener gets only the raw result.
	 */
	public static void startDeleteAlbumImage(Context context,
			Rpc rpc,
			long imageId,
			RpcParams body,
			final DefaultResultListener listener)
	{
		
		body = prepareBody(body);

		body.put("id", imageId );
        
        rpc.startRpcId("/Album/deleteimage", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * Batch delete: each id becomes decimal text and the array is joined by StringUtil.join into
	 * one ids value. ids must not be null; an empty list sends the join of an empty array.
	 */
	public static void startDeleteAlbumImages(Context context,
			Rpc rpc,
			ArrayList<Long> ids,
			RpcParams body,
			final DefaultResultListener listener)
	{
		body = prepareBody(body);

		
		String image_ids[] = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
        	image_ids[i] = String.valueOf(ids.get(i));
        }
        body.put("ids", StringUtil.join(image_ids));
		
		rpc.startRpcId("/Album/deleteimages", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * Fetches one user's profile by id, parsed from the user key of the reply.
	 */
	public static void startGetUser(Context context,
			Rpc rpc,
			long user_id,
			RpcParams body,
			final UserRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("user_id", user_id);
		
		rpc.startRpcId("/User/user", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					User user = User.fromJo(result.body.optJSONObject("user"));
					if ( listener != null ) {
						listener.onRpcResult(result, user);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Pages through users by the page index pi. Success hands on the parsed rows and the pager
	 * from the result; failure hands null for both.
	 */
	public static void startGetUserlist(Context context,
			Rpc rpc,
			int pi,
			RpcParams body,
			final UserListRpcResultListener listener)
	{
		
		body = prepareBody(body);

        body.put("pi", pi);
        
        rpc.startRpcId("/User/userlist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						// rows2users turns a missing rows array into an empty list, so a
						// successful page with no rows still gives a non-null list.
						listener.onRpcResult(result, MyProtocol.rows2users(result.rows), result.pager);
					}
					
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Keyword search over users, paged and parsed the same way as startGetUserlist.
	 */
	public static void startSearchUser(Context context,
			Rpc rpc,
			String keyword,
			int pi,
			RpcParams body,
			final UserListRpcResultListener listener)
	{
		
		body = prepareBody(body);

        body.put("pi", pi);
        body.put("keyword", keyword);
        
        rpc.startRpcId("/User/searchuser", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2users(result.rows), result.pager);
					}
					
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Registers the push device token. os is sent as android under its own key, besides the _os
	 * stamp that prepareBody adds.
	 */
	public static void startSetPush(Context context, 
			Rpc rpc, 
			String deviceToken, 
			RpcParams body,
			final DefaultResultListener listener)
	{
		body = prepareBody(body);

        body.put("device_token", deviceToken);
        body.put("os", "android");
        
        rpc.startRpcId("/Push/setpush", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	// Builds each element through the class's static fromJo(JSONObject)
	public static <T> ArrayList<T> rows2obj(JSONArray rows, Class<T> clazz) {
        // A null array gives an empty list before any reflection is tried.
        if ( rows == null ) {
            return new ArrayList<T>();
        }

        ArrayList<T> ary = new ArrayList<T>();
        Method method = null;
        try {
            // getDeclaredMethod finds only a fromJo declared on clazz itself that takes a
            // JSONObject; an inherited one is not found. When none exists, the whole call returns
            // an empty list instead of throwing.
            method = clazz.getDeclaredMethod("fromJo", JSONObject.class);
        } catch (NoSuchMethodException ex) {
            return new ArrayList<T>();
        }

        for (int i = 0; i < rows.length(); i++) {
            JSONObject jo = rows.optJSONObject(i);
            T obj = null;
            try {
                // Invoking with a null receiver needs fromJo to be static. If the call is refused
                // or fromJo throws, obj stays null and a null entry is still added, so the list
                // keeps one slot per row.
                obj = (T)method.invoke(null, jo);
            } catch (IllegalAccessException ex) {
            } catch (InvocationTargetException ex) {
            }
            ary.add(obj);
        }
        return ary;
    }
	
	/**
	 * Overload without a date filter: it passes an empty date, which the full form leaves out of
	 * the body.
	 */
	public static void startGetHuodongList(Context context,
			Rpc rpc,
			long kidId,
			HuodongListType type,
			String tejia,
			String sort,
			double lat,
			double lng,
			int pi,
			RpcParams body,
			final GetHuodongListRpcResultListener listener)
	{
		String date = "";
		startGetHuodongList(context, rpc, kidId, type, date, tejia, sort, lat, lng, pi, body, listener);
	}


	/**
	 * Lists activities, paged by pi, with optional kind, date, kid, discount and sort filters;
	 * rows become Huodong objects.
	 */
	public static void startGetHuodongList(Context context,
									   Rpc rpc,
									   long kidId,
									   HuodongListType type,
									   String date, //限定活动时间
									   String tejia,
									   String sort,
									   double lat,
									   double lng,
									   int pi,
									   RpcParams body,
									   final GetHuodongListRpcResultListener listener)
	{
		body = prepareBody(body);

        // The enum goes out as a number: normal gives type 0, playhome gives type 1, and a null
        // type sends no type key at all.
        if (type == HuodongListType.normal) {
	        body.put("type", 0L);
	    }
	    if (type == HuodongListType.playhome) {
	        body.put("type", 1L);
	    }
	    body.put("pi", pi);
		// A date that is null, empty or only whitespace is left out; any other date is sent as
		// given, untrimmed.
		if ( date != null && !date.trim().equals("")) {
			body.put("date", date);
		}
		body.put("tejia", tejia);
		// kid_id 0 stands for no kid and is not sent.
		if (kidId != 0) {
	        body.put("kid_id", kidId);
	    }
		body.put("sort", sort);
		// Coordinates are sent only when sort is the string 1, e.g. sort 1 with lat 31.2 sends
		// both lat and lng, while any other sort, null included, sends neither.
		if ("1".equals(sort)) {
			body.put("lat", lat);
			body.put("lng", lng);
		}

		rpc.startRpcId("/Huodong/huodonglist", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {

					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2huodongs(result.rows), result.pager);
					}

				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Lists services, paged by pi. sortby, gtag and gv are each left out when null, and kid_id is
	 * left out when 0, but lat and lng are always sent, even when they are 0.
	 */
	public static void startGetFuwulist(Context context,
			Rpc rpc,
			long kidId,
			String gtag,
			String gv,
			String sortby,
			double lat,
			double lng,
			int pi,
			RpcParams body,
			final GetFuwuListRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("pi", pi);
		
		if (kidId != 0) {
            body.put("kid_id", kidId);
        }
        if (sortby != null) {
            body.put("sortby", sortby);
        }
        if (gtag != null) {
            body.put("gtag", gtag);
        }
        if (gv != null) {
            body.put("gv", gv);
        }
        body.put("lat", lat);
        body.put("lng", lng);
		
		rpc.startRpcId("/Fuwu/fuwulist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2fuwus(result.rows), result.pager);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Pages through the xiangqu list of a kid, leaving kid_id out when 0; rows become Wantgo
	 * objects.
	 */
	public static void startGetXiangqulist(Context context,
			Rpc rpc, 
			long kidId, 
			int pi, 
			RpcParams body,
			final GetWantgolistRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("pi", pi);
		if (kidId != 0) {
            body.put("kid_id", kidId);
        }
		
		rpc.startRpcId("/Fuwu/xiangqulist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2wantgos(result.rows), result.pager);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Same request shape and parsing as startGetXiangqulist, sent to the quguo list path.
	 */
	public static void startGetQuguolist(Context context,
			Rpc rpc, 
			long kidId, 
			int pi, 
			RpcParams body,
			final GetWantgolistRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("pi", pi);
		if (kidId != 0) {
            body.put("kid_id", kidId);
        }
		
		rpc.startRpcId("/Fuwu/quguolist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2wantgos(result.rows), result.pager);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Paged recommendation list; its rows are parsed as Fuwu, not as Wantgo like the other quguo
	 * list.
	 */
	public static void startGetRecommendQuguolist(Context context, 
			Rpc rpc, 
			int pi, 
			RpcParams body, 
			final GetRecommendQuguolistRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("pi", pi);
		
		rpc.startRpcId("/Fuwu/recommendquguolist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2fuwus(result.rows), result.pager);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Adds several services for a kid at once. value carries quguoCount, and the service ids are
	 * taken from each Fuwu and joined with a comma, e.g. ids 3 and 8 give 3,8. fuwus must not be
	 * null; an empty list sends an empty join.
	 */
	public static void startAddQuguolist(Context context,
			Rpc rpc,
			long kidId,
			ArrayList<Fuwu> fuwus,
			int quguoCount, 
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("kid_id", kidId);
		body.put("value", quguoCount);
		ArrayList<String> fuwuIds = new ArrayList<String>();
		for (Fuwu fuwu : fuwus) {
			fuwuIds.add(String.valueOf(fuwu.id));
		}
		body.put("fuwu_ids", StringUtil.join(fuwuIds, ","));
		
		rpc.startRpcId("/Fuwu/addquguolist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
				
			}
		});
	}
	
	/**
	 * Same body as startAddQuguolist for the xiangqu path, except that the ids go through the
	 * array form of StringUtil.join, which picks its own separator.
	 */
	public static void startAddXiangqulist(Context context,
			Rpc rpc,
			long kidId,
			ArrayList<Fuwu> fuwus,
			int quguoCount, 
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("kid_id", kidId);
		body.put("value", quguoCount);
		ArrayList<String> fuwuIds = new ArrayList<String>();
		for (Fuwu fuwu : fuwus) {
			fuwuIds.add(String.valueOf(fuwu.id));
		}
		body.put("fuwu_ids", StringUtil.join(fuwuIds.toArray(new String[0])));
		
		rpc.startRpcId("/Fuwu/addxiangqulist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
				
			}
		});
	}
	
	/**
	 * Comments on a service: target_type is fixed to fuwu, and a target_id of 0 is left out.
	 */
	public static void startGetCommentlist(Context context,
			Rpc rpc,
			long target_id,
			int pi,
			RpcParams body,
			final GetCommentlistRpcResultListener listener)
	{
		
		body = prepareBody(body);
		
		body.put("pi", pi);
		if ( target_id != 0 ) {
    		body.put("target_id", target_id);
    	}
		
		body.put("target_type", "fuwu");
		
		rpc.startRpcId("/Comment/commentlist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2comments(result.rows), result.pager);
					}
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * The current user's own comments, paged by pi; no target keys are sent.
	 */
	public static void startGetCommentMylist(Context context, 
			Rpc rpc, 
			int pi,
			RpcParams body, 
			final GetCommentlistRpcResultListener listener)
	{
		
		body = prepareBody(body);
		
		body.put("pi", pi);
		
		rpc.startRpcId("/Comment/mycommentlist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2comments(result.rows), result.pager);
					}
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * General comment list. target_type mine is routed to startGetCommentMylist, which drops
	 * target_id and sender_id. Any other type is sent as given, with sender_id always included,
	 * even when it is 0, and target_id left out when 0.
	 */
	public static void startGetCommentlist(Context context,
			Rpc rpc,
			long target_id,
			String target_type,
			long sender_id,
			int pi,
			RpcParams body,
			final GetCommentlistRpcResultListener listener)
	{
		if ("mine".equals(target_type)) {
			startGetCommentMylist(context, rpc, pi, body, listener);
			return;
		}
		
		body = prepareBody(body);
		
		body.put("pi", pi);
		if ( target_id != 0 ) {
    		body.put("target_id", target_id);
    	}
		
		body.put("target_type", target_type);
		body.put("sender_id", sender_id);
		
		rpc.startRpcId("/Comment/commentlist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2comments(result.rows), result.pager);
					}
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Posts a comment to a target for a kid and a receiver. The ratings sent depend on the target
	 * type: fuwu sends rating_sheshi, rating_xiaidu and rating_hudong, huodong sends only
	 * rating_zhi, and any other type sends no rating.
	 */
	public static void startCreatecomment(Context context,
			Rpc rpc,
			long target_id,
			String target_type,
			long kid_id,
			long receiver_id,
			String text,
			int gvaSheShi,
			int gvaXiaiDu,
			int gvaHuDong,
			int gvaZhi,
			ArrayList<String> image_keys,
			RpcParams body,
			final CreateCommentRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("kid_id", kid_id);
		body.put("target_id", target_id);
		body.put("target_type", target_type);
		body.put("receiver_id", receiver_id);
		if ( "fuwu".equals(target_type)) {
			body.put("rating_sheshi", gvaSheShi);
	    	body.put("rating_xiaidu", gvaXiaiDu);
	    	body.put("rating_hudong", gvaHuDong);
		}
		if ("huodong".equals(target_type)) {
			body.put("rating_zhi", gvaZhi);
		}
		
		body.put("text", text);
		// Images go out as numbered keys starting at 0, e.g. two keys give img0 and img1.
		// image_keys must be non-null; an empty list adds no image keys.
		for (int i = 0; i < image_keys.size(); i++) {
    		String image_key = image_keys.get(i);
    		body.put("img" + i, image_key);
    	}
		
		rpc.startRpcId("/Comment/createcomment", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					// The comment is parsed from the whole reply body, and the six increments are
					// read beside it. optInt gives 0 for a missing key, so a reply without
					// increments reports zeros.
					Comment comment = Comment.fromJo(result.body);
					int gv_tineng_inc = result.body.optInt("gv_tineng_inc");
					int gv_renzhi_inc = result.body.optInt("gv_renzhi_inc");
					int gv_aihao_inc = result.body.optInt("gv_aihao_inc");
					int gv_yanjie_inc = result.body.optInt("gv_yanjie_inc");
					int gv_shejiao_inc = result.body.optInt("gv_shejiao_inc", 0);
					int coin_inc = result.body.optInt("coin_inc",0);
					if ( listener != null ) {
						listener.onRpcResult(result, comment, gv_tineng_inc, gv_renzhi_inc, gv_aihao_inc, gv_yanjie_inc, gv_shejiao_inc, coin_inc);
					}
					
				} else {
					
					if ( listener != null ) {
						// Failure reports a null comment and zero for every increment, the same
						// zeros a successful reply without increments would give.
						listener.onRpcResult(result, null, 0, 0, 0, 0, 0, 0);
					}
				}
			}
		});
	}
	
	/**
	 * Loads one service's detail page. The service, its album, one comment and the comment count
	 * are each read from their own reply key and packed into a new FuwuDetailBean.
	 */
	public static void startGetFuwu(Context context,
			Rpc rpc,
			long id,
			RpcParams body,
			final GetFuwuRpcResultListener listener)
	{
		body = prepareBody(body);
		
        body.put("id", id);
        
        rpc.startRpcId("/Fuwu/fuwu", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					FuwuDetailBean bean = new FuwuDetailBean();
					Fuwu fuwu = Fuwu.fromJo(result.body.optJSONObject("fuwu"));
					Album album = Album.fromJo(result.body.optJSONObject("album"));
					Comment comment = Comment.fromJo(result.body.optJSONObject("comment"));
					// optInt gives 0 when comment_count is missing.
					int comment_count = result.body.optInt("comment_count");
					bean.fuwu = fuwu;
					bean.album = album;
					bean.comment_count = comment_count;
					bean.comment = comment;
					if ( listener != null ) {
						listener.onRpcResult(result, bean);
					}
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Activity version of startGetFuwu, filling a HuodongDetailBean from the huodong, album,
	 * comment and comment_count keys.
	 */
	public static void startGetHuodong(Context context,
			Rpc rpc,
			long id,
			RpcParams body,
			final GetHuodongRpcResultListener listener)
	{
		body = prepareBody(body);
		
        body.put("id", id);
		
		rpc.startRpcId("/Huodong/huodong", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					HuodongDetailBean bean = new HuodongDetailBean();
					Huodong huodong = Huodong.fromJo(result.body.optJSONObject("huodong"));
					Album album = Album.fromJo(result.body.optJSONObject("album"));
					Comment comment = Comment.fromJo(result.body.optJSONObject("comment"));
					int comment_count = result.body.optInt("comment_count");
					bean.huodong = huodong;
					bean.album = album;
					bean.comment_count = comment_count;
					bean.comment = comment;
					if ( listener != null ) {
						listener.onRpcResult(result, bean);
					}
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}

	/**
	 * Fetches the grow home screen, leaving kid_id out when 0; the whole reply body goes to
	 * GrowHomeBean.fromJo.
	 */
	public static void startGetGrowHome(Context context,
										 Rpc rpc,
										 long kid_id,
										 RpcParams body,
										 final GetGrowHomeRpcResultListener listener)
	{
		body = prepareBody(body);

		if (kid_id != 0) {
			body.put("kid_id", kid_id);
		}

		rpc.startRpcId("/Home/grow", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {

					GrowHomeBean bean = GrowHomeBean.fromJo(result.body);

					if ( listener != null ) {
						listener.onRpcResult(result, bean);
					}
				} else {

					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});

	}

	/**
	 * Play home version of startGetGrowHome: same body rule, and the whole reply is parsed by
	 * PlayHomeBean.fromJo.
	 */
	public static void startGetPlayHome(Context context,
										 Rpc rpc,
										 long kid_id,
										 RpcParams body,
										 final GetPlayHomeRpcResultListener listener)
	{
		body = prepareBody(body);

		if (kid_id != 0) {
			body.put("kid_id", kid_id);
		}

		rpc.startRpcId("/Home/play", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {

					PlayHomeBean bean = PlayHomeBean.fromJo(result.body);

					if ( listener != null ) {
						listener.onRpcResult(result, bean);
					}
				} else {

					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});

	}


	/**
	 * Unread count, optionally limited to one category; a null cate sends no cate key. Failure
	 * also reports 0, so callers have to check the result to tell a real zero from an error.
	 */
	public static void startGetUnreadCount(Context context,
		Rpc rpc, 
		String cate,
		RpcParams body, 
		final GetUnreadCountRpcResultListener listener)
	{
		body = prepareBody(body);
		
		if ( cate != null ) {
    		body.put("cate", cate);
    	}
	
		rpc.startRpcId("/Home/getunreadcount", body, new Rpc.RpcResultListener() {
		
		@Override
		public void onRpcResult(Rpc.RpcResult result) {
			if ( result.isSucceed() ) {
				
				int count = result.body.optInt("count");
				
				if ( listener != null ) {
					listener.onRpcResult(result, count);
				}
			} else {
				
				if ( listener != null ) {
					listener.onRpcResult(result, 0);
				}
			}
		}
	});
	}
	
	/**
	 * Fetches one kid by id, parsed from the kid key of the reply.
	 */
	public static void startGetKid(Context context,
			Rpc rpc,
			long kidId,
			RpcParams body,
			final GetKidRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("kid_id", kidId);
		
		rpc.startRpcId("/Kid/kid", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					Kid kid = Kid.fromJo(result.body.optJSONObject("kid"));
					if ( listener != null ) {
						listener.onRpcResult(result, kid);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Paged kid list. sortbyYgvsum adds sortby y_gv_sum, and onlyPhoneFriend adds
	 * only_phone_friend 1; each key is sent only when its flag is true.
	 */
	public static void startGetKidList(Context context,
			Rpc rpc,
			boolean onlyPhoneFriend,
			boolean sortbyYgvsum,
			int pi,
			RpcParams body,
			final GetKidListRpcResultListener listener)
	{
		
		body = prepareBody(body);
		
        body.put("pi", pi);
        if (sortbyYgvsum) {
        	body.put("sortby", "y_gv_sum");
        }
        if (onlyPhoneFriend) {
        	body.put("only_phone_friend", "1");
        }
		
		rpc.startRpcId("/Kid/kidlist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2kids(result.rows), result.pager);
					}
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null , null);
					}
				}
			}
		});
	}
	
	/**
	 * One kid's ranking within a scope. Four integers are read from the reply, each 0 when
	 * missing, and a failure reports four zeros.
	 */
	public static void startGetKidRanking(Context context,
			Rpc rpc,
			long kid_id,
			String scope, 
			RpcParams body, 
			final GetKidRankingRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("kid_id", kid_id );
        
        body.put("scope", scope );
		
		rpc.startRpcId("/Kid/kidranking", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					int chaoyue = result.body.optInt("chaoyue");
					int index = result.body.optInt("index");
					int chaju = result.body.optInt("chaju");
					int y_gv_sum = result.body.optInt("y_gv_sum");
					
					if ( listener != null ) {
						listener.onRpcResult(result, chaoyue, index, chaju, y_gv_sum);
					}
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, 0, 0, 0, 0);
					}
				}
			}
		});
	}
	
	/**
	 * Paged ranking list for a kid and a scope; rows become Kid objects, as in startGetKidList.
	 */
	public static void startGetKidRankingList(Context context,
			Rpc rpc,
			long kid_id,
			String scope, 
			int pi,
			RpcParams body, 
			final GetKidRankingListRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("pi", pi );
		
		body.put("kid_id", kid_id );
        
        body.put("scope", scope );
		
		rpc.startRpcId("/Kid/kidrankinglist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2kids(result.rows), result.pager);
					}
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null , null);
					}
				}
			}
		});
		
	}
	
	/**
	 * Applies to an activity with a contact phone and a message text; only the raw result comes
	 * back.
	 */
	public static void startHuodongApply(Context context,
			Rpc rpc,
			long huodongId,
			String phone,
			String text, 
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("huodong_id", huodongId );
		
		body.put("phone", phone );
        
        body.put("text", text  );
		
		rpc.startRpcId("/Huodong/huodongapply", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * Messages paged by pi; sort is always desc.
	 */
	public static void startGetMessagelist(Context context,
			Rpc rpc,
			int pi,
			RpcParams body, 
			final MessagelistRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("pi", pi );
        body.put("sort", "desc");
		
		rpc.startRpcId("/Message/messagelist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2messages(result.rows), result.pager);
					}
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null , null);
					}
				}
			}
		});
	}
	
	/**
	 * Deletes a message by id, with the same path and body as startDeleteMessage.
	 */
	public static void startDeletecmessage(Context context,
			Rpc rpc,
			long message_id,
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
        body.put("id", message_id );
		
		rpc.startRpcId("/Message/deletemessage", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	public static void startDeleteMessage(Context context,
			Rpc rpc,
			long message_id,
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
        body.put("id", message_id );
		
		rpc.startRpcId("/Message/deletemessage", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * Sets or clears a like. target_type is fixed to shop, and the boolean goes out as 1 for true
	 * and 0 for false.
	 */
	public static void startLike(Context context,
			Rpc rpc, 
			long id,
			boolean boolValue, 
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
		
        body.put("target_id", id);
        body.put("target_type", "shop");
        body.put("value", (boolValue ? 1L : 0L));
		
		rpc.startRpcId("/Like/like", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * Marks or unmarks one service for a kid on the quguo path; value is 1 for true and 0 for
	 * false.
	 */
	public static void startSetQuguo(Context context,
			Rpc rpc, 
			long fuwuId,
			long kidId,
			boolean value, 
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
		
        body.put("fuwu_id", fuwuId);
        body.put("kid_id", kidId);
        body.put("value", (value ? 1L : 0L));
		
		rpc.startRpcId("/Fuwu/setquguo", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * Same body as startSetQuguo, sent to the xiangqu path.
	 */
	public static void startSetXiangqu(Context context,
			Rpc rpc, 
			long fuwuId,
			long kidId,
			boolean value, 
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
		
        body.put("fuwu_id", fuwuId);
        body.put("kid_id", kidId);
        body.put("value", (value ? 1L : 0L));
		
		rpc.startRpcId("/Fuwu/setxiangqu", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * Logs a share action. rpc is checked for null before anything else. In that case nothing is
	 * sent, and the listener instead gets a locally built failure with httperrcode -1, so callers
	 * get a callback either way.
	 */
	public static void startLogShare(Context context,
	                                 Rpc rpc,
	                                 String type,
	                                 String targetType,
	                                 long targetId,
	                                 String brief,
	                                 RpcParams body,
	                                 final DefaultResultListener listener) {

		if (rpc == null) {
			if (listener != null) {
				Rpc.RpcResult rpcResult = new Rpc.RpcResult();
				rpcResult.succeed = false;
				rpcResult.httperrcode = -1;
				rpcResult.httperrmsg = "rpc空";

				listener.onRpcResult(rpcResult);
			}
			return;
		}

		body = prepareBody(body);

		body.put("type", type);
	 	body.put("target_type", targetType);
	 	body.put("target_id", targetId);
		// brief is sent only when StringUtil.isEmpty reports it has content.
		if (!StringUtil.isEmpty(brief)) {
			body.put("brief", brief);
		}
	 	
	 	rpc.startRpcId("/Log/action",         
	 	        body, new Rpc.RpcResultListener() {
							
					@Override
					public void onRpcResult(Rpc.RpcResult result) {
						defaultListenerResult(result, listener);
					}
				});
	}
	
	/**
	 * Shared callback for calls with no reply data: it forwards the raw result when a listener was
	 * given and does nothing otherwise.
	 */
	private static void defaultListenerResult(Rpc.RpcResult result,
			DefaultResultListener listener) {
		if ( listener == null ) {
			return;
		}
		
		listener.onRpcResult(result);
	}

	/**
	 * Sends a phone and a free-form data string to the log endpoint; only the raw result comes
	 * back.
	 */
	public static void startSaveLog1(Context context,
	                                  Rpc rpc,
	                                  String phone,
									  String data,
	                                  RpcParams body,
	                                  final DefaultResultListener listener) {

		body = prepareBody(body);

		body.put("phone", phone);
		body.put("data", data);

		rpc.startRpcId("/Log/savelog1",
				body, new Rpc.RpcResultListener() {

					@Override
					public void onRpcResult(Rpc.RpcResult result) {
						defaultListenerResult(result, listener);
					}
				});
	}
	
	/**
	 * Changes the password, given the old one; the listener gets only the raw result.
	 */
	public static void startChangePassword(Context context,
			Rpc rpc,
			String password_old,
			String password_new, 
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
        body.put("password_old", password_old);
        body.put("password_new", password_new);
		
		rpc.startRpcId("/User/changepassword", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}

	/**
	 * SMS-verified password change: the phone and SMS code replace the old password, and the new
	 * password goes out under password.
	 */
	public static void startChangePasswordV2(Context context,
										   Rpc rpc,
										   String phone,
										   String smsCode,
										   String password,
										   RpcParams body,
										   final DefaultResultListener listener)
	{
		body = prepareBody(body);
		body.put("phone", phone);
		body.put("sms_code", smsCode);
		body.put("password", password);

		rpc.startRpcId("/User/changepassword_v2", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}

	/**
	 * Submits a new service with its name, tag, city and location; the created service is parsed
	 * from the fuwu key.
	 */
	public static void startAddFuwu(Context context,
			Rpc rpc, 
			String name, 
			String gtag, 
			int cityId, 
			String address, 
			double lat, 
			double lng, 
			RpcParams body, 
			final AddFuwuRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("name", name);
        body.put("gtag", gtag);
        body.put("city_id", cityId);
        body.put("address", address);
        body.put("lat", lat);
        body.put("lng", lng);
		
		rpc.startRpcId("/Fuwu/addfuwu", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					Fuwu fuwu = Fuwu.fromJo(result.body.optJSONObject("fuwu"));
					if ( listener != null ) {
						listener.onRpcResult(result, fuwu);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	public static void startSearchHuodong(Context context, 
			Rpc rpc, 
			String keyword, 
			int pi, 
			RpcParams body, 
			final GetSearchResultListener listener)
	{
		// The four search entry points differ only in the request path they hand to startSearch.
		MyProtocol.startSearch(context, rpc, keyword, pi, "/Huodong/search", body, listener);
	}
	
	public static void startSearchFuwu(Context context, 
			Rpc rpc, 
			String keyword,
			int pi, 
			RpcParams body, 
			final GetSearchResultListener listener)
	{
		MyProtocol.startSearch(context, rpc, keyword, pi, "/Fuwu/searchfuwu", body, listener);
	}

	public static void startSearchWorthlook(Context context,
										  Rpc rpc,
										  String keyword,
										  int pi,
										  RpcParams body,
										  final GetSearchResultListener listener)
	{
		MyProtocol.startSearch(context, rpc, keyword, pi, "/Zhuanti/search", body, listener);
	}

	public static void startSearchWorthbuy(Context context,
										 Rpc rpc,
										 String keyword,
										 int pi,
										 RpcParams body,
										 final GetSearchResultListener listener)
	{
		MyProtocol.startSearch(context, rpc, keyword, pi, "/Goods/search", body, listener);
	}
	
	/**
	 * Shared paged keyword search. The parameter named target_type is the request path itself. The
	 * listener's getArray turns the rows into its own element type, so one method serves every
	 * search path above.
	 */
	public static <T> void startSearch(Context context,
			Rpc rpc,
			String keyword,
			int pi,
			String target_type,
			RpcParams body,
			final GetSearchResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("keyword", keyword);
        body.put("pi", pi);
        
        rpc.startRpcId(target_type, body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						// getArray is called only on success and gets result.rows as it is,
						// possibly null; how a null is handled depends on the listener.
						listener.onRpcResult(result, listener.getArray(result.rows), result.pager);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Fetches the hot search keywords as plain strings through rows2strings.
	 */
	public static void startGetSearchFuwuHotKeywordList(Context context, 
			Rpc rpc, 
			RpcParams body, 
			final GetSearchFuwuHotKeywordListRpcResultListener listener)
	{
		body = prepareBody(body);
		
		rpc.startRpcId("/Search/fuwuhotkeywordlist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2strings(result.rows));
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Replies under an existing comment to a receiver; the new subcomment is read from the
	 * subcomment key.
	 */
	public static void startCreateSubcomment(Context context, 
			Rpc rpc, 
			long comment_id, 
			long receiver_id, 
			String text, 
			RpcParams body, 
			final CreateSubcommentRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("comment_id", comment_id);
        body.put("receiver_id", receiver_id);
        body.put("text", text);
		
		rpc.startRpcId("/Comment/createsubcomment", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					
					Subcomment subcomment = Subcomment.fromJo(result.body.optJSONObject("subcomment"));
					if ( listener != null ) {
						listener.onRpcResult(result, subcomment);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Paged list in which zero means absent: kid_id, lat and lng are each left out when 0.
	 */
	public static void startGetYanchuList(Context context, 
			Rpc rpc, 
			long kid_id,
			double lat, 
			double lng,
			String sortby, 
			int pi, 
			RpcParams body, 
			final GetYanchuListRpcResultListener listener)
	{
		body = prepareBody(body);
		
        body.put("pi", pi);
        
        if (kid_id != 0) {
            body.put("kid_id", kid_id);
        }
        if (lat != 0) {
            body.put("lat", lat);
        }
        if (lng != 0) {
            body.put("lng", lng);
        }
        // sortby is sent only when both coordinates are non-zero, e.g. lat 31.2 with lng 0 sends
        // lat but no lng and no sortby.
        if (lat != 0 && lng != 0) {
            body.put("sortby", sortby);
        }
		
		rpc.startRpcId("/Yanchu/yanchulist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2yanchus(result.rows), result.pager);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Fetches one item and its album, read from the yanchu and album keys.
	 */
	public static void startGetYanchu(Context context, 
			Rpc rpc, 
			long yanchu_id,
			RpcParams body,
			final GetYanchuRpcResultListener listener)
	{
		body = prepareBody(body);
		
        body.put("id", yanchu_id);
		
		rpc.startRpcId("/Yanchu/yanchu", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					Yanchu yanchu = Yanchu.fromJo(result.body.optJSONObject("yanchu"));
					Album album = Album.fromJo(result.body.optJSONObject("album"));
					if ( listener != null ) {
						listener.onRpcResult(result, yanchu, album);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Asks the server for a share URL, sending target_type, target_id and sharetype. The url key's
	 * text reaches the listener, empty when the key is missing.
	 */
	public static void startGetWapUrl(Context context, 
			Rpc rpc, 
			String target_type,
			long target_id, 
			long extra_id, 
			String sharetype, 
			RpcParams body, 
			final GetWapUrlRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("target_type", target_type);
        body.put("target_id", target_id);
        body.put("sharetype", sharetype);
		
		rpc.startRpcId("/Const/getwapurl", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					String url = result.body.optString("url");
					
					if ( listener != null ) {
						listener.onRpcResult(result, url);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Reads the coin summary fields count, can_qiandao, count_today and count_tomorrow, each 0
	 * when missing; failure gives four zeros.
	 */
	public static void startGetCoinInfo(Context context, 
			Rpc rpc, 
			RpcParams body, 
			final GetCoinInfoRpcResultListener listener)
	{
		body = prepareBody(body);
		
		rpc.startRpcId("/Coin/coininfo", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					int count = result.body.optInt("count");
					int can_qiandao = result.body.optInt("can_qiandao");
					int count_today = result.body.optInt("count_today");
					int count_tomorrow = result.body.optInt("count_tomorrow");
					
					if ( listener != null ) {
						listener.onRpcResult(result, count, can_qiandao, count_today, count_tomorrow);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, 0, 0, 0, 0);
					}
				}
			}
		});
	}
	
	/**
	 * Calls the same coininfo path as startGetCoinInfo but keeps only count.
	 */
	public static void startGetCoinCount(Context context, 
			Rpc rpc, 
			RpcParams body, 
			final GetCoinCountRpcResultListener listener)
	{
		body = prepareBody(body);
		
		rpc.startRpcId("/Coin/coininfo", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					int count = result.body.optInt("count");
					
					if ( listener != null ) {
						listener.onRpcResult(result, count);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, 0);
					}
				}
			}
		});
	}
	
	/**
	 * Check-in call; on success the granted coin is parsed from the coin key.
	 */
	public static void startQianDao(Context context, 
			Rpc rpc, 
			RpcParams body, 
			final QianDaoRpcResultListener listener)
	{
		body = prepareBody(body);
		
		rpc.startRpcId("/Coin/qiandao", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					Coin coin = Coin.fromJo(result.body.optJSONObject("coin"));
					
					listener.onRpcResult(result, coin);
					
				} else {

					listener.onRpcResult(result, null);
					
				}
			}
		});
	}
	
	/**
	 * Coin history paged by pi; rows become Coin objects.
	 */
	public static void startGetCoinList(Context context, 
			Rpc rpc, 
			int pi, 
			RpcParams body, 
			final GetCoinlistRpcResultListener listener)
	{
		body = prepareBody(body);
		
        body.put("pi", pi);
		
        rpc.startRpcId("/Coin/coinlist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2coins(result.rows), result.pager);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Fetches the user's invite code as text, empty when the key is missing.
	 */
	public static void startGetInviteCode(Context context, 
			Rpc rpc, 
			RpcParams body, 
			final GetInviteCodeRpcResultListener listener)
	{
		body = prepareBody(body);
		
			rpc.startRpcId("/Invite/getinvitecode", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					String invite_code = result.body.optString("invite_code");
					
					if ( listener != null ) {
						listener.onRpcResult(result, invite_code);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Paged spoint list for a kid, filtered by spoint_id and gv, all sent as given; rows become
	 * Spoint objects.
	 */
	public static void startGetSpoint(Context context, 
			Rpc rpc, 
			int pi, 
			RpcParams body, 
			long kid_id, 
			int spoint_id, 
			String gv, 
			final GetSpointRpcResultListener listener)
	{
		body = prepareBody(body);
		
        body.put("kid_id", kid_id);
        body.put("spoint_id", spoint_id);
        body.put("gv", gv);
        
        body.put("pi", pi);
		
		rpc.startRpcId("/gtag/spoint", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2spoint(result.rows), result.pager);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Fetches one tag by its gtag string, parsed from the gtag key of the reply.
	 */
	public static void startGetGtag(Context context, 
			Rpc rpc, 
			String gtag, 
			RpcParams body, 
			final GetGtagsRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("gtag", gtag);
		
		rpc.startRpcId("/gtag/get", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, Gtag.fromJo(result.body.optJSONObject("gtag")));
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Sends a friend request. The text goes through StringUtil.safeString first, and success
	 * reports the server's status and status_msg strings.
	 */
	public static void startAddFriend(Context context, 
			Rpc rpc, 
			long user_id, 
			String text, 
			RpcParams body, 
			final AddFriendRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("user_id", user_id);
		body.put("text", StringUtil.safeString(text));
		
		rpc.startRpcId("/Friend/addfriend", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, result.body.optString("status"), result.body.optString("status_msg"));
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Adds a friend by phone number, which also goes through StringUtil.safeString.
	 */
	public static void startAddFriendPhone(Context context, 
			Rpc rpc, 
			String phone, 
			RpcParams body, 
			final AddFriendPhoneRpcResultListener listener)
	{
		body = prepareBody(body);
		
			body.put("phone", StringUtil.safeString(phone));
		
		rpc.startRpcId("/Friend/addfriendbyphone", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						// user_found is true only for the integer 1; a missing key reads as 0 and
						// so as false.
						int user_found = result.body.optInt("user_found");
						User user = User.fromJo(result.body.optJSONObject("user"));
						listener.onRpcResult(result, user_found == 1, result.body.optString("status"), result.body.optString("status_msg"), user);
					}
				} else {
					if ( listener != null ) {
						// Failure reports false, two null strings and a null user.
						listener.onRpcResult(result, false, null, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Removes a friend by user id; only the raw result comes back.
	 */
	public static void startRemoveFriend(Context context, 
			Rpc rpc, 
			long user_id, 
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
		
			body.put("user_id", user_id);
		
		rpc.startRpcId("/Friend/removefriend", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * Turns down a friend request from a user; success reports the status string.
	 */
	public static void startDenyFriend(Context context, 
			Rpc rpc, 
			long user_id, 
			RpcParams body, 
			final DenyFriendRpcResultListener listener)
	{
		body = prepareBody(body);
		
			body.put("user_id", user_id);
		
		rpc.startRpcId("/Friend/denyfriend", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, result.body.optString("status"));
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * The friend list, paged by pi; rows become User objects.
	 */
	public static void startGetFriendList(Context context, 
			Rpc rpc, 
			int pi, 
			RpcParams body, 
			final UserListRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("pi", pi);
		
		rpc.startRpcId("/Friend/friendlist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2users(result.rows), result.pager);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Pending friend applications, paged by pi; rows become Friendapply objects.
	 */
	public static void startGetFriendApplyList(Context context,
			Rpc rpc,
			int pi,
			RpcParams body,
			final FriendApplyListRpcResultListener listener)
	{
		body = prepareBody(body);
		
        body.put("pi", pi);
		
        rpc.startRpcId("/Friend/friendapplylist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2friendapplys(result.rows), result.pager);
					}
					
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Count of friend applications, read from the count key, 0 on failure.
	 */
	public static void startGetFriendApplyCount(Context context, 
			Rpc rpc, 
			int pi,
			RpcParams body, 
			final GetFriendApplyCountListener listener)
	{
		body = prepareBody(body);
		
        rpc.startRpcId("/Friend/friendapplycount", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					int count = result.body.optInt("count");
					
					listener.onRpcResult(result, count);
					
				} else {
					
					listener.onRpcResult(result, 0);
					
				}
			}
		});
	}
	
	/**
	 * Reports the device identifiers idfa and imei with the install channel to the log path.
	 */
	public static void startLogJihuo(Context context, 
			Rpc rpc, 
			String idfa, 
			String imei, 
			String channel, 
			RpcParams body, 
			final DefaultResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("idfa", idfa);
		body.put("imei", imei);
		body.put("channel", channel);
		
		rpc.startRpcId("/Log/jihuo", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * Nearby users: cate, lat, lng and pi are all sent as given, and rows become User objects.
	 */
	public static void startGetNearbyUserList(Context context,
			Rpc rpc, 
			String cate, 
			double lat, 
			double lng, 
			int pi, 
			RpcParams body, 
			final UserListRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("cate", cate);
		
		body.put("lat", lat);
		
		body.put("lng", lng);
		
		body.put("pi", pi);
		
		rpc.startRpcId("/Friend/nearbyuserlist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2users(result.rows), result.pager);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Builds a MineHomeBean field by field from the reply: the user plus four counters, each 0
	 * when missing. The same User object is stored in the bean and also passed as the third
	 * argument.
	 */
	public static void startGetMineHome(Context context, 
			Rpc rpc, 
			RpcParams body, 
			final GetMineHomeRpcResultListener listener)
	{
		
		body = prepareBody(body);
		
		rpc.startRpcId("/Home/mine", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					MineHomeBean bean = new MineHomeBean();
					User user = User.fromJo(result.body.optJSONObject("user"));
					bean.user = user;
					int count_unread_message = result.body.optInt("count_unread_message");
					bean.count_unread_message = count_unread_message;
					int count_unread_friendapply = result.body.optInt("count_unread_friendapply");
					bean.count_unread_friendapply = count_unread_friendapply;

					int count_coin = result.body.optInt("count_coin");
					bean.count_coin = count_coin;
					int count_coupon = result.body.optInt("count_coupon");
					bean.count_coupon = count_coupon;
					
					if ( listener != null ) {
						listener.onRpcResult(result, bean, user);
					}
					
				} else {
					
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * Searches strangers. The term goes out as key_word, and the body has no page index.
	 */
	public static void startSearchStranger(Context context, 
			Rpc rpc, 
			String key_word, 
			RpcParams body, 
			final UserListRpcResultListener listener)
	{
		body = prepareBody(body);
		
		body.put("key_word", key_word);
		
		rpc.startRpcId("/Friend/searchstranger", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					
					if ( listener != null ) {
						listener.onRpcResult(result, MyProtocol.rows2users(result.rows), result.pager);
					}
					
				} else {
					
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	
	
	/**
	 * Same shape as DefaultResultListener, used only by startLogout.
	 */
	public interface LogoutRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result);
	}
	
	/**
	 * Callback for calls whose reply carries no data; defaultListenerResult and the collect calls
	 * use it.
	 */
	public interface DefaultResultListener {
		public void onRpcResult(Rpc.RpcResult result);
	}
	
	/**
	 * user and token are both set on success and both null on failure.
	 */
	public interface RegisterPhoneRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, User user, String token);
	}
	
	public interface RegisterUpdateKidRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Kid kid);
	}
	
	public interface SetKidPortraitRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Kid kid);
	}
	
	public interface LoginRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, User user, String token);
	}
	
	public interface LoginTpShortRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, User user);
	}
	
	public interface LoginTpRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, User user, String token);
	}
	
	public interface AlbumImagesRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Album album);
	}
	
	/**
	 * images maps o, s, m and l to the size variants; both image_key and images are null on
	 * failure.
	 */
	public interface UploadImageRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, String image_key, HashMap<String, String> images);
	}
	
	public interface AddAlbumImageRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, AlbumImage image);
	}
	
	public interface UserRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, User user);
	}
	
	public interface UserListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<User> users, Rpc.Pager pager);
	}
	
	public interface SearchUserRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<User> users, Rpc.Pager pager);
	}
	
	/**
	 * startGetHuodongList sends normal as type 0 and playhome as type 1.
	 */
	public enum HuodongListType {
		normal,
		playhome
		
	};
	
	public interface GetHuodongListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Huodong> huodongs, Rpc.Pager pager);
	}
	
	public interface GetFuwuListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Fuwu> fuwus, Rpc.Pager pager);
	}
	
	public interface GetWantgolistRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Wantgo> wantgos, Rpc.Pager pager);
	}
	
	public interface GetRecommendQuguolistRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Fuwu> fuwus, Rpc.Pager pager);
	}
	
	public interface GetCommentlistRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Comment> comments, Rpc.Pager pager);
	}
	
	/**
	 * The six ints are the increments from the createcomment reply, each 0 when missing or on
	 * failure.
	 */
	public interface CreateCommentRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Comment comment, int gv_tineng_inc, int gv_renzhi_inc, int gv_aihao_inc, int gv_yanjie_inc, int gv_shejiao_inc, int coin_inc);
	}
	
	public interface GetFuwuRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, FuwuDetailBean bean);
	}
	
	public interface GetHuodongRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, HuodongDetailBean bean);
	}

	public interface GetGrowHomeRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, GrowHomeBean bean);
	}

	public interface GetPlayHomeRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, PlayHomeBean bean);
	}


	public interface GetUnreadCountRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, int count);
	}
	
	public interface GetKidRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Kid kid);
	}
	
	public interface GetKidListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Kid> kids, Rpc.Pager pager);
	}
	
	public interface GetKidRankingRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, int chaoyue, int index, int chaju, int ygvSum);
	}
	
	public interface GetKidRankingListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Kid> kids, Rpc.Pager pager);
	}
	
	public interface MessagelistRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Message> messages, Rpc.Pager pager);
	}
	
	public interface AddFuwuRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Fuwu fuwu);
	}
	
	/**
	 * Besides the callback, an implementer supplies getArray, which startSearch uses to build the
	 * typed list from the reply rows.
	 */
	public interface GetSearchResultListener<T> {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<T> ts, Rpc.Pager pager);
		public ArrayList<T> getArray(JSONArray rows);
	}
	
	public interface GetSearchFuwuHotKeywordListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<String> keywords);
	}
	
	public interface CreateSubcommentRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Subcomment subcomment);
	}
	
	public interface GetYanchuListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Yanchu> yanchus, Rpc.Pager pager);
	}
	
	public interface GetYanchuRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Yanchu yanchu, Album album);
	}
	
	public interface GetWapUrlRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, String url);
	}
	
	public interface GetCoinInfoRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, int count, int canQiandao, int count_today, int count_tomorrow);
	}
	
	public interface GetCoinCountRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, int count);
	}
	
	public interface QianDaoRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Coin coin);
	}
	
	public interface GetCoinlistRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Coin> coins, Rpc.Pager pager);
	}
	
	public interface GetInviteCodeRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, String invite_code);
	}
	
	public interface GetSpointRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Spoint> spoints, Rpc.Pager pager);
	}
	
	public interface GetGtagsRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Gtag gtag);
	}
	
	public interface AddFriendRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, String status, String status_msg);
	}
	
	public interface AddFriendPhoneRpcResultListener {
		/**
		 * user_found comes from the integer user_found being 1; user is parsed even when no user
		 * was found.
		 */
		public void onRpcResult(Rpc.RpcResult result, boolean user_found, String status, String status_msg, User user);
	}
	
	public interface DenyFriendRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, String status);
	}
	
	public interface FriendApplyListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Friendapply> applies, Rpc.Pager pager);
	}
	
	public interface GetFriendApplyCountListener {
		public void onRpcResult(Rpc.RpcResult result, int count);
	}
	
	/**
	 * Receives the downloaded file and the response headers from a download call such as
	 * startCaptchaRefresh.
	 */
	public interface DownloadResultListener {
		public void onRpcResult(Rpc.RpcResult result, File file, Header[] headers);
	}
	
	public interface GetMineHomeRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, MineHomeBean bean, User user);
	}
	
	public enum Cate {
		friend,
		stranger,
		all
	}

	/*
	 * huodong
	 */
	protected static ArrayList<HuodongDay> rows2huodongdays(JSONArray rows) {
		// A null array, as when the reply has no days key, gives an empty list.
		if ( rows == null ) {
			return new ArrayList<HuodongDay>();
		}
		ArrayList<HuodongDay> ary = new ArrayList<HuodongDay>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(HuodongDay.fromJo(rows.optJSONObject(i)));
		}
		return ary;
	}
	
	protected static ArrayList<HuodongSku> rows2huodongskus(JSONArray rows) {
		// One HuodongSku per element of the skus array, or an empty list when the array is absent.
		if ( rows == null ) {
			return new ArrayList<HuodongSku>();
		}
		ArrayList<HuodongSku> ary = new ArrayList<HuodongSku>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(HuodongSku.fromJo(rows.optJSONObject(i)));
		}
		return ary;
	}
	
	/**
	 * Fetches the days and SKUs of an activity by id. Unlike the list calls, both lists come from
	 * arrays in the reply body, not from result.rows. A missing array yields an empty list, so
	 * success never hands null lists.
	 */
	public static void startGetHuodongSkus(Context context, Rpc rpc, long huodong_id, RpcParams body,
		final GetHuodongSkusListener listener) {
		
		body = prepareBody(body);
		body.put("id", huodong_id);
		
		rpc.startRpcId("/Huodong/skus", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						listener.onRpcResult(result, rows2huodongdays(result.body.optJSONArray("days")), 
								rows2huodongskus(result.body.optJSONArray("skus")));
					}
				} else {
					if ( listener != null ) {
				        listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	public interface GetHuodongSkusListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<HuodongDay> days, ArrayList<HuodongSku> skus);
	}
	
	
	/*
	 * order
	 */
	protected static ArrayList<Order> rows2orderList(JSONArray rows) {
		// A null array, as when the reply has no orders key, gives an empty list.
		if ( rows == null ) {
			return new ArrayList<Order>();
		}
		ArrayList<Order> result = new ArrayList<Order>();
		for (int i = 0; i < rows.length(); i++) {
			Order order = Order.fromJo(rows.optJSONObject(i));
			result.add(order);
		}
		return result;
	}
	
	protected static ArrayList<Coupon> rows2CouponList(JSONArray rows) {
		// Parses rows into Coupon through Coupon.fromJo, for the user's own coupon list.
		if ( rows == null ) {
			return new ArrayList<Coupon>();
		}
		ArrayList<Coupon> result = new ArrayList<Coupon>();
		for (int i = 0; i < rows.length(); i++) {
			Coupon couponImpl = Coupon.fromJo(rows.optJSONObject(i));
			result.add(couponImpl);
		}
		return result;
	}
	
	protected static ArrayList<CouponImpl> rows2CouponImplList(JSONArray rows) {
		// Parses rows into CouponImpl for the template and free lists.
		if ( rows == null ) {
			return new ArrayList<CouponImpl>();
		}
		ArrayList<CouponImpl> result = new ArrayList<CouponImpl>();
		for (int i = 0; i < rows.length(); i++) {
			CouponImpl couponImpl = CouponImpl.fromJo(rows.optJSONObject(i));
			result.add(couponImpl);
		}
		return result;
	}
	
	public interface GetOrderListListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Order> orders, Rpc.Pager pager);
	}
	
	/**
	 * Orders come from the orders array of the reply body, while the pager still comes from
	 * result.pager.
	 */
	public static void startGetOrderList(Context context, Rpc rpc, int page, RpcParams body, final GetOrderListListener listener) {
		body = prepareBody(body);
		body.put("pi", page);
		
		rpc.startRpcId("/Order/gets", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						listener.onRpcResult(result, rows2orderList(result.body.optJSONArray("orders")), result.pager);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	public interface GetOrderListener {
		public void onRpcResult(Rpc.RpcResult result, Order order);
	}
	
	/**
	 * Fetches one order; order_id is a string here, not a long.
	 */
	public static void startGetOrder(Context context, Rpc rpc, String order_id, RpcParams body, final GetOrderListener listener) {
		body = prepareBody(body);
		body.put("order_id", order_id);
		
		rpc.startRpcId("/Order/get", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						listener.onRpcResult(result, Order.fromJo(result.body.optJSONObject("order")));
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * sms notice
	 */
	public static void startCreateSmscodeV2(Context context,
			Rpc rpc,
			String phone,
			String captcha_code,
			RpcParams body, 
			final DefaultResultListener listener) {
		
		// Requests an SMS code for a phone, passing a captcha code with it; only the raw result
		// comes back.
		body = prepareBody(body);
		
		body.put("phone", phone);
		body.put("captcha_code", captcha_code);
		
		rpc.startRpcId("/Sms/createsmscode", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				MyProtocol.defaultListenerResult(result, listener);
			}
		});
		
	}
	/**
	 * captcha
	 */
	public static void startCaptchaRefresh(Context context,
			Rpc rpc,
			RpcParams body,
			final ImageView imageView,
			final DownloadResultListener listener) {
		// Downloads a fresh captcha image through startDownloadRpcId rather than startRpcId.
		body = prepareBody(body);
		rpc.startDownloadRpcId("/Captcha/refresh", body, new Rpc.RpcDownloadResultListener() {

			
			@Override
			public void onRpcResult(Rpc.RpcResult result, File file, Header[] headers) {
				// When an ImageView is given, it is updated first: a successful download with a
				// file is decoded from its path and shown, and anything else clears the view.
				// After that, the listener, if any, gets the file and headers.
				if (imageView != null) {
					if ( result.succeed && file != null) {
						Bitmap bitmap = ImageUtil.getLoacalBitmap(file.getAbsolutePath());
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageDrawable(null);
					}
				}
				if ( listener == null ) {
					return;
				}
				listener.onRpcResult(result, file, headers);
			}
		});
		
	}
	
	
	/*******************phonecode***********************/
	
	public interface ChangePhoneRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, User user);
	}
	
	/**
	 * Checks a phone and SMS code pair; only the raw result comes back.
	 */
	public static void startVerifyPhone(Context context,
			Rpc rpc,
			String phone,
			String sms_code,
			RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		
		body.put("phone", phone);
		body.put("sms_code", sms_code);
		
		rpc.startRpcId("/Sms/verifyphone", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				MyProtocol.defaultListenerResult(result, listener);
				
			}
		});
		
	}
	
	/**
	 * Moves the account to a new phone, verified by SMS code; on success the updated user comes
	 * from the user key.
	 */
	public static void startChangePhone(Context context,
			Rpc rpc,
			String phone,
			String sms_code,
			RpcParams body, final ChangePhoneRpcResultListener listener) {
		body = prepareBody(body);
		
		body.put("phone", phone);
		body.put("sms_code", sms_code);
		
		rpc.startRpcId("/Sms/changephone", body, new Rpc.RpcResultListener() { 
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					User user = User.fromJo(result.body.optJSONObject("user"));
					if (listener != null) {
						listener.onRpcResult(result, user);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Sets a new password using the phone and SMS code instead of the old password.
	 */
	public static void startResetPassword(Context context,
			Rpc rpc,
			String phone,
			String sms_code,
			String password, 
			RpcParams body, 
			final DefaultResultListener listener) {
		body = prepareBody(body);
		
		body.put("phone", phone);
		body.put("sms_code", sms_code);
		body.put("password", password);
		
		rpc.startRpcId("/Sms/resetpassword", body, new Rpc.RpcResultListener() { 
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
					MyProtocol.defaultListenerResult(result, listener);
			}
		});
	
	}
	
	/**
	 * Stores the user's city id on the server; only the raw result comes back.
	 */
	public static void startSetCityId(Context context,
			Rpc rpc,
			int city_id,
			RpcParams body, 
			final DefaultResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("city_id", city_id);
		
		rpc.startRpcId("/User/setcityid", body, new Rpc.RpcResultListener() { 
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
					MyProtocol.defaultListenerResult(result, listener);
			}
		});
	}
	
	/**
	 * pay
	 */
	
	public interface GetChargeRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, String charge);
	}
	
	/**
	 * Requests a payment charge for an order and channel. The charge comes back as the text of the
	 * charge key, empty when absent.
	 */
	public static void startGetCharge(Context context,
			Rpc rpc,
			String order_id,
			String channel,
			RpcParams body,
			final GetChargeRpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("order_id", order_id);
		body.put("channel", channel);
		rpc.startRpcId("/Pay/charge", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					String charge = result.body.optString("charge");
					if (listener != null) {
						listener.onRpcResult(result, charge);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	public interface PaySuccessRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Order order);
	}
	
	/**
	 * Reports a completed payment for an order and gets the updated order back from the order key.
	 */
	public static void startSetPaySuccess(Context context,
			Rpc rpc,
			String order_id,
			RpcParams body,
			final PaySuccessRpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("order_id", order_id);
		rpc.startRpcId("/Pay/success", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					Order order = Order.fromJo(result.body.optJSONObject("order"));
					if (listener != null) {
						listener.onRpcResult(result, order);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	public interface StartPayV2RpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Map<String, String> payParams);
	}
	
	/**
	 * Starts a payment for an order and channel; the reply fields go to the listener as a map of
	 * strings.
	 */
	public static void startPayV2(Context context,
			Rpc rpc,
			String order_id,
			String channel,
			RpcParams body,
			final StartPayV2RpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("order_id", order_id);
		body.put("channel", channel);
		rpc.startRpcId("/Payv2/startpay", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					// Copies eight fixed keys from the reply into a new map. A missing key becomes
					// empty text, so the map always holds all eight entries.
					Map<String,String> payParams = new HashMap<String,String>();
					payParams.put("appid", result.body.optString("appid"));
					payParams.put("partnerid", result.body.optString("partnerid"));
					payParams.put("prepayid", result.body.optString("prepayid"));
					payParams.put("noncestr", result.body.optString("noncestr"));
					payParams.put("timestamp", result.body.optString("timestamp"));
					payParams.put("package", result.body.optString("package"));
					payParams.put("sign", result.body.optString("sign"));
					payParams.put("sign_type", result.body.optString("sign_type"));
					if (listener != null) {
						listener.onRpcResult(result, payParams);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	public interface OrderAddRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Order order);
	}
	
	/**
	 * Creates an order from client items with a remark and contact; the created order is read from
	 * the order key.
	 */
	public static void startOrderAdd(Context context,
			Rpc rpc,
			ArrayList<ClientOrderItem> items,
			String remark,
			String contact,
			long address_id,
			RpcParams body,
			final OrderAddRpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("remark", remark);
		body.put("contact", contact);
		
		// The items are serialized with Gson into one JSON string sent under items, e.g. two
		// ClientOrderItem objects become a JSON array of two objects.
		String itemsJSON = new Gson().toJson(items);
		body.put("items", itemsJSON);
		
		// address_id 0 stands for no address and is left out.
		if (address_id != 0) {
			body.put("address_id", address_id);
		}
		
		
		rpc.startRpcId("/Order/add", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					Order order = Order.fromJo(result.body.optJSONObject("order"));
					if (listener != null) {
						listener.onRpcResult(result, order);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	public interface GetOrderPreviewRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Preview order);
	}
	
	/**
	 * Builds the same body as startOrderAdd but posts to the lowercase /order/preview path and
	 * parses the whole reply body as a Preview.
	 */
	public static void startGetOrderPreview(Context context,
			Rpc rpc,
			ArrayList<ClientOrderItem> items,
			String remark,
			String contact,
			long address_id,
			RpcParams body,
			final GetOrderPreviewRpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("remark", remark);
		body.put("contact", contact);
		
		String itemsJSON = new Gson().toJson(items);
		body.put("items", itemsJSON);
		
		if (address_id != 0) {
			body.put("address_id", address_id);
		}
		
		rpc.startRpcId("/order/preview", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
                    Preview preview = Preview.fromJo(result.body);
					if (listener != null) {
						listener.onRpcResult(result, preview);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
		
		
	}
	
	/**
	 * Cancels an order by id; on success the updated order comes from the order key.
	 */
	public static void startCancleOrder(Context context,
			Rpc rpc,
			String orderId,
			RpcParams body,
			final OrderAddRpcResultListener listener) {
		body = prepareBody(body);
		
		body.put("order_id", orderId);
		
		
		rpc.startRpcId("/Order/cancel", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					Order order = Order.fromJo(result.body.optJSONObject("order"));
					if (listener != null) {
						listener.onRpcResult(result, order);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
		
	}
	
	/**
	 * Requests a refund for an order, with the same body and parsing as startCancleOrder.
	 */
	public static void startRefundOrder(Context context,
			Rpc rpc,
			String orderId,
			RpcParams body,
			final OrderAddRpcResultListener listener) {
		body = prepareBody(body);
		
		body.put("order_id", orderId);
		
		
		rpc.startRpcId("/Order/refund", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					Order order = Order.fromJo(result.body.optJSONObject("order"));
					if (listener != null) {
						listener.onRpcResult(result, order);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
		
	}
	
	public interface MineCouponListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Coupon> couponImpls, Rpc.Pager pager);
	}
	
	/**
	 * The user's coupons, paged by pi; rows become Coupon objects.
	 */
	public static void startGetMineCouponList(Context context,
			Rpc rpc,
			int pi,
			RpcParams body,
			final MineCouponListRpcResultListener listener) {
		body = prepareBody(body);
		
		body.put("pi", pi);
		
		rpc.startRpcId("/Coupon/couponlist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					ArrayList<Coupon> couponImpls = rows2CouponList(result.rows);
					if (listener != null) {
						listener.onRpcResult(result, couponImpls, result.pager);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	public interface CouponImplListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<CouponImpl> couponImpls, Rpc.Pager pager);
	}
	
	/**
	 * Coupon template list: sends type, the template id under the plain id key, and pi; rows
	 * become CouponImpl objects.
	 */
	public static void startGetCouponImplList(Context context,
			Rpc rpc,
			String type,
			long tpl_id,
			int pi,
			RpcParams body,
			final CouponImplListRpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("type", type);
		body.put("id", tpl_id);
		body.put("pi", pi);
		
		rpc.startRpcId("/Coupon/tpllist", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					ArrayList<CouponImpl> couponImpls = rows2CouponImplList(result.rows);
					if (listener != null) {
						listener.onRpcResult(result, couponImpls, result.pager);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
	
	public interface CouponImplDetailRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, CouponImpl couponImpl);
	}
	
	/**
	 * One coupon template by id, parsed from the tpl key.
	 */
	public static void startGetCouponImplDetail(Context context,
			Rpc rpc,
			long tpl_id,
			RpcParams body,
			final CouponImplDetailRpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("id", tpl_id);
		
		rpc.startRpcId("/Coupon/tpl", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					CouponImpl couponImpl = CouponImpl.fromJo(result.body.optJSONObject("tpl"));
					if (listener != null) {
						listener.onRpcResult(result, couponImpl);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	
	public interface CouponGetRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Coupon coupon);
	}
	
	/**
	 * Claims a coupon by id; the resulting coupon is read from the coupon key.
	 */
	public static void startGetCoupon(Context context,
			Rpc rpc,
			long coupon_id,
			RpcParams body,
			final CouponGetRpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("id", coupon_id);
		
		rpc.startRpcId("/Coupon/couponget", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					Coupon coupon = Coupon.fromJo(result.body.optJSONObject("coupon"));
					if (listener != null) {
						listener.onRpcResult(result, coupon);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	public interface CouponDelRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Coupon coupon);
	}
	
	/**
	 * Deletes a coupon by id; the reply's coupon key is still parsed and handed on.
	 */
	public static void startDelCoupon(Context context,
			Rpc rpc,
			long coupon_id,
			RpcParams body,
			final CouponDelRpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("id", coupon_id);
		
		rpc.startRpcId("/Coupon/coupondel", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					Coupon coupon = Coupon.fromJo(result.body.optJSONObject("coupon"));
					if (listener != null) {
						listener.onRpcResult(result, coupon);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}

	
	/**
	 * Fetches one coupon's detail by id from the coupon key.
	 */
	public static void startGetCouponDetail(Context context,
			Rpc rpc,
			long coupon_id,
			RpcParams body,
			final CouponGetRpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("id", coupon_id);
		
		rpc.startRpcId("/Coupon/coupon", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					Coupon coupon = Coupon.fromJo(result.body.optJSONObject("coupon"));
					if (listener != null) {
						listener.onRpcResult(result, coupon);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}
	
	/**
	 * Uses a coupon by id.
	 */
	public static void startUseCoupon(Context context,
			Rpc rpc,
			long coupon_id,
			RpcParams body,
			final CouponGetRpcResultListener listener) {
		
		body = prepareBody(body);
		
		body.put("id", coupon_id);
		
		rpc.startRpcId("/Coupon/couponuse", body, new Rpc.RpcResultListener() {
			
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					// UnreadChangedEvent is posted on success before the coupon is parsed and
					// before the listener runs; a failure posts nothing.
					EventBus.getDefault().post(new Event.UnreadChangedEvent());
					Coupon coupon = Coupon.fromJo(result.body.optJSONObject("coupon"));
					if (listener != null) {
						listener.onRpcResult(result, coupon);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
		
	}

	public interface GetFreeListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<CouponImpl> couponImpls, Rpc.Pager pager);
	}

	/**
	 * Free coupon list, paged by pi, with the same date and sort rules as startGetHuodongList.
	 */
	public static void startGetFreeList(Context context, Rpc rpc, String date, int pi, int needCoin,
	                                    String sort, double lat, double lng, RpcParams body, final GetFreeListRpcResultListener listener) {

		body = prepareBody(body);
		body.put("pi", pi);
		// A date that is null, empty or only whitespace is left out.
		if ( date != null && ! date.trim().equals("")) {
			body.put("date", date);
		}
		// needCoin goes out as text by concatenation, e.g. 1 becomes 1 as a string.
		body.put("needcoin", "" + needCoin);
		body.put("sort", sort);
		// Coordinates are sent only when sort is the string 1.
		if ("1".equals(sort)) {
			body.put("lat", lat);
			body.put("lng", lng);
		}

		rpc.startRpcId("/Coupon/freelist", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {
					ArrayList<CouponImpl> couponImpls = rows2CouponImplList(result.rows);
					if (listener != null) {
						listener.onRpcResult(result, couponImpls, result.pager);
					}
				} else {
					if (listener != null) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	/**
	 * Public parser turning zhuanti rows into Worthlook objects, or an empty list for a null
	 * array.
	 */
	static public ArrayList<Worthlook> rows2zhuantis(JSONArray rows) {
		if ( rows == null ) {
			return new ArrayList<Worthlook>();
		}

		ArrayList<Worthlook> ary = new ArrayList<Worthlook>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Worthlook.fromJo(rows.optJSONObject(i)));
		}

		return ary;
	}

	static public interface GetZhuantiListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Worthlook> zhuantis, Rpc.Pager pager);
	}

	/**
	 * The zhuanti list, paged by pi; rows become Worthlook objects.
	 */
	public static void startGetZhuantiList(Context context, Rpc rpc, int pi, RpcParams body, final GetZhuantiListRpcResultListener listener) {
		body = prepareBody(body);
		body.put("pi", pi);

		rpc.startRpcId("/zhuanti/zhuantilist", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						listener.onRpcResult(result, rows2zhuantis(result.rows), result.pager);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	/**
	 * Reads only count, like startGetCoinCount, but from the coincount path instead of coininfo.
	 */
	public static void startGetCoinCountPlayHome(Context context,
											   Rpc rpc,
											   RpcParams body,
											   final GetCoinCountRpcResultListener listener)
	{
		body = prepareBody(body);

		rpc.startRpcId("/Coin/coincount", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (result.isSucceed()) {

					int count = result.body.optInt("count");

					if (listener != null) {
						listener.onRpcResult(result, count);
					}

				} else {

					if (listener != null) {
						listener.onRpcResult(result, 0);
					}
				}
			}
		});
	}

	protected static ArrayList<Address> rows2addresses(JSONArray rows) {
		// One Address per row, or an empty list for a null array.
		if ( rows == null ) {
			return new ArrayList<Address>();
		}

		ArrayList<Address> ary = new ArrayList<Address>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Address.fromJo(rows.optJSONObject(i)));
		}

		return ary;
	}

	static public interface GetAddressListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Address> addresses, Rpc.Pager pager);
	}

	/**
	 * The user's addresses, paged by pi.
	 */
	public static void startGetAddressList(Context context, Rpc rpc, int pi, RpcParams body, final GetAddressListRpcResultListener listener) {
		body = prepareBody(body);
		body.put("pi", pi);

		rpc.startRpcId("/address/addresslist", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						listener.onRpcResult(result, rows2addresses(result.rows), result.pager);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	/**
	 * Deletes an address by id; only the raw result comes back.
	 */
	public static void startDelAddress(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/address/del", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}

	public interface AddAddressListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Address address);
	}

	/**
	 * Adds a delivery address; is_default is an int flag sent as given, and the other fields go
	 * out as passed.
	 */
	public static void startAddAddress(Context context, Rpc rpc, String truename, String phone,
	                                   int city_id, String address, String postcode, int is_default,
	                                   RpcParams body, final AddAddressListRpcResultListener listener) {
		body = prepareBody(body);
		body.put("truename", truename);
		body.put("phone", phone);
		body.put("city_id", city_id);
		body.put("address", address);
		body.put("postcode", postcode);
		body.put("is_default", is_default);

		rpc.startRpcId("/address/add", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					// Named address1 because the String parameter address is still in scope.
					Address address1 = Address.fromJo(result.body.optJSONObject("address"));
					if ( listener != null ) {
						listener.onRpcResult(result, address1);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}

	/**
	 * Public parser for goods rows, shared by the goods list, the collected goods list and the
	 * recommended goods in the detail reply.
	 */
	public static ArrayList<Goods> rows2goodses(JSONArray rows) {
		if (rows == null) {
			return new ArrayList<Goods>();
		}
		
		ArrayList<Goods> ary = new ArrayList<Goods>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Goods.fromJo(rows.optJSONObject(i)));
		}
		
		return ary;
	}

	public interface GetGoodsListRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Goods> goodses, Rpc.Pager pager);
	}

	public static void startGetGoodsList(Context context, Rpc rpc, int category_id, String category_name,
	                                     String tab, int pi, RpcParams body, final GetGoodsListRpcResultListener listener) {
		// Short form with brand_id 0.
		MyProtocol.startGetGoodsList(context, rpc, category_id, category_name, 0, tab, pi, body, listener);
	}

	public static void startGetGoodsList(Context context, Rpc rpc, int category_id, String category_name,
	                                     int brand_id, String tab, int pi, RpcParams body,
	                                     final GetGoodsListRpcResultListener listener) {
		// brand_id is sent even when it is 0, so the short form's 0 reaches the server as a value
		// rather than being left out.
		body = prepareBody(body);
		body.put("pi", pi);
		// tab goes out under "tag", category_id under "cate_id" and brand_id under "brand_id".
		body.put("tag", tab);
		body.put("cate_id", category_id);
		body.put("brand_id", brand_id);

		rpc.startRpcId("/Goods/goodslist", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						listener.onRpcResult(result, rows2goodses(result.rows), result.pager);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	public interface GetGoodsRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, Goods goods, Album album, ArrayList<Goods> recommend);
	}

	/**
	 * Fetches one goods item, its album and a list of recommended goods. The recommended list
	 * comes from the recommend array of the body and is empty when that array is absent.
	 */
	public static void startGetGoodsDetail(Context context, Rpc rpc, long goods_id, RpcParams body,
	                                       final GetGoodsRpcResultListener listener) {
		body = prepareBody(body);
		body.put("id", goods_id);

		rpc.startRpcId("/Goods/goods", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					Goods goods = Goods.fromJo(result.body.optJSONObject("goods"));
					Album album = Album.fromJo(result.body.optJSONObject("album"));
					ArrayList<Goods> recommend = rows2goodses(result.body.optJSONArray("recommend"));
					if ( listener != null ) {
						listener.onRpcResult(result, goods, album, recommend);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, null, null, null);
					}
				}
			}
		});
	}

	/**
	 * Posts a goods id and a type string to the jump path; only the raw result comes back.
	 */
	public static void startGoodsFeedback(Context context, Rpc rpc, long goods_id, String type, RpcParams body,
	                                   final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", goods_id);
		body.put("type", type);

		rpc.startRpcId("/Goods/jump", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}

	public interface GoodsSetLikeListener {
		public void onRpcResult(Rpc.RpcResult result, int count_like, int count_unlike);
	}

	/**
	 * Sets a like value on any target type. The reply's count_like and count_unlike come back,
	 * each 0 when missing or on failure.
	 */
	public static void startGoodsSetLike(Context context, Rpc rpc, String target_type, long target_id, int value, RpcParams body,
	                                      final GoodsSetLikeListener listener) {
		body = prepareBody(body);
		body.put("target_type", target_type);
		body.put("target_id", target_id);
		body.put("value", value);

		rpc.startRpcId("/like/like", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					if ( listener != null ) {
						listener.onRpcResult(result, result.body.optInt("count_like"), result.body.optInt("count_unlike"));
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, 0, 0);
					}
				}
			}
		});
	}

	public interface GoodsRecommendListener {
		public void onRpcResult(Rpc.RpcResult result, int coin);
	}

	/**
	 * Sends a link to /Goods/recomm and reads a coin count from the reply. startGetGoodsRecomm
	 * calls the same path but reads category and tag arrays instead.
	 */
	public static void startGoodsRecommend(Context context, Rpc rpc, String link, RpcParams body,
	                                       final GoodsRecommendListener listener) {
		body = prepareBody(body);
		body.put("link", link);

		rpc.startRpcId("/Goods/recomm", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if ( result.isSucceed() ) {
					int coin = result.body.optInt("coin");
					if ( listener != null ) {
						listener.onRpcResult(result, coin);
					}
				} else {
					if ( listener != null ) {
						listener.onRpcResult(result, 0);
					}
				}
			}
		});
	}

	/**
	 * Marks a goods item as collected; no reply data is parsed.
	 */
	public static void startSetGoodsCollect(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/goods/collect", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					listener.onRpcResult(result);
				}
			}
		});
	}

	/**
	 * Removes the collected mark from a goods item; no reply data is parsed.
	 */
	public static void startSetGoodsUncollect(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/goods/uncollect", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					listener.onRpcResult(result);
				}
			}
		});
	}

	/**
	 * Dispatches on flag: true calls the collect path and false the uncollect path, passing every
	 * other argument unchanged.
	 */
	public static void startSetGoodsCollect(Context context, Rpc rpc, long id, boolean flag, RpcParams body, final DefaultResultListener listener) {
		if (flag) {
			MyProtocol.startSetGoodsCollect(context, rpc, id, body, listener);
		} else {
			MyProtocol.startSetGoodsUncollect(context, rpc, id, body, listener);
		}
	}

	/**
	 * Collects an activity by id; no reply data is parsed.
	 */
	public static void startSetHuodongCollect(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/huodong/collect", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					listener.onRpcResult(result);
				}
			}
		});
	}

	public static void startSetHuodongUncollect(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/huodong/uncollect", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					listener.onRpcResult(result);
				}
			}
		});
	}

	/**
	 * true collects and false uncollects the activity, with all other arguments passed through.
	 */
	public static void startSetHuodongCollect(Context context, Rpc rpc, long id, boolean flag, RpcParams body, final DefaultResultListener listener) {
		if (flag) {
			MyProtocol.startSetHuodongCollect(context, rpc, id, body, listener);
		} else {
			MyProtocol.startSetHuodongUncollect(context, rpc, id, body, listener);
		}
	}

	/**
	 * Collects a service by id; no reply data is parsed.
	 */
	public static void startSetFuwuCollect(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/fuwu/collect", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					listener.onRpcResult(result);
				}
			}
		});
	}

	public static void startSetFuwuUncollect(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/fuwu/uncollect", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					listener.onRpcResult(result);
				}
			}
		});
	}

	/**
	 * true collects and false uncollects the service.
	 */
	public static void startSetFuwuCollect(Context context, Rpc rpc, long id, boolean flag, RpcParams body, final DefaultResultListener listener) {
		if (flag) {
			MyProtocol.startSetFuwuCollect(context, rpc, id, body, listener);
		} else {
			MyProtocol.startSetFuwuUncollect(context, rpc, id, body, listener);
		}
	}

	/**
	 * Collects a yanchu item by id; no reply data is parsed.
	 */
	public static void startSetYanchuCollect(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/yanchu/collect", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					listener.onRpcResult(result);
				}
			}
		});
	}

	public static void startSetYanchuUncollect(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/yanchu/uncollect", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					listener.onRpcResult(result);
				}
			}
		});
	}

	/**
	 * true collects and false uncollects the yanchu item.
	 */
	public static void startSetYanchuCollect(Context context, Rpc rpc, long id, boolean flag, RpcParams body, final DefaultResultListener listener) {
		if (flag) {
			MyProtocol.startSetYanchuCollect(context, rpc, id, body, listener);
		} else {
			MyProtocol.startSetYanchuUncollect(context, rpc, id, body, listener);
		}
	}


	/**
	 * Collects a zhuanti item by id; no reply data is parsed.
	 */
	public static void startSetZhuantiCollect(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/zhuanti/collect", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					listener.onRpcResult(result);
				}
			}
		});
	}

	public static void startSetZhuantiUncollect(Context context, Rpc rpc, long id, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/zhuanti/uncollect", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					listener.onRpcResult(result);
				}
			}
		});
	}

	/**
	 * true collects and false uncollects the zhuanti item.
	 */
	public static void startSetZhuantiCollect(Context context, Rpc rpc, long id, boolean flag, RpcParams body, final DefaultResultListener listener) {
		if (flag) {
			MyProtocol.startSetZhuantiCollect(context, rpc, id, body, listener);
		} else {
			MyProtocol.startSetZhuantiUncollect(context, rpc, id, body, listener);
		}
	}

	/**
	 * Collected goods, paged. The listener check wraps the whole branch here, so no rows are
	 * parsed when no listener is given.
	 */
	public static void startGetGoodsCollected(Context context, Rpc rpc, int page, RpcParams body, final GetGoodsListRpcResultListener listener) {
		body = prepareBody(body);
		body.put("pi", page);

		rpc.startRpcId("/goods/collected", body, new Rpc.RpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					if (result.isSucceed()) {
						listener.onRpcResult(result, rows2goodses(result.rows), result.pager);
					} else {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	/**
	 * Collected activities, paged and parsed the same way as the activity list.
	 */
	public static void startGetHuodongCollected(Context context, Rpc rpc, int page, RpcParams body, final GetHuodongListRpcResultListener listener) {
		body = prepareBody(body);
		body.put("pi", page);

		rpc.startRpcId("/huodong/collected", body, new Rpc.RpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					if (result.isSucceed()) {
						listener.onRpcResult(result, rows2huodongs(result.rows), result.pager);
					} else {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	/**
	 * Collected services, paged; rows become Fuwu objects.
	 */
	public static void startGetFuwuCollected(Context context, Rpc rpc, int page, RpcParams body, final GetFuwuListRpcResultListener listener) {
		body = prepareBody(body);
		body.put("pi", page);

		rpc.startRpcId("/fuwu/collected", body, new Rpc.RpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					if (result.isSucceed()) {
						listener.onRpcResult(result, rows2fuwus(result.rows), result.pager);
					} else {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	/**
	 * Collected yanchu items, paged; rows become Yanchu objects.
	 */
	public static void startGetYanchuCollected(Context context, Rpc rpc, int page, RpcParams body, final GetYanchuListRpcResultListener listener) {
		body = prepareBody(body);
		body.put("pi", page);

		rpc.startRpcId("/yanchu/collected", body, new Rpc.RpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					if (result.isSucceed()) {
						listener.onRpcResult(result, rows2yanchus(result.rows), result.pager);
					} else {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	/**
	 * Collected zhuanti items, paged; rows become Worthlook objects.
	 */
	public static void startGetZhuantiCollected(Context context, Rpc rpc, int page, RpcParams body, final GetZhuantiListRpcResultListener listener) {
		body = prepareBody(body);
		body.put("pi", page);

		rpc.startRpcId("/zhuanti/collected", body, new Rpc.RpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					if (result.isSucceed()) {
						listener.onRpcResult(result, rows2zhuantis(result.rows), result.pager);
					} else {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	public interface GetHeaderBannerRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, HeaderBanners headerBanners);
	}

	/**
	 * Home banners: the whole reply body is handed to HeaderBanners.fromJo.
	 */
	public static void startGetIndexHeaderBanners(Context context, Rpc rpc, RpcParams body, final GetHeaderBannerRpcResultListener listener) {
		body = prepareBody(body);
		rpc.startRpcId("/Home/banner", body, new Rpc.RpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					if (result.isSucceed()) {
						HeaderBanners headerBanners = HeaderBanners.fromJo(result.body);
						listener.onRpcResult(result, headerBanners);
					} else {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}

	protected static ArrayList<Feed> rows2feed(JSONArray rows) {
		// One Feed per row, or an empty list for a null array.
		if ( rows == null ) {
			return new ArrayList<Feed>();
		}

		ArrayList<Feed> ary = new ArrayList<Feed>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Feed.fromJo(rows.optJSONObject(i)));
		}

		return ary;
	}

	public interface GetIndexFeedRpcResultListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Feed> feeds, Rpc.Pager pager);
	}

	/**
	 * The home feed, paged by pi; rows are parsed only when a listener exists.
	 */
	public static void startGetIndexFeedList(Context context, Rpc rpc, int pi, RpcParams body, final GetIndexFeedRpcResultListener listener) {
		body = prepareBody(body);
		body.put("pi", pi);

		rpc.startRpcId("/feed/feedlist", body, new Rpc.RpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					if (result.isSucceed()) {
						ArrayList<Feed> feeds = rows2feed(result.rows);
						listener.onRpcResult(result, feeds, result.pager);
					} else {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}

	public interface GetZhuantiRpcListener {
		public void onRpcResult(Rpc.RpcResult result, Worthlook zhuanti);
	}

	/**
	 * One zhuanti item by id, parsed from the zhuanti key into a Worthlook.
	 */
	public static void startGetZhuantiDetail(Context context, Rpc rpc, long id, RpcParams body, final GetZhuantiRpcListener listener) {
		body = prepareBody(body);
		body.put("id", id);

		rpc.startRpcId("/zhuanti/zhuanti", body, new Rpc.RpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					if (result.isSucceed()) {
						listener.onRpcResult(result, Worthlook.fromJo(result.body.optJSONObject("zhuanti")));
					} else {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}

	/**
	 * Stores the user's city id and coordinates; all three are sent as given.
	 */
	public static void startSetLoc(Context context, Rpc rpc, int city_id, double lat, double lng, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("city_id", city_id);
		body.put("lat", lat);
		body.put("lng", lng);

		rpc.startRpcId("/User/setloc", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}

	/**
	 * Stores the filter settings of city, gender and month age; only the raw result comes back.
	 */
	public static void startSetFilter(Context context, Rpc rpc, int city_id, String gender, int month_age, RpcParams body, final DefaultResultListener listener) {
		body = prepareBody(body);
		body.put("city_id", city_id);
		body.put("gender", gender);
		body.put("month_age", month_age);

		rpc.startRpcId("/user/setfilter", body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				defaultListenerResult(result, listener);
			}
		});
	}

	public interface GetFilterRpcListener {
		void onRpcResult(Rpc.RpcResult result, Filter filter);
	}

	/**
	 * Reads the stored filter from the filter key, building the stamped body inline in the call.
	 */
	public static void startGetFilter(Context context, Rpc rpc, RpcParams body, final GetFilterRpcListener listener) {
		rpc.startRpcId("/user/getfilter", prepareBody(body), new Rpc.RpcResultListener() {
			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					if (result.isSucceed()) {
						Filter filter = Filter.fromJo(result.body.optJSONObject("filter"));
						listener.onRpcResult(result, filter);
					} else {
						listener.onRpcResult(result, null);
					}
				}
			}
		});
	}

	/**
	 * Public parser for category rows used by the recommendation calls; a null array gives an
	 * empty list.
	 */
	public static ArrayList<Category> rows2category(JSONArray rows) {

		if (rows == null ) {
			return new ArrayList<Category>();
		}

		ArrayList<Category> ary = new ArrayList<Category>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Category.fromJo(rows.optJSONObject(i)));
		}

		return ary;
	}

	/**
	 * Public parser for tag rows, the other half of each recommendation reply.
	 */
	public static ArrayList<Tag> rows2tag(JSONArray rows) {

		if (rows == null ) {
			return new ArrayList<Tag>();
		}

		ArrayList<Tag> ary = new ArrayList<Tag>();
		for (int i = 0; i < rows.length(); i++) {
			ary.add(Tag.fromJo(rows.optJSONObject(i)));
		}

		return ary;
	}

	public interface GetRecommRpcListener {
		public void onRpcResult(Rpc.RpcResult result, ArrayList<Category> categories, ArrayList<Tag> tags);
	}

	/**
	 * Each recommendation entry point only chooses the path it passes to startGetRecomm.
	 */
	public static void startGetGoodsRecomm(Context context, Rpc rpc, RpcParams body, GetRecommRpcListener listener) {
		startGetRecomm(context, rpc, "/Goods/recomm", body, listener);
	}

	public static void startGetHuodongRecomm(Context context, Rpc rpc, RpcParams body, GetRecommRpcListener listener) {
		startGetRecomm(context, rpc, "/Huodong/recomm", body, listener);
	}

	public static void startGetZhuantiRecomm(Context context, Rpc rpc, RpcParams body, GetRecommRpcListener listener) {
		startGetRecomm(context, rpc, "/Zhuanti/recomm", body, listener);
	}

	public static void startGetFuwuRecomm(Context context, Rpc rpc, RpcParams body, GetRecommRpcListener listener) {
		startGetRecomm(context, rpc, "/Fuwu/recomm", body, listener);
	}

	/**
	 * Shared fetch for recommendations. On success, the category and tag lists come from arrays of
	 * those names in the reply body, each empty when absent; on failure both are null.
	 */
	private static void startGetRecomm(Context context, Rpc rpc, String path, RpcParams body, final GetRecommRpcListener listener) {

		body = prepareBody(body);

		rpc.startRpcId(path, body, new Rpc.RpcResultListener() {

			@Override
			public void onRpcResult(Rpc.RpcResult result) {
				if (listener != null) {
					if ( result.isSucceed() ) {
						listener.onRpcResult(result, rows2category(result.body.optJSONArray("category")), rows2tag(result.body.optJSONArray("tag")));
					} else {
						listener.onRpcResult(result, null, null);
					}
				}
			}
		});
	}
}
