/*
 * Sends each login request through the queue from PPSGameApiConfig.getRequestQueue and passes the
 * response to dealLoginResult, which builds a PPSUser and hands it to getUserVerification. Only
 * when that second request returns a nonzero time and a non-blank sign does loginSuccess store
 * credentials, set the static user and notify the game. The user, the guest flag and the auth
 * cookie in PPSGameApiConfig are static, so a new login replaces the previous one. Each request
 * method returns the same string it sets as the request tag. Failures go to
 * apiListener.loadFailed, with either a localized resource string or the server's msg.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSAdManager;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录服务, 也是唯一的登录状态(当前用户, 是否游客); 登录成功只在getUserVerification里通知游戏一次
 */
public class PPSGameLoginApi {

    /** 当前是否为游客登录 */
    public static boolean GUESTISLOGIN = false;

    /**
     * Null means logged out. loginSuccess replaces it after verification, and setLoginUser
     * replaces it directly.
     */
    private static PPSUser user;

    public static PPSUser getUser() {
        return user;
    }

    /**
     * A guest login also sets the user, so guests count as logged in.
     */
    public static boolean isLogin() {
        return user != null;
    }

    /**
     * 设置当前登录用户, null为注销
     */
    static void setLoginUser(PPSUser loginUser) {
        // Sets the user without verification, saving or notifying; GUESTISLOGIN is left unchanged.
        user = loginUser;
    }

