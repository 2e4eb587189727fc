/*
 * Sets up app-wide services once per process: it initializes the Universal Image Loader singleton
 * with its default configuration if that has not happened yet, and creates a Baidu LocationClient.
 * Each location fix is copied into the static Constants fields and then announced with a "getCity"
 * broadcast, so receivers of that broadcast find Constants already updated.
 */
package com.example;

import android.app.Application;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.evnerio.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// 保存定位结果并通知首页
				Constants.latitude = location.getLatitude();
				Constants.longitude = location.getLongitude();
				Constants.province = location.getProvince();
				Constants.city = location.getCity();
				// The broadcast is sent after all four fields are written, so a receiver never
				// sees a new city with an old latitude.
				sendBroadcast(new Intent("getCity"));
			}
		});
	}
}
