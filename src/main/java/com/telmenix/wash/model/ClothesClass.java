/*
 * One clothes category: its display name and the priced items in it. ClothesClassAdapter shows the
 * name.
 */
package com.telmenix.wash.model;

import java.util.List;

public class ClothesClass {

	String clName;

	List<Clothes> washProductPriceVOList;

	public String getClName() {
		return clName;
	}

	public void setClName(String clName) {
		this.clName = clName;
	}

	public List<Clothes> getWashProductPriceVOList() {
		return washProductPriceVOList;
	}

	public void setWashProductPriceVOList(List<Clothes> washProductPriceVOList) {
		this.washProductPriceVOList = washProductPriceVOList;
	}

	@Override
	public String toString() {
		// The output includes the whole item list, using each item's own toString.
		return "ClothesClass [clName=" + clName + ", washProductPriceVOList="
				+ washProductPriceVOList + "]";
	}
}
