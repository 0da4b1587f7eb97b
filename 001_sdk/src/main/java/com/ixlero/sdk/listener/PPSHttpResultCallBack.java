/*
 * Turns login and registration server responses into a logged-in user. Each deal method checks the
 * JSON code and, on success, copies the user fields into a PPSUser. It passes that user to
 * getUserVerification, which asynchronously fetches a time and sign for the uid and only then
 * reports success to the platform listener. On failure the progress dialog is dismissed and a
 * message is shown. The constructor's loginType decides, after verification, which credentials are
 * stored, which status event is sent and whether a guest is sent to the bind screen.
 */
package com.ixlero.sdk.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.PPSBindDialog;
import com.ixlero.sdk.PPSThirdLoginActivity;
import com.ixlero.sdk.RegisterActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.platform.PPSAdManager;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.BaiduAdvertisingService;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSRegisterDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles login and register responses, verifies the user with the check
 * server and reports the result to the platform listener.
 */
public class PPSHttpResultCallBack {

	/**
	 * Credentials from the first constructor; the other constructors leave both null. They are
	 * saved locally after a verified account or fast login, and userName also feeds the welcome
	 * prompt.
	 */
	private String userName;
	private String userPwd;

	/**
	 * Phone token saved under the user's phone number after a verified phone-type login; only the
	 * third constructor sets it.
	 */
	private String mobileToken;

	/**
	 * Progress dialog closed on every outcome; it may be null, and each use checks for that before
	 * dismissing.
	 */
	private Dialog dialog;
	/**
	 * Used for toasts, preferences and starting activities; if it is a LoginActivity,
	 * RegisterActivity or PPSThirdLoginActivity, it is finished after a verified login.
	 */
	private Context context;
	/**
	 * Login type codes for loginType; they are not contiguous, and any code not matched in
	 * getUserVerification is saved as a third-party login using String.valueOf of the code.
	 */
	public static final int PPSLOGIN = 0;
	public static final int BAIDULOGIN = 1;
	public static final int SINALOGIN = 2;
	public static final int RENRENLOGIN = 3;
	public static final int TENGXUNLOGIN = 4;
	public static final int KAIXINLOGIN = 6;
	public static final int ZHIFUBAOLOGIN = 5;
	public static final int FACEBOOKLOGIN = 11;
	public static final int GUESTLOGIN = 20;
	public static final int FASTREGISTER = 21;
	public static final int FASTLOGIN = 22;
	public static final int PHONEREGISTE = 23;
	public static final int PHONELOGIN = 24;
	public static final int FASTPHONELOGIN = 25;

	/**
	 * Chosen at construction (default PPSLOGIN) and read only after verification to select the
	 * save and event branch.
	 */
	private int loginType = 0;

	/**
	 * Phone registration dialog closed after a verified phone-type login; set through
	 * setRegisterDialog and may stay null.
	 */
	private PPSRegisterDialog registerDialog;

	public PPSHttpResultCallBack(Context context, String userName,
			String password, Dialog dialog, int loginType) {
		this.context = context;
		this.userName = userName;
		this.userPwd = password;
		this.dialog = dialog;
		this.loginType = loginType;
	}

	public PPSHttpResultCallBack(Context context, Dialog dialog, int loginType) {
		this(context, null, null, dialog, loginType);
	}

	/**
	 * Delegates with null credentials and then stores the token, so userName stays null unless
	 * dealPhoneRegisterResult later fills it.
	 */
	public PPSHttpResultCallBack(Context context, String mobileToken, Dialog dialog,
			int loginType) {
		this(context, null, null, dialog, loginType);
		this.mobileToken = mobileToken;
	}

	public void setRegisterDialog(PPSRegisterDialog dialog) {
		this.registerDialog = dialog;
	}

