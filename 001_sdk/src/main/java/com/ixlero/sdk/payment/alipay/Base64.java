/*
 * Encodes bytes as one Base64 line, with no line breaks inserted.
 */
package com.ixlero.sdk.payment.alipay;

/**
 * Base64 编码 (支付结果提交验证用)
 */
public final class Base64 {

	public static String encode(byte[] binaryData) {
		return android.util.Base64.encodeToString(binaryData, android.util.Base64.NO_WRAP);
	}
}
