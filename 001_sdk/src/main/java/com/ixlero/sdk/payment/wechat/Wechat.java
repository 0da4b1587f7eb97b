/*
 * Plain holder for the seven WeChat pay fields that WeChatPay copies into a PayReq.
 */
package com.ixlero.sdk.payment.wechat;

public class Wechat {
	public String appId;

	public String partnerId;

	public String prepayId;

	public String packageValue;

	public String nonceStr;

	public String timeStamp;

	public String sign;
}
