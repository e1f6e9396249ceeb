/* Stand-in for the business library's PageInfoCondition (not available): written from this project's callers. */
package com.business.b2c.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named search conditions of a paged list, in the order added. toString() gives
 * "name=value&amp;name=value", which PageInfoSessionMakerByIDs compares to see whether the search
 * changed.
 */
public class PageInfoCondition implements Serializable
{
	private static final long serialVersionUID = 1L;
	private LinkedHashMap m_mapCondition = new LinkedHashMap();

	public PageInfoCondition()
	{
	}

	/**
	 * Adds (or replaces) one condition; returns this for chaining.
	 */
	public PageInfoCondition add(String strName, String strValue)
	{
		m_mapCondition.put(strName, strValue);
		return this;
	}

	/**
	 * The value of one condition, or null when it was not added.
	 */
	public String getOneCondition(String strName)
	{
		return (String) m_mapCondition.get(strName);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (Iterator it = m_mapCondition.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			if (sb.length() > 0)
				sb.append('&');
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
