/*
 * Describes one wash item line as four strings: its name, unit price, count and subtotal. Any
 * arithmetic on them needs the caller to parse them first.
 */
package com.telmenix.wash.model;

public class WashItemSubtVo {

	String washItemName;

	String price;

	String subtNum;

	String subtPrice;

	public String getWashItemName() {
		return washItemName;
	}

	public void setWashItemName(String washItemName) {
		this.washItemName = washItemName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSubtNum() {
		return subtNum;
	}

	public void setSubtNum(String subtNum) {
		this.subtNum = subtNum;
	}

	public String getSubtPrice() {
		return subtPrice;
	}

	public void setSubtPrice(String subtPrice) {
		this.subtPrice = subtPrice;
	}

}
