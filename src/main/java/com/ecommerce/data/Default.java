/*
 * Holds one row of the DEFAULTS table tying a user id and role id to a locale and language, along
 * with who last changed it and when. Each value is a string slot in ParentObject addressed by the
 * index constants, and JDBC types are assigned in setParameterTypes.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.sql.Types;

public class Default extends ParentObject {
	public static final long serialVersionUID = 1L;

	private int DEFAULT_ID = 0;

	private int USER_ID = 1;

	private int ROLE_ID = 2;

	private int LOCALE = 3;

	private int LANGUAGE = 4;

	private int LAST_MODIFIED_BY = 5;

	private int LAST_MODIFIED_DATE = 6;

	/**
	 * Seven slots, matching the seven column names in the constructor.
	 */
	private int NUMPARAMETERS = 7;

	public Default() {
		setTableName("DEFAULTS");
		setSequenceName("S_DEFAULT_ID");
		setParameterNames(new String[] { "DEFAULT_ID", "USER_ID", "ROLE_ID",
				"LOCALE", "LANGUAGE", "LAST_MODIFIED_BY", "LAST_MODIFIED_DATE" });
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		setParameterTypes();
	}

	public String getDefaultId() {
		return getParameter(DEFAULT_ID);
	}

	public String getLanguage() {
		return getParameter(LANGUAGE);
	}

	public String getLastModifiedBy() {
		return getParameter(LAST_MODIFIED_BY);
	}

	public String getLastModifiedDate() {
		// The stored date is reformatted on read, while setLastModifiedDate keeps the raw string.
		return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
	}

	public String getLocale() {
		return getParameter(LOCALE);
	}

	public String getRoleId() {
		return getParameter(ROLE_ID);
	}

	public String getUserId() {
		return getParameter(USER_ID);
	}

	public void setDefaultId(String defaultId) {
		setParameter(DEFAULT_ID, defaultId);
	}

	public void setLanguage(String language) {
		setParameter(LANGUAGE, language);
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		setParameter(LAST_MODIFIED_BY, lastModifiedBy);
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		setParameter(LAST_MODIFIED_DATE, lastModifiedDate);
	}

	public void setLocale(String locale) {
		setParameter(LOCALE, locale);
	}

	private void setParameterTypes() {
		setParameterType(DEFAULT_ID, Types.INTEGER);
		setParameterType(USER_ID, Types.INTEGER);
		setParameterType(ROLE_ID, Types.INTEGER);
		// Locale and language are bound as VARCHAR, the ids and modifier as INTEGER, and the date
		// as DATE.
		setParameterType(LOCALE, Types.VARCHAR);
		setParameterType(LANGUAGE, Types.VARCHAR);
		setParameterType(LAST_MODIFIED_BY, Types.INTEGER);
		setParameterType(LAST_MODIFIED_DATE, Types.DATE);
	}

	public void setRoleId(String roleId) {
		setParameter(ROLE_ID, roleId);
	}

	public void setUserId(String userId) {
		setParameter(USER_ID, userId);
	}

}
