package com.ixlero.sdk.slidebar.util;

import com.ixlero.sdk.util.PPSStringUtil;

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
	 * 大陆手机号: 1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		return PPSStringUtil.isMobileNumber(mobile);
	}
}
