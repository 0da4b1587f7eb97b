package com.ixlero.sdk.services;

/**
 * 登录服务, 也是唯一的登录状态
 */
public class PPSGameLoginApi {

    /** 当前是否为游客登录 */
    public static boolean GUESTISLOGIN = false;

    private static PPSUser user;

    public static PPSUser getUser() {
        return user;
    }

    public static boolean isLogin() {
        return user != null;
    }
}
