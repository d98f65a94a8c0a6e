package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (not served; the real one reads a device's
 * GPS, cell and Wi-Fi). After start() it reports, asynchronously on the main looper, the fixed fix
 * that the JVM system properties give:
 * standin.lat, standin.lng, standin.city, standin.addr (defaults: 上海市, 31.2304, 121.4737,
 * 上海市黄浦区人民大道200号). With a scan span of 1000 ms or more it reports again at that interval
 * until stop().
 */
public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(makeFix());
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /** The stand-in needs no context: it reads no device. */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation makeFix() {
        BDLocation l = new BDLocation();
        l.setLatitude(Double.parseDouble(System.getProperty("standin.lat", "31.2304")));
        l.setLongitude(Double.parseDouble(System.getProperty("standin.lng", "121.4737")));
        if (option.isNeedAddress) {
            l.city = System.getProperty("standin.city", "上海市");
            l.addrStr = System.getProperty("standin.addr", "上海市黄浦区人民大道200号");
        }
        return l;
    }
}
