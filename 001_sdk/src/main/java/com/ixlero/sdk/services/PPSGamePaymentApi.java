/*
 * Builds and sends payment-related HTTP requests. It fetches the list of payment options, submits
 * payment orders, builds ready-made payment URLs, and reports page-view and click statistics.
 * There are two parallel families: getPaymentType, payment and getPaymentUrl use one gateway,
 * while getTWPaymentType, paymentTW and getURLWithTw use another. Each switches to a test host
 * when PPSConfigManager.isDebug is set. Every request reads the static session values in
 * PPSUserManager (GAME_ID, SERVER_ID or DEV_SERVER_ID, ROLE_ID) and PPSGameApiConfig.paymentKey,
 * so those must be set before any call. Network calls are queued asynchronously and answer only
 * through the PPSGameApiListener passed in, while the URL builders return their string and log it
 * to SQLite.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.network.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.network.toolbox.StringRequest;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.PPSLog;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds no fields of its own. Every value comes from static state in PPSUserManager,
 * PPSConfigManager, PPSMobileStatus and PPSGameApiConfig, read at the moment a request is built,
 * so changing that state affects only requests built afterwards.
 */
public class PPSGamePaymentApi {

    /**
     * Queues an asynchronous GET and returns the tag string at once, before any reply exists. The
     * parsed PPSPayment arrives later through apiListener.loadFinish, or a message arrives through
     * loadFailed. If apiListener is null, the reply is still parsed and then dropped.
     */
    public static String getPaymentType(final Context context, final PPSGameApiListener<PPSPayment> apiListener) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", PPSUserManager.GAME_ID);
        // The sign is the MD5 of GAME_ID followed directly by paymentKey, with no separator. For
        // example, GAME_ID "12" and key "k" hash the string "12k".
        params.put("sign", SimpleCrypto.toMd5(PPSUserManager.GAME_ID + PPSGameApiConfig.paymentKey));

        String url = "http://pay.game.pps.tv/interface/pay/paytype";
        // isDebug is read here, at call time, and also inside the callbacks, so flipping it while
        // a request is in flight only changes whether that reply is logged.
        if (PPSConfigManager.isDebug) {
            url = "http://testmobile.pay.game.pps.tv/interface/pay/paytype";
        }

