/*
 * Wraps the Baidu location client. The listener passed to the constructor is registered at once
 * and gets results between start and stop; unregisterListner detaches it.
 */
package com.telmenix.wash.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位：包装百度定位客户端，结果交给构造时给的监听者
 */
public class MyLocation {
	LocationClient locationClient;
	BDLocationListener listener;

	public MyLocation(Context context, BDLocationListener listener) {
		this.listener = listener;
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(listener);
	}

	public void start() {
		locationClient.start();
	}

	public void stop() {
		locationClient.stop();
	}

	public void unregisterListner() {
		locationClient.unRegisterLocationListener(listener);
	}
}
