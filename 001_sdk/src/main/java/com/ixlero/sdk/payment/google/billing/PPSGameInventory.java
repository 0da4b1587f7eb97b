/*
 * Maps each sku to its purchase, so adding a second purchase of the same sku replaces the first;
 * getAllPurchases returns a fresh list in no fixed order.
 */
package com.ixlero.sdk.payment.google.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询到的已拥有(未消耗)的商品
 */
public class PPSGameInventory {

	Map<String, PPSGamePurchase> mPurchaseMap = new HashMap<String, PPSGamePurchase>();

	/** 商品sku的购买, 没有时为null */
	public PPSGamePurchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<PPSGamePurchase> getAllPurchases() {
		return new ArrayList<PPSGamePurchase>(mPurchaseMap.values());
	}

	void addPurchase(PPSGamePurchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
