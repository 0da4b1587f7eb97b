package com.ixlero.sdk.slidebar.module;

/**
 * 领取礼包的返回结果
 */
public class CardResult {
	int status;// 1: 领取成功
	String code;// 礼包码
	String msg;// 失败原因

	public int getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
