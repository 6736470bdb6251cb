/*
 * Response wrapper whose data holds a ValidCoupon payload, null until setData is called.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.ValidCoupon;

public class QueryValidCouponRsp extends BaseResponce {
	ValidCoupon data;

	public ValidCoupon getData() {
		return data;
	}

	public void setData(ValidCoupon data) {
		this.data = data;
	}
	
}
