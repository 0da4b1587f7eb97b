// Stand-in for UnionPay's UPPay pay screen (not served by any registry): the player cancels unless a test sets another answer.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {

    /** how the player leaves the pay screen: "success", "fail" or "cancel" */
    private static String payResult = "cancel";

    /** for tests: the answer of the pay screen */
    public static void setPayResult(String result) {
        payResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mode = getIntent().getStringExtra("mode");
        String result = payResult;
        // an order without data or for an unknown server environment is refused
        if (TextUtils.isEmpty(getIntent().getStringExtra("orderInfo")) || !("00".equals(mode) || "01".equals(mode))) {
            result = "fail";
        }
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
