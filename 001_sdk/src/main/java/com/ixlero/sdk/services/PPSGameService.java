/*
 * Once bound, the service keeps a self-rescheduling what-1 message that fires every five seconds
 * and only logs, until unbind removes it.
 */
package com.ixlero.sdk.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ixlero.sdk.platform.PPSPlatform;

public class PPSGameService extends Service{

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(PPSPlatform.TAG, "handleMessage");
			// Clearing queued messages before posting keeps at most one tick pending.
			removeMessages(msg.what);
			// A new Message is built because the delivered one is recycled after handleMessage
			// returns.
			msg = new Message();
			msg.what = 1;
			sendMessageDelayed(msg, 5 * 1000);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(PPSPlatform.TAG, "onBind");
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 5 * 1000);
		// Returning null means clients get no binder to call into.
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(PPSPlatform.TAG, "onUnbind");
		handler.removeMessages(1);
		return super.onUnbind(intent);
	}
	

}
