/*
 * Builds and drives the header view of the play home screen. load inflates the layout, binds the
 * annotated views and their click handlers through FinalActivity injection, and shows the current
 * city; setData later refreshes the city, the coin count and a tip text from a PlayHomeBean.
 * Tapping the city label opens a popup that lists the server's cities plus a trailing "more" row,
 * which opens a CityPickerDialog; either path updates the label, notifies the OnCityClickListener
 * and saves the id under "city_id". Category buttons log an analytics event and then open a list
 * screen or post EventBus events, so load must run before any handler or refresh.
 */
package com.vellavo.tw.ui.main;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.PlayHomeBean;
import com.vellavo.tw.model.User;
import com.vellavo.tw.ui.coin.CoinListActivity;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_2;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.ui.mine.RegisterQuguoActivity;
import com.vellavo.tw.ui.other.CityPickerDialog;
import com.vellavo.tw.ui.search.SearchActivity;
import com.vellavo.tw.ui.yanchu.YanchuListActivity;
import com.vellavo.tw.umeng.UMengUtil;
import com.vellavo.tw.util.PixelUtils;
import com.vellavo.tw.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.city.BkRegion;
import renneren.com.o2o.city.BkRegionDb;

public class PlayHomeHeaderHolder {
	/**
	 * Each click attribute names its handler method by string, so renaming a handler below without
	 * updating the attribute breaks the binding.
	 */
	@ViewInject(id = R.id.textViewCity, click = "onCityViewClicked")
	public TextView textViewCity;
	@ViewInject(id = R.id.llCoin, click = "onCoinClicked")
	View llCoin;
	@ViewInject(id = R.id.tvCoin)
	public TextView tvCoin;

	@ViewInject(id = R.id.ll_jingdian, click = "onZiranClicked")
	public View ll_jingdian;// 景点
	@ViewInject(id = R.id.ll_xingqu, click = "onXingquClicked")
	public View ll_xingqu;// 兴趣
	@ViewInject(id = R.id.ll_zhishi, click = "onZhishiClicked")
	public View ll_zhishi;// 知识
	@ViewInject(id = R.id.ll_tongqu, click = "onCanyinClicked")
	public View ll_tongqu;
	View rootView;
	@ViewInject(id = R.id.ll_yanchu, click = "onYanchuClicked")
	public View ll_yanchu;// 演出
	@ViewInject(id = R.id.ll_youle, click = "onYouleClicked")
	public View ll_youle;// 游乐
	@ViewInject(id = R.id.ll_mianfei, click = "onMianfeiClicked")
	public View ll_mianfei;
	@ViewInject(id = R.id.ll_xianshi, click = "onXianshiClicked")
	public View ll_xianshi;// 特卖
	@ViewInject(id = R.id.button_search, click = "onSearchClicked")
	public ImageView button_search;


	FragmentManager fm;
	/**
	 * pop窗口里的listview
	 */
	private ListView cityListView;
	PlayHomeBean mBean;
	public Animation animation;
	private Context mContext;
	PlayHomeFragment playHomeFragment;
	private TimerTask mTask;
	

	/**
	 * Only stores the fragment; mContext and the views stay null until load runs.
	 */
	public PlayHomeHeaderHolder(PlayHomeFragment playHomeFragment) {
		this.playHomeFragment = playHomeFragment;
	}

	/**
	 * Reloads the animation on every call, and does nothing before load because mContext is still
	 * null.
	 */
	public void setCoinAnim() {
		if(mContext!=null){
			animation = AnimationUtils.loadAnimation(mContext, R.anim.coin_trans);
			llCoin.setAnimation(animation);
		}		
	}

	/**
	 * Registered users open their coin list; everyone else is sent to the login screen.
	 */
	public void onCoinClicked(View v) {
		if (MyApplication.app(mContext).isRegistered()) {
			CoinListActivity.show(mContext);
		} else {
			LoginHomeActivity.show(mContext);
		}

	}

	private PopupWindow popTipWindow;
	private View popTipView;
	private OnCityClickListener cityClickListener;

	public interface OnCityClickListener {
		public void onCityClickListener(int cityId);
	}

	public void setCityClickListener(OnCityClickListener listener) {
		this.cityClickListener = listener;
	}

	private PopupWindow popCityListWindow;
	private View popCityListView;

	public View getRootView() {
		return rootView;
	}

	/**
	 * Order matters: initCityView needs both mContext and the injected textViewCity. Passing 0
	 * makes an unregistered user with no saved city see the national label.
	 */
	public void load(Context context) {
		rootView = View.inflate(context, R.layout.playhome_header, null);
		mContext = context;
		FinalActivity.initInjectedView(this, rootView);
		initCityView(0);
	}

