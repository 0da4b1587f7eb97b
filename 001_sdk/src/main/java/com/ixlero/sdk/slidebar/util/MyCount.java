/*
 * Runs a 60-second countdown with one-second ticks that hides a button and shows a seconds label
 * in its place. getInstance lazily creates the shared timer and init attaches the two views. Each
 * tick stores the seconds left in the static currentNum and posts the label update to the view's
 * thread; onFinish resets currentNum and shows the button again.
 */
package com.ixlero.sdk.slidebar.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyCount extends CountDownTimer {

	static MyCount mMyCount;

	public static MyCount getInstance() {
		if (mMyCount == null) {
			mMyCount = new MyCount(60 * 1000, 1000);
		}
		return mMyCount;
	}

	/**
	 * Starts the shared instance from getInstance, which need not be the object this is called on.
	 */
	public void mstart() {
		getInstance().start();
	}

	private TextView countdownText;
	private Button getCodeBtn;

	public void init(TextView countdownText, Button getCodeBtn) {
		this.countdownText = countdownText;
		this.getCodeBtn = getCodeBtn;
	}
	public static String currentPhoneNum = "";
	public static long currentNum = 0;

	public MyCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		currentNum = 0;
		if (countdownText != null && getCodeBtn != null) {
			countdownText.setVisibility(View.GONE);
			getCodeBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division floors the value: 59500 ms left shows as 59.
		currentNum = millisUntilFinished / 1000;
		if (countdownText != null && getCodeBtn != null) {
			countdownText.post(new Runnable() {
				@Override
				public void run() {
					countdownText.setVisibility(View.VISIBLE);
					getCodeBtn.setVisibility(View.GONE);
					countdownText.setText(currentNum + PPSResourcesUtil.getStringByName(countdownText.getContext(), "slidebar_seconds"));
				}
			});

		}
	}

}
