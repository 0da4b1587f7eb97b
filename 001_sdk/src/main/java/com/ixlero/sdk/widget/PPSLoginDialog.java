/*
 * A non-cancelable dialog shows the remembered account and counts down before logging in
 * automatically, unless the user taps the switch-account button first. Before showing it, the
 * caller sets the login kind and credentials through one of the three setters. When the dialog is
 * shown, that kind picks one of three message codes, and the handler re-posts that code once a
 * second while delayCount runs down. At zero, code 1 logs in with the password saved for the user
 * name, code 2 fetches third-party account info by cookie, and code 3 fetches the phone
 * registration result by mobile token. Tapping switch clears isDelayLogin and the queued messages,
 * so no login starts afterwards.
 */
package com.ixlero.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class PPSLoginDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView accountType;
	private TextView currentAccount;
	/**
	 * Status line: each countdown tick sets it to the checking text, and it changes to the
	 * logging-in text when a request starts.
	 */
	private TextView waitTime;
	private Button changeAccountLogin;
	private Activity context;
	/**
	 * Seconds left before the automatic login. It is reset from PPSUserManager.getDelayTime()
	 * every time the dialog is shown.
	 */
	private int delayCount = 0;
	/**
	 * A PPSGameApiConfig login kind. It selects the message code in onShow and is passed on to the
	 * login APIs.
	 */
	private int type;
	private String userName;
	/**
	 * Only setMobileUserInfo sets this, and only the code-3 step reads it.
	 */
	private String mobileToken;
	/**
	 * Only setThirdUserInfo sets this, and only the code-2 step reads it.
	 */
	private String loginCookie;
	/**
	 * Set to true on show and to false by the switch button. Each of the three login steps does
	 * nothing while it is false.
	 */
	private boolean isDelayLogin;

	public PPSLoginDialog(Activity context) {
		super(context);
		this.context = context;
	}

	public PPSLoginDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus gain, so the loading animation restarts whenever the dialog
		// comes back to the front.
		if (hasFocus) {
			ImageView imageView = (ImageView) findViewById(PPSResourcesUtil
					.getViewID(context, "ppsgame_loading_image"));
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView
					.getBackground();
			animationDrawable.start();
		}
	}

	/**
	 * Sizes the window from the screen. Portrait uses 85% of the width and 50% of the height;
	 * landscape uses 60% and 75%. For example, a 1080x1920 portrait screen gives 918x960.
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

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context,
				"pps_login_dialog"));
		initDialogSize();
		currentAccount = (TextView) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_current_account"));
		accountType = (TextView) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_account_type"));
		waitTime = (TextView) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_wait_time"));
		changeAccountLogin = (Button) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_change_user"));
		changeAccountLogin.setOnClickListener(this);

		// The back key and outside touches cannot close the dialog, so it closes only when the
		// countdown finishes or the switch button is tapped.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The countdown restarts on every show, so showing the dialog again waits the full
				// delay again.
				delayCount = PPSUserManager.getDelayTime();
				isDelayLogin = true;
				Message msg = new Message();
				// If type matches no case, msg.what stays 0. The handler then ignores it, no login
				// starts, and the dialog stays open until the user taps switch.
				switch (type) {
				case PPSGameApiConfig.PPSLOGIN:
				case PPSGameApiConfig.FASTLOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_iqiyi"));
					// Code 1 is account-and-password login. Code 2, used by every social-account
					// case, is cookie login. Code 3 is phone login.
					msg.what = 1;
					msg.obj = userName;
					break;
				case PPSGameApiConfig.BAIDULOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_baidu"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.SINALOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_sina"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.RENRENLOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_rr"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.TENGXUNLOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_tencent"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.ZHIFUBAOLOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_zhifubao"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.KAIXINLOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_kaixin"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.FACEBOOKLOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_fb"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.PHONELOGIN:
				case PPSGameApiConfig.FASTPHONELOGIN:
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_account_iqiyi"));
					msg.what = 3;
					msg.obj = userName;
					break;
				}
				// The first tick is handled right away, and the handler schedules every later tick
				// itself.
				handler.sendMessage(msg);
			}
		});

		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Because setCancelable(false) is set, only a programmatic cancel() reaches this
				// listener.
				dismiss();
			}
		});
	}

	/**
	 * Used for social-account logins (message code 2). Like the other setters, it must be called
	 * before show(), because onShow reads type and userName.
	 */
	public void setThirdUserInfo(int type, String nickName, String loginCookie) {
		this.type = type;
		this.userName = nickName;
		this.loginCookie = loginCookie;
	}
	public void setMobileUserInfo(int type,String phone,String mobileToken){
		this.type = type;
		this.userName = phone;
		this.mobileToken = mobileToken;
	}
	/**
	 * Used for account and fast logins. It leaves mobileToken and loginCookie as they were.
	 */
	public void setUerInfo(int type, String userName) {
		this.type = type;
		this.userName = userName;
	}

	public void onClick(View v) {
		// Clearing the flag and removing the queued ticks for all three codes keeps a pending
		// countdown from logging in after the user has switched to the account screen.
		isDelayLogin = false;
		dismiss();
		Intent intent = new Intent(context, PPSUserActivity.class);
		context.startActivity(intent);
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (delayCount > 0) {
					waitTime.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_checkuserid"));
					delayCount--;
					Message msg1 = new Message();
					msg1.what = 1;
					// The message object is passed along unchanged. The login steps read the
					// fields, not msg.obj.
					msg1.obj = msg.obj;
					handler.sendMessageDelayed(msg1, 1000);
				} else {
					dealAutoLogin(msg);
					// Dropping any other queued code-1 messages makes the login step run once per
					// countdown.
					handler.removeMessages(1);
				}
			} else if (msg.what == 2) {
				if (delayCount > 0) {
					waitTime.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_checkuserid"));
					delayCount--;
					Message msg1 = new Message();
					msg1.what = 2;
					msg1.obj = msg.obj;
					handler.sendMessageDelayed(msg1, 1000);
				} else {
					getUserInfo(msg);
					handler.removeMessages(2);
				}
			} else if (msg.what == 3) {
				 if (delayCount > 0) {
					 waitTime.setText(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_login_checkuserid"));
					delayCount--;
					Message msg1 = new Message();
					msg1.what = 3;
					msg1.obj = msg.obj;
					handler.sendMessageDelayed(msg1, 1000);
				} else {
					getPhoneUpRegisterResult();
					handler.removeMessages(3);
				}
			}
		};
	};

	// 取用户名密码登录
	private void dealAutoLogin(Message msg) {
		// The isDelayLogin check stops a tick that was already being handled from logging in after
		// the user switched accounts.
		if (isDelayLogin) {
			if (PPSConfigManager.isDebug) {
				Log.i("pps-sdk", "autoLogin");
			}
			String password = GeneraryUsing.getPasswordByUsername(context,
					userName);
			// With no network, the dialog skips the request and sends the user to the account
			// screen with a toast instead.
			if (!GeneraryUsing.isNetworkAvailable(context)) {
				dismiss();
				GeneraryUsing.showToast(context, PPSResourcesUtil
						.getStringFormResouse(context, "ppsgame_net_invalid"));
				Intent intent = new Intent(context, PPSUserActivity.class);
				context.startActivity(intent);
			} else {
				waitTime.setText(PPSResourcesUtil.getStringFormResouse(context,
						"ppsgame_login_voluntary"));
				// The switch button is hidden while the request is running, so the dialog cannot
				// be left mid-login.
				changeAccountLogin.setVisibility(View.GONE);
				PPSGameLoginApi.userLogin(context, userName, password, type,
						new PPSGameApiListener<Object>() {

							@Override
							public void loadFinish(Object object) {
								// On success the dialog only dismisses itself; this class makes no
								// listener call on success.
								dismiss();
							}

							@Override
							public void loadFailed(String msg) {
								dismiss();
								GeneraryUsing.showToast(context, msg);
								// On failure, ERRORLOGIN with a null payload goes to the platform
								// listener after the toast.
								PPSPlatform.getInstance().getListener()
										.loginResult(PPSResultCode.ERRORLOGIN, null);
							}
						});
			}
		}
	}

	private void getUserInfo(Message msg) {
		// The cookie-login step uses the same gating, button hiding and failure reporting as the
		// password step, but has no network check of its own.
		if (isDelayLogin) {
			waitTime.setText(PPSResourcesUtil.getStringFormResouse(context,
					"ppsgame_login_voluntary"));
			changeAccountLogin.setVisibility(View.GONE);
			PPSGameLoginApi.getThirdLoginInfoByCookie(context, type,
					loginCookie, new PPSGameApiListener<Object>() {

						@Override
						public void loadFinish(Object object) {
							dismiss();
						}

						@Override
						public void loadFailed(String msg) {
							dismiss();
							GeneraryUsing.showToast(context, msg);
							PPSPlatform.getInstance().getListener()
									.loginResult(PPSResultCode.ERRORLOGIN, null);
						}
					});
		}
	}
	//手机号自动登录
	public void getPhoneUpRegisterResult() {
		// The phone-login step uses the mobileToken stored by setMobileUserInfo and reports
		// failure the same way as the other two steps.
		if (isDelayLogin) {
			waitTime.setText(PPSResourcesUtil.getStringFormResouse(context,
					"ppsgame_login_voluntary"));
			changeAccountLogin.setVisibility(View.GONE);
			PPSGameRegisterApi.getPhoneUpRegisterResult(context, type,mobileToken,new PPSGameApiListener<Object>() {
				@Override
				public void loadFinish(Object object) {
					dismiss();
				}
				@Override
				public void loadFailed(String msg) {
					dismiss();
					GeneraryUsing.showToast(context, msg);
					PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN, null);
				}
			});
		}
	};
}
