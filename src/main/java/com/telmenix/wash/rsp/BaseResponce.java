/*
 * Holds the two fields every reply shares, the success flag and the message; subclasses add a
 * typed data field, and this toString reports only these two.
 */
package com.telmenix.wash.rsp;

/**
 * Common part of every back end answer: {"succFlag":..,"msg":..,"data":..}.
 */
public class BaseResponce {
	boolean succFlag;

	String msg;

	public boolean isSuccFlag() {
		return succFlag;
	}

	public void setSuccFlag(boolean succFlag) {
		this.succFlag = succFlag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "BaseResponce [succFlag=" + succFlag + ", msg=" + msg + "]";
	}
}
