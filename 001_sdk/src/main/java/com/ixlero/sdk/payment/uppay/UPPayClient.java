/*
 * Starts a UnionPay payment from an order XML string, either through the in-app control launched
 * by UPPayAssistEx or through the separate BYPAY activity flow. If the XML or its parsed merchant
 * order id is blank, it shows an error dialog instead.
 */
package com.ixlero.sdk.payment.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.upomp.bypay.activity.SplashActivity;
import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;
import com.unionpay.uppay.PayActivity;

/**
 * 
 * Class: UPPayClient Descriptions: 银联支付
 */
public class UPPayClient {

	/**
	 * 银联支付启动时使用的服务器环境，"00" 为银联正式环境
	 */
	private final static String MODE_PRODUCTION = "00";

	/**
	 * pay: 调用银联支付
	 * 
	 * @param activity
	 *            当前支付所在的acti
	 * @param Xml
	 *            从服务器上申请的 订单信息
	 * @param payType
	 *            "UPMP"为UPMP手机控件直接支付 "BYPAY"为BYPAY银联APP支付
	 */
	public static void pay(Activity activity, String Xml, String payType) {
		// if Xml !=null && not empty
		if (null == Xml || Xml.trim().length() == 0) {
			// Null, empty or whitespace-only XML stops here with an error dialog, and nothing is
			// launched.
			GeneraryUsing.createPPSGameDialog(activity, PPSResourcesUtil
					.getStringFormResouse(activity,
							"ppsgame_payment_order_info_wrong"), false, null);
			return;
		}
		// A payType other than "UPMP" or "BYPAY", including null, matches neither branch, so the
		// call does nothing.
		if ("UPMP".equals(payType)) {
			// 银联跳转
			UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null,
					null, Xml, MODE_PRODUCTION);
		} else if ("BYPAY".equals(payType)) {
			// BYPAY跳转
			UPPayBean upPayBean = new UPPayBean();
			// The order XML is parsed only in the BYPAY branch, to check that a merchant order id
			// is present before launching.
			upPayBean.xmlParseObject(Xml);
			// if 解析获得merchantOrderId !=null && not empty
			if (upPayBean.getMerchantOrderId() == null
					|| upPayBean.getMerchantOrderId().trim().length() == 0) {
				GeneraryUsing.createPPSGameDialog(activity, PPSResourcesUtil
						.getStringFormResouse(activity,
								"ppsgame_payment_order_creat_wrong"), false,
						null);
				return;
			}
			// 商户包名
			String MY_PKG = activity.getPackageName();
			// The package name and UPOMP.init() are set before SplashActivity starts; that
			// activity receives the raw order XML under the "xml" extra.
			Utils.setPackageName(MY_PKG);
			// 初始化参数
			UPOMP.init();
			// 准备启动activity
			Intent intent = new Intent(activity, SplashActivity.class);
			// 建立一个bundle将xml发送给支付插件
			Bundle mBundle = new Bundle();
			mBundle.putString("xml", Xml);
			intent.putExtras(mBundle);
			// 启动支付界面
			activity.startActivity(intent);
		}
	}

}