	String cityId;

	/**
	 * 初始化界面的城市显示
	 * 
	 * @param backToCityId
	 *            -服务器返回的城市id
	 */
	private void initCityView(int backToCityId) {
		// For unregistered users a saved "city_id" wins over the server id: with "12" saved and 5
		// passed in, region 12 is shown. A null or blank value falls back to the id passed in. For
		// registered users the account city is used only when it is above 0; otherwise the label
		// keeps its text.
		if (!MyApplication.app(mContext).isRegistered()) {
			cityId = SharedPreferencesUtil.getString("city_id");
			int pickedCityId = backToCityId;
			if (cityId != null && !cityId.trim().equals("")) {
				pickedCityId = Integer.parseInt(cityId);
			}
			textViewCity.setText(getCityName(pickedCityId));
		} else if (MyApplication.context().getAccount().user.city_id > 0) {
			textViewCity.setText(getCityName(MyApplication.context()
					.getAccount().user.city_id));
		}
	}

	/**
	 * Id 0 maps to the fixed national label; any other id is looked up by name in BkRegionDb.
	 */
	private String getCityName(int cityId) {
		String cityname = "";
		if (cityId == 0) {
			cityname = "全国";
		} else {
			cityname = BkRegionDb.getSingleton().getRegionNameById(cityId);
		}
		return cityname;
	}

