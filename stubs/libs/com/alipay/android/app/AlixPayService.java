// Stand-in for the Alipay secure-pay plug-in's pay service (not served by any registry): the player cancels (6001) unless a test sets another status.
package com.alipay.android.app;

import android.text.TextUtils;

public class AlixPayService extends IAlixPay.Stub {

    /** how the player leaves the pay screen: 9000 paid, 6001 cancelled, other codes failed */
    private static int resultStatus = 6001;

    /** for tests: the answer of the pay screen */
    public static void setResultStatus(int status) {
        resultStatus = status;
    }

    @Override
    public String Pay(String orderInfo) {
        int status = resultStatus;
        // an order without its signature is refused as malformed
        if (TextUtils.isEmpty(orderInfo) || !orderInfo.contains("sign=")) {
            status = 4001;
        }
        String memo;
        switch (status) {
        case 9000:
            memo = "";
            break;
        case 6001:
            memo = "用户取消支付";
            break;
        case 4001:
            memo = "订单信息格式不正确";
            break;
        default:
            memo = "支付失败";
            break;
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + (status == 9000 ? orderInfo : "") + "}";
    }
}
