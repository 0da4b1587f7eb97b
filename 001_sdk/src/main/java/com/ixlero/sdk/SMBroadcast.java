/*
 * Receives SMS send-status broadcasts and turns them into messages on the Handler given to the
 * constructor. A successful send posts SENT_SMS_SUCCESS with the intent's mobileToken after
 * DELAY_TIME. A failed send posts SENT_SMS_FAILE at once. Delivery reports are only logged.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlero.sdk.platform.PPSPlatform;

public class SMBroadcast extends BroadcastReceiver {
	
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION" ;
	public static final String SENT_SMS_DELIVERY = "SENT_SMS_DELIVERY" ;
	public static final int SENT_SMS_SUCCESS = 1 ;
	public static final int SENT_SMS_FAILE = 2 ;
	
	private static final int DELAY_TIME = 5000 ;

	private Handler handler ;
	
	public SMBroadcast(Handler handler){
		this.handler = handler ;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (SENT_SMS_ACTION.equals(intent.getAction())) {
			
			// A fresh Message is built for each broadcast, because a Message handed to sendMessage
			// cannot be reused.
			Message msg = new Message() ;
			
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Log.d(PPSPlatform.TAG, "Send Message to success!") ;
				String mobileToken = intent.getStringExtra("mobileToken") ;
				msg.obj = mobileToken ;
				
				msg.what = SENT_SMS_SUCCESS ;
				// Pending success messages are dropped first, so a burst of successful sends
				// leaves only the newest token, delivered 5000 ms after that last send.
				handler.removeMessages(SENT_SMS_SUCCESS) ;
				handler.sendMessageDelayed(msg, DELAY_TIME) ;
				break;
			default:
				Log.d(PPSPlatform.TAG, "Send Message to fail!") ;
				msg.what = SENT_SMS_FAILE ;
				
				handler.removeMessages(SENT_SMS_FAILE) ;
				handler.sendMessage(msg) ;
				break ;
			}
		}
		
		// Any result code for a delivery report is only logged, and nothing reaches the handler.
		if (SENT_SMS_DELIVERY.equals(intent.getAction())) {
			switch (getResultCode()) {
			default:
				Log.d(PPSPlatform.TAG, "Send Message to success SENT_SMS_DELIVERY!") ;
				break;
			}
		}

	}
}
