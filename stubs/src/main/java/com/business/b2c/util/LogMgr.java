/* Stand-in for the business library's audit log writer (LogMgr): written from this project's callers. */
package com.business.b2c.util;

import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;

import java.sql.Types;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Writes the library's audit records (role switches, refused requests, failed logins, data
 * changes) as rows of the table SYSTEMLOGS, through the project's own base.db connection
 * settings. Types seen: 200 role switch, 201 access denied, 202 failed login; flag 1 means refused
 * or failed, 0 success.
 */
public class LogMgr
{
	private static final Logger logger = Logger.getLogger(LogMgr.class);
	private static final String SQL_INSERT = "INSERT INTO SYSTEMLOGS(LOG_TYPE,FLAG,USER_ID,SESSION_ID,IP_ADDRESS,MESSAGE,LOG_TIME) VALUES(?,?,?,?,?,?,CURRENT_TIMESTAMP)";
	private static final int[] TYPES = {Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR};

	private String m_strProvider;

	public LogMgr(String strProvider)
	{
		m_strProvider = strProvider;
	}

	private static boolean write(int nLogType, int nFlag, long lUserID, long lSessionID, String strIP, String strMessage)
	{
		DatabaseManager db = new DatabaseManager(Configuration.get("base.db.datasource"), Configuration.get("base.db.pool.name"), Configuration.get("base.db.providername"));
		try
		{
			db.executeUpdate(SQL_INSERT, new String[]{String.valueOf(nLogType), String.valueOf(nFlag), String.valueOf(lUserID), String.valueOf(lSessionID), strIP, strMessage}, TYPES);
			return true;
		}
		catch (Exception e)
		{
			logger.error("写审计记录异常：" + strMessage, e);
			return false;
		}
		finally
		{
			try
			{
				db.close();
			}
			catch (Exception e)
			{
				logger.error("关闭数据库连接异常。", e);
			}
		}
	}

	/**
	 * A data-change record: strData is "id@&#class@&#property@&#old@&#new".
	 */
	public static boolean add(String strProvider, HttpServletRequest request, int nActionID, int nFlag, long lUserID, long lSessionID, String strData)
	{
		return write(nActionID, nFlag, lUserID, lSessionID, request == null ? null : request.getRemoteAddr(), strData);
	}

	/**
	 * The same without a request; the client name stands where the IP address would.
	 */
	public static boolean add(String strProvider, int nActionID, int nFlag, long lUserID, long lSessionID, String strData, Object objA, String strClientName, Object objB)
	{
		return write(nActionID, nFlag, lUserID, lSessionID, strClientName, strData);
	}

	public boolean add(int nLogType, int nFlag, int nX, long lUserID, long lSessionID, String strMessage, String strIP, Object objA, Object objB)
	{
		return write(nLogType, nFlag, lUserID, lSessionID, strIP, strMessage);
	}

	public boolean add(int nLogType, int nFlag, long lUserID, String strMessage, long lSessionID, HttpServletRequest request)
	{
		return write(nLogType, nFlag, lUserID, lSessionID, request == null ? null : request.getRemoteAddr(), strMessage);
	}

	public String toString()
	{
		return "LogMgr[" + m_strProvider + "]";
	}
}
