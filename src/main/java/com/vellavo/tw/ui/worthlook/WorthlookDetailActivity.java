/*
 * Shows one Worthlook as a web page. show packs the item and a source tag into the intent, and the
 * activity hosts a single detail fragment. The fragment reads the item back from the intent and
 * loads its url, with the Rpc headers, into a TwWebView. The loading indicator is driven by the
 * web client's callbacks. A checkbox toggles the item's collected state through MyProtocol and
 * posts a DetailQuguoChangedEvent on success, which the list fragment answers with a refresh. A
 * share button opens a WeChat share dialog for the loaded url. The worthlook field and mShareUrl
 * are the state these paths share.
 */
package com.vellavo.tw.ui.worthlook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.model.Worthlook;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.ui.common.TwWebView;
import com.vellavo.tw.ui.mine.LoginHomeActivity;
import com.vellavo.tw.umeng.ShareUtil;
import com.vellavo.tw.util.TwUtil;
import com.vellavo.tw.view.WeixinShareAlertDialog;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;

/**
 * 值得看 - 详情页
 */
public class WorthlookDetailActivity extends ActivityBase {

    /**
     * The extra keys "worthlook" and "from" must match the ones onCreateView reads back from the
     * activity's intent.
     */
    public static void show(Context context, Worthlook worthlook, String from) {
        Intent intent = new Intent(context, WorthlookDetailActivity.class);
        intent.putExtra("worthlook", worthlook);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // The fragment is only added on a fresh start; on recreation the saved state already holds
        // it, and adding another would stack a second copy.
        if(savedInstanceState == null) {
            FragmentBase fragment = new WorthlookDetailFragment();
            setSingleFragment(fragment);
        }
    }

    public static class WorthlookDetailFragment extends FragmentBase {

        /**
         * Starts as the item from the intent and is replaced when startGet succeeds; reloadUrl,
         * the collect checkbox and the share listeners all read it.
         */
        Worthlook worthlook;
        /**
         * Stays null until reloadUrl runs; onButtonShare opens the dialog only when it is set.
         */
        String mShareUrl;
        String from;

        WeixinShareAlertDialog weixinShareDialog;
        @ViewInject(id=R.id.navbar)
        View navbar;
        @ViewInject(id=R.id.webView)
        TwWebView webView;

        @ViewInject(id=R.id.navbarLeftImageView, click = "onBackClicked")
        ImageView navbarLeftImageView;

        @ViewInject(id=R.id.checkboxXiangQu)
        public CheckBox checkboxXiangQu;

        @ViewInject(id=R.id.buttonShare, click="onButtonShare")
        ImageView buttonShare;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = View.inflate(getActivity(), R.layout.zhuanti_detail_fragment, null);
            // Must run before any injected field is used below, since webView and the checkbox
            // stay null until this binds them from rootView.
            FinalActivity.initInjectedView(this, rootView);

            // Everything after this dereferences worthlook, so the intent has to carry it, as show
            // does.
            worthlook = (Worthlook)getActivity().getIntent().getSerializableExtra("worthlook");
            from = getActivity().getIntent().getStringExtra("from");

            initShareWindow();
            // The client is attached before the first load so that onPageStarted already shows the
            // waiting indicator for it.
            webView.setWebViewClient(webClient);
            reloadUrl();

