/*
 * Schedules and cancels the repeating alarm that starts PollingService with a POLLING_MESSAGE
 * request. The single instance keeps the Context from its first getInstance call, and both methods
 * use it to build matching PendingIntents. Because of this, a start always cancels any earlier
 * alarm before setting a new one. Both methods do nothing while isOpen is false.
 */
package com.ixlero.sdk.slidebar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.LogUtil;

/**
 * Alarm轮询管理器
 * 
 *
 */
public class PollingAlarmManager {
	static PollingAlarmManager mPollingAlarmManager = null;
	static Context mContext;
	/**
	 * Repeat interval in milliseconds: 5 × 60 × 1000 = 300000, which is five minutes.
	 */
	public static final int SCANTIME = 5*60*1000;

	// 默认开启轮询开关
	private static boolean isOpen = true;

	private PollingAlarmManager() {
	}

	/**
	 * Only the first caller's Context is kept; the argument of any later call is ignored.
	 */
	public static PollingAlarmManager getInstance(Context montext) {
		if (mPollingAlarmManager == null) {
			mPollingAlarmManager = new PollingAlarmManager();
			mContext = montext;
		}
		return mPollingAlarmManager;
	}

	public void startPollingService() {
		if (!isOpen) {
			return;
		}
		try {

			stopPollingService();
			AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			intent.setClass(mContext, PollingService.class);
			intent.putExtra(PollingService.INTENT_TAG, PollingService.POLLING_MESSAGE);
			// The ids are read once here and frozen into the alarm's intent. After the user or
			// game changes, startPollingService must be called again for polls to carry the new
			// values.
			intent.putExtra("game_id", User.getInstance().gameId);
			intent.putExtra("userid", User.getInstance().uid);
			PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The first alarm fires at the current elapsed time, so right away, and then every
			// SCANTIME. ELAPSED_REALTIME alarms do not wake a sleeping device.
			long triggerAtTime = SystemClock.elapsedRealtime();
			mAlarmManager.cancel(pendingIntent);
			mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, SCANTIME, pendingIntent);
			LogUtil.e( "开启推送轮询");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopPollingService() {
		if (!isOpen) {
			return;
		}
		try {
			AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			intent.setClass(mContext, PollingService.class);
			// No extras are set here. PendingIntent matching ignores extras, so an intent with the
			// same component and request code 0 finds the alarm set by startPollingService.
			PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mAlarmManager.cancel(pendingIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
