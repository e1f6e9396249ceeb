/*
 * Holds one row of the DATATYPES table: a named data type with its decode settings, owning
 * application and department flag. Values sit in ParentObject slots addressed by the index
 * constants. Three flags are read as booleans that are true only for the string "1", and the
 * last-modified date is reformatted on read.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.sql.Types;

public class DataType extends ParentObject {
	public static final long serialVersionUID = 1L;

	private int DT_ID = 0;

	private int DT_NAME = 1;

	private int DECODE_ENABLED = 2;

	private int DECODE_METHOD = 3;

	private int APP_ID = 4;

	private int DESCRIPTION = 5;

	private int LAST_MODIFIED_BY = 6;

	private int LAST_MODIFIED_DATE = 7;
	
	/**
	 * These last two slots follow the date column, and their order must match both the name array
	 * and setParameterTypes.
	 */
	private int DECODE_IMMEDIATELY = 8;
	
	private int TO_DEPT = 9;


	/**
	 * Ten slots, matching the ten column names.
	 */
	private int NUMPARAMETERS = 10;

	public DataType() {
		setTableName("DATATYPES");
		setSequenceName("S_DT_ID");
		setParameterNames(new String[] { "DT_ID", "DT_NAME", "DECODE_ENABLED",
				"DECODE_METHOD", "APP_ID", "DESCRIPTION", "LAST_MODIFIED_BY",
				"LAST_MODIFIED_DATE", "DECODE_IMMEDIATELY", "TO_DEPT" });
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		setParameterTypes();
	}

	public String getAppId() {
		return getParameter(APP_ID);
	}

	public String getDecodeEnabled() {
		return getParameter(DECODE_ENABLED);
	}

	public String getDecodeImmediately() {
		return getParameter(DECODE_IMMEDIATELY);
	}

	public String getDecodeMethod() {
		return getParameter(DECODE_METHOD);
	}

	public String getDescription() {
		return getParameter(DESCRIPTION);
	}

	public String getDtId() {
		return getParameter(DT_ID);
	}

	public String getDtName() {
		return getParameter(DT_NAME);
	}

	public String getLastModifiedBy() {
		return getParameter(LAST_MODIFIED_BY);
	}

	public String getLastModifiedDate() {
		// Reformatted on read by Utility, while the setter stores the raw string.
		return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
	}

	public String getToDept() {
		return getParameter(TO_DEPT);
	}

	public boolean isDecodeEnabled() {
		// True only for "1", so null, "0" or "true" all give false.
		return "1".equals(getParameter(DECODE_ENABLED));
	}

	public boolean isDecodeImmediately() {
		return "1".equals(getParameter(DECODE_IMMEDIATELY));
	}

	public boolean isToDept() {
		return "1".equals(getParameter(TO_DEPT));
	}

	public void setAppId(String appId) {
		setParameter(APP_ID, appId);
	}

	public void setDecodeEnabled(String decodeEnabled) {
		setParameter(DECODE_ENABLED, decodeEnabled);
	}

	public void setDecodeImmediately(String decodeImmediately) {
		setParameter(DECODE_IMMEDIATELY, decodeImmediately);
	}

	public void setDecodeMethod(String decodeMethod) {
		setParameter(DECODE_METHOD, decodeMethod);
	}

	public void setDescription(String description) {
		setParameter(DESCRIPTION, description);
	}

	public void setDtId(String dtId) {
		setParameter(DT_ID, dtId);
	}

	public void setDtName(String dtName) {
		setParameter(DT_NAME, dtName);
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		setParameter(LAST_MODIFIED_BY, lastModifiedBy);
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		setParameter(LAST_MODIFIED_DATE, lastModifiedDate);
	}

	/**
	 * The three flags are bound as INTEGER columns alongside the ids, while the name, method and
	 * description are bound as VARCHAR.
	 */
	private void setParameterTypes() {
		setParameterType(DT_ID, Types.INTEGER);
		setParameterType(DT_NAME, Types.VARCHAR);
		setParameterType(DECODE_ENABLED, Types.INTEGER);
		setParameterType(DECODE_METHOD, Types.VARCHAR);
		setParameterType(APP_ID, Types.INTEGER);
		setParameterType(DESCRIPTION, Types.VARCHAR);
		setParameterType(LAST_MODIFIED_BY, Types.INTEGER);
		setParameterType(LAST_MODIFIED_DATE, Types.DATE);
		setParameterType(DECODE_IMMEDIATELY, Types.INTEGER);
		setParameterType(TO_DEPT, Types.INTEGER);
	}

	public void setToDept(String toDept) {
		setParameter(TO_DEPT, toDept);
	}

}
