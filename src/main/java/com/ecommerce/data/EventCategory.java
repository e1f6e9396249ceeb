/*
 * Represents one EVENTCATEGORYS row, with parent, root reference, level and last-level flag
 * fields, stored as nine indexed strings in ParentObject. The constructor fixes table, sequence,
 * column names and SQL types. Accessors move strings in and out by index, and three boolean
 * helpers test stored values by exact string match.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.sql.Types;

/****************************
 * Java Object for EVENTCATEGORYS
 ***************************/
public class EventCategory extends ParentObject{
	public static final long serialVersionUID = 1L;

	/**
	 * Indexes follow the order of the name array in the constructor; NUMPARAMETERS (9) must equal
	 * its length.
	 */
	private int CATEGORY_ID = 0;
	private int PARENT_ID = 1;
	private int ROOT_REF = 2;
	private int CURRENT_LEVEL = 3;
	private int IS_LAST_LEVEL = 4;
	private int CATEGORY_NAME = 5;
	private int DESCRIPTION = 6;
	private int LAST_MODIFIED_BY = 7;
	private int LAST_MODIFIED_DATE = 8;
	private int NUMPARAMETERS = 9;

	public EventCategory(
	){
		setTableName("EVENTCATEGORYS");
		setSequenceName("S_EVENT_CATEGORY_ID");
		setParameterNames(new String[]{"CATEGORY_ID","PARENT_ID","ROOT_REF","CURRENT_LEVEL","IS_LAST_LEVEL","CATEGORY_NAME","DESCRIPTION","LAST_MODIFIED_BY","LAST_MODIFIED_DATE"});
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		setParameterTypes();
	}

	public String getCategoryId(){
		return getParameter(CATEGORY_ID);
	}

	public String getCategoryName(){
		return getParameter(CATEGORY_NAME);
	}

	public String getCurrentLevel(){
		return getParameter(CURRENT_LEVEL);
	}

	public String getDescription(){
		return getParameter(DESCRIPTION);
	}

	public String getIsLastLevel(){
		return getParameter(IS_LAST_LEVEL);
	}

	public String getLastModifiedBy(){
		return getParameter(LAST_MODIFIED_BY);
	}

	public String getLastModifiedDate(){
		return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
	}

	public String getParentId(){
		return getParameter(PARENT_ID);
	}

	public String getRootRef(){
		return getParameter(ROOT_REF);
	}

	/**
	 * True only when CURRENT_LEVEL holds exactly "1". A null, "01" or " 1" yields false because
	 * the test is plain string equality.
	 */
	public boolean isFirstLevel(){
		return "1".equals(getParameter(CURRENT_LEVEL));
	}

	/**
	 * Same exact-match rule on IS_LAST_LEVEL: "1" gives true, and anything else, including null,
	 * gives false.
	 */
	public boolean isLastLevel(){
		return "1".equals(getParameter(IS_LAST_LEVEL));
	}

	/**
	 * Reads slot 0, which is CATEGORY_ID, and returns true only for the exact string "0"; null
	 * returns false.
	 */
	public boolean isRoot(){
		return "0".equals(getParameter(0));
	}

	public void setCategoryId(String categoryId){
		setParameter(CATEGORY_ID,categoryId);
	}

	public void setCategoryName(String categoryName){
		setParameter(CATEGORY_NAME,categoryName);
	}

	public void setCurrentLevel(String currentLevel){
		setParameter(CURRENT_LEVEL,currentLevel);
	}

	public void setDescription(String description){
		setParameter(DESCRIPTION,description);
	}

	public void setIsLastLevel(String isLastLevel){
		setParameter(IS_LAST_LEVEL,isLastLevel);
	}

	public void setLastModifiedBy(String lastModifiedBy){
		setParameter(LAST_MODIFIED_BY,lastModifiedBy);
	}

	public void setLastModifiedDate(String lastModifiedDate){
		setParameter(LAST_MODIFIED_DATE,lastModifiedDate);
	}

	/**
	 * CURRENT_LEVEL and IS_LAST_LEVEL are typed INTEGER while the helpers above compare them as
	 * strings, so their stored values need to be plain digits such as "1" for those checks to
	 * match.
	 */
	private void setParameterTypes(){
		setParameterType(CATEGORY_ID,Types.INTEGER);
		setParameterType(PARENT_ID,Types.INTEGER);
		setParameterType(ROOT_REF,Types.INTEGER);
		setParameterType(CURRENT_LEVEL,Types.INTEGER);
		setParameterType(IS_LAST_LEVEL,Types.INTEGER);
		setParameterType(CATEGORY_NAME,Types.VARCHAR);
		setParameterType(DESCRIPTION,Types.VARCHAR);
		setParameterType(LAST_MODIFIED_BY,Types.INTEGER);
		setParameterType(LAST_MODIFIED_DATE,Types.DATE);
	}

	public void setParentId(String parentId){
		setParameter(PARENT_ID,parentId);
	}

	public void setRootRef(String rootRef){
		setParameter(ROOT_REF,rootRef);
	}
}
