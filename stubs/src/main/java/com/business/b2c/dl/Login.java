/* Stand-in for the business library's single-sign-on service (Login): not a rebuild of that
 * service, a plain replacement that lets the project's sign-in run. It keeps one provider's
 * sign-on sessions in memory and reads these config.properties settings:
 *   singleSignOn.defaultTimeout   idle time in ms after which a session ends (default 1800000)
 *   singleSignOn.blockIP          addresses refused on every request and login (IPAddressGroup
 *                                 syntax: exact, 192.168.1.*, ranges a-b, CIDR; empty = none)
 *   singleSignOn.trustedServers   servers whose logins acceptLogin takes over (same syntax;
 *                                 empty = none) */
package com.business.b2c.dl;

import com.business.b2c.B2CFactory;
import com.business.b2c.util.LongList;
import com.business.b2c.yh.User;
import com.business.util.IPAddressGroup;
import com.ecommerce.util.Configuration;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The sign-on sessions of one provider. A session id is a random positive number, bound to the
 * user and the client IP address it was opened for; it ends on logout or after the timeout
 * without activity.
 */
public class Login implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(Login.class);
	private static final SecureRandom g_objRandom = new SecureRandom();
	/** Log type of a failed or refused login in SYSTEMLOGS. */
	private static final int LOG_TYPE_LOGIN_FAIL = 202;

	/** One sign-on session. */
	private static class SignOn implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		long m_lUserID;
		String m_strIP;
		long m_lLoginTime;
		long m_lTimeOut;
		volatile long m_lActionTime;

		SignOn(long lUserID, String strIP, long lTimeOut)
		{
			m_lUserID = lUserID;
			m_strIP = strIP;
			m_lTimeOut = lTimeOut;
			m_lLoginTime = m_lActionTime = System.currentTimeMillis();
		}

		boolean isExpired(long lNow)
		{
			return lNow - m_lActionTime > m_lTimeOut;
		}
	}

	private String m_strProvider;
	private Map m_mapSignOn = new ConcurrentHashMap();
	private String m_strErrorMessage = "";

	public Login(String strProvider)
	{
		m_strProvider = strProvider;
	}

	/**
	 * True when the address matches the setting singleSignOn.blockIP.
	 */
	public static boolean isBlockIP(String strIP)
	{
		String strBlock = Configuration.get("singleSignOn.blockIP", "").trim();
		return strBlock.length() > 0 && strIP != null && new IPAddressGroup(strBlock).isAllowIP(strIP, null);
	}

	/** The live session of that id, or null (an expired one is dropped). */
	private SignOn getSignOn(long lSessionID)
	{
		SignOn signOn = (SignOn) m_mapSignOn.get(Long.valueOf(lSessionID));
		if (signOn == null)
		{
			m_strErrorMessage = "登录信息不存在或已退出。";
		}
		else if (signOn.isExpired(System.currentTimeMillis()))
		{
			m_mapSignOn.remove(Long.valueOf(lSessionID));
			m_strErrorMessage = "登录已超时。";
			signOn = null;
		}
		return signOn;
	}

	/**
	 * True while the session is alive and was opened from that address; each check counts as
	 * activity.
	 */
	public boolean isLogin(long lSessionID, String strIP)
	{
		SignOn signOn = getSignOn(lSessionID);
		if (signOn == null)
			return false;
		if (strIP != null && !strIP.equals(signOn.m_strIP))
		{
			m_strErrorMessage = "登录信息不属于IP：" + strIP;
			return false;
		}
		signOn.m_lActionTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * Opens a session for an authenticated user; its id goes into lSessionID[0].
	 * @return null on success, else the reason.
	 */
	public String login(long lUserID, String strIP, long[] lSessionID)
	{
		return login(lUserID, strIP, getDefaultTimeOut(), -1, lSessionID, null);
	}

	/**
	 * The same with an own timeout in ms (0 or less: the default).
	 */
	public String login(long lUserID, String strIP, long lTimeOut, int nX, long[] lSessionID, Object objY)
	{
		if (lUserID < 0)
		{
			lSessionID[0] = -1;
			return m_strErrorMessage = "用户ID无效：" + lUserID;
		}
		lSessionID[0] = open(lUserID, strIP, lTimeOut > 0 ? lTimeOut : getDefaultTimeOut());
		return null;
	}

	private long open(long lUserID, String strIP, long lTimeOut)
	{
		long lID;
		Long key;
		do
		{
			lID = g_objRandom.nextLong() & Long.MAX_VALUE;
			key = Long.valueOf(lID);
		}
		while (lID == 0 || m_mapSignOn.putIfAbsent(key, new SignOn(lUserID, strIP, lTimeOut)) != null);
		logger.info("用户ID：" + lUserID + "登录，登录号：" + lID + " IP：" + strIP);
		return lID;
	}

	/**
	 * Ends the session; true if there was one.
	 */
	public boolean logout(long lSessionID)
	{
		return m_mapSignOn.remove(Long.valueOf(lSessionID)) != null;
	}

	/**
	 * Takes over a login made on another server of the sign-on group (strServerIP must match the
	 * setting singleSignOn.trustedServers): the session id lSessionID is opened here for the
	 * first known login name, bound to strClientIP.
	 */
	public boolean acceptLogin(String strServerIP, String[] strUserNames, long lSessionID, String strClientIP)
	{
		String strTrusted = Configuration.get("singleSignOn.trustedServers", "").trim();
		if (strTrusted.length() == 0 || !new IPAddressGroup(strTrusted).isAllowIP(strServerIP, null))
		{
			m_strErrorMessage = "不接受来自" + strServerIP + "的登录同步。";
			return false;
		}
		if (lSessionID <= 0)
		{
			m_strErrorMessage = "登录号无效：" + lSessionID;
			return false;
		}
		for (int i = 0; strUserNames != null && i < strUserNames.length; i++)
		{
			User user = B2CFactory.getCoreUserMgr(m_strProvider).getUser(strUserNames[i]);
			if (user != null)
			{
				m_mapSignOn.put(Long.valueOf(lSessionID), new SignOn(user.getID(), strClientIP, getDefaultTimeOut()));
				logger.info(strServerIP + "同步登录：" + strUserNames[i] + " 登录号：" + lSessionID + " IP：" + strClientIP);
				return true;
			}
		}
		m_strErrorMessage = "同步登录的用户不存在。";
		return false;
	}

	/** The live sessions of a user. */
	public long[] getSID(long lUserID)
	{
		LongList lstID = new LongList();
		for (Iterator it = m_mapSignOn.keySet().iterator(); it.hasNext();)
		{
			Long key = (Long) it.next();
			SignOn signOn = (SignOn) m_mapSignOn.get(key);
			if (signOn != null && signOn.m_lUserID == lUserID && getSignOn(key.longValue()) != null)
				lstID.add(key.longValue());
		}
		long[] arrayID = new long[lstID.size()];
		for (int i = 0; i < arrayID.length; i++)
			arrayID[i] = lstID.get(i);
		return arrayID;
	}

	/** Where and when the user's live sessions were opened. */
	public List getLoginInfo(long lUserID)
	{
		long[] arrayID = getSID(lUserID);
		List lstInfo = new ArrayList(arrayID.length);
		for (int i = 0; i < arrayID.length; i++)
		{
			SignOn signOn = (SignOn) m_mapSignOn.get(Long.valueOf(arrayID[i]));
			if (signOn != null)
				lstInfo.add(new LoginInfo(signOn.m_strIP, signOn.m_lLoginTime));
		}
		return lstInfo;
	}

	/** The user of a live session, or -1. */
	public long getUserID(long lSessionID)
	{
		SignOn signOn = getSignOn(lSessionID);
		return signOn == null ? -1 : signOn.m_lUserID;
	}

	/** The time of the session's last activity in ms, or 0 when it is not alive. */
	public long getActionTime(long lSessionID)
	{
		SignOn signOn = getSignOn(lSessionID);
		return signOn == null ? 0 : signOn.m_lActionTime;
	}

	public long getDefaultTimeOut()
	{
		return Configuration.get("singleSignOn.defaultTimeout", 1800000L);
	}

	/**
	 * Records a failed or refused login (user may be null) as an audit record.
	 */
	public void reportLoginFail(User objUser, String strIP)
	{
		long lUserID = objUser == null ? -1 : objUser.getID();
		String strMessage = "登录失败：" + (objUser == null ? "未知用户" : objUser.getLoginName()[0]) + " IP：" + strIP;
		logger.warn(strMessage);
		B2CFactory.getLogMgr(m_strProvider, null).add(LOG_TYPE_LOGIN_FAIL, 1, -1, lUserID, -1, strMessage, strIP, null, null);
	}

	public String getErrorMessage()
	{
		return m_strErrorMessage;
	}
}
