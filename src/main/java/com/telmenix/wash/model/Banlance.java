/*
 * Holds an account balance amount, kept as a string rather than a number.
 */
package com.telmenix.wash.model;

public class Banlance {

	String amount;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
