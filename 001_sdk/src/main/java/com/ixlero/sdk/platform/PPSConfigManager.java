/*
 * Holds SDK-wide static settings (init flag, debug flag, listener, dev-server mode and an ad test
 * flag) together with helpers that use them. The ad test flag is read once at class load from a
 * properties file on external storage. setInitSDK marks the SDK as initialised, adds a launcher
 * shortcut when none is found and starts loading payment types for the configured country.
 * setRoleIdAndServerId validates ids into PPSUserManager, and verifyServerIdIsDev chooses the dev
 * or release server field from the isDevServerId manifest meta-data. The remaining helpers query
 * launcher shortcuts and the foreground activity.
 */
package com.ixlero.sdk.platform;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.payment.google.billing.PPSGameGoogleBilling;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * 
 * Class: PPSConfigManager Descriptions: 游戏 的 配置库
 * 
 */
public class PPSConfigManager {

    /**
     * filed => isInitSDK
     */
    private static boolean isInitSDK = false;
    /**
     * filed => isDebug
     */
    public static boolean isDebug = false;
    /**
     * filed => listener
     */
    private static PPSPlatformListener listener;
    /**
     * filed => isDev
     */
    private static boolean isDev = true;
    
    /**
     * Set once by the static block; it is false unless the file exists and its development
     * property parses as true.
     */
    private static boolean adPostTest=false;
    
    static{
   
        if(!GeneraryUsing.verifyUnmountedSDCard()){
            adPostTest=false;
        }
        // Looks for <external storage>/ppsgame/config.properties; a missing directory or file
        // leaves adPostTest false.
        File sdDir = Environment.getExternalStorageDirectory();
        sdDir=new File(sdDir.getPath()+"/ppsgame");
        if(!sdDir.exists()){
            adPostTest=false;
        }else{
            String url=sdDir.getPath() + "/config.properties";
            File cacheFile=new File(url);
            if(!cacheFile.exists()){
                adPostTest=false;
            }else{
                InputStream in;
                // A load failure is only printed and leaves adPostTest false.
                try {
                    in = new FileInputStream(cacheFile);
                    Properties properties = new Properties();
                    properties.load(in);
                    // Boolean.valueOf gives true only for "true" in any letter case, so any other
                    // value, or the "false" default when the key is absent, gives false.
                    String development = properties.getProperty("development","false" );
                    adPostTest= Boolean.valueOf(development);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static boolean adIsTest(){
        return adPostTest;
    }
    
    /**
     * method => isInitSDK
     * 
     * @return the isInitSDK
     */
    public static boolean isInitSDK() {
        return isInitSDK;
    }

    /**
     * 
     * method => setInitSDK
     * 
     * @param isInitSDK
     *            the isInitSDK to set
     */
    public static void setInitSDK(Context mContext,boolean isInitSDK) {

        PPSConfigManager.isInitSDK = isInitSDK;
         // A shortcut is created only when hasShortcut returns false; hasShortcut returns true
         // when it cannot check, so no shortcut is added in that case.
         if(!hasShortcut(mContext)){
             createShortcut(mContext);
         }
        // Taiwan uses Google billing or the Taiwan payment list, depending on
        // PPSPaymetManager.isGoogleBilling; every other country loads the default payment list.
        if(PPSPlatformConstans.defaultCountry ==PPSPlatformConstans.Country.Taiwan){
            if(PPSPaymetManager.isGoogleBilling){
                PPSGameGoogleBilling.getIntence().googlePlayInit(mContext);
            }else{
                PPSPaymetManager.loadingTwPaymentType(mContext, null);
            }
        }else{
            PPSPaymetManager.loadingPaymentType(mContext, null);
        }        
    }

    /**
     * method => getListener
     * 
     * @return the listener
     */
    public static PPSPlatformListener getListener() {
        return listener;
    }

    public static void setListener(PPSPlatformListener listener) {
        PPSConfigManager.listener = listener;
    }

    public static boolean isDev() {
        return isDev;
    }

    public static void setDev(boolean isDev) {
        PPSConfigManager.isDev = isDev;
    }

    /**
     * method => setRoleIdAndServerId
     * 
     * @return 10 正常, 5 roleId有误, 4 serverId有误, 9 未初始化游戏
     */
    public static int setRoleIdAndServerId(Context context, String roleId, String serverId) {
        // The role id is stored before the server id is checked. A bad server id therefore returns
        // SERVERIDERROR with ROLE_ID already updated, while a bad role id returns ROLERIDERROR and
        // changes nothing.
        if (isInitSDK) {
            if (isDebug) {
                Log.i(PPSPlatform.TAG, "setRoleIdAndServerId");
            }
            try {
                DataVerification.verifyRoleId(roleId);
                PPSUserManager.ROLE_ID = roleId;
                // The unused server field is cleared and the validated id goes to the other one.
                if (verifyServerIdIsDev(context)) {
                    PPSUserManager.SERVER_ID = "";
                    PPSUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
                } else {

                    PPSUserManager.DEV_SERVER_ID = "";
                    PPSUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
                }
                return PPSResultCode.SUCCESSCODE;
            } catch (RoleIdException e) {
                Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
                        context, "ppsgame_payment_roleid_invalid"));
                return PPSResultCode.ROLERIDERROR;
            } catch (ServerIdException e) {
                Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
                        context, "ppsgame_payment_serverid_invalid"));
                return PPSResultCode.SERVERIDERROR;
            }
        } else {
            return PPSResultCode.INITSDKERROR;
        }
    }

