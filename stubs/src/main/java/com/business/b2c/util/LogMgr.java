/* Stand-in for the business library's audit log writer (LogMgr); skeleton until the issue that owns it fills it. */
package com.business.b2c.util;

import javax.servlet.http.HttpServletRequest;

public class LogMgr
{
	public static boolean add(String strProvider, HttpServletRequest request, int nActionID, int nFlag, long lUserID, long lSessionID, String strData)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean add(String strProvider, int nActionID, int nFlag, long lUserID, long lSessionID, String strData, Object objA, String strClientName, Object objB)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean add(int nLogType, int nFlag, int nX, long lUserID, long lSessionID, String strMessage, String strIP, Object objA, Object objB)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean add(int nLogType, int nFlag, long lUserID, String strMessage, long lSessionID, HttpServletRequest request)
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
