/*
 * Shows one goods item fetched by id. The activity only builds launch intents and installs one
 * fragment. The fragment reads the id from the intent, injects its views, then requests the goods,
 * its album and a recommendation list. When that reply succeeds, it stores all three in fields,
 * and every section builder reads from those fields, so none of them may run earlier. The bottom
 * bar swaps between a summary row and a like/dislike panel using paired slide animations. Buying
 * prefers the source app over a web page, and sharing first asks the server for a page URL.
 */
package com.vellavo.tw.ui.worthbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Goods;
import com.vellavo.tw.model.WebFrom;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.album.AlbumImageGalleryActivity;
import com.vellavo.tw.ui.comment.CommentListActivity;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.umeng.ShareUtil;
import com.vellavo.tw.util.PixelUtils;
import com.vellavo.tw.util.TwColorUtil;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.WeixinShareAlertDialog;
import com.vellavo.tw.view.mview.ObservableScrollView;
import com.vellavo.tw.view.mview.WebViewWithGoBackActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.model.Album;
import renneren.com.o2o.base.model.MultiSizeImage;
import renneren.com.o2o.util.StringUtil;

import org.apmem.tools.layouts.FlowLayout;

public class GoodsDetailActivity extends ActivityBase {

	/**
	 * Starts the detail screen with only the id; the fragment then reads both string extras as
	 * null, because getStringExtra returns null for absent keys.
	 */
	public static void show(Context context, long goods_id) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("goods_id", goods_id);
        context.startActivity(intent);
    }
	public static void show(Context context, long goods_id,String from) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("goods_id", goods_id);
		intent.putExtra("from", from);
        context.startActivity(intent);
    }
	/**
	 * Stores the source string under "goods_from" rather than "from", so the fragment sees it in
	 * its goods_from field and leaves from null.
	 */
	public static void show(Context context,long goodId,String from,boolean collect) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("goods_id", goodId);
		intent.putExtra("goods_from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentViewDefault();
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
			setSingleFragment(new PlaceholderFragment());
        }
    }

    public static class PlaceholderFragment extends FragmentBase {
		
		/**
		 * Read from the "goods_id" extra with a default of 0, so a launch without the extra
		 * requests id 0.
		 */
		long goods_id ;
		@ViewInject(R.id.slider)
		SliderLayout slider;

		// 透明色
		@ViewInject(R.id.navbar)
		View navbar;
		@ViewInject(R.id.web_detail)
		WebView web_detail;
		@ViewInject(R.id.navbarLeftImageView)
		ImageView back;
		@ViewInject(R.id.ll_tag_out)
		LinearLayout ll_tag_out;
		@ViewInject(R.id.vfront)
		View vfront;
		@ViewInject(R.id.ll_reason)
		LinearLayout ll_reason;
		@ViewInject(R.id.ll_detail)
		LinearLayout ll_detail;
		@ViewInject(R.id.ll_detail_all)
		LinearLayout ll_detail_all;
		@ViewInject(R.id.buttonShare)
		ImageView buttonShare;

		@ViewInject(R.id.tv_name)
		TextView tv_name;
		@ViewInject(R.id.tv_from)
		TextView tv_from;
		@ViewInject(R.id.tv_for)
		TextView tv_for;
		@ViewInject(R.id.tv_reason)
		TextView tv_reason;
		@ViewInject(R.id.tv_price)
		TextView tv_price;
		@ViewInject(R.id.listview)
		ListView listview;
		@ViewInject(R.id.ll_com_in)
		LinearLayout ll_com_in;
		@ViewInject(R.id.ll_com_out)
		View ll_com_out;
		// 好评差评收藏
		@ViewInject(R.id.ll_goods_goods)
		View ll_goods_goods;
		@ViewInject(R.id.ll_goods_comm_out)
		View ll_goods_comm_out;
		@ViewInject(R.id.ll_goods_comm)
		View ll_goods_comm;
		@ViewInject(R.id.ll_comm_goods)
		View ll_comm_goods;
		@ViewInject(R.id.ll_comm_notgoods)
		View ll_comm_notgoods;
		@ViewInject(R.id.ll_comm)
		View ll_comm;
		@ViewInject(R.id.tv_gotobuy)
		View tv_gotobuy;
		@ViewInject(R.id.tv_goods_goods_percent)
		TextView tv_goods_goods_percent;
		@ViewInject(R.id.tv_goods_comm_percent)
		TextView tv_goods_comm_percent;
		@ViewInject(R.id.tv_comm_goods_percent)
		TextView tv_comm_goods_percent;
		@ViewInject(R.id.tv_comm_notgoods_percent)
		TextView tv_comm_notgoods_percent;

		/**
		 * Factor applied to the window width to size the slider, e.g. a 1080 px wide window gives
		 * (int)(1080 * 0.618) = 667 px.
		 */
		double MScale = 0.618;

		/**
		 * Last tag view marked selected, so a new tap can clear its selection before selecting the
		 * tapped one.
		 */
		View old;
		@ViewInject(R.id.fl_tags)
		FlowLayout fl_tags;

		Album album;
		@ViewInject(R.id.scrollView)
		ObservableScrollView scrollView;
		@ViewInject(R.id.checkboxXiangQu)
	    public CheckBox checkboxXiangQu;

		// 导购数据
		Goods goods;
		ArrayList<Goods> recommend;
		BaseAdapter adapter;

		ArrayList<MultiSizeImage> imgs;
		WebViewClient client = new TwWebClient();


		@ViewInject(R.id.ll_contract_out)
		LinearLayout ll_contract_out;
		@ViewInject(R.id.ll_contract_in)
		LinearLayout ll_contract_in;
		Animation mHideAction;

		Animation mShowAction;
		String from="";
		String goods_from="";
		final String defaultString = "童玩儿-宝宝玩到爽";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setRootView(R.layout.goods_layout_fragment);

			goods_id = getActivity().getIntent().getLongExtra("goods_id",0);
			from = getActivity().getIntent().getStringExtra("from");
			goods_from = getActivity().getIntent().getStringExtra("goods_from");
			StringUtil.isEmpty(from);
			StringUtil.isEmpty(goods_from);

			// Injection must come before init and startGet, since both use the injected views,
			// which are null until this call.
			ViewUtils.inject(this, rootView);
			init();
			startGet();
			return rootView;
		}

		public void init(){
			setImgHeight();
			// Fades the navbar in as the user scrolls. It also swaps the back, share and collect
			// icons to their highlight set once the bar is fully opaque.
			scrollView.setOnScrollChangeListener(new ObservableScrollView.OnScrollChangeListener() {
				@Override
				public void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt) {
					//内容的高度
					int lastItemHeigh = scrollView.getChildAt(0).getHeight();
					//scrollView的高度
					int scrollViewHeight = scrollView.getHeight();

					//计算出scrollView还可以滚动的距离
					final int scanScrollHeight = lastItemHeigh - scrollViewHeight;
					// Content that overflows the viewport by less than 50 px leaves the bar and
					// icons untouched.
					if(scanScrollHeight < 50)
						return;
					int alpha;
					alpha = TwColorUtil.getAlpha(t,lastItemHeigh,scrollViewHeight,2);
					if (alpha >= 255) {  // 完全不透明时使用高亮图标
						back.setImageDrawable(getResources().getDrawable(R.mipmap.detail_back_highlight));
						buttonShare.setImageDrawable(getResources().getDrawable(R.mipmap.icon_reply_highlhight));
						checkboxXiangQu.setButtonDrawable(getResources().getDrawable(R.drawable.button_fav_selector_detail_white));
					} else {
						back.setImageDrawable(getResources().getDrawable(R.mipmap.detail_back_default));
						buttonShare.setImageDrawable(getResources().getDrawable(R.mipmap.icon_reply));
						checkboxXiangQu.setButtonDrawable(getResources().getDrawable(R.drawable.button_fav_selector_detail));
					}
					// Puts alpha into the top byte over white RGB. For example, alpha 128 gives
					// 0x80FFFFFF, and 255 wraps in int arithmetic to the bit pattern 0xFFFFFFFF,
					// which is opaque white.
					navbar.setBackgroundColor(alpha*0x1000000+0xffffff);
				}
			});
		}


		public void setTags() {
			// Hides the tag row when the goods has no tags or is not loaded yet.
			if (goods == null || goods.tags == null || goods.tags.size() <= 0) {
                fl_tags.setVisibility(View.GONE);
                return;
            }

            final ArrayList<Goods.Tag> tags = goods.tags;

            PixelUtils.dp2px(20);

            // Walks the list backwards and inserts each view at index 0, so the views end up in
            // the same order as the list.
            for (int i = tags.size() - 1; i >= 0; i--) {

                View view = View.inflate(getActivity(), R.layout.goods_tags, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_tags);
                tv.setText(tags.get(i).title);

                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 判断old非空-》old释放
                        if (old != null) {
                            old.setSelected(false);
                        }
                        // 设置当前选择
                        v.setSelected(true);
                        old = v;
                        GoodsTagListActivity.show(getActivity(), tags.get(index));
                    }
                });
                fl_tags.addView(view,0);
            }
        }


		/**
		 * Must run before the slider is laid out; it sets only the height, which is a fixed
		 * fraction of the window width.
		 */
		private void setImgHeight() {
			ViewGroup.LayoutParams params = slider.getLayoutParams();
			params.height = (int) (MyApplication
					.getWindowWidth(getActivity()) * MScale);
			slider.setLayoutParams(params);
		}

		private void startGet() {
			showWaiting();
			// Entry point of the data flow; the waiting indicator stays up until the single reply
			// arrives.
			MyProtocol.startGetGoodsDetail(getActivity(), rpc, goods_id, null,
					new MyProtocol.GetGoodsRpcResultListener() {

						@Override
						public void onRpcResult(Rpc.RpcResult result, Goods goods,
												Album album, ArrayList<Goods> recommend) {
							hideWaiting();
							if (result.isSucceed()) {
								GoodsDetailActivity.PlaceholderFragment.this.goods = goods;
								GoodsDetailActivity.PlaceholderFragment.this.album = album;
								GoodsDetailActivity.PlaceholderFragment.this.recommend = recommend;

								// setAdapter creates the adapter, so it must run before
								// notifyDataSetChanged, which would otherwise hit a null field.
								setAdapter();
								adapter.notifyDataSetChanged();

								// The share dialog exists only after this succeeds; until then
								// onShareClicked does nothing.
								initShareWindow();
								updateUi();
							} else {
								showError(result);
								// On failure the screen closes after one second. The null check
								// covers a fragment already detached by then.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (getActivity() != null)
											getActivity().finish();
									}
								}, 1000);
							}
						}
					});
		}

		/**
		 * Fills every section from the loaded goods. goods.from is dereferenced directly, so a
		 * reply without a source would throw here.
		 */
		private void updateUi() {
			if(goods == null) return;
			tv_name.setText(goods.title);
			tv_from.setText(goods.from.name);
			tv_for.setText(goods.age_info);
			tv_price.setText(goods.money_price);
			web_detail.setWebViewClient(client);
			setCommPrice();
			setReason();
			setEvaluations();
			setBottom();
			setSlider();
			setTags();

			if(recommend == null||recommend.size()==0){
				ll_tag_out.setVisibility(View.GONE);
			}else{
				ll_tag_out.setVisibility(View.VISIBLE);
			}

			checkboxXiangQu.setChecked(goods.is_collected > 0);
			checkboxXiangQu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Blocks repeat taps until the collect request answers, so two toggles cannot
					// be in flight at once.
					v.setClickable(false);
					//如果是为收藏，则进行收藏
					final boolean isChecked = goods.is_collected == 0;

					if (GoodsDetailActivity.PlaceholderFragment.this.app().isRegistered()) {
						MyProtocol.startSetGoodsCollect(getActivity(), rpc, goods_id, isChecked/*新状态*/, null, new MyProtocol.DefaultResultListener() {

							@Override
							public void onRpcResult(Rpc.RpcResult result) {
								v.setClickable(true);
								if (result.isSucceed()) {
									if(isChecked)
										Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(getActivity(),"取消收藏",Toast.LENGTH_SHORT).show();
									goods.is_collected = isChecked?1:0;
									EventBus.getDefault().post(new Event.DetailQuguoChangedEvent());
								} else {
									// On failure the checkbox is reset from the unchanged stored
									// flag, undoing its automatic toggle.
									checkboxXiangQu.setChecked(goods.is_collected > 0);
									showError(result);
								}
							}
						});

					} else {
						// A guest is sent to login, and the checkbox is forced back to unchecked
						// because no request was made.
						LoginHomeActivity.show(getActivity());
						v.setClickable(true);
						checkboxXiangQu.setChecked(false);
					}
				}
			});
		}

		/**
		 * setAnim must run before animout, since animout starts mHideAction. The initial animout
		 * leaves the summary row showing and the like/dislike panel hidden.
		 */
		private void setBottom() {
			setBottomText();
			setAnim();
			animout();
			vfront.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// vfront acts as an overlay while the like/dislike panel is open; tapping it
					// closes the panel.
					vfront.setVisibility(View.GONE);
					animout();
				}
			});
			ll_goods_goods.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vfront.setVisibility(View.VISIBLE);
					animin();
				}
			});
			ll_goods_comm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommentListActivity
							.show(getActivity(), goods);
				}
			});
			ll_comm_goods.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Sends a like value of 1; the dislike handler below sends -1. The panel
					// closes right away, without waiting for the reply.
					MyProtocol.startGoodsSetLike(getActivity(), rpc,
							"goods", goods.id, 1, null,
							new MyProtocol.GoodsSetLikeListener() {

								@Override
								public void onRpcResult(Rpc.RpcResult result,
														int count_like, int count_unlike) {
									if (result.isSucceed()) {
										showToast("好货");
										// The posted counts are what onEventMainThread uses to
										// refresh the bottom text when this fragment receives bus
										// events.
										EventBus.getDefault().post(
												new Event.GoodsLikeChangedEvent(
														count_like, count_unlike));
									} else {
										showError(result);
									}
								}
							});
					vfront.setVisibility(View.GONE);
					animout();
				}
			});
			ll_comm_notgoods.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyProtocol.startGoodsSetLike(getActivity(), rpc,
							"goods", goods.id, -1, null,
							new MyProtocol.GoodsSetLikeListener() {

								@Override
								public void onRpcResult(Rpc.RpcResult result,
														int count_like, int count_unlike) {
									if (result.isSucceed()) {
										showToast("不好");
										EventBus.getDefault().post(
												new Event.GoodsLikeChangedEvent(
														count_like, count_unlike));
									} else {
										showError(result);
									}
								}
							});
					vfront.setVisibility(View.GONE);
					animout();
				}
			});
			tv_gotobuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gotobuy();
				}
			});
		}

		/**
		 * Opens the goods in its source app when an app link exists and the source package is
		 * installed. Otherwise it reports a "link" feedback and opens the web link in an in-app
		 * page.
		 */
		private void gotobuy(){
			if(goods == null)
				return;
			if (!StringUtil.isEmpty(goods.applink)) {
				TwUtil.log_d("goods_buy:go to applink---"+goods.applink);
				WebFrom from = goods.from;
				if (from != null && !StringUtil.isEmpty(from.android_pkg)) {
					TwUtil.log_d("goods_buy:app package---"+from.android_pkg);
					// 安装则able
					if (TwUtil.isAppInstalled(getActivity(),
							from.android_pkg)) {
						TwUtil.log_d("goods_buy:package is not null---"+from.android_pkg);
						gotoApp(goods.applink);
						return;
					}
				}
			}

			MyProtocol.startGoodsFeedback(getActivity(), rpc,
					goods.id, "link",null,
					new MyProtocol.DefaultResultListener() {

						@Override
						public void onRpcResult(Rpc.RpcResult result) {
							if (!result.isSucceed()) {
								showError(result);
							}
						}
					});

			TwUtil.log_d("goods_buy:go to link---"+goods.link);
			WebViewWithGoBackActivity.show(getActivity(), "url",
					goods.link,"好货",goods.from);
		}

		/**
		 * Opens the app link as a VIEW intent, and reports "applink" feedback only after
		 * startActivity returned.
		 */
		private void gotoApp(String applink) {


			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(applink);
			intent.setData(content_url);

			try {
				startActivity(intent);
				MyProtocol.startGoodsFeedback(getActivity(), rpc,
						goods.id, "applink",null,
						new MyProtocol.DefaultResultListener() {

							@Override
							public void onRpcResult(Rpc.RpcResult result) {
								if (!result.isSucceed()) {
									showError(result);
								}
							}
						});
			}catch(Exception e) {
				WebViewWithGoBackActivity.show(getActivity(), "url",
						goods.link,"好货",goods.from);
				MyProtocol.startGoodsFeedback(getActivity(), rpc,
						goods.id, "link",null,
						new MyProtocol.DefaultResultListener() {

							@Override
							public void onRpcResult(Rpc.RpcResult result) {
								if (!result.isSucceed()) {
									showError(result);
								}
							}
						});
			}
		}

		/**
		 * Slides the summary row out, then after 300 ms, the same as the animation duration, hides
		 * it and slides the like/dislike panel in.
		 */
		public void animin() {
			ll_goods_comm_out.startAnimation(mHideAction);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ll_goods_comm_out.setVisibility(View.GONE);
					ll_comm.startAnimation(mShowAction);
					ll_comm.setVisibility(View.VISIBLE);
				}
			}, 300);
		}

		/**
		 * Mirror of animin: hides the panel and brings the summary row back after the same 300 ms
		 * delay.
		 */
		public void animout() {
			ll_comm.startAnimation(mHideAction);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ll_comm.setVisibility(View.GONE);
					ll_goods_comm_out.startAnimation(mShowAction);
					ll_goods_comm_out.setVisibility(View.VISIBLE);
				}
			}, 300);

		}

		/**
		 * Both animations move only vertically by one of the view's own heights. Show rises from
		 * one height below to its place, and hide drops from its place to one height below.
		 */
		private void setAnim() {
			mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,

					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0f);
			mShowAction.setDuration(300);

			mHideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,

					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					1f);
			mHideAction.setDuration(300);
		}

		private void setBottomText() {
			// Reads goods directly, so it must only run after a successful load. A percent of 85
			// shows as "(85%)".
			tv_goods_goods_percent.setText("(" + goods.getPercent() + "%)");
			tv_goods_comm_percent.setText("(" + goods.count_comment + ")");
			tv_comm_goods_percent.setText("" + goods.count_like);
			tv_comm_notgoods_percent.setText("" + goods.count_unlike);
		}

		// 测评
		private void setEvaluations() {
			// Hides the whole evaluation block when there are none. Otherwise each evaluation
			// becomes a row that opens its link in a web page.
			if (goods.evaluations == null || goods.evaluations.size() == 0) {
				ll_contract_out.setVisibility(View.GONE);
				return;
			}
			ArrayList<Goods.Evaluation> evaluations = goods.evaluations;
			int textColor = Color.parseColor("#ff6e6e6e");
			for (int i = 0; i < evaluations.size(); i++) {
				final Goods.Evaluation tmpEva = evaluations.get(i);
				View view = View.inflate(getActivity(),
						R.layout.goods_contracts_cell, null);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.setText(tmpEva.title);
				tv.setTextColor(textColor);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WebViewWithGoBackActivity.show(getActivity(), "url",
								tmpEva.link, "评测");
					}
				});
				ll_contract_in.addView(view);
			}
		}

		// 理由，和详情
		private void setReason() {
			// Short description and rich detail are shown independently. The detail is HTML loaded
			// with a null base URL through the shared web client.
			if (StringUtil.isEmpty(goods.desc)) {
				ll_reason.setVisibility(View.GONE);
			} else {
				ll_reason.setVisibility(View.VISIBLE);
				tv_reason.setText(goods.desc);
			}
			if (StringUtil.isEmpty(goods.detail)) {
				ll_detail.setVisibility(View.GONE);
			} else {
				ll_detail.setVisibility(View.VISIBLE);
				web_detail.loadDataWithBaseURL(null, goods.detail,
						"text/html", "UTF-8", null);
			}
			// The outer container is hidden only when both parts are empty.
			if (StringUtil.isEmpty(goods.desc)&&StringUtil.isEmpty(goods.detail)) {
				ll_detail_all.setVisibility(View.GONE);
			}
		}

        // 比价
		public void setCommPrice() {
            final ArrayList<Goods.Contrast> contrasts = goods.contrasts;
			// 若比价为空,隐藏
			if (contrasts == null || contrasts.size() == 0) {
				ll_com_out.setVisibility(View.GONE);
				return;
			}
			// 每一个比价
			for (int i = 0; i < contrasts.size(); i++) {
				final Goods.Contrast tmpCon = contrasts.get(i);
				View view = View.inflate(getActivity(),
						R.layout.goods_bijia_cell, null);
				TextView tv_shopname = (TextView) view
						.findViewById(R.id.tv_shopname);
				tv_shopname.setText(tmpCon.from.name);
				TextView tv_shopprice = (TextView) view
						.findViewById(R.id.tv_shopprice);
				tv_shopprice.setText("¥" + tmpCon.price);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						WebViewWithGoBackActivity.show(getActivity(), "url",
								tmpCon.link,"Contrast");
					}
				});
				ll_com_in.addView(view);
			}
		}

		private void setAdapter() {
			// The adapter returns the recommend field on each call instead of a copy, so it
			// reflects whatever list that field holds at the time.
			adapter = new GoodsAdapter(getActivity()) {
				@Override
				public ArrayList<Goods> getGoodses() {
					return recommend;
				}
			};
			if (recommend == null || recommend.size() == 0) {
				ll_tag_out.setVisibility(View.GONE);
			} else {
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
						// Opens a fresh detail screen for the tapped recommendation, picked by
						// list position.
						GoodsDetailActivity.show(getActivity(), recommend.get(arg2).id);
					}
				});
			}
		}


		private void setSlider() {
			// Uses the large size of each album image. A tap opens the gallery at that image's
			// position, and auto-cycling is stopped so slides change only by swipe.
			imgs = album.getImgs();
			for (int i = 0; i < imgs.size(); i++) {
				final MultiSizeImage tmp = imgs.get(i);
				DefaultSliderView sliderView = new DefaultSliderView(getActivity());
				final int position = i;
				sliderView.image(tmp.l())
						.setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
						.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {

							@Override
							public void onSliderClick(BaseSliderView arg0) {
								AlbumImageGalleryActivity.show(getActivity(),
										album.rows,album.name,position);
							}
						});
				slider.addSlider(sliderView);
			}
			slider.stopAutoCycle();
		}


		@OnClick(R.id.navbarLeftImageView)
		@Override
		public void onBackClicked(View v) {
			super.onBackClicked(v);
		}

		/**
		 * Delays by 300 ms, the same as the panel animations, before copying the new counts into
		 * goods and redrawing the bottom text.
		 */
		public void onEventMainThread(final Event.GoodsLikeChangedEvent event) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					goods.count_like = event.count_like;
					goods.count_unlike = event.count_unlike;
					setBottomText();
				}
			}, 300);
		}

		/**
		 * Filled by startGetUrl just before either prepareShare method runs; both methods read it
		 * as the share link.
		 */
		String mShareUrl;// 分享地址

		/**
		 * Builds a title around the goods title, or a generic one when the title is empty, and
		 * shares with an empty body.
		 */
		public void prepareShareToCircle() {
			String title = goods.title;
			if (StringUtil.isEmpty(title)) {
				title = "我分享了一个好货,推荐你也来看看";
			} else {
				title = "我分享了" + title + ",推荐你也来看看";
			}
			String imgUrl = goods.getDisplayImg().s();
			shareToCircle(getActivity(), title, "", imgUrl, mShareUrl);
		}

		public void prepareShareToFriend() {
			String title = goods.title;
			if (StringUtil.isEmpty(title)) {
				// An empty title is replaced by a single space rather than passed on empty.
				title = " ";
			}
			String imgUrl = goods.getDisplayImg().s();
			shareToFriend(getActivity(), title, "今天发现一个好东西，给你分享一下", imgUrl,
					mShareUrl);
		}

		/**
		 * Dismisses the share dialog after handing off, so it must already exist, which
		 * initShareWindow guarantees once data has loaded.
		 */
		public void shareToCircle(Context context, final String title,
								  final String content, String imgUri, String link) {
			ShareUtil.share_wx(context, ShareUtil.ShareType.circle, title,
					content, imgUri, link);
			weixinShareDialog.dismiss();
		}

		public void shareToFriend(Context context, final String title,
								  final String content, String imgUri, String link) {
			ShareUtil.share_wx(context, ShareUtil.ShareType.friend, title,
					content, imgUri, link);
			weixinShareDialog.dismiss();
		}


		WeixinShareAlertDialog weixinShareDialog;
		/**
		 * Both share options first check that the fixed target package is installed, showing a
		 * toast and stopping if it is not.
		 */
		private void initShareWindow() {
			if (goods == null) {
				return;
			}
			weixinShareDialog = new WeixinShareAlertDialog(getActivity());
			weixinShareDialog.setShareToCircleListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
						Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					startGetUrl(ShareUtil.ShareType.circle);
				}
			});
			weixinShareDialog.setShareToFriendsListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
						Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					startGetUrl(ShareUtil.ShareType.friend);
				}
			});
		}

		@OnClick(R.id.buttonShare)
		public void onShareClicked(View v) {
			if (weixinShareDialog != null)
				weixinShareDialog.show();
		}

		/**
		 * Asks the server for the goods' share page URL each time an option is picked. On success
		 * it stores the URL and dispatches to the matching prepare method.
		 */
		private void startGetUrl(final ShareUtil.ShareType where) {
			if (goods != null) {
				MyProtocol.startGetWapUrl(getActivity(), rpc, "goods",
						goods.id, accountkidid(), "", null,
						new MyProtocol.GetWapUrlRpcResultListener() {

							@Override
							public void onRpcResult(Rpc.RpcResult result,
													String wapurl) {
								if (result.isSucceed()) {
									mShareUrl = wapurl;
									if (where == ShareUtil.ShareType.circle) {
										prepareShareToCircle();
									} else if (where == ShareUtil.ShareType.friend) {
										prepareShareToFriend();
									}
								} else {
									showError(result);
								}
							}
						});
			}
		}
	}
}
