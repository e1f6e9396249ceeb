/*
 * Maps one DOWNLOADTYPES row onto the indexed string slots inherited from ParentObject. The
 * constructor registers the table, its id sequence, five column names and their SQL types, and
 * every accessor then reads or writes one slot by a fixed index.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.sql.Types;

public class DownloadType extends ParentObject{
	public static final long serialVersionUID = 1L;

	/**
	 * Each index is a position in the constructor's name array, so TYPE_ID = 0 pairs with
	 * "TYPE_ID". NUMPARAMETERS (5) sizes the value and type arrays to match.
	 */
	private int TYPE_ID = 0;
	private int TYPE_NAME = 1;
	private int DEPT_ID = 2;
	private int LAST_MODIFIED_BY = 3;
	private int LAST_MODIFIED_DATE = 4;
	private int NUMPARAMETERS = 5;

	public DownloadType(){
		setTableName("DOWNLOADTYPES");
		setSequenceName("S_DOWNLOADTYPE_ID");
		setParameterNames(new String[]{"TYPE_ID","TYPE_NAME","DEPT_ID","LAST_MODIFIED_BY","LAST_MODIFIED_DATE"});
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		setParameterTypes();
	}

	public String getDeptId(){
		return getParameter(DEPT_ID);
	}

	public String getLastModifiedBy(){
		return getParameter(LAST_MODIFIED_BY);
	}

	/**
	 * Reformats the stored text with Utility.convertToDefaultDateFormat, so the result need not
	 * equal what setLastModifiedDate was given.
	 */
	public String getLastModifiedDate(){
		return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
	}

	public String getTypeId(){
		return getParameter(TYPE_ID);
	}

	public String getTypeName(){
		return getParameter(TYPE_NAME);
	}

	public void setDeptId(String deptId){
		setParameter(DEPT_ID,deptId);
	}

	public void setLastModifiedBy(String lastModifiedBy){
		setParameter(LAST_MODIFIED_BY,lastModifiedBy);
	}

	public void setLastModifiedDate(String lastModifiedDate){
		setParameter(LAST_MODIFIED_DATE,lastModifiedDate);
	}

	private void setParameterTypes(){
		setParameterType(TYPE_ID,Types.INTEGER);
		setParameterType(TYPE_NAME,Types.VARCHAR);
		setParameterType(DEPT_ID,Types.INTEGER);
		setParameterType(LAST_MODIFIED_BY,Types.INTEGER);
		setParameterType(LAST_MODIFIED_DATE,Types.DATE);
	}

	public void setTypeId(String typeId){
		setParameter(TYPE_ID,typeId);
	}

	public void setTypeName(String typeName){
		setParameter(TYPE_NAME,typeName);
	}
}