            // Any is_collected above zero counts as collected.
            checkboxXiangQu.setChecked(worthlook.is_collected > 0);
            checkboxXiangQu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Further clicks are blocked until the request returns or the login path runs,
                    // so a double tap cannot send two toggle requests.
                    v.setClickable(false);
                    // The target state comes from the model, not from the checkbox: is_collected 0
                    // requests collect (true), and 1 requests uncollect (false).
                    final boolean isChecked = worthlook.is_collected == 0;
                    if(app().isRegistered()) {
                        MyProtocol.startSetZhuantiCollect(getActivity(), rpc, worthlook.id, isChecked, null,
                                new MyProtocol.DefaultResultListener() {
                                    @Override
                                    public void onRpcResult(Rpc.RpcResult result) {
                                        v.setClickable(true);
                                        // On success the model, the event and the checkbox are all
                                        // updated to the new state; on failure only the checkbox
                                        // is reset.
                                        if (result.isSucceed()) {
                                            if(isChecked) {
                                                Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                                            }
                                            worthlook.is_collected = isChecked ? 1 : 0;
                                            // WorthlookListFragment handles this event by
                                            // refreshing its list 300 ms later.
                                            EventBus.getDefault().post(new Event.DetailQuguoChangedEvent());

                                            checkboxXiangQu.setChecked(isChecked);
                                        } else {
                                            // The click has already flipped the checkbox, so it is
                                            // reset to match the unchanged model.
                                            checkboxXiangQu.setChecked(worthlook.is_collected > 0);
                                            showError(result);
                                        }
                                    }
                                });
                    } else {
                        // Unregistered users are sent to login, and the checkbox is forced back to
                        // unchecked since nothing was saved.
                        LoginHomeActivity.show(getActivity());
                        v.setClickable(true);
                        checkboxXiangQu.setChecked(false);
                    }
                }
            });

            return rootView;
        }

        /**
         * Fetches the detail by id and, on success, swaps in the returned Worthlook and reloads
         * the page from its url.
         */
        private void startGet() {
            if(worthlook != null) {
                MyProtocol.startGetZhuantiDetail(getActivity(), rpc, worthlook.id, null,
                        new MyProtocol.GetZhuantiRpcListener() {
                            @Override
                            public void onRpcResult(Rpc.RpcResult result, Worthlook worthlook) {
                                if(result.isSucceed()) {
                                    // Qualified with the outer class because the callback's
                                    // parameter shadows the field.
                                    WorthlookDetailFragment.this.worthlook = worthlook;
                                    WorthlookDetailFragment.this.reloadUrl();
                                } else {
                                    showError(result);
                                }
                            }
                        });
            }
        }

        private void reloadUrl() {
            // The page url also serves as the share link, so sharing becomes possible once a page
            // has been requested.
            mShareUrl = worthlook.url;
            // The Rpc headers are sent as extra HTTP headers with the page request.
            webView.loadUrl(mShareUrl, Rpc.getHeaders());
        }

        @Override
        public void onBackClicked(View view) {
            super.onBackClicked(view);
        }

        public void onButtonShare(View v) {

            // A new dialog with fresh listeners is built on every tap, replacing the one made in
            // onCreateView.
            initShareWindow();
            if(mShareUrl != null) {
                weixinShareDialog.show();
            }
        }

        private void initShareWindow() {
            weixinShareDialog = new WeixinShareAlertDialog(getActivity());
            weixinShareDialog.setShareToCircleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the WeChat package installed, a toast is shown and the dialog stays
                    // open.
                    if (!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String desc = worthlook == null ? "" :worthlook.getShareDesc();
                    String title = (worthlook == null ? "" :worthlook.getShareTitle());
                    // The two share listeners differ only in the ShareType they pass: circle here,
                    // friend below.
                    ShareUtil.share_wx(getActivity(), ShareUtil.ShareType.circle, title, desc, worthlook.img.s(), mShareUrl);
                    weixinShareDialog.dismiss();
                }
            });
            weixinShareDialog.setShareToFriendsListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TwUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
                        Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String desc = worthlook == null ? "" :worthlook.getShareDesc();
                    String title = (worthlook == null ? "" :worthlook.getShareTitle());
                    ShareUtil.share_wx(getActivity(), ShareUtil.ShareType.friend, title, desc, worthlook.img.s(), mShareUrl);
                    weixinShareDialog.dismiss();
                }
            });
        }

        /**
         * Shows the waiting indicator when a page starts and hides it when the page finishes,
         * fails or first becomes visible. More than one of these can fire for the same load, so
         * hideWaiting may run several times.
         */
        TwWebClient webClient = new TwWebClient("zhuanti") {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showWaiting();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWaiting();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hideWaiting();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Commit-visible can arrive before onPageFinished, so the indicator goes away as
                // soon as content is drawn.
                super.onPageCommitVisible(view, url);
                hideWaiting();
            }
        };
    }
}
