/*
 * Models one database column as seen by a code generator: its position, a raw database type code,
 * a type index into the fixed TYPE_* set, and its name. The type index alone drives the is*Col
 * checks, getColTypeName and canSearch, while the raw type code is only handed back through
 * getColDataBaseType. Name helpers turn an underscore-separated column name into a camelCase field
 * name or a PascalCase accessor name. Columns with special roles are spotted by comparing the
 * camelCase name, ignoring case, against the COL_NAME_* constants, so "CREATE_TIME" and
 * "createtime" both match.
 */
package com.ecommerce.coder;

public class CodeField
{
	protected static final String COL_NAME_CREATE_TIME = "createtime";

	protected static final String COL_NAME_LAST_MODIFIED_BY = "lastmodifiedby";

	protected static final String COL_NAME_LAST_MODIFIED_DATE = "lastmodifieddate";

	protected static final String COL_NAME_CURRENT_LEVEL = "currentlevel";

	protected static final String COL_NAME_ROOT_REF = "rootref";

	protected static final String COL_NAME_IS_LAST_LEVEL = "islastlevel";

	protected static final String COL_NAME_PIC_PREFIX = "PIC_";

	protected static final String COL_NAME_PIC_SUFFIX = "_PIC";

	protected static final String COL_NAME_FILE_PREFIX = "FILE_";

	protected static final String COL_NAME_FILE_SUFFIX = "_FILE";

	/** 数据库类型的定义. */
	final static int TYPE_VARCHAR = 0;

	final static int TYPE_DOUBLE = 1;

	final static int TYPE_INTEGER = 2;

	final static int TYPE_DATE = 3;

	final static int TYPE_CLOB = 4;
	
	final static int TYPE_BINARY = 5;

	/**
	 * Indexed by the TYPE_* constants; TYPE_CLOB maps to "Types.VARCHAR", and a type index outside
	 * 0 to 5 makes getColTypeName throw ArrayIndexOutOfBoundsException.
	 */
	private final static String[] TYPE_NAME = { "Types.VARCHAR",
			"Types.DOUBLE", "Types.INTEGER", "Types.DATE", "Types.VARCHAR",
			"Types.BINARY"};

	private String m_strColName;
	
	private int m_nType;

	private int m_nTypeIndex;

	private int m_nIndex;

	/**
	 * Both flags start false and change only through their setters; nothing in this class sets
	 * them from the name or type.
	 */
	private boolean m_bFirstSearchCol = false;

	private boolean m_bIsID = false;

	public boolean canSearch()
	{
		// Columns at index 0 or 1 are never searchable, and neither are binary or CLOB columns at
		// any index.
		if (m_nIndex > 1)
		{
			switch (getColType())
			{
				case TYPE_BINARY:
				case TYPE_CLOB:
					return false;
				default:
					return true;
			}
		}

		return false;
	}


	public CodeField(int nIndex, String strColName, int nType, int nTypeIndex)
	{
		m_nIndex = nIndex;
		m_strColName = strColName;
		m_nType = nType;
		m_nTypeIndex = nTypeIndex;
	}

	public int getColDataBaseType()
	{
		return m_nType;
	}

	public String getColName()
	{
		return m_strColName;
	}

	public String getColNameAllLowerCase()
	{
		return m_strColName.toLowerCase();
	}

	public String getColNameAllUpperCase()
	{
		return (m_strColName.toUpperCase());
	}

	public int getColType()
	{
		return m_nTypeIndex;
	}

	public final String getColTypeName()
	{
		return (TYPE_NAME[getColType()]);
	}

	public boolean getFirstSearchCol()
	{
		return m_bFirstSearchCol;
	}

	public int getIndex()
	{
		return m_nIndex;
	}

	/**
	 * Builds the camelCase name. Each underscore after the first character is dropped and the next
	 * letter is uppercased. The loop stops at an underscore in position 0, so that underscore and
	 * any later ones are kept.
	 */
	public final String getLowerCaseColName()
	{
		String strColName = getColName();
		String strTemp = strColName.toLowerCase();
		int index = strTemp.indexOf("_");
		while (index > 0)
		{
			strTemp = new StringBuffer(strTemp.substring(0, index)).append(
					strTemp.substring(index + 1, index + 2).toUpperCase())
					.append(strTemp.substring(index + 2)).toString();
			// The length is unchanged by the "Id" step below, so this position stays valid for the
			// next pass.
			int nextIndex = strTemp.indexOf("_");
			// a segment that is just "Id" becomes "ID"
			if (index + 1 < strTemp.length() && strTemp.charAt(index) =='I' && strTemp.charAt(index+1) == 'd' && (nextIndex<0 ? index + 2 == strTemp.length() : nextIndex == index + 2))
			{
				strTemp = new StringBuffer(strTemp.substring(0, index + 1)).append(
						strTemp.substring(index + 1, index + 2).toUpperCase())
						.append(strTemp.substring(index + 2)).toString();
			}
			index = nextIndex;
		}
		return strTemp;
	}

