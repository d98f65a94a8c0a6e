/*
 * Shows the detail screen for one huodong, fetched by id from the server. The static show methods
 * start the activity with the id and an optional from extra; the activity hosts one
 * PlaceholderFragment that reads both extras, binds its views, requests the detail through
 * MyProtocol.startGetHuodong and, on success, fills the views in updateUI and builds the share
 * dialog in initShareWindow. The fields mBean, mHuodong and mAlbum stay null until that fetch
 * succeeds, so many click handlers return early while mHuodong is null. The methods named
 * onEventMainThread refetch the detail on an account change and redraw the distance on a location
 * change.
 */
package com.vellavo.tw.ui.huodong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.model.HuodongDetailBean;
import com.vellavo.tw.model.Shop;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.album.AlbumImageGalleryActivity;
import com.vellavo.tw.ui.album.ImageGalleryActivity;
import com.vellavo.tw.ui.comment.CommentHuodongHolder;
import com.vellavo.tw.ui.comment.CommentListActivity;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.ui.coupon.CouponCenterActivity;
import com.vellavo.tw.ui.dingdan.DingdanBaoming;
import com.vellavo.tw.ui.dingdan.DingdanBean;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_4;
import com.vellavo.tw.ui.guide.GuideActivity;
import com.vellavo.tw.ui.map.MapUserActivity;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.ui.mine_new.VerifyPhoneActivity;
import com.vellavo.tw.ui.yanchu.YanchuListActivity;
import com.vellavo.tw.umeng.ShareUtil;
import com.vellavo.tw.util.TwColorUtil;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.HttpImageView;
import com.vellavo.tw.view.WeixinShareAlertDialog;
import com.vellavo.tw.view.mview.ObservableScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import myutil.util.BkDateUtil;
import myutil.util.BkStringUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.model.Album;
import renneren.com.o2o.util.StringUtil;

/**
 * Holds no screen state itself; the data, views and click handling all live in
 * PlaceholderFragment.
 */
public class HuodongDetailActivity extends ActivityBase {

	/**
	 * Opens the detail with no "from" name, as Huodong.gotoDetail(context) does.
	 */
	public static void show(Context context, long huodongId) {
		show(context, huodongId, null);
	}

	/**
	 * The id goes under the key huodong_id and from under the key from; the fragment reads both
	 * back in onCreateView, and a null from is stored as null.
	 */
	public static void show(Context context, long huodongId, String from) {
		Intent intent = new Intent(context, HuodongDetailActivity.class);
		intent.putExtra("huodong_id", huodongId);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewDefault();

		// With saved state the framework restores the fragment that was already added, so a new
		// one is set only on a fresh start.
		if (savedInstanceState == null) {
			setSingleFragment(new PlaceholderFragment());
		}
	}

	/**
	 * Loads one huodong by the id in the activity intent and drives every view and action on the
	 * screen; fields that are bound by ViewInject with a click name route taps to the public
	 * method of that name.
	 */
	public static class PlaceholderFragment extends FragmentBase {
		/**
		 * Fallback share text: used as the circle-share title when the display name and title are
		 * both empty, and always passed as the title argument of shareToFriend.
		 */
		final String tag_str = "\u7ae5\u73a9\u513f-\u5b9d\u5b9d\u73a9\u5230\u723d";
		@ViewInject(id = R.id.Jieshao_ll)
		LinearLayout Jieshao_ll;
		@ViewInject(id = R.id.phone_ll)
		View phone_ll;
		@ViewInject(id = R.id.time_ll)
		View time_ll;
		@ViewInject(id = R.id.address_ll)
		View address_ll;
		@ViewInject(id = R.id.canjia_ll)
		LinearLayout canjia_ll;
		@ViewInject(id = R.id.tuikuan_ll)
		LinearLayout tuikuan_ll;
		@ViewInject(id = R.id.zhuyi_ll)
		LinearLayout zhuyi_ll;
		@ViewInject(id = R.id.sku_ll)
		LinearLayout sku_ll;
		@ViewInject(id = R.id.navbar)
		View navbar;
		@ViewInject(id = R.id.ll_comment)
		LinearLayout ll_comment;
		@ViewInject(click = "onMoreClicked", id = R.id.llPinglun)
		View llPinglun;
		@ViewInject(click = "onAddressClicked", id = R.id.address_ll_in)
		View address_ll_in;
		@ViewInject(click = "onPhoneClicked", id = R.id.phone_ll_in)
		View phone_ll_in;

