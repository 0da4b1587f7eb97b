// Stand-in for the UnionPay UPOMP plug-in's settings (not served by any registry).
package com.unionpay.upomp.bypay.util;

public class Utils {

    private static String packageName;

    /** the merchant app the plug-in returns to */
    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPackageName() {
        return packageName;
    }
}
