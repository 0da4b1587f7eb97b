package com.ixlero.sdk.listener;

import com.ixlero.sdk.services.PPSUser;

/**
 * 游戏实现的平台回调
 */
public interface PPSPlatformListener {

    /**
     * 登录结果
     * @param code 1 成功, 0 失败
     * @param user 登录成功的用户, 失败时为null
     */
    void loginResult(int code, PPSUser user);

    /** 用户已注销 */
    void logout();

    /** 用户离开平台界面, 回到游戏 */
    void leavePlatform();

    /**
     * 支付结果
     * @param code 2 成功, 3 失败
     */
    void paymentResult(int code);
}
