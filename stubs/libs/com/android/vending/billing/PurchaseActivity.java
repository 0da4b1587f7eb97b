// Stand-in for Google Play's purchase screen: the player cancels unless a test sets another answer; a purchase it reports carries no signature.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent data = new Intent();
        // The answer comes from a value set by tests rather than from the player, and the screen
        // finishes at once without showing anything.
        data.putExtra("RESPONSE_CODE", InAppBillingService.purchaseResponse);
        if (InAppBillingService.purchaseResponse == InAppBillingService.RESULT_OK) {
            try {
                long now = System.currentTimeMillis();
                JSONObject purchase = new JSONObject();
                purchase.put("orderId", "GPA." + now);
                purchase.put("packageName", request.getStringExtra("packageName"));
                purchase.put("productId", request.getStringExtra("sku"));
                purchase.put("purchaseTime", now);
                purchase.put("purchaseState", 0);
                purchase.put("developerPayload", request.getStringExtra("developerPayload"));
                purchase.put("purchaseToken", "token." + now);
                InAppBillingService.owned.put(request.getStringExtra("sku"), purchase.toString());
                data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
                data.putExtra("INAPP_DATA_SIGNATURE", "");
            } catch (JSONException e) {
                data.putExtra("RESPONSE_CODE", 6);
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
