package com.telmenix.wash.util;

public class PhoneCheck {
	public static boolean check(String phone) {
		return phone.matches("1[3456789]\\d{9}");
	}
}
