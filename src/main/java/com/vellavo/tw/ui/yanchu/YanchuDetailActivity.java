/*
 * Shows one event record in a detail screen. The activity hosts a single fragment. That fragment
 * reads the id from the launching intent, fetches the record with its album, and fills a swipeable
 * image header, text rows and three HTML sections. A scroll listener fades the navbar in, and the
 * share dialog is built only once the record has loaded. Each share tap first requests a share URL
 * and then sends. Account and location events trigger a fresh fetch.
 */
package com.vellavo.tw.ui.yanchu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.vellavo.tw.model.Shop;
import com.vellavo.tw.model.Yanchu;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.album.AlbumImageGalleryActivity;
import com.vellavo.tw.ui.comment.BaomingActivity;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.ui.grow.GrowFenleiListActivity_4;
import com.vellavo.tw.ui.guide.GuideActivity;
import com.vellavo.tw.ui.map.MapUserActivity;
import com.vellavo.tw.umeng.ShareUtil;
import com.vellavo.tw.util.TwColorUtil;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.HttpImageView;
import com.vellavo.tw.view.WeixinShareAlertDialog;
import com.vellavo.tw.view.mview.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import myutil.util.BkStringUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.model.Album;
import renneren.com.o2o.util.StringUtil;

public class YanchuDetailActivity extends ActivityBase {

