/* Stand-in for the business library's PageInfoSessionMakerByIDs (not available): written from this project's callers. */
package com.business.b2c.util;

import javax.servlet.http.HttpSession;

/**
 * Builds the PageInfo of a list page and keeps it in the session under the given name. A subclass
 * supplies the IDs of all matching rows (getDataIDs); each page's rows are loaded by calling
 * manager.methodName(String id). The IDs are read again when the session holds no PageInfo yet,
 * when the condition differs from the one the stored PageInfo was built for, or when there is no
 * condition at all (a plain list is always read fresh); otherwise only page and size change.
 */
public abstract class PageInfoSessionMakerByIDs
{
	private HttpSession m_objSession;
	private String m_strAttrName;
	private int m_nPageSize;
	private int m_nCurrentPage;
	private PageInfoCondition m_objCondition;
	private Object m_objManager;
	private String m_strMethodName;

	/**
	 * objCondition may be null. clsData is the type of the rows the manager's method returns.
	 */
	public PageInfoSessionMakerByIDs(HttpSession session, String strAttrName, int nPageSize, int nCurrentPage,
			PageInfoCondition objCondition, Object objManager, String strMethodName, Class clsData)
	{
		m_objSession = session;
		m_strAttrName = strAttrName;
		m_nPageSize = nPageSize;
		m_nCurrentPage = nCurrentPage;
		m_objCondition = objCondition;
		m_objManager = objManager;
		m_strMethodName = strMethodName;
	}

	/**
	 * The IDs of all matching rows, in display order.
	 */
	protected abstract StringList getDataIDs() throws Exception;

	/**
	 * The manager object given to the constructor.
	 */
	protected Object getManagerClass()
	{
		return m_objManager;
	}

	protected PageInfoCondition getPageInfoCondition()
	{
		return m_objCondition;
	}

	/**
	 * Hook to add conditions before they are compared; adds none.
	 */
	protected void addCondition(PageInfoCondition objCondition)
	{
	}

	public PageInfo getPageInfo() throws Exception
	{
		boolean bNoCondition = m_objCondition == null;
		if (bNoCondition)
			m_objCondition = new PageInfoCondition();
		addCondition(m_objCondition);
		String strCondition = m_objCondition.toString();

		Object obj = m_objSession.getAttribute(m_strAttrName);
		PageInfo objPageInfo = obj instanceof PageInfo ? (PageInfo) obj : null;
		if (objPageInfo == null || bNoCondition || !strCondition.equals(objPageInfo.getCondition()))
		{
			StringList lstID = getDataIDs();
			objPageInfo = new PageInfo(lstID != null ? lstID : new StringList(), m_nPageSize, m_nCurrentPage);
			objPageInfo.setCondition(bNoCondition ? null : strCondition);
			m_objSession.setAttribute(m_strAttrName, objPageInfo);
		}
		else
		{
			objPageInfo.setCurrentPage(m_nCurrentPage);
			objPageInfo.setPageSize(m_nPageSize);
		}
		objPageInfo.setLoader(m_objManager, m_strMethodName);
		return objPageInfo;
	}
}
