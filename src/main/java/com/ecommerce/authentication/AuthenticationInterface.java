package com.ecommerce.authentication;

import com.ecommerce.data.SessionUser;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Implementations are created by reflection in AuthenticationResourceManager and need a public
 * no-argument constructor.
 */
public interface AuthenticationInterface {
	//登录成功后存储的对象名
	public String SUCCESSFULLY_SESSION_NAME="SuccessfullyAuthenticatedUser";
	//用户被强制退出后，强制退出者的IP
	public String FORCE_LOGOUT_IP_VAR_NAME="_foIP";
	//用户被强制退出的时间
	public String FORCE_LOGOUT_TIME_VAR_NAME="_foTIME";
	
	/**
	 * Authenticates the user and returns the session user.
	 *
	 * @param loginName login name of the user
	 * @param passwd password of the user
	 * @exception com.ecommerce.authentication.AuthenticationException if authentication fails
	 */
	public SessionUser authenticate(String loginName, String passwd) throws AuthenticationException;
	
	/**
	 * Authenticates the user and returns the session user.
	 *
	 * @param loginName login name of the user
	 * @param passwd password of the user
	 * @param request current request, may be null
	 * @exception com.ecommerce.authentication.AuthenticationException if authentication fails
	 */
	public SessionUser authenticate(String loginName, String passwd, HttpServletRequest request) throws AuthenticationException;

	/**
	 * This method return the message to display to the user if
	 * some thing wrong happen with him.
	 *
	 * @return message to display to user
	 */
	public String getMessage();
	
	/**
	 * Returns whether a session was there to clear.
	 */
	public boolean logout(HttpSession session);
	
	/**
	 * sessionId is the back-end connection id stored through setUserSessionId, not the servlet
	 * session id. userIp is the address that forced the logout.
	 */
	public boolean logoutSession(ServletContext context, long sessionId, String userIp); 
}
