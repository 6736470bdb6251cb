/*
 * Lock-coupon response wrapper carrying a LockCouponInfo payload in data, null until set.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.LockCouponInfo;

public class LockCouponRsp extends BaseResponce {
	LockCouponInfo data;

	public LockCouponInfo getData() {
		return data;
	}

	public void setData(LockCouponInfo data) {
		this.data = data;
	}
}