		@ViewInject(id = R.id.llcouponin)
		View llcouponin;
		@ViewInject(id = R.id.album_viewpager)
		private ViewPager album_viewpager;
		@ViewInject(id = R.id.tv_title)
		private TextView tv_title;
		@ViewInject(id = R.id.tv_buzhi)
		private TextView tv_buzhi;
		@ViewInject(id = R.id.tv_zhi)
		private TextView tv_zhi;
		@ViewInject(id = R.id.tv_chaozhi)
		private TextView tv_chaozhi;
		@ViewInject(id = R.id.count_tv)
		TextView count_tv;
		@ViewInject(id = R.id.ivCoupon)
		ImageView ivCoupon;
		@ViewInject(id = R.id.btnCoupon)
		TextView btnCoupon;
		@ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
		ImageView navbarLeftImageView;
		@ViewInject(click = "onCouponClicked", id = R.id.llCoupon)
		View llCoupon;
		@ViewInject(click = "onCanyinClicked", id = R.id.canyin_iv)
		ImageView canyin_iv;
		@ViewInject(id = R.id.tvTitle_huodong)
		TextView tvTitle;
		@ViewInject(id = R.id.textViewPhone)
		TextView textViewPhone;
		@ViewInject(id = R.id.textViewSignTime)
		TextView textViewSignTime;
		@ViewInject(id = R.id.textViewActivityTime)
		TextView textViewActivityTime;
		@ViewInject(id = R.id.textViewGrowValue)
		TextView textViewGrowValue;
		@ViewInject(click = "OnButtonShare", id = R.id.buttonShare)
		ImageView buttonShare;
		@ViewInject(id = R.id.textViewAddress)
		TextView textViewAddress;
		@ViewInject(click = "onBaomingClicked", id = R.id.buttonBaoming)
		Button buttonBaoming;
		@ViewInject(id = R.id.checkboxXiangQu)
		public CheckBox checkboxXiangQu;

		@ViewInject(id = R.id.webViewJieshao)
		WebView webViewJieshao;
		@ViewInject(id = R.id.webViewRuhecanjia)
		WebView webViewRuhecanjia;
		@ViewInject(id = R.id.webViewSku)
		WebView webViewSku;
		@ViewInject(id = R.id.webViewZhuyi)
		WebView webViewZhuyi;
		@ViewInject(id = R.id.webViewTuikuan)
		WebView webViewTuikuan;
		@ViewInject(id = R.id.scrollView)
		ObservableScrollView scrollView;

		/**
		 * Created in initShareWindow only after a successful fetch, so until then it is null and
		 * OnButtonShare does nothing.
		 */
		WeixinShareAlertDialog weixinShareDialog;

		@ViewInject(click = "onYouleClicked", id = R.id.youle_iv)
		ImageView youle_iv;
		@ViewInject(click = "onXingquClicked", id = R.id.xingqu_iv)
		ImageView xingqu_iv;
		@ViewInject(click = "onYanchuClicked", id = R.id.yanchu_iv)
		ImageView yanchu_iv;
		@ViewInject(click = "onZhishiClicked", id = R.id.zhishi_iv)
		ImageView zhishi_iv;
		@ViewInject(click = "onZiranClicked", id = R.id.ziran_iv)
		ImageView ziran_iv;

		/**
		 * Set by startGetUrl just before prepareShareToCircle or prepareShareToFriend runs, and
		 * read by both.
		 */
		String mShareUrl;

		/**
		 * Becomes 0 when the intent has no huodong_id extra.
		 */
		long huodong_id;

		/**
		 * mBean, mHuodong and mAlbum are assigned together in startGet on success, the last two
		 * taken from mBean.
		 */
		HuodongDetailBean mBean;
		Huodong mHuodong;
		Album mAlbum;

		/**
		 * Read from MyApplication.location in updateUI and replaced by location events;
		 * TwUtil.setLength uses it for the distance appended to the address.
		 */
		BDLocation loc;
		String address;
		String distance;
		private Animation animation;
		private List<View> mPagerViews;

		/**
		 * One client instance is shared by all five web views.
		 */
		TwWebClient webClient = new TwWebClient();

