// Stand-in for the DL plug-in runtime (a JVM can't load a plug-in APK's dex): it reads a plug-in APK's package and starts no plug-in activity.
package com.ixlero.sdk.slidebar.plug.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ixlero.sdk.slidebar.plug.utils.DLUtils;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {

    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;

    private static DLPluginManager sInstance;

    private final Context mContext;
    private final Map<String, DLPluginPackage> mPackages = new HashMap<String, DLPluginPackage>();

    private DLPluginManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPluginManager(context);
        }
        return sInstance;
    }

    /** @return the APK's package, or null when the file is no readable APK */
    public DLPluginPackage loadApk(String apkPath) {
        PackageInfo info = DLUtils.getPackageInfo(mContext, apkPath);
        if (info == null) {
            return null;
        }
        DLPluginPackage pluginPackage = new DLPluginPackage(info.packageName);
        mPackages.put(info.packageName, pluginPackage);
        return pluginPackage;
    }

    /** The plug-in's classes can't be loaded here, so no activity is started. */
    public int startPluginActivity(Context context, DLIntent dlIntent) {
        return mPackages.containsKey(dlIntent.getPluginPackage()) ? START_RESULT_NO_CLASS : START_RESULT_NO_PKG;
    }
}
