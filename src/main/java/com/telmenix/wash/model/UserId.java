/*
 * Wraps a single user id, with a toString that prints it.
 */
package com.telmenix.wash.model;

public class UserId {

	String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "UserId [userId=" + userId + "]";
	}
}
