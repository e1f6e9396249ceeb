/*
 * Authenticates a login name and password and returns the SessionUser built for it, and ends
 * logins again. Authentication first rejects a blocked remote IP when a request is given, then
 * takes one of two paths chosen by configuration: a local user lookup with its own active, expiry
 * and single-login checks, or the provider's UserMgr, which fills a connection id and
 * earlier-login records through out-parameters. Earlier-login records become a warning kept in
 * m_strMessage and read back through getMessage. Every failure leaves as an
 * AuthenticationException, and logoutSession ends a back-end connection before clearing the
 * matching servlet session.
 */
package com.ecommerce.authentication;

import com.business.b2c.B2CFactory;
import com.business.b2c.dl.Login;
import com.business.b2c.dl.LoginInfo;
import com.business.b2c.yh.User;
import com.business.b2c.yh.UserMgr;
import com.business.util.IPLocalizer;
import com.ecommerce.command.ParentCommand;
import com.ecommerce.data.SessionUser;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Platform;
import com.ecommerce.util.Utility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Proveide class to implement authenction user
 *
 */
public class AuthenticationClass implements AuthenticationInterface {

	private static final Logger logger = Logger.getLogger(AuthenticationClass.class);
	
	private String m_strMessage;

	public AuthenticationClass() {
		super();
	}

	/**
	 * <p>
	 * Level: 公开
	 * </p>
	 * 
	 * @param loginName
	 * @param passwd
	 * @return
	 * @see com.ecommerce.authentication.AuthenticationInterface#authenticate(java.lang.String, java.lang.String)
	 */
	public SessionUser authenticate(String loginName, String passwd)
			throws AuthenticationException {
		// Passing a null request skips the blocked-IP check, and null is also handed on to the
		// later lookups.
		return authenticate(loginName, passwd, null);
	}

	/**
	 * <p>
	 * Level: 公开
	 * </p>
	 * 
	 * @param strUserLoginName
	 * @param strUserLoginPassword
	 * @return
	 * @see com.ecommerce.authentication.AuthenticationInterface#authenticate(java.lang.String, java.lang.String)
	 */
	public SessionUser authenticate(String strUserLoginName,
			String strUserLoginPassword, HttpServletRequest request)
			throws AuthenticationException {
		
		if(request!=null)
		{
			String ip = request.getRemoteAddr();
			// This check sits outside the try block, so its exception is not logged by the catch
			// blocks below.
			if(Login.isBlockIP(ip))
			{
				String cpId = ParentCommand.getProviderName();
				UserMgr userMgr = B2CFactory.getCoreUserMgr(cpId);
				User errUser = userMgr.getUser(strUserLoginName);
				// The failed attempt is reported only when a Login object exists for the provider;
				// the exception is thrown either way.
				Login l = B2CFactory.getLogin(cpId,userMgr);
				if(l!=null)
				{
					l.reportLoginFail(errUser, ip);
				}
				// TYPE_ERR_BLOCKIP lets callers tell a blocked address apart from a wrong
				// password.
				throw new AuthenticationException("从已被屏蔽的IP:"+request.getRemoteAddr()+"试图登录："+strUserLoginName,AuthenticationException.TYPE_ERR_BLOCKIP);
			}
		}
		
		try 
		{
			// 看B2C系统是否使用了业务部门的商业包参数..
			boolean useBusiness = Configuration.get("system.authentication.usebusiness", true);
			// The setting defaults to true, so the local-user path runs only when it is set to
			// false.
			if(!useBusiness) {
				com.ecommerce.data.User user = new UserHelper().getUserByLoginName(strUserLoginName, strUserLoginPassword);
				if(!user.isActive()) {
					logger.info("该用户帐号未被激活！");
					throw new AuthenticationException("该用户帐号未被激活！", AuthenticationException.TYPE_DISABLE);				
				}
				// Expiry is checked only when the property is exactly the string "true".
				if("true".equals(Configuration.get("system.valid.control.on"))) {
					if(new UserHelper().isUserExpired(user.getUserId(),Utility.getTimeStamp())) {
						logger.info("该用户帐号已过期！");
						throw new AuthenticationException("该用户帐号已过期！");
					}
				}
				SessionUser sUser = null;
				String onceWithSamePerson = Configuration.get("system.login.once.with.same.login.name");
				// On this path a single login per name is enforced by refusing any name that
				// AuthenticatedUsers still holds.
				if("true".equals(onceWithSamePerson)){
					if(AuthenticatedUsers.get(strUserLoginName) != null) {
						throw new AuthenticationException("该帐号已经被人使用登入系统，如果帐户被盗，请通知系统管理员！");
					}
				}
				sUser = Platform.getSessionUser(user.getUserId(), request);
				return sUser;
			}

			String cpId = ParentCommand.getProviderName();
			
			UserMgr userMgr = B2CFactory.getCoreUserMgr(cpId);

			boolean isSameName = Configuration.get("system.login.once.with.same.login.name", false);
			// This one-element array serves as an out-parameter for the connection id that
			// userLogin assigns; it is read again when the session id is set.
			long[] connId = new long[1];
			ArrayList loginInfo = new ArrayList();
			
			// The boolean setting is passed on as the integer 1 or 0.
			User user = userMgr.userLogin(strUserLoginName, strUserLoginPassword, request, isSameName?1:0,connId,loginInfo);
			if (user == null) {							
				logger.info(userMgr.getErrorMessage());
				throw new AuthenticationException(userMgr.getErrorMessage());
			} else {
				// Earlier logins do not fail authentication; they only build a warning. For two
				// records the text reads ip1(place1)time1,ip2(place2)time2, where each place is
				// the first element returned by IPLocalizer.search.
				if(loginInfo.size()>0) {
					StringBuffer sb = new StringBuffer();
					sb.append("该帐号已经被人从");
					for(int i=0;i<loginInfo.size();i++) {
						LoginInfo li = (LoginInfo)loginInfo.get(i);
						if(i>0) sb.append(',');
						sb.append(li.getLoginIP()).append('(').append(IPLocalizer.search(li.getLoginIP())[0]).append(')').append(li.getLoginTimeStr());							
					}
					sb.append("使用登入系统，如果帐户被盗，请通知系统管理员！");
					// This is the only place the message is set, and it is never cleared, so a
					// reused instance keeps the warning from an earlier login.
					m_strMessage = sb.toString();
				}
			}
			SessionUser sessionUser = Platform.getSessionUser(String.valueOf(user.getID()),request);
			// The connection id is stored on the session user so that setUserLogoutInfo can later
			// find this session by it.
			sessionUser.setUserSessionId(connId[0],request);
			return sessionUser;
		} catch (AuthenticationException e) {
			logger.error("登录异常："+e + (request!=null?request.getRemoteAddr() : ""));
			throw e;
		} catch (ECException e1) {
			// Password, user-or-password and blocked-IP codes are not logged; every ECException is
			// wrapped, and its error code becomes the new exception's type.
			if (e1.getErrorCode()!=AuthenticationException.TYPE_ERR_PASSWORD 
				&& e1.getErrorCode()!=AuthenticationException.TYPE_ERR_USER_OR_PASSWORD
				&& e1.getErrorCode()!=AuthenticationException.TYPE_ERR_BLOCKIP) 
				logger.error("登录异常。"+e1 + (request!=null?request.getRemoteAddr() : ""));
			throw new AuthenticationException(e1);
		} catch (Exception e) {
			// Any other failure becomes an exception of type TYPE_NORMAL.
			logger.error("登录异常。", e);
			throw new AuthenticationException("登录失败："+e.getMessage());
		}
	}