	/**
	 * Only code A00000 counts as success; isAuto matters only on failure, where it makes the
	 * handler report ERRORLOGIN. A missing userinfo key throws JSONException, which dismisses the
	 * dialog but reports nothing to the listener.
	 */
	public void dealLoginResult(JSONObject content, boolean isAuto) {
		try {
			String result = content.getString("code");
			if ("A00000".equals(result)) {
				// The cookie is optional; when it is absent, the shared static field keeps its
				// previous value.
				if (content.getJSONObject("data").has("authcookie")) {
					PPSGameApiConfig.iQiyiAuthCookie = content.getJSONObject("data")
							.getString("authcookie");
				}
				JSONObject jb = content.getJSONObject("data").getJSONObject(
						"userinfo");
				PPSUser user = new PPSUser();
				user.uid = jb.getString("uid");
				user.face = jb.getString("icon");
				user.name = jb.getString("user_name");
				user.email = jb.getString("email");
				user.nickName = jb.getString("nickname");
				user.phone = jb.getString("phone");

				// Success is not reported here; the listener hears the result only after the
				// asynchronous check completes.
				getUserVerification(user);

			} else {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (content.has("msg")) {
					Toast.makeText(context, content.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
				if (isAuto) {// automatic login failed: report the failure
					PPSPlatform.getInstance().getListener()
							.loginResult(PPSResultCode.ERRORLOGIN, null);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}

		}

	}

	/**
	 * Same flow as dealLoginResult, but the phone registration reply keeps the user fields
	 * directly under data and names the user uname. The nickname is not read here.
	 */
	public void dealPhoneRegisterResult(JSONObject content, boolean isAuto) {
		try {
			String result = content.getString("code");
			if ("A00000".equals(result)) {
				if (content.getJSONObject("data").has("authcookie")) {
					PPSGameApiConfig.iQiyiAuthCookie = content.getJSONObject("data")
							.getString("authcookie");
				}

				JSONObject jb = content.getJSONObject("data");
				PPSUser user = new PPSUser();
				user.uid = jb.getString("uid");
				user.face = jb.getString("icon");
				user.name = jb.getString("uname");
				user.email = jb.getString("email");
				user.phone = jb.getString("phone");
				// The phone number becomes userName so that the welcome prompt after verification
				// has a name to show.
				this.userName = user.phone;

				getUserVerification(user);

			} else {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (content.has("msg")) {
					Toast.makeText(context, content.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
				if (isAuto) {// automatic login failed: report the failure
					PPSPlatform.getInstance().getListener()
							.loginResult(PPSResultCode.ERRORLOGIN, null);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}

		}

	}

	/**
	 * On success, starts a login through LoginService with the stored credentials, passing this
	 * callback, then stores the registered user and sends the register event. Unlike the other
	 * handlers, authcookie and msg are read without a has check, so a missing key lands in the
	 * catch block.
	 */
	public void dealRegisterResult(JSONObject content) {
		try {
			String result = content.getString("code");
			if ("A00000".equals(result)) {

				// Log in with the newly registered account
				LoginService loginService = new LoginService(this);
				loginService.login(context, this.userName, this.userPwd, false);
				// Start saving the user authentication information
				PPSGameApiConfig.iQiyiAuthCookie = content.getJSONObject("data")
						.getString("authcookie");
				JSONObject jb = content.getJSONObject("data").getJSONObject(
						"userinfo");
				PPSUser user = new PPSUser();
				user.uid = jb.getString("uid");
				user.face = jb.getString("icon");
				user.name = jb.getString("user_name");
				user.nickName = jb.getString("nickname");
				LoginService.setLoginUserInfo(user);

				PPSMobileStatus mps = new PPSMobileStatus(context);
				mps.registerEvent();

				// advertising data
				PPSAdManager.postBaiduAdvertising(context, BaiduAdvertisingService.REGISTER);
			} else {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(context, content.getString("msg"),
						Toast.LENGTH_SHORT).show();

			}

		} catch (JSONException e) {
			e.printStackTrace();

			// Here the dialog is dismissed whenever it is non-null, even if it is not showing.
			if (null != dialog) {
				dialog.dismiss();
			}

		}

	}

	/**
	 * @comment request error
	 */
	public void dealRequestError(String msg) {
		// Only closes the dialog and shows msg; the platform listener is not notified from here.
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Picks the check URL from the country and the debug flag, then sends the uid. The login
	 * completes only if the reply has a nonzero time and a non-blank sign. The handler mutates the
	 * captured user, so the object passed to the listener carries timestamp and sign.
	 */
	public void getUserVerification(final PPSUser user) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", user.uid);

		String checkUrl = "";
		// China uses the mainland check URL, other regions the Taiwan one
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {

			checkUrl = PPSConfigManager.isDebug ? PPSGameApi.UserCheckUrlDEBUG
					: PPSGameApi.UserCheckUrl;

		} else {

			checkUrl = PPSConfigManager.isDebug ? PPSGameApi.TAIWAN_UserCheckUrlDEBUG
					: PPSGameApi.TAIWAN_UserCheckUrl;

		}

		if (PPSConfigManager.isDebug)
			Log.i("Login", " checkUrl：" + checkUrl);

		client.get(checkUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (PPSConfigManager.isDebug)
					Log.i("Login", " 验证信息：" + content);
				// The dialog closes before parsing, so a malformed reply also closes it. A missing
				// time or sign key throws JSONException, which is only printed and leaves the
				// listener uncalled.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					JSONObject jb = new JSONObject(content);

					user.timestamp = jb.getInt("time");
					user.sign = jb.getString("sign");
					// 验证失败
					if (user.timestamp == 0 || user.sign == null
							|| user.sign.trim().length() == 0) {
						// For example, a reply with time 0, or a sign of only spaces, ends here
						// with ERRORLOGIN, and nothing is saved.
						PPSPlatform.getInstance()
								.getListener()
								.loginResult(PPSResultCode.ERRORLOGIN, null);
						return;
					}

					// 验证成功
					GeneraryUsing.setGuestFlag(context, false);
					// Guest state is cleared for every verified login; only the guest branch sets
					// it back to true.
					PPSGameLoginApi.GUESTISLOGIN = false;
					PPSMobileStatus mobileStatus = new PPSMobileStatus(
							context.getApplicationContext());

					// Read before the branches because the guest path depends on it, and it is
					// reset to false after them.
					boolean isFirstBoot = GeneraryUsing.isFirstBoot(context);

					// Fast register and account or fast login save the typed credentials. The
					// event differs: FASTREGISTER and PPSLOGIN send loginEvent, and FASTLOGIN
					// sends fastLoginEvent.
					if (loginType == FASTREGISTER) {
						GeneraryUsing.saveLoginUser(context, userName, userPwd);
						LoginService.setLoginUserInfo(user);
						// Notify the listener of the successful login
						PPSPlatform.getInstance().getListener()
								.loginResult(PPSResultCode.SUCCESSLOGIN, user);
						// Welcome prompt
						GeneraryUsing.showWelcomeGame(context, userName);
						mobileStatus.loginEvent();
					} else if (loginType == PPSLOGIN || loginType == FASTLOGIN) {
						// Save to local user information
						GeneraryUsing.saveLoginUser(context, userName, userPwd);
						LoginService.setLoginUserInfo(user);
						PPSPlatform.getInstance().getListener()
								.loginResult(PPSResultCode.SUCCESSLOGIN, user);
						// Welcome prompt
						GeneraryUsing.showWelcomeGame(context, userName);
						if (loginType != FASTLOGIN) {
							mobileStatus.loginEvent();
						} else {
							mobileStatus.fastLoginEvent();
						}
					} else {
						// The guest's name is replaced by a localized resource string. On a boot
						// that is not the first, the bind screen opens with showWelcome set and
						// the listener is not called here; on the first boot, success is reported
						// directly.
						if (loginType == GUESTLOGIN) {
							GeneraryUsing.setGuestFlag(context, true);
							PPSGameLoginApi.GUESTISLOGIN = true;
							user.name = PPSResourcesUtil.getStringFormResouse(
									context, "ppsgame_guest");
							LoginService.setLoginUserInfo(user);
							mobileStatus.guestLoginEvent();
							if (!isFirstBoot) {
								Intent intent = new Intent(context,
										PPSBindDialog.class);
								intent.putExtra("showWelcome", true);
								context.startActivity(intent);
							} else {
								// Notify the listener of the successful login
								PPSPlatform
										.getInstance()
										.getListener()
										.loginResult(
												PPSResultCode.SUCCESSLOGIN, user);
								// Welcome prompt
								GeneraryUsing.showWelcomeGame(
										context,
										PPSResourcesUtil.getStringFormResouse(
												context, "ppsgame_guest"));
							}

						} else if (loginType == PHONEREGISTE
								|| loginType == PHONELOGIN
								|| loginType == FASTPHONELOGIN) {
							// Saves the token under the phone number. The three phone types then
							// differ only in the status event sent.
							GeneraryUsing.saveMobileToken(context, user.phone,
									mobileToken);
							LoginService.setLoginUserInfo(user);
							PPSPlatform.getInstance().getListener()
									.loginResult(PPSResultCode.SUCCESSLOGIN,
											user);

							if (registerDialog != null
									&& registerDialog.isShowing()) {
								registerDialog.dismiss();
							}

							// Welcome prompt
							GeneraryUsing.showWelcomeGame(context, userName);
							if (loginType == PHONEREGISTE) {
								mobileStatus.registerEvent();
							} else if (loginType == FASTPHONELOGIN) {
								mobileStatus.fastLoginEvent();
							} else {
								mobileStatus.loginEvent();
							}

						} else {
							// Save third-party login
							GeneraryUsing.saveThirdLoginUser(context, String
									.valueOf(loginType),
									PPSGameApiConfig.iQiyiAuthCookie, user.nickName);
							// Any other type is treated as a third-party login: the type code, the
							// shared cookie and the nickname are saved, and the nickname is shown
							// in the welcome prompt.
							LoginService.setLoginUserInfo(user);
							// Notify the listener of the successful login
							PPSPlatform.getInstance().getListener()
									.loginResult(PPSResultCode.SUCCESSLOGIN,
											user);
							// Welcome prompt
							GeneraryUsing.showWelcomeGame(context,
									user.nickName);
							mobileStatus.loginEvent();
						}
					}

					// Cleared only after the branches, so the guest check above saw the original
					// value.
					if (isFirstBoot) {
						GeneraryUsing.setFisrtBoot(context, false);
					}
					// advertising data
					PPSAdManager.postBaiduAdvertising(context.getApplicationContext(),
							BaiduAdvertisingService.LOGIN);

					// close the login page
					if (context instanceof LoginActivity
							|| context instanceof RegisterActivity
							|| context instanceof PPSThirdLoginActivity) {
						// Only the listed login and register activities are finished; any other
						// context stays open.
						Activity activity = (Activity) context;
						activity.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (PPSConfigManager.isDebug)
					Log.i("Login", "验证信息获取失败");
				// A network failure reports ERRORLOGIN for every login type and shows no toast.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN, null);
			}

		});
	}
}
