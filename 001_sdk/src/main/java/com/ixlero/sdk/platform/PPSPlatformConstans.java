/*
 * Holds the shared default country, China unless setCountry changes it.
 */
package com.ixlero.sdk.platform;

/**
 * 平台常量
 */
public class PPSPlatformConstans {
	/**
	 * 控制国家
	 */
	public static Country defaultCountry = Country.China;
	public static enum Country {
		China, Taiwan;
	}
}
