/*
 * Drives Play's in-app billing service for the "inapp" item type. startSetup binds the service and
 * sets mSetupDone once support is confirmed; queryInventory and launchPurchaseFlow refuse to work
 * until then. A purchase takes two steps: launchPurchaseFlow records mRequestCode and
 * mPurchaseListener and opens the buy screen, and the Activity must then pass its onActivityResult
 * arguments to handleActivityResult. Inventory and consume calls run on new threads and post their
 * results to the main thread through mHandler. Every purchase, whether from the inventory or from
 * the buy screen, is checked by verifyPurchase with the key given to the constructor.
 */
package com.ixlero.sdk.payment.google.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play 应用内计费 (v3) 客户端: 连接计费服务, 查询已拥有的商品, 购买, 消耗.
 * 每笔购买都用服务器给的公钥验证签名, 签名不符的购买不被接受.
 */
public class PPSGameIabHelper {

	// Google Play 的响应码
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * This code is also used locally when the service cannot be bound and when a call comes before
	 * setup has succeeded.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// 本地的错误码
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * Local codes are negative, and PPSGameIabResult counts every code except 0 as a failure.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * This holds the application context, so binding does not keep an Activity alive.
	 */
	private Context mContext;
	private String mSignatureBase64;
	/**
	 * True only after isBillingSupported returns 0; a disconnect sets it back to false.
	 */
	private boolean mSetupDone = false;
	/**
	 * Null before the connection and after a disconnect; consumeAsync checks only this field.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	// 进行中的购买
	private int mRequestCode;
	/**
	 * Non-null only while a buy screen is open; handleActivityResult treats it as the pending flag
	 * and clears it.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(PPSGameIabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(PPSGameIabResult result, PPSGameInventory inventory);
	}

	/**
	 * purchase is null on every failure except a failed signature check, which passes the parsed
	 * purchase.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(PPSGameIabResult result, PPSGamePurchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(PPSGamePurchase purchase, PPSGameIabResult result);
	}

	/**
	 * @param base64PublicKey 应用的 Google Play 公钥 (Base64), 用于验证购买的签名
	 */
	public PPSGameIabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		// The key is decoded on every verifyPurchase call, and an empty key makes every
		// verification fail.
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * 连接 Google Play 计费服务并检查是否支持 v3 应用内购买, 结果在主线程回调
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// If the system reconnects later, onServiceConnected runs again and calls the
				// setup listener a second time.
				mService = null;
				mSetupDone = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				PPSGameIabResult result;
				try {
					// A null interface counts as billing unavailable, and any code other than 0
					// leaves mSetupDone false.
					int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						mSetupDone = true;
						result = new PPSGameIabResult(response, "Setup successful.");
					} else {
						result = new PPSGameIabResult(response, "Error checking for billing v3 support.");
					}
				} catch (RemoteException e) {
					result = new PPSGameIabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the Intent explicit, which newer Android versions require for binding a
		// service.
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services != null && !services.isEmpty()
				&& mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			return;
		}
		// Reached when no service resolves or binding fails; the listener then runs synchronously
		// on the caller's thread.
		if (listener != null) {
			listener.onIabSetupFinished(new PPSGameIabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public boolean isIabHelperSetUp() {
		return mSetupDone;
	}

	/**
	 * 在子线程查询已拥有的商品, 结果在主线程回调
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Each call starts its own thread, so overlapping queries run in parallel.
		new Thread(new Runnable() {

			@Override
			public void run() {
				PPSGameIabResult result = new PPSGameIabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				PPSGameInventory inventory = null;
				try {
					inventory = queryInventory();
				} catch (PPSGameIabException e) {
					result = e.getResult();
				}
				final PPSGameIabResult finalResult = result;
				final PPSGameInventory finalInventory = inventory;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The listener is called without a null check, so one must be supplied.
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	private PPSGameInventory queryInventory() throws PPSGameIabException {
		if (!mSetupDone || mService == null) {
			throw new PPSGameIabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
		}
		PPSGameInventory inventory = new PPSGameInventory();
		// A null token asks for the first page.
		String continueToken = null;
		do {
			Bundle owned;
			try {
				owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			} catch (RemoteException e) {
				throw new PPSGameIabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
			}
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new PPSGameIabException(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Signature i belongs to entry i, so the two lists must be the same length.
			if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
				throw new PPSGameIabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (int i = 0; i < dataList.size(); i++) {
				// 签名不符的购买不计入
				if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
					try {
						// Purchases are keyed by sku, so a later entry for the same sku replaces
						// an earlier one.
						inventory.addPurchase(new PPSGamePurchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
					} catch (JSONException e) {
						// One verified entry with bad JSON aborts the whole query and discards the
						// pages already gathered.
						throw new PPSGameIabException(IABHELPER_BAD_RESPONSE, "Bad purchase data.", e);
					}
				}
			}
			// For example, if a page carries token T, the loop asks again with T; a null or empty
			// token ends the loop.
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return inventory;
	}

	/**
	 * 打开 Google Play 的购买界面; 结果由 Activity 的 onActivityResult 经 handleActivityResult 交回
	 * 
	 * @param extraData 随购买保存的开发者数据
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		PPSGameIabResult result;
		if (!mSetupDone || mService == null) {
			result = new PPSGameIabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
		} else {
			try {
				// extraData travels as the developer payload and comes back inside the purchase
				// JSON.
				Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
						ITEM_TYPE_INAPP, extraData);
				int response = getResponseCode(buyIntentBundle);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// Only one purchase can be pending: a later launch overwrites these fields,
					// and the earlier listener is never called.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					// The result arrives later through handleActivityResult.
					return;
				}
				result = new PPSGameIabResult(response, "Unable to buy item");
			} catch (IntentSender.SendIntentException e) {
				result = new PPSGameIabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
			} catch (RemoteException e) {
				result = new PPSGameIabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
			}
		}
		// Failures before the buy screen opens are reported synchronously with a null purchase.
		if (listener != null) {
			listener.onIabPurchaseFinished(result, null);
		}
	}

	/**
	 * 处理购买界面的返回; 不是本次购买的请求码时返回false
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// This also returns false when no purchase is pending, for example on a second delivery of
		// the same result.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared first, so each purchase flow reports exactly once.
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new PPSGameIabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int responseCode = getResponseCode(data.getExtras());
		// Both codes must show success. For example, RESULT_OK with response code 7 takes the next
		// branch and reports 7.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new PPSGameIabResult(IABHELPER_BAD_RESPONSE,
						"IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			PPSGamePurchase purchase;
			try {
				// The data is parsed before verifying, so the failure message can name the sku.
				purchase = new PPSGamePurchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new PPSGameIabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (!verifyPurchase(purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new PPSGameIabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new PPSGameIabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new PPSGameIabResult(responseCode, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled screen maps to -1005, whatever response code Play returned.
			listener.onIabPurchaseFinished(new PPSGameIabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new PPSGameIabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * 在子线程消耗一笔购买, 结果在主线程回调
	 */
	public void consumeAsync(final PPSGamePurchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				PPSGameIabResult result;
				// mSetupDone is not checked here, and an empty token fails locally without a
				// service call.
				if (mService == null || TextUtils.isEmpty(purchase.getToken())) {
					result = new PPSGameIabResult(IABHELPER_BAD_RESPONSE, "Cannot consume " + purchase.getSku());
				} else {
					try {
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
						result = new PPSGameIabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					} catch (RemoteException e) {
						result = new PPSGameIabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
					}
				}
				final PPSGameIabResult finalResult = result;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A null listener is allowed, and the consume still runs.
						if (listener != null) {
							listener.onConsumeFinished(purchase, finalResult);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 用公钥验证购买数据的签名 (SHA1withRSA)
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
			return false;
		}
		try {
			// The key is expected in X.509 encoding and is parsed again on each call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact JSON text, so signedData must be passed in unchanged.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature));
		} catch (GeneralSecurityException e) {
			return false;
		} catch (Base64DecoderException e) {
			return false;
		}
	}

	/** Play 的响应码, 可能是 Integer 或 Long; 没有时为成功 */
	private static int getResponseCode(Bundle bundle) {
		// A null Bundle or a missing key yields 0, so the absence of a code counts as success.
		Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof Long) {
			return (int) ((Long) o).longValue();
		}
		// Any other type, such as a String, gives -1002.
		return IABHELPER_BAD_RESPONSE;
	}
}
