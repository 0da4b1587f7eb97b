/*
 * Receives the SMS sent-status broadcast and forwards the outcome to the Handler given to the
 * constructor: a successful send posts SENT_SMS_SUCCESS carrying the intent's mobileToken extra
 * after a delay, and any other result code posts SENT_SMS_FAILE at once.
 */
package com.ixlero.sdk.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlero.sdk.platform.PPSPlatform;

/**
 * 发送短信广播
 */
public class SMBroadcast extends BroadcastReceiver {

	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	public static final String SENT_SMS_DELIVERY = "SENT_SMS_DELIVERY";

	public static final int SENT_SMS_SUCCESS = 1;
	public static final int SENT_SMS_FAILE = 2;

	/**
	 * Milliseconds the success message waits in the queue before the handler sees it.
	 */
	private static final int DELAY_TIME = 5000;

	private Handler handler = null;

	public SMBroadcast(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SENT_SMS_ACTION.equals(intent.getAction())) {
			Message msg = handler.obtainMessage();
			switch (this.getResultCode()) {
			case Activity.RESULT_OK:
				Log.d(PPSPlatform.TAG, "Send Message to success!");
				String mobileToken = intent.getStringExtra("mobileToken");
				msg.obj = mobileToken;
				msg.what = SENT_SMS_SUCCESS;
				// Dropping any success message still queued means repeated success broadcasts
				// within the delay leave only the newest token pending.
				handler.removeMessages(SENT_SMS_SUCCESS);
				handler.sendMessageDelayed(msg, DELAY_TIME);
				break;

			default:
				Log.d(PPSPlatform.TAG, "Send Message to fail! code = " + this.getResultCode());
				msg.what = SENT_SMS_FAILE;
				handler.removeMessages(SENT_SMS_FAILE);
				handler.sendMessage(msg);
				break;
			}
		}
		if (SENT_SMS_DELIVERY.equals(intent.getAction())) {
		}

	}

}
