/*
 * DialogFragment base that lets subclasses inflate a root view and look up children in it. It also
 * shows progress dialogs and toasts against the host activity. Each showWaiting variant first
 * calls hideWaiting, so a new progress dialog replaces the earlier one.
 */
package com.o2o.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class O2oDialogFragmentBase extends DialogFragment  {
    protected Context getContext() {
    	return this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup group, Bundle savedInstanceState) {
    	return null;
    }
    
    private ProgressDialog progressDialog;
    
	protected ViewGroup rootView;
    protected void setRootView(int resid) {
    	// Inflated with no parent, so the root element's layout params are not applied to any
    	// container.
    	this.rootView = (ViewGroup)this.getActivity().getLayoutInflater().inflate(resid, null);
    }
    
    protected View findViewById(int resid) {
    	// Returns null until setRootView has run.
    	return rootView != null ? rootView.findViewById(resid) : null;
    }
    
    protected void setFullScreen() {
    	 setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }
    
    public void showWaiting() {
    	// This dialog cannot be cancelled by the user; only hideWaiting or a later showWaiting takes it down.
    	hideWaiting();
    	progressDialog = ProgressDialog.show(this.getActivity(), "", "努力加载中...", true, false);
    }
    
    public void showWaiting(String text, DialogInterface.OnCancelListener cancelListener) {
    	hideWaiting();
    	// This variant can be cancelled by the user and reports the cancel to cancelListener.
    	progressDialog = ProgressDialog.show(this.getActivity(), "", text, true, true, cancelListener);
    }

    public void hideWaiting() {
    	if (progressDialog != null) {
    		// The reference is kept after dismissing, so later calls dismiss the same dialog
    		// again.
    		progressDialog.dismiss();
    	}
    }
    
    public void showToast(String s) {
    	Toast.makeText(this.getActivity(), s, Toast.LENGTH_SHORT).show();
    }

}
