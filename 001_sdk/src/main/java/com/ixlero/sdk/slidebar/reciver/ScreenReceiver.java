/*
 * Stops the polling service through PollingAlarmManager when the screen turns off and starts it
 * when the screen turns on, skipping repeats of the same broadcast for ten seconds. Each direction
 * has its own flag in the "screen" preferences file; the flag is cleared when the broadcast is
 * handled and set back by a delayed Handler task.
 */
package com.ixlero.sdk.slidebar.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ixlero.sdk.slidebar.service.PollingAlarmManager;
import com.ixlero.sdk.slidebar.util.LogUtil;

public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		String Action = intent.getAction();
		// The flag defaults to true, so the first screen-off is handled; a second screen-off
		// within 10 s finds it false and is skipped.
		if(Intent.ACTION_SCREEN_OFF.equals(Action) && getSharePreferences(context).getBoolean("isReciverSreenOn", true)){
				LogUtil.e(Intent.ACTION_SCREEN_OFF);
				getSharePreferences(context).edit().putBoolean("isReciverSreenOn", false).commit();
				PollingAlarmManager.getInstance(context).stopPollingService();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						getSharePreferences(context).edit().putBoolean("isReciverSreenOn", true).commit();
					}
				}, 
				10000);
		}
		// This uses a separate flag, so a recent screen-off never blocks the next screen-on.
		if(Intent.ACTION_SCREEN_ON.equals(Action) && getSharePreferences(context).getBoolean("isReciverSreenOff", true)){
				LogUtil.e(Intent.ACTION_SCREEN_ON);
				getSharePreferences(context).edit().putBoolean("isReciverSreenOff", false).commit();
				PollingAlarmManager.getInstance(context).startPollingService();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getSharePreferences(context).edit().putBoolean("isReciverSreenOff", true).commit();
					}
				}, 
				10000);
		}
	}
	
	private SharedPreferences getSharePreferences(Context context) {
		return context.getSharedPreferences("screen", Context.MODE_APPEND);
	}

}
