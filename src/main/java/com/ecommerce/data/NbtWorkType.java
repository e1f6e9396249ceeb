/*
 * Maps one NBT_WORK_TYPES row onto 20 indexed string slots inherited from ParentObject: ZY_ID,
 * ZY_CODE and ZY_NAME, last-modified by and date, then three groups of five spare columns, BY_N,
 * BY_C and BY_D. The constructor registers table, sequence, names and SQL types in that order.
 * Setters hand text straight to setParameter, and getters return it as stored, except every
 * DATE-typed slot, which is reformatted through Utility.convertToDefaultDateFormat.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.sql.Types;

public class NbtWorkType extends ParentObject{
	public static final long serialVersionUID = 1L;

	/**
	 * Indexes mirror each name's position in the constructor's array. Unlike DteDownloadHistory,
	 * the BY groups start at 5 here, so these constants are not interchangeable between the two
	 * classes.
	 */
	private int ZY_ID = 0;
	private int ZY_CODE = 1;
	private int ZY_NAME = 2;
	private int LAST_MODIFIED_BY = 3;
	private int LAST_MODIFIED_DATE = 4;
	private int BY_N1 = 5;
	private int BY_N2 = 6;
	private int BY_N3 = 7;
	private int BY_N4 = 8;
	private int BY_N5 = 9;
	private int BY_C1 = 10;
	private int BY_C2 = 11;
	private int BY_C3 = 12;
	private int BY_C4 = 13;
	private int BY_C5 = 14;
	private int BY_D1 = 15;
	private int BY_D2 = 16;
	private int BY_D3 = 17;
	private int BY_D4 = 18;
	private int BY_D5 = 19;
	/**
	 * Must equal the 20 names listed in the constructor, since it sizes both the value and the
	 * type arrays.
	 */
	private int NUMPARAMETERS = 20;

	public NbtWorkType(){
		setTableName("NBT_WORK_TYPES");
		setSequenceName("S_NBT_WORK_TYPES");
		setParameterNames(new String[]{"ZY_ID","ZY_CODE","ZY_NAME","LAST_MODIFIED_BY","LAST_MODIFIED_DATE","BY_N1","BY_N2","BY_N3","BY_N4","BY_N5","BY_C1","BY_C2","BY_C3","BY_C4","BY_C5","BY_D1","BY_D2","BY_D3","BY_D4","BY_D5"});
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		// Runs after the type array is sized because it assigns a java.sql.Types code at each of
		// the 20 indexes.
		setParameterTypes();
	}

	public String getByC1(){
		return getParameter(BY_C1);
	}

	public String getByC2(){
		return getParameter(BY_C2);
	}

	public String getByC3(){
		return getParameter(BY_C3);
	}

	public String getByC4(){
		return getParameter(BY_C4);
	}

	public String getByC5(){
		return getParameter(BY_C5);
	}

	/**
	 * The five BY_D getters and getLastModifiedDate share this path: raw stored text goes in and
	 * the default date format comes out, so calling a setter then a getter may return different
	 * text.
	 */
	public String getByD1(){
		return Utility.convertToDefaultDateFormat(getParameter(BY_D1));
	}

	public String getByD2(){
		return Utility.convertToDefaultDateFormat(getParameter(BY_D2));
	}

	public String getByD3(){
		return Utility.convertToDefaultDateFormat(getParameter(BY_D3));
	}

	public String getByD4(){
		return Utility.convertToDefaultDateFormat(getParameter(BY_D4));
	}

	public String getByD5(){
		return Utility.convertToDefaultDateFormat(getParameter(BY_D5));
	}

	public String getByN1(){
		return getParameter(BY_N1);
	}

	public String getByN2(){
		return getParameter(BY_N2);
	}

	public String getByN3(){
		return getParameter(BY_N3);
	}

	public String getByN4(){
		return getParameter(BY_N4);
	}

	public String getByN5(){
		return getParameter(BY_N5);
	}

	public String getLastModifiedBy(){
		return getParameter(LAST_MODIFIED_BY);
	}

	public String getLastModifiedDate(){
		return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
	}

	/**
	 * ZY_CODE and ZY_NAME are both VARCHAR and are returned unchanged.
	 */
	public String getZyCode(){
		return getParameter(ZY_CODE);
	}

	public String getZyId(){
		return getParameter(ZY_ID);
	}

	public String getZyName(){
		return getParameter(ZY_NAME);
	}

	public void setByC1(String byC1){
		setParameter(BY_C1,byC1);
	}

	public void setByC2(String byC2){
		setParameter(BY_C2,byC2);
	}

	public void setByC3(String byC3){
		setParameter(BY_C3,byC3);
	}

	public void setByC4(String byC4){
		setParameter(BY_C4,byC4);
	}

	public void setByC5(String byC5){
		setParameter(BY_C5,byC5);
	}

	/**
	 * Passes the text straight to setParameter; in this class only getByD1 applies date formatting
	 * to this slot.
	 */
	public void setByD1(String byD1){
		setParameter(BY_D1,byD1);
	}

	public void setByD2(String byD2){
		setParameter(BY_D2,byD2);
	}

	public void setByD3(String byD3){
		setParameter(BY_D3,byD3);
	}

	public void setByD4(String byD4){
		setParameter(BY_D4,byD4);
	}

	public void setByD5(String byD5){
		setParameter(BY_D5,byD5);
	}

	public void setByN1(String byN1){
		setParameter(BY_N1,byN1);
	}

	public void setByN2(String byN2){
		setParameter(BY_N2,byN2);
	}

	public void setByN3(String byN3){
		setParameter(BY_N3,byN3);
	}

	public void setByN4(String byN4){
		setParameter(BY_N4,byN4);
	}

	public void setByN5(String byN5){
		setParameter(BY_N5,byN5);
	}

	public void setLastModifiedBy(String lastModifiedBy){
		setParameter(LAST_MODIFIED_BY,lastModifiedBy);
	}

	public void setLastModifiedDate(String lastModifiedDate){
		setParameter(LAST_MODIFIED_DATE,lastModifiedDate);
	}

	/**
	 * Types by group: INTEGER for ZY_ID, LAST_MODIFIED_BY and BY_N1 to BY_N5; VARCHAR for ZY_CODE,
	 * ZY_NAME and BY_C1 to BY_C5; DATE for LAST_MODIFIED_DATE and BY_D1 to BY_D5.
	 */
	private void setParameterTypes(){
		setParameterType(ZY_ID,Types.INTEGER);
		setParameterType(ZY_CODE,Types.VARCHAR);
		setParameterType(ZY_NAME,Types.VARCHAR);
		setParameterType(LAST_MODIFIED_BY,Types.INTEGER);
		setParameterType(LAST_MODIFIED_DATE,Types.DATE);
		setParameterType(BY_N1,Types.INTEGER);
		setParameterType(BY_N2,Types.INTEGER);
		setParameterType(BY_N3,Types.INTEGER);
		setParameterType(BY_N4,Types.INTEGER);
		setParameterType(BY_N5,Types.INTEGER);
		setParameterType(BY_C1,Types.VARCHAR);
		setParameterType(BY_C2,Types.VARCHAR);
		setParameterType(BY_C3,Types.VARCHAR);
		setParameterType(BY_C4,Types.VARCHAR);
		setParameterType(BY_C5,Types.VARCHAR);
		setParameterType(BY_D1,Types.DATE);
		setParameterType(BY_D2,Types.DATE);
		setParameterType(BY_D3,Types.DATE);
		setParameterType(BY_D4,Types.DATE);
		setParameterType(BY_D5,Types.DATE);
	}

	public void setZyCode(String zyCode){
		setParameter(ZY_CODE,zyCode);
	}

	public void setZyId(String zyId){
		setParameter(ZY_ID,zyId);
	}

	public void setZyName(String zyName){
		setParameter(ZY_NAME,zyName);
	}
}
