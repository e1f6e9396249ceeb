/*
 * Maps a row of the TRANSFERTOUSERS table onto the ParentObject parameter store through thirty
 * fixed int indexes into the name, value and type arrays that the no-argument constructor
 * registers. Getters and setters move strings in and out of single slots. The date columns are
 * reformatted on read but stored raw on write, and the delete and read flags also have boolean
 * views. The second constructor runs the first and then sets a provider name, so every instance
 * has the full column layout before anything else is configured.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

public class TransferToUser extends ParentObject {
	public static final long serialVersionUID = 1L;
	//Fields
	private int TTU_ID 				= 0;
	private int TD_ID 				= 1;
	private int TO_USER 			= 2;
	private int FROM_USER 			= 3;
	private int APPROVED_STATUS		= 4;
	private int APPROVED_BY 		= 5;
	private int APPROVED_DATE		= 6;
	private int DOWNLOADED_STATUS 	= 7;
	private int DOWNLOADED_BY		= 8;
	private int DOWNLOADED_DATE 	= 9;
	private int GATHERED_STATUS		= 10;
	private int GATHERED_BY 		= 11;
	private int GATHERED_DATE		= 12;
	private int DEL_FLAG 			= 13;
	private int READ_FLAG 			= 14;
	private int BY_C1 				= 15;
	private int BY_C2 				= 16;
	private int BY_C3 				= 17;
	private int BY_C4 				= 18;
	private int BY_C5 				= 19;
	private int BY_N1 				= 20;
	private int BY_N2 				= 21;
	private int BY_N3 				= 22;
	private int BY_N4 				= 23;
	private int BY_N5 				= 24;
	private int BY_D1 				= 25;
	private int BY_D2 				= 26;
	private int BY_D3 				= 27;
	private int BY_D4 				= 28;
	private int BY_D5 				= 29;
	/**
	 * Thirty slots: this must equal the length of the names array and sit one past BY_D5 = 29.
	 * Each index must match its column's position in names, or a getter reads the wrong column.
	 */
	private int NUMPARAMETERS		= 30;
public TransferToUser()
{
	setTableName("TRANSFERTOUSERS");
	setSequenceName("S_TTU_ID");

	String  names[]	= {
		"TTU_ID",
		"TD_ID",
		"TO_USER",
		"FROM_USER",
		"APPROVED_STATUS",
		"APPROVED_BY",
		"APPROVED_DATE",
		"DOWNLOADED_STATUS",
		"DOWNLOADED_BY",
		"DOWNLOADED_DATE",
		"GATHERED_STATUS",
		"GATHERED_BY",
		"GATHERED_DATE",
		"DEL_FLAG",
		"READ_FLAG",
		"BY_C1",
		"BY_C2",
		"BY_C3",
		"BY_C4",
		"BY_C5",
		"BY_N1",
		"BY_N2",
		"BY_N3",
		"BY_N4",
		"BY_N5",
		"BY_D1",
		"BY_D2",
		"BY_D3",
		"BY_D4",
		"BY_D5"
	};

	setParameterNames(names);

	String  parameters[] = new String[NUMPARAMETERS];
	setParameters(parameters);

	int  types[] = new int[NUMPARAMETERS];
	setParameterTypes(types);

	setParameterTypes();
}
public TransferToUser(String dataSourceName)
{
	// this() runs first, as Java requires, so the table, sequence and arrays exist before the
	// provider name is applied.
	this();
	setProviderName(dataSourceName);
}
public String getApprovedBy()
{
	return getParameter(APPROVED_BY);
}
public String getApprovedDate() 
{
	// Read through Utility.convertToDefaultDateFormat, while setApprovedDate stores its input
	// untouched, so a value read back may differ in form from the one set; the same holds for
	// every other date getter here.
	return Utility.convertToDefaultDateFormat(getParameter(APPROVED_DATE));
}
public String getApprovedStatus()
{
	return getParameter(APPROVED_STATUS);
}
public String getByC1()
{
	return getParameter(BY_C1);
}
public String getByC2()
{
	return getParameter(BY_C2);
}
public String getByC3()
{
	return getParameter(BY_C3);
}
public String getByC4()
{
	return getParameter(BY_C4);
}
public String getByC5()
{
	return getParameter(BY_C5);
}
/**
 * The five BY_D columns are typed DATE and get the same reformatting on read as the approved,
 * downloaded and gathered dates.
 */
