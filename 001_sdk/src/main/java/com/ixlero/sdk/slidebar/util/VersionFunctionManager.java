package com.ixlero.sdk.slidebar.util;

/**
 * 按版本开关功能
 */
public class VersionFunctionManager
{
    // 3.0版本
    public static boolean version_3_0 = false;

    // 1.0 sdk 版本
    public static boolean version_1_0 = true;
    // 2.0 sdk 版本
    public static boolean version_2_0 = true;

}
