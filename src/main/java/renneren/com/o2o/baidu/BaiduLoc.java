/*
 * Wraps a Baidu LocationClient that reports positions in bd09ll coordinates with address details
 * on a 1000 ms scan span, and forwards each fix to a BaiduLocListener. start first tears down any
 * earlier client through stop, so a BaiduLoc has at most one client and one registered listener at
 * a time. Updates continue until stop is called.
 */
package renneren.com.o2o.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLoc {

    // 坐标系
    // 百度经纬度坐标系
    public static String CoorType_bd09ll = "bd09ll";
    // 百度墨卡托坐标系
    public static String CoorType_bd09 = "bd09";
    // 火星坐标系（国测局坐标系），对应高德
    public static String CoorType_gcj02 = "gcj02";


    BDLocationListener bdLocationListener;
    private LocationClient mLocationClient;

    public void stop() {
        if (mLocationClient != null) {
            if (bdLocationListener != null) {
                // The listener is unregistered before the client stops, so no further fixes reach
                // the old callback.
                mLocationClient.unRegisterLocationListener(bdLocationListener);
                bdLocationListener = null;
            }
            mLocationClient.stop();
            mLocationClient = null;
        }
    }
    public void start(Context context, BaiduLocListener listener) {
        // Stopping first keeps a second client from running alongside the old one when start is
        // called twice.
        stop();

        // The client is built on the application context rather than the caller's context.
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setAddrType("all");
        option.setCoorType(CoorType_bd09ll);
        option.setIsNeedAddress(true);
        option.setScanSpan(1000); // 1秒1次
        mLocationClient.setLocOption(option);

        bdLocationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (listener != null) {
                    listener.onBaiduLocation(bdLocation);
                }
            }
        };
        mLocationClient.registerLocationListener(bdLocationListener);
        mLocationClient.start();
    }



    public interface BaiduLocListener {
        void onBaiduLocation(BDLocation bdLocation);
    }
}
