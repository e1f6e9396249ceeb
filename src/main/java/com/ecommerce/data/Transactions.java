/*
 * Maps a row of the TRANSACTIONS table onto the ParentObject parameter store, using eleven fixed
 * int indexes into the name, value and type arrays that the constructor registers. Each getter and
 * setter reads or writes one string slot with no conversion. Every column is typed VARCHAR,
 * including the id, amount and time. RESULT_SUCCESS and RESULT_FAILURE are ints while setResult
 * takes a String, so they must be turned into text before they are stored.
 */
package com.ecommerce.data;

public class Transactions extends ParentObject {
	private static final long	serialVersionUID = 1L;

	private int TRANS_ID			= 0;
	private int TYPE 				= 1;
	private int METHODS				= 2;
	private int AMOUNT 				= 3;
	private int CURRENCY			= 4;
	private int ORDER_ID 			= 5;
	private int USER_ID				= 6;
	private int TRANS_TIME 			= 7;
	private int DATA_ID				= 8;
	private int RESULT				= 9;
	private int DESCRIPTION			= 10;
	/**
	 * Must match the eleven names below and sit one past the last index, DESCRIPTION = 10; adding
	 * a column means changing the index, the names array and this count together.
	 */
	private int NUMPARAMETERS		= 11;

	public static final int RESULT_SUCCESS	= 1;
	public static final int RESULT_FAILURE	= 0;
public Transactions()
{
	setTableName("TRANSACTIONS");
	setSequenceName("TRANSEQ");
	String  names[]	= {
		"TRANS_ID",
		"TYPE",
		"METHODS",
		"AMOUNT",
		"CURRENCY",
		"ORDER_ID",
		"USER_ID",
		"TRANS_TIME",
		"DATA_ID",
		"RESULT",
		"DESCRIPTION"
	};
	
	setParameterNames(names);
	
	String  parameters[] = new String[NUMPARAMETERS];
	setParameters(parameters);

	int  types[] = new int[NUMPARAMETERS];
	setParameterTypes(types);

	// Types are set last, once the arrays they index are registered with the parent.
	setParameterTypes();
}
public String getAmount()
{
	return getParameter(AMOUNT);
}
public String getCurrency()
{
	return getParameter(CURRENCY);
}
public String getDataId()
{
	return getParameter(DATA_ID);
}
public String getDescription()
{
	return getParameter(DESCRIPTION);
}
public String getMethods()
{
	return getParameter(METHODS);
}
public String getOrderId()
{
	return getParameter(ORDER_ID);
}
public String getResult()
{
	return getParameter(RESULT);
}
public String getTransId()
{
	return getParameter(TRANS_ID);
}
public String getTransTime()
{
	// Returned raw with no date formatting, since the time column is typed VARCHAR here.
	return getParameter(TRANS_TIME);
}
public String getType()
{
	return getParameter(TYPE);
}
public String getUserId()
{
	return getParameter(USER_ID);
}
public void setAmount(String newAmount)
{
	setParameter(AMOUNT,newAmount);
}
public void setCurrency(String newCurrency)
{
	setParameter(CURRENCY,newCurrency);
}
public void setDataId(String newDataId)
{
	setParameter(DATA_ID,newDataId);
}
public void setDescription(String newDescription)
{
	setParameter(DESCRIPTION,newDescription);
}
public void setMethods(String newMethods)
{
	setParameter(METHODS,newMethods);
}
public void setOrderId(String newOrderId)
{
	setParameter(ORDER_ID,newOrderId);
}
private void setParameterTypes()
{
	// Every column, including the id, amount and result, is declared VARCHAR, so any numeric
	// meaning lives only in the string content.
	setParameterType(TRANS_ID			,java.sql.Types.VARCHAR);
	setParameterType(TYPE 				,java.sql.Types.VARCHAR);
	setParameterType(METHODS			,java.sql.Types.VARCHAR);
	setParameterType(AMOUNT 			,java.sql.Types.VARCHAR);
	setParameterType(CURRENCY			,java.sql.Types.VARCHAR);
	setParameterType(ORDER_ID 			,java.sql.Types.VARCHAR);
	setParameterType(USER_ID			,java.sql.Types.VARCHAR);
	setParameterType(TRANS_TIME 		,java.sql.Types.VARCHAR);
	setParameterType(DATA_ID			,java.sql.Types.VARCHAR);
	setParameterType(RESULT				,java.sql.Types.VARCHAR);
	setParameterType(DESCRIPTION		,java.sql.Types.VARCHAR);
}
public void setResult(String newResult)
{
	setParameter(RESULT,newResult);
}
public void setTransId(String newTransId)
{
	setParameter(TRANS_ID,newTransId);
}
public void setTransTime(String newTransTime)
{
	setParameter(TRANS_TIME,newTransTime);
}
public void setType(String newType)
{
	setParameter(TYPE,newType);
}
public void setUserId(String newUserId)
{
	setParameter(USER_ID,newUserId);
}
}
