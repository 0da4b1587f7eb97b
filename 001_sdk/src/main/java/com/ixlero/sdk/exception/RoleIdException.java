/*
 * Role id failure type with the usual three DataException constructors; verifyRoleId declares it
 * but does not throw it.
 */
package com.ixlero.sdk.exception;

/**
 * 角色ID异常
 * 
 */
public class RoleIdException extends DataException {

	private static final long serialVersionUID = 1L;

	public RoleIdException(int code) {
		super(code);
	}

	public RoleIdException(String msg) {
		super(msg);
	}

	public RoleIdException(int code, String msg) {
		super(code, msg);
	}

}
