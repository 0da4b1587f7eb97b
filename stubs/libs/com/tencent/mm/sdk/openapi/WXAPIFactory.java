// Stand-in for WeChat's API factory and app (the old com.tencent.mm.sdk API, not served by any registry): no WeChat is installed unless a test sets one, and its pay screen ends cancelled unless a test sets another code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";

    /** API level of the WeChat app on this device, 0 when it is not installed */
    private static int appSupportAPI = 0;
    /** how the WeChat pay screen ends */
    private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    /** for tests: puts a WeChat app of the given API level on the device, whose pay screen ends with errCode */
    public static void setWXApp(int supportAPI, int errCode) {
        appSupportAPI = supportAPI;
        payErrCode = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The appId is dropped here; WeChat's factory keeps it in the API it makes.
        return new WXAPI(context);
    }

    private static class WXAPI implements IWXAPI {

        private final Context context;
        private String registeredAppId;

        WXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            registeredAppId = appId;
            return appSupportAPI != 0;
        }

        @Override
        public int getWXAppSupportAPI() {
            return appSupportAPI;
        }

        /** WeChat shows its pay screen, then hands the response to the app's wxapi.WXPayEntryActivity */
        @Override
        public boolean sendReq(BaseReq req) {
            // Only a PayReq is handled; WeChat's sendReq also takes share and login requests.
            if (appSupportAPI == 0 || registeredAppId == null || !(req instanceof PayReq)) {
                return false;
            }
            PayReq payReq = (PayReq) req;
            int errCode = payErrCode;
            if (!registeredAppId.equals(payReq.appId)) {
                errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
            } else if (TextUtils.isEmpty(payReq.prepayId) || TextUtils.isEmpty(payReq.sign)) {
                errCode = BaseResp.ErrCode.ERR_COMM;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_TYPE, PayReq.COMMAND_PAY);
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayReq.COMMAND_PAY) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
