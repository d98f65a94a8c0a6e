/*
 * Shows one web page under a navigation bar, taken either from a bundled asset file or from a URL.
 * Callers start it with showFile or showUrl, which put the source and the title in the launching
 * intent. The single fragment reads those extras while building its view, attaches a TwWebClient
 * and a chrome client that updates the title, then loads the page. The back arrow leaves the
 * screen at once and does not step back through pages visited inside the WebView.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.util.StringUtil;

public class SimpleWebViewActivity extends ActivityBase {
    public static final String EXTRA_assets_file = "assets_file";
    public static final String EXTRA_title = "title";
    public static final String EXTRA_url = "url";

    /**
     * Only the asset path and the title go into the intent, so updateUI loads the asset.
     * assets_file is a path relative to the app's assets folder.
     */
    public static void showFile(Context context, String assets_file, String title) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra(EXTRA_assets_file, assets_file);
        intent.putExtra(EXTRA_title, title);
        context.startActivity(intent);
    }

    public static void showUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra(EXTRA_url, url);
        intent.putExtra(EXTRA_title, title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();

        // The fragment is added only on first creation; after a configuration change the fragment
        // manager brings back the earlier one.
        if (savedInstanceState == null) {
            setSingleFragment(new PlaceholderFragment());
        }
    }


    public static class PlaceholderFragment extends FragmentBase {
        @ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
        ImageView navbarLeftImageView;
        @ViewInject(id = R.id.navbarTextViewTitle)
        TextView navbarTextViewTitle;
        @ViewInject(id = R.id.webView)
        WebView webView;
        String url;
        String assets_file;
        String title;

        TwWebClient webClient = new TwWebClient();
        /**
         * Each page title the WebView reports replaces the bar title, so the intent's title shows
         * only until the page supplies its own.
         */
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        };

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = getActivity().getLayoutInflater().inflate(
                    R.layout.fragment_simple_webview, null);

            this.rootView = (ViewGroup) rootView;

            Intent data = getActivity().getIntent();
            assets_file = data.getStringExtra(EXTRA_assets_file);
            url = data.getStringExtra(EXTRA_url);
            title = data.getStringExtra(EXTRA_title);

            // Binds the @ViewInject fields from rootView and links the back arrow's click to
            // onBackClicked; webView and navbarTextViewTitle stay null until this runs.
            FinalActivity.initInjectedView(this, rootView);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.requestFocus();
            webView.setWebViewClient(webClient);

            if (!StringUtil.isEmpty(title)) {
                setTitle(title);
            } else {
                setTitle("");
            }

            webView.setWebChromeClient(wvcc);
            updateUI();

            return rootView;
        }

        public void setTitle(String title) {
            navbarTextViewTitle.setText(title);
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
            super.onBackClicked(view);
        }
    }

}
