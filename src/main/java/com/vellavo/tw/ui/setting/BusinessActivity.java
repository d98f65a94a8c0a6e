/*
 * Shows a web page built from the RPC host plus a fixed path in a WebView hosted by a single
 * fragment. The fragment sets its web client and builds the URL before loading it, and the back
 * button uses the base fragment's handling.
 */
package com.vellavo.tw.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.ui.common.TwWebClient;

import renneren.com.o2o.base.O2oConfigBase;

public class BusinessActivity extends ActivityBase {


    public static void show(Context context) {
        context.startActivity(new Intent(context, BusinessActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            this.setSingleFragment(new AddAddressFragment());
        }
    }

    public static class AddAddressFragment extends FragmentBase {

        /**
         * Set on the WebView before the first loadUrl, so page loads from the start go through
         * this client.
         */
        TwWebClient client = new TwWebClient();
        @ViewInject(R.id.webView)
        WebView webView;

        /**
         * Starts empty and is replaced by setUrl before it is loaded.
         */
        String url = "";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            super.setRootView(R.layout.fragment_business);
            ViewUtils.inject(this, rootView);

            webView.setWebViewClient(client);

            setUrl();

            webView.loadUrl(url);

            return rootView;
        }

        private void setUrl() {
            // The host part comes from O2oConfigBase, so the page follows whatever RPC host the
            // app is set to.
            url = O2oConfigBase.RPC_HOST() + "/home.php/Index/business";
        }


        @Override
        @OnClick(R.id.navbarLeftImageView)
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

    }

}
