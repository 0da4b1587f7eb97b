/*
 * Runs Google Play in-app purchases against a payment server. googlePlayInit must run first: it
 * fetches and caches the Google Play key when none is held, builds the billing helper and, once
 * setup succeeds, queries inventory so any purchases already held are sent for verification.
 * googlePlay then queries inventory for one sku. An owned sku goes straight to verificationOrder;
 * otherwise createOrder asks the server for an order id and launches the purchase flow, whose
 * result arrives in PPSPurchaseFinishedListener. A server-accepted purchase is consumed, and most
 * outcomes are reported to the server through sendLog and to the platform listener.
 */
package com.ixlero.sdk.payment.google.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixlero.sdk.listener.PPSGameApiListener;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;
import com.ixlero.sdk.widget.PPSProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameGoogleBilling {

	private static final String TAG = "BILLING";

	private static final boolean DEBUG = false;

	/**
	 * Each endpoint has a production and a test URL, picked per request by
	 * PPSConfigManager.isDebug, so switching that flag takes effect on the next request.
	 */
	private static final String CREATE_ORDER = "http://pay.payvendor.example/pay_api/pay/createAppOrder"; // 创建订单

	private static final String CREATE_ORDER_DEBUG = "http://test.pay.payvendor.example/pay_api/pay/createAppOrder"; // 创建订单

	private static final String VERIFICATION_ORDER = "http://pay.payvendor.example/pay_api/pay/submitAppOrder"; // 验证订单

	private static final String VERIFICATION_ORDER_DEBUG = "http://test.pay.payvendor.example/pay_api/pay/submitAppOrder"; // 验证订单

	private static final String LOG = "http://pay.payvendor.example/pay_api/pay/addAppLog"; // 日志记录

	private static final String LOG_DEBUG = "http://test.pay.payvendor.example/pay_api/pay/addAppLog"; // 日志记录

	/**
	 * Appended after the signed fields before MD5 hashing in getGooglePlayKey, createOrder and
	 * verificationOrder, so all three sign values are built the same way.
	 */
	private static final String ORDER_KEY = "ORDER_KEY_PLACEHOLDER";

	private static final String GET_GOOGLE_PLAY_KEY = "http://pay.payvendor.example/interface/googleplay";

	private static final String GET_GOOGLE_PLAY_KEY_DEBUG = "http://pay.payvendor.example/interface/googleplay";

	// GooglePlay的认证
	private static String GOOGLE_PLAY_KEY = "";

	/**
	 * Null until billingInit runs and replaced on each later billingInit; every asynchronous
	 * callback checks it for null before use.
	 */
	private PPSGameIabHelper mHelper;

	// 支付进度窗
	private PPSProgressDialog dialog;

	private static PPSGameGoogleBilling googleBilling;

	private PPSGameGoogleBilling() {
	}

	/**
	 * Creates the single shared instance on first call; mHelper and dialog live on it, so every
	 * caller shares one billing helper and one progress dialog.
	 */
	public static PPSGameGoogleBilling getIntence() {
		if (googleBilling == null) {
			googleBilling = new PPSGameGoogleBilling();
		}
		return googleBilling;
	}

	private static void printLog(String mssage) {
	}

	/**
	 * 获取GooglePlay Key
	 * 
	 * @param context
	 * @param apiListener
	 */
	private static void getGooglePlayKey(final Context context, final PPSGameApiListener<JSONObject> apiListener) {
		// The sign is MD5 of the game id followed by ORDER_KEY, with no user id, since no user is
		// involved in fetching the key.
		String sign = SimpleCrypto.toMd5(PPSUserManager.GAME_ID + ORDER_KEY);
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", PPSUserManager.GAME_ID);
		params.put("sign", sign);

		String url = GET_GOOGLE_PLAY_KEY;
		if (PPSConfigManager.isDebug) {
			url = GET_GOOGLE_PLAY_KEY_DEBUG;
		}

		// 0 = GET
		NormalJsonRequest request = new NormalJsonRequest(Method.GET, url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (apiListener != null) {
							apiListener.loadFinish(response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (apiListener != null) {
							apiListener.loadFailed(PPSResourcesUtil.getStringFormResouse(context,
									"ppsgame_googlebilling_key_fail"));
						}
					}
				});
		request.setTag("getGooglePlayKey");
		// The response is delivered later on the request queue's callback: loadFinish gets the raw
		// JSON, and any network or parse error becomes a localized message passed to loadFailed.
		PPSGameApiConfig.getRequestQueue(context).add(request);
	}

	/**
	 * 创建订单
	 * 
	 * @param activity
	 * @param uid
	 * @param sku
	 * @param money
	 *            金额
	 * @param userData
	 */
	private void createOrder(final Activity activity, final String uid, final String sku, final String money,
			final String userData) {
		printLog("createOrder");
		// Trimmed local UUID sent as device_id, alongside the IMEI below.
		String deviceId = PPSUUID.getLocalUUID(activity).trim();

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the phone-state permission on the device.
		String imei = tm.getDeviceId();
		String sign = SimpleCrypto.toMd5(uid + PPSUserManager.GAME_ID + ORDER_KEY);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", uid);
		params.put("game_id", PPSUserManager.GAME_ID);
		params.put("qudao_id", "");
		// Dev builds send dev_server_id and other builds send server_id; only one of the two keys
		// is ever present.
		if (PPSConfigManager.isDev()) {
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		} else {
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("money", money);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		// The caller's userData travels to the server unchanged as return_dev_info.
		params.put("return_dev_info", userData);
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		params.put("device_id", deviceId);
		params.put("imei", imei);
		params.put("pay_type", "GOOGLEPAY");
		params.put("sign", sign);

		String url = CREATE_ORDER;
		if (PPSConfigManager.isDebug) {
			url = CREATE_ORDER_DEBUG;
		}

		// 1 = POST
		NormalJsonRequest createOrderRequest = new NormalJsonRequest(Method.POST, url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						// The success handler is only reached through googlePlay, which created
						// the dialog first, so it is dismissed here without a null check.
						dialog.dismiss();
						try {
							// The helper is checked again because the order response arrives
							// later, after billingInit may have replaced or failed to set up the
							// helper.
							if (mHelper == null || !mHelper.isIabHelperSetUp()) {
								GeneraryUsing
										.showToast(activity, PPSResourcesUtil.getStringFormResouse(activity,
												"ppsgame_googlebilling_init_exception"));
								return;
							}

							String order_id = json.getString("order_id");
							// This payload is what verificationOrder later splits on "_"; for uid
							// 1001, order A77 and money 6 it is 1001_A77_6.
							String extraData = uid + "_" + order_id + "_" + money;
							// The numeric game id doubles as the purchase request code; a
							// non-numeric id throws NumberFormatException, which is only printed,
							// so no purchase starts and no message is shown.
							mHelper.launchPurchaseFlow(activity, sku, Integer.valueOf(PPSUserManager.GAME_ID),
									new PPSPurchaseFinishedListener(activity, order_id), extraData);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
							GeneraryUsing.showToast(activity,
									PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_order_info_wrong"));
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed order request only dismisses the dialog and toasts; the
						// platform listener gets no payment result.
						dialog.dismiss();
						GeneraryUsing
								.showToast(activity, PPSResourcesUtil.getStringFormResouse(activity,
										"ppsgame_payment_order_creat_wrong"));
					}
				});
		createOrderRequest.setTag("createOrder");
		PPSGameApiConfig.getRequestQueue(activity).add(createOrderRequest);
	}

	/**
	 * Google Play计费初始化，Key为空时先从服务器获取Key
	 * 
	 * @param context
	 */
	public void googlePlayInit(final Context context) {
		printLog("googlePlayInit.");
		// GOOGLE_PLAY_KEY is static, so after one successful fetch later init calls skip the
		// network and go straight to billingInit.
		if (TextUtils.isEmpty(GOOGLE_PLAY_KEY)) {
			getGooglePlayKey(context, new PPSGameApiListener<JSONObject>() {

				@Override
				public void loadFinish(JSONObject json) {
					try {
						int status = json.getInt("status");
						String msg = json.getString("msg");
						// Status 3 is the only value treated as success; any other status shows
						// the server's msg as a toast and leaves billing uninitialized.
						if (status == 3) {
							msg = new String(Base64.decode(msg));
							// Keeps the decoded text minus its first and last 8 characters, so the
							// text must be at least 16 long; a 30-character result keeps
							// characters 8 through 21, 14 in all.
							GOOGLE_PLAY_KEY = msg.substring(8, msg.length() - 8);
							billingInit(context);
						} else {
							GeneraryUsing.showToast(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						GeneraryUsing.showToast(
								context,
								PPSResourcesUtil.getStringFormResouse(context,
										"ppsgame_googlebilling_key_jsonexception"));
					} catch (Base64DecoderException e) {
						e.printStackTrace();
						GeneraryUsing.showToast(
								context,
								PPSResourcesUtil.getStringFormResouse(context,
										"ppsgame_googlebilling_key_base64exception"));
					}
				}

				@Override
				public void loadFailed(String msg) {
					GeneraryUsing.showToast(context, msg);
				}
			});
		} else {
			billingInit(context);
		}
	}

	/**
	 * google计费初始化
	 * 
	 * @param context
	 */
	private void billingInit(final Context context) {
		printLog("billingInit.");
		// Builds a fresh helper with the cached key, discarding any previous one.
		mHelper = new PPSGameIabHelper(context, GOOGLE_PLAY_KEY);

		mHelper.startSetup(new PPSGameIabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(PPSGameIabResult result) {
				printLog("onIabSetupFinished.");
				if (!result.isSuccess()) {
					GeneraryUsing
							.showToast(context, PPSResourcesUtil
									.getStringFormResouse(context, "ppsgame_googlebilling_init_exception"));
					return;
				}
				// The helper may have been cleared while setup was running, so it is checked
				// before querying.
				if (mHelper == null) {
					return;
				}
				// The context-only listener runs in recovery mode and sends every purchase still
				// held to verificationOrder.
				mHelper.queryInventoryAsync(new PPSQueryInventoryFinishListener(context));
			}
		});
	}

	/**
	 * Serves two modes, chosen by constructor: the context-only form verifies all held purchases
	 * after init, and the full form handles one pending payment for sku.
	 */
	public class PPSQueryInventoryFinishListener implements PPSGameIabHelper.QueryInventoryFinishedListener {
		private Activity activity;
		private String uid;
		private String sku;
		private String money;
		private String userData;
		private Context context;
		boolean isCreateOrder = false;

		public PPSQueryInventoryFinishListener(Context context) {
			this.context = context;
			isCreateOrder = false;
		}

		public PPSQueryInventoryFinishListener(Activity activity, String uid, String sku, String money, String userData) {
			this.activity = activity;
			this.uid = uid;
			this.sku = sku;
			this.money = money;
			this.userData = userData;
			isCreateOrder = true;
		}

		@Override
		public void onQueryInventoryFinished(PPSGameIabResult result, PPSGameInventory inventory) {
			if (mHelper == null) {
				return;
			}
			// A failed query closes any open dialog and stops; no payment result is sent to the
			// platform listener.
			if (result.isFailure()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				return;
			}
			printLog("Query inventory was successful.");

			// Recovery mode: each non-null purchase is verified independently, and each gets its
			// own server request.
			if (!isCreateOrder) {
				List<PPSGamePurchase> list = inventory.getAllPurchases();
				for (PPSGamePurchase p : list) {
					if (p != null) {
						printLog(p.toString());
						verificationOrder(context, p);
					} else {
						printLog("purchase is null ");
					}
				}
			} else {
				// 查找sku是否被拥有
				PPSGamePurchase purchase = inventory.getPurchase(sku);
				// An sku that is already owned is verified and consumed rather than bought again,
				// so no new server order is created.
				if (purchase != null) {
					printLog(purchase.toString());
					verificationOrder(activity, purchase);
				} else {
					createOrder(activity, uid, sku, money, userData);
				}
			}
		}
	}

	/**
	 * Google Play计费接口
	 * 
	 * @param activity
	 * @param uid
	 * @param sku
	 *            商品
	 * @param money
	 *            金额
	 * @param userData
	 */
	public void googlePlay(final Activity activity, final String uid, final String sku, final String money,
			final String userData) {
		printLog("googlePlay");

		// googlePlay needs a successful googlePlayInit first; without it the call only shows a
		// toast.
		if (mHelper == null || !mHelper.isIabHelperSetUp()) {
			GeneraryUsing.showToast(activity,
					PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_googlebilling_init_exception"));
			return;
		}

		// 每次支付用当前Activity的进度窗
		dialog = PPSProgressDialog.createDialog(activity, "pps_payment_progress_dialog");
		// The dialog cannot be dismissed by the user, so it stays up until a callback dismisses
		// it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setMessage(PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_order_creat"));
		dialog.show();

		// 发送一个查询请求
		mHelper.queryInventoryAsync(new PPSQueryInventoryFinishListener(activity, uid, sku, money, userData));
	}

	/**
	 * Holds the server order id so that failures can be logged against it even when no purchase
	 * object comes back.
	 */
	public class PPSPurchaseFinishedListener implements PPSGameIabHelper.OnIabPurchaseFinishedListener {

		private Context context;

		private String order_id;

		public PPSPurchaseFinishedListener(Context context, String order_id) {
			this.context = context;
			this.order_id = order_id;
		}

		@Override
		public void onIabPurchaseFinished(PPSGameIabResult result, PPSGamePurchase purchase) {
			printLog("Purchase finished: " + result + ", purchase: " + purchase);

			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {
				String mssage = "";
				// Response codes map to localized toasts; IABHELPER_USER_CANCELLED and 1 share the
				// cancel message, and unlisted codes show nothing but are still logged.
				switch (result.mResponse) {
					case PPSGameIabHelper.IABHELPER_USER_CANCELLED:
					case 1:
						mssage = PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_googlebilling_payment_cancel");
						GeneraryUsing.showToast(context, mssage);
						break;
					case PPSGameIabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
						mssage = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_googlebilling_init_exception");
						GeneraryUsing.showToast(context, mssage);
						break;
					case 4:
						mssage = PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_googlebilling_payment_unvailable");
						GeneraryUsing.showToast(context, mssage);
						break;
					case 5:
						mssage = PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_googlebilling_developer_error");
						GeneraryUsing.showToast(context, mssage);
						break;
					case 6:
						mssage = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_googlebilling_payment_fail");
						GeneraryUsing.showToast(context, mssage);
						break;
					case 7:
						mssage = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_googlebilling_payment_owned");
						GeneraryUsing.showToast(context, mssage);
						/** 已经拥有该商品 需要验证订单, 结果由验证给出 */
						if (purchase != null) {
							verificationOrder(context, purchase);
							return;
						}
						// With no purchase object, the already-owned case cannot be verified and
						// falls through to the error path below.
						break;
					case 8:
						mssage = PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_googlebilling_payment_not_owned");
						GeneraryUsing.showToast(context, mssage);
						break;

					// Unlisted codes leave mssage empty, so the log entry carries only the code.
					default:
						break;
				}

				// 记录日志
				sendLog(context, order_id, result.mResponse + "", mssage);
				// Every failure except already-owned with a purchase ends here, reporting
				// ERRORPAYMENT and then calling leavePlatform.
				PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.ERRORPAYMENT);
				PPSPlatform.getInstance().getListener().leavePlatform();
				return;
			}

			printLog("onIabPurchaseFinished Purchase successful.");
			// A successful flow with no purchase object cannot be verified, so it is reported as a
			// payment error.
			if (purchase != null) {
				verificationOrder(context, purchase);
			} else {
				printLog("onIabPurchaseFinished Purchase is null ");
				PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.ERRORPAYMENT);
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
		}
	}

	/**
	 * Only logs the consume outcome to the server; the platform listener was already told the
	 * result in verificationOrder.
	 */
	public class PPSConsumeFinishedListener implements PPSGameIabHelper.OnConsumeFinishedListener {

		private Context context;

		public PPSConsumeFinishedListener(Context context) {
			this.context = context;
		}

		@Override
		public void onConsumeFinished(PPSGamePurchase purchase, PPSGameIabResult result) {

			printLog("Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (mHelper == null) {
				return;
			}

			if (result.isSuccess()) {
				if (purchase != null) {
					String developPayload = purchase.getDeveloperPayload();
					// The order id is recovered from the uid_order_money payload written in
					// createOrder.
					String[] purchaseParams = developPayload.split("_");

					// A payload that does not split into exactly 3 parts is not logged at all, for
					// example when the uid itself contains "_".
					if (purchaseParams.length != 3) {
						return;
					}
					String order_id = purchaseParams[1];
					sendLog(context, order_id, "Consumption successful", "Consumption successful. Provisioning");
				}
			} else {
				if (purchase != null) {
					String developPayload = purchase.getDeveloperPayload();
					String[] purchaseParams = developPayload.split("_");

					if (purchaseParams.length != 3) {
						return;
					}
					String order_id = purchaseParams[1];
					sendLog(context, order_id, "Consumption fail", "Error while consuming: " + result);
				}
			}
		}
	}

	/**
	 * 验证订单
	 * 
	 * @param context
	 * @param purchase
	 */
	private void verificationOrder(final Context context, final PPSGamePurchase purchase) {
		printLog("verificationOrder");

		printLog("Signature => " + purchase.getSignature());
		printLog("purchase => " + purchase.getOriginalJson());

		// The user id, order id and amount come from the purchase's payload, not from the current
		// caller, so purchases recovered at init are verified with their original values.
		String developPayload = purchase.getDeveloperPayload();
		String[] purchaseParams = developPayload.split("_");
		// 1001_A77_6 passes; 1001_x_A77_6 splits into 4 parts and is dropped silently after
		// closing the dialog.
		if (purchaseParams.length != 3) {
			if (dialog != null) {
				dialog.dismiss();
			}
			return;
		}
		String uid = purchaseParams[0];
		final String order_id = purchaseParams[1];

		String money = purchaseParams[2];
		String subParam_billing_data = purchase.getOriginalJson();
		String subParam_billing_signnature = purchase.getSignature();
		// Signed like createOrder, with the payload's uid, so the two requests carry the same sign
		// for the same user.
		String sign = SimpleCrypto.toMd5(uid + PPSUserManager.GAME_ID + ORDER_KEY);

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", uid);
		params.put("order_id", order_id);
		params.put("game_id", PPSUserManager.GAME_ID);
		params.put("money", money);
		params.put("pay_type", "GOOGLEPAY");
		params.put("subParam_billing_data", subParam_billing_data);
		params.put("subParam_billing_signature", subParam_billing_signnature);
		params.put("sign", sign);

		// The dialog may be null when verification comes from the init-time inventory query, since
		// googlePlay has not run yet.
		if (dialog != null) {
			dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context,
					"ppsgame_googlebilling_payment_verification"));
			dialog.show();
		}

		String url = VERIFICATION_ORDER;
		if (PPSConfigManager.isDebug) {
			url = VERIFICATION_ORDER_DEBUG;
		}

		// 1 = POST
		NormalJsonRequest verificationRequest = new NormalJsonRequest(Method.POST, url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						if (dialog != null) {
							dialog.dismiss();
						}
						printLog("verificationOrder json => " + json.toString());

						try {
							// Code 1 consumes the purchase and reports success, code 2 only
							// consumes it with no toast or listener call, and any other code
							// reports a payment error.
							int code = json.getInt("code");
							String msg = json.getString("msg");

							if (code == 1) {
								// 验证成功关闭界面
								mHelper.consumeAsync(purchase, new PPSConsumeFinishedListener(context));

								GeneraryUsing.showToast(context, msg);
								PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.SUCCESSPAYMENT);
								PPSPlatform.getInstance().getListener().leavePlatform();
							} else if (code == 2) {
								// 已经使用过的 delete token
								mHelper.consumeAsync(purchase, new PPSConsumeFinishedListener(context));
							} else {
								// Rejected verifications leave the purchase unconsumed, so the
								// next init-time inventory query submits it again.
								GeneraryUsing.showToast(context, msg);
								PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.ERRORPAYMENT);
								PPSPlatform.getInstance().getListener().leavePlatform();
							}

							// Runs for every code, so the server log receives each verification
							// outcome.
							sendLog(context, order_id, code + "", msg);
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response is only logged; the platform listener gets no
							// payment result.
							sendLog(context, order_id, "json exception", "To verify the order JSON is invalid");
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// A network failure is likewise only logged and the purchase stays
						// unconsumed.
						sendLog(context, order_id, "http exception", "To verify the order request failed");
					}
				});
		verificationRequest.setTag("verificationOrder");
		PPSGameApiConfig.getRequestQueue(context).add(verificationRequest);
	}

	/**
	 * 处理Google计费接口结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleGoogleBillingResult(int requestCode, int resultCode, Intent data) {
		// 加载Google Play计费接口结果
		if (mHelper == null)
			return;
		// The purchase flow was launched with the game id as request code; this forwards the
		// activity result to the helper.
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发送日志
	 * 
	 * @param context
	 * @param order_id
	 * @param message
	 * @param mark
	 */
	private static void sendLog(Context context, String order_id, String message, String mark) {
		// Null listeners make this fire-and-forget: the response and any error are ignored, and
		// failures are not retried.
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		params.put("sl_message", message);
		params.put("sl_mark", mark);

		String url = LOG;
		if (PPSConfigManager.isDebug) {
			url = LOG_DEBUG;
		}

		// 0 = GET
		NormalJsonRequest logRequest = new NormalJsonRequest(Method.GET, url, params, null, null);
		logRequest.setTag("sendLog");
		PPSGameApiConfig.getRequestQueue(context).add(logRequest);
	}

}
