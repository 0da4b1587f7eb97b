/*
 * Holds the signed-in user's profile and session values in one shared instance. init replaces that
 * instance, and getInstance creates an empty User on first use when none was set. Callers read and
 * write the public fields directly.
 */
package com.ixlero.sdk.slidebar.module;

import java.io.Serializable;

/**
 * PPS用户实体类
 * 
 *
 */
public class User implements Serializable {
	private static final long serialVersionUID = -3909613973502051868L;
	private static User user;
	public static void init(User ins) {
		user = ins;
	}
	public static User getInstance() {
		if (user == null) user = new User();
		return user;
	}
	public String uid = "";//用户ID 
	public String name = "";//用户名
	public String nickName = "";//用户昵称
	public String email = "";// 用户邮箱
	public String face = "";// 用户头像
	public String level = "";// 用户等级
	public String ppsDou = "";// PPS豆
	public int timestamp = 0;// 时间戳
	public String sign = "";// 签名
	public String phone = "";// 电话号码
	public String authCookie = "";
	public String gameId = "";
	public boolean isGuestLogin = false;
	/**
	 * Comma-separated default kept as plain text, not parsed here.
	 */
	public String sliderBarTitleStr = "2,3,4,5,6,7";
	public String bbsId = "";
}
