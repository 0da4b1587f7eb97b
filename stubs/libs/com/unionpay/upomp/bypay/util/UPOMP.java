// Stand-in for the UnionPay UPOMP plug-in's result holder (not served by any registry).
package com.unionpay.upomp.bypay.util;

public class UPOMP {

    private static String payResult;

    /** clears the result of the last payment */
    public static void init() {
        payResult = null;
    }

    /** the result XML of the last payment, null when none is waiting */
    public static String getPayResult() {
        return payResult;
    }

    public static void setPayResult(String xml) {
        payResult = xml;
    }
}
