/*
 * Holds one row of the TXBS table as strings in the parent's parameter array, with S_TXB_ID as its
 * sequence name, each column addressed by the int index constants below. The constructor registers
 * the column names, allocates value and type arrays of NUMPARAMETERS length, then fills in the SQL
 * types. Getters and setters read and write slots by index. Some getters replace null with a
 * default, date getters reformat the stored value, and the boolean tests compare it to fixed
 * codes. setRecentOrder rewrites the sort key in place.
 */
package com.ecommerce.data;

import java.sql.Types;

import com.ecommerce.util.Utility;

public class Txb extends ParentObject
{

	public static final long serialVersionUID = 1;
	
	/**
	 * Each index must equal the position of its name in parameterNames and the slot typed in
	 * setParameterTypes. The indexes run from 0 to 28 with no gaps.
	 */
	private int TXB_ID = 0;
	private int OWNER = 1;
	private int PARENT_ID = 2;
	private int ROOT_REF = 3;
	private int CURRENT_LEVEL = 4;
	private int IS_LAST_LEVEL = 5;
	private int NAME = 6;
	private int IS_GROUP = 7;
	private int TXB_TYPE = 8;
	private int USER_ID = 9;
	private int EMAIL = 10;
	private int LAST_MODIFIED_BY = 11;
	private int LAST_MODIFIED_DATE = 12;
	private int SORT_BY = 13;
	private int BY_N1 = 14;
	private int BY_N2 = 15;
	private int BY_N3 = 16;
	private int BY_N4 = 17;
	private int BY_N5 = 18;
	private int BY_C1 = 19;
	private int BY_C2 = 20;
	private int BY_C3 = 21;
	private int BY_C4 = 22;
	private int BY_C5 = 23;
	private int BY_D1 = 24;
	private int BY_D2 = 25;
	private int BY_D3 = 26;
	private int BY_D4 = 27;
	private int BY_D5 = 28;
	/**
	 * Sizes the value and type arrays and equals the 29 names. A new column needs its own
	 * constant, a name in the same position, a type, and a higher count here.
	 */
	private int NUMPARAMETERS = 29;

	/**
	 * constructor
	 */

	public Txb()
	{
		setTableName("TXBS");
		setSequenceName("S_TXB_ID");

		// Order matters: for example "SORT_BY" sits at position 13, matching SORT_BY = 13.
		String parameterNames[] =
			{
				"TXB_ID",
				"OWNER",
				"PARENT_ID",
				"ROOT_REF",
				"CURRENT_LEVEL",
				"IS_LAST_LEVEL",
				"NAME",
				"IS_GROUP",
				"TXB_TYPE",
				"USER_ID",
				"EMAIL",
				"LAST_MODIFIED_BY",
				"LAST_MODIFIED_DATE",
				"SORT_BY",
				"BY_N1",
				"BY_N2",
				"BY_N3",
				"BY_N4",
				"BY_N5",
				"BY_C1",
				"BY_C2",
				"BY_C3",
				"BY_C4",
				"BY_C5",
				"BY_D1",
				"BY_D2",
				"BY_D3",
				"BY_D4",
				"BY_D5" };

		setParameterNames(parameterNames);
		// The type array is allocated here before setParameterTypes() writes into it by index, so
		// these calls must keep this order.
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		setParameterTypes();
	}

	/**
	* getter
	*/

	public String getByC1() { return getParameter(BY_C1); }
	public String getByC2() { return getParameter(BY_C2); }
	public String getByC3() { return getParameter(BY_C3); }
	public String getByC4() { return getParameter(BY_C4); }
	public String getByC5() { return getParameter(BY_C5); }

	/**
	 * Date getters pass the stored string through Utility.convertToDefaultDateFormat, while the
	 * matching setters store whatever string they are given.
	 */
	public String getByD1()
	{
		return Utility.convertToDefaultDateFormat(
				getParameter(BY_D1));
	}

	public String getByD2()
	{
		return Utility.convertToDefaultDateFormat(
				getParameter(BY_D2));
	}

	public String getByD3()
	{
		return Utility.convertToDefaultDateFormat(
				getParameter(BY_D3));
	}

