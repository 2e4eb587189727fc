/*
 * Holder for a single noticy string with getter and setter.
 */
package com.example.modle;

public class Noticy {
	 private String noticy;

	public String getNoticy() {
		return noticy;
	}

	public void setNoticy(String noticy) {
		this.noticy = noticy;
	}
}
