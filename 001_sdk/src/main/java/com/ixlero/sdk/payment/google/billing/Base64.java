/*
 * Decodes standard Base64 text and turns the platform's IllegalArgumentException into the checked
 * Base64DecoderException.
 */
package com.ixlero.sdk.payment.google.billing;

/**
 * Base64 解码 (Google Play 公钥和签名)
 */
public final class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
