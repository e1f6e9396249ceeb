/*
 * Signals a failed login and carries a numeric type that tells callers which kind of failure
 * happened. The type defaults to TYPE_NORMAL and is set either explicitly or from an ECException
 * error code.
 */
package com.ecommerce.authentication;

import com.ecommerce.util.ECException;

/**	登录验证失败时抛出的异常
 */
public class AuthenticationException extends Exception {

	public static final long serialVersionUID = 1L;
	
	/**	普通错误
	 */	
	public static final int TYPE_NORMAL = 0;
	
	/**	系统禁止登陆
	 */	
	public static final int TYPE_DISABLE = 1;
	
	/**	用户帐号错误或者密码错误
	 */	
	public static final int TYPE_ERR_USER_OR_PASSWORD = 2;
	
	/**	仅仅密码错误
	 */	
	public static final int TYPE_ERR_PASSWORD = 3;

	/**	登录时IP被屏蔽了
	 */	
	public static final int TYPE_ERR_BLOCKIP=4;
	
	/**
	 * This stays TYPE_NORMAL unless a constructor sets it.
	 */
	private int m_nType = TYPE_NORMAL;

	public AuthenticationException() {
		super("Authentication Failed!");
	}

	public AuthenticationException(String err) {
		super(err);
	}

	public AuthenticationException(String err, int type) {
		super(err);
		m_nType = type;
	}
	
	public AuthenticationException(Exception exception) {
		super(exception.getMessage());
		// Copying the ECException code lets a wrapped password error still report
		// TYPE_ERR_PASSWORD through getType.
		if(exception instanceof ECException) {
			m_nType = ((ECException)exception).getErrorCode();
		}
	}

	public AuthenticationException(Exception exception,int type) {
		super(exception.getMessage());
		// An explicit type wins, even for an ECException.
		m_nType = type;
	}

	public int getType() {
		return m_nType;
	}

}
