/*
 * Carries one priced clothing item: its prType and ids, its names, and its market and sales
 * prices, all prices held as strings. Its natural ordering sorts items by sales price.
 */
package com.telmenix.wash.model;

public class Clothes implements Comparable<Clothes> {

	int prType;
	
	
	public int getPrType() {
		return prType;
	}

	public void setPrType(int prType) {
		this.prType = prType;
	}

	int caId;
	int clId;
	int prId;

	String caName;
	String clName;
	String prMarketPrice;
	String prName;
	String prSalesPrice;

	public int getCaId() {
		return caId;
	}

	public void setCaId(int caId) {
		this.caId = caId;
	}

	public int getClId() {
		return clId;
	}

	public void setClId(int clId) {
		this.clId = clId;
	}

	public int getPrId() {
		return prId;
	}

	public void setPrId(int prId) {
		this.prId = prId;
	}

	public String getCaName() {
		return caName;
	}

	public void setCaName(String caName) {
		this.caName = caName;
	}

	public String getClName() {
		return clName;
	}

	public void setClName(String clName) {
		this.clName = clName;
	}

	public String getPrMarketPrice() {
		return prMarketPrice;
	}

	public void setPrMarketPrice(String prMarketPrice) {
		this.prMarketPrice = prMarketPrice;
	}

	public String getPrName() {
		return prName;
	}

	public void setPrName(String prName) {
		this.prName = prName;
	}

	public String getPrSalesPrice() {
		return prSalesPrice;
	}

	public void setPrSalesPrice(String prSalesPrice) {
		this.prSalesPrice = prSalesPrice;
	}

	@Override
	public String toString() {
		return "Clothes [prType=" + prType + ", caId=" + caId + ", clId="
				+ clId + ", prId=" + prId + ", caName=" + caName + ", clName="
				+ clName + ", prMarketPrice=" + prMarketPrice + ", prName="
				+ prName + ", prSalesPrice=" + prSalesPrice + "]";
	}

	@Override
	public int compareTo(Clothes another) {
		// Parses both sales prices as floats and compares them as numbers, so "8" sorts before
		// "12.5" even though it would sort after it as text. A null or non-numeric sales price
		// makes parseFloat throw, so every item in a sorted list needs a numeric prSalesPrice.
		return Float.compare(Float.parseFloat(prSalesPrice), Float.parseFloat(another.getPrSalesPrice()));
	}

}
