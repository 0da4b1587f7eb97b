/*
 * Holds the Alipay order fields, marked @Expose for Gson. toString() writes them out as the order
 * info string Alipay reads.
 */
package com.ixlero.sdk.payment.alipay;

import com.google.gson.annotations.Expose;

/**
 * Alipay Order Info.
 */
public class AlixPayOrder {

	/**
	 * 合作商户ＩＤ
	 */
	@Expose public String partner;

	/**
	 * 商户收款账号
	 */
	@Expose public String seller;
	
	/**
	 * 商户系统生成唯一订单号
	 */
	@Expose public String out_trade_no;

	/**
	 * 商品名称
	 */
	@Expose public String subject;

	/**
	 * 商品详情描述
	 */
	@Expose public String body;

	/**
	 * 价格,商品总金额
	 */
	@Expose public String total_fee;

	/**
	 * 回调地址[string] 支付宝服务器主动通知商户网站里指定的页面http路径
	 */
	@Expose public String notify_url;
	
	/**
	 * sign
	 */
	@Expose public String sign;

	/**
	 * Alipay use the toString() to create the order info.
	 */
	@Override
	public String toString() {
		// Each field becomes key="value" followed by &, in fixed order, and null fields print as
		// null. sign_type is always "RSA" and comes last, e.g. ...&sign="s"&sign_type="RSA".
		StringBuffer buffer = new StringBuffer(); 
		buffer.append("partner=\"").append(partner).append("\"&");
		buffer.append("seller=\"").append(seller).append("\"&");
		buffer.append("out_trade_no=\"").append(out_trade_no).append("\"&");
		buffer.append("subject=\"").append(subject).append("\"&");
		buffer.append("body=\"").append(body).append("\"&");
		buffer.append("total_fee=\"").append(total_fee).append("\"&");
		buffer.append("notify_url=\"").append(notify_url).append("\"&");
		buffer.append("sign=\"").append(sign).append("\"&");
		buffer.append("sign_type=\"RSA\"");
		return buffer.toString();
	}
}
