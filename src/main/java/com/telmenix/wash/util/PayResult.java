/*
 * Splits a raw payment result at semicolons and keeps only the text between the braces of the
 * resultStatus part; every other part is ignored, and resultStatus stays null when no such part is
 * present.
 */
package com.telmenix.wash.util;

/**
 * 支付宝支付结果，原串形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		for (String param : rawResult.split(";")) {
			if (param.startsWith("resultStatus=")) {
				resultStatus = getValue(param, "resultStatus=");
			}
		}
	}

	// 取出 key={value} 中的 value
	private String getValue(String content, String key) {
		return content.substring(content.indexOf("{", key.length()) + 1, content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
