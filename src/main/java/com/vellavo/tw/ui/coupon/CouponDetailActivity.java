/*
 * Shows one coupon template fetched by id and lets the user claim it, optionally book it, or share
 * it to WeChat. The activity only hosts CouponDetailFragment, which loads the coupon over RPC,
 * fills its views, and builds the share dialog once the data has arrived. Claiming walks through a
 * login check, a coin-balance check and a confirmation dialog, then calls the claim RPC, which may
 * be followed by a use RPC. A LocationChangedEvent stores the user's position and reloads the
 * coupon, so the address line can show a distance.
 */
package com.vellavo.tw.ui.coupon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Coupon;
import com.vellavo.tw.model.CouponImpl;
import com.vellavo.tw.model.FHParent;
import com.vellavo.tw.model.Fuwu;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.model.Shop;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.coin.CoinAlert;
import com.vellavo.tw.ui.coin.ZhuanbiActivity;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.ui.coupon.mine.CouponUseSucceedActivity;
import com.vellavo.tw.ui.fuwu.FuwuDetailActivity;
import com.vellavo.tw.ui.map.MapUserActivity;
import com.vellavo.tw.umeng.ShareUtil;
import com.vellavo.tw.util.TwColorUtil;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.HttpImageView;
import com.vellavo.tw.view.WeixinShareAlertDialog;
import com.vellavo.tw.view.mview.ObservableScrollView;

import de.greenrobot.event.EventBus;

import myutil.util.BkDateUtil;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

/**
 * 优惠券详情
 */
public class CouponDetailActivity extends ActivityBase {

