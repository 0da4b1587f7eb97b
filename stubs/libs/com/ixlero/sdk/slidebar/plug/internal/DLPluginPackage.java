// Stand-in for the DL plug-in runtime's loaded-package record (a JVM can't load a plug-in APK's dex).
package com.ixlero.sdk.slidebar.plug.internal;

public class DLPluginPackage {

    public String packageName;

    public DLPluginPackage(String packageName) {
        this.packageName = packageName;
    }
}
