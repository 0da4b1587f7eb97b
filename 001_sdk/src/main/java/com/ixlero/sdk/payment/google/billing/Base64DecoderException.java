/*
 * Checked exception thrown when a string is not valid Base64.
 */
package com.ixlero.sdk.payment.google.billing;

/**
 * 不是合法Base64的输入
 */
public class Base64DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String s) {
		super(s);
	}
}
