/*
 * Holds a list of coupons under the name coupons.
 */
package com.telmenix.wash.model;

import java.util.List;

public class Coupons {

	List<Coupon> coupons;

	public List<Coupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}
}
