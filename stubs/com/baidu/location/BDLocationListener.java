// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), written from its
// callers activity/DoOrderActivity, dialog/AddAddressDialog and dialog/UpdateAddressDialog.
package com.baidu.location;

public interface BDLocationListener {

	/** 定位结果，在主线程上回调 */
	public void onReceiveLocation(BDLocation location);
}
