/*
 * Starts in-game purchases and keeps the payment channel configuration. Both purchase entry points
 * first require an initialized SDK and send guest accounts to an account-binding screen. They then
 * validate the amount, role id and server id, and store the ids in PPSUserManager before any
 * screen opens. ppsPayment opens the purchase activity for the configured country, while
 * googlePlay hands the order to the Google billing helper. The channel configuration is fetched
 * from the server into the shared static paymentModel, saved to a private file on success, and
 * read back from that file on failure or on first request.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ixlero.sdk.PPSPurchasesActivity;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.PaymentMoneyException;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.payment.google.billing.PPSGameGoogleBilling;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGamePaymentApi;
import com.ixlero.sdk.services.PPSPayment;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 支付管理类
 */
public class PPSPaymetManager {

	public static int PAYMENT_STATUS = 0;
	public static final int PAYMENT_STATUS_INIT = 0;
	public static final int PAYMENT_STATUS_OPEN = 1;
	public static final int PAYMENT_STATUS_CLOSE = 2;
	public static final int PAYMENT_STATUS_WATTING = 3;

	public static int PAYMENT_MIN_MONEY = 5; // 充值最小金额
	public static int PAYMENT_MAX_MONEY = 99999; // 充值最大金额
	public static int PAYMENT_DEFAULT_MONEY = 0; // 默认充值金额 --充值现金选项

	// 大陆支付方式
	public static final String ALIPAYSECURE = "ALIPAYSECURE"; // 支付宝支付标识
	public static final String UPMP = "UPMP"; // 银联支付标识
	public static final String BYPAY = "BYPAY"; // 易宝支付标识
	public static final String ALIPAYWAP = "ALIPAYWAP"; // 支付宝Wap【手机支付宝】支付标识
	public static final String TENPAYWAP = "TENPAYWAP"; // 财付通Wap【手机财付通】支付标识
	public static final String MO9 = "MO9"; // MO9支付标识
	public static final String YDCZKHT = "YDCZKHT"; // 移动话费卡惠通-手机用户
	public static final String LTCZKHT = "LTCZKHT"; // 联通话费卡惠通-手机用户

	// 台湾支付方式
	public static final String MYCARD = "MYCARDMB"; // 台湾支付方式之一：MYCARD(点卡)
	public static final String JKCARDWAP = "JKCARDWAP"; // 台湾支付方式之一：JKCARDWAP(点卡)
	public static final String SDOCARD = "SDOCARD"; // 台湾支付方式之一：SDOCARD(点卡)

	public static final String WECHATAPP = "WECHATAPP"; // 微信支付标识

	/**
	 * These are the message codes sent to the optional Handler of loadingPaymentType and
	 * loadingTwPaymentType: PAYMENT_CONFIG after a successful fetch and PAYMENT_ERROR after a
	 * failed one.
	 */
	public static final int PAYMENT_CONFIG = 50; // 支付配置
	public static final int PAYMENT_ERROR = 51; // 支付错误

	/**
	 * The last loaded configuration, shared by every method here. It is set by a successful fetch
	 * or a readable cache file, and it stays null until one of those succeeds.
	 */
	private static PPSPayment paymentModel;
	
	public static boolean isHiddenPruchase = false;
	/**
	 * Set through PPSPlatform.setGoogleBilling. PPSPlatform forwards googlePlay and billing
	 * results here only while this is true.
	 */
	public static boolean isGoogleBilling = false;

	/**
	 * Returns null until a fetch or a cache read has succeeded.
	 */
	public static PPSPayment getPaymentModel() {
		return paymentModel;
	}

