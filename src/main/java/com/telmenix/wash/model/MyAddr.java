/*
 * One saved address of the user: id, address text, consignee phone number and a default flag.
 */
package com.telmenix.wash.model;

public class MyAddr implements Comparable<MyAddr> {

	String id;

	String address;

	String consigneeMpNo;

	boolean defaultFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getConsigneeMpNo() {
		return consigneeMpNo;
	}

	public void setConsigneeMpNo(String consigneeMpNo) {
		this.consigneeMpNo = consigneeMpNo;
	}

	public boolean isDefaultFlag() {
		return defaultFlag;
	}

	public void setDefaultFlag(boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	/**
	 * 默认地址排在前面，其余保持原有顺序。
	 */
	@Override
	public int compareTo(MyAddr another) {
		// Equal flags compare as 0, so a stable sort such as Collections.sort keeps their order;
		// for example, [B, A(default), C] sorts to [A, B, C].
		if (defaultFlag == another.isDefaultFlag()) {
			return 0;
		}
		return defaultFlag ? -1 : 1;
	}
}