public String getByD1()
{
	return Utility.convertToDefaultDateFormat(getParameter(BY_D1));
}
public String getByD2()
{
	return Utility.convertToDefaultDateFormat(getParameter(BY_D2));
}
public String getByD3()
{
	return Utility.convertToDefaultDateFormat(getParameter(BY_D3));
}
public String getByD4()
{
	return Utility.convertToDefaultDateFormat(getParameter(BY_D4));
}
public String getByD5()
{
	return Utility.convertToDefaultDateFormat(getParameter(BY_D5));
}
/**
 * The five BY_N getters return INTEGER-typed slots as raw strings, with no parsing.
 */
public String getByN1()
{
	return getParameter(BY_N1);
}
public String getByN2()
{
	return getParameter(BY_N2);
}
public String getByN3()
{
	return getParameter(BY_N3);
}
public String getByN4()
{
	return getParameter(BY_N4);
}
public String getByN5()
{
	return getParameter(BY_N5);
}
/**
 * Raw flag text; isDeleted gives the boolean reading of it.
 */
public String getDelFlag()
{
	return getParameter(DEL_FLAG);
}
public String getDownloadedBy()
{
	return getParameter(DOWNLOADED_BY);
}
public String getDownloadedDate() 
{
	return Utility.convertToDefaultDateFormat(getParameter(DOWNLOADED_DATE));
}
public String getDownloadedStatus()
{
	return  getParameter(DOWNLOADED_STATUS);
}
public String getFromUser()
{
	return getParameter(FROM_USER);
}
public String getGatheredBy()
{
	return getParameter(GATHERED_BY);
}
public String getGatheredDate() 
{
	return Utility.convertToDefaultDateFormat(getParameter(GATHERED_DATE));
}
public String getGatheredStatus()
{
	return getParameter(GATHERED_STATUS);
}
public String getReadFlag()
{
	return getParameter(READ_FLAG);
}
public String getTdId()
{
	return getParameter(TD_ID);
}
public String getToUser()
{
	return getParameter(TO_USER);
}
/**
 * The id and user columns are INTEGER-typed, but their getters hand back the unparsed string.
 */
public String getTtuId()
{
	return getParameter(TTU_ID);
}
public boolean isDeleted()
{
	// True only for exactly "1": null, "0", "01" or " 1" all give false. Calling equals on the
	// literal keeps a null slot from throwing.
	return "1".equals(getParameter(DEL_FLAG));
}
public boolean isReaded()
{
	// Same rule as isDeleted, applied to READ_FLAG.
	return "1".equals(getParameter(READ_FLAG));
}
public void setApprovedBy(String newApprovedBy)
{
	setParameter(APPROVED_BY,newApprovedBy);
}
public void setApprovedDate(String newApprovedDate)
{
	setParameter(APPROVED_DATE,newApprovedDate);
}
public void setApprovedStatus(String newApprovedStatus)
{
	setParameter(APPROVED_STATUS,newApprovedStatus);
}
/**
 * The BY_C setters store text for the five VARCHAR-typed columns with no length or null check.
 */
public void setByC1(String newByC1)
{
	setParameter(BY_C1,newByC1);
}
public void setByC2(String newByC2)
{
	setParameter(BY_C2,newByC2);
}
public void setByC3(String newByC3)
{
	setParameter(BY_C3,newByC3);
}
public void setByC4(String newByC4)
{
	setParameter(BY_C4,newByC4);
}
public void setByC5(String newByC5)
{
	setParameter(BY_C5,newByC5);
}
/**
 * BY_D setters take the date string as given; reading it back goes through the date reformatting.
 */
