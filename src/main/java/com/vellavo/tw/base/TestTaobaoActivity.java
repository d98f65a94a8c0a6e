/*
 * Test screen that opens URIs through ACTION_VIEW intents. Each link button overwrites the shared
 * url field and calls gotoApp, and the test_tv label reopens whatever url was set last, starting
 * with the field's initial value. One button shows a share dialog instead. Views and click
 * handlers are bound by ViewUtils.inject in onCreate.
 */
package com.vellavo.tw.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.vellavo.tw.R;
import com.vellavo.tw.view.WeixinShareAlertDialog;

public class TestTaobaoActivity extends ActivityBase {


    @ViewInject(R.id.test_et)
    EditText test_et;

    @ViewInject(R.id.test_tv)
    TextView test_tv;

    /**
     * Current target URI; replaced by the button handlers and read by gotoApp.
     */
    String url = "https://item.taobao.com/item.htm?spm=a1z02.1.1998049143.d4919530.qR4ANb&scm=1007.10157.15102.100200300000009&id=44258078146&pvid=5117331b-57ef-49f1-a164-b8f756a60b8b";

    String str_taobao_http = "http://s.click.taobao.com/j9jzqfx";
    String str_taobao_app = "taobao://s.click.taobao.com/tLqasfx";

    String str_tmall_http = "https://detail.tmall.com//item.htm?spm=a222t.7794920.fappl.17.C5ppQN&id=522559833392&acm=lb-zebra-24139-328487-1.1003.2.544825&aldid=5VStlntX&scm=1003.2.lb-zebra-24139-328487-1.ITEM_1446398059825_544825&pos=1";
    String str_tmall_app = "tmall://tmallclient/?{'action':'item:id=522559833392,spm=a222t.7794920.fappl.17.C5ppQN'}";

    String str_jd_http = "http://item.jd.com/1684477.html";
    String str_jd_app = "openapp.jdmobile://virtual?params={\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"1684477\",\"sourceType\":\"JSHOP_SOURCE_TYPE\",\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}";

    /**
     * Starts this screen without FLAG_ACTIVITY_NEW_TASK, so it should be called with an Activity
     * context.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, TestTaobaoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testlayout);
        // Binds the @ViewInject fields and @OnClick handlers; it must follow setContentView or the
        // views are not found.
        ViewUtils.inject(this);
        // The text field is hidden, so only the label acts as a trigger.
        test_et.setVisibility(View.GONE);
        test_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoApp();
            }
        });
    }

    WeixinShareAlertDialog weixinShareDialog;

    /**
     * Builds a new dialog on each share click rather than reusing the previous one.
     */
    private void initShareWindow() {
        weixinShareDialog = new WeixinShareAlertDialog(this);
    }

    @OnClick(R.id.taobao_app)
    public void onClickTaobaoApp(View view) {
        this.url = str_taobao_app;
        gotoApp();
    }

    @OnClick(R.id.taobao_http)
    public void onClickTaobaoHttp(View view) {
        this.url = "http://app.example/?target_type=huodong&target_id=62";
        gotoApp();
    }

    @OnClick(R.id.tmall_app)
    public void onClickTmallApp(View view) {
        this.url = "http://app.example/?target_type=huodong&target_id=62";
        gotoApp();
    }

    @OnClick(R.id.tmall_http)
    public void onClickTmallHttp(View view) {
        this.url = "http://abc.app.example/?target_type=huodong&target_id=62";
        gotoApp();
    }

    @OnClick(R.id.jd_app)
    public void onClickJdApp(View view) {
        this.url = "http://abc.app-test.example/?target_type=huodong&target_id=62";
        gotoApp();
    }

    @OnClick(R.id.jd_http)
    public void onClickJdHttp(View view) {
        initShareWindow();
        weixinShareDialog.show();
    }

    /**
     * Leaves the choice of handler to the system based on the URI; startActivity throws
     * ActivityNotFoundException when nothing can handle it.
     */
    private void gotoApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri url_uri = Uri.parse(url);
        intent.setData(url_uri);
        startActivity(intent);
    }
}
