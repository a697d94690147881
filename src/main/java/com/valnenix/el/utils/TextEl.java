package com.valnenix.el.utils;

/**
 * Input checks used by the screens.
 */
public class TextEl {

	/** An 11-digit mobile number starting with 1. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** 6-16 characters holding both letters and digits. */
	public static boolean isPasswordNO(String password) {
		return password != null && password.matches("(?=.*[A-Za-z])(?=.*\\d).{6,16}");
	}
}