public void setByD1(String newByD1)
{
	setParameter(BY_D1,newByD1);
}
public void setByD2(String newByD2)
{
	setParameter(BY_D2,newByD2);
}
public void setByD3(String newByD3)
{
	setParameter(BY_D3,newByD3);
}
public void setByD4(String newByD4)
{
	setParameter(BY_D4,newByD4);
}
public void setByD5(String newByD5)
{
	setParameter(BY_D5,newByD5);
}
public void setByN1(String newByN1)
{
	setParameter(BY_N1,newByN1);
}
public void setByN2(String newByN2)
{
	setParameter(BY_N2,newByN2);
}
public void setByN3(String newByN3)
{
	setParameter(BY_N3,newByN3);
}
public void setByN4(String newByN4)
{
	setParameter(BY_N4,newByN4);
}
public void setByN5(String newByN5)
{
	setParameter(BY_N5,newByN5);
}
public void setDelFlag(String newDelFlag)
{
	// Nothing is checked here; only the exact text "1" later reads as deleted through isDeleted.
	setParameter(DEL_FLAG,newDelFlag);
}
public void setDownloadedBy(String newDownloadedBy)
{
	setParameter(DOWNLOADED_BY,newDownloadedBy);
}
public void setDownloadedDate(String newDownloadedDate)
{
	setParameter(DOWNLOADED_DATE,newDownloadedDate);
}
public void setDownloadedStatus(String newDownloadedStatus)
{
	setParameter(DOWNLOADED_STATUS,newDownloadedStatus);
}
public void setFromUser(String newFromUser)
{
	setParameter(FROM_USER,newFromUser);
}
public void setGatheredBy(String newGatheredBy)
{
	setParameter(GATHERED_BY,newGatheredBy);
}
public void setGatheredDate(String newGatheredDate)
{
	setParameter(GATHERED_DATE,newGatheredDate);
}
public void setGatheredStatus(String newGatheredStatus)
{
	setParameter(GATHERED_STATUS,newGatheredStatus);
}
private void setParameterTypes()
{
	// The ids, user columns, statuses, flags and BY_N group are INTEGER, the BY_C group is
	// VARCHAR, and every date column, BY_D included, is DATE.
	setParameterType(TTU_ID			,java.sql.Types.INTEGER);
	setParameterType(TD_ID 			,java.sql.Types.INTEGER);
	setParameterType(TO_USER 		,java.sql.Types.INTEGER);
	setParameterType(FROM_USER 		,java.sql.Types.INTEGER);
	setParameterType(APPROVED_STATUS,java.sql.Types.INTEGER);
	setParameterType(APPROVED_BY 	,java.sql.Types.INTEGER);
	setParameterType(APPROVED_DATE	,java.sql.Types.DATE);
	setParameterType(DOWNLOADED_STATUS,java.sql.Types.INTEGER);
	setParameterType(DOWNLOADED_BY	,java.sql.Types.INTEGER);
	setParameterType(DOWNLOADED_DATE,java.sql.Types.DATE);
	setParameterType(GATHERED_STATUS,java.sql.Types.INTEGER);
	setParameterType(GATHERED_BY 	,java.sql.Types.INTEGER);
	setParameterType(GATHERED_DATE	,java.sql.Types.DATE);
	setParameterType(DEL_FLAG 		,java.sql.Types.INTEGER);
	setParameterType(READ_FLAG 		,java.sql.Types.INTEGER);
	setParameterType(BY_C1 			,java.sql.Types.VARCHAR);
	setParameterType(BY_C2 			,java.sql.Types.VARCHAR);
	setParameterType(BY_C3 			,java.sql.Types.VARCHAR);
	setParameterType(BY_C4 			,java.sql.Types.VARCHAR);
	setParameterType(BY_C5 			,java.sql.Types.VARCHAR);
	setParameterType(BY_N1 			,java.sql.Types.INTEGER);
	setParameterType(BY_N2 			,java.sql.Types.INTEGER);
	setParameterType(BY_N3 			,java.sql.Types.INTEGER);
	setParameterType(BY_N4 			,java.sql.Types.INTEGER);
	setParameterType(BY_N5 			,java.sql.Types.INTEGER);
	setParameterType(BY_D1 			,java.sql.Types.DATE);
	setParameterType(BY_D2 			,java.sql.Types.DATE);
	setParameterType(BY_D3 			,java.sql.Types.DATE);
	setParameterType(BY_D4 			,java.sql.Types.DATE);
	setParameterType(BY_D5 			,java.sql.Types.DATE);
}
public void setReadFlag(String newReadFlag)
{
	// Only the text "1" makes isReaded report true; any other value reads as false.
	setParameter(READ_FLAG,newReadFlag);
}
public void setTdId(String newTdId)
{
	setParameter(TD_ID,newTdId);
}
public void setToUser(String newToUsers)
{
	setParameter(TO_USER,newToUsers);
}
public void setTtuId(String newTtuId)
{
	setParameter(TTU_ID,newTtuId);
}
}
