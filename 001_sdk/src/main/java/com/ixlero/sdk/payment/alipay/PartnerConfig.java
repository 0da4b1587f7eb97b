/*
 * Holds partner and seller settings, RSA key strings and the plugin APK file name as static
 * constants.
 */
package com.ixlero.sdk.payment.alipay;

/**
 * partner info.
 */
public class PartnerConfig {

	public static final String PARTNER = "";
	
	public static final String SELLER = "";

	public static final String RSA_PRIVATE = "";
	
	public static final String RSA_ALIPAY_PUBLIC = "";
	
	public static final String ALIPAY_PLUGIN_NAME = "alipay_msp.apk";
	
}
