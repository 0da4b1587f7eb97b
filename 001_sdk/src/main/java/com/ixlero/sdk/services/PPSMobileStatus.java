/*
 * Sends game analytics events as HTTP GET requests whose query string carries the event type plus
 * user, game, server and device details. Each named event method calls event(String), which builds
 * the parameter map and passes the finished URL to connection. connection queues the URL on the
 * shared Volley request queue. A failed request is retried with a rising attempt counter, and a
 * URL that keeps failing is appended to a list kept in SharedPreferences. The constructor resends
 * that list and then clears it, so pending URLs are sent again each time an instance is created.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.URLUtil;

import com.ixlero.sdk.network.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.StringRequest;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.PPSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 游戏统计
 */
public class PPSMobileStatus {
    
    /**
     * Public, mutable and static, and read on every send, so changing it affects all later events
     * from any instance.
     */
    public static String SOURCE = "pps_test";

    private static final String PRISON_BREAK = "";

    private static final String PLATFORM = "android";

    private static final String NOTIFICATIONURL = "http://nt.game.stats.example/";

    /**
     * Attempts are counted from 1 and a retry is made while the count is at most 3. So a URL gets
     * up to four attempts: failures at 1, 2 and 3 retry, and a failure at 4 goes to the store.
     */
    private static final int retryCount = 3;

    private Context context;

    public PPSMobileStatus(Context context) {
        this.context = context;
        // 重新发送之前发送失败的URL
        List<String> list = getAdress();
        if (list != null && list.size() > 0) {
            for (String url : list) {
                connection(url, 1);
            }
            list.clear();
            saveAdress(list);
        }

    }

    public void openWithAppId(String appId) {
        event("open");
    }

    public void loginEvent() {
        // Clears the static server id before sending, so this event goes out with an empty
        // server_id, and later events also see it empty until other code sets it.
        PPSUserManager.SERVER_ID = "";
        event("login");
    }

    public void fastLoginEvent() {
        PPSUserManager.SERVER_ID = "";
        event("fast_login");
    }

    public void toGameEvent() {
        event("togame");
    }

    public void registerEvent() {
        PPSUserManager.SERVER_ID = "";
        event("register");
    }

    public void activateEvent() {
        event("activate");
    }

    public void guestLoginEvent() {
        event("guest_login");
    }

    public void guestBindEvent() {
        event("guest_bind");
    }

    public void guestActivateEvent() {
        event("guest_activate");
    }

    public void guestToGameEvent() {
        event("guest_togame");
    }
    
    

    public void event(String eventId, String id) {
    }

    /**
     * 发送event数据: 登录,注册 ...
     */
    public void event(String eventId) {
        PPSUser user = PPSGameLoginApi.getUser();
        // 用户id
        String uidStr = user == null ? "" : user.uid;
        uidStr = uidStr.trim();// 去空格

        String gameId = PPSUserManager.GAME_ID.trim();

        String serverId = PPSUserManager.SERVER_ID.trim();

        String devicetype = Build.MODEL.trim();
        // For example, a model of "Nexus 5" is sent as "Nexus_5".
        devicetype = devicetype.replace(" ", "_"); // 空格替换成下划线

        String deviceId = PPSUUID.getLocalUUID(context).trim(); // 去空格

        String deviceVer = getDeviceVersion().trim();

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony device id is sent as returned, without trimming.
        String imei = tm.getDeviceId();

        Map<String, String> queryParams = new HashMap<String, String>();

        queryParams.put("m", "mdads");
        queryParams.put("c", "index");

        // The act value switches between the test and live variant based on the config test flag.
        if (PPSConfigManager.adIsTest()) {
            queryParams.put("act", "installed_test");
        } else {
            queryParams.put("act", "installed");
        }

        queryParams.put("source", SOURCE);

        queryParams.put("data_type", eventId);
        queryParams.put("user_id", uidStr);
        queryParams.put("game_id", gameId);
        queryParams.put("server_id", serverId);

        queryParams.put("platform", PLATFORM);
        queryParams.put("devicetype", devicetype);

        queryParams.put("prison_break", PRISON_BREAK);
        queryParams.put("deviceid", deviceId);

        queryParams.put("device_ver", deviceVer);
        queryParams.put("dev_server_id", PPSUserManager.DEV_SERVER_ID.trim());
        queryParams.put("imei", imei);
        Random random = new Random();
        // Adds a value from 0 to 99999, so repeated identical events still produce differing URLs.
        queryParams.put("random", String.valueOf(random.nextInt(100000)));

        // Parameters come from a HashMap, so their order in the query string is unspecified.
        String url = Request.getUrlWithQueryString(NOTIFICATIONURL,
                queryParams, "UTF-8");

        connection(url, 1);

    }

    private void connection(final String url, final int count) {
        if (!URLUtil.isHttpUrl(url)) {
            return;
        }
        if(PPSConfigManager.isDebug)
            Log.i(PPSPlatform.TAG, url);
        StringRequest resuest = new StringRequest(url, null,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if(PPSConfigManager.isDebug)
                            Log.i(PPSPlatform.TAG, "AD RESULT => " + response);
                        // Each outcome is written to the SQLite log under the game id, and
                        // failures are tagged with the attempt number, such as "faile2".
                        PPSLog.writeToSqlite(PPSUserManager.GAME_ID, url,
                                "success");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PPSLog.writeToSqlite(PPSUserManager.GAME_ID, url,
                                "faile" + count);
                        if (count <= retryCount) {
                            // The retry is queued at once from the error callback, with no delay
                            // between attempts.
                            connection(url, count + 1);
                        } else {
                            // 重试超过3次，保存到缓存，待下次再发送
                            List<String> urlList = getAdress();
                            // getAdress returns a list on every path, so the failed URL is
                            // appended and the whole list is rewritten.
                            if (urlList != null) {
                                urlList.add(url);
                                saveAdress(urlList);
                            }
                        }

                    }
                });
        // The "sendAD" tag lets these requests be cancelled as a group through the Volley queue.
        resuest.setTag("sendAD");
        PPSGameApiConfig.getRequestQueue(context).add(resuest);
    }

    /**
     * 获取设备版本号 eg: 2.3.3
     */
    private String getDeviceVersion() {
        String ver = String.valueOf(android.os.Build.VERSION.RELEASE);
        if (ver == null) {
            ver = "";
        }
        return ver;
    }

    /**
     * 保存失败的URL
     */
    private void saveAdress(List<String> list) {
        // Joins the URLs with "∑", so ["a","b"] becomes "a∑b". A URL that itself contains "∑"
        // would come back split into pieces.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buffer.append(list.get(i));
            if (i != list.size() - 1) {
                buffer.append("∑");
            }
        }
        SharedPreferences profile = context.getSharedPreferences(
                "ppsadvertisement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = profile.edit();
        editor.putString("advertisement", buffer.toString());
        // commit writes synchronously before returning.
        editor.commit();

    }

    /**
     * 取得失败的URL
     */
    private List<String> getAdress() {

        SharedPreferences profile = context.getSharedPreferences(
                "ppsadvertisement", Context.MODE_PRIVATE);
        String value = profile.getString("advertisement", "");
        List<String> list = new ArrayList<String>();
        // An empty stored value gives an empty list rather than the single empty string that split
        // would return.
        if (value.length() > 0) {
            String[] array = value.split("∑");
            if (array.length > 0) {
                for (String url : array) {
                    list.add(url);
                }
                return list;
            }
        }
        return list;
    }

}
