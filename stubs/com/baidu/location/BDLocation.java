// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), written from its callers
// activity/DoOrderActivity, dialog/AddAddressDialog and dialog/UpdateAddressDialog: the result
// type of a fix and its address.
package com.baidu.location;

public class BDLocation {
	/** GPS 定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 定位失败：没有可用的位置 */
	public static final int TypeCriteriaException = 62;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;

	int locType;
	String addrStr;

	BDLocation(int locType, String addrStr) {
		this.locType = locType;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	/** 地址；没有时为 null */
	public String getAddrStr() {
		return addrStr;
	}
}
