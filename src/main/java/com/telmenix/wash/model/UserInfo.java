/*
 * A user's id and phone number, both strings with getters and setters.
 */
package com.telmenix.wash.model;

public class UserInfo {

	String userId;

	String phoneNum;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
