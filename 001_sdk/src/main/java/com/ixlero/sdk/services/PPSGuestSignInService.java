/*
 * Signs a device in as a guest. SignIn builds a device identifier, hashes it and posts it with an
 * MD5 signature to the guest-login endpoint, showing a blocking progress dialog while the request
 * runs. The inner GuestSignInCallBack parses the reply and passes it to PPSHttpResultCallBack in
 * guest-login mode. If that fails, it reports ERRORLOGIN to the platform listener.
 * setEmailAndPassword separately posts an auth cookie with email and password to the guest-to-user
 * endpoint.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;
import com.ixlero.sdk.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGuestSignInService {

	public static boolean GUESTISLOGIN = false;

	private Context context;
	private PPSProgressDialog dialog;
	private final static String SecretKey = "YOUR_GUEST_SIGN_SECRET";

	/**
	 * The dialog cannot be closed by touching outside it or by the back key, so it stays up until
	 * a result handler dismisses it.
	 */
	public PPSGuestSignInService(Context context) {
		this.context = context;
		this.dialog = PPSProgressDialog.createDialog(context,
				"pps_payment_progress_dialog");
		this.dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context,
				"ppsgame_guest_login"));
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.setCancelable(false);
	}

	/**
	 * Leaves context and dialog null. postSignIn, setEmailAndPassword and generateSign do not use
	 * them, but SignIn and GuestSignInCallBack do.
	 */
	public PPSGuestSignInService() {

	}

	/**
	 * mac地址
	 * 
	 * @return String
	 */
	private String getMacId() {
		// mac地址，就像互联网上计算机的身份证号码，具有同一性。业界一般把它当做设备的唯一标识
		return GeneraryUsing.getMacId(this.context);
	}

	public void SignIn() {
		String content = getMacId();
		// With no MAC address, a fallback identifier is built from the local UUID, the game id and
		// the current time in milliseconds. It is MD5-hashed and saved through
		// GeneraryUsing.setMacId.
		if (content.length() == 0) {
			content = PPSUUID.getLocalUUID(context) + PPSUserManager.GAME_ID
					+ System.currentTimeMillis();
			content = SimpleCrypto.toMd5(content);
			GeneraryUsing.setMacId(context, content);
		}
		if (null != content) {
			dialog.show();
			// 对设备标识进行md5加密
			content = SimpleCrypto.toMd5(content);
			postSignIn(content, new GuestSignInCallBack());
		} else {
			Toast.makeText(context,
					PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_getdeviceinfo_wrong"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void postSignIn(String content, AsyncHttpResponseHandler callBack) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("macid", content);
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		// The sign is computed from the already hashed identifier, the same value sent as macid.
		params.put("sign", generateSign(content));
		client.post(PPSGameApi.iQiyiGuestLogin, params, callBack);
	}

	public void setEmailAndPassword(String authcookie, String username,
			String password, AsyncHttpResponseHandler callBack) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authcookie", authcookie);
		params.put("email", username);
		params.put("passwd", password);
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		client.post(PPSGameApi.iQiyiGuestToUser, params, callBack);
	}

	/**
	 * Example: for macid m the signed text is agenttype=<agent type>|macid=m|<SecretKey>, and its
	 * MD5 hex string is returned as the sign parameter.
	 */
	public static String generateSign(String macid) {
		String content = "agenttype=" + PPSGameApi.iQiyiAgentType + "|macid="
				+ macid + "|" + SecretKey;
		return SimpleCrypto.toMd5(content);
	}

	class GuestSignInCallBack extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			if (PPSConfigManager.isDebug) {
				Log.i("Guest LOGIN", content);
			}
			PPSHttpResultCallBack callBack = new PPSHttpResultCallBack(context,
					dialog, PPSHttpResultCallBack.GUESTLOGIN);
			JSONObject json;
			try {
				json = new JSONObject(content);
				// The parsed JSON goes to the shared result handler, which also receives the
				// dialog. A body that is not valid JSON shows the guest-login-failed text and
				// reports ERRORLOGIN instead.
				callBack.dealLoginResult(json, true);
			} catch (JSONException e) {
				e.printStackTrace();
				callBack.dealRequestError(PPSResourcesUtil.getStringFormResouse(
						context, "ppsgame_guest_login_failed"));
				PPSPlatform.getInstance().getListener()
						.loginResult(PPSResultCode.ERRORLOGIN, null);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// A transport failure builds no result handler, so the dialog is dismissed here before
			// ERRORLOGIN is reported.
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			PPSPlatform.getInstance().getListener().loginResult(PPSResultCode.ERRORLOGIN, null);
		}

	}
}
