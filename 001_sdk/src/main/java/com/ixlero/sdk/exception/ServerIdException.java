/*
 * Thrown by verifyServerId with code SERVERIDEXCEPTION for an empty, wrongly prefixed or
 * non-positive server id.
 */
package com.ixlero.sdk.exception;

/**
 * 服务器ID异常
 * 
 */
public class ServerIdException extends DataException {

	private static final long serialVersionUID = 1L;

	public ServerIdException(int code) {
		super(code);
	}

	public ServerIdException(String msg) {
		super(msg);
	}

	public ServerIdException(int code, String msg) {
		super(code, msg);
	}

}
