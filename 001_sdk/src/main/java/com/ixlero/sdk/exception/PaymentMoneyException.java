/*
 * Signals a rejected payment amount; verifyPayment throws it with code PAYMENTMONEYEXCEPTION, and
 * the constructors only delegate.
 */
package com.ixlero.sdk.exception;

/**
 * 支付金额异常
 * 
 */
public class PaymentMoneyException extends DataException {

	private static final long serialVersionUID = 1L;

	public PaymentMoneyException(int code) {
		super(code);
	}

	public PaymentMoneyException(String msg) {
		super(msg);
	}

	public PaymentMoneyException(int code, String msg) {
		super(code, msg);
	}

}
