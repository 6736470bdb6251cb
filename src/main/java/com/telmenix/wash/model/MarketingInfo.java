/*
 * Holds one marketing entry as a marketingId string, a marketingUrl string and the integer
 * canGetCoupon, each with a plain getter and setter.
 */
package com.telmenix.wash.model;

public class MarketingInfo {
	
	String marketingId;
	
	String marketingUrl;

	int canGetCoupon;
	
	public int getCanGetCoupon() {
		return canGetCoupon;
	}

	public void setCanGetCoupon(int canGetCoupon) {
		this.canGetCoupon = canGetCoupon;
	}

	public String getMarketingId() {
		return marketingId;
	}

	public void setMarketingId(String marketingId) {
		this.marketingId = marketingId;
	}

	public String getMarketingUrl() {
		return marketingUrl;
	}

	public void setMarketingUrl(String marketingUrl) {
		this.marketingUrl = marketingUrl;
	}
	
}
