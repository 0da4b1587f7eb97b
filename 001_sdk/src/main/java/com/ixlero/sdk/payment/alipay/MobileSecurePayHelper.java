/*
 * Checks whether the payment service package is installed and, if it is not, offers to install a
 * plugin APK bundled in assets. detectMobile_sp copies that asset into the cache directory and
 * shows a dialog whose confirm action starts the installer. If the copy fails, a dialog with no
 * action reports that the service is missing. Both of these paths return false, so callers see
 * true only on a later call that finds the package.
 */
package com.ixlero.sdk.payment.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ixlero.sdk.slidebar.util.PackageUtils;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 检测支付宝安全支付服务(插件)是否安装
 */
public class MobileSecurePayHelper {

	/** 安全支付服务的包名 */
	static final String ALIPAY_PACKAGE = "com.alipay.android.app";

	private Activity mActivity;

	public MobileSecurePayHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 已安装时返回true; 未安装时提示安装assets中的插件, 返回false
	 */
	public boolean detectMobile_sp() {
		if (isMobile_spExist()) {
			return true;
		}
		// The cache file has the same name as the asset, and an existing copy is overwritten.
		final File apk = new File(mActivity.getCacheDir(), PartnerConfig.ALIPAY_PLUGIN_NAME);
		if (retrieveApkFromAssets(apk)) {
			GeneraryUsing.createPPSGameDialog(mActivity,
					PPSResourcesUtil.getStringFormResouse(mActivity, "ppsgame_alipay_install_msg"), true,
					new PPSGameDailog.PPSGameDialogListener() {

						@Override
						public void onclick() {
							// 安装程序在另一个进程中读取文件
							apk.setReadable(true, false);
							PackageUtils.installNormal(mActivity, apk.getPath());
						}
					});
		} else {
			GeneraryUsing.createPPSGameDialog(mActivity,
					PPSResourcesUtil.getStringFormResouse(mActivity, "ppsgame_alipay_not_install"), false, null);
		}
		return false;
	}

	private boolean isMobile_spExist() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent; the flag 0
			// requests no extra details.
			mActivity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 把assets中的插件复制到文件, 没有插件时返回false
	 */
	private boolean retrieveApkFromAssets(File file) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = mActivity.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME);
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read reports the end of the stream.
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O error, including a missing asset, returns false, which leads to the
			// not-installed dialog.
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
