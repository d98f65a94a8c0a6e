/*
 * Watches connectivity changes and lets an observer check the current state. start registers one
 * broadcast receiver for CONNECTIVITY_ACTION that passes this object to the observer, which can
 * then call reachable or isWifi. destroy unregisters the receiver and must run before the context
 * goes away to release the registration.
 */
package com.o2o.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReachability {
	
	ConnectivityManager connmgr;
	Context context;
	NetworkReachabilityObserver observer;
    private BroadcastReceiver mReceiver;
    
	public static interface NetworkReachabilityObserver {
		public void onNetworkReachabilityEvent(NetworkReachability network);
	}
	
	public NetworkReachability(Context c, NetworkReachabilityObserver o) {
		this.context = c;		
		this.observer = o;
		connmgr = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public void start() {
		// This guard keeps repeated start calls from registering a second receiver.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver(){

				@Override
				public void onReceive(Context arg0, Intent intent) {
					if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						if (observer != null) {
							observer.onNetworkReachabilityEvent(NetworkReachability.this);
						}
					}				
				}	    	
		    };
		    IntentFilter filter = new IntentFilter();
		    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);		    
		    context.registerReceiver(mReceiver, filter);
	    }		
	}
	
	public void destroy() {
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			// Clearing the field lets a later start register again.
			mReceiver = null;
		}
	}
	
	public boolean reachable() {
		// A null active network means no connection at all, so the method returns false instead of
		// throwing.
		NetworkInfo networkinfo = connmgr.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isAvailable();		
	}
	
	public boolean isWifi() {
		// Looks up the wifi network by type rather than the active network, and a null result
		// yields false.
		NetworkInfo networkinfo = connmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkinfo != null && networkinfo.isAvailable();
	}
}
