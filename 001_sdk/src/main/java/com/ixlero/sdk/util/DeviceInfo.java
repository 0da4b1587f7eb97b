/*
 * Gathers identifiers and environment values of the device and app as strings. Where a value is
 * absent or a permission is missing, the fallbacks return an empty string instead of null.
 */
package com.ixlero.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixlero.sdk.openudid.PPSUUID;

/**
 * 设备信息
 */
public class DeviceInfo {

    public static String getUDID(Context context) {
        return PPSUUID.getLocalUUID(context);
    }

    public static String getOS() {
        return "android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        // The service is fetched through the application context; a missing service, missing
        // connection info or a null address gives an empty string.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getCharset() {
        return "UTF-8";
    }

    public static String getPhoneImei(Context context) {
        try {
            // Without the phone-state permission getDeviceId throws SecurityException, which is
            // caught below and gives "".
            String imei = getTelephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSIMImsi(Context context) {
        try {
            // A missing subscriber id or a missing permission falls back to "" the same way as the
            // IMEI.
            String imsi = getTelephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** 是否插入了可用的SIM卡 */
    public static boolean isInstallSim(Context context) {
        // Only SIM_STATE_READY counts; an absent, locked or unknown SIM gives false.
        return getTelephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
