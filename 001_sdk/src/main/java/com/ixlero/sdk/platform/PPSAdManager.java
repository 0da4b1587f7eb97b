/*
 * Reports game lifecycle events (start, role creation and game entry) to the mobile status service
 * and optionally to Baidu advertising, returning PPSResultCode values. createRole, enterGame and
 * setPostBaidu return INITSDKERROR when PPSConfigManager.isInitSDK is false; startGame does the
 * same until its first successful run. createRole and enterGame store the validated server id in
 * PPSUserManager, in the dev or the release field as verifyServerIdIsDev decides. Baidu posting
 * depends on a static flag that setPostBaidu sets and that isPostBaiduAdvert can also switch on
 * from the manifest's POSTBAIDU meta-data.
 */
package com.ixlero.sdk.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.services.BaiduAdvertisingService;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class PPSAdManager {

    /**
     * 是否发送百度广告
     */
    private static boolean ISPOSTBAIDU = false;
    
    /**
     * 是否 发送 游戏 启动数据
     */
    private static boolean ISPOSTOPEN = false;

    /**
     * 游戏开始
     * @return
     *          
     *          10 、正常
     *          9 、 未初始化游戏
     *          
     * 
     */
    public static int startGame(Context context){
        if(!ISPOSTOPEN){
            if(PPSConfigManager.isInitSDK()){
                PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
                mobileStatus.openWithAppId("");
                //设置 baidu 广告
                postBaiduAdvertising(context,BaiduAdvertisingService.START);
                if (PPSConfigManager.isDebug) {
                    Log.i(PPSPlatform.TAG, "startGame");
                }
                ISPOSTOPEN=true;
                return PPSResultCode.SUCCESSCODE;
            }else{
                return PPSResultCode.INITSDKERROR;
            }
        }else{
            return PPSResultCode.SUCCESSCODE;
        }
        
    }

    /**
     * 创建角色
     * 4 、serverId有误
     * 9 、 未初始化游戏
     */
    public static int createRole(Context context ,String serverId){
        if (PPSConfigManager.isInitSDK()) {
            try {
                // The id is validated once and written to DEV_SERVER_ID or SERVER_ID, and the
                // other field is cleared first. If verifyServerId throws, the cleared field stays
                // empty and the target field keeps its old value.
                if (PPSConfigManager.verifyServerIdIsDev(context)) {
                    PPSUserManager.SERVER_ID = "";
                    PPSUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
                } else {
                    PPSUserManager.DEV_SERVER_ID = "";
                    PPSUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
                }

                PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
                // Guest logins send the guest variant of the activation event.
                if(PPSGameLoginApi.GUESTISLOGIN){
                    mobileStatus.guestActivateEvent();
                }else{
                    mobileStatus.activateEvent();
                }
                //设置 baidu 广告
                postBaiduAdvertising(context,BaiduAdvertisingService.ACTIVATE);
                
                if (PPSConfigManager.isDebug) {
                    Log.i(PPSPlatform.TAG, "createRole");
                }
                return PPSResultCode.SUCCESSCODE;
            } catch (ServerIdException e) {
                e.printStackTrace();
                Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
                        context, "ppsgame_payment_serverid_invalid"));
                GeneraryUsing.showToast(context, "createRole:" + PPSResourcesUtil.getStringFormResouse(
                        context, "ppsgame_payment_serverid_invalid"));
                return PPSResultCode.SERVERIDERROR;
            }

        } else {
            return PPSResultCode.INITSDKERROR;
        }
    }
  

    

    /**
     * 进入游戏
     * 4 、serverId有误
     * 9 、 未初始化游戏
     */
    public static int enterGame(Context context,String serverId){
        // Handles the server id the same way as createRole, but sends the to-game event and posts
        // nothing to Baidu advertising.
        if (PPSConfigManager.isInitSDK()) {
            try {
                if (PPSConfigManager.verifyServerIdIsDev(context)) {
                    PPSUserManager.SERVER_ID = "";
                    PPSUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
                } else {
                    PPSUserManager.DEV_SERVER_ID = "";
                    PPSUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
                }
                PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
                if(PPSGameLoginApi.GUESTISLOGIN){
                    mobileStatus.guestToGameEvent();
                }else{
                    mobileStatus.toGameEvent();
                }
               if (PPSConfigManager.isDebug) {
                   Log.i(PPSPlatform.TAG, "enterGame");
               }
               return PPSResultCode.SUCCESSCODE;
            } catch (ServerIdException e) {
                e.printStackTrace();
                Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
                        context, "ppsgame_payment_serverid_invalid"));
                GeneraryUsing.showToast(context, "enterGame:" +PPSResourcesUtil.getStringFormResouse(
                        context, "ppsgame_payment_serverid_invalid"));
                return PPSResultCode.SERVERIDERROR;
            }
            
        }else{
            return PPSResultCode.INITSDKERROR;
        }
    }
    /**
     * 设置 是否 发送消息给百度广告
     */
    public static int setPostBaidu(boolean isPostBaidu){
        // Changes the flag only after init. Setting it to false does not stop posting when the
        // manifest has POSTBAIDU true, because the next isPostBaiduAdvert call reads that value
        // and sets the flag true again.
        if(PPSConfigManager.isInitSDK()){
            ISPOSTBAIDU=isPostBaidu;
            if (PPSConfigManager.isDebug) {
                Log.i(PPSPlatform.TAG, "set isPostBaiduAdvert " + ISPOSTBAIDU);
            }
            return PPSResultCode.SUCCESSCODE;
        }else{
            return PPSResultCode.INITSDKERROR;
        }
    }
 
    /**
     * Callers in this class pass BaiduAdvertisingService.START or ACTIVATE as op; nothing is
     * posted when isPostBaiduAdvert returns false.
     */
    public static void postBaiduAdvertising(Context context,String op) {
        if (isPostBaiduAdvert(context)) {
            if (PPSConfigManager.isDebug) {
                Log.i(PPSPlatform.TAG, "postBaiduAdvertising");
            }
            BaiduAdvertisingService baiduAdvertisingService = new BaiduAdvertisingService(context);
            baiduAdvertisingService.postBaiduAdvertising(op);
        }
    }

    /**
     * Returns true at once if the flag is already set; otherwise it reads the POSTBAIDU boolean
     * from the application meta-data on every call. A missing key, missing meta-data or unknown
     * package leaves the flag false. Example: with the flag false and manifest POSTBAIDU=true, the
     * first call sets the flag and returns true, and later calls skip the manifest.
     */
    public static boolean isPostBaiduAdvert(Context context) {
        if (ISPOSTBAIDU) {
            return ISPOSTBAIDU;
        }
        try {
            if (PPSConfigManager.isDebug) {
                Log.i(PPSPlatform.TAG, "read androidmanifest");
            }
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                if (info.metaData.containsKey("POSTBAIDU")) {
                    if (PPSConfigManager.isDebug) {
                        Log.i(PPSPlatform.TAG, "read POSTBAIDU");
                    }
                    ISPOSTBAIDU = info.metaData.getBoolean("POSTBAIDU");

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (PPSConfigManager.isDebug) {
            Log.i(PPSPlatform.TAG, "isPostBaiduAdvert " + ISPOSTBAIDU);
        }
        return ISPOSTBAIDU;
    }
}
