/*
 * Central store of account, payment and support endpoint URLs, numeric login-type codes and one
 * Volley request queue for the SDK. Most URLs come in production and DEBUG pairs, and callers pick
 * one. Fields that are not final can be reassigned at runtime by package or outside code, so their
 * current values are the ones in effect. getRequestQueue creates the queue lazily, and
 * cancelRequest and later calls to getRequestQueue work on that same instance.
 */
package com.ixlero.sdk.services;

import android.content.Context;

import com.ixlero.sdk.network.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class PPSGameApiConfig {

    /**
     * These account endpoints are protected and not final, so code in the same package or in
     * subclasses can point them elsewhere.
     */
    protected static String iQiyiRegister = "https://passport.vendor-a.example/apis/user/register.action";
    protected static String iQiyiLogin = "https://passport.vendor-a.example/apis/user/login.action";
    protected static String iQiyiLogout = "https://passport.vendor-a.example/apis/user/logout.action";
    protected static String iQiyiUserInfo = "https://passport.vendor-a.example/apis/user/info.action";
    public static String iQiyiThirdLogin = "https://passport.vendor-a.example/oauth/login.php";
    public static String iQiyiThirdCallBack = "http://i.vendor-b.example/oauth/iqiyi_oauth_callback.php";
    public static String iQiyiAgentType = "35";
    /**
     * Starts empty; getAuthCookie returns whatever value was last assigned here.
     */
    public static String iQiyiAuthCookie = "";

    protected static String iQiyiGetMacId = "https://passport.vendor-a.example/apis/subaccount/generate_macid.action";
    protected static String iQiyiGuestToUser = "https://passport.vendor-a.example/apis/subaccount/set_email_password.action";
    protected static String iQiyiGuestLogin = "https://passport.vendor-a.example/apis/subaccount/login.action";
    protected static String iQiyiPhoneCode = "https://passport.vendor-a.example/apis/phone/send_cellphone_authcode.action";
    protected static String iQiyiValidPhoneCode = "https://passport.vendor-a.example/apis/phone/verify_cellphone_authcode.action";
    protected static String iQiyiPhoneRegister = "https://passport.vendor-a.example/apis/phone/cellphone_reg.action";
    /**
     * The _DEBUG variants target an internal host over plain HTTP, while their counterparts below
     * target the production host.
     */
    protected static String iQiyiPhoneUpRegisterNumber_DEBUG = "http://passport.internal.example/apis/phone/getCellphoneUpRegisterNumber.action";
    protected static String iQiyiGetInfoByMobileToken_DEBUG = "http://passport.internal.example/apis/phone/getInfoByMobileToken.action";
    protected static String iQiyiPhoneUpRegisterNumber = "http://passport.vendor-a.example/apis/phone/getCellphoneUpRegisterNumber.action";
    protected static String iQiyiGetInfoByMobileToken = "http://passport.vendor-a.example/apis/phone/getInfoByMobileToken.action";


    protected static String UserCheckUrl = "http://pay.game.vendor-b.example/interface/pay/loginkey";
    protected static String UserCheckUrlDEBUG = "http://testmobile.pay.game.vendor-b.example/interface/pay/loginkey";

    /**
     * Both constants hold the same URL, so choosing the debug variant changes nothing for this
     * endpoint.
     */
    protected static String TAIWAN_UserCheckUrl = "http://pay.vendor-c.example/mobile/api/loginkey";
    protected static String TAIWAN_UserCheckUrlDEBUG = "http://pay.vendor-c.example/mobile/api/loginkey";

    protected static final String PAYMENTTYPEURL = "http://pay.game.vendor-b.example/interface/pay/paytype";
    protected static final String PAYMENTTYPEURLDEBUG = "http://testmobile.pay.game.vendor-b.example/interface/pay/paytype";
    protected static final String PAYMENTURL = "http://pay.game.vendor-b.example/interface/pay/gateway";
    protected static final String PAYMENTURLDEBUG = "http://testmobile.pay.game.vendor-b.example/interface/pay/gateway";

    protected static final String TW_PAYMENTTYPEURL = "http://pay.vendor-c.example/mobile/api/paytype";
    protected static final String TW_PAYMENTTYPEURLDEBUG = "http://test.pay.vendor-c.example/mobile/api/paytype";
    protected static final String TW_PAYMENTURL = "http://pay.vendor-c.example/mobile/api/pay";
    protected static final String TW_PAYMENTURLDEBUG = "http://test.pay.vendor-c.example/mobile/api/pay";

    /**
     * This single statistics endpoint has no debug counterpart.
     */
    protected static final String PAYMENTSTATISTICURL = "http://count.game.vendor-b.example/stat.gif";

    public static String AlixCheckSecurePay = "http://pay.game.vendor-b.example/interface/pay/checkSecurePay";
    public static String AlixCheckSecurePayDebug = "http://testmobile.pay.game.vendor-b.example/interface/pay/checkSecurePay";

    protected static String paymentKey = "YOUR_PAYMENT_KEY";
    public static String findPassWord = "http://passport.vendor-a.example/user/backpwd.php";
    public static String AboutUrl = "http://pay.game.vendor-b.example/interface/pay/about";
    public static String kServiceURL = "http://m.53kf.com/YOUR_53KF_ID/54/1";
    public static String kIPhoneAgreementURL = "http://pay.game.vendor-b.example/interface/pay/detail";
    public static String EXIT_URL = "http://mobile.game.vendor-b.example/app/quit_guide";

    /**
     * The codes are not sequential: 5 and 6 are declared out of order and 7–10 and 12–19 are
     * unassigned, so compare against these constants rather than by position.
     */
    public static final int PPSLOGIN = 0;
    public static final int BAIDULOGIN = 1;
    public static final int SINALOGIN = 2;
    public static final int RENRENLOGIN = 3;
    public static final int TENGXUNLOGIN = 4;
    public static final int KAIXINLOGIN = 6;
    public static final int ZHIFUBAOLOGIN = 5;
    public static final int FACEBOOKLOGIN = 11;
    public static final int GUESTLOGIN = 20;
    public static final int FASTREGISTER = 21;
    public static final int FASTLOGIN = 22;
    public static final int PHONEREGISTE = 23;
    public static final int PHONELOGIN = 24;
    public static final int FASTPHONELOGIN = 25;


    // Instantiate the RequestQueue.
    private static RequestQueue mRequestQueue;

    /**
     * The first call builds the queue from the application context, so it does not keep an
     * Activity alive; later calls ignore their argument and return the same queue.
     */
    public static RequestQueue getRequestQueue(Context mContext) {

        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }

        return mRequestQueue;

    }


    /**
     * Does nothing before a queue exists; otherwise it cancels every pending request carrying the
     * same tag, not just this one.
     */
    public static void cancelRequest(Request<?> request) {
        if (mRequestQueue == null) {
            return;
        }

        mRequestQueue.cancelAll(request.getTag());
    }

    public static String getAuthCookie() {
        return iQiyiAuthCookie;
    }

}
