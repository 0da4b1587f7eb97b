package com.ixlero.sdk.services;

import android.content.Context;

import com.ixlero.sdk.listener.PPSGameApiListener;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.network.toolbox.StringRequest;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.slidebar.data.PPSGameSlidebar;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销服务: 注销登录, 退出引导及其统计
 */
public class PPSGameLogoutApi {

    /**
     * 注销: 清除当前用户、游客标记和cookie, 取消侧边栏, 通知游戏
     */
    public static void userLogout(Context context, PPSGameApiListener<Object> apiListener) {
        PPSGameLoginApi.setLoginUser(null);
        PPSGameLoginApi.GUESTISLOGIN = false;
        PPSGameApiConfig.iQiyiAuthCookie = "";
        PPSGameSlidebar.getInstance().cancellationSlidebar();
        PPSPlatform.getInstance().getListener().logout();
    }

    /**
     * 获取退出引导信息
     *
     * @return 请求标识, 可用于取消请求
     */
    public static String getExitInfo(final Context context, final PPSGameApiListener<PPSExitInfo> apiListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", PPSUserManager.GAME_ID);
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.GET,
                PPSGameApiConfig.EXIT_URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PPSExitInfo exitInfo = new PPSExitInfo();
                    exitInfo.btnTxt = response.getString("btnTxt");
                    exitInfo.btnUrl = response.getString("btnUrl");
                    exitInfo.pic = response.getString("pic");
                    exitInfo.picUrl = response.getString("picUrl");
                    if (apiListener != null) apiListener.loadFinish(exitInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (apiListener != null) apiListener.loadFailed(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                        "ppsgame_net_invalid"));
            }
        });
        jsObjRequest.setTag("getExitInfo");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
        return "getExitInfo";
    }

    /**
     * 退出引导的统计: GuideShow 显示, Button1 按钮, Button2 退出, Photo 图片
     */
    public static void postExitGuideClick(Context context, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("project", "SdkExit");
        params.put("gameid", PPSUserManager.GAME_ID);
        params.put("action", action);
        params.put("version", PPSPlatform.getSDKVersion());
        params.put("deviceid", DeviceInfo.getUDID(context));
        PPSUser user = PPSGameLoginApi.getUser();
        params.put("userid", user != null ? user.uid : "");
        params.put("charset", "utf-8");
        StringRequest request = new StringRequest(PPSGameApiConfig.PAYMENTSTATISTICURL, params, null, null);
        request.setTag("postExitGuideClick");
        PPSGameApiConfig.getRequestQueue(context).add(request);
    }
}
