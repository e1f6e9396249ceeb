package com.ecommerce.util;

import com.business.b2c.util.StringList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 ** This is the public class QueryObject
 */
public class QueryObject implements Serializable {
	/**
	 * Plain field values only; the parameter lists hold whatever objects the caller supplies.
	 */
	public static final long serialVersionUID = 1L;
	/** Starting index of rows to be fetched. */
	private int     m_nStartIndex = 0;

	/** Number of rows to be fetched. */
	private int     m_nBlockSize = -1;

	/** SQL Statement for database access. */
	private String  m_strQueryString = new String();

	/** List of parameter type values. */
	private List m_lstParaTypes = new ArrayList();

	/** List of parameter values. */
	private List m_lstParaValues = new ArrayList();

	/** flag to record whether the query is configure.<br>
	     *  default:false need to prepare
	     */
	private boolean m_bPrepared = false;

	/**
	*获取块大小。
	*/
	public int getBlockSize()
	{
		// Returns the internal list itself, so callers can change the stored types.
		return m_nBlockSize;
	}

	/**
	*获取参数类型列表。
	*/
	public List getParaTypes()
	{
		return m_lstParaTypes;
	}

	/**
	*获取参数值列表。
	*
	*/
	public List getParaValues()
	{
		return m_lstParaValues;
	}

	/**
	*获取SQL查询字符串。
	*
	*
	*/
	public String getQueryString()
	{
		return m_strQueryString;
	}

	/**
	*获取起始索引。
	*
	*
	*/
	public int getStartIndex()
	{
		return m_nStartIndex;
	}

	/**
	*判断是否已经准备好。
	*
	*/
	public boolean isPrepared()
	{
		return m_bPrepared;
	}

	/**
	*设置块大小。
	*
	*
	*/
	public void setBlockSize(int m_nNewBlockSize)
	{
		m_nBlockSize = m_nNewBlockSize;
	}

	/*************************************************************************/
	/* State management															   */
	/*************************************************************************/

	/**
	*设置是否已经准备好。
	*
	*
	*/
	public void setIsPrepared(boolean m_bNewPrepared)
	{
		m_bPrepared = m_bNewPrepared;
	}
	
	/*************************************************************************/
	/* Parameters setting														   */
	/*************************************************************************/

	/**
	*
	*@param m_strNewParaTypes 新的参数类型列表
	*
	*/
	public synchronized void setParaTypes(List m_strNewParaTypes)
	{
		// The list is stored as given, not copied, so later changes by the caller show through
		// this object.
		m_lstParaTypes = m_strNewParaTypes;
	}

	/**
	*
	*@param    intParas[]    Array of parameter type values.
	*
	*/
	public synchronized void setParaTypes(int intParas[])
	{
		// Each type is stored as its decimal string, e.g. {4, 12} gives ["4", "12"]; a null array
		// gives an empty list.
		m_lstParaTypes = new StringList(intParas != null
		                                ? intParas.length
		                                : 1);

		if(intParas != null)
		{
			for(int i = 0; i < intParas.length; i++)
			{
				m_lstParaTypes.add(String.valueOf(intParas[i]));
			}
		}
	}

	/**
	*
	*@param m_strNewParaValues 新的参数值列表
	*
	*/
	public void setParaValues(List m_strNewParaValues)
	{
		// Stored as given, not copied; getParaValues returns this same list.
		m_lstParaValues = m_strNewParaValues;
	}

	/**
	*
	*@param    strParas[]    Array of parameter values.
	*
	*
	*/
	public void setParaValues(String strParas[])
	{
		m_lstParaValues = new StringList(strParas);
	}

	/*************************************************************************/
	/* SQL Query and number of rows to retrieve								   */
	/*************************************************************************/

	/**
	*
	*@param strQueryString SQL Query string
	*
	*/
	public void setQueryString(String strQueryString)
	{
		m_strQueryString = strQueryString;
	}

	/**
	*
	*@param m_nNewIndex 新的起始索引
	*
	*/
	public void setStartIndex(int m_nNewIndex)
	{
		m_nStartIndex = m_nNewIndex;
	}

}
