/*
 * Registers game accounts with a remote service in three ways: account and password, phone number
 * with an SMS code, and an automatic path in which the device sends an SMS itself. Each public
 * method builds a parameter map that includes the shared agent type, queues a NormalJsonRequest on
 * the queue from PPSGameApiConfig and reports through the listener, where code "A00000" means
 * success. On success the response parsers may store the returned auth cookie in PPSGameApiConfig,
 * then build a PPSUser and pass it to PPSGameLoginApi.getUserVerification, which finishes the
 * login. For phone registration getRegisterCode comes first so the user has a code; for automatic
 * registration getCellphoneUpRegisterNumber comes before getPhoneUpRegisterResult.
 */
package com.ixlero.sdk.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.broadcast.SMBroadcast;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.network.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.platform.PPSAdManager;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameRegisterApi {

    /**
     * 注册账号
     *
     * @param userName 用户名
     * @param userPwd 用户密码
     * @param apiListener 此方法执行结果回调
     * @return 已加入队列的请求,参数为空时返回null
     */
    public static Request<?> userRegister(final Context context, final String userName,
                                          final String userPwd, final int type, final PPSGameApiListener<Object> apiListener) {
        // An empty name or password fails at once through the listener and queues nothing, and the
        // null return tells callers that no request exists.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd)) {
            if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                    "ppsgame_login_nouserid_or_nopassword"));
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", userName);
        params.put("passwd", userPwd);
        // Every request in this class sends the agenttype value from PPSGameApiConfig.
        params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.POST,
                PPSGameApiConfig.iQiyiRegister, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The raw response is logged only when PPSConfigManager.isDebug is set.
                if (PPSConfigManager.isDebug) Log.e(PPSPlatform.TAG, response.toString());
                // The password is passed on because the login step after registration needs it
                // together with the parsed user.
                dealRegisterResult(context, userPwd, type, response, apiListener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors get a fixed localized message rather than any text from
                // the server.
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                        "ppsgame_register_failed"));
            }
        });
        // The tag names this request in the shared queue, so it can be found there by tag, for
        // example to cancel it.
        jsObjRequest.setTag("userRegister");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
        return jsObjRequest;
    }

    /**
     * Parses the response for both account and phone registration. On "A00000" it reads
     * data.userinfo into a PPSUser, records a registration event and an ad event, then moves on to
     * login verification. Any other code forwards the server's msg. A missing field throws
     * JSONException, which becomes the generic failure message, so uid, icon, user_name, email,
     * nickname and phone must all be present. The cookie can already be stored when a later field
     * fails.
     */
    static void dealRegisterResult(final Context context, final String userPwd, final int type, JSONObject response,
                                   final PPSGameApiListener<Object> apiListener) {
        try {
            String code = response.getString("code");
            if ("A00000".equals(code)) {
                // authcookie is optional; when present it replaces the shared cookie before any
                // user field is parsed.
                if (response.getJSONObject("data").has("authcookie")) {
                    PPSGameApiConfig.iQiyiAuthCookie = response.getJSONObject("data").getString("authcookie");
                }
                JSONObject data = response.getJSONObject("data").getJSONObject("userinfo");
                PPSUser user = new PPSUser();
                user.uid = data.getString("uid");
                user.face = data.getString("icon");
                user.name = data.getString("user_name");
                user.email = data.getString("email");
                user.nickName = data.getString("nickname");
                user.phone = data.getString("phone");
                // The event and ad calls run before verification, so they happen even if the login
                // step later fails.
                PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
                mobileStatus.registerEvent();
                PPSAdManager.postBaiduAdvertising(context,BaiduAdvertisingService.REGISTER);
                // On success this method does not call apiListener itself; the login step receives
                // it and reports the final outcome.
                PPSGameLoginApi.getUserVerification(context, type, user, userPwd, apiListener);
            } else {
                if (apiListener != null) apiListener.loadFailed(response.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                    "ppsgame_register_failed"));
        }
    }

    /**
     * 手机注册
     *
     * @param userPhone 用户账号
     * @param userPwd 用户密码
     * @param phoneCode 短信验证码
     * @param apiListener 此方法执行结果回调
     * @return 请求标识,参数为空时返回null
     */
    public static String userRegisterWithPhone(final Context context, final String userPhone, final String userPwd,
                                               final String phoneCode, final int type, final PPSGameApiListener<Object> apiListener) {
        // All three values must be non-empty, because the code check and the registration request
        // below both use them.
        if (TextUtils.isEmpty(userPhone) || TextUtils.isEmpty(userPwd) || TextUtils.isEmpty(phoneCode)) {
            if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                    "ppsgame_login_nouserid_or_nopassword"));
            return null;
        }
        // This is a two-step chain. The code is checked first, and only the loadFinish of that
        // check builds and queues the registration request, so a rejected code never reaches the
        // registration endpoint.
        userRegisterValidPhoneCode(context, userPhone, phoneCode, new PPSGameApiListener<Object>() {
            @Override
            public void loadFinish(Object object) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authCode", phoneCode);
                params.put("cellphoneNumber", userPhone);
                params.put("password", userPwd);
                params.put("serviceId", "1");
                params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
                NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.POST,
                        PPSGameApiConfig.iQiyiPhoneRegister, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // This parses with the same dealRegisterResult as userRegister, but
                        // without the debug logging.
                        dealRegisterResult(context, userPwd, type, response, apiListener);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                                "ppsgame_register_failed"));
                    }
                });
                jsObjRequest.setTag("userRegisterWithPhone");
                PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
            }

            @Override
            public void loadFailed(String msg) {
                // A failed code check passes its own message straight through, so the caller sees
                // the validation error and not a registration error.
                if (apiListener != null) apiListener.loadFailed(msg);
            }
        });
        // The return value is a fixed label, not a request object. The code check and the
        // registration request both use this tag, so one tag covers both steps.
        return "userRegisterWithPhone";
    }

    /**
     * 获取手机注册验证码
     * @param phoneNumber 手机号
     * @param apiListener 此方法执行结果回调
     * @return 请求标识,手机号为空时返回null
     */
    public static String getRegisterCode(final Context context, final String phoneNumber,
    		final PPSGameApiListener<Object> apiListener){
    	if (TextUtils.isEmpty(phoneNumber)) {
            if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                    "ppsgame_login_nouserid_or_nopassword"));
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The same requestType, serviceId and agenttype values are sent again by
        // userRegisterValidPhoneCode when the code is checked.
        params.put("requestType", "1");
        params.put("cellphoneNumber", phoneNumber);
        params.put("serviceId", "1");
        params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.GET,
                PPSGameApiConfig.iQiyiPhoneCode, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String code = response.getString("code");
                    if (!"A00000".equals(code)) {
                        if (apiListener != null) apiListener.loadFailed(response.getString("msg"));
                    } else {
                        // Success carries null; nothing from the response body is handed to the
                        // caller.
                        if (apiListener != null) apiListener.loadFinish(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This path reports "pps_register_code_fail", while a failed code check
                    // reports "ppsgame_register_code_wrong".
                    if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                            "pps_register_code_fail"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                        "pps_register_code_fail"));
            }
        });
        jsObjRequest.setTag("getRegisterCode");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
        return "getRegisterCode";
    }
    
    /**
     * 验证短信验证码是否有效
     *
     * @param userPhone 用户账号
     * @param phoneCode 短信验证码
     * @param apiListener 此方法执行结果回调
     */
    private static void userRegisterValidPhoneCode(final Context context, final String userPhone,
                                                   final String phoneCode, final PPSGameApiListener<Object> apiListener){
        // Its only caller, userRegisterWithPhone, has already checked that the phone and the code
        // are non-empty, so this method does not check them again.
        Map<String, String> params = new HashMap<String, String>();
        params.put("authCode", phoneCode);
        params.put("requestType", "1");
        params.put("cellphoneNumber", userPhone);
        params.put("serviceId", "1");
        params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.POST,
                PPSGameApiConfig.iQiyiValidPhoneCode, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String code = response.getString("code");
                    if (!"A00000".equals(code)) {
                        if (apiListener != null) apiListener.loadFailed(response.getString("msg"));
                    } else {
                        if (apiListener != null) apiListener.loadFinish(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                            "ppsgame_register_code_wrong"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                        "ppsgame_register_code_wrong"));
            }
        });
        // This shares its tag with the registration request that follows, so both steps can be
        // handled under one name.
        jsObjRequest.setTag("userRegisterWithPhone");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
    }

    /**
     * 自动注册第一步(获取上行注册号码并发送注册短信)
     *
     * @param apiListener 此方法执行结果回调
     * @return 请求标识
     */
    public static String getCellphoneUpRegisterNumber(final Context context, final PPSGameApiListener<Object> apiListener) {
        // Step one of automatic registration: device identifiers go to the server, which replies
        // with a number to text and a mobile token.
        Map<String, String> params = new HashMap<String, String>();
        // MAC, IMEI and SIM IMSI come from DeviceInfo; type is always "new".
        params.put("mac", DeviceInfo.getMacAddress(context));
        params.put("imei", DeviceInfo.getPhoneImei(context));
        params.put("sim", DeviceInfo.getSIMImsi(context));
        params.put("type", "new");
        params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
        String url = PPSGameApiConfig.iQiyiPhoneUpRegisterNumber;
        // Debug mode swaps in a separate endpoint; the request itself is unchanged.
        if (PPSConfigManager.isDebug)
            url = PPSGameApiConfig.iQiyiPhoneUpRegisterNumber_DEBUG;
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if ("A00000".equals(response.getString("code"))) {
                        JSONObject data = response.getJSONObject("data");
                        String upRegisterNumber = data.getString("upRegisterNumber");
                        String mobileToken = data.getString("mobile_token");
                        // The SMS is handed to SmsManager before loadFinish, so success means the
                        // server replied and sending started, not that the message arrived. Send
                        // and delivery results go to the broadcast intents.
                        sendRegisterMessage(context, upRegisterNumber, mobileToken);
                        // The listener gets null, so the mobile token does not reach the caller
                        // through this callback.
                        if (apiListener != null) apiListener.loadFinish(null);
                    } else {
                        if (apiListener != null) apiListener.loadFailed(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(
                            context,"ppsgame_login_failed"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(
                        context,"ppsgame_login_failed"));
            }
        });
        jsObjRequest.setTag("getCellphoneUpRegisterNumber");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
        return "getCellphoneUpRegisterNumber";
    }

    /**
     * 发送短信
     */
    private static void sendRegisterMessage(Context context, String upRegisterNumber, String mobileToken) {
        // A new random password is made on each call and sent in the SMS body together with the
        // token.
        String password = GeneraryUsing.getRandomString(6);
        SmsManager smsManager = SmsManager.getDefault();
        // The body is "password|token". divideMessage splits it into parts when it is too long for
        // one SMS, and each part is sent by the loop below.
        List<String> messageList = smsManager.divideMessage(password + "|" + mobileToken);
        PendingIntent sentPI;
        PendingIntent deliverPI;
        // Both intents carry the password and token so this app's broadcast receivers for these
        // actions can read them back once the SMS is sent or delivered.
        Intent sentIntent = new Intent(SMBroadcast.SENT_SMS_ACTION);
        // setPackage limits both broadcasts to this app's own package.
        sentIntent.setPackage(context.getPackageName());
        sentIntent.putExtra("password", password);
        sentIntent.putExtra("mobileToken", mobileToken);

        Intent deliveryIntent = new Intent(SMBroadcast.SENT_SMS_DELIVERY);
        deliveryIntent.setPackage(context.getPackageName());
        deliveryIntent.putExtra("password", password);
        deliveryIntent.putExtra("mobileToken", mobileToken);

        // A later call with an equal intent reuses the existing PendingIntent; FLAG_UPDATE_CURRENT
        // gives it this attempt's password and token.
        sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        deliverPI = PendingIntent.getBroadcast(context, 0, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Every part uses the same sent and delivery PendingIntents, so a message in several parts
        // can fire the receivers once per part.
        for (String message : messageList) {
            // 发送短信
            smsManager.sendTextMessage(upRegisterNumber, null, message, sentPI, deliverPI);
        }
    }

    /**
     * 根据获取注册结果(携带账号并登录)
     *
     * @param apiListener 此方法执行结果回调
     * @return 请求标识
     */
    public static String getPhoneUpRegisterResult(final Context context, final int type, final String mobileToken, final PPSGameApiListener<Object> apiListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile_token", mobileToken);
        // The sign covers the agent type and this token; see generateSign for how the string is
        // built.
        params.put("sign", generateSign(mobileToken));
        params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
        String url = PPSGameApiConfig.iQiyiGetInfoByMobileToken;
        if (PPSConfigManager.isDebug)
            url = PPSGameApiConfig.iQiyiGetInfoByMobileToken_DEBUG;
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Unlike dealRegisterResult, the fields are read straight from data, the name
                    // comes from "uname", nickName is left unset and no event or ad call is made.
                    if ("A00000".equals(response.getString("code"))) {
                        if (response.getJSONObject("data").has("authcookie")) {
                            PPSGameApiConfig.iQiyiAuthCookie = response.getJSONObject("data").getString("authcookie");
                        }
                        JSONObject data = response.getJSONObject("data");
                        PPSUser user = new PPSUser();
                        user.uid = data.getString("uid");
                        user.face = data.getString("icon");
                        user.name = data.getString("uname");
                        user.email = data.getString("email");
                        user.phone = data.getString("phone");
                        // The mobile token takes the place of the password in the verification
                        // call.
                        PPSGameLoginApi.getUserVerification(context, type, user, mobileToken, apiListener);
                    } else {
                        if (apiListener != null) apiListener.loadFailed(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(
                            context,"ppsgame_login_failed"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(
                        context,"ppsgame_login_failed"));
            }
        });
        jsObjRequest.setTag("getPhoneUpRegisterResult");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
        return "getPhoneUpRegisterResult";
    }

    /**
     * 根据agenttype和mobile_token生成MD5签名
     *
     */
    private static String generateSign(String mobileToken) {
        // The parts always come in this order: agent type, token, then the fixed key. With agent
        // type "A" and token "T", the hashed input is "agenttype=A|mobile_token=T|" followed by
        // the key, and the MD5 of that string is returned.
        String sign = "agenttype=" + PPSGameApiConfig.iQiyiAgentType +
                "|mobile_token=" + mobileToken + "|" + "YOUR_SIGN_KEY";
        return SimpleCrypto.toMd5(sign);
    }
}