	/**
	 * 取消计划任务
	 */
	public void cancelTimer() {
		// Nulling the task makes repeated calls do nothing.
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	/**
	 * Needs popCityListView to be inflated first, which onCityViewClicked does. Server city names
	 * fill rows 0..n-1 in getCities() order, and the "more cities" entry is appended last as row
	 * n.
	 */
	private void init() {
		cityListView = (ListView) popCityListView
				.findViewById(R.id.city_listView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.list_sample_item);

		ArrayList<String> items = new ArrayList<String>();
		if (MyApplication.context().serverConst.getCities() != null) {
			for (int i = 0; i < MyApplication.context().serverConst.getCities()
					.size(); i++) {
				items.add(MyApplication.context().serverConst.getCities().get(i).name);
			}
		}
		items.add("更多城市");
		adapter.addAll(items);
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Detects the trailing "more" row: with 3 cities and no headers the count is 4, so
				// only position 3 matches.
				if (position >= cityListView.getCount() - 1
						- cityListView.getHeaderViewsCount()) {
					// item 'more city' be clicked
					CityPickerDialog.showPick(fm, null,
							new CityPickerDialog.BkRegionPickerObserver() {

								@Override
								public void onRegionPickResult(
										CityPickerDialog picker) {
									if (!picker.isCancelled()) {
										picker.dismiss();
										BkRegion r = picker.getSelectedRegion();
										// With no second-level region, the label and listener are
										// left alone, but the popup is still dismissed and nothing
										// is saved.
										if (r.region_2 != null) {
											((TextView) popCityListView
													.findViewById(R.id.city_location_tv))
													.setText(r.region_2.region_name);
											textViewCity
													.setText(r.region_2.region_name);
											if (cityClickListener != null) {
												cityClickListener
														.onCityClickListener(r.region_2.region_id);
											}
										}
										// Dropping the window makes the next city tap inflate it
										// again and rebuild the list from the current server
										// cities.
										popCityListWindow.dismiss();
										popCityListWindow = null;
										if (r.region_2 != null) {
											SharedPreferencesUtil.setString(
													"city_id", r.region_2.region_id
															+ "");
										}
									}
								}
							});
				} else {
					// Removes the header offset so the row index matches the getCities() index.
					int thisPosition = position
							- cityListView.getHeaderViewsCount();
					int cityId = MyApplication.context().serverConst
							.getCities().get(thisPosition).id;
					String cityname = MyApplication.context().serverConst
							.getCityname(cityId);
					textViewCity.setText(cityname);
					if (cityClickListener != null) {
						cityClickListener.onCityClickListener(cityId);
					}
					popCityListWindow.dismiss();
					popCityListWindow = null;
					SharedPreferencesUtil.setString("city_id", cityId + "");
				}
			}
		});
	}

	/**
	 * Reloads the animation before starting it, so stopCoinAnim cancels the one most recently
	 * started.
	 */
	public void startCoinAnim() {
		setCoinAnim();
		if (animation != null) {
			animation.startNow();
		}
	}

	public void stopCoinAnim() {
		if (animation != null) {
			animation.cancel();
		}
	}

	/**
	 * The city refresh runs for every user when a bean is given; the rest depends on registration.
	 */
	public void setData(User user, PlayHomeBean bean) {
		if (bean != null) {
			initCityView(bean.city_id);
		}

		// Unregistered users see an empty coin count; for registered users nothing more happens
		// before load.
		if (!MyApplication.app(mContext).isRegistered()) {
			tvCoin.setText("");
		} else {
			if (rootView == null) {
				return;
			}
			if (popTipView != null && bean!=null) {
				mBean = bean;
				TextView textView = ((TextView) popTipView
						.findViewById(R.id.homefragment_tips_tv));
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popTipWindow.dismiss();
						RegisterQuguoActivity.show(mContext, false);						
					}
				});
				// Below 365 the day count is inserted into the tip string; at 365 or more a fixed
				// word replaces it, so a daycount of 400 never appears as a number.
				if (bean.daycount < 365) {
					textView.setText(String.format(
							mContext.getString(R.string.homefragment_tips),
							String.valueOf(bean.daycount)));
				} else {
					textView.setText(String.format(
							mContext.getString(R.string.homefragment_tips),
							"很多"));
				}
			}

			if (bean != null) {
				// coin_count is shown as a plain decimal integer.
				tvCoin.setText(String.format("%d",bean.coin_count));
			}

			// Each refresh for a registered user leaves the fragment's bWantgo flag set to true.
			if (!playHomeFragment.bWantgo) {
				playHomeFragment.bWantgo = true;
			}
			

		}
	}

	public void onCanyinClicked(View v) {
		onEvent("canyin");
		GrowFenleiListActivity_2.show(mContext, "gtag_canyin", null, 0.0, 0.0,
				null);
	}

	/**
	 * The popup is built once and reused until a selection nulls it. The background drawable lets
	 * outside touches dismiss it, and it is shown centred 70dp below the top of the header.
	 */
	public void onCityViewClicked(View v) {
		if (popCityListWindow == null) {
			popCityListView = View.inflate(mContext,
					R.layout.homefragment_citylist, null);
			popCityListWindow = new PopupWindow(popCityListView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			init();
		}
		popCityListWindow.setBackgroundDrawable(new BitmapDrawable());
		popCityListWindow.setOutsideTouchable(true);
		popCityListWindow.showAtLocation(rootView, Gravity.TOP
				| Gravity.CENTER_HORIZONTAL, 0, PixelUtils.dp2px(70));
	}

	public void onYouleClicked(View v) {
		onEvent("youle");
		GrowFenleiListActivity_2.show(mContext, "gtag_youle", null, 0.0, 0.0,
				null);
	}

	/**
	 * All category buttons log the same event id and differ only in the "category" value.
	 */
	private void onEvent(String type) {
		UMengUtil.onEvent(mContext, "home_fuwu_category_btns",
				"category", type);
	}

	public void onXingquClicked(View v) {
		onEvent("xingqu");
		GrowFenleiListActivity_2.show(mContext, "gtag_xingqu", null, 0.0, 0.0,
				null);
	}

	public void onYanchuClicked(View v) {
		onEvent("yanchu");
		YanchuListActivity.show(mContext, 0.0, 0.0, null);
	}

	public void onZhishiClicked(View v) {
		onEvent("zhishi");
		GrowFenleiListActivity_2.show(mContext, "gtag_zhishi", null, 0.0, 0.0,
				null);
	}

	public void onZiranClicked(View v) {
		onEvent("ziran");
		GrowFenleiListActivity_2.show(mContext, "gtag_ziran", null, 0.0, 0.0,
				null);
	}

	/**
	 * The sale and coupon buttons open no screen here; they post CheckChangedEvent.fun and then
	 * FunChangedEvent with 2 for sale or 1 for coupon, for subscribers to act on.
	 */
	public void onXianshiClicked(View v) {
		UMengUtil.onEvent(mContext, "home_sale_btn");
		EventBus.getDefault().post(Event.CheckChangedEvent.fun);
		EventBus.getDefault().post(new Event.FunChangedEvent(2));
	}

	public void onMianfeiClicked(View v) {
		UMengUtil.onEvent(mContext,
				"home_coupon_tpl_btn");
		EventBus.getDefault().post(Event.CheckChangedEvent.fun);
		EventBus.getDefault().post(new Event.FunChangedEvent(1));

	}

	/**
	 * Does nothing before load, while rootView is still null.
	 */
	public void updateUI(Account account) {
		if (rootView != null) {
			setUiData(account);
		}
	}

	private void setUiData(Account account) {
	}

	/**
	 * Nulling the window makes later calls do nothing.
	 */
	public void removePop() {
		if (popTipWindow != null) {
			popTipWindow.dismiss();
			popTipWindow = null;
		}
	}

	public void onSearchClicked(View v) {
		UMengUtil.onEvent(mContext, "home_search_btn");
		SearchActivity.show(mContext);
	}

}