    /**
     * Starts the detail screen for a coupon template; the extra key "id" must match the one
     * CouponDetailFragment reads with getLongExtra.
     */
    public static void show(Context context, long id) {
        Intent intent = new Intent(context, CouponDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // The fragment is added only on first creation, because after recreation the framework
        // restores fragments itself and adding again would stack a second copy.
        if (savedInstanceState == null) {
            setSingleFragment(new CouponDetailFragment());
        }
    }

    /**
     * Holds all screen state; the views are bound by xUtils when ViewUtils.inject runs in
     * onCreateView, so they are null before that call.
     */
    public static class CouponDetailFragment extends FragmentBase {
        @ViewInject(R.id.iv_coupon_detail_img)
        HttpImageView iv_coupon_detail_img;
        @ViewInject(R.id.iv_coupon_detail_gotolook)
        TextView iv_coupon_detail_gotolook;

        @ViewInject(R.id.tv_coupon_detail_name)
        TextView tv_coupon_detail_name; // 服务名称
        @ViewInject(R.id.iv_coupon_detail_money)
        TextView iv_coupon_detail_money;
        @ViewInject(R.id.tv_coupon_detail_money)
        TextView tv_coupon_detail_money; // 优惠券折扣或面额
        @ViewInject(R.id.tv_coupon_detail_class)
        TextView tv_coupon_detail_class; // 优惠券类型
        @ViewInject(R.id.tv_coupon_detail_num)
        TextView tv_coupon_detail_num;
        @ViewInject(R.id.tv_coupon_detail_time)
        TextView tv_coupon_detail_time; // 优惠券使用期限
        @ViewInject(R.id.tv_coupon_fx)
        TextView tv_coupon_fx;

        @ViewInject(R.id.address_ll)
        View address_ll;
        @ViewInject(R.id.address_ll_out)
        View address_ll_out;
        @ViewInject(R.id.textViewAddress)
        TextView textViewAddress;

        @ViewInject(R.id.web_coupon_detail_content)
        WebView web_coupon_detail_content; // 优惠券信息
        @ViewInject(R.id.web_coupon_detail_care)
        WebView web_coupon_detail_care; // 优惠券使用注意事项

        @ViewInject(R.id.tv_coupon_use)
        TextView tv_coupon_use;
        @ViewInject(R.id.tv_coupon_used)
        TextView tv_coupon_used;
        @ViewInject(R.id.tv_coupon_have_expired)
        TextView tv_coupon_have_expired;

        @ViewInject(R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;

        @ViewInject(R.id.scrollView)
        ObservableScrollView scrollView;
        @ViewInject(R.id.ll_coupon_detail_content)
        LinearLayout ll_coupon_detail_content;
        @ViewInject(R.id.ll_coupon_detail_content_out)
        LinearLayout ll_coupon_detail_content_out;
        @ViewInject(R.id.ll_coupon_detail_care)
        LinearLayout ll_coupon_detail_care;
        @ViewInject(R.id.ll_coupon_detail_care_in)
        LinearLayout ll_coupon_detail_care_in;

        @ViewInject(R.id.ll_title)
        View ll_title;
        @ViewInject(R.id.ll_coupon_detail_money)
        View ll_coupon_detail_money;

        @ViewInject(R.id.tv_coupon_detail_used)
        TextView tv_coupon_detail_used;
        @ViewInject(R.id.tv_coupon_detail_book)
        TextView tv_coupon_detail_book;
        @ViewInject(R.id.ll_coupon_detail_book)
        LinearLayout ll_coupon_detail_book;

        @ViewInject(R.id.ll_coupon_toUse)
        LinearLayout ll_coupon_toUse;

        /**
         * Coupon template id from the intent; it is 0 when the extra is missing.
         */
        long id;
        /**
         * Set only by a successful detail fetch; it stays null until then, which is why the click
         * and share paths check it first.
         */
        CouponImpl mCouponImpl;

        WebViewClient client = new TwWebClient();
        BaiduLoc loc = new BaiduLoc();
        /**
         * Created in initShareWindow after the first successful load; until then the share button
         * does nothing.
         */
        WeixinShareAlertDialog weixinShareDialog;
        /**
         * Filled by startGetUrl just before each share, so every share uses a freshly requested
         * link.
         */
        String mShareUrl = null;
        /**
         * Assigned only in onEventMainThread; it is null until the first location event, and it is
         * passed to TwUtil.setLength for the distance text.
         */
        BDLocation location;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.coupon_detail);
            ViewUtils.inject(this, rootView);

            // Reads the id before init, because startGet sends this id in its request.
            id = getActivity().getIntent().getLongExtra("id", 0);

            MyApplication.startLoc(getActivity(), rpc);
            init();

            return rootView;
        }

        private void init() {
            scrollView.setOnScrollChangeListener(new ObservableScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChanged(ObservableScrollView parent, int l, int t, int oldl, int oldt) {
                    // The scroll view's single child is the whole content, so its height minus the
                    // viewport height is how far the page can scroll.
                    int totalheight = scrollView.getChildAt(0).getHeight();
                    int myheight = scrollView.getHeight();
                    // When the page can scroll less than 50 px, the title bar is left as it is
                    // rather than faded.
                    if (totalheight - myheight < 50) {
                        return;
                    }
                    int max = 255;
                    int alpha = TwColorUtil.getAlpha(t, totalheight, myheight, 2);
                    // Below full opacity the default back icon is used; at 255 the highlight icon
                    // replaces it.
                    if (alpha < max) {
                        navbarLeftImageView.setImageDrawable(getResources().getDrawable(R.mipmap.detail_back_default));
                    } else {
                        navbarLeftImageView.setImageDrawable(getResources().getDrawable(R.mipmap.detail_back_highlight));
                    }
                    // alpha * 2^24 + 0xFFFFFF packs alpha into the top byte over white RGB; 128
                    // gives 0x80FFFFFF, and 255 overflows int to -1, which is 0xFFFFFFFF, opaque
                    // white.
                    ll_title.setBackgroundColor(alpha * 16777216 + 16777215);
                }
            });

            startGet();
        }

