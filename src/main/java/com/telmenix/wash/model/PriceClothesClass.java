/*
 * Pairs a price string with the list of Clothes items under it, so a price group and its items are
 * set and read together.
 */
package com.telmenix.wash.model;

import java.util.List;

public class PriceClothesClass {

	String price;

	List<Clothes> washProductPriceVOList;

	public List<Clothes> getWashProductPriceVOList() {
		return washProductPriceVOList;
	}

	public void setWashProductPriceVOList(
			List<Clothes> washProductPriceVOList) {
		this.washProductPriceVOList = washProductPriceVOList;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
