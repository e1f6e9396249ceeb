/*
 * Holds one row of the APPLICATIONS table as an array of string values indexed by the int
 * constants below, with the table, sequence, column names and JDBC types handed to ParentObject in
 * the constructor. Getters and setters read and write those slots through getParameter and
 * setParameter, and the level and root checks compare the stored strings with "1" or "0". Equality
 * follows APP_ID alone, and setAppId keeps the hash code in step with that id. An optional
 * allowed-address list gates requests in isAllowAccess.
 */
package com.ecommerce.data;

import com.business.util.IPAddressGroup;
import com.ecommerce.util.Utility;

import java.sql.Types;

import javax.servlet.http.HttpServletRequest;

public class Application extends ParentObject {
	public static final long serialVersionUID = 1L;

	/**
	 * Each constant is a slot index and must match the position of its column in the name array
	 * and the type assigned in setParameterTypes.
	 */
	private int APP_ID = 0;
	private int PARENT_ID = 1;
	private int ROOT_REF = 2;
	private int CURRENT_LEVEL = 3;
	private int IS_LAST_LEVEL = 4;
	private int APP_NAME = 5;
	private int DESCRIPTION = 6;
	private int LAST_MODIFIED_BY = 7;
	private int LAST_MODIFIED_DATE = 8;
	private int APP_KEY = 9;
	private int ALLOW_IP = 10;

	/**
	 * Must equal the eleven column names, since it sizes both the value array and the type array.
	 */
	private int NUMPARAMETERS = 11;

