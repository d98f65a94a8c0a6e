/*
 * Holds app-wide state and runs startup. onCreate calls _on_create, which loads config and server
 * constants, opens the region database and restores the saved Account. It then sets up the image
 * loader, map SDK and push, and sends a one-time activation. The account, lazily built
 * RegisterData and AddFuwuData drafts, cached display metrics, last location and coupon flag all
 * live here, so any screen can reach them through app(context) or context(). goToActivity maps a
 * string key plus an id to a screen. startLoc takes a throttled location fix, sends it to the
 * server once per account and posts it on EventBus.
 */
package com.vellavo.tw.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.AddFuwuData;
import com.vellavo.tw.model.FuwuDetailBean;
import com.vellavo.tw.model.Goods;
import com.vellavo.tw.model.HuodongDetailBean;
import com.vellavo.tw.model.Kid;
import com.vellavo.tw.model.RegisterData;
import com.vellavo.tw.model.User;
import com.vellavo.tw.model.Worthlook;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.protocol.ServerConst;
import com.vellavo.tw.ui.comment.CommentListActivity;
import com.vellavo.tw.ui.common.WebViewActivity;
import com.vellavo.tw.ui.dingdan.MineDingdanDetail;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.ui.huodong.HuodongDetailActivity;
import com.vellavo.tw.ui.main.MainActivity;
import com.vellavo.tw.ui.mine_new.MineFriend;
import com.vellavo.tw.ui.mine_new.MineFriendApply;
import com.vellavo.tw.ui.user.KidActivity;
import com.vellavo.tw.ui.user.RankingActivity;
import com.vellavo.tw.ui.worthbuy.GoodsDetailActivity;
import com.vellavo.tw.ui.worthlook.WorthlookDetailActivity;
import com.vellavo.tw.ui.yanchu.YanchuDetailActivity;
import com.vellavo.tw.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.NetworkReachability;
import renneren.com.o2o.base.O2oApplicationBase;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.model.Album;
import renneren.com.o2o.city.BkRegionDb;
import renneren.com.o2o.util.SpUtil;

public class MyApplication extends O2oApplicationBase {

	/**
	 * Callback for the startLoc overload that takes it; it fires after the set-location request
	 * returns.
	 */
	public interface LocListener {
		void onRpcResult();
	}

	/**
	 * Server constants shared app-wide; loaded in _on_create and used by startLoc to map a city
	 * name to a region.
	 */
	public ServerConst serverConst = ServerConst.getInstance();

	public enum From {
		zhuanti,
		fuwu,
		huodong,
		yanchu,
		main_feed,
		main_banner,
		message,
		push,
		other,
		worthlook,
		main_web
	}

	/**
	 * Signed-in account, where null means not registered; restored from storage at startup and
	 * replaced through setAccount.
	 */
	protected Account account;
	
	/**
	 * Most recent location fix from startLoc; null until the first fix arrives.
	 */
	public static BDLocation location;
	/**
	 * Time in ms of the last location request or fix; startLoc ignores any call made within 2000
	 * ms of it.
	 */
	private static long lastLocTime;
	/**
	 * True once the server has answered a set-location request; cleared when the account changes
	 * so the next fix is sent again.
	 */
	private static boolean issetLoc;

	/**
	 * Display metrics cached on first use and shared by getWindowWidth and getWindowHeight.
	 */
	private static DisplayMetrics metric = null;

	/**
	 * Width in pixels. The first call of either size method must pass an Activity, because the
	 * context is cast to one to read the display. Later calls return the cached value and ignore
	 * the context, so it is not re-read after a rotation.
	 */
	public static int getWindowWidth(final Context context) {
		if (metric == null) {
			metric = new DisplayMetrics();
			final android.app.Activity _c = (android.app.Activity) context;
			_c.getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
		}
		return metric.widthPixels;
	}

	/**
	 * Height in pixels, with the same caching and Activity precondition as getWindowWidth.
	 */
	public static int getWindowHeight(final Context context) {
		if (metric == null) {
			metric = new DisplayMetrics();
			final android.app.Activity _c = (android.app.Activity) context;
			_c.getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
		}
		return metric.heightPixels;
	}
	
	private RegisterData mRegisterData;

	/**
	 * Registration draft created on the first call and returned to every later caller until
	 * clearRegisterData drops it; after that a fresh empty one is made.
	 */
	public RegisterData GetRegisterData() { //单例
		if (mRegisterData == null) {
			mRegisterData = new RegisterData();
		}
		return this.mRegisterData;
	}

