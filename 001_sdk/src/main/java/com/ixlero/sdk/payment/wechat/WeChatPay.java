/*
 * Sends a WeChat payment request built from server JSON and turns the WeChat response into a
 * platform payment result. wxPay parses the "business_data" object into a Wechat holder and passes
 * it to sendPayReq. sendPayReq shows a non-cancelable progress dialog, creates the IWXAPI once and
 * sends the request only when the installed client's API level is high enough. dealWXResult,
 * called later with the response, closes that dialog, reports the outcome to the platform listener
 * and finishes the Activity stored by the last wxPay call. One lazily created instance keeps this
 * Activity, dialog and API handle between the two calls.
 */
package com.ixlero.sdk.payment.wechat;

import android.app.Activity;
import android.util.Log;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;
import com.ixlero.sdk.widget.PPSProgressDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPay {

	private static WeChatPay instence;
	private Activity activity;
	private PPSProgressDialog dialog;
	private IWXAPI api;

	private WeChatPay() {

	}

	/**
	 * Returns the one shared instance, creating it on the first call, with no locking.
	 */
	public static WeChatPay getInstence() {
		if (instence == null) {
			instence = new WeChatPay();
		}
		return instence;
	}
	
	/**
	 * Stays null until a sendPayReq call reaches the API creation step.
	 */
	public IWXAPI getIWXAPI(){
		return api;
	}
	private void dismissLoadingDialog(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
	public void wxPay(Activity activity, String content) {

		Log.d(PPSPlatform.TAG, "wx => " + content);
		this.activity = activity;
		try {
			// A missing key or malformed JSON throws JSONException, which is only printed, so no
			// dialog is shown and no request is sent.
			JSONObject json = new JSONObject(content);
			json = json.getJSONObject("business_data");
			Wechat wechat = new Wechat();
			wechat.appId = json.getString("appid");
			wechat.partnerId = json.getString("partnerid");
			wechat.prepayId = json.getString("prepayid");
			wechat.timeStamp = json.getString("timestamp");
			wechat.nonceStr = json.getString("noncestr");
			wechat.packageValue = json.getString("package");
			wechat.sign = json.getString("sign");

			sendPayReq(wechat);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Wechat wechat = null;
		sendPayReq(wechat);

	}

	private void sendPayReq(Wechat wechat) {
		if (wechat == null) {
			return;
		}
		dialog = PPSProgressDialog.createDialog(activity,
                "pps_payment_progress_dialog");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(PPSResourcesUtil.getStringFormResouse(activity,
                "wx_loading_pay"));
        dialog.show();
		PayReq req = new PayReq();
		req.appId = wechat.appId;
		req.partnerId = wechat.partnerId;
		req.prepayId = wechat.prepayId;
		req.nonceStr = wechat.nonceStr;
		req.timeStamp = wechat.timeStamp;
		req.packageValue = wechat.packageValue;
		req.sign = wechat.sign;
		
		// The API is created and registered with the first appId seen; later payments reuse it
		// even if their appId differs.
		if(api == null){
			api = WXAPIFactory.createWXAPI(activity, wechat.appId);
			api.registerApp(wechat.appId);
		}
		
		// 微信客户端支持支付的最低 API 版本
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported) {
			api.sendReq(req);
		}  else {
			// dealWXResult normally closes the progress dialog, but on this path no request is
			// sent, so it is closed here.
			dialog.dismiss();
			GeneraryUsing.createPPSGameDialog(
					activity,
					PPSResourcesUtil.getStringFormResouse(activity,
							"ppsgame_paymen_weixin_error"), false, null);
		}


	}
	private void finishActivity(){
    	if(activity != null){
    		activity.finish();
    	}
    }


	/**
	 * Handles only pay-type responses; other types, and error codes outside the listed cases, just
	 * close the dialog. Success reports SUCCESSPAYMENT and finishes the Activity at once; the
	 * cancel and error cases wait until the user presses the dialog, then report ERRORPAYMENT and
	 * finish.
	 */
	public void dealWXResult(BaseResp resp) {

		Log.d(PPSPlatform.TAG, "onPayFinish, errCode = " + resp.errCode);
		dismissLoadingDialog();
		// 5 为微信支付的响应类型
		if (resp.getType() == 5) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				PPSPlatform.getInstance().getListener()
						.paymentResult(PPSResultCode.SUCCESSPAYMENT);
				finishActivity();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:

				GeneraryUsing.createPPSGameDialog(activity, PPSResourcesUtil
						.getStringFormResouse(activity,
								"ppsgame_payment_cancel_msg"), false,
						new PPSGameDailog.PPSGameDialogListener() {

							@Override
							public void onclick() {
								PPSPlatform.getInstance().getListener()
										.paymentResult(PPSResultCode.ERRORPAYMENT);
								finishActivity();
							}
						});
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_COMM:
			case BaseResp.ErrCode.ERR_UNSUPPORT:
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				// The numeric errCode is passed as text into the resource's format string.
				String msg = String.format(PPSResourcesUtil.getStringFormResouse(activity,
						"psgame_paymen_weixin_msg"),resp.errCode+"");
				GeneraryUsing.createPPSGameDialog(activity,msg, false,
						new PPSGameDailog.PPSGameDialogListener() {

							@Override
							public void onclick() {
								PPSPlatform.getInstance().getListener()
										.paymentResult(PPSResultCode.ERRORPAYMENT);
								finishActivity();

							}
						});
				break;
			}
		}
	
	}
}