        /**
         * Runs once from init and again on every location event, each time replacing mCouponImpl
         * and rebuilding the views and the share dialog.
         */
        private void startGet() {
            showWaiting();
            MyProtocol.startGetCouponImplDetail(getActivity(), rpc, id, null, new MyProtocol.CouponImplDetailRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, CouponImpl data) {
                    hideWaiting();
                    if (result.isSucceed()) {
                        mCouponImpl = data;

                        updateUI(mCouponImpl);
                        initShareWindow();
                    } else {
                        showError(result);
                        // On failure the error is shown for one second and the activity then
                        // closes; the null check skips finish if the fragment has already been
                        // detached.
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
         * Only the name is set here; all other fields are filled by setUrl and doDetail.
         */
        private void updateUI(CouponImpl mCouponImpl) {
            if (this.mCouponImpl == null) {
                return;
            }
            setUrl(mCouponImpl);
            tv_coupon_detail_name.setText(mCouponImpl.getName());

        }

        /**
         * Prefers the service (fuwu) when it has an image, otherwise the activity (huodong) when
         * it has one; if neither has an image, doDetail is not called and only the name is shown.
         */
        private void setUrl(CouponImpl cpi) {
            if (cpi == null) {
                return;
            }
            if (cpi.fuwu != null && cpi.fuwu.img != null) {
                doDetail(cpi, cpi.fuwu);
            } else if (cpi.huodong != null && cpi.huodong.img != null) {
                doDetail(cpi, cpi.huodong);
            }

        }

        /**
         * Wires every part of the screen that depends on the linked service or activity; fw comes
         * from setUrl and is the object the buttons, address and name refer to.
         */
        private void doDetail(final CouponImpl cpi, final FHParent fw) {
            if (fw == null) {
                return;
            }
            iv_coupon_detail_gotolook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Services open their own detail screen by id, while activities navigate
                    // through Huodong.gotoDetail with a source tag.
                    if (fw instanceof Fuwu) {
                        FuwuDetailActivity.show(getActivity(), fw.id);
                    } else if (fw instanceof Huodong) {
                        Huodong hd = (Huodong) fw;
                        hd.gotoDetail(getActivity(), "coupon_tpl_detail");
                    }
                }
            });

            if (fw.img != null) {
                // The banner uses the coupon's own safe image at size l, not fw.img; fw.img only
                // decides whether to set it.
                iv_coupon_detail_img.setUrl(cpi.getSafeImg() != null ? cpi.getSafeImg().l() : null);
            }
            tv_coupon_detail_name.setText(fw.name);
            setMoney(cpi);
            // Validity is shown as start and end joined by a dash, e.g. "2020.01.01-2020.03.31" in
            // yyyy.MM.dd form.
            tv_coupon_detail_time.setText(BkDateUtil.date2String(cpi.start_time, "yyyy.MM.dd") + "-"
                    + BkDateUtil.date2String(cpi.end_time, "yyyy.MM.dd"));

            setAddress(fw);
            setWebView(cpi, fw);

            tv_coupon_fx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (cpi == null) {
                        return;
                    }

                    // The share dialog is built after the data arrives, so a tap before that
                    // returns without effect.
                    if (weixinShareDialog == null) {

                        return;
                    }
                    weixinShareDialog.show();

                }
            });
            setButton(cpi);
        }

        /**
         * get == 1 means the coupon can still be claimed; any other value shows the gray "all
         * claimed" state and removes the listener.
         */
        private void setButton(CouponImpl cpi) {
            tv_coupon_use.setBackgroundResource(cpi.get == 1 ? R.mipmap.coupon_anniu_pop : R.mipmap.btn_back_gray);

            if (cpi.get != 1) {
                tv_coupon_use.setText("已领完");
                tv_coupon_use.setOnClickListener(null);
            } else {

                // Paid coupons show the price, e.g. coin_price 20 gives "20币 兑换"; free ones show
                // "立即领取".
                if (cpi.coin_price != 0) {

                    tv_coupon_use.setEnabled(true);

                    tv_coupon_use.setText(cpi.coin_price + "币 兑换");
                } else if (cpi.coin_price == 0) {

                    tv_coupon_use.setEnabled(true);

                    tv_coupon_use.setText("立即领取");
                }
            }
        }

        /**
         * Needs mCouponImpl and mShareUrl set; startGetUrl calls this only after storing the link.
         */
        public void prepareShareToCircle() {

            // The title is picked from the name and the template title, and falls back to the
            // fixed slogan when both are empty.
            String title = StringUtil.getNoNullString(mCouponImpl.getName(), mCouponImpl.title);
            if (StringUtil.isEmpty(title)) {
                title = "有好东西我都不会忘记你，快来领童玩儿优惠券吧!";
            }

            // The small image size is used as the share thumbnail.
            String imageUrl = mCouponImpl.getSafeImg().s();
            shareToCircle(getActivity(), title, "", imageUrl, mShareUrl);
        }

        /**
         * Friend shares reverse the circle layout: the slogan is the title and the coupon name
         * becomes the body text.
         */
        public void prepareShareToFriend() {
            String title = "有好东西我都不会忘记你，快来领童玩儿优惠券吧!";
            String content = StringUtil.getNoNullString(mCouponImpl.getName(), mCouponImpl.title);
            String imageUrl = mCouponImpl.getSafeImg().s();
            shareToFriend(getActivity(), title, content, imageUrl, mShareUrl);
        }

        /**
         * Hands the share to the WeChat helper, then closes the picker dialog.
         */
        public void shareToCircle(Context context, String title, String content, String imageUrl, String wapUrl) {
            ShareUtil.share_wx(context, ShareUtil.ShareType.circle, title, content, imageUrl, wapUrl);
            weixinShareDialog.dismiss();
        }

        public void shareToFriend(Context context, String title, String content, String imageUrl, String wapUrl) {
            ShareUtil.share_wx(context, ShareUtil.ShareType.friend, title, content, imageUrl, wapUrl);
            weixinShareDialog.dismiss();
        }

        /**
         * Both buttons check that the WeChat package "com.tencent.mm" is installed before asking
         * the server for a link, and show a toast instead when it is not.
         */
        private void initShareWindow() {
            if (mCouponImpl == null) {
                return;
            }
            weixinShareDialog = new WeixinShareAlertDialog(getActivity());

            weixinShareDialog.setShareToCircleListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    startGetUrl(ShareUtil.ShareType.circle);
                }
            });

            weixinShareDialog.setShareToFriendsListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    startGetUrl(ShareUtil.ShareType.friend);
                }
            });
        }

        /**
         * Requests a WAP link for the "coupon_tpl" page of this coupon for the current kid on the
         * "weixin" channel, then continues with the share type that was tapped.
         */
        private void startGetUrl(final ShareUtil.ShareType type) {
            MyProtocol.startGetWapUrl(getActivity(), rpc, "coupon_tpl", mCouponImpl.id, accountkidid(), "weixin",
                    null, new MyProtocol.GetWapUrlRpcResultListener() {
                        @Override
                        public void onRpcResult(Rpc.RpcResult result, String data) {
                            if (result.isSucceed()) {
                                mShareUrl = data;

                                if (type == ShareUtil.ShareType.circle) {
                                    prepareShareToCircle();
                                } else if (type == ShareUtil.ShareType.friend) {
                                    prepareShareToFriend();
                                }
                            } else {
                                // On failure nothing is shared and the dialog stays open.
                                showError(result);
                            }
                        }
                    });
        }

        /**
         * Description and usage notes are HTML strings loaded with a null base URL; each section
         * is hidden when its HTML is empty, so no blank web view is left on screen.
         */
        private void setWebView(CouponImpl cpi, FHParent fw) {
            web_coupon_detail_content.setWebViewClient(client);
            if (StringUtil.isEmpty(cpi.desc)) {
                ll_coupon_detail_content_out.setVisibility(View.GONE);
            } else {
                web_coupon_detail_content.loadDataWithBaseURL(null, cpi.desc, "text/html", "UTF-8", null);
                ll_coupon_detail_content_out.setVisibility(View.VISIBLE);
            }

            web_coupon_detail_care.setWebViewClient(client);
            if (StringUtil.isEmpty(cpi.readme)) {
                ll_coupon_detail_care.setVisibility(View.GONE);
            } else {
                web_coupon_detail_care.loadDataWithBaseURL(null, cpi.readme, "text/html", "UTF-8", null);
                ll_coupon_detail_care.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The address line reads "地址：" + address + " " + distance, with the distance text computed
         * from the current location and the item's display coordinates.
         */
        private void setAddress(final FHParent fw) {
            String distance = TwUtil.setLength(location, fw.getDisplayLat(), fw.getDisplayLng());

            String address = "地址：" + fw.address + " " + distance;

            textViewAddress.setText(address);
            address_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When the display address is "多个地址" (multiple addresses), no single shop can
                    // be shown, so the tap does nothing.
                    if (fw.getDisplayAddress() != null && fw.getDisplayAddress().equals("多个地址")) {
                        return;
                    }

                    Shop s = fw.getShop();
                    MapUserActivity.show(getActivity(), s);
                }

            });
            // Visibility follows the display address, not fw.address, so the row hides when there
            // is no display address even if fw.address is set.
            if (StringUtil.isEmpty(fw.getDisplayAddress())) {
                address_ll_out.setVisibility(View.GONE);
            } else {
                address_ll_out.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Three coupon types are handled: tiyan shows only the label "体验券", zhekou shows "¥ " and
         * the formatted deduction marked as a cash voucher, and jinbi shows coin_convert marked as
         * coins; any other type leaves these views unchanged.
         */
        private void setMoney(CouponImpl cpi) {
            if ("tiyan".equals(cpi.type)) {
                tv_coupon_detail_money.setText("体验券");
                iv_coupon_detail_money.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the type label's space, so the layout does not
                // shift.
                tv_coupon_detail_class.setVisibility(View.INVISIBLE);
            } else if ("zhekou".equals(cpi.type)) {
                iv_coupon_detail_money.setVisibility(View.VISIBLE);
                iv_coupon_detail_money.setText("¥ ");
                tv_coupon_detail_money.setText(TwUtil.formatMoney(cpi.deduction));
                tv_coupon_detail_class.setVisibility(View.VISIBLE);
                tv_coupon_detail_class.setText("代金券");
            } else if ("jinbi".equals(cpi.type)) {
                iv_coupon_detail_money.setVisibility(View.GONE);
                tv_coupon_detail_money.setText("" + cpi.coin_convert);

                tv_coupon_detail_class.setVisibility(View.VISIBLE);
                tv_coupon_detail_class.setText("童玩币");
            }

        }

        final String defaultString = "有好东西我都不会忘记你，快来领童玩儿优惠券吧!";

        /**
         * xUtils binds this to the nav bar back icon; it only delegates to the base handling.
         */
        @OnClick(R.id.navbarLeftImageView)
        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        /**
         * Checks run in order: loaded data, then a registered user, then the balance, and only
         * then a confirm dialog.
         */
        @OnClick(R.id.ll_coupon_toUse)
        public void onCouponClicked(View v) {
            if (mCouponImpl == null) {
                return;
            }
            if (!checkRegistered()) {
                return;
            }
            boolean isEnough = false;
            // Enough means free (price <= 0) or price <= balance; price 30 with balance 20 fails
            // and shows the top-up reminder instead.
            if (mCouponImpl.coin_price <= 0 || mCouponImpl.coin_price <= account().coin_count) {
                isEnough = true;
            }

            if (!isEnough) {
                CoinAlert.showAlert(getActivity());// 童玩币充值提醒
                return;
            }

            // Free coupons get a claim dialog, paid ones an exchange dialog that states the cost.
            if (mCouponImpl.coin_price <= 0) {
                showAlertFree(mCouponImpl);
            } else {
                showAlert(mCouponImpl);
            }

        }

        /**
         * Not cancelable, so one of the three buttons must be pressed: claim, claim and book, or
         * cancel, which does nothing.
         */
        private void showAlertFree(final CouponImpl cp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("您要领取该张优惠券吗？");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getCoupon(cp);
                }
            }).setNeutralButton("领取并预约", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getCouponAndUse(cp);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }

        /**
         * Same three choices as the free dialog, but both confirm paths check the balance again
         * before calling the server.
         */
        private void showAlert(final CouponImpl cp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("您要兑换该优惠券吗？");
            builder.setCancelable(false);
            builder.setMessage("需要花费" + cp.coin_price + "个童玩儿币");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkCoin(cp);
                }
            }).setNeutralButton("领取并预约", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkCoinAndUse(cp);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }

        /**
         * The balance is read again when the button is pressed, so it is compared with the
         * account's current coin count.
         */
        private void checkCoinAndUse(final CouponImpl cp) {
            boolean isEnough = false;
            if (cp.coin_price <= 0 || cp.coin_price <= account().coin_count) {
                isEnough = true;
            }
            if (!isEnough) {
                showAlertNotEnough(cp);
                return;
            }

            getCouponAndUse(cp);
        }

        /**
         * Confirming opens ZhuanbiActivity; the coupon argument is not read.
         */
        private void showAlertNotEnough(CouponImpl cp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage("童玩儿币不足，无法兑换");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZhuanbiActivity.show(getActivity());
                }
            });

            builder.show();
        }

        /**
         * Same balance rule as onCouponClicked, applied at confirm time before a plain claim.
         */
        private void checkCoin(final CouponImpl cp) {
            boolean isEnough = false;
            if (cp.coin_price <= 0 || cp.coin_price <= account().coin_count) {
                isEnough = true;
            }
            if (!isEnough) {
                showAlertNotEnough(cp);
                return;
            }

            getCoupon(cp);
        }

        /**
         * Two chained calls: claim the template, then use the newly claimed coupon by the id in
         * the claim reply, not the template id.
         */
        private void getCouponAndUse(final CouponImpl cp) {
            MyProtocol.startGetCoupon(getActivity(), rpc, cp.id, null, new MyProtocol.CouponGetRpcResultListener() {

                @Override
                public void onRpcResult(Rpc.RpcResult result, Coupon data) {
                    if (result.isSucceed()) {
                        // Posts CoinChangedEvent right after a successful claim, before the use
                        // call, since the claim alone may have spent coins.
                        EventBus.getDefault().post(new Event.CoinChangedEvent());

                        MyProtocol.startUseCoupon(getActivity(), rpc, data.id, null, new MyProtocol.CouponGetRpcResultListener() {

                            @Override
                            public void onRpcResult(Rpc.RpcResult result, Coupon data) {

                                if (result.isSucceed()) {
                                    CouponUseSucceedActivity.show(getActivity());

                                } else {
                                    // If the use call fails the coupon stays claimed; only the
                                    // error is shown.
                                    showError(result);
                                }

                            }
                        });

                    } else {
                        showError(result);
                    }

                }
            });
        }

        /**
         * Claims only; on success posts CoinChangedEvent so subscribers can refresh the coin
         * balance, then shows a toast pointing to the user's coupons.
         */
        private void getCoupon(CouponImpl cp) {

            MyProtocol.startGetCoupon(getActivity(), rpc, cp.id, null, new MyProtocol.CouponGetRpcResultListener() {

                @Override
                public void onRpcResult(Rpc.RpcResult result, Coupon data) {
                    if (result.isSucceed()) {
                        EventBus.getDefault().post(new Event.CoinChangedEvent());

                        showToast("恭喜您领取成功,可在我的优惠中查看优惠券相关信息");

                    } else {
                        showError(result);
                    }

                }
            });
        }

        /**
         * greenrobot EventBus calls this on the main thread for a registered subscriber; it stores
         * the new position and reloads the coupon so the distance is redrawn.
         */
        public void onEventMainThread(Event.LocationChangedEvent event) {
            location = event.location;

            startGet();
        }
    }

}
