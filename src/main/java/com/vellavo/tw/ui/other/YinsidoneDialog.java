/*
 * Modal consent dialog for a service agreement and privacy policy. showDialog stores the observer
 * through init before show; OK and Cancel report true or false to the observer and then dismiss,
 * while the two link buttons open bundled HTML pages in SimpleWebViewActivity and leave the dialog
 * open.
 */
package com.vellavo.tw.ui.other;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.vellavo.tw.R;
import com.vellavo.tw.base.DialogFragmentBase;
import com.vellavo.tw.ui.common.SimpleWebViewActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class YinsidoneDialog extends DialogFragmentBase {

    @ViewInject(click = "onOkClicked", id=R.id.button_ok)
    Button btn_ok;
    @ViewInject(click = "onCancelClicked", id=R.id.button_cancel)
    Button btn_cancel;
    @ViewInject(click = "onXieyiClicked", id=R.id.button_xieyi)
    Button btn_xieyi;
    @ViewInject(click = "onYinsiClicked", id=R.id.button_yinsi)
    Button btn_yinsi;

    public static interface YinsidoneObserver
    {
        void onYinsiDone(YinsidoneDialog dialog, boolean iagree);
    }

    YinsidoneObserver observer;

    /**
     * observer is dereferenced without a check, so the dialog must be created through showDialog
     * or given one by init.
     */
    public void onOkClicked(View sender)
    {
        observer.onYinsiDone(this, true);
        dismiss();
    }

    public void onCancelClicked(View sender)
    {
        observer.onYinsiDone(this, false);
        dismiss();
    }
    public void onXieyiClicked(View sender)
    {
        SimpleWebViewActivity.showUrl(this.getActivity(), "file:///android_asset/user.html", "服务协议");
    }
    public void onYinsiClicked(View sender)
    {
        SimpleWebViewActivity.showUrl(this.getActivity(), "file:///android_asset/about.html", "隐私政策");
    }


    public static void showDialog(FragmentManager fm, YinsidoneObserver observer){
        YinsidoneDialog dialog = new YinsidoneDialog();
        dialog.init(observer);
        dialog.show(fm,"");
    }

    public void init(YinsidoneObserver observer)
    {
        this.observer = observer;
    }

    public View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup vg, android.os.Bundle bundle)
    {
        // The no-title feature is requested before the base class and setRootView install content,
        // because requestWindowFeature only takes effect before content is added.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreateView(layoutInflater, vg, bundle);
        setRootView(R.layout.dialog_yinsi_done);
        // Binds the four annotated buttons and their click methods by resource id, which needs
        // rootView set on the line above.
        FinalActivity.initInjectedView(this, rootView);
        return rootView;
    }
}
