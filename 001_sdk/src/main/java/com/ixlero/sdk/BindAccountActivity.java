/*
 * Binds the current guest account to an email and password. The intent flags "callback" and
 * "showWelcome" and the logged-in user are read at creation. A bind click validates input locally,
 * shows a non-cancelable progress dialog and sends the request with the stored auth cookie. On
 * success code A00000 it updates the user, reports to the platform listener, clears the guest
 * state, saves the credentials, records a bind event and finishes. The back button and back key
 * both report a successful login when a callback is expected and a user exists, and otherwise
 * report leaving the platform.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;
import com.ixlero.sdk.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends PPSBaseActivity implements
		View.OnClickListener {

	private Button backBtn;
	private Button bindAccount;
	private EditText userNameText;
	private EditText passwordText;
	private PPSUser user = null;
	/**
	 * When true, leaving this screen reports a login result to the game listener instead of
	 * leavePlatform.
	 */
	private boolean isCallBack = false;
	private PPSProgressDialog dialog;
	private boolean showWelCome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(PPSResourcesUtil
				.getLayoutId(this, "pps_activity_bind"));

		Intent intent = getIntent();
		isCallBack = intent.getBooleanExtra("callback", false);
		showWelCome = intent.getBooleanExtra("showWelcome", false);
		user = LoginService.getUser();

		backBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this,
				"bind_back"));
		backBtn.setOnClickListener(this);

		bindAccount = (Button) findViewById(PPSResourcesUtil.getViewID(this,
				"pps_bind_btn"));
		bindAccount.setOnClickListener(this);

		userNameText = (EditText) findViewById(PPSResourcesUtil.getViewID(this,
				"bind_username"));
		passwordText = (EditText) findViewById(PPSResourcesUtil.getViewID(this,
				"bind_password"));

		dialog = PPSProgressDialog.createDialog(this, "pps_payment_progress_dialog");
		dialog.setMessage(getResources().getString(
				PPSResourcesUtil.getStringId(this, "ppsgame_bind_account")));
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be cancelled, so the user waits for the request; both response
		// handlers dismiss it.
		dialog.setCancelable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes a press that lands more than the touch slop beyond the window's edges, so it
		// goes no further.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(BindAccountActivity.this, event))
			return true;
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// With a slop of 16 and a decor width of 480, x = 497 counts as outside and x = 496 does
		// not, because the test is x > 480 + 16.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button. It calls getListener() without a null check, so a platform
		// listener must be registered before this screen opens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isCallBack && null != user) {
				PPSPlatform.getInstance().getListener()
						.loginResult(PPSResultCode.SUCCESSLOGIN, user);
			} else {
				PPSPlatform.getInstance().getListener()
						.leavePlatform();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (backBtn.getId() == v.getId()) {
			if (isCallBack && null != user) {
				PPSPlatform.getInstance().getListener()
						.loginResult(PPSResultCode.SUCCESSLOGIN, user);
			} else {
				PPSPlatform.getInstance().getListener()
						.leavePlatform();
			}
			finish();
		}

		if (bindAccount.getId() == v.getId()) {
			
			final String username = userNameText.getEditableText().toString();
			final String password = passwordText.getEditableText().toString();
			// Validation shows its own toast on failure, so nothing more happens here when it
			// returns false.
			boolean isRight = verificationUserInfo(username, password);
			if (isRight) {
				dialog.show();
				PPSGuestSignInService guestService = new PPSGuestSignInService();
				guestService.setEmailAndPassword(PPSGameApiConfig.iQiyiAuthCookie, username, password, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(content);
							// Any code other than A00000 shows the server's "msg" as a toast and
							// keeps the screen open. A reply that is not valid JSON is only
							// printed, with the dialog already dismissed.
							if ("A00000".equals(jsonObject.getString("code"))) {
								// With no user, the listener gets no result, but the guest state
								// is still cleared and the screen still finishes.
								if(null != user){
									// The email serves as both name and email, so the account
									// center shows it as the name.
									user.name = username;
									user.email = username;
									if (isCallBack) {
										PPSPlatform.getInstance()
										.getListener()
										.loginResult(PPSResultCode.SUCCESSLOGIN,user);
										if(showWelCome){
											GeneraryUsing.showWelcomeGame(BindAccountActivity.this, username);
										}
									}else{
										PPSPlatform.getInstance()
										.getListener()
										.leavePlatform();
									}
								}
								// Clears the guest state both in storage and in memory; the
								// account center reads GUESTISLOGIN to decide whether to treat the
								// user as a guest.
								GeneraryUsing.setGuestFlag(BindAccountActivity.this, false);
								PPSGameLoginApi.GUESTISLOGIN = false;
								GeneraryUsing.saveLoginUser(BindAccountActivity.this, username, password);
								PPSMobileStatus mobileStatus = new PPSMobileStatus(BindAccountActivity.this.getApplicationContext());
								mobileStatus.guestBindEvent();
								BindAccountActivity.this.finish();
							}else {
								GeneraryUsing.showToast(BindAccountActivity.this, jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
						// On a network failure the screen stays open so the user can retry.
						GeneraryUsing.showToast(BindAccountActivity.this, getResources().getString(PPSResourcesUtil.getStringId(BindAccountActivity.this, "ppsgame_bind_account_failed")));
					}
				});
			}
			
		}
	}

	/**
	 * Checks the email first, so a bad email reports only the email error even when the password
	 * is also invalid.
	 */
	private boolean verificationUserInfo(String username, String password) {
		boolean isRight = false;
		if (PPSStringUtil.isEmail(username)) {
			if (PPSStringUtil.isValidPassword(password)) {
				isRight = true;
			} else {
				GeneraryUsing
						.showToast(
								this,
								getResources().getString(
										PPSResourcesUtil.getStringId(
												BindAccountActivity.this,
												"ppsgame_bind_password_wrong")));
			}
		} else {
			GeneraryUsing.showToast(
					this,
					getResources().getString(
							PPSResourcesUtil.getStringId(
									BindAccountActivity.this,
									"ppsgame_bind_email_wrong")));
		}
		return isRight;
	}
}