        NormalJsonRequest jsonRequest = new NormalJsonRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PPSConfigManager.isDebug) {
                    Log.e(PPSPlatform.TAG, response.toString());
                }
                try {
                    PPSPayment Ppspayment = new PPSPayment();

                    // These upper-case keys are all required. A missing key or a non-integer value
                    // throws JSONException, which skips loadFinish and reports loadFailed instead.
                    Ppspayment.setStatue(response.getInt("STATUS"));
                    Ppspayment.setMoenyMin(response.getInt("MIN_MONEY"));
                    Ppspayment.setMoneyMax(response.getInt("MAX_MONEY"));
                    Ppspayment.setMoneyDefault(response.getInt("DEFAULT_MONEY"));
                    List<PPSQudao> listQudao = new ArrayList<PPSQudao>();
                    JSONArray listArray = response.getJSONArray("QUDAO");

                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject json = listArray.getJSONObject(i);

                        // An entry carrying a czk or yxk array becomes a parent PPSQudao whose
                        // qudao_id is that key name and whose children are parsed from the array.
                        // If both keys are present, czk wins and the yxk array is ignored.
                        if (json.has("czk") || json.has("yxk")) {

                            String type = "";
                            if (json.has("czk")) {
                                type = "czk";
                            } else {
                                type = "yxk";
                            }

                            PPSQudao ppsQudao = new PPSQudao();
                            ppsQudao.setQudao_id(type);
                            ppsQudao.setQudao_name(json.getString("QUDAO_NAME"));
                            // Grouped parents get a fixed picture resource name instead of a
                            // QUDAO_PIC value, because their own entry is not passed through
                            // jsonToPPSQudao.
                            ppsQudao.setQudao_pic("ppsgame_payment");
                            List<PPSQudao> childrenQudao = new ArrayList<PPSQudao>();
                            JSONArray childrenJson = json.getJSONArray(type);
                            for (int j = 0; j < childrenJson.length(); j++) {
                                JSONObject childJson = childrenJson.getJSONObject(j);
                                PPSQudao czkChild = jsonToPPSQudao(childJson);
                                if (czkChild != null) {
                                    childrenQudao.add(czkChild);
                                }
                            }

                            ppsQudao.setChildrenQudao(childrenQudao);
                            // A czk/yxk group that yields no children is left out, so the
                            // resulting list never holds an empty grouped parent.
                            if (childrenQudao.size() > 0) {
                                ppsQudao.setPost(false);
                                listQudao.add(ppsQudao);
                            }

                        } else {
                            // A plain entry is mapped directly. Any missing required key in it
                            // aborts the whole response, not just this entry.
                            PPSQudao ppsQudao = jsonToPPSQudao(json);
                            ppsQudao.setPost(false);
                            if (ppsQudao != null)
                                listQudao.add(ppsQudao);
                        }
                    }

                    Ppspayment.setChannelList(listQudao);
                    // The raw QUDAO array is kept as text next to the parsed list, including any
                    // grouped entries that were left out above.
                    Ppspayment.setChannelConfig(listArray.toString());
                    if (apiListener != null)
                        apiListener.loadFinish(Ppspayment);

                } catch (JSONException e) {
                    // A single malformed entry fails the whole load. The listener gets GAME_ID
                    // plus fixed text, not the parse error.
                    e.printStackTrace();
                    if (apiListener != null)
                        apiListener.loadFailed(PPSUserManager.GAME_ID + "充值渠道未配置");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String concatenation turns a null message into the text "null", so Log.e always
                // receives a non-null string.
                Log.e(PPSPlatform.TAG, error.getMessage() + "");
                if (apiListener != null)
                    apiListener.loadFailed(PPSUserManager.GAME_ID + "渠道加载失败");
            }
        });

        // The same string is both the request's tag on the queue and the method's return value, so
        // callers can match the two.
        jsonRequest.setTag("getPaymentType");
        PPSGameApiConfig.getRequestQueue(context).add(jsonRequest);
        return "getPaymentType";
    }

    /**
     * Maps one upper-case entry to a PPSQudao. The six string keys are required and throw
     * JSONException when absent. PAY_TYPE and DLINK are optional and leave their fields untouched
     * when missing. Dlink becomes true only for the exact string "open", so "OPEN" or "closed"
     * give false.
     */
    private static PPSQudao jsonToPPSQudao(JSONObject json) throws JSONException {

        PPSQudao qudaoItem = new PPSQudao();

        qudaoItem.setQudao_id(json.getString("QUDAO_ID"));
        qudaoItem.setPay_money(json.getString("PAY_MONEY"));
        qudaoItem.setQudao_name(json.getString("QUDAO_NAME"));
        qudaoItem.setBi_per_rmb(json.getString("BI_PER_RMB"));
        qudaoItem.setQudao_pic(json.getString("QUDAO_PIC"));
        qudaoItem.setBi_name(json.getString("BI_NAME"));

        if (json.has("PAY_TYPE")) {
            qudaoItem.setType(json.getString("PAY_TYPE"));
        }

        if (json.has("DLINK")) {
            qudaoItem.setDlink("open".equals(json.getString("DLINK")));
        }
        return qudaoItem;
    }

    /**
     * Fills in the order fields of an app payment and hands them to payment, which adds the shared
     * session and device fields and queues the POST. qudao_name is not sent; it only becomes the
     * channel column of the local payment log.
     */
    public static void paymentWithApp(final Context context, String qudao_id, String qudao_name, String user_id, int money, String return_dev_info,
                                      final PPSGameApiListener<PPSPaymentApp> apiListener) {

        // The millisecond time string goes both into the sign and into the time field, so both
        // must come from this one value.
        String time = String.valueOf(System.currentTimeMillis());
        // The sign input is user_id, GAME_ID, money, time and paymentKey joined with no
        // separators. For example, user_id "u1", GAME_ID "7", money 100 and time T hash "u17100" +
        // T + key.
        String sign = SimpleCrypto.toMd5(user_id + PPSUserManager.GAME_ID + money + time
                + PPSGameApiConfig.paymentKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("qudao_id", qudao_id);
        params.put("user_id", user_id);
        params.put("money", String.valueOf(money));
        params.put("return_dev_info", return_dev_info);
        params.put("time", time);
        params.put("sign", sign);
        // return_request is set on both POST paths and in getURLWithTw; getPaymentUrl leaves it
        // out.
        params.put("return_request", "json");

        String channel = qudao_name;
        payment(context, params, channel, apiListener);

    }

    /**
     * Follows the same flow as paymentWithApp but also sends CardId and CardPwd. The sign formula
     * is unchanged, so the card fields are not part of it.
     */
    public static void paymentWithCard(final Context context, String qudao_id, String qudao_name, String user_id, String CardId, String CardPwd,
                                       int money, String return_dev_info, final PPSGameApiListener<PPSPaymentApp> apiListener) {

        String time = String.valueOf(System.currentTimeMillis());
        String sign = SimpleCrypto.toMd5(user_id + PPSUserManager.GAME_ID + money + time
                + PPSGameApiConfig.paymentKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("qudao_id", qudao_id);
        params.put("user_id", user_id);
        params.put("money", String.valueOf(money));
        params.put("return_dev_info", return_dev_info);
        // These two fields also end up in the query string that payment writes to the local
        // payment log.
        params.put("CardId", CardId);
        params.put("CardPwd", CardPwd);
        params.put("time", time);
        params.put("sign", sign);
        params.put("return_request", "json");

        String channel = qudao_name;
        payment(context, params, channel, apiListener);

    }

    /**
     * Completes the caller's map in place with session, server and device fields, logs the whole
     * request, then queues the POST. Because the map is modified, passing the same map again would
     * carry over every added field.
     */
    private static void payment(final Context context, Map<String, String> params, String channel, final PPSGameApiListener<PPSPaymentApp> apiListener) {

        String deviceid = PPSUUID.getLocalUUID(context).trim();
        String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        params.put("game_id", PPSUserManager.GAME_ID);
        // Exactly one of dev_server_id or server_id is sent, chosen by isDev(). The log call below
        // makes the same choice for its server column.
        if (PPSConfigManager.isDev()) {
            params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
        } else {
            params.put("server_id", PPSUserManager.SERVER_ID);
        }
        params.put("role_id", PPSUserManager.ROLE_ID);

        params.put("device", "android");
        params.put("sdk_version", PPSPlatform.getSDKVersion());

        params.put("pay_ad_source", PPSMobileStatus.SOURCE);
        params.put("device_id", deviceid);
        params.put("imei", imei);

        String url = "http://pay.game.pps.tv/interface/pay/gateway";
        if (PPSConfigManager.isDebug) {
            url = "http://testmobile.pay.game.pps.tv/interface/pay/gateway";
        }

        // This query string is built only for the log; the request below is given the url and the
        // map separately. Logging runs before the request is queued, so an entry exists even when
        // the network call later fails.
        String paymentLog = Request.getUrlWithQueryString(url, params, "UTF-8");

        // 写入payment log到数据库
        PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, paymentLog, channel, PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,
                PPSConfigManager.isDev());

        NormalJsonRequest jsonRequest = new NormalJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PPSConfigManager.isDebug) {
                    Log.d(PPSPlatform.TAG, response.toString());
                }
                try {

                    PPSPaymentApp ppsPaymentTWApp = new PPSPaymentApp();
                    // is_success is required and counts as success only when it is exactly "T".
                    // message, content and order_code are optional and stay unset when absent.
                    ppsPaymentTWApp.setIsSuccess("T".equals(response.getString("is_success")));
                    if (response.has("message"))
                        ppsPaymentTWApp.setMessage(response.getString("message"));
                    if (response.has("content"))
                        ppsPaymentTWApp.setContent(response.getString("content"));

                    if (response.has("order_code"))
                        ppsPaymentTWApp.setOrder_code(response.getString("order_code"));

                    if (apiListener != null)
                        apiListener.loadFinish(ppsPaymentTWApp);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without is_success lands here and reports a localized resource
                    // string, not the parse error.
                    if (apiListener != null)
                        apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_data_wrong"));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors report a fixed localized string; the VolleyError detail is not
                // passed on.
                if (apiListener != null)
                    apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_request_wrong"));
                return;
            }
        });

        jsonRequest.setTag("payment");
        PPSGameApiConfig.getRequestQueue(context).add(jsonRequest);

    }

    /**
     * Builds the same field set that paymentWithApp plus payment would send, minus return_request,
     * and returns it as one full URL instead of sending it. It also writes that URL to the payment
     * log. Nothing is queued, so the caller decides how to open it.
     */
    public static String getPaymentUrl(Context context, String qudao_id, String qudao_name, String user_id, int money,
                                       String return_dev_info) {

        String time = String.valueOf(System.currentTimeMillis());
        String sign = SimpleCrypto.toMd5(user_id + PPSUserManager.GAME_ID + money + time
                + PPSGameApiConfig.paymentKey);

        String deviceid = PPSUUID.getLocalUUID(context).trim();
        String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("qudao_id", qudao_id);
        params.put("user_id", user_id);
        params.put("money", String.valueOf(money));
        params.put("return_dev_info", return_dev_info);
        params.put("time", time);
        params.put("sign", sign);

        params.put("game_id", PPSUserManager.GAME_ID);
        if (PPSConfigManager.isDev()) {
            params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
        } else {
            params.put("server_id", PPSUserManager.SERVER_ID);
        }
        params.put("role_id", PPSUserManager.ROLE_ID);

        params.put("device", "android");
        params.put("sdk_version", PPSPlatform.getSDKVersion());

        params.put("pay_ad_source", PPSMobileStatus.SOURCE);
        params.put("device_id", deviceid);
        params.put("imei", imei);

        String url = "http://pay.game.pps.tv/interface/pay/gateway";
        if (PPSConfigManager.isDebug) {
            url = "http://testmobile.pay.game.pps.tv/interface/pay/gateway";
        }

        // url is overwritten with the encoded query string, so the returned value and the logged
        // value are identical.
        url = Request.getUrlWithQueryString(url, params, "UTF-8");
        String channel = qudao_name;
        PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url, channel, PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,
                PPSConfigManager.isDev());
        return url;
    }

    // 渠道点击注册
    public static void paymentOnItmeClick(Context context, String no) {
        // Reports action "click" with the given no value, whereas paymentPagerShow below reports
        // "visited" with an empty no.
        paymentPostClick(context, "click", no);
    }

    // 显示支付页面时调用
    public static void paymentPagerShow(Context context) {
        paymentPostClick(context, "visited", "");
    }

    // 充值入口界面游戏中心点击上报
    private static void paymentPostClick(final Context context, String action, String no) {

        // Sends a statistics GET without waiting for it. The game name comes from the application
        // label, and the game version comes from getPackageInfo.
        ApplicationInfo info = context.getApplicationInfo(); // 获得包的信息
        PackageManager pm = context.getPackageManager(); // 获得包的管理器
        String gamename = (String) pm.getApplicationLabel(info);

        PackageInfo packageInfo = getPackageInfo(context);

        Map<String, String> params = new HashMap<String, String>();

        params.put("deviceid", DeviceInfo.getUDID(context));// uuid参数(android对应的是
        // imei不能加密或者md5处理)
        params.put("devicetype", DeviceInfo.getOS());// pc,android,ios
        params.put("platform", DeviceInfo.getOS());// 操作系统平台类型(windows,windows
        // phone,android,ios)
        params.put("iosVersion", DeviceInfo.getOSVersion());// 系统版本
        params.put("appVersion", DeviceInfo.getAppVersion(context));// app版本
        params.put("macAddress", DeviceInfo.getMacAddress(context));// mac地址

        params.put("qudao", PPSMobileStatus.SOURCE);// 当前渠道
        params.put("charset", DeviceInfo.getCharset());// UTF-8

        params.put("project", "mobile");// 当前项目(mobile,ppstv,dl)

        params.put("action", action);// 游戏中心点击的入口不会是一个排名的位置了，而是按钮区域，点击visit；点击按钮click
        params.put("displaymode", "1");// 游戏中心入口统一为1
        params.put("position", "payment_pager"); // 入口页面请写channel或者payment_pager，动作是关注是time[没有则是click])
        params.put("no", no); // 排名没有,no就置空，no是渠道id
        params.put("target", "");

        params.put("gameid", PPSUserManager.GAME_ID); // 游戏ID
        // getPackageInfo returns null when no installed package matches, and that case becomes an
        // empty gameversion.
        params.put("gameversion", packageInfo == null ? "" : packageInfo.versionName);// 游戏版本号
        params.put("gamename", gamename); // 游戏名称

        String COUNT_URL = "http://count.game.pps.tv/stat.gif";
        // Both listeners are null, so the response and any error are ignored and the caller gets
        // no feedback.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, COUNT_URL, params, null, null);

        PPSGameApiConfig.getRequestQueue(context).add(stringRequest);
    }

    /**
     * Finds this app's PackageInfo by walking every installed package and comparing names. It
     * returns the first match, or null when none matches.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (PackageInfo pak : paklist) {
            if (pak.packageName.equals(context.getPackageName())) {
                return pak;
            }
        }
        return null;
    }

    // 台湾渠道
    public static String getTWPaymentType(Context context, final PPSGameApiListener<PPSPayment> apiListener) {

        // Follows the same flow as getPaymentType against the other host, but with lower-case keys
        // and a two-level layout. Each entry of data becomes a parent holding name and keyword,
        // the latter stored as type, and its list array supplies the children. Unlike
        // getPaymentType, parents are kept even when list is empty, and the reply is not logged in
        // debug mode.
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", PPSUserManager.GAME_ID);
        params.put("sign", SimpleCrypto.toMd5(PPSUserManager.GAME_ID + PPSGameApiConfig.paymentKey));

        String url = "http://pay.kiyu.tw/mobile/api/paytype";
        if (PPSConfigManager.isDebug) {
            url = "http://test.pay.kiyu.tw/mobile/api/paytype";
        }

        NormalJsonRequest jsonRequest = new NormalJsonRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PPSPayment Ppspayment = new PPSPayment();

                    // Lower-case keys are required here, so a reply shaped for getPaymentType
                    // fails with JSONException.
                    Ppspayment.setStatue(response.getInt("status"));
                    Ppspayment.setMoenyMin(response.getInt("min_money"));
                    Ppspayment.setMoneyMax(response.getInt("max_money"));
                    Ppspayment.setMoneyDefault(response.getInt("default_money"));
                    List<PPSQudao> listQudao = new ArrayList<PPSQudao>();
                    JSONArray listArray = response.getJSONArray("data");

                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject json = listArray.getJSONObject(i);
                        PPSQudao ppsQudao = new PPSQudao();
                        ppsQudao.setQudao_name(json.getString("name"));
                        ppsQudao.setType(json.getString("keyword"));
                        // getJSONArray throws when list is absent, failing the whole load. An
                        // empty list gives a parent with no children.
                        JSONArray array = json.getJSONArray("list");
                        List<PPSQudao> childList = new ArrayList<PPSQudao>();
                        if (array != null && array.length() > 0) {
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject childJson = array.getJSONObject(j);
                                // No null check is needed, because jsonToPPSQudaoTW either returns
                                // an object or throws.
                                PPSQudao childqudao = jsonToPPSQudaoTW(childJson);
                                childList.add(childqudao);
                            }
                        }
                        ppsQudao.setPost(false);
                        ppsQudao.setChildrenQudao(childList);
                        listQudao.add(ppsQudao);
                    }

                    Ppspayment.setChannelList(listQudao);
                    // The raw data array is stored as channel config, mirroring getPaymentType.
                    Ppspayment.setChannelConfig(listArray.toString());

                    if (apiListener != null)
                        apiListener.loadFinish(Ppspayment);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (apiListener != null)
                        apiListener.loadFailed(PPSUserManager.GAME_ID + "充值渠道未配置");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Failure texts match getPaymentType, so the listener cannot tell which endpoint
                // failed.
                if (apiListener != null)
                    apiListener.loadFailed(PPSUserManager.GAME_ID + "渠道加载失败");
                return;
            }
        });

        jsonRequest.setTag("getTWPaymentType");
        PPSGameApiConfig.getRequestQueue(context).add(jsonRequest);

        return "getTWPaymentType";
    }

    /**
     * Maps one child entry with lower-case keys. Nine keys, DLINK included, are required and throw
     * when absent, whereas DLINK is optional in jsonToPPSQudao.
     */
    private static PPSQudao jsonToPPSQudaoTW(JSONObject json) throws JSONException {

        PPSQudao childqudao = new PPSQudao();
        childqudao.setQudao_name(json.getString("name"));
        childqudao.setBi_name(json.getString("bi_name"));
        childqudao.setBi_per_rmb(json.getString("bi_per_rmb"));
        childqudao.setDlink("open".equals(json.getString("DLINK")));
        childqudao.setType(json.getString("pay_type"));
        childqudao.setPay_money(json.getString("pay_money"));
        childqudao.setBank_code(json.getString("bank_code"));
        childqudao.setQudao_id(json.getString("qudao_id"));
        childqudao.setPay_rate(json.getString("pay_rate"));

        // 多币种
        if (json.has("currency_name")) {
            childqudao.setMoneyName(json.getString("currency_name"));
        }

        // money_map is read only when present, non-null, non-empty and not "{}" or "[]". Otherwise
        // no money map is set on the child.
        if (json.has("money_map") && !json.isNull("money_map")) {
            String moneyMapString = json.getString("money_map");
            if (!TextUtils.isEmpty(moneyMapString) && !moneyMapString.equals("{}") && !moneyMapString.equals("[]")) {
                JSONObject moneyMapJson = new JSONObject(moneyMapString);
                Map<String, String> moneyMap = new HashMap<String, String>();
                // For each amount returned by getMoney() on the object filled above, money_map
                // must hold the same key, or getString throws and the whole load fails. For
                // example, amounts "100" and "300" with money_map {"100":"a","300":"b"} give a
                // two-entry map. Extra keys in money_map are ignored.
                String[] channelMoeny = childqudao.getMoney();
                for (String temp : channelMoeny) {
                    moneyMap.put(temp, moneyMapJson.getString(temp));
                }
                childqudao.setMoneyMap(moneyMap);
            }
        }
        return childqudao;
    }

    /**
     * Adds pay_type and bank_code to the app-payment fields and sends them through paymentTW.
     * Neither value enters the sign, which keeps the same formula as the other payment methods.
     */
    public static void paymentWithMyCard(final Context context, String qudao_id, String qudao_name, String user_id, String pay_type, String bank_code, int money,
                                         String return_dev_info, final PPSGameApiListener<PPSPaymentApp> apiListener) {

        String time = String.valueOf(System.currentTimeMillis());
        String sign = SimpleCrypto.toMd5(user_id + PPSUserManager.GAME_ID + money + time
                + PPSGameApiConfig.paymentKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("qudao_id", qudao_id);
        params.put("user_id", user_id);
        params.put("pay_type", pay_type);
        params.put("bank_code", bank_code);
        params.put("money", String.valueOf(money));
        params.put("return_dev_info", return_dev_info);
        params.put("time", time);
        params.put("sign", sign);
        params.put("return_request", "json");

        String channel = qudao_name;
        paymentTW(context, params, channel, apiListener);

    }

    /**
     * Matches payment except for the endpoint and the text reported for a bad reply, and it writes
     * no payment log entry before queuing.
     */
    private static void paymentTW(final Context context, Map<String, String> params, String channel, final PPSGameApiListener<PPSPaymentApp> apiListener) {

        String deviceid = PPSUUID.getLocalUUID(context).trim();
        String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        params.put("game_id", PPSUserManager.GAME_ID);
        if (PPSConfigManager.isDev()) {
            params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
        } else {
            params.put("server_id", PPSUserManager.SERVER_ID);
        }
        params.put("role_id", PPSUserManager.ROLE_ID);

        params.put("device", "android");
        params.put("sdk_version", PPSPlatform.getSDKVersion());

        params.put("pay_ad_source", PPSMobileStatus.SOURCE);
        params.put("device_id", deviceid);
        params.put("imei", imei);

        String url = "http://pay.kiyu.tw/mobile/api/pay";
        if (PPSConfigManager.isDebug) {
            url = "http://test.pay.kiyu.tw/mobile/api/pay";
        }

        NormalJsonRequest jsonRequest = new NormalJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (PPSConfigManager.isDebug) {
                    Log.d(PPSPlatform.TAG, response.toString());
                }
                try {

                    PPSPaymentApp ppsPaymentTWApp = new PPSPaymentApp();
                    // Response parsing is the same as in payment: is_success is required, and the
                    // other fields are optional.
                    ppsPaymentTWApp.setIsSuccess("T".equals(response.getString("is_success")));
                    if (response.has("message"))
                        ppsPaymentTWApp.setMessage(response.getString("message"));
                    if (response.has("content"))
                        ppsPaymentTWApp.setContent(response.getString("content"));

                    if (response.has("order_code"))
                        ppsPaymentTWApp.setOrder_code(response.getString("order_code"));

                    if (apiListener != null)
                        apiListener.loadFinish(ppsPaymentTWApp);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // This resource key differs from the one payment uses for a bad reply.
                    if (apiListener != null)
                        apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_order_creat_wrong"));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null)
                    apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_request_wrong"));
            }
        });

        // A distinct tag separates these requests from the "payment" ones on the shared queue.
        jsonRequest.setTag("paymentTW");
        PPSGameApiConfig.getRequestQueue(context).add(jsonRequest);
    }

    /**
     * Assembles the same fields that paymentWithMyCard plus paymentTW would send, return_request
     * included. It returns them as one URL and logs it; nothing is sent.
     */
    public static String getURLWithTw(Context context, String qudao_id, String qudao_name, String user_id, String pay_type, String bank_code, int money,
                                      String return_dev_info) {

        String time = String.valueOf(System.currentTimeMillis());
        String sign = SimpleCrypto.toMd5(user_id + PPSUserManager.GAME_ID + money + time
                + PPSGameApiConfig.paymentKey);

        String deviceid = PPSUUID.getLocalUUID(context).trim();
        String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        Map<String, String> params = new HashMap<String, String>();
        params.put("qudao_id", qudao_id);
        params.put("user_id", user_id);
        params.put("money", String.valueOf(money));
        params.put("return_dev_info", return_dev_info);
        params.put("pay_type", pay_type);
        params.put("bank_code", bank_code);
        params.put("time", time);
        params.put("sign", sign);
        params.put("return_request", "json");

        params.put("game_id", PPSUserManager.GAME_ID);
        if (PPSConfigManager.isDev()) {
            params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
        } else {
            params.put("server_id", PPSUserManager.SERVER_ID);
        }
        params.put("role_id", PPSUserManager.ROLE_ID);

        params.put("device", "android");
        params.put("sdk_version", PPSPlatform.getSDKVersion());

        params.put("pay_ad_source", PPSMobileStatus.SOURCE);
        params.put("device_id", deviceid);
        params.put("imei", imei);

        String url = "http://pay.kiyu.tw/mobile/api/pay";
        if (PPSConfigManager.isDebug) {
            url = "http://test.pay.kiyu.tw/mobile/api/pay";
        }

        // The encoded URL is both logged and returned, so the two always match.
        String AllparamString = Request.getUrlWithQueryString(url, params, "UTF-8");
        String channel = qudao_name;
        PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID,
                AllparamString,
                channel,
                PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,
                PPSConfigManager.isDev());

        return AllparamString;
    }
}