    /**
     * Packs the id as a long extra; the fragment reads it back with a default of 0.
     */
    public static void show(Context context, long yanchu_id) {
        Intent intent = new Intent(context, YanchuDetailActivity.class);
        intent.putExtra("yanchu_id", yanchu_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // On recreation the saved state is non-null, so the fragment is not added a second time.
        if (savedInstanceState == null) {
            setSingleFragment(new PlaceholderFragment());
        }
    }


    public static class PlaceholderFragment extends FragmentBase {
        @ViewInject(id = R.id.webViewJieshao)
        WebView webViewJieshao;

        @ViewInject(id = R.id.webViewZhuyi)
        WebView webViewZhuyi;

        @ViewInject(id = R.id.webViewRuhecanjia)
        WebView webViewRuhecanjia;

        @ViewInject(id = R.id.textViewGrowValue)
        TextView textViewGrowValue;

        @ViewInject(id = R.id.textViewTitle)
        TextView textViewTitle;

        @ViewInject(id = R.id.tvTitle_huodong)
        TextView tvTitle;

        @ViewInject(id = R.id.textViewAddress)
        TextView textViewAddress;

        @ViewInject(id = R.id.textViewPhone)
        TextView textViewPhone;

        @ViewInject(id = R.id.address_ll)
        View address_ll;

        @ViewInject(id = R.id.navbar)
        View navbar;

        @ViewInject(id = R.id.scrollView)
        ObservableScrollView scrollView;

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

        @ViewInject(click = "onCanyinClicked", id = R.id.canyin_iv)
        ImageView canyin_iv;

        @ViewInject(id = R.id.Jieshao_ll)
        LinearLayout Jieshao_ll;

        @ViewInject(id = R.id.zhuyi_ll)
        LinearLayout zhuyi_ll;

        @ViewInject(id = R.id.canjia_ll)
        LinearLayout canjia_ll;

        @ViewInject(id = R.id.count_tv)
        TextView count_tv;

        @ViewInject(id = R.id.phone_ll)
        View phone_ll;

        @ViewInject(click = "onPhoneClicked", id = R.id.phone_ll_in)
        View phone_ll_in;

        @ViewInject(click = "onAddressClicked", id = R.id.address_ll_in)
        View address_ll_in;

        @ViewInject(id = R.id.album_viewpager)
        private ViewPager album_viewpager;

        private List<View> mPagerViews;

        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;

        @ViewInject(click = "OnButtonShare", id = R.id.buttonShare)
        ImageView buttonShare;

        BaiduLoc loc = new BaiduLoc();

        TwWebClient webClient = new TwWebClient();

        long yanchu_id;

        final String defaultString = "童玩儿-宝宝玩到爽";
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            rootView = inflater.inflate(R.layout.yanchu_detail_fragment, container, false);

            // Falls back to 0 when the extra is absent.
            yanchu_id = getActivity().getIntent().getLongExtra("yanchu_id", 0);

            // On first creation mYanchu is null, so this returns without building the dialog; the
            // success callback in startGet builds it later.
            initShareWindow();

            // The annotated fields are null until this runs, so every view access below must come
            // after it.
            FinalActivity.initInjectedView(this, rootView);

            webViewJieshao.setWebViewClient(webClient);
            webViewRuhecanjia.setWebViewClient(webClient);
            webViewZhuyi.setWebViewClient(webClient);

            showWaiting();

            setHeight();

            init();

            startGet();

            // location stays null until a location event arrives, so the first distance text is
            // computed from a null location.
            MyApplication.startLoc(getActivity(), rpc);

            return rootView;
        }


        Yanchu mYanchu;

        Album mAlbum;

        BDLocation location;
        WeixinShareAlertDialog weixinShareDialog;
        String mShareUrl;

        private void init() {
            scrollView.setOnScrollChangeListener(new ObservableScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scroller, int l, int t, int oldl, int oldt) {
                    int scrollHeight = scrollView.getChildAt(0).getHeight();
                    int viewHeight = scrollView.getHeight();
                    if (scrollHeight - viewHeight < 50) return;
                    // The body returns early when the content is less than 50 px taller than the
                    // viewport, so short pages never fade. The alpha moves into the top byte of
                    // the colour: a = 128 gives 0x80FFFFFF, which is half-transparent white. The
                    // icons switch to their highlight versions only once a reaches 255.
                    int a = TwColorUtil.getAlpha(t, scrollHeight, viewHeight, 2);
                    if (a >= 255) {
                        navbarLeftImageView.setImageDrawable(getResources().getDrawable(R.mipmap.detail_back_highlight));
                        buttonShare.setImageDrawable(getResources().getDrawable(R.mipmap.icon_reply_highlhight));
                    } else {
                        navbarLeftImageView.setImageDrawable(getResources().getDrawable(R.mipmap.detail_back_default));
                        buttonShare.setImageDrawable(getResources().getDrawable(R.mipmap.icon_reply));

                    }
                    // white navbar whose opacity follows the scroll position
                    navbar.setBackgroundColor(a * 16777216 + 16777215);
                }
            });
        }

        private void startGet() {
            // Both outcomes hide the waiting indicator. On success the record and album are stored
            // before updateUI and initShareWindow, because both read them.
            MyProtocol.startGetYanchu(getActivity(), rpc, yanchu_id, null, new MyProtocol.GetYanchuRpcResultListener() {

                @Override
                public void onRpcResult(Rpc.RpcResult result, Yanchu yanchu, Album album) {
                    hideWaiting();
                    if (result.isSucceed()) {
                        mYanchu = yanchu;
                        mAlbum = album;
                        updateUI();
                        initShareWindow();
                    } else {
                        showError(result);
                        // Waits one second so the error stays visible before the screen closes. It
                        // checks getActivity because the fragment may be detached by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) getActivity().finish();
                            }
                        }, 1000);
                    }

                }
            });

        }

        private void startGetUrl(final ShareUtil.ShareType type) {
            // Requests the share URL again on every tap, then passes it on for the chosen type.
            // Any type other than circle or friend stores the URL without sending.
            MyProtocol.startGetWapUrl(getActivity(), rpc, "yanchu", yanchu_id, accountkidid(), "", null, new MyProtocol.GetWapUrlRpcResultListener() {
                @Override
                public void onRpcResult(Rpc.RpcResult result, String url) {
                    if (result.isSucceed()) {

                        mShareUrl = url;
                        if (type == ShareUtil.ShareType.circle) {
                            prepareShareToCircle();
                        } else if (type == ShareUtil.ShareType.friend) {
                            prepareShareToFriend();
                        }
                    } else {
                        showError(result);
                    }
                }
            });
        }

        private void setHeight() {
            ViewGroup.LayoutParams layoutParams = album_viewpager.getLayoutParams();
            Point outSize = new Point();
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            display.getSize(outSize);
            // The header height is 0.675 times the screen width; for example, 1080 px wide gives
            // 729 px.
            layoutParams.height = (int) (outSize.x * 0.675);
            album_viewpager.setLayoutParams(layoutParams);
        }

        private void updateUI() {
            // Called only from the startGet success path; a null record leaves the previous UI
            // untouched.
            if (mYanchu == null) return;
            // The label is set even for an empty phone, but the row is then hidden.
            textViewPhone.setText("电话咨询:" + mYanchu.phone);
            if(BkStringUtil.isEmpty(mYanchu.phone))
                phone_ll.setVisibility(View.GONE);
            else
                phone_ll.setVisibility(View.VISIBLE);
            // The page counter appears only when the album has at least one image.
            if (mAlbum != null && mAlbum.rows.size() > 0) {
                count_tv.setVisibility(View.VISIBLE);
            } else {
                count_tv.setVisibility(View.GONE);
            }

            if(null != mAlbum) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                mPagerViews = new ArrayList<View>();
                for (int i = 0; i < mAlbum.rows.size(); i++) {
                    // Each pass writes the same "1/N" text, so the counter starts at the first
                    // page whenever the album has rows.
                    count_tv.setText("1/" + String.valueOf(mAlbum.rows.size()));
                    View view = inflater.inflate(R.layout.imageitem_layout, null);
                    HttpImageView imageView = (HttpImageView) view.findViewById(R.id.imageview);
                    imageView.setUrl(mAlbum.rows.get(i).img.m());
                    // A copy of i is needed because the click listener captures it, so each page
                    // opens the gallery at its own index.
                    final int index = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlbumImageGalleryActivity.show(getActivity(), mAlbum.rows, mYanchu.name, index);
                        }
                    });
                    mPagerViews.add(view);
                }

                // If the album has no rows, the adapter gets an empty list and the header stays
                // blank.
                GuideActivity.MyPageAdapter mAdapter = new GuideActivity.MyPageAdapter(mPagerViews);
                album_viewpager.setAdapter(mAdapter);
                album_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        if(null != mAlbum) {
                            // position is zero-based, so selecting position 2 of 5 images shows
                            // "3/5".
                            count_tv.setText(String.valueOf(position + 1) + "/" + String.valueOf(mAlbum.rows.size()));
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }
                });
            }
            textViewGrowValue.setText(Html.fromHtml(mYanchu.getDisplayGvText()));
            textViewTitle.setText(mYanchu.name);
            tvTitle.setText(mYanchu.title);
            setLength();

            // Each HTML section is loaded and shown only when its content is non-null and
            // non-empty, otherwise the whole section is hidden.
            if(null != mYanchu.detail && !mYanchu.detail.isEmpty()) {
                webViewJieshao.loadDataWithBaseURL(null, mYanchu.detail, "text/html", "UTF-8", null);
                Jieshao_ll.setVisibility(View.VISIBLE);
            }
            else
                Jieshao_ll.setVisibility(View.GONE);

            if(null != mYanchu.how_to && !mYanchu.how_to.isEmpty()) {
                webViewRuhecanjia.loadDataWithBaseURL(null, mYanchu.how_to, "text/html", "UTF-8", null);
                canjia_ll.setVisibility(View.VISIBLE);
            }
            else
                canjia_ll.setVisibility(View.GONE);

            if(null != mYanchu.zhuyi && !mYanchu.zhuyi.isEmpty()) {
                webViewZhuyi.loadDataWithBaseURL(null, mYanchu.zhuyi, "text/html", "UTF-8", null);
                zhuyi_ll.setVisibility(View.VISIBLE);
            }
            else
                zhuyi_ll.setVisibility(View.GONE);
        }

        private void setLength() {
            // The address row appears only when the display address is non-empty, followed by the
            // distance text from TwUtil.
            if (!BkStringUtil.isEmpty(mYanchu.getDisplayAddress())) {
                textViewAddress.setText(mYanchu.getDisplayAddress() + " " + TwUtil.setLength(location, mYanchu.getDisplayLat(), mYanchu.getDisplayLng()));
                address_ll.setVisibility(View.VISIBLE);
            } else {
                address_ll.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBackClicked(View button) {
            super.onBackClicked(button);
        }

        /**
         * These handlers read mYanchu; the category ones do nothing until the data has loaded.
         */
        public void onBaomingClicked(View view) {
            BaomingActivity.show(getActivity(), mYanchu.name, mYanchu.id);
        }

        public void onCanyinClicked(View view) {
            if (mYanchu == null) return;
            GrowFenleiListActivity_4.show(getActivity(), "gtag_canyin", mYanchu.lat, mYanchu.lng, mYanchu.address);
        }

        public void onYouleClicked(View view) {
            if (mYanchu == null) return;
            GrowFenleiListActivity_4.show(getActivity(), "gtag_youle", mYanchu.lat, mYanchu.lng, mYanchu.address);
        }

        public void onXingquClicked(View view) {
            if (mYanchu == null) return;
            GrowFenleiListActivity_4.show(getActivity(), "gtag_xingqu", mYanchu.lat, mYanchu.lng, mYanchu.address);
        }

        public void onYanchuClicked(View view) {
            if (mYanchu == null) return;
            // Unlike the other category handlers, this one passes the display address rather than
            // the address field.
            YanchuListActivity.show(getActivity(), mYanchu.lat, mYanchu.lng, mYanchu.getDisplayAddress());
        }

        public void onZhishiClicked(View view) {
            if (mYanchu == null) return;
            GrowFenleiListActivity_4.show(getActivity(), "gtag_zhishi", mYanchu.lat, mYanchu.lng, mYanchu.address);
        }

        public void onZiranClicked(View view) {
            if (mYanchu == null) return;
            GrowFenleiListActivity_4.show(getActivity(), "gtag_ziran", mYanchu.lat, mYanchu.lng, mYanchu.address);
        }

        public void onPhoneClicked(View view) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mYanchu.phone));
            getActivity().startActivity(intent);
        }

        public void onAddressClicked(View view) {
            Shop mShop = mYanchu.getShop();
            MapUserActivity.show(getActivity(), mShop);
        }

        public void OnButtonShare(View view) {
            if (null != weixinShareDialog) {
                weixinShareDialog.show();
            }
        }


        public void prepareShareToCircle() {
            String title;
            // The title is empty only when both name and title are empty; otherwise the two are
            // joined with a newline.
            if (StringUtil.isEmpty(mYanchu.name) && StringUtil.isEmpty(mYanchu.title)) {
                title = "";
            } else {
                title = mYanchu.name + "\n" + mYanchu.title;
            }
            // Circle shares replace an empty title with defaultString and send empty content.
            if(StringUtil.isEmpty(title)) title = defaultString;
            String image = mYanchu.getDisplayImg().s();
            shareToCircle(getActivity(), title, "", image, mShareUrl);
        }

        public void prepareShareToFriend() {
            String title;
            if (StringUtil.isEmpty(mYanchu.name) && StringUtil.isEmpty(mYanchu.title)) {
                title = "";
            } else {
                title = mYanchu.name + "\n" + mYanchu.title;
            }

            String image = mYanchu.getDisplayImg().s();
            // Friend shares keep a possibly empty title and send defaultString as the content
            // instead.
            shareToFriend(getActivity(), title, defaultString, image, mShareUrl);
        }

        public void shareToCircle(Context context, String title, String content, String imageUrl, String url) {

            ShareUtil.share_wx(context, ShareUtil.ShareType.circle, title, content, imageUrl, url);
            // Dismisses the dialog after handing off, so this must only run after initShareWindow
            // has created it.
            weixinShareDialog.dismiss();
        }

        public void shareToFriend(Context context, String title, String content, String imageUrl, String url) {

            ShareUtil.share_wx(context, ShareUtil.ShareType.friend, title, content, imageUrl, url);
            weixinShareDialog.dismiss();
        }

        private void initShareWindow() {

            // Builds nothing before the record has loaded, so the share button does nothing until
            // then.
            if (null == mYanchu) return;

            // Each call creates a new dialog, and the field then points to the newest one.
            weixinShareDialog = new WeixinShareAlertDialog(getActivity());

            weixinShareDialog.setShareToCircleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener checks that the package named here is installed. If it is
                    // missing, the listener shows a short toast and fetches no URL.
                    boolean bWx = TwUtil.isAppInstalled(getActivity(), "com.tencent.mm");
                    if (!bWx) {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startGetUrl(ShareUtil.ShareType.circle);
                }
            });
            weixinShareDialog.setShareToFriendsListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean bWx = TwUtil.isAppInstalled(getActivity(), "com.tencent.mm");
                    if (!bWx) {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startGetUrl(ShareUtil.ShareType.friend);
                }
            });

        }

        public void onEventMainThread(Event.AccountChangedEvent event) {

            startGet();
        }

        public void onEventMainThread(Event.LocationChangedEvent event) {
            // The location is stored before the refetch, so the updateUI that follows computes the
            // distance from it.
            location = event.location;
            startGet();
        }

    }
}
