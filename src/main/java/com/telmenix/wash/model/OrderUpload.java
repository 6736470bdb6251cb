/*
 * Fields of a one-key order upload: user id, phone number, address, expected time and remark. All
 * five have getters, and the first four also have setters.
 */
package com.telmenix.wash.model;

/**
 * What DoOrderActivity sends with a one-key order.
 */
public class OrderUpload {

	String userId;

	String mpNo;

	String address;

	String expectTime;

	String userRemark;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMpNo() {
		return mpNo;
	}

	public void setMpNo(String mpNo) {
		this.mpNo = mpNo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getExpectTime() {
		return expectTime;
	}

	public void setExpectTime(String expectTime) {
		this.expectTime = expectTime;
	}

	public String getUserRemark() {
		return userRemark;
	}
}
