package com.ixlero.sdk.slidebar.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null或空字符串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 大陆手机号: 1开头的11位数字(与主SDK的PPSStringUtil.isMobileNumber同一规则)
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}
}
