package com.ixlero.sdk.payment.google.billing;

/**
 * 计费操作的结果: 响应码 (0 成功) 和说明
 * 
 * @see PPSGameLabHelper
 */
public class PPSGameLabResult {

	int mResponse;
	String mMessage;

	public PPSGameLabResult(int response, String message) {
		mResponse = response;
		if (message == null || message.trim().length() == 0) {
			mMessage = PPSGameLabHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: " + PPSGameLabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == PPSGameLabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "PPSGameLabResult: " + getMessage();
	}
}
