/* Stand-in for the business library's user store manager (UserMgr): written from this project's
 * callers. It reads the users of the project's own USERS table (UserHelper) and checks passwords
 * the way the project stores them (EncryptionManager); sessions are the provider's Login. */
package com.business.b2c.yh;

import com.business.b2c.B2CFactory;
import com.business.b2c.dl.Login;
import com.ecommerce.authentication.AuthenticationException;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.util.ECException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Finds users and signs them on.
 */
public class UserMgr
{
	private static final Logger logger = Logger.getLogger(UserMgr.class);

	private String m_strProvider;
	private String m_strErrorMessage = "";

	public UserMgr(String strProvider)
	{
		m_strProvider = strProvider;
	}

	private User toUser(com.ecommerce.data.User objUser)
	{
		if (objUser == null || objUser.getUserId() == null)
			return null;
		return new User(m_strProvider, Long.parseLong(objUser.getUserId()), new String[]{objUser.getLoginName()},
				objUser.getPassword(), objUser.isActive());
	}

	/**
	 * The user of that login name, or null.
	 */
	public User getUser(String strLoginName)
	{
		try
		{
			User user = toUser(new UserHelper().getUserByLoginName(strLoginName));
			if (user == null)
				m_strErrorMessage = "用户不存在：" + strLoginName;
			return user;
		}
		catch (ECException e)
		{
			logger.error("读取用户异常：" + strLoginName, e);
			m_strErrorMessage = e.getMessage();
			return null;
		}
	}

	public User getUser(long lSessionID, HttpServletRequest request)
	{
		return getUser(lSessionID, request.getRemoteAddr());
	}

	/**
	 * The user signed on under that session from that address, or null.
	 */
	public User getUser(long lSessionID, String strIP)
	{
		Login login = B2CFactory.getLogin(m_strProvider, this);
		if (!login.isLogin(lSessionID, strIP))
		{
			m_strErrorMessage = login.getErrorMessage();
			return null;
		}
		try
		{
			User user = toUser(new UserHelper().get(String.valueOf(login.getUserID(lSessionID))));
			if (user != null)
				user.setSessionID(lSessionID);
			return user;
		}
		catch (ECException e)
		{
			logger.error("读取用户异常：" + lSessionID, e);
			m_strErrorMessage = e.getMessage();
			return null;
		}
	}

	/**
	 * Checks the login name and password and opens a sign-on session; its id goes into
	 * lSessionID[0] and the account's other live logins into lstLoginInfo (LoginInfo). With
	 * nSingleLoginMode 1 an account that is signed on already is refused.
	 * @throws ECException with an AuthenticationException type as its code: an unknown user,
	 *         a wrong password, a disabled account.
	 */
	public User userLogin(String strLoginName, String strPassword, HttpServletRequest request, int nSingleLoginMode, long[] lSessionID, ArrayList lstLoginInfo) throws ECException
	{
		String strIP = request == null ? null : request.getRemoteAddr();
		Login login = B2CFactory.getLogin(m_strProvider, this);
		User user = getUser(strLoginName);
		if (user == null)
		{
			login.reportLoginFail(null, strIP);
			throw new ECException(m_strErrorMessage = "用户不存在。", AuthenticationException.TYPE_ERR_USER_OR_PASSWORD);
		}
		if (!user.checkPassword(strPassword))
		{
			login.reportLoginFail(user, strIP);
			throw new ECException(m_strErrorMessage = "密码错误。", AuthenticationException.TYPE_ERR_PASSWORD);
		}
		if (!user.isActive())
		{
			login.reportLoginFail(user, strIP);
			throw new ECException(m_strErrorMessage = "该用户帐号已被停用。", AuthenticationException.TYPE_DISABLE);
		}
		lstLoginInfo.addAll(login.getLoginInfo(user.getID()));
		if (nSingleLoginMode == 1 && lstLoginInfo.size() > 0)
		{
			m_strErrorMessage = "该帐号已经被人使用登入系统，如果帐户被盗，请通知系统管理员！";
			return null;
		}
		String strError = login.login(user.getID(), strIP, lSessionID);
		if (strError != null)
		{
			m_strErrorMessage = strError;
			return null;
		}
		user.setSessionID(lSessionID[0]);
		return user;
	}

	public String getErrorMessage()
	{
		return m_strErrorMessage;
	}
}
