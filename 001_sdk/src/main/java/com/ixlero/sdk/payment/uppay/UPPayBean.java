/*
 * Pulls the merchant order id and the response code out of an XML reply; both fields stay null
 * until xmlParseObject finds them.
 */
package com.ixlero.sdk.payment.uppay;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * 银联UPOMP插件的订单及支付结果XML
 */
public class UPPayBean {

	/** 商户订单号 */
	private String merchantOrderId;
	/** 支付结果码: "0000" 成功, "9001" 用户退出 */
	private String respCode;

	public UPPayBean() {
	}

	/**
	 * 解析XML, 取出订单号和结果码; 无法解析的XML留下已读到的值
	 */
	public void xmlParseObject(String xml) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			// Every start tag in the document is checked, so a repeated tag leaves its last value.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("merchantOrderId".equals(parser.getName())) {
						// nextText reads the element's text and stops on its end tag, and the
						// loop's next() then moves past it.
						merchantOrderId = parser.nextText();
					} else if ("respCode".equals(parser.getName())) {
						respCode = parser.nextText();
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public String getRespCode() {
		return respCode;
	}
}
