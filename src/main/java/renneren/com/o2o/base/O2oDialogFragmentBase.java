/*
 * Base DialogFragment whose subclasses inflate a layout into rootView with setRootView and look up
 * views in it. It also offers helpers for a full-screen light theme, an indeterminate progress
 * dialog and short toasts. getContext returns the hosting activity, so these helpers only work
 * while the fragment is attached.
 */
package renneren.com.o2o.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class O2oDialogFragmentBase extends DialogFragment {
    protected ViewGroup rootView;

    @Override
    public Context getContext() {
        return getActivity();
    }

    protected void setRootView(int resource) {
        // Inflated with no parent, so the view is not attached here and the root tag's layout
        // params are not applied.
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(resource, null);
    }

    protected View findViewById(int viewId) {
        if (rootView != null) {
            // Returns null until setRootView has run.
            return rootView.findViewById(viewId);
        }
        return null;
    }


    protected void setFullScreen() {
        // Must be called before the dialog is created, since setStyle only affects dialogs built
        // afterwards.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);//这里添加对话框的主题样式
    }


    // for progress
    private ProgressDialog progressDialog;
    public void showWaiting() {
        // Not cancelable by the user, so it stays up until hideWaiting is called.
        progressDialog = ProgressDialog.show(getActivity(), "", "努力加载中...",true,false);
    }
    public void showWaiting(String msg, DialogInterface.OnCancelListener cancelListener) {
        progressDialog = ProgressDialog.show(getActivity(), "", msg,true,true, cancelListener);
    }
    public void hideWaiting() {
        // The reference is kept after dismiss, so a second call dismisses the same dialog again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    // for toast
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No content view is returned.
        return null;
    }



}