    /**
     * 账号密码登录
     *
     * @param type 0 普通登录, 22 快速登录(本机其他游戏登录过的账号)
     * @return 请求标识,参数为空时返回null
     */
    public static String userLogin(final Context context, final String userName, final String userPwd,
                                   final int type, final PPSGameApiListener<Object> apiListener) {
        // An empty name or password fails at once without a request, and the method returns null
        // instead of a tag.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd)) {
            if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                    "ppsgame_login_nouserid_or_nopassword"));
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", userName);
        params.put("passwd", userPwd);
        params.put("business", "1");
        params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.POST,
                PPSGameApiConfig.iQiyiLogin, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PPSConfigManager.isDebug) Log.i(PPSPlatform.TAG, "登录结果：" + response);
                // type and the password are passed on so that loginSuccess can save them for
                // account logins.
                dealLoginResult(context, type, userPwd, response, apiListener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors give a fixed localized message, never the server's msg.
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                        "ppsgame_login_failed"));
            }
        });
        // The tag equals the returned string, so callers can identify the request.
        jsObjRequest.setTag("userLogin");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
        return "userLogin";
    }

    /**
     * 游客登录: 设备标识(macid)首次生成后保存, 以后同一设备得到同一游客
     *
     * @return 请求标识
     */
    public static String guestLogin(final Context context, final PPSGameApiListener<Object> apiListener) {
        // When getMacId returns an empty string, a new id is generated and passed to setMacId so
        // later calls can reuse it.
        String macId = GeneraryUsing.getMacId(context);
        if (macId.length() == 0) {
            // The current time keeps generated ids apart: the same UUID and GAME_ID at two
            // different milliseconds hash to different ids.
            macId = SimpleCrypto.toMd5(PPSUUID.getLocalUUID(context) + PPSUserManager.GAME_ID
                    + System.currentTimeMillis());
            GeneraryUsing.setMacId(context, macId);
        }
        // 对设备标识进行md5加密
        macId = SimpleCrypto.toMd5(macId);
        Map<String, String> params = new HashMap<String, String>();
        // The server receives the MD5 of the stored value, not the stored value itself.
        params.put("macid", macId);
        params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
        // The sign is computed over the same hashed id that is sent.
        params.put("sign", PPSGuestSignInService.generateSign(macId));
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.POST,
                PPSGameApiConfig.iQiyiGuestLogin, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PPSConfigManager.isDebug) Log.i(PPSPlatform.TAG, "游客登录：" + response);
                // A guest login has no password, so null is passed on to loginSuccess.
                dealLoginResult(context, PPSGameApiConfig.GUESTLOGIN, null, response, apiListener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                        "ppsgame_guest_login_failed"));
            }
        });
        jsObjRequest.setTag("guestLogin");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
        return "guestLogin";
    }

    /**
     * 游客绑定邮箱账号; 成功后用户名和邮箱改为该邮箱, 由调用者通知游戏、保存账号和发送统计
     *
     * @return 请求标识
     */
    public static String guestBindAccount(final Context context, final String email, final String userPwd,
                                          final PPSGameApiListener<Object> apiListener) {
        Map<String, String> params = new HashMap<String, String>();
        // This uses the cookie saved by an earlier login, so a session must already exist before
        // binding.
        params.put("authcookie", PPSGameApiConfig.iQiyiAuthCookie);
        params.put("email", email);
        params.put("passwd", userPwd);
        params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.POST,
                PPSGameApiConfig.iQiyiGuestToUser, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only code A00000 counts as success; any other code passes the server's msg
                    // to loadFailed.
                    if ("A00000".equals(response.getString("code"))) {
                        // The static user is changed in place. If no one is logged in, loadFinish
                        // still runs, with null.
                        if (user != null) {
                            user.name = email;
                            user.email = email;
                        }
                        if (apiListener != null) apiListener.loadFinish(user);
                    } else {
                        if (apiListener != null) apiListener.loadFailed(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                            "ppsgame_bind_account_failed"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                        "ppsgame_bind_account_failed"));
            }
        });
        jsObjRequest.setTag("guestBindAccount");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
        return "guestBindAccount";
    }

    /**
     * 第三方登录: 网页授权结束后请求回调地址, 结果与账号登录相同
     *
     * @return 请求标识
     */
    public static String getThirdLoginResult(final Context context, final int loginType, String callbackUrl,
                                             final PPSGameApiListener<Object> apiListener) {
        // callbackUrl is requested as given, with no extra parameters; loginType later picks the
        // storage branch in loginSuccess.
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.GET, callbackUrl, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // P00307 等非A00000的结果都回到登录页面
                dealLoginResult(context, loginType, null, response, apiListener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                        "ppsgame_login_failed"));
            }
        });
        jsObjRequest.setTag("getThirdLoginResult");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
        return "getThirdLoginResult";
    }

    /**
     * 第三方登录: 网页内容即为登录结果; 网页的js接口不在主线程, 转到主线程处理
     */
    public static void dealThirdLoginResult(final Context context, final int loginType, final JSONObject json,
                                            final PPSGameApiListener<Object> apiListener) {
        // Posting to the main looper makes dealLoginResult and the listener run on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dealLoginResult(context, loginType, null, json, apiListener);
            }
        });
    }

    /**
     * 第三方账号自动登录: 用保存的cookie取用户信息
     *
     * @return 请求标识
     */
    public static String getThirdLoginInfoByCookie(final Context context, final int type, String cookie,
                                                   final PPSGameApiListener<Object> apiListener) {
        // The cookie is stored before the request, so it stays set even when the request fails.
        PPSGameApiConfig.iQiyiAuthCookie = cookie;
        Map<String, String> params = new HashMap<String, String>();
        params.put("authcookie", cookie);
        params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.GET,
                PPSGameApiConfig.iQiyiUserInfo, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response must have the same data.userinfo shape as an account login.
                dealLoginResult(context, type, null, response, apiListener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                        "ppsgame_login_failed"));
            }
        });
        jsObjRequest.setTag("getThirdLoginInfoByCookie");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
        return "getThirdLoginInfoByCookie";
    }

    /**
     * 登录结果: 保存cookie, 生成用户, 再验证用户
     */
    static void dealLoginResult(Context context, int type, String userPwd, JSONObject response,
                                PPSGameApiListener<Object> apiListener) {
        try {
            // Any code other than A00000 fails the login, and a missing code fails it too.
            if ("A00000".equals(response.getString("code"))) {
                // authcookie is optional; when it is absent, the cookie from an earlier login
                // stays in place.
                if (response.getJSONObject("data").has("authcookie")) {
                    PPSGameApiConfig.iQiyiAuthCookie = response.getJSONObject("data").getString("authcookie");
                }
                // Every userinfo field is required. For example, a response that lacks phone makes
                // getString throw, and the whole login fails with the request-exception message.
                JSONObject data = response.getJSONObject("data").getJSONObject("userinfo");
                PPSUser user = new PPSUser();
                user.uid = data.getString("uid");
                user.face = data.getString("icon");
                user.name = data.getString("user_name");
                user.email = data.getString("email");
                user.nickName = data.getString("nickname");
                user.phone = data.getString("phone");
                // The user is not current yet; that happens only after verification succeeds.
                getUserVerification(context, type, user, userPwd, apiListener);
            } else {
                // A response without msg throws here and falls through to the request-exception
                // message.
                if (apiListener != null) apiListener.loadFailed(response.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                    "ppsgame_login_request_exception"));
        }
    }

    /**
     * 向支付服务器验证用户(取得time和sign), 成功后设为当前用户, 按登录类型保存并通知游戏
     *
     * @param userPwd 密码; 手机登录(23,24,25)时为mobileToken
     */
    static void getUserVerification(final Context context, final int type, final PPSUser loginUser,
                                    final String userPwd, final PPSGameApiListener<Object> apiListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Only the uid is sent for verification.
        params.put("uid", loginUser.uid);
        String checkUrl;
        // The check URL depends on country and debug mode: China uses the UserCheckUrl pair, and
        // every other country uses the TAIWAN pair.
        if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
            checkUrl = PPSConfigManager.isDebug ? PPSGameApiConfig.UserCheckUrlDEBUG : PPSGameApiConfig.UserCheckUrl;
        } else {
            checkUrl = PPSConfigManager.isDebug ? PPSGameApiConfig.TAIWAN_UserCheckUrlDEBUG
                    : PPSGameApiConfig.TAIWAN_UserCheckUrl;
        }
        NormalJsonRequest jsObjRequest = new NormalJsonRequest(Method.GET, checkUrl, params,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PPSConfigManager.isDebug) Log.i(PPSPlatform.TAG, "验证信息：" + response);
                try {
                    // Parse errors are only printed, and the check below then decides, so a zero
                    // time or a blank sign fails the login.
                    loginUser.timestamp = response.getInt("time");
                    loginUser.sign = response.getString("sign");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 验证失败
                if (loginUser.timestamp == 0 || loginUser.sign == null || loginUser.sign.trim().length() == 0) {
                    if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                            "ppsgame_login_failed"));
                    return;
                }
                // loginSuccess runs first, so the user is current and saved before the listener
                // sees it.
                loginSuccess(context, type, loginUser, userPwd);
                if (apiListener != null) apiListener.loadFinish(loginUser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (apiListener != null) apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
                        "ppsgame_login_failed"));
            }
        });
        // Unlike the public request methods, this one returns no tag string.
        jsObjRequest.setTag("getUserVerification");
        PPSGameApiConfig.getRequestQueue(context).add(jsObjRequest);
    }

    /**
     * Called only after verification has succeeded. It saves credentials according to type,
     * records a status event and notifies the game.
     */
    private static void loginSuccess(Context context, int type, PPSUser loginUser, String userPwd) {
        // The guest flag is cleared for every login and set again only in the guest branch.
        GeneraryUsing.setGuestFlag(context, false);
        GUESTISLOGIN = false;
        user = loginUser;
        // Status events are recorded through a new PPSMobileStatus for each login.
        PPSMobileStatus mobileStatus = new PPSMobileStatus(context.getApplicationContext());
        // Read before the flag is cleared at the end, so this login still counts as the first.
        boolean isFirstBoot = GeneraryUsing.isFirstBoot(context);
        String welcomeName = loginUser.name;
        boolean notify = true;
        switch (type) {
            case PPSGameApiConfig.PPSLOGIN:
            case PPSGameApiConfig.FASTREGISTER:
            case PPSGameApiConfig.FASTLOGIN:
                // Account logins save the name together with the password.
                GeneraryUsing.saveLoginUser(context, loginUser.name, userPwd);
                if (type == PPSGameApiConfig.FASTLOGIN) {
                    mobileStatus.fastLoginEvent();
                } else {
                    mobileStatus.loginEvent();
                }
                break;
            case PPSGameApiConfig.GUESTLOGIN:
                GeneraryUsing.setGuestFlag(context, true);
                GUESTISLOGIN = true;
                // A guest's server-side name is replaced by a localized label.
                loginUser.name = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_guest");
                welcomeName = loginUser.name;
                mobileStatus.guestLoginEvent();
                // 非首次启动的游客先选择是否绑定账号, 由选择页面通知游戏
                if (!isFirstBoot) {
                    notify = false;
                    Intent intent = new Intent(context, PPSUserActivity.class);
                    intent.putExtra("type", PPSUserActivity.BINDDIALOG);
                    context.startActivity(intent);
                }
                break;
            case PPSGameApiConfig.PHONEREGISTE:
            case PPSGameApiConfig.PHONELOGIN:
            case PPSGameApiConfig.FASTPHONELOGIN:
                // For phone logins, the value passed as userPwd is saved with the phone number.
                GeneraryUsing.saveMobileToken(context, loginUser.phone, userPwd);
                // Phone logins greet the user by phone number.
                welcomeName = loginUser.phone;
                if (type == PPSGameApiConfig.PHONEREGISTE) {
                    mobileStatus.registerEvent();
                } else if (type == PPSGameApiConfig.FASTPHONELOGIN) {
                    mobileStatus.fastLoginEvent();
                } else {
                    mobileStatus.loginEvent();
                }
                break;
            default:
                // 第三方登录
                GeneraryUsing.saveThirdLoginUser(context, String.valueOf(type),
                        PPSGameApiConfig.iQiyiAuthCookie, loginUser.nickName);
                welcomeName = loginUser.nickName;
                mobileStatus.loginEvent();
                break;
        }
        // Notifies the game's listener and shows the welcome text chosen for the type above.
        if (notify) {
            PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.SUCCESSLOGIN, loginUser);
            GeneraryUsing.showWelcomeGame(context, welcomeName);
        }
        // The first-boot flag is cleared after any successful login, not only a guest one.
        if (isFirstBoot) {
            GeneraryUsing.setFisrtBoot(context, false);
        }
        // The ad event is posted for every login, including guests who are waiting on the dialog.
        PPSAdManager.postBaiduAdvertising(context.getApplicationContext(), BaiduAdvertisingService.LOGIN);
    }
}
