package com.telmenix.wash.util;

public class StringUtil {
	/**
	 * null 或 "" 为空；不去空格，需要时由调用者先 trim
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
