// Stand-in for the DL plug-in runtime's utilities: reads the package of an APK file.
package com.ixlero.sdk.slidebar.plug.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DLUtils {

    /** @return the APK's package with its activities, or null when it can't be read */
    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
    }
}
