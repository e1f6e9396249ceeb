/*
 * Holds one row of the AUDITLOGS table: log id, user id, IP address, visited page and log date,
 * each stored as a string in the ParentObject slot named by its index constant. A logon/logout
 * flag is kept beside the row rather than in any column.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.sql.Types;

public class AuditLog extends ParentObject {
	public static final long serialVersionUID = 1L;

	private int LOG_ID = 0;

	private int USER_ID = 1;

	private int IP_ADDRESS = 2;

	private int PAGE_VISITED = 3;

	private int LOG_DATE = 4;

	/**
	 * Sizes the value and type arrays, so it must equal the five column names.
	 */
	private int NUMPARAMETERS = 5;

	public AuditLog() {
		setTableName("AUDITLOGS");
		setSequenceName("S_LOG_ID");
		setParameterNames(new String[] { "LOG_ID", "USER_ID", "IP_ADDRESS",
				"PAGE_VISITED", "LOG_DATE" });
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		setParameterTypes();
	}

	public String getIpAddress() {
		return getParameter(IP_ADDRESS);
	}

	public String getLogDate() {
		// The stored date is reformatted on read, while the setter keeps the raw string.
		return Utility.convertToDefaultDateFormat(getParameter(LOG_DATE));
	}

	public String getLogId() {
		return getParameter(LOG_ID);
	}

	public String getPageVisited() {
		return getParameter(PAGE_VISITED);
	}

	public String getUserId() {
		return getParameter(USER_ID);
	}
	
	/**
	 * This flag is not among the parameter names, so it lives only in this object and defaults to
	 * false.
	 */
	private boolean logForLogonAndLogout = false;

	public boolean isLogForLogonAndLogout() {
		return logForLogonAndLogout;
	}

	public void setLogForLogonAndLogout(boolean isLogonAndLogout) {
		this.logForLogonAndLogout = isLogonAndLogout;
	}

	public void setIpAddress(String ipAddress) {
		setParameter(IP_ADDRESS, ipAddress);
	}

	public void setLogDate(String logDate) {
		setParameter(LOG_DATE, logDate);
	}

	public void setLogId(String logId) {
		setParameter(LOG_ID, logId);
	}

	public void setPageVisited(String pageVisited) {
		setParameter(PAGE_VISITED, pageVisited);
	}

	private void setParameterTypes() {
		// Ids are bound as INTEGER, the address and page as VARCHAR, and the date as DATE.
		setParameterType(LOG_ID, Types.INTEGER);
		setParameterType(USER_ID, Types.INTEGER);
		setParameterType(IP_ADDRESS, Types.VARCHAR);
		setParameterType(PAGE_VISITED, Types.VARCHAR);
		setParameterType(LOG_DATE, Types.DATE);
	}

	public void setUserId(String userId) {
		setParameter(USER_ID, userId);
	}

}