	/**
	 * <p>
	 * Level: 公开
	 * </p>
	 * 
	 * @return
	 * @see com.ecommerce.authentication.AuthenticationInterface#getMessage()
	 */
	public String getMessage() {
		if (m_strMessage != null) {
			return m_strMessage;
		}
		// Callers get an empty string rather than null.
		return "";
	}

	public boolean logout(HttpSession session) {
		if(session!=null) {
			// Every attribute is removed, but the session itself stays valid and
			// AuthenticatedUsers is not touched.
			Enumeration attributeNames=session.getAttributeNames();
			while(attributeNames.hasMoreElements()) {
				String name=(String)attributeNames.nextElement();
				session.removeAttribute(name);
			}
			return true;
		} else {
			return false;
		}
	}
		
	public boolean logoutSession(ServletContext context, long backConnId, String userIp) {
		String cpId = ParentCommand.getProviderName();
		UserMgr userMgr = B2CFactory.getCoreUserMgr(cpId);
		Login login = B2CFactory.getLogin(cpId,userMgr);
		
		// The user id is read before logout because it is only needed for the log line.
		long userId = login.getUserID(backConnId);
		boolean result = login.logout(backConnId);
		if (result) {
			logger.info("用户ID："+userId+"登录号："+backConnId+"的连接已被用户从"+userIp+"强制踢出");
			// Servlet-side cleanup happens only when the back-end logout succeeded.
			setUserLogoutInfo(context,backConnId,userIp);
		}
		return result;

	}

	private void setUserLogoutInfo(ServletContext context, long backUserConnId, String userIp) {
		HashSet sessions=(HashSet)context.getAttribute("_sessions");
		// Without a "_sessions" attribute in the context, no session is changed.
		if(sessions==null) return;
		// Iteration holds the set's lock so that other code locking the same set cannot change it
		// at the same time.
		synchronized(sessions) {
		Iterator iterator=sessions.iterator();
		while(iterator.hasNext()) {			
			HttpSession session=(HttpSession)iterator.next();
			SessionUser user=(SessionUser)session.getAttribute(SUCCESSFULLY_SESSION_NAME);
			if(user!=null && user.getUserSessionId(false)==backUserConnId) {
				AuthenticatedUsers.remove(user.getLoginName());
				session.removeAttribute(SUCCESSFULLY_SESSION_NAME);
				// These literals match FORCE_LOGOUT_IP_VAR_NAME and FORCE_LOGOUT_TIME_VAR_NAME, so
				// readers find the IP of whoever forced the logout and the time in epoch
				// milliseconds.
				session.setAttribute("_foIP",userIp);
				session.setAttribute("_foTIME",new Long(System.currentTimeMillis()));
				// Only the first session with this connection id is cleared.
				break;
			}
		}
		}
	}
}