	public String getByD4()
	{
		return Utility.convertToDefaultDateFormat(
				getParameter(BY_D4));
	}

	public String getByD5()
	{
		return Utility.convertToDefaultDateFormat(
				getParameter(BY_D5));
	}

	public String getByN1() { return getParameter(BY_N1); }
	public String getByN2() { return getParameter(BY_N2); }
	public String getByN3() { return getParameter(BY_N3); }
	public String getByN4() { return getParameter(BY_N4); }
	public String getByN5() { return getParameter(BY_N5); }

	/**
	 * Returns "0" when no level is set, whereas isFirstLevel compares the raw stored value.
	 */
	public String getCurrentLevel()
	{
		if(getParameter(CURRENT_LEVEL) == null)
			return "0";

		return getParameter(CURRENT_LEVEL);
	}

	public String getEmail() { return getParameter(EMAIL); }
	public String getIsGroup() { return getParameter(IS_GROUP); }

	public String getIsLastLevel()
	{
		return getParameter(IS_LAST_LEVEL);
	}

	public String getLastModifiedBy()
	{
		return getParameter(LAST_MODIFIED_BY);
	}

	public String getLastModifiedDate()
	{
		return Utility.convertToDefaultDateFormat(
			getParameter(LAST_MODIFIED_DATE));
	}

	/**
	 * A null name comes back as "", so callers can compare or concatenate without a null check.
	 */
	public String getName()
	{
		if(getParameter(NAME) == null)
			return "";

		return getParameter(NAME);
	}

	public String getOwner() {  return getParameter(OWNER);  }
	public String getParentId() {  return getParameter(PARENT_ID);  }
	public String getRootRef() {  return getParameter(ROOT_REF);  }

	/**
	 * A null sort key comes back as "", which setRecentOrder would treat the same as a missing
	 * key.
	 */
	public String getSortBy()
	{
		if(getParameter(SORT_BY) == null)
			return "";

		return getParameter(SORT_BY);
	}

	public String getTxbId() {  return getParameter(TXB_ID);  }
	public String getTxbType() {  return getParameter(TXB_TYPE);  }
	public String getUserId() {  return getParameter(USER_ID);  }
	/**
	 * TXB_TYPE "2" means external and "1" means internal. Any other value, including null, makes
	 * both tests false.
	 */
	public boolean isExternal()
	{
		return("2".equals(getParameter(TXB_TYPE)));
	}

	public boolean isFirstLevel()
	{
		return("1".equals(getParameter(CURRENT_LEVEL)));
	}

	public boolean isGroup()
	{
		return("1".equals(getParameter(IS_GROUP)));
	}

	public boolean isInternal()
	{
		return("1".equals(getParameter(TXB_TYPE)));
	}

	public boolean isLastLevel()
	{
		return("1".equals(getParameter(IS_LAST_LEVEL)));
	}

	/**
	 * A root is recognized only by an id of "0", not by its parent or level.
	 */
	public boolean isRoot()
	{
		return("0".equals(getParameter(TXB_ID)));
	}

	/**
	 * setter
	 */

	public void setByC1(String string) {setParameter(BY_C1,string);}
	public void setByC2(String string) {setParameter(BY_C2,string);}
	public void setByC3(String string) {setParameter(BY_C3,string);}
	public void setByC4(String string) {setParameter(BY_C4,string);}
	public void setByC5(String string) {setParameter(BY_C5,string);}
	public void setByD1(String string) {setParameter(BY_D1,string);}
	public void setByD2(String string) {setParameter(BY_D2,string);}
	public void setByD3(String string) {setParameter(BY_D3,string);}
	public void setByD4(String string) {setParameter(BY_D4,string);}
	public void setByD5(String string) {setParameter(BY_D5,string);}
	public void setByN1(String string) {setParameter(BY_N1,string);}
	public void setByN2(String string) {setParameter(BY_N2,string);}
	public void setByN3(String string) {setParameter(BY_N3,string);}
	public void setByN4(String string) {setParameter(BY_N4,string);}
	public void setByN5(String string) {setParameter(BY_N5,string);}
	public void setCurrentLevel(String string) {setParameter(CURRENT_LEVEL,string);}
	public void setEmail(String string) {setParameter(EMAIL,string);}
	public void setIsGroup(String string) {setParameter(IS_GROUP,string);}
	public void setIsLastLevel(String string) {setParameter(IS_LAST_LEVEL,string);}
	public void setLastModifiedBy(String string) {setParameter(LAST_MODIFIED_BY,string);}
	public void setLastModifiedDate(String string) {setParameter(LAST_MODIFIED_DATE,string);}
	public void setName(String string) {setParameter(NAME,string);}
	public void setOwner(String string) {setParameter(OWNER,string);}

