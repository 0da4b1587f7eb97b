package com.ixlero.sdk.slidebar.util;

import android.content.Context;

import java.util.Locale;

/**
 * 简体/繁体判断
 */
public class JianToFan {

	/**
	 * 当前语言环境是否为繁体中文(台湾、香港、澳门)
	 */
	public static boolean isFanTi(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale.getCountry();
		return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
	}
}
