/*
 * Pairs a response code with a message and appends the code to it, so (-1005, "User canceled.")
 * gives "User canceled. (response: -1005)"; only code 0 counts as success.
 */
package com.ixlero.sdk.payment.google.billing;

/**
 * 计费操作的结果: 响应码 (0 成功) 和说明
 * 
 * @see PPSGameIabHelper
 */
public class PPSGameIabResult {

	int mResponse;
	String mMessage;

	public PPSGameIabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == PPSGameIabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "PPSGameIabResult: " + getMessage();
	}
}
