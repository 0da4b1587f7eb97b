// Stand-in for the UnionPay UPOMP plug-in's pay screen (not served by any registry): the player leaves (respCode 9001) unless a test sets another code.
package com.unionpay.upomp.bypay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends Activity {

    /** how the player leaves the pay screen: "0000" paid, "9001" left, anything else failed */
    private static String respCode = "9001";

    /** for tests: the answer of the pay screen */
    public static void setRespCode(String code) {
        respCode = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String xml = getIntent().getStringExtra("xml");
        String orderId = "";
        if (xml != null) {
            Matcher matcher = Pattern.compile("<merchantOrderId>([^<]*)</merchantOrderId>").matcher(xml);
            if (matcher.find()) {
                orderId = matcher.group(1);
            }
        }
        // without an order or a merchant app to return to, the plug-in cannot take the payment
        String code = TextUtils.isEmpty(orderId) || TextUtils.isEmpty(Utils.getPackageName()) ? "9999" : respCode;
        UPOMP.setPayResult("<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp><merchantOrderId>" + orderId
                + "</merchantOrderId><respCode>" + code + "</respCode></upomp>");
        finish();
    }
}
