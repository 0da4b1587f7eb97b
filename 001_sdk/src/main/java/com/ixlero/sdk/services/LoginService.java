/*
 * Signs a user in or out and starts automatic sign-in. login checks the username and password,
 * posts them with AsyncHttpClient, and passes the parsed JSON reply or an error text to a
 * PPSHttpResultCallBack. The three autoLogin overloads set the shared type field to a login-kind
 * code, then either show a PPSLoginDialog or a progress dialog that runs login, or open
 * LoginActivity. User state is read and written through PPSGameLoginApi.
 */
package com.ixlero.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlero.sdk.AccountCenterActivity;
import com.ixlero.sdk.LoginActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSLoginDialog;
import com.ixlero.sdk.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {

    private String userName;

    private static PPSUser user;

    /**
     * Login-kind code set by each autoLogin call and passed to the dialog or callback. It stays 0
     * until an autoLogin call sets it.
     */
    private int type = 0;
    /**
     * Flags for logout: only EXIT_ENTER_LOGIN also clears the saved third-party login and reopens
     * LoginActivity. EXIT_NONE, like any other value, only logs out.
     */
    public static final int EXIT_ENTER_LOGIN = 1;
    public static final int EXIT_NONE = 2;
    /**
     * Stays null with the no-argument constructor. Every use is null-checked, so login then sends
     * the request but reports results only to the platform listener.
     */
    private PPSHttpResultCallBack callBack;
    public static boolean isLogin = false;

    public LoginService() {

    }

    public LoginService(PPSHttpResultCallBack callBack) {
        this.callBack = callBack;
    }
    public static void setLoginUserInfo(PPSUser loginUser){
        PPSGameLoginApi.setLoginUser(loginUser);
    }
    public static PPSUser getUser() {
        return PPSGameLoginApi.getUser();
    }

    public static boolean isLogin() {
        return PPSGameLoginApi.isLogin();
    }

    /**
     * Works asynchronously and returns at once; results arrive later in the handler's onSuccess or
     * onFailure. auotoLogin is passed to the callback and decides whether failures also reach the
     * platform listener.
     */
    public void login(final Context context, String username, String passwd, final boolean auotoLogin) {

        // Null or empty credentials stop here with a localized error and no request. The platform
        // listener is not told, even when auotoLogin is true.
        if (username == null || "".equals(username) || passwd == null || "".equals(passwd)) {

            if (callBack != null) {
                callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(context,
                        "ppsgame_login_nouserid_or_nopassword"));
            }
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("account", username);
        params.put("passwd", passwd);
        params.put("business", "1");
        params.put("agenttype", PPSGameApi.iQiyiAgentType);
        client.post(PPSGameApi.iQiyiLogin, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                
                if (PPSConfigManager.isDebug) {
                    Log.i("LOGIN", "登录结果：" + response);
                }

                try {
                    // Any reply that parses as JSON goes to dealLoginResult, which decides success
                    // or failure from its contents.
                    JSONObject json = new JSONObject(response);
                    if (callBack != null) {
                        callBack.dealLoginResult(json, auotoLogin);

                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON is reported as a request exception. During
                    // auto-login the listener also gets ERRORLOGIN with a null user, so the game
                    // hears of the failure.
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(context,
                                "ppsgame_login_request_exception"));
                    }
                    if (auotoLogin) {
                    	PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN, null);
                    }
                }

            }

            @Override
            public void onFailure(Throwable error) {
                // A network or HTTP failure follows the same path as bad JSON, but with the
                // login-failed message.
                if (PPSConfigManager.isDebug) {
                    Log.i("LOGIN", "登录失败");
                }
                if (callBack != null) {
                    callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));
                }
                if (auotoLogin) {
                	PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN, null);
                }
            }
        });
    }

    public void logout(Context context, int flag) {
        // Logs out first with a null second argument, whatever flag is given.
        PPSGameLogoutApi.userLogout(context, null);
        
        if (flag == EXIT_ENTER_LOGIN) {
            // Overwrites the stored third-party login with empty strings before LoginActivity is
            // shown.
            GeneraryUsing.saveThirdLoginUser(context, "", "", "");
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            // Only an AccountCenterActivity caller is finished, which removes it from the back
            // stack behind the new LoginActivity.
            if (context instanceof AccountCenterActivity) {
                ((Activity) context).finish();
            }
        }
       
        
    }

    public void autoLogin(Activity context, String userName, boolean isShowDelayLogin, boolean isFastLogin) {
        this.userName = userName;
        // isFastLogin picks between the two account login kinds. The result is kept in type for
        // the dialog or callback.
        if(isFastLogin){
            type=PPSGameApiConfig.FASTLOGIN;
        }else{
            type=PPSGameApiConfig.PPSLOGIN;
        }
        if (isShowDelayLogin) {
            // Where the auto-login view is enabled, the dialog handles the login. Otherwise a
            // progress dialog that cannot be dismissed by the user is shown while login runs here.
            if(PPSUserManager.getShowAutoLoginView()){
                PPSLoginDialog loginDialog = new PPSLoginDialog(context,
                        PPSResourcesUtil.getStyleId(context, "PPSProgressDialog"));
                loginDialog.setUerInfo(type, this.userName);
                loginDialog.show();
                
            }else{
                PPSProgressDialog progressDialog = PPSProgressDialog.createDialog(context,
                        "pps_payment_progress_dialog");
                progressDialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_loading"));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The password comes from local storage for this username. If none is stored,
                // login reports the missing-credential error through the new callback.
                String passwd=GeneraryUsing.getPasswordByUsername(context, userName);
                // A separate LoginService is built so its callback holds the progress dialog and
                // type. Passing true routes failures to the platform listener.
                LoginService loginService = new LoginService(new PPSHttpResultCallBack(context, userName,
                        passwd, progressDialog,type));
                loginService.login(context, userName, passwd, true);
                
            }
        } else {
            // Without delayed login, no request is made; the user signs in manually in
            // LoginActivity.
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }


    /**
     * 自动登录第三方
     */
    public void autoLogin(Activity context, String mobileLoginType, String mobileLoginCookie, String userName,
            boolean isShowDelayLogin) {
        this.userName = userName;
        // mobileLoginType is compared with each code's decimal string: a value equal to
        // String.valueOf(SINALOGIN) sets type to SINALOGIN. An unmatched value leaves type as it
        // was, 0 on a new instance.
        if (String.valueOf(PPSGameApiConfig.BAIDULOGIN).equals(mobileLoginType)) {
            type = PPSGameApiConfig.BAIDULOGIN;
        } else if (String.valueOf(PPSGameApiConfig.SINALOGIN).equals(mobileLoginType)) {
            type = PPSGameApiConfig.SINALOGIN;
        } else if (String.valueOf(PPSGameApiConfig.RENRENLOGIN).equals(mobileLoginType)) {
            type = PPSGameApiConfig.RENRENLOGIN;
        } else if (String.valueOf(PPSGameApiConfig.TENGXUNLOGIN).equals(mobileLoginType)) {
            type = PPSGameApiConfig.TENGXUNLOGIN;
        } else if (String.valueOf(PPSGameApiConfig.ZHIFUBAOLOGIN).equals(mobileLoginType)) {
            type = PPSGameApiConfig.ZHIFUBAOLOGIN;
        } else if (String.valueOf(PPSGameApiConfig.KAIXINLOGIN).equals(mobileLoginType)) {
            type = PPSGameApiConfig.KAIXINLOGIN;
       }else if (String.valueOf(PPSGameApiConfig.FACEBOOKLOGIN).equals(mobileLoginType)) {
            type = PPSGameApiConfig.FACEBOOKLOGIN;
       } 
        
        if (isShowDelayLogin) {
            PPSLoginDialog loginDialog = new PPSLoginDialog(context,
                    PPSResourcesUtil.getStyleId(context, "PPSProgressDialog"));
            // The cookie is passed to the dialog unchanged, with the third-party type and user
            // name.
            loginDialog.setThirdUserInfo(type, this.userName, mobileLoginCookie);
            loginDialog.show();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }
    
   
   /**
    * Phone variant: the number acts as the user name, and the token goes to the dialog in place of
    * a password.
    */
   public void autoLogin(Activity context, String phoneNum, String mobileToken, boolean isShowDelayLogin,
            boolean isFastLogin) {
        this.userName = phoneNum;
        if(isFastLogin){
            type=PPSGameApiConfig.FASTPHONELOGIN;
        }else{
            type=PPSGameApiConfig.PHONELOGIN;
        }
        if (isShowDelayLogin) {
            PPSLoginDialog loginDialog = new PPSLoginDialog(context,
                    PPSResourcesUtil.getStyleId(context, "PPSProgressDialog"));
            loginDialog.setMobileUserInfo(type, this.userName, mobileToken);
            loginDialog.show();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }   

   

}
