/* Stand-in for the business library's user store manager (UserMgr); skeleton until the sign-in issue fills it. */
package com.business.b2c.yh;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class UserMgr
{
	public User getUser(String strLoginName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public User getUser(long lSessionID, HttpServletRequest request)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public User getUser(long lSessionID, String strIP)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public User userLogin(String strLoginName, String strPassword, HttpServletRequest request, int nSingleLoginMode, long[] lSessionID, ArrayList lstLoginInfo)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getErrorMessage()
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