	/**
	 * 充值渠道列表 (服务器返回的JSON数组); 尚未加载时读缓存, 都没有时为""
	 */
	public static String getPaymentConfig(Context context) {
		// Lazy load from the cache. The file name depends on defaultCountry, so changing the
		// country before the first call picks the other cache file.
		if (paymentModel == null) {
			readCachePaymentType(context,
					PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan
							? "ppsgame_payment_tw_config.data" : "ppsgame_payment_config.data");
		}
		// A missing model and a model without a channel config both give an empty string, so the
		// caller never receives null.
		if (paymentModel == null || paymentModel.getChannelConfig() == null) {
			return "";
		}
		return paymentModel.getChannelConfig();
	}

	/**
	 * 支付
	 * @param activity 
	 * @param roleId
	 * @param serverId
	 * @param listener
	 * @return
	 */
	public static int ppsPayment(final Activity activity, final String roleId,
			final String serverId, PPSPlatformListener listener) {
		// Delegates with empty custom data, and the next overload then adds money 0.
		return ppsPayment(activity, roleId, serverId, "", listener);
	}
	public static int ppsPayment(final Activity activity, final String roleId,
			final String serverId, final String userData, PPSPlatformListener listener) {
				return ppsPayment(activity, 0, roleId, serverId, userData, listener);
	}
	

	public static int ppsPayment(final Activity activity,
			final int money, final String roleId, final String serverId,
			final String userData, PPSPlatformListener listener) {
		// A call made before initialization falls through to INITSDKERROR without touching the
		// listener or any user state.
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "ppsPayment money");
			// The listener is stored before the guest check, so even a rejected guest call
			// replaces the previous listener.
			PPSConfigManager.setListener(listener);

