package com.ixlero.sdk.slidebar.data;

import android.content.Context;
import android.os.Build;

import com.ixlero.sdk.slidebar.util.DateUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常处理: 把崩溃信息写入崩溃日志文件, 下次初始化侧边栏时上传(HttpUtils.checkWhetherNeedUploadCrashFile)
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mCrashHandler;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (mCrashHandler == null) {
			mCrashHandler = new CrashHandler();
		}
		return mCrashHandler;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		try {
			File file = new File(SlidebarGlobleData.crashFileName);
			file.getParentFile().mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(file, true));
			writer.println(DateUtil.getTodayDetail() + " version="
					+ PPSResourcesUtil.getStringByName(mContext, "slidebar_versionname")
					+ " model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
