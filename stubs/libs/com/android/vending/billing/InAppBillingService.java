// Stand-in for Google Play's in-app billing service: billing is unavailable and the purchase screen is cancelled unless a test sets otherwise; it holds no Google key and signs nothing.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static boolean billingSupported = false;
    /** how the purchase screen ends: 0 bought, 1 cancelled, other codes failed */
    static int purchaseResponse = 1;
    /** bought and not yet consumed: sku to purchase data */
    static final Map<String, String> owned = new LinkedHashMap<String, String>();

    /** for tests: whether this device's Play Store offers in-app billing */
    public static void setBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    /** for tests: the answer of the purchase screen */
    public static void setPurchaseResponse(int response) {
        purchaseResponse = response;
    }

    private final Context context;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    private static boolean supports(int apiVersion, String type) {
        // Only the "inapp" type is served here, while Play's billing service version 3 also takes
        // "subs" for subscriptions.
        return billingSupported && apiVersion >= 3 && "inapp".equals(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supports(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (!supports(apiVersion, type)) {
            bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        } else if (owned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else {
            Intent intent = new Intent(context, PurchaseActivity.class);
            intent.putExtra("packageName", packageName);
            intent.putExtra("sku", sku);
            intent.putExtra("developerPayload", developerPayload);
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        if (!supports(apiVersion, type)) {
            bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }
        // Every owned item comes back in one page and the continuation token is ignored; Play may
        // split a long list and set INAPP_CONTINUATION_TOKEN.
        ArrayList<String> data = new ArrayList<String>(owned.values());
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            signatures.add("");
        }
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> entry : owned.entrySet()) {
            if (entry.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                owned.remove(entry.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
