/*
 * Checks the format of mobile numbers, e-mails and passwords with regular expressions, and warns
 * by toast when a login field is empty.
 */
package com.ixlero.sdk.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 账号、邮箱、手机号与密码的格式校验
 */
public class PPSStringUtil {

    /** 大陆手机号: 1开头的11位数字 */
    public static boolean isMobileNumber(String mobile) {
        // For example, 13800000000 passes, while 12345678901 fails on its second digit.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }

    /** 密码为6到16位字母或数字 */
    public static boolean isValidPassword(String password) {
        // For example, abc123 passes; abc12 is too short, and abc_123 has a character that is not
        // a letter or digit.
        return password != null && password.matches("^[0-9a-zA-Z]{6,16}$");
    }

    /**
     * 登录前检查账号和密码都已填写, 否则提示
     */
    public static boolean verificationUserInfo(Context context, String username, String password) {
        // Null and "" count as empty, but a string of spaces does not.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            GeneraryUsing.showToast(context,
                    PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_nouserid_or_nopassword"));
            return false;
        }
        return true;
    }
}
