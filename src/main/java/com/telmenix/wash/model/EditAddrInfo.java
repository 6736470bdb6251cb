package com.telmenix.wash.model;

/**
 * An address being added or edited, passed between the address dialogs and AddrManagerActivity.
 */
public class EditAddrInfo {

	String id;

	String addr;

	boolean isDefault;

	public EditAddrInfo(String addr, boolean isDefault) {
		this.addr = addr;
		this.isDefault = isDefault;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddr() {
		return addr;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
