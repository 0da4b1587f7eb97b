/*
 * Runs an Alipay payment and turns its result into platform callbacks. pay() checks that the
 * secure-pay plugin is present, then hands the order string and mHandler to MobileSecurePayer. The
 * handler reads the returned "resultStatus={..};memo={..};result={..}" string. Status 9000 posts
 * the raw string to a verification endpoint through the Volley queue, reports success and finishes
 * the activity. Any other status shows the memo in a dialog and reports failure once the user taps
 * it.
 */
package com.ixlero.sdk.payment.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.widget.PPSGameDailog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alipay Pay and Result Dialog.
 */
public class AlixPay {

	static String TAG = "AlixPay";
	
	private Activity mActivity;
	
	/**
	 * When true, leavePlatform() is called right after paymentResult() on both the success and
	 * failure paths, before the activity finishes.
	 */
	private boolean isLeavePlatform;
	
	/**
	 * 4000	系统异常
	 */
	private static final int OSERROR = 4000;

	/**
	 * 4001	数据格式不正确
	 */
	private static final int DATAERROR = 4001;

	/**
	 * 4003	该用户绑定的支付宝账户被冻结或不允许支付
	 */
	private static final int ACCOUNTFREEZEERROR = 4003;

	/**
	 * 4004	该用户已解除绑定
	 */
	private static final int ACCOUNTNOTFREEZEERROR = 4004;

	/**
	 * 4005	绑定失败或没有绑定
	 */
	private static final int ACCOUNTBINDERROR = 4005;

	/**
	 * 4006	订单支付失败
	 */
	private static final int ORDERERROR = 4006;

	/**
	 * 4010	重新绑定账户
	 */
	private static final int ACCOUNTREBINDERROR = 4010;

	/**
	 * 6000	支付服务正在进行升级操作
	 */
	private static final int UPATEERROR = 6000;

	/**
	 * 6001	用户中途取消支付操作
	 */
	private static final int CANCELERROR = 6001;

	/**
	 * 6002	网络连接异常
	 */
	private static final int NETERROR = 6002;

	/**
	 * 说明同步返回数据调用支付接口后，服务器异步处理成功 
	 * 返回数据结构 ：
	 * "resultStatus={"+resultStatus+"};memo={"+memo+"};result={"+result+"}";
	 */
	private static final int PAYSUCCESS = 9000;

	/**
	 * Maps an Alipay result code to its message.
	 */
	public static String getErrorString(int code) {
		// Any code not listed, such as 0 or 9999, falls through to the default failure message.
		String msg = "";
		switch (code) {
		case OSERROR:
			msg = "系统异常";
			break;

		case DATAERROR:
			msg = "数据格式不正确";
			break;

		case ACCOUNTFREEZEERROR:
			msg = "该用户绑定的支付宝账户被冻结或不允许支付";
			break;

		case ACCOUNTNOTFREEZEERROR:
			msg = "该用户已解除绑定";
			break;

		case ACCOUNTBINDERROR:
			msg = "绑定失败或没有绑定";
			break;

		case ORDERERROR:
			msg = "订单支付失败";
			break;

		case ACCOUNTREBINDERROR:
			msg = "重新绑定账户";
			break;

		case UPATEERROR:
			msg = "支付服务正在进行升级操作";
			break;

		case CANCELERROR:
			msg = "用户中途取消支付操作";
			break;

		case NETERROR:
			msg = "网络连接异常";
			break;

		case PAYSUCCESS:
			msg = "支付成功";
			break;

		default:
			msg = "支付失败";
			break;
		}
		return msg;
	}

	/**
	 * Parses the pay result and reports it to the platform listener.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int resultStatus = 0;
			String memo = "";
			// handleMessage never checks msg.what, so any message posted here is treated as a pay
			// result string.
			String strRet = (String) msg.obj;
			String[] result = strRet.split(";");
			for (String string : result) {
				// Example: "resultStatus={9000}" splits into "resultStatus" and "{9000}", and
				// stripping the braces gives 9000. A field with no "=" leaves temp with one
				// element.
				String[] temp = string.split("=");
				if ("resultStatus".equals(temp[0])) {
					String codeInt = temp[1].replace("{", "");
					codeInt = codeInt.replace("}", "");
					resultStatus = Integer.parseInt(codeInt);
				} else if ("memo".equals(temp[0])) {
					String memoString = temp[1].replace("{", "");
					memoString = memoString.replace("}", "");
					memo = memoString;
				}
			}

			// The check request runs asynchronously and its outcome is only logged in debug
			// builds. Success is reported without waiting for it.
			if (resultStatus == PAYSUCCESS) {
				// 验证支付结果
				checkedPaymentResult(strRet);
				// With a null activity, no listener callback is made on either path.
				if (mActivity != null) {
					PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.SUCCESSPAYMENT);
					if(isLeavePlatform){
						PPSPlatform.getInstance().getListener().leavePlatform();
					}
					mActivity.finish();
				}
			} else {
				// 错误信息提醒窗口
				if (mActivity != null) {
					// The dialog shows the memo from the result string, not getErrorString(). The
					// error is reported only when the user clicks.
					GeneraryUsing.createPPSGameDialog(mActivity, memo, false, new PPSGameDailog.PPSGameDialogListener() {
						@Override
						public void onclick() {
							PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.ERRORPAYMENT);
							if(isLeavePlatform){
								PPSPlatform.getInstance().getListener().leavePlatform();
							}
							mActivity.finish();
						}
					});
				}
			}
		}
	};

	/**
	 * Init.
	 */
	public AlixPay(Activity activity, boolean isLeavePlatform) {
		mActivity = activity;
		this.isLeavePlatform = isLeavePlatform;
	}

	/**
	 * External call function.
	 */
	public void pay(final String content) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mActivity);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		// If the plugin is not detected, pay() returns here without starting a payment or calling
		// the platform listener.
		if (!isMobile_spExist)
			return;
		new MobileSecurePayer().pay(content, mHandler, AlixId.RQF_PAY, mActivity);
	}

	/**
	 * Dialog OnCancel Listener
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		/**
		 * A cancelled dialog is treated like a Back key press; the KeyEvent argument is null.
		 */
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	
	/**
	 * 验证支付结果
	 * @param resultContent
	 */
	private void checkedPaymentResult(final String resultContent){
		String urlString = PPSGameApiConfig.AlixCheckSecurePay;
		// PPSConfigManager.isDebug switches verification to the debug endpoint.
		if (PPSConfigManager.isDebug){
			urlString = PPSGameApiConfig.AlixCheckSecurePayDebug;
		}
		Map<String, String> params = new HashMap<String, String>();
		// The whole raw result string, not just the result field, is sent through Base64.encode
		// under the key "content".
		params.put("content", Base64.encode(resultContent.getBytes()));
		// method 1: POST
		NormalJsonRequest mRequest = new NormalJsonRequest(Method.POST, urlString, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String msg = "";
							// "is_success" is matched case-insensitively against "t". A missing
							// key throws JSONException, which is only printed.
							if ("t".equalsIgnoreCase(response.getString("is_success"))) {
								msg = "验证成功";
							} else {
								msg = "验证失败";
							}
							if (PPSConfigManager.isDebug) {
								Log.d(PPSPlatform.TAG, "支付宝客户端支付验证结果: => " + msg);	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						//提交不成功，再次提交
						checkedPaymentResult(resultContent);
					}
				});
		// The tag lets pending verification requests be cancelled from the queue by tag.
		mRequest.setTag("checkedPaymentResult");
		PPSGameApiConfig.getRequestQueue(mActivity).add(mRequest);
	}
}
