/*
 * A coupon reduced to its number.
 */
package com.telmenix.wash.model;

public class SimpleCoupon {

	String couponNo;

	public String getCouponNo() {
		return couponNo;
	}

	public void setCouponNo(String couponNo) {
		this.couponNo = couponNo;
	}
}
