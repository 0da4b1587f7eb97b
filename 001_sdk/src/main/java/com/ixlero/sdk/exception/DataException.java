package com.ixlero.sdk.exception;

/**
 * 数据异常类
 * 
 */
public class DataException extends Exception {

	private static final long serialVersionUID = 1L;

	/** role exception */
	public static final int ROLEREXCEPTION = 1;

	/** serverid exception */
	public static final int SERVERIDEXCEPTION = 2;

	/** role and serverid exception */
	public static final int ROLERANDSERVERIDEXCEPTION = 3;

	/** payment money exception */
	public static final int PAYMENTMONEYEXCEPTION = 4;

	/** error code */
	public int errcode = -1;

	/** error message */
	public String errMessage;

	/**
	 * Built from a code only: the message stays null and getMessage() also returns null.
	 */
	public DataException(int code) {
		this.errcode = code;
	}

	/**
	 * Built from a message only: errcode stays at -1.
	 */
	public DataException(String msg) {
		super(msg);
		this.errMessage = msg;
	}

	public DataException(int code, String msg) {
		super(msg);
		this.errcode = code;
		this.errMessage = msg;
	}

	/**
	 * the error code
	 * 
	 * @return
	 */
	public int getErrcode() {
		return errcode;
	}

	/**
	 * message
	 * 
	 * @return
	 */
	public String getErrMessage() {
		return errMessage;
	}

}
