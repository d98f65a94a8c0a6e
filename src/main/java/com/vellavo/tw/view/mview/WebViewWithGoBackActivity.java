/*
 * Web page screen opened through show(), which passes a type, the content, an optional title and
 * an optional WebFrom in the Intent. onCreate reads those extras and calls init(), which installs
 * a page client and a chrome client and then loads the content either as an address or as inline
 * HTML. When a WebFrom is given, the first page start shows an icon-and-name dialog that stays up
 * for at least one second. Back key and left button walk back through web history before closing;
 * the close button closes directly.
 */
package com.vellavo.tw.view.mview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.model.WebFrom;
import com.vellavo.tw.ui.common.TwWebClient;
import com.vellavo.tw.view.HttpImageView;

public class WebViewWithGoBackActivity extends ActivityBase {

    @ViewInject(R.id.webView)
    WebView webView;
    @ViewInject(R.id.title)
    TextView titleTv;
    @ViewInject(R.id.navbarLeftImageView)
    View left;
    @ViewInject(R.id.buttonShare)
    View right;
    @ViewInject(R.id.close)
    View close;
    String type;
    String data;
    String title;

    WebFrom webfrom = null;

    /**
     * Starts the screen without a WebFrom, so no icon dialog appears on load.
     */
    public static void show(Context context, String type, String data, String title) {
        Intent intent = new Intent(context, WebViewWithGoBackActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void show(Context context, String type, String data, String title, WebFrom webfrom) {
        Intent intent = new Intent(context, WebViewWithGoBackActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        intent.putExtra("title", title);
        intent.putExtra("webfrom", webfrom);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_hole_activity);
        // Injection must run before any annotated view is touched, or titleTv and webView would
        // still be null.
        ViewUtils.inject(this);
        setSwipeBackEnable(false);
        type = getIntent().getStringExtra("type");
        data = getIntent().getStringExtra("data");
        title = getIntent().getStringExtra("title");
        titleTv.setText(title);
        webfrom = (WebFrom) getIntent().getSerializableExtra("webfrom");
        // Lets pages that declare a viewport meta tag lay out at their declared width.
        webView.getSettings().setUseWideViewPort(true);
        init();
    }

    WebViewClient client;
    WebChromeClient webChromeClient;

    private void init() {
        right.setVisibility(View.GONE);
        if (client == null) {
            client = new TwWebClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (webfrom == null) {
                        // flag is cleared once the WebFrom dialog has been shown, so after that no
                        // later page start calls showWaiting.
                        if (flag)
                            showWaiting();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                        View content = View.inflate(view.getContext(), R.layout.icon_view, null);
                        builder.setView(content);
                        HttpImageView hiv_icon = (HttpImageView) content.findViewById(R.id.hiv_icon);
                        hiv_icon.setUrl(webfrom.getImg().s());
                        TextView tv_icon = (TextView) content.findViewById(R.id.tv_icon);
                        tv_icon.setText(webfrom.name);
                        loadingDialog = builder.create();
                        // The cast requires the WebView's context to be an Activity.
                        loadingDialog.setOwnerActivity((Activity) view.getContext());
                        loadingDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
                        // Clearing webfrom and flag makes the dialog a one-time event; time
                        // records when it appeared, for the minimum-display check in dismiss.
                        webfrom = null;
                        flag = false;
                        time = System.currentTimeMillis();
                        loadingDialog.show();
                        // Closes the dialog after 2000 ms even if the page has not finished, and
                        // drops the reference so later callbacks skip dismissing it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                loadingDialog = null;
                            }
                        }, 2000);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (loadingDialog != null)
                        dismiss(loadingDialog);
                    hideWaiting();
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageCommitVisible(WebView view, String url) {
                    // This callback can arrive before onPageFinished, so the dialog may start
                    // closing once content is first drawn; both paths use the same minimum-time
                    // check.
                    if (loadingDialog != null)
                        dismiss(loadingDialog);

                    hideWaiting();
                    super.onPageCommitVisible(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    hideWaiting();
                }
            };

        }
        webView.setWebViewClient(client);
        if (webChromeClient == null) {
            webChromeClient = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The page's own title replaces the header only when no title extra was passed
                    // (null or empty).
                    if (TextUtils.isEmpty(WebViewWithGoBackActivity.this.title))
                        titleTv.setText(title);
                }
            };
        }
        webView.setWebChromeClient(webChromeClient);
        // Any type other than "url" or "data" leaves the view blank; "data" is loaded as UTF-8
        // HTML with no base address.
        if ("url".equals(type)) {
            webView.loadUrl(data);
        } else if ("data".equals(type)) {
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    boolean flag = true;
    Dialog loadingDialog;
    long time;
    long interval = 1000;

    /**
     * Keeps the dialog visible for at least interval ms after time: shown at 1000 and asked to
     * close at 1400, it is dismissed after a further 1000 + 1000 - 1400 = 600 ms.
     */
    private void dismiss(final Dialog loadingDialog) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - time < interval) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, interval + time - currentTime);
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Clients are detached before destroy so no page callback reaches this activity during
        // teardown; a pending dialog is cancelled so its window is not left attached.
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        client = null;
        webChromeClient = null;
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through web history while there is any; otherwise default handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            setGoback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setGoback() {
        webView.goBack();
        // Once the user has gone back, the close button is shown as a direct way out of the
        // remaining history.
        close.setVisibility(View.VISIBLE);
    }

    private void setClose() {
        // Uses the inherited back handling directly, closing the screen regardless of web history.
        super.onBackPressed();
    }

    @OnClick(R.id.navbarLeftImageView)
    public void onBackClicked(View view) {
        if (webView.canGoBack()) {
            setGoback();
        } else {
            setClose();
        }
    }

    @OnClick(R.id.close)
    public void onCloseClicked(View view) {
        setClose();
    }
}