	public Application() {
		setTableName("APPLICATIONS");
		setSequenceName("S_APPLICATION_ID");
		setParameterNames(new String[] { "APP_ID", "PARENT_ID", "ROOT_REF",
				"CURRENT_LEVEL", "IS_LAST_LEVEL", "APP_NAME", "DESCRIPTION",
				"LAST_MODIFIED_BY", "LAST_MODIFIED_DATE", "APP_KEY", "ALLOW_IP" });
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		// Assigns a JDBC type to each slot, so it runs only after the type array is allocated on
		// the line above.
		setParameterTypes();
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else {
			if (!(obj instanceof Application)) {
				return false;
			} else {
				Application tmpApplication = (Application) obj;
				String appId = getParameter(APP_ID);
				String otherAppId = tmpApplication.getParameter(APP_ID);
				// Null-safe comparison: two applications with null ids are equal, while one null
				// id and one set id are not.
				if (appId == null ? otherAppId != null : !appId.equals(otherAppId)) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	public String getAllowIP() {
		String tmpstr = getParameter(ALLOW_IP);
		// A blank value such as "  " is reported as null, so callers see no restriction rather
		// than an empty list.
		if (tmpstr != null && tmpstr.trim().length() == 0)
			return null;
		return getParameter(ALLOW_IP);
	}

	public String getAppId() {
		return getParameter(APP_ID);
	}

	public String getAppKey() {
		return getParameter(APP_KEY);
	}

	public String getAppName() {
		return getParameter(APP_NAME);
	}

	public String getCurrentLevel() {
		return getParameter(CURRENT_LEVEL);
	}

	public String getDescription() {
		return getParameter(DESCRIPTION);
	}

	public String getIsLastLevel() {
		return getParameter(IS_LAST_LEVEL);
	}

	public String getLastModifiedBy() {
		return getParameter(LAST_MODIFIED_BY);
	}

	public String getLastModifiedDate() {
		// The stored date is reformatted on read by Utility, while setLastModifiedDate stores the
		// raw string unchanged.
		return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
	}

	public String getParentId() {
		return getParameter(PARENT_ID);
	}

	public String getRootRef() {
		return getParameter(ROOT_REF);
	}

	/**
	 * Relies on m_nHashCode being set from the numeric id in setAppId, so applications with equal
	 * ids also share a hash code.
	 */
	public int hashCode() {
		return m_nHashCode;
	}

	// access is granted when no IP restriction is configured or the request address is listed
	public boolean isAllowAccess(HttpServletRequest request) {
		String allowIP = getAllowIP();
		if (allowIP == null || allowIP.trim().length() == 0) {
			return true;
		}
		// A new IPAddressGroup is built from the stored list on each call, so a changed list takes
		// effect at the next check.
		return new IPAddressGroup(allowIP).isAllowIP(request.getRemoteAddr(), null);
	}

	public boolean isFirstLevel() {
		// Only the exact string "1" counts, so null or "01" gives false.
		return "1".equals(getParameter(CURRENT_LEVEL));
	}

	public boolean isLastLevel() {
		return "1".equals(getParameter(IS_LAST_LEVEL));
	}

	public boolean isRoot() {
		// Root is marked by an id of exactly "0".
		return "0".equals(getParameter(APP_ID));
	}

	public void setAllowIP(String allowIP) {
		if (allowIP != null) {
			StringBuffer temp = new StringBuffer();
			for (int i = 0; i < allowIP.length(); i++) {
				char temp2;
				if ((temp2 = allowIP.charAt(i)) != '.' && temp2 != ':'
						&& (temp2 < '1' || temp2 > '9') && (temp2 < 'a' || temp2 > 'f')
						&& temp2 < 'A' && temp2 > 'F') {
					if (temp.length() > 0)
						temp.append('|');
					temp.append(temp2);
				}
			}

			if (temp.length() > 0) {
				String tokens[] = allowIP.split(temp.toString());
				temp.delete(0, temp.length());
				for (int i = 0; i < tokens.length; i++) {
					if (tokens[i] == null || tokens[i].trim().length() == 0)
						continue;
					if (temp.length() > 0)
						temp.append(',');
					temp.append(tokens[i]);
				}

				setParameter(ALLOW_IP, temp.toString());
				return;
			}
		}
		setParameter(ALLOW_IP, allowIP);
	}

	public void setAppId(String appId) {
		setParameter(APP_ID, appId);
		try {
			// Keeps hashCode in step with the id, so "42" gives 42. A null or non-numeric id
			// throws, the exception is caught, and the previous hash code stays in place.
			m_nHashCode = Integer.parseInt(getParameter(APP_ID));
		} catch (Exception exception) {
		}
	}

	public void setAppKey(String appKey) {
		setParameter(APP_KEY, appKey);
	}

	public void setAppName(String appName) {
		setParameter(APP_NAME, appName);
	}

	public void setCurrentLevel(String currentLevel) {
		setParameter(CURRENT_LEVEL, currentLevel);
	}

	public void setDescription(String description) {
		setParameter(DESCRIPTION, description);
	}

	public void setIsLastLevel(String lastLevel) {
		setParameter(IS_LAST_LEVEL, lastLevel);
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		setParameter(LAST_MODIFIED_BY, lastModifiedBy);
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		setParameter(LAST_MODIFIED_DATE, lastModifiedDate);
	}

	private void setParameterTypes() {
		// Ids, levels and the modifier are bound as INTEGER even though they are held as strings,
		// and the modified date is bound as DATE.
		setParameterType(APP_ID, Types.INTEGER);
		setParameterType(PARENT_ID, Types.INTEGER);
		setParameterType(ROOT_REF, Types.INTEGER);
		setParameterType(CURRENT_LEVEL, Types.INTEGER);
		setParameterType(IS_LAST_LEVEL, Types.INTEGER);
		setParameterType(APP_NAME, Types.VARCHAR);
		setParameterType(DESCRIPTION, Types.VARCHAR);
		setParameterType(LAST_MODIFIED_BY, Types.INTEGER);
		setParameterType(LAST_MODIFIED_DATE, Types.DATE);
		setParameterType(APP_KEY, Types.VARCHAR);
		setParameterType(ALLOW_IP, Types.VARCHAR);
	}

	public void setParentId(String parentApplicationId) {
		setParameter(PARENT_ID, parentApplicationId);
	}

	public void setRootRef(String rootRef) {
		setParameter(ROOT_REF, rootRef);
	}

}
