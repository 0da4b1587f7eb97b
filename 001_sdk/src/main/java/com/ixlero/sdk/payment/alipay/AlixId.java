package com.ixlero.sdk.payment.alipay;

/**
 * Alipay Id type.
 */
final public class AlixId {
	
	/**
	 * The base ID.
	 */
	final static public int BASE_ID = 0;

	/**
	 * Request the pay function from server side.
	 */
	final static public int RQF_PAY = BASE_ID + 1;

	/**
	 * Check if has installed the plugin.
	 */
	final static public int RQF_INSTALL_CHECK = BASE_ID + 2;
}
