/*
 * Parses one purchase's JSON for its sku, developer payload and token, and keeps the original text
 * and signature together for verification and reporting.
 */
package com.ixlero.sdk.payment.google.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔Google Play购买: 购买数据(JSON)及其签名
 */
public class PPSGamePurchase {

	String mItemType;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public PPSGamePurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		// optString returns an empty string for a missing key, so getToken is never null; text
		// that is not a JSON object throws.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	/** 下单时带上的 "uid_orderId_money" */
	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PPSGamePurchase(type:" + mItemType + "):" + mOriginalJson;
	}
}
