/*
 * Holds one DOWNLOADHISTORYS row as 21 indexed string values inherited from ParentObject. The
 * constructor registers table, id sequence, column names and per-column SQL types, in that order,
 * so the typing step fills an array already sized for every column. Setters hand text straight to
 * setParameter, and getters return it as stored except for the date-typed columns, which are
 * reformatted on read. Besides its fixed fields, the row carries three groups of five spare slots,
 * BY_N, BY_C and BY_D, typed INTEGER, VARCHAR and DATE.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.sql.Types;

public class DteDownloadHistory extends ParentObject{
	public static final long serialVersionUID = 1L;

	/**
	 * Constants are positions in the name array passed in the constructor. Inserting a column
	 * means shifting every later index, the name list and NUMPARAMETERS together, or getters will
	 * read the wrong slot.
	 */
	private int DLH_ID = 0;
	private int TD_ID = 1;
	private int ATTACH_ID = 2;
	private int OWNER = 3;
	private int DL_TIME = 4;
	private int IP = 5;
	private int BY_N1 = 6;
	private int BY_N2 = 7;
	private int BY_N3 = 8;
	private int BY_N4 = 9;
	private int BY_N5 = 10;
	private int BY_C1 = 11;
	private int BY_C2 = 12;
	private int BY_C3 = 13;
	private int BY_C4 = 14;
	private int BY_C5 = 15;
	private int BY_D1 = 16;
	private int BY_D2 = 17;
	private int BY_D3 = 18;
	private int BY_D4 = 19;
	private int BY_D5 = 20;
	private int NUMPARAMETERS = 21;

	public DteDownloadHistory(){
		setTableName("DOWNLOADHISTORYS");
		setSequenceName("S_DLH_ID");
		setParameterNames(new String[]{"DLH_ID","TD_ID","ATTACH_ID","OWNER","DL_TIME","IP","BY_N1","BY_N2","BY_N3","BY_N4","BY_N5","BY_C1","BY_C2","BY_C3","BY_C4","BY_C5","BY_D1","BY_D2","BY_D3","BY_D4","BY_D5"});
		// Both arrays are sized from NUMPARAMETERS (21), one entry per listed name.
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		// Runs after the int array above is installed because it assigns a type at each of the 21
		// indexes.
		setParameterTypes();
	}

	public String getAttachId(){
		return getParameter(ATTACH_ID);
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
	 * Like the other BY_D getters, passes the stored text through
	 * Utility.convertToDefaultDateFormat rather than returning it raw.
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

	/**
	 * Uses the pattern "yyyy-MM-dd hh:mm:ss a". Here hh is a 12-hour clock, so the trailing a (the
	 * AM/PM marker) is what tells morning and evening times apart. This differs from the default
	 * format used by the BY_D getters.
	 */
	public String getDlTime(){
		return Utility.formatDate(getParameter(DL_TIME),"yyyy-MM-dd hh:mm:ss a");
	}

	public String getDlhId(){
		return getParameter(DLH_ID);
	}

	public String getIp(){
		return getParameter(IP);
	}

	public String getOwner(){
		return getParameter(OWNER);
	}

	public String getTdId(){
		return getParameter(TD_ID);
	}

	public void setAttachId(String attachId){
		setParameter(ATTACH_ID,attachId);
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

	/**
	 * Passes the text straight to setParameter; in this class the 12-hour formatting is applied
	 * only in getDlTime.
	 */
	public void setDlTime(String dlTime){
		setParameter(DL_TIME,dlTime);
	}

	public void setDlhId(String dlhId){
		setParameter(DLH_ID,dlhId);
	}

	public void setIp(String ip){
		setParameter(IP,ip);
	}

	public void setOwner(String owner){
		setParameter(OWNER,owner);
	}

	/**
	 * Assigns INTEGER to the ids, OWNER and the BY_N slots, VARCHAR to IP and the BY_C slots, and
	 * DATE to DL_TIME and the BY_D slots, using java.sql.Types codes.
	 */
	private void setParameterTypes(){
		setParameterType(DLH_ID,Types.INTEGER);
		setParameterType(TD_ID,Types.INTEGER);
		setParameterType(ATTACH_ID,Types.INTEGER);
		setParameterType(OWNER,Types.INTEGER);
		setParameterType(DL_TIME,Types.DATE);
		setParameterType(IP,Types.VARCHAR);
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

	public void setTdId(String tdId){
		setParameter(TD_ID,tdId);
	}
}
