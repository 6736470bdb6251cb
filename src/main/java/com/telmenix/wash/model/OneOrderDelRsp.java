/*
 * Reports the outcome of deleting one order: the order number, whether the delete succeeded, and a
 * message, all set and read through plain accessors.
 */
package com.telmenix.wash.model;

public class OneOrderDelRsp {
	String orderNumber;

	boolean succDeleteFlag;

	String msg;

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public boolean isSuccDeleteFlag() {
		return succDeleteFlag;
	}

	public void setSuccDeleteFlag(boolean succDeleteFlag) {
		this.succDeleteFlag = succDeleteFlag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
