/*
 * One coupon: its kind and status codes, plus its face value and expiry date, both kept as
 * strings.
 */
package com.telmenix.wash.model;

public class Coupon {

	// 1: 一元洗优惠券, 2: 红包
	int type;

	// 见 Const.CouponStatus
	int status;

	String denomination;

	String expDate;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDenomination() {
		return denomination;
	}

	public void setDenomination(String denomination) {
		this.denomination = denomination;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}
}
