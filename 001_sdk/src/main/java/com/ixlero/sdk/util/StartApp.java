/*
 * Chooses which installed client app can host a game center and launches that app's game center
 * activity with an explicit intent. checkAppclinet prefers the first package once its versionCode
 * reaches 590 and otherwise falls back to checkPPSClinet, which accepts the second package from
 * versionCode 360 and gives NONE_APP otherwise. accessGameCenter takes an app type and sends the
 * source ids and a page type as extras. The Activity passed to the constructor is used both for
 * the package lookups and to start the activity.
 */
package com.ixlero.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 启动奇艺游戏客户端的帮助类
 * 
 */
public class StartApp {

    private Activity activity;
    
    public final static int NONE_APP = -1;
    public final static int IQY_APP = 1;
    public final static int PPS_APP = 2;

    /**
     * Thresholds are doubles, so the int versionCode is widened before the comparisons below.
     */
    private final static double PPS_APP_VERSION_CODE = 360;
    private final static double IQY_APP_VERSION_CODE = 590;

    public StartApp(Activity activity) {
        this.activity = activity;
    }

    // 各参数定义
    private static final String THIRD_SOURCE = "source"; // 第三方来源
    private static final String THIRD_SOURCE_ID = "sourceid"; // 第三方id
    private static final String THIRD_PAGE_TYPE = "page_type"; // 跳转页面
    // 1首页，2游戏详情
    private static final String THIRD_GAME_ID = "game_id"; // 游戏id
    
    public void accessGameCenter(int appType, String gameid, String source, String souceid) {
        ComponentName componentName = null;
        if (appType == IQY_APP) {
            componentName = new ComponentName("com.qiyi.video", "tv.pps.appstore.game.GameCenterActivity");

        } else if(appType == PPS_APP) {
            componentName = new ComponentName("tv.pps.mobile", "tv.pps.appstore.game.GameCenterActivity");
        }

        Intent intent = new Intent();
        intent.putExtra(THIRD_SOURCE, source);
        intent.putExtra(THIRD_SOURCE_ID, souceid);
        // A null or empty game id opens page type 1; otherwise page type 2 is sent together with
        // the game id.
        if (TextUtils.isEmpty(gameid)) {
            intent.putExtra(THIRD_PAGE_TYPE, 1);
        } else {
            intent.putExtra(THIRD_PAGE_TYPE, 2);
            intent.putExtra(THIRD_GAME_ID, gameid);
        }
        intent.setComponent(componentName);
        activity.startActivity(intent);
    }

    /**
     * 判断是否需要检测pps客户端
     * 
     * @return IQY_APP 奇艺游戏中心，否则返回检查pps客户端的结果
     */
    public int checkAppclinet() {
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.qiyi.video", 0);
            if (pi == null) {
                return checkPPSClinet();
            }
            int versionCode = pi.versionCode;
            // Example: versionCode 590 gives IQY_APP, while 589 falls through to the check of the
            // second package.
            if (versionCode >= IQY_APP_VERSION_CODE) {
                return IQY_APP;
            } else {
                return checkPPSClinet();
            }
        } catch (Exception e) {
        	// A missing package raises NameNotFoundException and ends up here, so the check still
        	// falls back to the second package.
        	return checkPPSClinet();
        }
    }

    public int checkPPSClinet() {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("tv.pps.mobile", 0);
            if (pi == null) {
                return NONE_APP;
            }
            int versionCode = pi.versionCode;
            // Example: versionCode 359 gives NONE_APP and 360 gives PPS_APP.
            if (!(versionCode >= PPS_APP_VERSION_CODE)) {
                return NONE_APP;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return NONE_APP;
        }
        return PPS_APP;
    }
}
