/*
 * Runs a Baidu LocationClient that asks for bd09ll coordinates with full address data about once a
 * second and forwards each fix to one listener. start stops and drops any running client, then
 * builds a new one on the application context and starts it. Updates go on until stop or the next
 * start.
 */
package com.o2o.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLoc {
	
	private LocationClient mLocationClient;
	
	public static interface BaiduLocListener {
		void onBaiduLocation(BDLocation location);
	}	
	public static String CoorType_gcj02 = "gcj02";
	public static String CoorType_bd09 = "bd09";
	public static String CoorType_bd09ll = "bd09ll";
	
	public BaiduLoc() {
	}
	
	public void stop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
	/**
	 * Set only from onReceivePoi; fixes that arrive through onReceiveLocation do not update it.
	 */
	public BDLocation lastUserLocation;
	public void start(Context context, final BaiduLocListener listener) {
		if (mLocationClient != null) {
			mLocationClient.stop();			
			mLocationClient = null;
		}
		// Uses the application context, so the client does not hold on to an Activity.
		mLocationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setCoorType(CoorType_bd09ll);
		// The scan span is in milliseconds, so a fix is requested every 1000 ms.
		option.setScanSpan(1000);

		mLocationClient.setLocOption(option);

		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation location) {
				lastUserLocation = location;
				if (listener != null) {
					listener.onBaiduLocation(location);
				}
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (listener != null) {
					listener.onBaiduLocation(location);
				}
			}
		});

		mLocationClient.start();		
	}
}