	/**
	 * Each column gets a java.sql.Types code at its index. Ids, levels, flags and BY_N slots are
	 * INTEGER; NAME, EMAIL, SORT_BY and BY_C slots are VARCHAR; LAST_MODIFIED_DATE and BY_D slots
	 * are DATE.
	 */
	private void setParameterTypes()
	{
		setParameterType(TXB_ID,Types.INTEGER);
		setParameterType(OWNER,Types.INTEGER);
		setParameterType(PARENT_ID,Types.INTEGER);
		setParameterType(ROOT_REF,Types.INTEGER);
		setParameterType(CURRENT_LEVEL,Types.INTEGER);
		setParameterType(IS_LAST_LEVEL,Types.INTEGER);
		setParameterType(NAME,Types.VARCHAR);
		setParameterType(IS_GROUP,Types.INTEGER);
		setParameterType(TXB_TYPE,Types.INTEGER);
		setParameterType(USER_ID,Types.INTEGER);
		setParameterType(EMAIL,Types.VARCHAR);
		setParameterType(LAST_MODIFIED_BY,Types.INTEGER);
		setParameterType(LAST_MODIFIED_DATE,Types.DATE);
		setParameterType(SORT_BY,Types.VARCHAR);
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

	public void setParentId(String string) {setParameter(PARENT_ID,string);}

	/**
	 * Decrements the sort key and zero-pads it to five digits;
	 * falls back to "99999" when it is missing or not a number.
	 */

	public void setRecentOrder()
	{
		if (getParameter(SORT_BY) != null &&
			getParameter(SORT_BY).length() > 0)
		{
			try
			{
				int old =
					Integer.parseInt(getParameter(SORT_BY));

				// Worked example: "00042" parses to 42 and is stored as "41". Its length is 2, so
				// 5 - 2 = 3 selects the "000" prefix, which gives "00041".
				setParameter(SORT_BY,String.valueOf(old - 1));

				// Padding only lengthens short values. A result already five characters long, such
				// as "10000" from "10001", matches no case and is left as it is.
				switch(5 - getParameter(SORT_BY).length())
				{
					case 1:
						setParameter(SORT_BY,"0" +
							getParameter(SORT_BY));
					break;

					case 2:
						setParameter(SORT_BY,"00" +
							getParameter(SORT_BY));
					break;

					case 3:
						setParameter(SORT_BY,"000" +
							getParameter(SORT_BY));
					break;

					case 4:
						setParameter(SORT_BY,"0000" +
							getParameter(SORT_BY));
					break;

					case 5:
						setParameter(SORT_BY,"00000" +
							getParameter(SORT_BY));
					break;
				}

				// The modification date is stamped only after a successful decrement. Both
				// fallback paths leave it unchanged.
				setLastModifiedDate(Utility.getTimeStamp());
			}

			catch (Exception e)
			{
				// A key that is not an int, such as "abc", makes parseInt throw. The key is then
				// reset to "99999" instead of being decremented.
				setParameter(SORT_BY,"99999");
			}
		}
		else
		{
			setParameter(SORT_BY,"99999");
		}
	}

	public void setRootRef(String string) {setParameter(ROOT_REF,string);}
	public void setSortBy(String string) {setParameter(SORT_BY,string);}
	public void setTxbId(String string) {setParameter(TXB_ID,string);}
	public void setTxbType(String string){setParameter(TXB_TYPE,string);}
	public void setUserId(String string){setParameter(USER_ID,string);}
}