			// Guests cannot pay. The toast and the bind-account screen are posted to the UI
			// thread, and PPSGUESTLOGIN is returned at once.
			if (PPSGameLoginApi.GUESTISLOGIN) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GeneraryUsing.showToast(
								activity,
								PPSResourcesUtil
										.getStringFormResouse(
												activity,
												"ppsgame_payment_guest"));
						Intent intent = new Intent(activity,
								PPSUserActivity.class);
						intent.putExtra("type", PPSUserActivity.BINDACCOUNT);
						activity.startActivity(intent);
					}
				});
				return PPSResultCode.PPSGUESTLOGIN;
			}

			try {
				// Only a positive amount is checked. For example, money 0 skips both this check
				// and the "money" extra, which leaves the amount choice to the purchase screen.
				if (money > 0) {
					DataVerification.verifyPayment(money);
				}
				// The order matters here. A bad role id throws before ROLE_ID is written, but a
				// bad server id throws after ROLE_ID has already been updated.
				DataVerification.verifyRoleId(roleId);
				PPSUserManager.ROLE_ID = roleId;
				// Afterwards one of SERVER_ID and DEV_SERVER_ID holds the validated id and the
				// other is cleared to empty, depending on the dev-server setting.
				if (PPSConfigManager.verifyServerIdIsDev(activity)) {
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification
							.verifyServerId(serverId);
				} else {
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification
							.verifyServerId(serverId);
				}

				// Login is checked when the runnable runs on the UI thread. The method therefore
				// returns SUCCESSCODE even when the user then only sees the not-logged-in toast.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (PPSGameLoginApi.isLogin()) {
							Intent intent = null;
							// Any country other than China opens the TW variant of the purchase
							// screen.
							if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
								intent = new Intent(activity,
										PPSPurchasesActivity.class);
								intent.putExtra("type", PPSPurchasesActivity.CHINA);
							} else {
								intent = new Intent(activity,
										PPSPurchasesActivity.class);
								intent.putExtra("type", PPSPurchasesActivity.TW);
							}
							intent.putExtra("isLeavePlatform", true);
							// The extra is added only for positive amounts, which matches the
							// validation above.
							if (money > 0) {
								intent.putExtra("money", money);
							}
							intent.putExtra("customParameter", userData);
							activity.startActivity(intent);
						} else {
							GeneraryUsing
									.showToast(
											activity,
											PPSResourcesUtil
													.getStringFormResouse(
															activity,
															"ppsgame_payment_notlogin"));
						}
					}
				});

				return PPSResultCode.SUCCESSCODE;
			} catch (PaymentMoneyException e) {
				// Each validation failure logs the localized message, shows it prefixed with
				// "payment:" and returns its own result code. No screen is opened in these cases.
				Log.e(PPSPlatform.TAG,
						PPSResourcesUtil
								.getStringFormResouse(
										activity,
										"ppsgame_payment_money_invalid"));
				GeneraryUsing
						.showToast(
								activity,
								"payment:"
										+ PPSResourcesUtil
												.getStringFormResouse(
														activity,
														"ppsgame_payment_money_invalid"));
				return PPSResultCode.PAYMENTMONEYERROR;
			} catch (RoleIdException e) {
				Log.e(PPSPlatform.TAG,
						PPSResourcesUtil
								.getStringFormResouse(
										activity,
										"ppsgame_payment_roleid_invalid"));
				GeneraryUsing
						.showToast(
								activity,
								"payment:"
										+ PPSResourcesUtil
												.getStringFormResouse(
														activity,
														"ppsgame_payment_roleid_invalid"));
				return PPSResultCode.ROLERIDERROR;
			} catch (ServerIdException e) {
				Log.e(PPSPlatform.TAG,
						PPSResourcesUtil
								.getStringFormResouse(
										activity,
										"ppsgame_payment_serverid_invalid"));
				GeneraryUsing
						.showToast(
								activity,
								"payment:"
										+ PPSResourcesUtil
												.getStringFormResouse(
														activity,
														"ppsgame_payment_serverid_invalid"));
				return PPSResultCode.SERVERIDERROR;
			}
		}
		// Reached only when the SDK is not initialized.
		return PPSResultCode.INITSDKERROR;
	}

	/**
	 * Fetches the Taiwan channel configuration asynchronously. The callbacks update paymentModel,
	 * notify the optional handler, and keep the Taiwan cache file in step.
	 */
	public static void loadingTwPaymentType(final Context context,
			final Handler handler) {
		PPSGamePaymentApi
				.getTWPaymentType(context, new PPSGameApiListener<PPSPayment>() {

					@Override
					public void loadFinish(PPSPayment t) {
						// The model is assigned before the handler message is queued, so a
						// receiver calling getPaymentModel sees the new model.
						paymentModel = t;
						if (handler != null)
							handler.sendEmptyMessage(PAYMENT_CONFIG);
						savePaymentType(context, t, "ppsgame_payment_tw_config.data");
					}

					@Override
					public void loadFailed(String msg) {
						if (handler != null)
							handler.sendEmptyMessage(PAYMENT_ERROR);
						// After a failure the cache is read only after PAYMENT_ERROR has been
						// queued, so paymentModel can still change after that message is sent.
						readCachePaymentType(context, "ppsgame_payment_tw_config.data");
					}
				});
	}

	/**
	 * Follows the same flow as loadingTwPaymentType, but uses the general endpoint and cache file
	 * and also logs the failure message.
	 */
	public static void loadingPaymentType(final Context context,
			final Handler handler) {
		PPSGamePaymentApi.getPaymentType(context,
				new PPSGameApiListener<PPSPayment>() {

					@Override
					public void loadFinish(PPSPayment t) {
						paymentModel = t;
						if (handler != null)
							handler.sendEmptyMessage(PAYMENT_CONFIG);
						savePaymentType(context, t, "ppsgame_payment_config.data");
					}

					@Override
					public void loadFailed(String msg) {
						Log.e(PPSPlatform.TAG, msg);
						if (handler != null)
							handler.sendEmptyMessage(PAYMENT_ERROR);
						readCachePaymentType(context, "ppsgame_payment_config.data");
					}
				});

	}

	/**
	 * Writes the model with Java object serialization into private app storage, replacing the
	 * file's contents. I/O errors are only printed and never reach the caller.
	 */
	private static void savePaymentType(final Context context,
			PPSPayment t, String fileName) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(t);
			oos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the underlying file stream.
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * paymentModel is replaced only when the file opens and its object is read. A missing, corrupt
	 * or unreadable file is printed and leaves the current model unchanged.
	 */
	private static void readCachePaymentType(final Context context,
			String fileName) {

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			paymentModel = (PPSPayment) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Google支付
	 * @param activity 
	 * @param sku 商品ID
	 * @param money 金额
	 * @param roleId
	 * @param serverId
	 * @param userData 商家自定义参数
	 * @param listener
	 * @return
	 */
	public static int googlePlay(final Activity activity, final String sku,
			final int money, final String roleId, final String serverId,
			final String userData, PPSPlatformListener listener) {
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "ppsPayment money");
			PPSConfigManager.setListener(listener);

			if (PPSGameLoginApi.GUESTISLOGIN) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GeneraryUsing.showToast(activity, PPSResourcesUtil
								.getStringFormResouse(activity,
										"ppsgame_payment_guest"));
						Intent intent = new Intent(activity, PPSUserActivity.class);
						intent.putExtra("type", PPSUserActivity.BINDACCOUNT);
						activity.startActivity(intent);
					}
				});
				return PPSResultCode.PPSGUESTLOGIN;
			}

			try {
				// Unlike ppsPayment, the amount is always checked here, including 0.
				DataVerification.verifyPayment(money);
				DataVerification.verifyRoleId(roleId);
				PPSUserManager.ROLE_ID = roleId;
				if (PPSConfigManager.verifyServerIdIsDev(activity)) {
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification
							.verifyServerId(serverId);
				} else {
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification
							.verifyServerId(serverId);
				}
				// Login is checked now on the calling thread, unlike in ppsPayment. The user is
				// captured before posting, so billing uses the uid current at this moment.
				if (PPSGameLoginApi.isLogin()) {
					final PPSUser user = PPSGameLoginApi.getUser();
					activity.runOnUiThread(new Thread() {
						@Override
						public void run() {
							super.run();
							// The amount is passed as a decimal string, for example 30 becomes
							// "30", together with the uid, sku and custom data.
							PPSGameGoogleBilling.getIntence().googlePlay(
									activity, user.uid, sku,
									String.valueOf(money), userData);
						}
					});
				} else {
					GeneraryUsing.showToast(activity, PPSResourcesUtil
							.getStringFormResouse(activity,
									"ppsgame_payment_notlogin"));
				}
				// Returned whether or not the user was logged in.
				return PPSResultCode.SUCCESSCODE;
			} catch (PaymentMoneyException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						activity,
						"ppsgame_payment_money_invalid"));
				GeneraryUsing.showToast(activity, "payment:"
						+ PPSResourcesUtil.getStringFormResouse(activity,
								"ppsgame_payment_money_invalid"));
				return PPSResultCode.PAYMENTMONEYERROR;
			} catch (RoleIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						activity,
						"ppsgame_payment_roleid_invalid"));
				GeneraryUsing.showToast(activity, "payment:"
						+ PPSResourcesUtil.getStringFormResouse(activity,
								"ppsgame_payment_roleid_invalid"));
				return PPSResultCode.ROLERIDERROR;
			} catch (ServerIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(
						activity,
						"ppsgame_payment_serverid_invalid"));
				GeneraryUsing.showToast(activity, "payment:"
						+ PPSResourcesUtil.getStringFormResouse(activity,
								"ppsgame_payment_serverid_invalid"));
				return PPSResultCode.SERVERIDERROR;
			}
		}
		return PPSResultCode.INITSDKERROR;
	}

	/**
	 * Forwards activity results to the billing helper. PPSPlatform calls this only while Google
	 * billing is enabled.
	 */
	public static void handleGoogleBillingResult(int requestCode,
			int resultCode, Intent data) {
		PPSGameGoogleBilling.getIntence().handleGoogleBillingResult(
				requestCode, resultCode, data);
	}

}
