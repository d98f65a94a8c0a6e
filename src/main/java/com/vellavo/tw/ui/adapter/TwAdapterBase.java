/*
 * Shared base for the app's list adapters. context must be assigned before any call, since app,
 * account and accountuser all reach the application through it. accountuser gives null when no
 * account is loaded, and getItem and getItemId return null and 0 for every position.
 */
package com.vellavo.tw.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.Account;
import com.vellavo.tw.model.User;

public abstract class TwAdapterBase extends BaseAdapter {
	public Context context;

	public MyApplication app() {
		return (MyApplication) context.getApplicationContext();
	}

	public Account account() {
		return app().getAccount();
	}

	public User accountuser() {
		return app().getAccount() != null ? app().getAccount().user : null;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
