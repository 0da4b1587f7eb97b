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
		mMessage = message + " (response: " + response + ")";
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
