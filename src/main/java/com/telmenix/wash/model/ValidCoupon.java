/*
 * Holds a validAmt string together with a list of SimpleCoupon entries, exposed through plain
 * getters and setters.
 */
package com.telmenix.wash.model;

import java.util.List;

public class ValidCoupon {

	String validAmt;

	List<SimpleCoupon> coupons;

	public String getValidAmt() {
		return validAmt;
	}

	public void setValidAmt(String validAmt) {
		this.validAmt = validAmt;
	}

	public List<SimpleCoupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<SimpleCoupon> coupons) {
		this.coupons = coupons;
	}

}
