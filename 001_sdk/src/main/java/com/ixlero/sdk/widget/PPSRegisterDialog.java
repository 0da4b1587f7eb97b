/*
 * A non-cancelable dialog that offers one-tap phone registration, normal login, or viewing the
 * agreement. Register needs a SIM: it asks PPSGameRegisterApi for a number, then waits for
 * SMBroadcast to post success with a mobile token, or failure, to the handler. Success fetches the
 * registration result; every failure path falls back to the register screen in PPSUserActivity.
 * The SMS receiver is registered in onCreate and unregistered when the dialog is dismissed. One
 * lazily built progress dialog covers each wait.
 */
package com.ixlero.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.broadcast.SMBroadcast;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class PPSRegisterDialog extends Dialog implements android.view.View.OnClickListener{

	private Activity context;
	private Button registerBtn;
	private Button normalLoginBtn;
	private TextView agreeBtn;
	/**
	 * Created on first use and reused for every later showDialog call.
	 */
	private PPSProgressDialog dialog;
	/**
	 * The receiver is registered in onCreate and unregistered in the dismiss listener.
	 */
	private SMBroadcast mSMSReceiver;
	
	public PPSRegisterDialog(Activity context) {
		super(context);
		this.context = context;
	}

	public PPSRegisterDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context,
						"pps_register_dialog"));
		initDialogSize();
		registerBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_register_btn"));
		registerBtn.setOnClickListener(this);
		normalLoginBtn = (Button) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_normal_login"));
		normalLoginBtn.setOnClickListener(this);
		agreeBtn = (TextView) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_register_agress"));
		agreeBtn.setOnClickListener(this);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// Dismissing the dialog unregisters the receiver, so it does not outlive the dialog.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(mSMSReceiver != null){
					context.unregisterReceiver(mSMSReceiver);
				}
			}
		});
		mSMSReceiver = new SMBroadcast(handler);
		IntentFilter mSMSResultFilter = new IntentFilter();
		mSMSResultFilter.addAction(SMBroadcast.SENT_SMS_ACTION);
		mSMSResultFilter.addAction(SMBroadcast.SENT_SMS_DELIVERY);
		// From API 33 the NOT_EXPORTED flag is passed, so the receiver does not take broadcasts
		// from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(mSMSReceiver, mSMSResultFilter, Context.RECEIVER_NOT_EXPORTED);
		else context.registerReceiver(mSMSReceiver, mSMSResultFilter);
	}

	/**
	 * Uses the same sizing as the login dialog: 85%x50% of the screen in portrait and 60%x75% in
	 * landscape.
	 */
	private void initDialogSize() {
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p;
		Window dialogWindow = getWindow();
		// 获取对话框当前的参数值
		p = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(PPSPlatform.TAG, "竖屏");
			p.width = (int) (d.getWidth() * 0.85);
			p.height = (int) (d.getHeight() * 0.5);
		} else {
			Log.d(PPSPlatform.TAG, "横屏");
			p.width = (int) (d.getWidth() * 0.6);
			p.height = (int) (d.getHeight() * 0.75);
		}
		dialogWindow.setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		if (normalLoginBtn.getId() == v.getId()) {
			Intent intent = new Intent(context, PPSUserActivity.class);
			context.startActivity(intent);
			dismiss();
			return;
		}

		if (registerBtn.getId() == v.getId()) {
			registerAction();
			return;
		}

		if(agreeBtn.getId() == v.getId()){
			Intent intent = new Intent(context, PPSUserActivity.class);
			// The agreement screen opens with the ARGEEMENT type, and this dialog stays open
			// behind it.
			intent.putExtra("type", PPSUserActivity.ARGEEMENT);
			context.startActivity(intent);
			return;
		}
	
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The message object must be the mobile token String for the cast to work.
			if(msg.what == SMBroadcast.SENT_SMS_SUCCESS){
				String mobileToken = (String) msg.obj;
				getPhoneUpRegisterResult(mobileToken);
			}else if(msg.what == SMBroadcast.SENT_SMS_FAILE){
				hiddenDialog();
				redirectRegister();
			}
		};
	};
	
	/**
	 * The dialog is built once and its message is updated on every call. Any exception from show()
	 * is caught and printed, so a failed show does not stop the flow.
	 */
	private void showDialog(String msg) {
		if (dialog == null) {
			dialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(msg);
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hiddenDialog(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public void registerAction() {
		if (DeviceInfo.isInstallSim(context)) {
			showDialog(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_dialog_loading"));
			// loadFinish is empty, so the progress dialog stays up until the SMS broadcast reaches
			// the handler.
			PPSGameRegisterApi.getCellphoneUpRegisterNumber(context,
			new PPSGameApiListener<Object>() {
				@Override
				public void loadFinish(Object object) {
				}
				@Override
				public void loadFailed(String msg) {
					hiddenDialog();
					GeneraryUsing.showToast(context, msg);
					redirectRegister();
				}
			});
		} else {
			// With no SIM, the user goes straight to the register screen.
			redirectRegister();
		}
	}
	
	private void redirectRegister(){
		Intent intent = new Intent(context, PPSUserActivity.class);
		// The "register" extra tells PPSUserActivity to open its registration view. Dismissing
		// afterwards also unregisters the SMS receiver.
		intent.putExtra("register", true);
		context.startActivity(intent);
		dismiss();
	}

	public void getPhoneUpRegisterResult(String mobileToken) {
		showDialog(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_login_loading"));
		
		// The type is always PHONEREGISTE here. On success the progress dialog and this dialog
		// both close; on failure a toast shows and the user falls back to the register screen.
		PPSGameRegisterApi.getPhoneUpRegisterResult(context,PPSGameApiConfig.PHONEREGISTE,mobileToken,new PPSGameApiListener<Object>() {
			
			@Override
			public void loadFinish(Object object) {
				hiddenDialog();	
				dismiss();
			}
			
			@Override
			public void loadFailed(String msg) {
				hiddenDialog();
				GeneraryUsing.showToast(context, msg);
				redirectRegister();
			}
		});
		
	}

	
}