		/**
		 * Overwritten in onCreateView by the from extra, which is null when the single-argument
		 * show was used.
		 */
		String from = "";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			rootView = inflater.inflate(R.layout.huodong_detail_fragment,
					container, false);

			huodong_id = getActivity().getIntent().getLongExtra("huodong_id",
					0);
			from = getActivity().getIntent().getStringExtra("from");

			// Has to run after the layout is inflated and before any bound field is used: it fills
			// the ViewInject fields from rootView and attaches the named click methods.
			FinalActivity.initInjectedView(this, rootView);

			webViewJieshao.setWebViewClient(webClient);
			webViewRuhecanjia.setWebViewClient(webClient);
			webViewSku.setWebViewClient(webClient);
			webViewZhuyi.setWebViewClient(webClient);
			webViewTuikuan.setWebViewClient(webClient);
			showWaiting();

			// The request is asynchronous, so the views that updateUI fills keep their layout
			// defaults until the result arrives.
			startGet();
			setHeight();
			setAnim();

			scrollView.setOnScrollChangeListener(new ObservableScrollView.OnScrollChangeListener() {
				@Override
				public void onScrollChanged(ObservableScrollView view,
						int first, int last, int firstO, int lastO) {

					// Height of the scroll content against the visible height; their difference is
					// how far the content can scroll.
					int offset = scrollView.getChildAt(0).getHeight();
					int visible = scrollView.getHeight();

					// 内容可滚动距离太小时不改变导航栏
					if (offset - visible < 50) {
						return;
					}

					// At 255 or above the bar counts as opaque and the highlight icon set is used
					// for back, share and collect; below that the default set is restored.
					int alpha = TwColorUtil.getAlpha(last, offset, visible, 2);
					if (alpha >= 255) {
						navbarLeftImageView
								.setImageDrawable(getResources()
										.getDrawable(
												R.mipmap.detail_back_highlight));
						buttonShare.setImageDrawable(getResources()
								.getDrawable(R.mipmap.icon_reply_highlhight));
						checkboxXiangQu
								.setButtonDrawable(getResources()
										.getDrawable(
												R.drawable.button_fav_selector_detail_white));
					} else {
						navbarLeftImageView
								.setImageDrawable(getResources()
										.getDrawable(
												R.mipmap.detail_back_default));
						buttonShare.setImageDrawable(getResources()
								.getDrawable(R.mipmap.icon_reply));
						checkboxXiangQu
								.setButtonDrawable(getResources()
										.getDrawable(
												R.drawable.button_fav_selector_detail));
					}
					// Puts alpha in the top byte and white in the colour bytes, so alpha 128 gives
					// 0x80FFFFFF; from 128 up the int product wraps negative, but the bit pattern
					// is still that ARGB value.
					navbar.setBackgroundColor(alpha * 0x1000000 + 0xffffff);
				}
			});

			return rootView;
		}

