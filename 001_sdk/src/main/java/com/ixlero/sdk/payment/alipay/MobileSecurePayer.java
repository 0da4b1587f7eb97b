/*
 * Binds to the payment service, waits on a background thread for the connection, calls Pay with
 * the order string, and posts the result string to the caller's Handler. The lock pairs the binder
 * callback with the waiting thread. mbPaying makes a second pay call return false until the first
 * one ends. Unbinding runs on the UI thread once the call has finished.
 */
package com.ixlero.sdk.payment.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;

/**
 * 通过支付宝安全支付服务付款
 */
public class MobileSecurePayer {

	/**
	 * The worker thread waits on this monitor until onServiceConnected stores the interface and
	 * calls notify.
	 */
	private final Object lock = new Object();

	private IAlixPay mAlixPay = null;

	private boolean mbPaying = false;

	private Activity mActivity = null;

	private ServiceConnection mAlixPayConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (lock) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				lock.notify();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mAlixPay = null;
		}
	};

	/**
	 * 付款; 结果 "resultStatus={..};memo={..};result={..}" 以 Message(what, 结果) 交给callback
	 * 
	 * @return 已有付款在进行时返回false
	 */
	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat, final Activity activity) {
		if (mbPaying) {
			return false;
		}
		mbPaying = true;
		mActivity = activity;
		// The application context is used so that bind and unbind both go through the same
		// context.
		final Context context = mActivity.getApplicationContext();
		Intent intent = new Intent(IAlixPay.class.getName());
		// setPackage makes the intent explicit, so only the service in that package can answer it.
		intent.setPackage(MobileSecurePayHelper.ALIPAY_PACKAGE);
		final boolean bound = context.bindService(intent, mAlixPayConnection, Context.BIND_AUTO_CREATE);

		// 服务的调用会阻塞, 在子线程中进行
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This default result is sent when binding failed, the wait was interrupted, or
				// the remote call threw.
				String strRet = "resultStatus={4000};memo={" + AlixPay.getErrorString(4000) + "};result={}";
				try {
					synchronized (lock) {
						// The thread waits only if the bind succeeded and the interface has not
						// arrived yet. Because the test runs inside the lock, a notify sent before
						// the wait cannot be missed.
						if (bound && mAlixPay == null) {
							lock.wait();
						}
					}
					if (mAlixPay != null) {
						strRet = mAlixPay.Pay(strOrderInfo);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// The flag is cleared before the result is posted, so the callback can start
				// another payment.
				mbPaying = false;
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (bound) {
							context.unbindService(mAlixPayConnection);
						}
						mAlixPay = null;
					}
				});
				// The Handler delivers the Message on its own thread, with myWhat as what and the
				// result string as obj.
				callback.sendMessage(callback.obtainMessage(myWhat, strRet));
			}
		}).start();
		return true;
	}
}