	public String getMethodName()
	{
		// Only a name that becomes exactly "ID", such as "id", gets the "String" suffix, giving
		// "IDString".
		String strMethodName = getUpperCaseColName();
		if ("ID".equals(strMethodName))
		{
			strMethodName = new StringBuffer(strMethodName).append("String")
					.toString();
		}
		return strMethodName;

	}

	/**
	 * Builds the PascalCase name by lowercasing all but the first letter and then removing
	 * underscores in the same way. Leading or trailing "Url"/"Uri" and a trailing "Id" are then
	 * written in capitals. Example: "image_url" becomes "ImageUrl" and then "ImageURL"; "user_id"
	 * becomes "UserId" and then "UserID".
	 */
	public final String getUpperCaseColName()
	{
		String strColName = getColName();
		// An empty or one-character name skips the underscore loop and the acronym fixes and is
		// just uppercased.
		if (strColName.length() <= 1)
			return strColName.toUpperCase();

		String strTemp = new StringBuffer(strColName.substring(0, 1)
				.toUpperCase()).append(strColName.substring(1).toLowerCase())
				.toString();

		int index = strTemp.indexOf("_");
		while (index > 0)
		{
			strTemp = new StringBuffer(strTemp.substring(0, index)).append(
					strTemp.substring(index + 1, index + 2).toUpperCase())
					.append(strTemp.substring(index + 2)).toString();
			index = strTemp.indexOf("_");
		}

		if (strTemp.startsWith("Url"))
		{
			strTemp = new StringBuffer("URL").append(strTemp.substring(3))
					.toString();
		}
		else if (strTemp.startsWith("Uri"))
		{
			strTemp = new StringBuffer("URI").append(strTemp.substring(3))
					.toString();
		}

		if (strTemp.endsWith("Url") || strTemp.endsWith("url"))
		{
			strTemp = new StringBuffer(strTemp.substring(0,
					strTemp.length() - 3)).append("URL").toString();
		}
		else if (strTemp.endsWith("Uri") || strTemp.endsWith("uri"))
		{
			strTemp = new StringBuffer(strTemp.substring(0,
					strTemp.length() - 3)).append("URI").toString();
		}

		if (strTemp.endsWith("Id") || strTemp.endsWith("id"))
		{
			strTemp = new StringBuffer(strTemp.substring(0,
					strTemp.length() - 2)).append("ID").toString();
		}

		return strTemp;
	}

	
	public boolean isBinaryCol()
	{
		if (getColType()!=TYPE_BINARY)
			return false;
		
		return true;
	}
	
	public boolean isClobCol()
	{
		if (getColType()!=TYPE_CLOB)
			return false;
		
		return true;
	}
	
	
	public boolean isCreateTimeCol()
	{
		return COL_NAME_CREATE_TIME.equalsIgnoreCase(getLowerCaseColName());
	}

	public boolean isCurrentLevelCol()
	{
		return COL_NAME_CURRENT_LEVEL.equalsIgnoreCase(getLowerCaseColName());
	}

	public boolean isDateCol()
	{
		if (getColType()!=TYPE_DATE)
			return false;
		
		return true;
	}

	public boolean isDoubleCol()
	{
		if (getColType() != TYPE_DOUBLE)
			return false;

		return true;
	}

	public boolean isFileCol()
	{
		// Needs the same index above 1 as canSearch and a VARCHAR type index. The FILE/PIC prefix
		// or suffix is checked on the uppercased raw name, so "avatar_pic" matches through "_PIC".
		if (m_nIndex > 1 && getColType() == TYPE_VARCHAR)
		{
			String strUpCol = getColName().toUpperCase();
			if (strUpCol.startsWith(COL_NAME_FILE_PREFIX)
					|| strUpCol.endsWith(COL_NAME_FILE_SUFFIX)
					|| strUpCol.startsWith(COL_NAME_PIC_PREFIX)
					|| strUpCol.endsWith(COL_NAME_PIC_SUFFIX))
				return true;
		}

		return false;

	}

	public boolean isIDCol()
	{
		return m_bIsID;
	}

	public boolean isIntCol()
	{
		if (getColType()!=TYPE_INTEGER)
			return false;
		
		return true;
	}
	
	public boolean isIsLastLevelCol()
	{
		return (COL_NAME_IS_LAST_LEVEL.equalsIgnoreCase(getLowerCaseColName()));
	}

	public boolean isLastModifyedByCol()
	{
		return (COL_NAME_LAST_MODIFIED_BY.equalsIgnoreCase(getLowerCaseColName()));
	}

	public boolean isLastModifyedDateCol()
	{
		return (COL_NAME_LAST_MODIFIED_DATE.equalsIgnoreCase(getLowerCaseColName()));
	}

	public boolean isRootRefCol()
	{
		return (COL_NAME_ROOT_REF.equalsIgnoreCase(getLowerCaseColName()));
	}

	public boolean isStringCol()
	{
		if (getColType()!=TYPE_VARCHAR)
			return false;
		
		return true;
	}

	public void setFirstSearchCol(boolean bFirstSearchCol)
	{
		m_bFirstSearchCol = bFirstSearchCol;
	}

	public void setIsIDCol(boolean bIsID)
	{
		m_bIsID = bIsID;
	}

}
