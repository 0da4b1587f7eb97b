/*
 * Gates app version checks behind SDK initialisation and hands the real work to the
 * UpdateAppService singleton. A static flag set by updateAppVersion makes the automatic update
 * start only once while this class stays loaded. After that, updateAppVersion only swaps in the
 * new install callback, and updateAppVersionCheck does nothing but report success. Both methods
 * return INITSDKERROR while the SDK is not initialised.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.services.PPSNewAppVersionInfo;
import com.ixlero.sdk.services.UpdateAppService;

public class PPSUpdateManager {

	/** 已触发过更新时不再重复更新 */
	private static boolean isUpdate = false;

	/**
	 * 检查游戏版本
	 * 
	 * @param context
	 * @param callBackListener
	 * @return
	 */
	public static int updateAppVersionCheck(Context context, UpdateAppCallBackListener<PPSNewAppVersionInfo> callBackListener) {
		// Once updateAppVersion has set isUpdate, this returns SUCCESSCODE without calling the
		// service, so the callback is not invoked on that path.
		if (!isUpdate) {
			if (PPSConfigManager.isInitSDK()) {
				if (PPSConfigManager.isDebug)
					Log.i(PPSPlatform.TAG, "updateAppVersionCheck");
				UpdateAppService updateAppService = UpdateAppService.getInstance();
				updateAppService.updateAppVersionCheck(context, callBackListener);
				return PPSResultCode.SUCCESSCODE;
			} else {
				return PPSResultCode.INITSDKERROR;
			}
		} else {
			return PPSResultCode.SUCCESSCODE;
		}
	}

	/**
	 * 游戏启动应用自动检查更新功能
	 * 
	 * @param activity
	 * @return
	 */
	public static int updateAppVersion(final Activity activity, final UpdateAppCallBackListener<Integer> callBackListener) {
		if (!isUpdate) {
			if (PPSConfigManager.isInitSDK()) {
				if (PPSConfigManager.isDebug)
					Log.i(PPSPlatform.TAG, "updateAppVersion");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UpdateAppService updateAppService = UpdateAppService.getInstance();
						updateAppService.updateAppVersion(activity, callBackListener);
					}
				});
				// The flag is set right after posting, before the runnable has run, so a second
				// call made in between takes the else branch and only replaces the callback.
				isUpdate = true;
				return PPSResultCode.SUCCESSCODE;
			} else {
				return PPSResultCode.INITSDKERROR;
			}
		} else {
			UpdateAppService.getInstance().setInstallUpdateCallBackListener(callBackListener);
			return PPSResultCode.SUCCESSCODE;
		}
	}
}
