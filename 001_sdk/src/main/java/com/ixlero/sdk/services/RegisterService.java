/*
 * Sends registration requests and passes their outcomes to an optional PPSHttpResultCallBack.
 * Account registration is a single POST. Phone registration takes two steps: a GET validates the
 * SMS code, and only a success code from that step triggers the POST that creates the account. The
 * static helpers need no instance and hand raw JSON to the caller's handler. They request an SMS
 * code, fetch a number for upstream SMS registration, and query that registration's result by
 * mobile token. Where PPSConfigManager.isDebug is set, they use the debug endpoints.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterService {

	/**
	 * May be null. Every handler checks it before use, so without it results are dropped silently.
	 */
	private PPSHttpResultCallBack callBack;
	private Context context;

	public RegisterService(Context context, PPSHttpResultCallBack callBack) {
		this.callBack = callBack;
		this.context = context;
	}

	/**
	 * 账号注册
	 * 
	 * @param username
	 *            账号
	 * @param password
	 *            密码
	 */
	public void register(final String username, final String password) {
		// Each call creates its own client. The request runs asynchronously and its result arrives
		// only in the anonymous handler.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("account", username);
		params.put("passwd", password);
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		client.post(PPSGameApi.iQiyiRegister, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						JSONObject json;
						if (PPSConfigManager.isDebug) {
							Log.i("REGISTER", "注册结果：" + content);
						}
						// A reply that is not valid JSON maps to the ppsgame_register_wrong text
						// rather than to a register result.
						try {
							json = new JSONObject(content);
							if (null != callBack) {
								callBack.dealRegisterResult(json);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (null != callBack) {
								callBack.dealRequestError(PPSResourcesUtil
										.getStringFormResouse(context,
												"ppsgame_register_wrong"));
							}
						}
					}

					@Override
					public void onFailure(Throwable e) {
						if (PPSConfigManager.isDebug) {
							Log.i("REGISTER", "注册失败");
						}
						if (null != callBack) {
							callBack.dealRequestError(PPSResourcesUtil
									.getStringFormResouse(context,
											"ppsgame_register_failed"));
						}
					}
				});
	}

	// 手机号注册
	public void registerWithPhone(final String phonenumber, final String pwd,
			final String code) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authCode", code);
		params.put("requestType", "1");
		params.put("cellphoneNumber", phonenumber);
		params.put("serviceId", "1");
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		// First step of phone registration. The code is only checked here, and no account exists
		// until execRegisterWithPhone succeeds.
		client.get(PPSGameApi.iQiyiValidPhoneCode, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						String resultCode;
						try {
							resultCode = response.getString("code");
							// "A00000" is the only code that proceeds. Any other code passes the
							// server's msg text to dealRequestError. A missing code or msg field
							// throws JSONException and yields ppsgame_register_code_wrong.
							if ("A00000".equals(resultCode)) {
								// The same phone number and code are sent again in the second
								// request, this time with the password.
								execRegisterWithPhone(phonenumber, pwd, code);
							} else {
								if (null != callBack) {
									callBack.dealRequestError(response
											.getString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (null != callBack) {
								callBack.dealRequestError(PPSResourcesUtil
										.getStringFormResouse(context,
												"ppsgame_register_code_wrong"));
							}
						}

					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						if (null != callBack) {
							callBack.dealRequestError(PPSResourcesUtil
									.getStringFormResouse(context,
											"ppsgame_register_code_wrong"));
						}
					}
				});

	}

	/**
	 * Second step of phone registration, reached only from a validated code. Any JSON reply is
	 * passed unchanged to dealRegisterResult, with no code check in this class.
	 */
	private void execRegisterWithPhone(final String phonenumber,
			final String pwd, final String code) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authCode", code);
		params.put("cellphoneNumber", phonenumber);
		params.put("password", pwd);
		params.put("serviceId", "1");
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		client.post(PPSGameApi.iQiyiPhoneRegister, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						if (null != callBack) {
							callBack.dealRegisterResult(response);
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						if (null != callBack) {
							callBack.dealRequestError(PPSResourcesUtil
									.getStringFormResouse(context,
											"ppsgame_register_failed"));
						}
					}
				});
	}

	/**
	 * Asks the server to send an SMS code. It uses the same requestType and serviceId values as
	 * the validation step, so the code it produces can be checked there.
	 */
	public static void getRegisterCode(String phoneNumber,
			JsonHttpResponseHandler JasyncHttpResponseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("requestType", "1");
		params.put("cellphoneNumber", phoneNumber);
		params.put("serviceId", "1");
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		client.get(PPSGameApi.iQiyiPhoneCode, params, JasyncHttpResponseHandler);
	}

	/**
	 * 获取手机号上行验证码
	 * 
	 * @param activity
	 *            Context
	 * @param JasyncHttpResponseHandler
	 *            JsonHttpResponseHandler
	 */
	public static void getCellphoneUpRegisterNumber(final Context activity,
			JsonHttpResponseHandler JasyncHttpResponseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Sends device identifiers (MAC, IMEI, SIM IMSI) with type "new" to obtain a number for
		// upstream SMS registration.
		params.put("mac", DeviceInfo.getMacAddress(activity));
		params.put("imei", DeviceInfo.getPhoneImei(activity));
		params.put("sim", DeviceInfo.getSIMImsi(activity));
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		params.put("type", "new");
		// In debug mode the full URL with its query string is logged before the request goes to
		// the debug endpoint.
		if (PPSConfigManager.isDebug) {
			Log.d(PPSPlatform.TAG, AsyncHttpClient.getUrlWithQueryString(true,
					PPSGameApi.iQiyiPhoneUpRegisterNumber_DEBUG, params));
			client.get(PPSGameApi.iQiyiPhoneUpRegisterNumber_DEBUG, params,
					JasyncHttpResponseHandler);
		} else {
			client.get(PPSGameApi.iQiyiPhoneUpRegisterNumber, params,
					JasyncHttpResponseHandler);
		}
	}

	/**
	 * 根据mobile_token查询上行注册结果
	 * 
	 * @param mobileToken
	 *            String
	 * @param JasyncHttpResponseHandler
	 *            JsonHttpResponseHandler
	 */
	public static void getPhoneUpRegisterResult(final String mobileToken,
			JsonHttpResponseHandler JasyncHttpResponseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("mobile_token", mobileToken);
		params.put("agenttype", PPSGameApi.iQiyiAgentType);
		// The sign comes from this class's generateSign over the mobile token, not from the
		// guest-login signer.
		params.put("sign", generateSign(mobileToken));
		if (PPSConfigManager.isDebug) {
			Log.d(PPSPlatform.TAG, AsyncHttpClient.getUrlWithQueryString(true,
					PPSGameApi.iQiyiGetInfoByMobileToken_DEBUG, params));
			client.get(PPSGameApi.iQiyiGetInfoByMobileToken_DEBUG, params,
					JasyncHttpResponseHandler);
		} else {
			client.get(PPSGameApi.iQiyiGetInfoByMobileToken, params,
					JasyncHttpResponseHandler);
		}
	}

	/**
	 * Built like the guest signature but with a mobile_token field and this class's own key. For
	 * token T the text is agenttype=<agent type>|mobile_token=T|<key>, and its MD5 is returned.
	 */
	public static String generateSign(String mobileToken) {
		String content = "agenttype=" + PPSGameApi.iQiyiAgentType
				+ "|mobile_token=" + mobileToken + "|" + "YOUR_MOBILE_TOKEN_SIGN_SECRET";
		return SimpleCrypto.toMd5(content);
	}

}
