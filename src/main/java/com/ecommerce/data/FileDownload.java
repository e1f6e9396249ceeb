/*
 * Maps a FILEDOWNLOADS row to eight indexed string slots held by ParentObject. The constructor
 * records table, sequence, column names and SQL types before any accessor is used. Setters hand
 * raw strings to setParameter and getters return them, except the last-modified date, which is
 * reformatted on read.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.sql.Types;

/****************************
 * Java Object for FILEDOWNLOADS
 ***************************/
public class FileDownload extends ParentObject {
	public static final long serialVersionUID = 1L;

	/**
	 * Each value is the slot's position in the constructor's name list; for example, CANCEL_FLAG =
	 * 5 is the sixth name. NUMPARAMETERS (8) sizes both arrays.
	 */
	private int FD_ID = 0;
	private int TITLE = 1;
	private int FILE_LINK = 2;
	private int OPEN_FOR = 3;
	private int DEPT_ID = 4;
	private int CANCEL_FLAG = 5;
	private int LAST_MODIFIED_BY = 6;
	private int LAST_MODIFIED_DATE = 7;
	private int NUMPARAMETERS = 8;

	public FileDownload() {
		setTableName("FILEDOWNLOADS");
		setSequenceName("S_FILE_DOWNLOAD_ID");
		setParameterNames(new String[] { "FD_ID", "TITLE", "FILE_LINK", "OPEN_FOR", "DEPT_ID", "CANCEL_FLAG",
				"LAST_MODIFIED_BY", "LAST_MODIFIED_DATE" });
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		setParameterTypes();
	}

	public String getCancelFlag() {
		return getParameter(CANCEL_FLAG);
	}

	public String getDeptId() {
		return getParameter(DEPT_ID);
	}

	public String getFdId() {
		return getParameter(FD_ID);
	}

	public String getFileLink() {
		return getParameter(FILE_LINK);
	}

	public String getLastModifiedBy() {
		return getParameter(LAST_MODIFIED_BY);
	}

	/**
	 * Returns the stored text after Utility.convertToDefaultDateFormat, not the raw value given to
	 * setLastModifiedDate.
	 */
	public String getLastModifiedDate() {
		return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
	}

	public String getOpenFor() {
		return getParameter(OPEN_FOR);
	}

	public String getTitle() {
		return getParameter(TITLE);
	}

	public void setCancelFlag(String cancelFlag) {
		setParameter(CANCEL_FLAG, cancelFlag);
	}

	public void setDeptId(String deptId) {
		setParameter(DEPT_ID, deptId);
	}

	public void setFdId(String fdId) {
		setParameter(FD_ID, fdId);
	}

	public void setFileLink(String fileLink) {
		setParameter(FILE_LINK, fileLink);
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		setParameter(LAST_MODIFIED_BY, lastModifiedBy);
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		setParameter(LAST_MODIFIED_DATE, lastModifiedDate);
	}

	public void setOpenFor(String openFor) {
		setParameter(OPEN_FOR, openFor);
	}

	/**
	 * Only TITLE is VARCHAR. FILE_LINK, OPEN_FOR, DEPT_ID and CANCEL_FLAG are INTEGER alongside
	 * the id, and the modification date is DATE.
	 */
	private void setParameterTypes() {
		setParameterType(FD_ID, Types.INTEGER);
		setParameterType(TITLE, Types.VARCHAR);
		setParameterType(FILE_LINK, Types.INTEGER);
		setParameterType(OPEN_FOR, Types.INTEGER);
		setParameterType(DEPT_ID, Types.INTEGER);
		setParameterType(CANCEL_FLAG, Types.INTEGER);
		setParameterType(LAST_MODIFIED_BY, Types.INTEGER);
		setParameterType(LAST_MODIFIED_DATE, Types.DATE);
	}

	public void setTitle(String title) {
		setParameter(TITLE, title);
	}
}