    /**
     * method => verifyServerIdIsDev
     */
    public static boolean verifyServerIdIsDev(Context context) {
        if (isDebug) {
            Log.i(PPSPlatform.TAG, "verifyServerIdIsDev " + isDev);
        }
        // isDev starts true, and the manifest is read only while it is true. Once
        // isDevServerId=false has been read, later calls return false without reading again until
        // setDev(true) is called. With no isDevServerId key, the result stays true.
        if (isDev) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    if (info.metaData.containsKey("isDevServerId")) {
                        isDev = info.metaData.getBoolean("isDevServerId");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isDev;
    }

    /**
     * 判断快捷方式是否存在
     */
    public static boolean hasShortcut(Context context) {
        // Starts true, so the method reports a shortcut present when no provider with the launcher
        // READ_SETTINGS permission is found or the query throws. It returns false only when a
        // provider is found and the query gives a null cursor or zero rows titled with the app
        // label.
        boolean isInstallShortcut = true;
        ApplicationInfo appInfo = context.getApplicationInfo();
        final PackageManager pm = context.getPackageManager();

        // 获取当前应用名称
        String appName = (String) pm.getApplicationLabel(appInfo);

        try {
            String permission = "com.android.launcher.permission.READ_SETTINGS";
            final String authority = PPSConfigManager.getAuthorityFromPermission(context, permission);
            if (authority != null) {
                // Queries the launcher's favorites table for rows whose title equals the app
                // label; a different app with the same label also counts as a match.
                Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
                ContentResolver resolver = context.getContentResolver();
                // 通过名称查询
                Cursor c = resolver.query(CONTENT_URI, new String[] {
                        "title", "iconResource",
                }, "title=?", new String[] {
                    appName
                        }, null);

                if (c != null && c.getCount() > 0) {
                    isInstallShortcut = true;
                } else {
                    isInstallShortcut = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isInstallShortcut;
    }

    /**
     * 创建快捷方式
     */
    public static void createShortcut(Context context) {
        // Sends the launcher install broadcast with the app label, launch intent and application
        // icon; nothing is returned, so success is not known here.
        ApplicationInfo appInfo = context.getApplicationInfo();
        final PackageManager pm = context.getPackageManager();
        // 获取当前应用名称
        String appName = (String) pm.getApplicationLabel(appInfo);
        // 创建快捷方式的intent广播
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 添加快捷方式的 标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

        // 不允许重复创建
        shortcut.putExtra("duplicate", false);

        // 快捷方式的启动Intent
        Intent shortcutIntent = pm.getLaunchIntentForPackage(context.getPackageName());

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // 获取桌面快捷方式的图标
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                context, appInfo.icon);
        // 设置快捷方式的图标
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        // 添加快捷方式
        context.sendBroadcast(shortcut);
    }

    /**
     * 删除快捷方式
     */
    public static void deleteShortcut(Context context) {
        // Sends the launcher uninstall broadcast with the same name and launch intent that
        // createShortcut uses, but without an icon.
        ApplicationInfo appInfo = context.getApplicationInfo();
        final PackageManager pm = context.getPackageManager();
        // 获取当前应用名称
        String appName = (String) pm.getApplicationLabel(appInfo);
        // 删除快捷方式的intent广播
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 快捷方式的 标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

        // 快捷方式的启动Intent
        Intent shortcutIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(shortcut);
    }

    /**
     * Scans each installed package's providers in order and returns the authority of the first one
     * whose read or write permission equals the given one; a null permission or no match gives
     * null.
     */
    public static String getAuthorityFromPermission(Context context, String permission) {
        if (permission == null)
            return null;
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(
                PackageManager.GET_PROVIDERS);
        if (packInfos != null) {
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission))
                            return provider.authority;
                        if (permission.equals(provider.writePermission))
                            return provider.authority;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares the class name of the most recent running task's top activity with claz's full
     * name.
     */
    public static boolean acitivityIsTop(Context context, Class<?> claz) {
        boolean top = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String classname = am.getRunningTasks(1).get(0).topActivity.getClassName();
        if (classname.equals(claz.getName())) {
            top = true;
        } else {
            top = false;
        }
        return top;

    }
}
