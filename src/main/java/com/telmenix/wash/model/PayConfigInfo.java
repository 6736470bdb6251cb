/*
 * Result of a payment config request, which carries only a result code.
 */
package com.telmenix.wash.model;

public class PayConfigInfo {

	// "0": 成功
	String resultCode;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
}
