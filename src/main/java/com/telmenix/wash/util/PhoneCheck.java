/*
 * Checks a phone string against Const.PhoneRegex.PHONE.
 */
package com.telmenix.wash.util;

import com.telmenix.wash.activity.Const;

public class PhoneCheck {
	public static boolean check(String phone) {
		// String.matches needs the whole string to match; a null phone throws
		// NullPointerException.
		return phone.matches(Const.PhoneRegex.PHONE);
	}
}
