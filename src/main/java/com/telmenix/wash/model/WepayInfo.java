/*
 * Payment parameters for a prepaid order: partner id, prepay id, nonce string and signature, with
 * getters, setters and a toString.
 */
package com.telmenix.wash.model;

public class WepayInfo {

	String partnerId;

	String prepayId;

	String nonceStr;

	String sign;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		// Prints every field, the signature included.
		return "WepayInfo [partnerId=" + partnerId + ", prepayId=" + prepayId
				+ ", nonceStr=" + nonceStr + ", sign=" + sign + "]";
	}
}
