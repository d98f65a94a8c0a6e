/*
 * Fragment base that gives each view lifetime its own Rpc and EventBus registration, and tracks
 * pages with Umeng. It also offers toasts, single-choice and list dialogs, and simple input
 * checks. onCreateView creates the Rpc if needed and registers on the default bus. onDestroyView
 * unregisters and releases the Rpc, so overrides must keep that pair balanced. The dialog helpers
 * write the chosen index back into the ChoiceResult before calling its listener.
 */
package com.o2o.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.o2o.util.ChoiceResult;
import com.o2o.util.StringUtil;
import com.o2o.util.Util;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public abstract class O2oFragmentBase extends Fragment  {
	public Rpc rpc;
	protected View rootView;
    
	public O2oApplicationBase app() {
    	// Casts the activity's application, so this works only while attached, and only when the
    	// application extends O2oApplicationBase.
    	return (O2oApplicationBase)this.getActivity().getApplication();
    }
	
    protected abstract void hideWaiting();
	
	protected abstract void showWaiting();
    
	
	public abstract void setTitle(String title);
	
	protected View setRootView(int resid) {
    	// Inflated without a parent, so the root element's layout params are not applied.
    	this.rootView = this.getActivity().getLayoutInflater().inflate(resid, null);
    	return this.rootView;
	}
	
	/**
	 * As a public onEvent(Object), this receives every event posted on the default bus. It also
	 * gives register a handler when a subclass defines none.
	 */
	public void onEvent(Object event) {
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An Rpc that already exists is reused. After onDestroyView the field is null, so a new
		// one is built here.
		if (rpc == null) {
			rpc = new Rpc(this.getActivity());
		}
		// Registers each time a view is created, and the unregister in onDestroyView matches it.
		EventBus.getDefault().register(this);
		
		// The base Fragment returns null here, so subclasses must supply their own view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		if (rpc != null) {
			// Frees the Rpc before the view goes away, then nulls the field so the next
			// onCreateView builds a fresh one.
			rpc.onDestroy();
			rpc = null;
		}		
		super.onDestroyView();
		
	}
	
    @Override
    public void onPause() {
    	super.onPause();
    	// The page name is the runtime class name, so each subclass is tracked separately.
    	MobclickAgent.onPageEnd(this.getClass().getName());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart(this.getClass().getName());
    }
    
	protected void todo() {
		todo("\ufffd\ufffd\ufffd\ufef9\u00fb\ufffd\ufffd\ufffd\ufffd\u0176");
	}
	
	protected void todo(String s) {
		Toast.makeText(this.getActivity(), "todo: " + StringUtil.safeString(s), Toast.LENGTH_SHORT).show();
	}
	
	protected void showError(Rpc.RpcResult rr) {
		Rpc.showError(this.getActivity(), rr);
	}
	
	public void showToast(String s) {
		Toast.makeText(this.getActivity(), StringUtil.safeString(s), Toast.LENGTH_SHORT).show();		
	}
	
	/**
	 * Shows cr.items with cr.idx preselected. Tapping an item stores its index in cr.idx, closes
	 * the dialog and calls the listener, so choosing the third item sets idx to 2.
	 */
	protected void showChoiceDialog(final ChoiceResult cr, final ChoiceResult.ChoiceListener listener) {
		TextView v = new TextView(this.getActivity());
		v.setText(cr.title);
		v.setTextSize(20);
		v.setBackgroundColor(Color.BLACK);
		v.setTextColor(Color.WHITE);
		v.setHeight(Util.dip2px(this.getActivity(), 44));
		v.setPadding(Util.dip2px(this.getActivity(), 15), 0, 0, 0);
		v.setGravity(Gravity.CENTER_VERTICAL);
		
		new AlertDialog.Builder(this.getActivity())  
        .setCustomTitle(v)  
        .setSingleChoiceItems(cr.items, cr.idx, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                cr.idx = which;
            	dialog.dismiss();
                if (listener != null) {
                	listener.onChoiceResult(cr);
                }
            }
        }).show();  
	}
	
	/**
	 * Like showChoiceDialog, but shown as a plain list with no preselected item.
	 */
	protected void showListDialog(final ChoiceResult cr, final ChoiceResult.ChoiceListener listener) {
		TextView v = new TextView(this.getActivity());
		v.setText(cr.title);
		v.setTextSize(20);
		v.setBackgroundColor(Color.BLACK);
		v.setTextColor(Color.WHITE);
		v.setHeight(Util.dip2px(this.getActivity(), 44));
		v.setPadding(Util.dip2px(this.getActivity(), 15), 0, 0, 0);
		v.setGravity(Gravity.CENTER_VERTICAL);
		
		new AlertDialog.Builder(this.getActivity())  
        .setCustomTitle(v)  
        .setItems(cr.items, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                cr.idx = which;
            	dialog.dismiss();
                if (listener != null) {
                	listener.onChoiceResult(cr);
                }
            }
        }).show();  
	}
	
	protected boolean checkInputValid(String v, String msg) {
		if (StringUtil.isEmpty(v)) {
			this.showToast(msg);
			return false;
		}
		return true;
	}
	
	protected boolean checkInputValid(EditText et, String msg) {
		// The text is trimmed before the check, so leading and trailing spaces are ignored.
		String v = et.getText().toString().trim();
		return this.checkInputValid(v, msg);
	}
	
	protected boolean checkInputEqual(String v1, String v2, String msg) {
		// Shows msg and returns false when StringUtil.isEqual finds the two values differ.
		if (!StringUtil.isEqual(v1, v2)) {
			this.showToast(msg);
			return false;
		}
		return true;
	}
}
