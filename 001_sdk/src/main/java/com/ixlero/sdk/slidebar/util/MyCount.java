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

	public void mstart() {
		getInstance().start();
	}

	private TextView t;
	private Button getCodeBtn;

	public void init(TextView t, Button getCodeBtn) {
		this.t = t;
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
		if (t != null && getCodeBtn != null) {
			t.setVisibility(View.GONE);
			getCodeBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		currentNum = millisUntilFinished / 1000;
		if (t != null && getCodeBtn != null) {
			t.post(new Runnable() {
				@Override
				public void run() {
					t.setVisibility(View.VISIBLE);
					getCodeBtn.setVisibility(View.GONE);
					t.setText(currentNum + PPSResourcesUtil.getStringByName(t.getContext(), "slidebar_seconds"));
				}
			});

		}
	}

}
