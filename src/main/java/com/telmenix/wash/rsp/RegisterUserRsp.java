/*
 * Registration response wrapper carrying a UserId payload in data.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.UserId;

public class RegisterUserRsp extends BaseResponce {
	UserId data;

	public UserId getData() {
		return data;
	}

	public void setData(UserId data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Appends BaseResponce's own toString, so the status fields appear after data.
		return "RegisterUserRsp [data=" + data + "]" + super.toString();
	}
	
}
