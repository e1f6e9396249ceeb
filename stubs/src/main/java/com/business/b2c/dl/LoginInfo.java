/* Stand-in for the business library's record of an active login (LoginInfo): written from this project's callers. */
package com.business.b2c.dl;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Where and when an account's still active login was made.
 */
public class LoginInfo
{
	private String m_strLoginIP;
	private long m_lLoginTime;

	public LoginInfo(String strLoginIP, long lLoginTime)
	{
		m_strLoginIP = strLoginIP;
		m_lLoginTime = lLoginTime;
	}

	public String getLoginIP()
	{
		return m_strLoginIP;
	}

	public String getLoginTimeStr()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(m_lLoginTime));
	}
}
