// Stand-in for the DL plug-in runtime's intent naming a plug-in activity (a JVM can't load a plug-in APK's dex).
package com.ixlero.sdk.slidebar.plug.internal;

import android.content.Intent;

public class DLIntent extends Intent {

    private final String mPluginPackage;

    public DLIntent(String pluginPackage, String pluginClass) {
        mPluginPackage = pluginPackage;
    }

    public String getPluginPackage() {
        return mPluginPackage;
    }
}
