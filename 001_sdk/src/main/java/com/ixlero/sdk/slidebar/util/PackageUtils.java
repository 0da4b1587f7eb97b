package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装APK: 有root权限时静默安装, 否则交给系统安装界面
 */
public class PackageUtils {

	public interface InstallResultCallback {
		void resultCallback(int result);
	}

	/**
	 * 经root执行pm install, 在后台线程中进行, 结果(pm的退出码, 0为成功)交给callback
	 */
	public static void install(Context context, final String apkPath, final InstallResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = ShellUtils.execCommand("pm install -r '" + apkPath.replace("'", "'\\''") + "'", true);
				if (callback != null) {
					callback.resultCallback(code);
				}
			}
		}).start();
	}

	/**
	 * 打开系统安装界面
	 */
	public static boolean installNormal(Context context, String apkPath) {
		File file = new File(apkPath);
		if (!file.exists() || file.length() <= 0) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
