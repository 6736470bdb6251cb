// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), written for its caller
// location/MyLocation. A plain device location service: after start() it takes the last known GPS
// fix (else the network fix) from the host's LocationManager, its address from Geocoder, and hands
// the result once to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	Context context;
	Geocoder geocoder;
	Handler handler = new Handler(Looper.getMainLooper());
	List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	boolean started;

	Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** 开始定位：结果随后在主线程上交给监听者 */
	public void start() {
		started = true;
		handler.post(locateTask);
	}

	/** 停止定位：还没交出的结果不再交出 */
	public void stop() {
		started = false;
		handler.removeCallbacks(locateTask);
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = BDLocation.TypeGpsLocation;
		try {
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
			// 没有定位权限：当作没有位置
		}
		if (fix == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, null);
		}
		return new BDLocation(type, getAddr(fix));
	}

	/** 地址各行连在一起；查不到时为 null */
	private String getAddr(Location fix) {
		try {
			List<Address> addrs = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addrs == null || addrs.isEmpty()) {
				return null;
			}
			Address addr = addrs.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
				sb.append(addr.getAddressLine(i));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		}
	}
}
