package com.ixlero.sdk.payment.alipay;

/**
 * Constant
 */
public class Constant {

	/**
	 * 支付宝的服务器地址
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm";
	
}
