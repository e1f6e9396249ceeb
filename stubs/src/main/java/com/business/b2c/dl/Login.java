/* Stand-in for the business library's sign-on service (Login); skeleton until the sign-in issue fills it. */
package com.business.b2c.dl;

import com.business.b2c.yh.User;

public class Login implements java.io.Serializable
{
	public static boolean isBlockIP(String strIP)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean isLogin(long lSessionID, String strIP)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String login(long lUserID, String strIP, long[] lSessionID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String login(long lUserID, String strIP, long lTimeOut, int nX, long[] lSessionID, Object objY)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean logout(long lSessionID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean acceptLogin(String strServerIP, String[] strUserNames, long lSessionID, String strClientIP)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long[] getSID(long lUserID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getUserID(long lSessionID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getActionTime(long lSessionID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getDefaultTimeOut()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void reportLoginFail(User objUser, String strIP)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getErrorMessage()
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