		/**
		 * Shared by the first load and the account-change event, so every successful result
		 * rebuilds the views and the share dialog from the new bean.
		 */
		private void startGet() {
			showWaiting();
			MyProtocol.startGetHuodong(getActivity(), rpc, huodong_id, null,
					new MyProtocol.GetHuodongRpcResultListener() {
						@Override
						public void onRpcResult(Rpc.RpcResult result,
								HuodongDetailBean mtBean) {
							hideWaiting();

							// mHuodong must be set before updateUI and initShareWindow, as both
							// return at once while it is null.
							if (result.isSucceed()) {
								mBean = mtBean;
								mHuodong = mBean.huodong;
								mAlbum = mBean.album;
								updateUI();
								initShareWindow();

							} else {
								showError(result);
								// After the error is shown the activity closes one second later;
								// the getActivity check covers the fragment being detached within
								// that second.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (getActivity() != null) {
											getActivity().finish();
										}
									}
								}, 1000);
							}
						}
					});
		}

		/**
		 * Loads the coupon animation once; updateUI attaches it to the coupon view only when
		 * coupon is positive, and onPause cancels it.
		 */
		private void setAnim() {
			if (animation == null) {
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.coin_trans);// 获取Animation对象
			}
		}

		private void stopAnim() {
			if (animation != null) {
				animation.cancel();
			}
		}

		/**
		 * Requests the share page url for this huodong and the current account kid, then runs the
		 * prepare method for the chosen type; for any other type the url is stored and nothing is
		 * shared.
		 */
		private void startGetUrl(final ShareUtil.ShareType share_type) {
			if (mHuodong == null)
				return;

			long kidid = accountkidid();

			MyProtocol.startGetWapUrl(getActivity(), rpc, "huodong",
					huodong_id, kidid, "", null,
					new MyProtocol.GetWapUrlRpcResultListener() {
						@Override
						public void onRpcResult(Rpc.RpcResult result, String url) {
							if (result.isSucceed()) {
								mShareUrl = url;

								if (share_type == ShareUtil.ShareType.circle) {
									prepareShareToCircle();
								} else if (share_type == ShareUtil.ShareType.friend) {
									prepareShareToFriend();
								}
							} else {
								showError(result);
							}
						}
					});
		}

		/**
		 * The album pager height is 0.675 of the screen width, so a 1080 px wide screen gives a
		 * 729 px tall pager.
		 */
		private void setHeight() {
			ViewGroup.LayoutParams lp = album_viewpager.getLayoutParams();
			Point screen_point = new Point();
			getActivity().getWindowManager().getDefaultDisplay()
					.getSize(screen_point);
			lp.height = (int) (screen_point.x * 0.675);
			album_viewpager.setLayoutParams(lp);

		}

		/**
		 * Called only after a successful fetch; it fills every section from mHuodong and hides
		 * each section whose source field is empty.
		 */
		private void updateUI() {
			if (mHuodong == null) {
				return;
			}
			if (!BkStringUtil.isEmpty(mHuodong.name)) {
				tv_title.setText(mHuodong.name);
				tv_title.setVisibility(View.VISIBLE);
			} else {
				tv_title.setVisibility(View.GONE);
			}
			textViewPhone.setText(mHuodong.phone);
			if (BkStringUtil.isEmpty(mHuodong.phone)) {
				phone_ll.setVisibility(View.GONE);
			} else {
				phone_ll.setVisibility(View.VISIBLE);
			}
			// The pager is rebuilt from scratch on each call, with a new view list and a new
			// adapter, so a refetch does not keep stale pages.
			if (mAlbum != null && getActivity() != null) {
				mPagerViews = new ArrayList<View>();

				if (mAlbum != null && mAlbum.rows.size() > 0) {
					count_tv.setVisibility(View.VISIBLE);
				} else {
					count_tv.setVisibility(View.GONE);
				}
				// One page per album row; each click listener captures its own index, so the
				// gallery opens at the tapped image.
				for (int i = 0; i < mAlbum.rows.size(); i++) {
					// The counter starts on page one, so with 4 rows it reads 1/4.
					count_tv.setText("1/" + String.valueOf(mAlbum.rows.size()));
					View v = View.inflate(getActivity(),
							R.layout.imageitem_layout, null);
					HttpImageView imv = (HttpImageView) v
							.findViewById(R.id.imageview);
					imv.setUrl(mAlbum.rows.get(i).img.m());
					final int index = i;
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlbumImageGalleryActivity.show(getActivity(),
									mAlbum.rows, mHuodong.name, index);
						}
					});
					mPagerViews.add(v);
				}
				// 数据集
				album_viewpager.setAdapter(new GuideActivity.MyPageAdapter(mPagerViews));
				// onPageSelected gets a zero-based position, so position 1 of 4 rows shows 2/4.
				album_viewpager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int arg0) {
								if (mAlbum != null) {
									count_tv.setText(String.valueOf(arg0 + 1)
											+ "/" + String.valueOf(mAlbum.rows
											.size()));
								}
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}
						});
			}

			// checkboxXiangQu
			checkboxXiangQu.setChecked(mHuodong.is_collected > 0);
			// The checkbox has already toggled itself when this runs, so the server request
			// decides whether that visual change stays or is undone.
			checkboxXiangQu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Taps are blocked until the request returns, so two requests for the same
					// item cannot overlap.
					v.setClickable(false);

					// The target state comes from the stored is_collected and not from the
					// checkbox: 0 means collect, any other value means uncollect.
					final boolean isChecked = (mHuodong.is_collected == 0);
					if (app().isRegistered()) {
						MyProtocol.startSetHuodongCollect(getActivity(), rpc,
								huodong_id, isChecked, null,
								new MyProtocol.DefaultResultListener() {
									@Override
									public void onRpcResult(Rpc.RpcResult result) {
										v.setClickable(true);

										if (result.isSucceed()) {
											if (isChecked) {
												Toast.makeText(getActivity(),
														"收藏成功",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(getActivity(),
														"取消收藏",
														Toast.LENGTH_SHORT)
														.show();
											}
											// is_collected changes only after the server confirms,
											// so the next tap computes its target from the
											// confirmed state.
											mHuodong.is_collected = isChecked ? 1
													: 0;
											EventBus.getDefault()
													.post(new Event.DetailQuguoChangedEvent());
										} else {
											// Puts the checkbox back to the stored state, undoing
											// the toggle made by the tap.
											checkboxXiangQu
													.setChecked(mHuodong.is_collected > 0);
											showError(result);
										}
									}
								});
					} else {
						// Without registration no request is sent; the login screen opens and the
						// box is left unchecked.
						LoginHomeActivity.show(getActivity());
						v.setClickable(true);
						checkboxXiangQu.setChecked(false);
					}

				}
			});

			textViewGrowValue.setText(Html.fromHtml(mHuodong
					.getDisplayGvText()));

			tvTitle.setText(mHuodong.title);

			loc = MyApplication.location;// 获取本机当前位置

			setLength();
			// When expired is 1, apply_allow is 0 or apply_byme is 1 the button text changes, and
			// onBaomingClicked applies the same test to dial the phone instead of signing up.
			if (mHuodong.expired == 1 || mHuodong.apply_allow == 0
					|| mHuodong.apply_byme == 1) {
				buttonBaoming.setText("电话咨询");
			}

			// Each HTML section loads into its own web view with no base URL; a null or empty
			// field hides its whole section.
			if (!BkStringUtil.isEmpty(mHuodong.detail)) {
				webViewJieshao.loadDataWithBaseURL(null, mHuodong.detail,
						"text/html", "UTF-8", null);
				Jieshao_ll.setVisibility(View.VISIBLE);
			} else {
				Jieshao_ll.setVisibility(View.GONE);
			}

			if (mHuodong.how_to != null && !mHuodong.how_to.isEmpty()) {
				webViewRuhecanjia.loadDataWithBaseURL(null, mHuodong.how_to,
						"text/html", "UTF-8", null);
				canjia_ll.setVisibility(View.VISIBLE);
			} else {
				canjia_ll.setVisibility(View.GONE);
			}
			if (mHuodong.zhuyi != null && !mHuodong.zhuyi.isEmpty()) {
				webViewZhuyi.loadDataWithBaseURL(null, mHuodong.zhuyi,
						"text/html", "UTF-8", null);
				zhuyi_ll.setVisibility(View.VISIBLE);
			} else {
				zhuyi_ll.setVisibility(View.GONE);
			}

			if (mHuodong.refund != null && !mHuodong.refund.isEmpty()) {
				webViewTuikuan.loadDataWithBaseURL(null, mHuodong.refund,
						"text/html", "UTF-8", null);
				tuikuan_ll.setVisibility(View.VISIBLE);
			} else {
				tuikuan_ll.setVisibility(View.GONE);
			}

			setTimeView();
			// Any nonzero coupon gets the active colour and icon, but the animation is attached
			// only when coupon is positive, so a negative value looks active without animating.
			if (mHuodong.coupon != 0) {
				btnCoupon.setTextColor(getResources().getColor(
						R.color.new_pink_1));
				ivCoupon.setImageResource(R.mipmap.preferential_default_detail);
			} else {
				btnCoupon.setTextColor(getResources().getColor(
						R.color.new_gray_1));
				ivCoupon.setImageResource(R.mipmap.preferential_disabled_detail);
			}

			if (mHuodong.coupon > 0)

			{
				if (animation != null) {
					llcouponin.setAnimation(animation);
				}
			}
			setComment();
			setPinjia();
		}

		/**
		 * The time block shows when any of the four timestamps is positive; a non-positive value
		 * counts as unset.
		 */
		public void setTimeView() {
			if (mHuodong.begin_time > 0 || mHuodong.end_time > 0
					|| mHuodong.apply_begin > 0 || mHuodong.apply_end > 0) {
				time_ll.setVisibility(View.VISIBLE);
				textViewActivityTime.setText(getTime(mHuodong.begin_time,
						mHuodong.end_time));// 活动时间
				CharSequence timeStr = getTime(mHuodong.apply_begin,
						mHuodong.apply_end);
				if (mHuodong.apply_begin > 0 || mHuodong.apply_end > 0) {
					// Only the end set gives the end-time label, only the start set gives the
					// start-time label, and both set gives the range label; timeStr was already
					// built to match each case.
					if (mHuodong.apply_begin <= 0 && mHuodong.apply_end > 0) {
						textViewSignTime.setVisibility(View.VISIBLE);
						textViewSignTime.setText("报名结束时间：" + timeStr);
					} else if (mHuodong.apply_begin > 0
							&& mHuodong.apply_end <= 0) {
						textViewSignTime.setVisibility(View.VISIBLE);
						textViewSignTime.setText("报名开始时间：" + timeStr);
					} else {
						textViewSignTime.setVisibility(View.VISIBLE);
						textViewSignTime.setText("报名时间：" + timeStr);
					}

				} else {
					textViewSignTime.setVisibility(View.GONE);
				}

			} else {
				time_ll.setVisibility(View.GONE);
			}

		}

		/**
		 * Needs mHuodong non-null; both callers, updateUI and the location event, check this
		 * first.
		 */
		private void setLength() {
			if (!BkStringUtil.isEmpty(mHuodong.getDisplayAddress())) {
				textViewAddress.setText(mHuodong.getDisplayAddress()
						+ " "
						+ TwUtil.setLength(loc, mHuodong.getDisplayLat(),
								mHuodong.getDisplayLng()));
				address_ll.setVisibility(View.VISIBLE);
			} else {
				address_ll.setVisibility(View.GONE);
			}

		}

		/**
		 * The three percentage fields are inserted as they come, with no rounding or range check
		 * here.
		 */
		private void setPinjia() {
			tv_buzhi.setText("不值（" + mHuodong.pj_zhi_1_percent + "%" + "）");
			tv_zhi.setText("值（" + mHuodong.pj_zhi_3_percent + "%" + "）");
			tv_chaozhi.setText("超值（" + mHuodong.pj_zhi_5_percent + "%" + "）");

		}

		/**
		 * A zero comment_count hides the block even when a comment object is present.
		 */
		private void setComment() {
			if (mBean != null && mBean.comment != null) {
				if (mBean.comment_count == 0) {
					ll_comment.setVisibility(View.GONE);

				} else {
					ll_comment.setVisibility(View.VISIBLE);

					// The holder fills ll_comment; its image taps open the gallery at the tapped
					// image, and its more action opens the full comment list.
					final CommentHuodongHolder holder = new CommentHuodongHolder(
							ll_comment, getActivity());
					holder.listener = new CommentHuodongHolder.CommentCellHolderListener() {
						@Override
						public void onImageClicked(int position) {
							ImageGalleryActivity.show(getActivity(),
									holder.comment.getImages(), "", position);
						}

						@Override
						public void onMoreClicked() {
							onMoreCommentClicked();
						}
					};
					holder.setComment(mBean.comment, mBean.comment_count);
				}
			} else {
				ll_comment.setVisibility(View.GONE);
			}
		}

		/**
		 * A timestamp of 0 or less counts as unset and adds nothing; the dash appears only when
		 * both dates are present.
		 */
		public static CharSequence getTime(long begin_time, long end_time) {
			String beginStr = "";
			int beginCount = 0;
			if (begin_time > 0) {
				beginStr = BkDateUtil.date2String(begin_time, "yyyy.MM.dd");
				beginCount++;
			}
			String endStr = "";
			if (end_time > 0) {
				endStr = BkDateUtil.date2String(end_time, "yyyy.MM.dd");
				beginCount++;
			}
			// With both dates set the result is begin-end with a dash between; with only the end
			// set it is just the end date, and with neither it is an empty string.
			String timeStr = beginStr + (beginCount >= 2 ? "-" : "") + endStr;

			return timeStr;
		}

		// 点击事件处理
		@Override
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}

		/**
		 * For a closed or already used sign-up this dials the phone; otherwise a registered user
		 * with a verified phone goes to sign-up, an unverified one is asked to verify first, and
		 * an unregistered user goes to checkRegistered.
		 */
		public void onBaomingClicked(View v) {
			if (mHuodong == null) {
				return;
			}
			if (mHuodong.expired == 1 || mHuodong.apply_allow == 0
					|| mHuodong.apply_byme == 1) {
				onPhoneClicked(v);
				return;
			}
			if (MyApplication.context().isRegistered()) {
				// Any phone_c other than 1 is treated as unverified; confirming the dialog opens
				// VerifyPhoneActivity with request code 1, and its result arrives in
				// onActivityResult.
				if (accountuser().phone_c != 1) {
					AlertDialog.Builder payBuilder = new AlertDialog.Builder(
							getActivity());

					View view = View.inflate(getActivity(),
							R.layout.alert_queren_view, null);
					view.findViewById(R.id.tv_title).setVisibility(View.GONE);
					TextView tv = (TextView) view
							.findViewById(R.id.tv_message);
					tv.setText("您的手机号尚未验证，验证后才能报名参加活动。");

					payBuilder
							.setView(view)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent intent = new Intent(
													getActivity(),
													VerifyPhoneActivity.class);
											startActivityForResult(intent, 1);
										}
									}).show();
				} else {
					goBaoming();
				}
			} else {

				checkRegistered();
			}

		}

		/**
		 * Passes the whole huodong and its id to the sign-up screen inside a new DingdanBean.
		 */
		private void goBaoming() {
			DingdanBean bean = new DingdanBean();
			bean.huodong = mHuodong;
			bean.id = mHuodong.id;
			DingdanBaoming.show(getActivity(), bean);
		}

		/**
		 * RESULT_OK leads straight to sign-up whatever requestCode is; any other result does
		 * nothing.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				goBaoming();
			}
		}

		/**
		 * Coupon 0 only shows a toast; any other value opens the coupon center for this huodong.
		 */
		public void onCouponClicked(View v) {
			if (mHuodong == null) {
				return;
			}
			if (mHuodong.coupon == 0) {
				noCoupon();
			} else {
				haveCoupon();
			}
		}

		private void noCoupon() {
			showToast("目前还没有相关优惠哦！");
		}

		private void haveCoupon() {
			CouponCenterActivity.show(getActivity(), "huodong", huodong_id);
		}

		/**
		 * Nearby-category shortcuts: canyin, youle, xingqu, zhishi and ziran differ only in the
		 * tag string and pass the raw lat, lng and address fields.
		 */
		public void onCanyinClicked(View v) {
			if (mHuodong == null)
				return;
			GrowFenleiListActivity_4.show(getActivity(), "gtag_canyin",
					mHuodong.lat, mHuodong.lng, mHuodong.address);

		}

		public void onMoreClicked(View v) {
			onMoreCommentClicked();
		}

		public void onMoreCommentClicked() {
			if (mHuodong != null) {
				CommentListActivity.show(getActivity(), mHuodong,
						"huodong", mHuodong.id,
						mBean.comment_count);
			}
		}

		public void onYouleClicked(View v) {
			if (mHuodong == null)
				return;
			GrowFenleiListActivity_4.show(getActivity(), "gtag_youle",
					mHuodong.lat, mHuodong.lng, mHuodong.address);
		}

		public void onXingquClicked(View v) {
			if (mHuodong == null)
				return;
			GrowFenleiListActivity_4.show(getActivity(), "gtag_xingqu",
					mHuodong.lat, mHuodong.lng, mHuodong.address);
		}

		/**
		 * Unlike the tag handlers this passes getDisplayAddress rather than the raw address field.
		 */
		public void onYanchuClicked(View v) {
			if (mHuodong == null)
				return;
			YanchuListActivity.show(getActivity(),
					mHuodong.lat, mHuodong.lng,
					mHuodong.getDisplayAddress());
		}

		public void onZhishiClicked(View v) {
			if (mHuodong == null)
				return;
			GrowFenleiListActivity_4.show(getActivity(), "gtag_zhishi",
					mHuodong.lat, mHuodong.lng, mHuodong.address);
		}

		public void onZiranClicked(View v) {
			if (mHuodong == null)
				return;
			GrowFenleiListActivity_4.show(getActivity(), "gtag_ziran",
					mHuodong.lat, mHuodong.lng, mHuodong.address);
		}

		/**
		 * ACTION_DIAL only opens the dialer with the number filled in; no call is placed and no
		 * call permission is needed.
		 */
		public void onPhoneClicked(View v) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mHuodong.phone));
			getActivity().startActivity(intent);
		}

		/**
		 * Returns when the display address equals the fixed marker literal; coordinates of exactly
		 * 0,0 count as missing, so no map opens then.
		 */
		public void onAddressClicked(View v) {
			if (mHuodong.getDisplayAddress() != null && mHuodong
					.getDisplayAddress().equals("多个地址")) {
				return;
			}
			if (!(mHuodong.lat == 0 && mHuodong.lng == 0)) {
				Shop shop = mHuodong.getShop();
				MapUserActivity.show(getActivity(), shop);
			}

		}

		/**
		 * Shows the dialog built in initShareWindow; the chosen target then fetches a share url
		 * before anything is sent.
		 */
		public void OnButtonShare(View v) {
			if (weixinShareDialog != null) {
				weixinShareDialog.show();
			}
		}

		/**
		 * The circle share uses the chosen title, an empty content string and the display image,
		 * falling back to tag_str when no title is found.
		 */
		public void prepareShareToCircle() {
			String title = StringUtil.getNoNullString(
					mHuodong.getDisplayName(), mHuodong.title);
			if (StringUtil.isEmpty(title)) {
				title = tag_str;
			}
			String value1 = mHuodong.getDisplayImg().s();
			String value2 = "";
			shareToCircle(getActivity(), title, value2, value1, mShareUrl);
		}

		/**
		 * The argument order makes tag_str the shared title and the huodong title the content.
		 */
		public void prepareShareToFriend() {

			String title = StringUtil.getNoNullString(
					mHuodong.getDisplayName(), mHuodong.title);
			String value1 = mHuodong.getDisplayImg().s();
			String value2 = tag_str;
			shareToFriend(getActivity(), value2, title, value1, mShareUrl);
		}

		/**
		 * The dialog is dismissed right after the share call; it is always non-null here because
		 * only its own listeners lead to this method.
		 */
		public void shareToCircle(Context context, String title, String content,
				String imageUrl, String url) {
			ShareUtil.share_wx(context, ShareUtil.ShareType.circle, title, content,
					imageUrl, url);

			weixinShareDialog.dismiss();
		}

		public void shareToFriend(Context context, String title, String content,
				String imageUrl, String url) {
			ShareUtil.share_wx(context, ShareUtil.ShareType.friend, title, content,
					imageUrl, url);
			weixinShareDialog.dismiss();
		}

		/**
		 * Both listeners check for the com.tencent.mm package first, so the url request and the
		 * share happen only when WeChat is installed; otherwise a toast is shown.
		 */
		private void initShareWindow() {

			if (mHuodong == null) {
				return;
			}

			weixinShareDialog = new WeixinShareAlertDialog(getActivity());
			weixinShareDialog
					.setShareToCircleListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TwUtil.isAppInstalled(getActivity(),
									"com.tencent.mm")) {
								startGetUrl(ShareUtil.ShareType.circle);
							} else {
								Toast.makeText(getActivity(), "未安装微信",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			weixinShareDialog
					.setShareToFriendsListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TwUtil.isAppInstalled(getActivity(),
									"com.tencent.mm")) {
								startGetUrl(ShareUtil.ShareType.friend);
							} else {
								Toast.makeText(getActivity(), "未安装微信",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

		}

		/**
		 * Cancels the coupon animation before the base class pauses; setAnim keeps the same
		 * object, so updateUI can attach it again on a later refresh.
		 */
		@Override
		public void onPause() {
			stopAnim();
			super.onPause();
		}

		/** 监听Account更改事件 */
		public void onEventMainThread(Event.AccountChangedEvent e) {
			// A full refetch; on success updateUI rebuilds all views and initShareWindow replaces
			// the share dialog.
			startGet();
		}

		/** 监听位置更改事件 */
		public void onEventMainThread(Event.LocationChangedEvent e) {
			// Before the first fetch only loc is stored, and updateUI later overwrites it with
			// MyApplication.location; once loaded, only the address line is redrawn.
			loc = e.location;
			if (mHuodong != null)
				setLength();
		}
	}

}
