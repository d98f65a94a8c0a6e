/*
 * Watches connectivity changes and answers whether a network can be used. start registers a
 * broadcast receiver for CONNECTIVITY_ACTION on the stored context. On each change it calls the
 * observer with this instance, so the observer can query reachable or isWifi. destroy unregisters
 * the receiver, and the mReceiver null check makes repeated start or destroy calls do nothing.
 */
package renneren.com.o2o.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReachability {
    Context context;
    ConnectivityManager connmgr;

    private BroadcastReceiver mReceiver;
    NetworkReachabilityObserver observer;
    public NetworkReachability(Context context, NetworkReachabilityObserver observer) {
        this.context = context;
        this.observer = observer;
        // The manager is fetched once here and reused by every query.
        connmgr = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
    }


    public void start() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        if (observer != null) {
                            observer.onNetworkReachabilityEvent(NetworkReachability.this);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mReceiver, intentFilter);
        }
    }
    public void destroy() {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }


    // 是否可用
    public boolean reachable() {
        NetworkInfo ni = connmgr.getActiveNetworkInfo();
        // Any active network counts, whatever its type; a null NetworkInfo means there is no
        // active network.
        if (ni != null && ni.isAvailable()) {
            return true;
        }

        return false;
    }

    public boolean isWifi() {
        // Asks about the Wi-Fi network specifically, so it can return true even while another
        // network is the active one.
        NetworkInfo ni = connmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni != null && ni.isAvailable()) {
            return true;
        }
        return false;
    }

    public interface NetworkReachabilityObserver {
        void onNetworkReachabilityEvent(NetworkReachability networkReachability);
    }
}
