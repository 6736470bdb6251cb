/*
 * Holds a payment's merchant settings: partner, seller and private key, as plain strings with
 * getters and setters.
 */
package com.telmenix.wash.model;

public class AliPayConfig {

	String partner;

	String seller;

	// 商户私钥，pkcs8格式
	String priKey;

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getPriKey() {
		return priKey;
	}

	public void setPriKey(String priKey) {
		this.priKey = priKey;
	}
}