	public void clearRegisterData() {
		this.mRegisterData = null;
	}


	// 添加服务数据的对象
	private AddFuwuData mAddFuwuData;

	/**
	 * Draft for adding a service, with the same lazy create-and-clear lifecycle as
	 * GetRegisterData.
	 */
	public AddFuwuData GetAddFuwuData() { // 单例
		if (mAddFuwuData == null) {
			mAddFuwuData = new AddFuwuData();
		}
		return this.mAddFuwuData;
	}

	public void clearAddFuwuData() {
		this.mAddFuwuData = null;
	}

	/**
	 * Registered means an Account object is held, whatever its contents.
	 */
	public boolean isRegistered() {
		return this.getAccount() != null;
	}

	public Account getAccount() {
		return this.account;
	}

	public User getAccountUser() {
		if (account != null) {
			return account.user;
		} else {
			return null;
		}
	}

	/**
	 * First kid of the account's user, or null when there is no account, no user, no kid list, or
	 * the list is empty.
	 */
	public Kid getAccountKid() {
		if (account != null) {
			if (account.user != null) {
				if (account.user.kids != null) {
					if (account.user.kids.size() > 0) {
						return account.user.kids.get(0);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Casts the application context, which works only because this class is the app's Application.
	 */
	public static MyApplication app(Context context) {
		return (MyApplication) context.getApplicationContext();
	}

	/**
	 * Set in _on_create, so context() returns null before the application has been created.
	 */
	private static MyApplication context;

	public static MyApplication context() {
		return context;
	}

	/**
	 * Persists the current account, or wipes the stored account data when none is held.
	 */
	public void saveAccount() {
		if (this.account != null) {
			this.account.save(getApplicationContext());
		} else {
			Account.resetAll(getApplicationContext());
		}
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_on_create();
	}

	/**
	 * Order matters here. The static context is set before GetServerConst, which passes that
	 * field. serverConst and the region database are ready before any startLoc or getCityName call
	 * can use them. The account is restored before the image loader, map SDK and push start.
	 */
	public void _on_create() {
		Config.load(this);
		MyProtocol.initStatic(this);

		initUMeng();
		context = (MyApplication) getApplicationContext();

		serverConst.load(this);

		BkRegionDb.createSingleton(this, this.privateRootDir + "/dr.sqlite");

		this.account = Account.loadInstance(this, Account.class);

		initImageLoader(getApplicationContext());
		
		GetServerConst();

		SDKInitializer.initialize(getApplicationContext());

		initPush();
		sendJihuo();
	}

	private void GetServerConst() {
		// Fetches server constants asynchronously with no listener, so the reply is handled inside
		// MyProtocol.
		MyProtocol.startGetServerConst(context, rpc, null, null);
	}

	void initUMeng() {
	}

	private void updateStatus() {
	}

	/**
	 * Constructing the helper is the whole push setup; the instance is not kept.
	 */
	void initPush() {
		new UmengPushAssist(this);
	}

	/**
	 * Dispatches on fun, and each case starts one screen with FLAG_ACTIVITY_NEW_TASK because
	 * context may be the application context rather than an Activity. A null c falls back to the
	 * app context, and a null rpc gets a new Rpc. Most cases parse id with Long.parseLong, which
	 * throws NumberFormatException on a null or non-numeric id; only "test" catches it. A null fun
	 * throws NullPointerException at the switch, and any unknown key opens MainActivity.
	 */
	public static void goToActivity(Rpc rpc, final Context c, String fun,
			final String id, final String url, From from) {
		final Context context;
		if (c == null) {
			context = context().getApplicationContext();
		} else {
			context = c;
		}
		if (rpc == null) {
			rpc = new Rpc(context);
		}
		Map<String, String> submap = new HashMap<String, String>();

		switch (fun) {
		case "url":
			// A null or empty url does nothing.
			if (url != null && url.length() > 0) {
				WebViewActivity.showUrl(context, url, "童玩儿");
			}
			break;
		case "huodong":
			if (submap.size() > 0) {
				from = From.zhuanti;
			}
			final long huodong_id = Long.parseLong(id);
			Intent huodong_intent = new Intent(context,
					HuodongDetailActivity.class);
			huodong_intent.putExtra("huodong_id", huodong_id);
			huodong_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(huodong_intent);
			break;
		case "yanchu":
			from = From.zhuanti;
			final long yanchu_id = Long.parseLong(id);
			Intent yanchu_intent = new Intent(context,
					YanchuDetailActivity.class);
			yanchu_intent.putExtra("yanchu_id", yanchu_id);
			yanchu_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(yanchu_intent);
			break;
		// Both keys fetch the detail first and open the screen only from the callback, passing the
		// fetched object; on failure a short toast is shown instead.
		case "zhuanti_comment":
		case "zhuanti":
			MyProtocol.startGetZhuantiDetail(context, rpc, Long.parseLong(id),
					null, new MyProtocol.GetZhuantiRpcListener() {

						@Override
						public void onRpcResult(Rpc.RpcResult result,
								Worthlook worthlook) {
							if (result.isSucceed()) {
								Intent worthlook_intent = new Intent(context,
										WorthlookDetailActivity.class);
								worthlook_intent.putExtra("worthlook",
										worthlook);
								worthlook_intent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(worthlook_intent);
							} else {
								Toast.makeText(context, "发生错误",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			break;
		case "fuwu":
			from = From.zhuanti;
			final long fuwu_id = Long.parseLong(id);
			Intent fuwu_intent = new Intent(context, FuwuDetailActivity.class);
			fuwu_intent.putExtra("fuwu_id", fuwu_id);
			fuwu_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(fuwu_intent);
			break;
		case "goods":
			long goods_id = Long.parseLong(id);
			Intent intent_goods = new Intent(context,
					GoodsDetailActivity.class);
			intent_goods.putExtra("goods_id", goods_id);
			intent_goods.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent_goods);
			break;
		case "kid":
			// The screen opens on every result, success or not, and always at index 0.
			final MyProtocol.GetKidRpcResultListener get_kid_result_listener = new MyProtocol.GetKidRpcResultListener() {

				@Override
				public void onRpcResult(Rpc.RpcResult result, Kid kid) {
					Intent kid_intent = new Intent(context, KidActivity.class);
					kid_intent.putExtra("kid", kid);
					kid_intent.putExtra("index", 0);
					kid_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(kid_intent);

				}
			};
			MyProtocol.startGetKid(context, rpc, Long.parseLong(id), null,
					get_kid_result_listener);
			break;
		case "kidranking":
			Intent ranking_intent = new Intent(context, RankingActivity.class);
			// The id stays a string here, unlike the parsed ids above, and the ranking is scoped
			// to friends.
			ranking_intent.putExtra("id", id);
			ranking_intent.putExtra("scope", "friend");
			ranking_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(ranking_intent);
			break;
		case "order":
			Intent order_intent = new Intent(context, MineDingdanDetail.class);
			// The order id is passed as a string, not parsed.
			order_intent.putExtra("order_id", id);
			order_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(order_intent);
			break;
		case "addfriend":
			Intent addfriend_intent = new Intent(context,
					MineFriendApply.class);
			addfriend_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(addfriend_intent);
			break;
		case "addfriendsucceed":
			Intent addfriendsucceed_intent = new Intent(context,
					MineFriend.class);
			addfriendsucceed_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(addfriendsucceed_intent);

			break;
		// Fetches the service, then opens its comment list keyed by type "fuwu" and the fetched
		// id; a failed fetch opens nothing.
		case "fuwu_comment":

			MyProtocol.startGetFuwu(context, rpc, Long.parseLong(id),
					null, new MyProtocol.GetFuwuRpcResultListener() {

						@Override
						public void onRpcResult(Rpc.RpcResult result,
								FuwuDetailBean fuwuDetailBean) {
							if (!result.isSucceed()) { return; }
							Intent mIntent = new Intent(context,
									CommentListActivity.class);
							mIntent.putExtra("target_type", "fuwu");
							mIntent.putExtra("target_id", fuwuDetailBean.fuwu.id);
							mIntent.putExtra("obj", fuwuDetailBean.fuwu);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(mIntent);
						}
					});
			break;
		// Works like fuwu_comment, but for an activity record keyed by type "huodong".
		case "huodong_comment":
			MyProtocol.startGetHuodong(context, rpc, Long.parseLong(id),
					null, new MyProtocol.GetHuodongRpcResultListener() {

						@Override
						public void onRpcResult(Rpc.RpcResult result, HuodongDetailBean huodong) {
							if (!result.isSucceed()) { return; }
							Intent mIntent = new Intent(context,
									CommentListActivity.class);
							mIntent.putExtra("target_type", "huodong");
							mIntent.putExtra("target_id", huodong.huodong.id);
							mIntent.putExtra("obj", huodong.huodong);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(mIntent);

						}
					});
			break;
		// Opens the comment list with only the goods object, with no target type or id, and only
		// when the fetch succeeds.
		case "goods_comment":
			MyProtocol.startGetGoodsDetail(context, rpc,
					Long.parseLong(id), null,
					new MyProtocol.GetGoodsRpcResultListener() {

						@Override
						public void onRpcResult(Rpc.RpcResult result, Goods goods, Album album, ArrayList<Goods> goods_items) {
							if (result.isSucceed()) {
								Intent mIntent = new Intent(context,
										CommentListActivity.class);
								mIntent.putExtra("goods", goods);
								mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(mIntent);
							}
						}
					});
			break;
		// A bad id falls back to 61 with a toast, so this key never throws on parsing.
		case "test":
			Intent intent = new Intent(context, HuodongDetailActivity.class);
			try {
				intent.putExtra("huodong_id",
						Long.parseLong(id));
			} catch (Exception e) {
				intent.putExtra("huodong_id", (long) 61);
				Toast.makeText(context, "error_id", Toast.LENGTH_SHORT).show();
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		// Opens the current user's own comments; id is not read.
		case "mycomments":
			Intent mIntent = new Intent(context,
					CommentListActivity.class);
			mIntent.putExtra("target_type", "mine");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			break;
		default:
			Intent main_intent = new Intent(context, MainActivity.class);
			main_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main_intent);
			break;
		}

	}

	/**
	 * Threads run below normal priority (NORM_PRIORITY - 2 = 3), so decoding yields to UI work.
	 * LIFO serves the newest request first, such as images just scrolled into view. The disk cache
	 * is capped at 1024*1024*100 = 104,857,600 bytes, with MD5-hashed file names, and memory keeps
	 * one size per image.
	 */
	public void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new
				ImageLoaderConfiguration.Builder(
						context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(1024 * 1024 * 100)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * EventBus main-thread handler: a new account has not sent its location yet, so the next
	 * startLoc fix is sent again.
	 */
	public void onEventMainThread(Event.AccountChangedEvent e) {
		issetLoc = false;
	}

	/**
	 * Turns the base class's reachability callback into a NetworkChangedEvent on the default
	 * EventBus.
	 */
	@Override
	public void onNetworkReachabilityEvent(NetworkReachability r) {
		EventBus.getDefault().post(new Event.NetworkChangedEvent());
	}

	public void logout(Context context) {
		Account.logout(context);
	}

	/**
	 * Activation runs only while the stored flag log_jihuo_done is 0. Without READ_PHONE_STATE
	 * granted, nothing is sent on this launch and the check repeats on the next one.
	 */
	void sendJihuo() {
		if (SpUtil.getInt(this, "log_jihuo_done") == 0) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				String[] str_array = { Manifest.permission.READ_PHONE_STATE };
			} else {
				_sendJihuo();
			}
		}
	}

	/**
	 * Sends the device id with the build channel. The flag is set to 1 only on success, so a
	 * failed request is retried on the next launch.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	void _sendJihuo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		MyProtocol.startLogJihuo(this, rpc, null, imei, Config.UMENG_CHANNEL,
				null, new MyProtocol.DefaultResultListener() {

					@Override
					public void onRpcResult(Rpc.RpcResult result) {
						if (result.isSucceed()) {
							SpUtil.set(MyApplication.this, "log_jihuo_done", 1);
						}
					}
				});
	}

	/**
	 * Prefers the first kid's portrait, then the user's own, and returns an empty string when user
	 * is null or neither exists. The kid branch returns s() without a null check.
	 */
	public static String getUserHeadUrl(User user) { // 判断非空处理
		if (user == null) {
			return "";
		} else {
			if (user.kids != null && user.kids.size() > 0 && user.kids.get(0).portrait != null) {
				return user.kids.get(0).portrait.s();
			} else {
				if (user != null && user.portrait != null
						&& user.portrait.s() != null) {
					return user.portrait.s(); // 头像源文件
				} else {
					return "";
				}
			}
		}
	}

	/**
	 * Consume-on-read: the first call ever stores -1 and returns true, and every later call, in
	 * this run or a later one, returns false.
	 */
	public static boolean isFirstOpen() {
		boolean mFlag = false;
		if (SharedPreferencesUtil.getInt("firstFlag") != -1) {
			SharedPreferencesUtil.setInt("firstFlag", -1);
			mFlag = true;
		}
		return mFlag;
	}

	/**
	 * In-memory copy of the coupon popup flag, checked before the stored preference.
	 */
	private static boolean beenPopCoupon;

	/**
	 * True if the popup was marked shown in this process or the preference holds "been".
	 */
	public static boolean isBeenPopCoupon(Context context) {
		if (beenPopCoupon) {
			return true;
		} else {
			String pref = SpUtil.getString(context, "been_pop_coupon");
			if (pref != null && pref.equals("been")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Clears only the stored value. Once setBeenPopCoupon has run, the in-memory flag keeps
	 * isBeenPopCoupon true for the rest of this process.
	 */
	public static void clearBeanPopCoupon(Context context) {
		SpUtil.set(context, "been_pop_coupon", "");
	}

	public static void setBeenPopCoupon(Context context) {
		beenPopCoupon = true;
		SpUtil.set(context, "been_pop_coupon", "been");
	}

	/**
	 * Throttles under the class lock: a call 1500 ms after the last request or fix returns at
	 * once, while one at 2000 ms or later proceeds. It takes a single fix, stops the client and
	 * stores the fix in location. Unless issetLoc is set, it sends the fix to the server with its
	 * city mapped through serverConst. It then posts a LocationChangedEvent.
	 */
	public static void startLoc(final Context context, final Rpc rpc) {
		synchronized (MyApplication.class) {
			if (System.currentTimeMillis() - lastLocTime < 2000) {
				return;
			}
			lastLocTime = System.currentTimeMillis();
		}
		final BaiduLoc loc = new BaiduLoc();
		loc.start(context, new BaiduLoc.BaiduLocListener() {
			@Override
			public void onBaiduLocation(BDLocation baidu_location) {
				loc.stop();
				location = baidu_location;

				// Restarting the window when the fix arrives means a new request can follow no
				// sooner than 2000 ms after it.
				lastLocTime = System.currentTimeMillis();

				if (!issetLoc) {
					MyProtocol.startSetLoc(
							context,
							rpc,
							MyApplication.context().serverConst
									.getCityByName(baidu_location.getCity()),
							baidu_location.getLatitude(),
							baidu_location.getLongitude(), null,
							new MyProtocol.DefaultResultListener() {

								@Override
								public void onRpcResult(Rpc.RpcResult result) {
									// Set on any result, success or failure, so the location is
									// sent at most once per account.
									issetLoc = true;
								}
							});
				}

				EventBus.getDefault().post(
						new Event.LocationChangedEvent(baidu_location));
			}
		});
	}

	/**
	 * Works like the two-argument startLoc, but listener runs after the set-location reply. When
	 * the call is throttled or issetLoc is already true, listener is not called.
	 */
	public static void startLoc(final Context context, final Rpc rpc,
			final LocListener listener) {
		synchronized (MyApplication.class) {
			if (System.currentTimeMillis() - lastLocTime < 2000) {
				return;
			}
			lastLocTime = System.currentTimeMillis();
		}
		final BaiduLoc loc = new BaiduLoc();
		loc.start(context, new BaiduLoc.BaiduLocListener() {
			@Override
			public void onBaiduLocation(BDLocation baidu_location) {
				loc.stop();
				location = baidu_location;
				lastLocTime = System.currentTimeMillis();

				if (!issetLoc) {
					MyProtocol.startSetLoc(
							context,
							rpc,
							MyApplication.context().serverConst
									.getCityByName(baidu_location.getCity()),
							baidu_location.getLatitude(),
							baidu_location.getLongitude(), null,
							new MyProtocol.DefaultResultListener() {

								@Override
								public void onRpcResult(Rpc.RpcResult result) {
									issetLoc = true;

									listener.onRpcResult();
								}
							});
				}

				EventBus.getDefault().post(
						new Event.LocationChangedEvent(baidu_location));
			}
		});
	}

	/**
	 * Region 0 returns a fixed nationwide label; other ids are looked up in the region database
	 * created in _on_create.
	 */
	public static String getCityName(int region_id) {
		if (region_id == 0) {
			return "全国";
		}

		return BkRegionDb.getSingleton().getRegionNameById(region_id);
	}

	/**
	 * Loaded once the pages seen cover the total. With pageSize 20 and totalCount 55, page_index 3
	 * gives 60 >= 55, so true; page_index 2 gives 40, so false. A null pager counts as loaded.
	 */
	public static boolean isLoadOver(int page_index, Rpc.Pager pager) {
		if (pager == null) {
			return true;
		}

		return pager.pageSize * page_index >= pager.totalCount;
	}
}
