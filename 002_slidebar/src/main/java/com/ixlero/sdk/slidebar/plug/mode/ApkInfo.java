/*
 * Mutable holder for one plugin APK's record, where each field has a plain getter and setter that
 * neither checks nor converts, so a fresh instance holds null strings and a versionCode of 0 until
 * the setters fill it.
 */
package com.ixlero.sdk.slidebar.plug.mode;

/**
 * A downloaded plugin APK as recorded in the apkinfo table.
 */
public class ApkInfo {

    private String apkpath;
    private String apkName;
    private String packageName;
    private String lanchactivity;
    private String versionName;
    /**
     * A primitive int, so an unset code reads as 0 and cannot mark a missing value the way null
     * does for the strings.
     */
    private int versionCode;
    private String apkMd5;

    public String getApkpath() {
        return apkpath;
    }

    public void setApkpath(String apkpath) {
        this.apkpath = apkpath;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLanchactivity() {
        return lanchactivity;
    }

    public void setLanchactivity(String lanchactivity) {
        this.lanchactivity = lanchactivity;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Any int is kept as given, including zero and negatives.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }
}
