/* Stand-in for the business library's PageInfo (not available): written from this project's callers. */
package com.business.b2c.util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * In-memory pager kept in the HTTP session. It holds the rows of the whole result, or of a part of
 * it that starts at a given index, and hands out one page at a time. Pages are numbered from 1; a
 * page out of range is taken as the nearest one. When PageInfoSessionMakerByIDs fills it, the
 * entries are data IDs and each page's rows are loaded by ID as they are asked for.
 */
public class PageInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List m_lstData;
	private int m_nPageSize;
	private int m_nCurrentPage;
	private int m_nTotal;
	private int m_nStartIndex;
	/** When the rows were read, in ms. */
	private long m_lTime;
	/** The search condition this pager was built for (see isConditionChangedIgnoreCase). */
	private String m_strCondition;
	/** Loads a row from an ID: m_objManager.m_strLoadMethod(String id). Null: entries are rows. */
	private transient Object m_objManager;
	private transient String m_strLoadMethod;

	/**
	 * Pages over the whole result list.
	 */
	public PageInfo(List lstData, int nPageSize, int nCurrentPage)
	{
		this(lstData, nPageSize, nCurrentPage, lstData == null ? 0 : lstData.size(), 0, 0L);
	}

	/**
	 * Holds only part of a result: lstData are the rows from index nStartIndex on, out of nTotal.
	 * lTime is when the rows were read (0: now).
	 */
	public PageInfo(List lstData, int nPageSize, int nCurrentPage, int nTotal, int nStartIndex, long lTime)
	{
		m_lstData = lstData == null ? new ArrayList() : lstData;
		m_nPageSize = nPageSize;
		m_nCurrentPage = nCurrentPage;
		m_nTotal = nTotal;
		m_nStartIndex = nStartIndex;
		m_lTime = lTime > 0 ? lTime : System.currentTimeMillis();
	}

	public int getCurrentPage()
	{
		return m_nCurrentPage;
	}

	public void setCurrentPage(int nPage)
	{
		m_nCurrentPage = nPage;
	}

	public int getPageSize()
	{
		return m_nPageSize;
	}

	public void setPageSize(int nSize)
	{
		m_nPageSize = nSize;
	}

	public int getTotal()
	{
		return m_nTotal;
	}

	/**
	 * The rows of the current page.
	 */
	public List getData()
	{
		return getData(m_nCurrentPage);
	}

	/**
	 * The rows of page nPage (1-based, clamped to the pages there are).
	 */
	public List getData(int nPage)
	{
		int nSize = m_nPageSize > 0 ? m_nPageSize : Math.max(m_nTotal, 1);
		int nMaxPage = Math.max(1, (m_nTotal + nSize - 1) / nSize);
		nPage = Math.min(Math.max(nPage, 1), nMaxPage);
		int nFrom = Math.max((nPage - 1) * nSize - m_nStartIndex, 0);
		int nTo = Math.min(Math.min(nPage * nSize, m_nTotal) - m_nStartIndex, m_lstData.size());
		List lstPage = new ArrayList();
		for (int i = nFrom; i < nTo; i++)
		{
			Object obj = m_lstData.get(i);
			if (m_objManager != null)
				obj = load(obj);
			// a row that is gone since the IDs were read is left out
			if (obj != null)
				lstPage.add(obj);
		}
		return lstPage;
	}

	private Object load(Object objID)
	{
		try
		{
			Method method = m_objManager.getClass().getMethod(m_strLoadMethod, new Class[] {String.class});
			method.setAccessible(true);
			return method.invoke(m_objManager, new Object[] {objID == null ? null : objID.toString()});
		}
		catch (Exception e)
		{
			throw new IllegalStateException("读取分页数据失败：" + m_objManager.getClass().getName() + "." + m_strLoadMethod + "(" + objID + ")", e);
		}
	}

	/**
	 * True when strCondition differs, ignoring case, from the condition seen last (always true the
	 * first time). Records strCondition as the condition seen last.
	 */
	public boolean isConditionChangedIgnoreCase(String strCondition)
	{
		boolean bChanged = m_strCondition == null || !m_strCondition.equalsIgnoreCase(strCondition);
		m_strCondition = strCondition;
		return bChanged;
	}

	String getCondition()
	{
		return m_strCondition;
	}

	void setCondition(String strCondition)
	{
		m_strCondition = strCondition;
	}

	/**
	 * Makes the entries IDs whose rows come from objManager.strMethodName(String id).
	 */
	void setLoader(Object objManager, String strMethodName)
	{
		m_objManager = objManager;
		m_strLoadMethod = strMethodName;
	}
}
