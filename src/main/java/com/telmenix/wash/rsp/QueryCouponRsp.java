/*
 * Coupon-query response wrapper carrying a Coupons payload in data.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.Coupons;

public class QueryCouponRsp extends BaseResponce {
	Coupons data;

	public Coupons getData() {
		return data;
	}

	public void setData(Coupons data) {
		this.data = data;
	}
	
}
