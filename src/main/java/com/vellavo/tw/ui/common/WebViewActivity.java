/*
 * Shows a web page from a bundled asset or a URL under a navigation bar with back, refresh and
 * close controls. showFile and showUrl put the source and the title into the launching intent. The
 * single fragment binds its views, reads those extras, attaches a TwWebClient and a chrome client
 * that updates the title, and loads the page. Back first walks the WebView's own history and
 * leaves the screen only when there is none. Close leaves at once, and refresh reloads the current
 * page.
 */
package com.vellavo.tw.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.util.StringUtil;

public class WebViewActivity extends ActivityBase {
    public static final String EXTRA_assets_file = "assets_file";
    public static final String EXTRA_title = "title";
    public static final String EXTRA_url = "url";

    public static void showFile(Context context, String assets_file, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_assets_file, assets_file);
        intent.putExtra(EXTRA_title, title);
        context.startActivity(intent);
    }

    public static void showUrl(Context context,String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_url, url);
        intent.putExtra(EXTRA_title, title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();

        // The fragment is added only on first creation; after a configuration change the fragment
        // manager restores the existing fragment instead.
        if (savedInstanceState == null) {
            setSingleFragment(new PlaceholderFragment());
        }
    }

    public static class PlaceholderFragment extends FragmentBase {
        @ViewInject(click = "onCloseClicked", id = R.id.buttonClose)
        Button buttonClose;
        @ViewInject(click = "onRefreshClicked", id = R.id.buttonRefresh)
        Button buttonRefresh;
        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;
        @ViewInject(id = R.id.navbarTextViewTitle)
        TextView navbarTextViewTitle;
        @ViewInject(id = R.id.webView)
        WebView webView;
        String url;
        String assets_file;
        String title;
        /**
         * Each page title the WebView reports replaces the bar title, so the intent's title shows
         * only until the first page supplies one.
         */
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(navbarTextViewTitle, title);
            }
        };
        TwWebClient webClient = new TwWebClient();
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = getActivity().getLayoutInflater().inflate(
                    R.layout.fragment_webview, null);

            this.rootView = (ViewGroup) rootView;

            // Must run before any use of webView or the title view. It fills the @ViewInject
            // fields from rootView and connects close, refresh and back to the handler methods
            // named in the annotations.
            FinalActivity.initInjectedView(this, rootView);

            Intent data = getActivity().getIntent();
            assets_file = data.getStringExtra(EXTRA_assets_file);
            url = data.getStringExtra(EXTRA_url);
            title = data.getStringExtra(EXTRA_title);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.requestFocus();
            webView.setWebChromeClient(wvcc);
            webView.setWebViewClient(webClient);

            if (!StringUtil.isEmpty(title)) {
                setTitle(navbarTextViewTitle, title);
            } else {
                setTitle(navbarTextViewTitle, "");
            }

            // TwWebClient opens in-app links in their screens and hands mailto:, geo: and tel: to
            // the system; other links stay in this WebView, which builds the history that
            // onBackClicked steps through.
            updateUI();

            return rootView;
        }

        void updateUI() {
            if (!StringUtil.isEmpty(assets_file)) {
                webView.loadUrl(String.format("file:///android_asset/%s", assets_file));
            } else if (!StringUtil.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }

        @Override
        public void onBackClicked(View view) {
            // Example: after the start page loads and two links are followed inside the WebView,
            // the first two presses go back one page each and the third leaves the screen.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackClicked(view);
            }
        }

        public void onRefreshClicked(View view) {
            webView.reload();
        }

        /**
         * Goes straight to the base handler, skipping the page history that onBackClicked walks.
         */
        public void onCloseClicked(View view) {
            super.onBackClicked(view);
        }
    }

}
